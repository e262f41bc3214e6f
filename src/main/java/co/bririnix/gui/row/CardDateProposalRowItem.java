/*
 * Builds a card row for a date proposal. It loads item_card_date_proposal and exposes its image,
 * two text views, progress bar and inner layout as public fields, which callers fill after
 * construction.
 */
package co.bririnix.gui.row;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import co.bririnix.R;
import co.bririnix.gui.layout.BaseLinearLayout;
import co.bririnix.gui.textview.CustomTextView;

public class CardDateProposalRowItem extends BaseLinearLayout {
    public ImageView image;
    public CustomTextView nameTv;
    public CustomTextView contentTv;
    public ProgressBar progressBar;
    public LinearLayout layout;

    public CardDateProposalRowItem(Context context) {
        super(context);
        // The lookups below must stay after this call, because findViewById searches this row's
        // own child views for the layout's ids.
        initLayout(context, R.layout.item_card_date_proposal);
        image = (ImageView) findViewById(R.id.image);
        nameTv = (CustomTextView) findViewById(R.id.tv_name);
        contentTv = (CustomTextView) findViewById(R.id.tv_content);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        layout = (LinearLayout) findViewById(R.id.layout);
    }
}
