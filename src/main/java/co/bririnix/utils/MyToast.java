/*
 * Holds one Toast per instance and reuses it, so each show replaces the text and duration of the
 * current toast instead of queuing another.
 */
package co.bririnix.utils;

import android.content.Context;
import android.widget.Toast;

public class MyToast {
    private Toast toast;

    public void show(Context mContext, String text) {
        if (toast == null) {
            // The Toast is bound to the Context of the first call; later calls use their Context
            // only to resolve resource ids.
            toast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    public void show(Context mContext, int resId) {
        show(mContext, mContext.getString(resId));
    }

    public void showLongTime(Context mContext, String text) {
        if (toast == null) {
            toast = Toast.makeText(mContext, text, Toast.LENGTH_LONG);
        } else {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_LONG);
        }
        toast.show();
    }

    public void showLongTime(Context mContext, int resId) {
        showLongTime(mContext, mContext.getString(resId));
    }
}
