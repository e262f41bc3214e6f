/*
 * Builds one grid cell from item_dbfb_gv with a single text view, tv, that callers fill after
 * construction.
 */
package co.bririnix.gui.row;

import android.content.Context;

import co.bririnix.R;
import co.bririnix.gui.layout.BaseLinearLayout;
import co.bririnix.gui.textview.CustomTextView;

public class DatebookFeedbackGvItem extends BaseLinearLayout {

    public CustomTextView tv;

    public DatebookFeedbackGvItem(Context context) {
        super(context);
        initLayout(context, R.layout.item_dbfb_gv);
        // An item_content id missing from the layout leaves tv null.
        tv = (CustomTextView) findViewById(R.id.item_content);
    }


}
