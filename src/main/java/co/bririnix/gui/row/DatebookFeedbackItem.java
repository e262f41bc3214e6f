/*
 * Builds a feedback row from item_datebook_feedback. It exposes the rating, image, lock and
 * premium containers, plus an image, a progress bar, two text views and a rating bar, as public
 * fields. Callers choose which containers to show and fill the views, because the class sets no
 * state after the lookups.
 */
package co.bririnix.gui.row;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;

import co.bririnix.R;
import co.bririnix.gui.layout.BaseLinearLayout;
import co.bririnix.gui.textview.CustomTextView;

public class DatebookFeedbackItem extends BaseLinearLayout {

    public LinearLayout layoutRating;
    public FrameLayout layoutImage;
    public FrameLayout layoutLock;
    public LinearLayout layoutPremium;
    public ImageView iv;
    public ProgressBar progressBar;
    public CustomTextView name;
    public CustomTextView info;
    public RatingBar ratingBar;

    public DatebookFeedbackItem(Context context) {
        super(context);
        // All nine lookups below search the views this call places in the row, so they must stay
        // after it.
        initLayout(context, R.layout.item_datebook_feedback);
        layoutRating = (LinearLayout) findViewById(R.id.rating_layout);
        layoutImage = (FrameLayout) findViewById(R.id.image_layout);
        layoutLock = (FrameLayout) findViewById(R.id.lock_layout);
        layoutPremium = (LinearLayout) findViewById(R.id.non_premium_feedback);
        iv = (ImageView) findViewById(R.id.item_location_image);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        name = (CustomTextView) findViewById(R.id.item_name);
        info = (CustomTextView) findViewById(R.id.item_info);
        // The dateRating id must refer to a RatingBar, or this cast throws ClassCastException
        // during construction.
        ratingBar = (RatingBar) findViewById(R.id.dateRating);
    }


}
