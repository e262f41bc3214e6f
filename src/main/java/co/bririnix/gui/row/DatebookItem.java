/*
 * Builds a list row from item_datebook_new with an image, a progress bar, and name and info text
 * views, which callers fill after construction.
 */
package co.bririnix.gui.row;

import android.content.Context;
import android.widget.ImageView;
import android.widget.ProgressBar;

import co.bririnix.R;
import co.bririnix.gui.layout.BaseLinearLayout;
import co.bririnix.gui.textview.CustomTextView;

public class DatebookItem extends BaseLinearLayout {

    public ImageView iv;
    public ProgressBar bar;
    public CustomTextView name;
    public CustomTextView info;

    public DatebookItem(Context context) {
        super(context);
        initLayout(context, R.layout.item_datebook_new);

        // Each cast assumes the view type the layout declares for that id; a mismatch fails here
        // with ClassCastException.
        iv = (ImageView) findViewById(R.id.item_location_image);
        bar = (ProgressBar) findViewById(R.id.progress_bar);
        name = (CustomTextView) findViewById(R.id.item_name);
        info = (CustomTextView) findViewById(R.id.item_info);
    }


}
