/*
 * Builds one row of a cancel-reason list from item_dialog_lv_cancel_reason, exposing its single
 * text view as tv.
 */
package co.bririnix.gui.row;

import android.content.Context;

import co.bririnix.R;
import co.bririnix.gui.layout.BaseLinearLayout;
import co.bririnix.gui.textview.CustomTextView;

public class DialoglvCancelReasonItem extends BaseLinearLayout {

    public CustomTextView tv;

    public DialoglvCancelReasonItem(Context context) {
        super(context);
        initLayout(context, R.layout.item_dialog_lv_cancel_reason);
        // DialoglvItem also uses the id item, but this lookup searches only this row, so the two
        // do not clash.
        tv = (CustomTextView) findViewById(R.id.item);
    }


}
