package co.bririnix.gui.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import co.bririnix.utils.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * TextView in the app's font: Brandon regular, or Brandon medium for bold text.
 */
public class CustomTextView extends TextView {

    private static final Map<String, Typeface> sTypefaces = new HashMap<String, Typeface>();

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(brandon(context, getTypeface()));
    }

    /**
     * The Brandon face matching the style of the given one; each font file is read once. Keeps
     * the given face when the file cannot be read.
     */
    static Typeface brandon(Context context, Typeface current) {
        String path = current != null && current.isBold() ? "fonts/Brandon_med.otf" : "fonts/Brandon_reg.otf";
        if (!sTypefaces.containsKey(path)) {
            Typeface typeface = null;
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), path);
            } catch (Exception e) {
                Log.e(CustomTextView.class, "Could not get typeface: " + e.getMessage());
            }
            sTypefaces.put(path, typeface);
        }
        Typeface typeface = sTypefaces.get(path);
        return typeface != null ? typeface : current;
    }
}
