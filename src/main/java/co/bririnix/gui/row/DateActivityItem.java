/*
 * Builds a location row from item_dateactivity, exposing three text views that callers fill with a
 * name, an address and a distance.
 */
package co.bririnix.gui.row;

import android.content.Context;

import co.bririnix.R;
import co.bririnix.gui.layout.BaseRelativeLayout;
import co.bririnix.gui.textview.CustomTextView;

public class DateActivityItem extends BaseRelativeLayout {
    public CustomTextView name;
    public CustomTextView address;
    public CustomTextView distance;

    public DateActivityItem(Context context) {
        super(context);
        // The three lookups below rely on this call having placed the layout's views in the row
        // first.
        initLayout(context, R.layout.item_dateactivity);
        name = findViewById(R.id.item_location);
        address = findViewById(R.id.item_address);
        distance = findViewById(R.id.item_distance);
    }
}
