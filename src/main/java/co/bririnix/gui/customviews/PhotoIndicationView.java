/*
 * Shows a horizontal row of square indicator dots, one per photo, with a single dot marked as
 * selected. The constructor first computes the dot size from the stored screen width and then
 * builds the row. OnPhotoSelected moves the mark by restoring the old dot's background and setting
 * the new one. With one photo or none, the whole view is hidden.
 */
package co.bririnix.gui.customviews;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.bririnix.R;
import co.bririnix.UserSession;

import java.util.ArrayList;
import java.util.List;

public class PhotoIndicationView extends FrameLayout {

    private Context context;
    private int totalIndication = 0;
    private int fixedWidth = 0;
    private List<ImageView> indicators = new ArrayList<>();
    private int selectedIndicator;
    private int defaultPosition = 0;

    public PhotoIndicationView(Context context, int totalIndication, int defaultPosition) {
        super(context);

        this.context = context;
        this.totalIndication = totalIndication;
        this.defaultPosition = defaultPosition;
        initFixedWidth();

        initViews();
    }

    /**
     * Indexes not below the number of dots are ignored.
     */
    public void OnPhotoSelected(int index) {
        if (index < indicators.size()) {
            indicators.get(selectedIndicator).setBackgroundResource(R.drawable.photo_indication_base);
            indicators.get(index).setBackgroundResource(R.drawable.photo_indication_selected);
            selectedIndicator = index;
        }
    }

    private void initViews() {
        // The frame is exactly as wide as all the dots together. For example, 5 dots of 30 give
        // 150 by 30.
        LayoutParams layoutParams = new LayoutParams(fixedWidth * totalIndication, fixedWidth);
        this.setLayoutParams(layoutParams);

        // Create Linear layout
        LinearLayout linearLayout = new LinearLayout(context);
        ViewGroup.LayoutParams linearParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(linearParams);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        for (int i = 0; i < totalIndication; i++) {
            ImageView indicator = new ImageView(context);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(fixedWidth, fixedWidth);
            indicator.setLayoutParams(params);
            // If defaultPosition is outside 0 to totalIndication - 1, no dot starts selected.
            // selectedIndicator then keeps 0, so the first selection resets dot 0.
            if (defaultPosition == i) {
                indicator.setBackgroundResource(R.drawable.photo_indication_selected);
                selectedIndicator = i;
            } else
                indicator.setBackgroundResource(R.drawable.photo_indication_base);

            indicators.add(indicator);
            linearLayout.addView(indicator);
        }

        this.addView(linearLayout);

        if (totalIndication <= 1)
            this.setVisibility(GONE);
    }

    private void initFixedWidth() {
        // For example, a screen width of 1080 at density 3 gives 360, and dividing by 12 gives 30.
        // That value is then used as the dot size in the layout params.
        fixedWidth = px2dip(context, UserSession.screenWidth) / 12;
    }

    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds non-negative results to the nearest whole number,
        // so 359.6 becomes 360.
        return (int) (pxValue / scale + 0.5f);
    }
}
