/*
 * Builds a group header row from item_dateactivity_group. It exposes a title, an image sized from
 * the screen width and a progress bar as public fields.
 */
package co.bririnix.gui.row;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.gui.layout.BaseFrameLayout;
import co.bririnix.gui.textview.CustomTextView;

public class DateActivityGroupItem extends BaseFrameLayout {
    public CustomTextView title;
    public ImageView iv;
    public ProgressBar bar;

    public DateActivityGroupItem(Context context) {
        super(context);
        initLayout(context, R.layout.item_dateactivity_group);
        title = findViewById(R.id.title);
        iv = findViewById(R.id.iv);
        // Full screen width, height at a fixed ratio of the width
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(UserSession.screenWidth, Math.round(UserSession.screenWidth * 0.34375F));
        iv.setLayoutParams(params);
        bar = findViewById(R.id.progress_bar);
    }
}
