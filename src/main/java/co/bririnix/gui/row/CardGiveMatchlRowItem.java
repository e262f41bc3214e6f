package co.bririnix.gui.row;

import android.content.Context;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * Avatar of one potential match on the match card: the past-matches avatar tile under the names
 * CardMatchFragment uses.
 */
public class CardGiveMatchlRowItem extends PastMatchesContentRowItem {

    public ImageView image;
    public ProgressBar progressBar;

    public CardGiveMatchlRowItem(Context context) {
        super(context);
        image = mImageView;
        progressBar = mProgressBar;
    }
}
