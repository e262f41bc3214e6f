/*
 * Tab label view that inflates a layout holding one text view, shows the given text, and remembers
 * the tab's position. select and deSelect swap the text view's background and text color between a
 * selected drawable with orange text and a plain violet background with white text.
 */
package co.bririnix.gui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import co.bririnix.R;
import co.bririnix.gui.textview.CustomTextView;

@SuppressWarnings("all")
public class CustomTabView extends FrameLayout {
    private Context context;
    private String text;
    private CustomTextView customTextView;

    private int index;

    public int getIndex() {
        return index;
    }

    /**
     * Only this constructor inflates the layout and sets customTextView, so select and deSelect
     * need a view built through it.
     */
    public CustomTabView(Context context, String text, int index) {
        super(context);
        this.context = context;
        this.text = text;
        this.index = index;
        initView(LayoutInflater.from(getContext()).inflate(R.layout.tablayout_tab_text, null));
    }

    /**
     * Builds an empty frame with no text view and no index; used when the view comes from XML.
     */
    public CustomTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void select(){
        customTextView.setBackground(getResources().getDrawable(R.drawable.tab_selected_violet));
        customTextView.setTextColor(getResources().getColor(R.color.orange));
    }

    /**
     * Sets a flat color rather than a drawable, replacing the background set by select.
     */
    public void deSelect(){
        customTextView.setBackgroundColor(getResources().getColor(R.color.violet));
        customTextView.setTextColor(getResources().getColor(R.color.white));
    }

    private void initView(View view) {
        customTextView = (CustomTextView) view.findViewById(R.id.tab_title);
        customTextView.setText(text);
        addView(view);
    }
}
