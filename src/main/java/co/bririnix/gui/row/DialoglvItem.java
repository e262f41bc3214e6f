/*
 * Has the same shape as the cancel-reason row but loads item_dialog_lv; its single text view is
 * exposed as tv for callers to fill.
 */
package co.bririnix.gui.row;

import android.content.Context;

import co.bririnix.R;
import co.bririnix.gui.layout.BaseLinearLayout;
import co.bririnix.gui.textview.CustomTextView;

public class DialoglvItem extends BaseLinearLayout {

    public CustomTextView tv;

    public DialoglvItem(Context context) {
        super(context);
        initLayout(context, R.layout.item_dialog_lv);
        tv = (CustomTextView) findViewById(R.id.item);
    }


}
