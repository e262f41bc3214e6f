/*
 * A plain ArrayAdapter over a string array shown through the given text view resource, and
 * getCount returns the superclass count unchanged.
 */
package co.bririnix.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

public class MySpinnerAdapter extends ArrayAdapter<String> {

    public MySpinnerAdapter(Context context, int textViewResourceId,
            String[] objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

}
