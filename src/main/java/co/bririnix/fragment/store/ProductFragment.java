/*
 * Renders one store product as a card with an image, a title, a description and up to two buttons
 * built from the product's sub products. The product and a home-screen flag are set through
 * getInstance before the view is created, and onCreateView then looks up the views and fills them
 * at once. For PickMatch products the first button only records a tracking route. For other types
 * each button opens a confirmation dialog whose continue action sends the chosen sub product's
 * database ID to MainActivity. With no sub products the buttons are hidden, and the image may open
 * a link in the browser instead.
 */
package co.bririnix.fragment.store;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import co.bririnix.R;
import co.bririnix.activities.MainActivity;
import co.bririnix.dialogs.AlertDialogFragment;
import co.bririnix.fragment.base.BaseFragment;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.listeners.AlertListener;
import co.bririnix.models.ProductEntity;
import co.bririnix.models.SubProductEntity;
import co.bririnix.utils.GlideRoundTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class ProductFragment extends BaseFragment {

    private RelativeLayout progressLayout;
    private LinearLayout productBtnLayout;
    private ImageView productImg;
    private CustomTextView pTitle;
    private CustomTextView pSubTitle;
    private CustomTextView btJumpOne;
    private CustomTextView btJumpTwo;

    private ProductEntity product;

    /**
     * When true, the card uses the home-screen bottom margin and rounded button backgrounds. The
     * one-argument getInstance leaves it false.
     */
    private boolean showInHome = false;

    private View view;
    private AlertDialogFragment purchaseDialog;

    public ProductEntity getProduct() {
        return product;
    }

    public void setProduct(ProductEntity product) {
        this.product = product;
    }

    public boolean isShowInHome() {
        return showInHome;
    }

    public void setShowInHome(boolean showInHome) {
        this.showInHome = showInHome;
    }

    public static ProductFragment getInstance(ProductEntity product, boolean isHome) {
        ProductFragment productFragment = new ProductFragment();
        productFragment.setShowInHome(isHome);
        productFragment.setProduct(product);

        return productFragment;
    }

    public static ProductFragment getInstance(ProductEntity product) {
        ProductFragment productFragment = new ProductFragment();
        productFragment.setProduct(product);

        return productFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_product, container, false);

        // mMainActivity is set here only when the host is MainActivity. The purchase dialog's
        // continue action calls it.
        if (getActivity() instanceof MainActivity) {
            mMainActivity = (MainActivity) getActivity();
        }

        initViews(view);
        // initModels runs here rather than in onActivityCreated, so product must be set before the
        // view is created.
        initModels();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Initiate the views at the fragment.
     *
     * @param view The root view of the fragment.
     */
    @Override
    public void initViews(View view) {
        progressLayout = (RelativeLayout) view.findViewById(R.id.product_progressbar);
        productBtnLayout = (LinearLayout) view.findViewById(R.id.productBtnLayout);
        productImg = (ImageView) view.findViewById(R.id.product_img);
        pTitle = (CustomTextView) view.findViewById(R.id.product_title);
        pSubTitle = (CustomTextView) view.findViewById(R.id.product_subtitle);
        btJumpOne = (CustomTextView) view.findViewById(R.id.jumpBtnOne);
        btJumpTwo = (CustomTextView) view.findViewById(R.id.jumpBtnTwo);
    }

    private boolean isTypePick() {
        // getType must not be null, since equals is called on it. Any type other than PickMatch is
        // treated as a purchase product.
        if (product.getType().equals("PickMatch")) {
            return true;
        }

        return false;
    }

    /**
     * Initiate the models for this fragment.
     */
    @Override
    public void initModels() {
        if (!isAdded()) {
            return;
        }

        // Without an image URL the card shows the bundled approval image, and the progress overlay
        // is not shown.
        if (product.getImageURL() != null) {
            displayImage(product.getImageURL());
        } else {
            Glide.with(this).load(R.drawable.image_approve).transform(new GlideRoundTransform(getContext())).error(R.drawable.icon_image_broken).into(productImg);
        }

        if (isShowInHome()) {
            // Adds a 20 pixel bottom margin to the button row. The cast assumes the row sits in a
            // LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) productBtnLayout.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 20);
            productBtnLayout.setLayoutParams(layoutParams);
            btJumpOne.setBackgroundResource(R.drawable.corner_bottom_orange);
        }

        int subCount = product.getSubProduct().size();

        // With no sub products, both the first button and its row are gone, so the listeners set
        // below cannot be tapped. The image opens clickUrl only when it is non-empty.
        if (subCount == 0) {
            btJumpOne.setVisibility(View.GONE);
            productBtnLayout.setVisibility(View.GONE);

            if (product.getClickUrl() != null && !product.getClickUrl().isEmpty()) {
                productImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(product.getClickUrl()));
                        startActivity(browserIntent);
                    }
                });
            }
        } else {
            btJumpOne.setText(product.getSubProduct().get(0).getName());
            btJumpOne.setVisibility(View.VISIBLE);
        }

        // A PickMatch product gets only the tracking listener and never shows a second button,
        // even if it has several sub products.
        if (isTypePick()) {
            btJumpOne.setOnClickListener(pickmatchClick);
        } else {
            btJumpOne.setOnClickListener(purchaseClick);

            // The second button appears only when a second sub product exists, which keeps index 1
            // in purchaseClick in range.
            if (subCount > 1) {
                btJumpTwo.setVisibility(View.VISIBLE);

                btJumpTwo.setText(product.getSubProduct().get(1).getName());
                btJumpTwo.setOnClickListener(purchaseClick);

                // Backgrounds are applied in order and the last one wins. For a home card with two
                // sub products, button one goes from corner_bottom_orange to gray to
                // corner_left_bottom_black. Outside home it stays gray.
                btJumpOne.setBackgroundColor(getResources().getColor(R.color.gray_text));

                if (showInHome) {
                    btJumpOne.setBackgroundResource(R.drawable.corner_left_bottom_black);
                    btJumpTwo.setBackgroundResource(R.drawable.corner_right_bottom_orange);
                }
            }
        }

        pTitle.setText(product.getProductName());
        pSubTitle.setText(product.getDescription());
    }

    private View.OnClickListener pickmatchClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            setTrack("route:productFragment:giveOrPickMatch");
        }
    };

    /**
     * Both buttons share this listener, and the clicked view's id picks sub product 0 or 1. Any
     * other id only records the track.
     */
    private View.OnClickListener purchaseClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            setTrack("route:productFragment:purchase");

            switch (view.getId()) {
                case R.id.jumpBtnOne:
                    showPurchaseDialog(product.getSubProduct().get(0));
                    break;
                case R.id.jumpBtnTwo:
                    showPurchaseDialog(product.getSubProduct().get(1));
                    break;
            }

        }
    };

    /**
     * Tag under which the dialog is shown, and by which removePreviousDialog looks it up before a
     * new one is shown and when one is dismissed.
     */
    private final String PURCHASE_DIALOG_TAG = "purchase_dialog_tag";

    /**
     * The parameter shadows the product field, so inside the listener product is the chosen sub
     * product, not the card's product.
     */
    private void showPurchaseDialog(final SubProductEntity product) {
        removePreviousDialog(PURCHASE_DIALOG_TAG);
        purchaseDialog = null;
        String title = product.getConfirmDialogTitle();
        String body = product.getConfirmDialogMessage();

        // The left label is passed empty and its callback does nothing. Only the right callback
        // acts.
        purchaseDialog = AlertDialogFragment.newInstance(getActivity(), title, body, "", getString(R.string.spark_iap_continue), true, new AlertListener() {
            @Override
            public void onLeftClick(final Dialog dialog) {
            }

            @Override
            public void onRightClick(final Dialog dialog) {
                // Sends the sub product's database ID to the activity under code 39, then closes
                // the dialog.
                mMainActivity.sendBroadcastToSelf(39, product.getDatabaseID());
                dialog.dismiss();
            }

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                removePreviousDialog(PURCHASE_DIALOG_TAG);
            }
        });

        purchaseDialog.showOnlyOneButton(true);
        purchaseDialog.show(getFragmentManager(), PURCHASE_DIALOG_TAG);
    }

    private void displayImage(String imageUrl) {
        // The overlay shows while the image loads and is hidden by either callback below, whether
        // the load succeeds or fails.
        progressLayout.setVisibility(View.VISIBLE);

        Glide.with(this)
                .load(imageUrl)
                .transform(new GlideRoundTransform(getContext()))
                .error(R.drawable.icon_image_broken)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        progressLayout.setVisibility(View.GONE);
                        // Returning false lets Glide continue and put the error drawable into
                        // productImg.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressLayout.setVisibility(View.GONE);
                        // Returning false lets Glide set the loaded drawable on productImg as
                        // usual.
                        return false;
                    }
                })
                .into(productImg);
    }
}
