/*
 * Builds one purchase option card from a SubSparkModel: name, optional sale text, logo and a price
 * button that hands the model to OnSparkPurchaseListener when tapped. All setup happens in the
 * three-argument constructor; the one-argument constructor inflates nothing and leaves every field
 * null.
 */
package co.bririnix.gui.customviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.bririnix.R;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.listeners.OnSparkPurchaseListener;
import co.bririnix.models.SubSparkModel;

import com.bumptech.glide.Glide;

public class SubSparkView extends LinearLayout {

    private Context context;

    private SubSparkModel subSparkModel;

    private CustomTextView saleInfo,sparkNumber,sparkPrice;

    private ImageView subSparkLogo;

    private LayoutInflater inflater;

    private OnSparkPurchaseListener onSparkPurchaseListener;

    public SubSparkView(Context context) {
        super(context);

    }

    public SubSparkView (Context context,SubSparkModel subSparkModel,OnSparkPurchaseListener onSparkPurchaseListener) {
        super(context);
        this.context = context;
        this.subSparkModel = subSparkModel;
        this.onSparkPurchaseListener = onSparkPurchaseListener;
        this.inflater = LayoutInflater.from(context);
        initView();
    }

    private void initView() {
        View v = inflater.inflate(R.layout.layout_sub_spark_view, this, true);
        saleInfo = (CustomTextView) v.findViewById(R.id.sale_info);
        sparkNumber = (CustomTextView) v.findViewById(R.id.spark_number);
        sparkPrice = (CustomTextView) v.findViewById(R.id.spark_price);

        subSparkLogo = (ImageView) v.findViewById(R.id.sub_spark_logo);

        // The model and listener are read at click time, so whatever the constructor stored is
        // what gets passed on.
        sparkPrice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onSparkPurchaseListener.OnSparkPurchase(subSparkModel);
            }
        });

        // Sale text is skipped when null, empty or the literal string "null", leaving whatever the
        // layout holds.
        if (subSparkModel.getSaleInfo()!= null && !subSparkModel.getSaleInfo().isEmpty() && !subSparkModel.getSaleInfo().equals("null")) {
            saleInfo.setText(subSparkModel.getSaleInfo());
        }
        sparkNumber.setText(subSparkModel.getName());

        // A remote logo falls back to sparks_logo if loading fails, while a missing or empty URL
        // sets sparks_icon as the background rather than as the image.
        if (subSparkModel.getImageUrl()!= null && !subSparkModel.getImageUrl().isEmpty()) {
            Glide.with(context)
                    .load(subSparkModel.getImageUrl())
                    .error(R.drawable.sparks_logo)
                    .into(subSparkLogo);

        } else {
            subSparkLogo.setBackgroundResource(R.drawable.sparks_icon);
        }

        sparkPrice.setText(subSparkModel.getButtonName());

        // Only unavailable items are restyled; available ones keep the layout's default
        // background.
        if(!subSparkModel.isAvailable()){
            sparkPrice.setBackgroundResource(R.drawable.corner_round_gray_text);
        }

    }
}
