/*
 * Shows a fixed approval image and a button that opens the profile editor. The views are looked up
 * as soon as the layout is inflated, with the progress overlay showing. Once the activity exists,
 * initModels hides the overlay, loads the bundled image and wires the button.
 */
package co.bririnix.fragment.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import co.bririnix.R;
import co.bririnix.activities.MainActivity;
import co.bririnix.fragment.base.BaseFragment;
import co.bririnix.fragment.myprofile.EditProfileFragment;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.utils.GlideRoundTransform;

import com.bumptech.glide.Glide;

public class GiveOrPickNoMatchFragment extends BaseFragment {

    private RelativeLayout progressLayout;
    private ImageView img;
    private CustomTextView jumpBtn;

    private View view;

    /**
     * Initiate the models for this fragment.
     */
    @Override
    protected void initModels() {
        // Returns early when the fragment is not attached, because the steps below use its host
        // for Glide, getContext, getActivity and getString.
        if (!isAdded()) {
            return;
        }

        progressLayout.setVisibility(View.GONE);
        // Loads a bundled drawable rather than a URL and rounds it with GlideRoundTransform. If
        // the load fails, icon_image_broken is shown instead.
        Glide.with(this).load(R.drawable.image_approve).transform(new GlideRoundTransform(getContext())).error(R.drawable.icon_image_broken).into(img);

        jumpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast assumes the host is MainActivity. The tag passed with the new fragment
                // is the prefix joined to the localized edit-profile title.
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.switchContent(new EditProfileFragment(), "TAG_BACK_TEXT" + getString(R.string.my_profile_edit), 2);
            }
        });

    }

    /**
     * Initiate the views at the fragment.
     *
     * @param view The root view of the fragment.
     */
    @Override
    protected void initViews(View view) {
        progressLayout = (RelativeLayout) view.findViewById(R.id.layout_progressbar);
        img = (ImageView) view.findViewById(R.id.img);
        jumpBtn = (CustomTextView) view.findViewById(R.id.jumpBtn);

        // The overlay stays visible until initModels runs from onActivityCreated.
        progressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_give_nomatch, container, false);

        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initModels();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


}
