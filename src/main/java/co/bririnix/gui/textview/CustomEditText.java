/*
 * Both constructors swap in the Brandon face matching the current style, so bold text gets the
 * medium weight and an unreadable font keeps the default face.
 */
package co.bririnix.gui.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText in the app's font, like CustomTextView.
 */
public class CustomEditText extends EditText {

    public CustomEditText(Context context) {
        super(context);
        setTypeface(CustomTextView.brandon(context, getTypeface()));
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(CustomTextView.brandon(context, getTypeface()));
    }
}
