/*
 * Builds one interest grid cell from item_interest_gv, exposing a single text view as tv. It
 * matches DatebookFeedbackGvItem but loads its own layout.
 */
package co.bririnix.gui.row;

import android.content.Context;

import co.bririnix.R;
import co.bririnix.gui.layout.BaseLinearLayout;
import co.bririnix.gui.textview.CustomTextView;

public class InterestGvItem extends BaseLinearLayout {

    public CustomTextView tv;

    public InterestGvItem(Context context) {
        super(context);
        initLayout(context, R.layout.item_interest_gv);
        tv = (CustomTextView) findViewById(R.id.item_content);
    }


}
