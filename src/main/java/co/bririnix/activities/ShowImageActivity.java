/*
 * Shows the profile images passed in the launching intent as a swipeable pager, starting at a
 * given index, with an "n/total" counter in the header that follows the selected page. The flag
 * button sends a flag request for the image currently in the pager. A progress indicator shows
 * while the request runs, and a toast reports the result. initModels must run before initViews,
 * because initViews reads the image list and the start position.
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
import co.bririnix.UserSession;
import co.bririnix.activities.base.BaseFragmentActivity;
import co.bririnix.adapters.ShowImageAdapter;
import co.bririnix.apis.https.LolaRestClient;
import co.bririnix.dialogs.DialogUtils;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.models.ProfileImageModel;
import co.bririnix.utils.MyToast;
import co.bririnix.widgets.ViewPagerFixed;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

public class ShowImageActivity extends BaseFragmentActivity {
	private ShowImageAdapter mAdapter;
	private ViewPagerFixed mShowImagePager;
	/**
	 * Read from the intent extras. Its indexes match pager positions, and both the counter and the
	 * flag request index into it.
	 */
	private List<ProfileImageModel> mProfileImageModel;
	/**
	 * Zero-based start page. The header shows it plus one, so 0 with five images reads "1/5".
	 */
	private int mPosition;
	/**
	 * Passed unchanged to the adapter, which decides what it means.
	 */
	private boolean mIsViewPhotosStatus;
	private TextView numberTv;
	private CustomTextView flagInappropriate;
	private MyToast myToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication.getTracker(AppApplication.TrackerName.APP_TRACKER);
		// Window features must be requested before setContentView; requesting them after content
		// is added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_show_image);
		// Created before initViews wires the flag button, so request callbacks always find a toast
		// helper.
		myToast = new MyToast();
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
	protected void onResume() {
		super.onResume();
        // Runs on every resume, so permissions revoked while the screen was paused are caught. The
        // permission check runs first; the screen is only launched on Android 6.0 (M) or later,
        // where runtime permissions exist.
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startPermissionsActivity();
        }
	}

	@Override
	protected void initModels(Bundle savedInstanceState) {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Unchecked cast: the extra must be a serializable List of ProfileImageModel. If there
			// are no extras, the fields keep their defaults (null list, false, 0).
			mProfileImageModel = (List<ProfileImageModel>) bundle.getSerializable("profile_image_model");
			mIsViewPhotosStatus = bundle.getBoolean("view_photos_status");
			mPosition = bundle.getInt("profile_match_position");
		}

	}

	@Override
	protected void initViews() {
		mShowImagePager = (ViewPagerFixed) findViewById(R.id.showImagePager);
		flagInappropriate = (CustomTextView) findViewById(R.id.flag_inappropriate);
		// The activity itself handles clicks, and onClick dispatches on the view id.
		flagInappropriate.setOnClickListener(ShowImageActivity.this);
		setImageViewPager(mShowImagePager);
		numberTv = (TextView) findViewById(R.id.baseTextHeader);
		// Sets the counter directly, because the initial setCurrentItem happens before the page
		// listener is added and so never reaches onPageSelected.
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(mPosition + 1).append("/").append(mProfileImageModel.size());
		numberTv.setText(stringBuffer.toString());
		findViewById(R.id.baseIconHeaderBack).setOnClickListener(this);
	}

	private void setImageViewPager(ViewPager mShowImagePager) {
		mAdapter = new ShowImageAdapter(getSupportFragmentManager(), mProfileImageModel, mIsViewPhotosStatus);
		mShowImagePager.setAdapter(mAdapter);
		// Called after setAdapter so the pager has pages to move to.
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.baseIconHeaderBack:
			finish();
			break;
		case R.id.flag_inappropriate:
			// The progress indicator shown here is hidden only in onFinish.
			DialogUtils.showProgressLoading(this);
			// flag the photo currently shown in the pager
			LolaRestClient.flagInappropriate(mProfileImageModel.get(mShowImagePager.getCurrentItem()).getId(), UserSession.getSession()
					.getAuthenticate(), new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// Shown whenever the client reports success; the response body is not read.
					myToast.show(ShowImageActivity.this, getString(R.string.flag_success));
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					myToast.show(ShowImageActivity.this, R.string.error_occurred);
				}

				@Override
				public void onFinish() {
					DialogUtils.hideProgressLoading();
					super.onFinish();
				}
			});
			break;
		default:
			break;
		}
	}
}
