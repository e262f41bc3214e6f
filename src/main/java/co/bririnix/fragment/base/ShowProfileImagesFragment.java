/*
 * Pages through a list of profile images in a ViewPager, starting at a given index and showing a
 * "current/total" counter in the header's center text. onCreate reads the list, a flag and the
 * start position from the arguments through initModels. onCreateView inflates the layout and
 * initViews wires the pager to a ShowImageAdapter built from that list. Each page change rewrites
 * the counter.
 */
package co.bririnix.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import co.bririnix.R;
import co.bririnix.adapters.ShowImageAdapter;
import co.bririnix.models.ProfileImageModel;
import co.bririnix.widgets.ViewPagerFixed;

import java.util.List;

public class ShowProfileImagesFragment extends BaseFragment implements View.OnClickListener {

    private ShowImageAdapter mAdapter;
    private ViewPagerFixed mShowImagePager;

    private List<ProfileImageModel> mProfileImageModel;
    private boolean mIsViewPhotosStatus;
    private int mPosition;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initModels();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.activity_show_image, container, false);
        initViews(view);
        return view;
    }

    @Override
    protected void initModels() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Unchecked cast: the arguments hold the list as a Serializable, so the list passed in
            // must be a serializable List of ProfileImageModel.
            mProfileImageModel = (List<ProfileImageModel>) bundle.getSerializable("profile_image_model");
            mIsViewPhotosStatus = bundle.getBoolean("view_photos_status");
            mPosition = bundle.getInt("profile_match_position");
        }
    }

    @Override
    protected void initViews(View view) {
        mShowImagePager = (ViewPagerFixed) view.findViewById(R.id.showImagePager);
        setImageViewPager(mShowImagePager);
        // The counter is 1-based: start position 0 with 3 images shows "1/3". This line needs the
        // list to be non-null.
        showCenterText((mPosition + 1) + "/" + mProfileImageModel.size(), "");
        
        view.findViewById(R.id.baseIconHeaderBack).setOnClickListener(this);
    }

    private void setImageViewPager(ViewPager viewPager) {
        // Uses the child fragment manager, so the page fragments are tied to this fragment's
        // lifecycle.
        mAdapter = new ShowImageAdapter(getChildFragmentManager(), mProfileImageModel, mIsViewPhotosStatus);
        viewPager.setAdapter(mAdapter);
        // Set Current item position to be viewed
        viewPager.setCurrentItem(mPosition);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Converts the 0-based page index to the 1-based counter, for example page 2 of 5
                // gives "3/5".
                String showImageProfileText = (position + 1) + "/" + mProfileImageModel.size();
                showCenterText(showImageProfileText, "");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }
}
