package co.bririnix.gui.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

/**
 * RelativeLayout for row items built in code: a subclass inflates its layout into itself with
 * initLayout and then looks up its children.
 */
public class BaseRelativeLayout extends RelativeLayout {

    public BaseRelativeLayout(Context context) {
        super(context);
    }

    protected void initLayout(Context context, int layoutId) {
        LayoutInflater.from(context).inflate(layoutId, this, true);
    }
}
