/*
 * Shows the intent's profile images in a swipeable pager that starts at a given index, with an
 * "n/total" counter in the header updated on each page change. It uses the same layout as the
 * flaggable image viewer but with its own adapter, and hides the flag button, so the only action
 * left is the back icon. initModels must run before initViews, which reads the list size and the
 * start position.
 */
package co.bririnix.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import co.bririnix.AppApplication;
import co.bririnix.R;
import co.bririnix.activities.base.BaseFragmentActivity;
import co.bririnix.adapters.ShowImageProfileAdapter;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.models.ProfileImageModel;
import co.bririnix.widgets.ViewPagerFixed;

import java.util.List;

public class ShowImageProfileActivity extends BaseFragmentActivity {
    private ShowImageProfileAdapter mAdapter;
    private ViewPagerFixed mShowImagePager;
    private List<ProfileImageModel> mProfileImageModel;
    private int mPosition;
    private boolean mIsViewPhotosStatus;
    private TextView numberTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication.getTracker(AppApplication.TrackerName.APP_TRACKER);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This shared layout also holds the flag button, which initViews hides.
        setContentView(R.layout.activity_show_image);
        // Fills the list and position that initViews and the pager setup depend on.
        initModels(savedInstanceState);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void initModels(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Unchecked cast: the extra must be a serializable List of ProfileImageModel. Without
            // extras, the list stays null and the position stays 0.
            mProfileImageModel = (List<ProfileImageModel>) bundle.getSerializable("profile_image_model");
            mIsViewPhotosStatus = bundle.getBoolean("view_photos_status");
            mPosition = bundle.getInt("profile_match_position");
        }

    }

    @Override
    protected void initViews() {
        mShowImagePager = (ViewPagerFixed) findViewById(R.id.showImagePager);
        // numberTv is assigned after this call. That is harmless, because the listener is not
        // fired by the initial setCurrentItem.
        setImageViewPager(mShowImagePager);
        numberTv = (TextView) findViewById(R.id.baseTextHeader);
        // Sets the counter text directly, since the start page never triggers onPageSelected.
        // Start position 0 with four images gives "1/4".
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(mPosition + 1).append("/").append(mProfileImageModel.size());
        numberTv.setText(stringBuffer.toString());
        findViewById(R.id.baseIconHeaderBack).setOnClickListener(this);
        CustomTextView flagInappropriate = (CustomTextView) findViewById(R.id.flag_inappropriate);
        // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
        flagInappropriate.setVisibility(View.GONE);
    }

    private void setImageViewPager(ViewPager mShowImagePager) {
        mAdapter = new ShowImageProfileAdapter(getSupportFragmentManager(), mProfileImageModel, mIsViewPhotosStatus);
        mShowImagePager.setAdapter(mAdapter);
        // Must follow setAdapter so the pager has pages to select.
        mShowImagePager.setCurrentItem(mPosition);
        mShowImagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(position + 1).append("/").append(mProfileImageModel.size());
                numberTv.setText(stringBuffer.toString());
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume. The permissions screen is only started on Android 6.0 (M) or
        // later.
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startPermissionsActivity();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is handled. Any other id that reaches this listener is ignored.
        switch (v.getId()) {
            case R.id.baseIconHeaderBack:
                finish();
                break;
            default:
                break;
        }
    }
}
