/*
 * Shows the spark offer kept in the session: logo, description and one purchase row per sub spark.
 * If no offer is cached, or the launching intent sets "needRefresh", a pull-to-refresh list is
 * shown instead. Pulling calls getSpark with the profile id, the auth token and the last stored
 * updateOn value. On success the parsed offer and updateOn are saved to the session, then reloaded
 * and rendered, and the info view replaces the list. Row taps come back through OnSparkPurchase.
 * While the screen is resumed, a local broadcast receiver handles action 42 by showing a message
 * and passing a data string to consumeFunction.
 */
package co.bririnix.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.activities.base.BaseFragmentActivity;
import co.bririnix.adapters.SparkPullRefreshAdapter;
import co.bririnix.apis.https.CheckableAsyncHttpResponseHandler;
import co.bririnix.apis.https.LolaRestClient;
import co.bririnix.apis.parse.JSONConvert;
import co.bririnix.dialogs.DialogUtils;
import co.bririnix.gui.SparkPullRefreshListView;
import co.bririnix.gui.customviews.SubSparkView;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.listeners.OnSparkPurchaseListener;
import co.bririnix.models.SparkModel;
import co.bririnix.models.SubSparkModel;
import co.bririnix.utils.Log;

import com.bumptech.glide.Glide;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class SparkActivity extends BaseFragmentActivity implements
		OnSparkPurchaseListener, View.OnClickListener {
	/**
	 * A copy of the session's model. initModels refreshes it after a successful pull.
	 */
	private SparkModel sparkModel;
	private SparkPullRefreshListView pullRefreshListView;
	private SparkPullRefreshAdapter pullRefreshAdapter;
	private LinearLayout sparkLayout;
	private ImageView sparkLogo;
	private ImageView closeSpark;
	private CustomTextView sparkDescription;
	private ScrollView sparkInfoLayout;
	/**
	 * Taken from the intent extra. When true, the cached model is skipped on first display. It is
	 * cleared once a refresh yields a model.
	 */
	private boolean needRefresh = false;
	/**
	 * Replaced on every resume. The field keeps the instance that onPause must unregister.
	 */
	private UploadSuccessReceiver receiverForUpload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spark);
		Intent intent = getIntent();
		// Defaults to false when the extra is absent, so a cached model is shown immediately.
		needRefresh = intent.getBooleanExtra("needRefresh", false);
		initModels(savedInstanceState);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initUploadReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unInitUploadReceiver();
	}

	@Override
	protected void initModels(Bundle savedInstanceState) {
		sparkModel = UserSession.getSession().getSparkModel();
	}

	@Override
	protected void initViews() {
		pullRefreshListView = (SparkPullRefreshListView) findViewById(R.id.lv_spark_load);
		pullRefreshAdapter = new SparkPullRefreshAdapter(this);
		pullRefreshListView.setAdapter(pullRefreshAdapter);
		sparkLayout = (LinearLayout) findViewById(R.id.layout_spark);
		sparkLogo = (ImageView) findViewById(R.id.spark_logo);
		closeSpark = (ImageView) findViewById(R.id.spark_exit);
		sparkDescription = (CustomTextView) findViewById(R.id.spark_description);
		sparkInfoLayout = (ScrollView) findViewById(R.id.layout_spark_info);
		closeSpark.setOnClickListener(this);
		Log.e(getClass(), "Cuurent Updateon = " + UserSession.getSession().getUpdateOnSpark());
		pullRefreshListView
				.setonRefreshListener(new SparkPullRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// The progress indicator cannot be dismissed and stays up until onFinish
						// hides it.
						DialogUtils.showCannotDismissProgressLoading(SparkActivity.this);
						LolaRestClient
								.getSpark(UserSession.getSession()
										.getProfileId(), UserSession
										.getSession().getAuthenticate(),
										new CheckableAsyncHttpResponseHandler(
												SparkActivity.this) {
											@Override
											public void onFailure(
													int statusCode,
													Header[] headers,
													Throwable error,
													JSONObject message) {
												super.onFailure(statusCode,
														headers, error, message);
											}

											@Override
											public void onSuccess(
													int statusCode,
													Header[] headers,
													JSONObject message) {
												super.onSuccess(statusCode, headers, message);
												// Only replies that carry a "success" key are
												// parsed; any other reply leaves the session's model
												// as it was.
												if (message != null && message.has("success")) {
													Log.e(getClass(), "Convert sparkModel");
													SparkModel sparkModel = JSONConvert.convertSpark(message);
													if (sparkModel != null) {
														UserSession.getSession().setSparkModel(sparkModel);
														// This value is stored and sent as the last argument
														// of the next getSpark call.
														String updateOn = JSONConvert.parseUpdateOn(message);
														Log.e(getClass(), "updateOn = " + updateOn);
														UserSession.getSession().setUpdateOnDateSpark(updateOn);
													}
												}
												// Checks the session, not just this reply. An
												// earlier cached model is still shown even if this
												// reply could not be parsed.
												if (UserSession.getSession().getSparkModel() != null) {
													// The argument is ignored. The call only copies the
													// new session model into the field before rendering.
													initModels(null);
													initSpark();
													sparkInfoLayout.setVisibility(View.VISIBLE);
													pullRefreshListView.setVisibility(View.GONE);
													needRefresh = false;
												} else {
													// Without a model the list stays visible and its
													// refresh state is reset. onFinish also resets it.
													pullRefreshListView.onRefreshComplete();
												}
											}

											@Override
											public void onFinish() {
												super.onFinish();
												pullRefreshListView.onRefreshComplete();
												DialogUtils.hideProgressLoading();
											}
										}, UserSession.getSession().getUpdateOnSpark());
					}
				});
		// A cached model is shown directly unless the intent asked for a refresh. Otherwise the
		// pull list is shown first.
		if (sparkModel != null && !needRefresh) {
			initSpark();
		} else {
			sparkInfoLayout.setVisibility(View.GONE);
			pullRefreshListView.setVisibility(View.VISIBLE);
		}
	}

	private void initSpark() {
		if (sparkModel != null) {
			// Glide loads only a non-empty URL and shows sparks_logo if the load fails. With no
			// URL, the logo keeps whatever the layout defines.
			if (sparkModel.getImageUrl() != null && !sparkModel.getImageUrl().isEmpty()) {
				Glide.with(this).load(sparkModel.getImageUrl())
						.error(R.drawable.sparks_logo).into(sparkLogo);
			}
			sparkDescription.setText(sparkModel.getDescription());
			List<SubSparkModel> sparkList = sparkModel.getSubSparkModelList();
			// Each row is appended to sparkLayout. The list must not be null, or the loop throws.
			for (SubSparkModel subSparkModel : sparkList) {
				// Passing this as the listener routes each row's purchase tap to OnSparkPurchase.
				sparkLayout.addView(new SubSparkView(this, subSparkModel, this));
			}
		}
	}

	@Override
	public void OnSparkPurchase(SubSparkModel subSpark) {
		Log.e(getClass(), subSpark.getButtonName());
		// Rows that are not available are ignored silently. Available ones pass their store id and
		// spark id to purchaseSpark.
		if (subSpark.isAvailable())
			purchaseSpark(subSpark.getStoreId(), subSpark.getId());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.spark_exit:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Receiver for upload success
	 */
	class UploadSuccessReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			/**
			 * Get extras if available
			 */
            Bundle bundle = intent.getExtras();
            // Broadcasts without extras are ignored.
            if (bundle != null) {
                int action = bundle.getInt("action");
                // Only action 42 is handled here; every other action on this shared intent action
                // is dropped.
                if (action == 42) {
                    // The title, message and state extras go to showDisplayMsg as they are,
                    // including nulls when they are absent.
                    showDisplayMsg(bundle.getString("upload_purchase_display_title"),
                            bundle.getString("upload_purchase_display_message"),
                            bundle.getBoolean("upload_purchase_state"));
                    // The "DATA" string extra is passed to the application's consumeFunction after
                    // the message is shown.
                    mApplication.consumeFunction(bundle.getString("DATA"));
                }
            }
        }
	}

	// Upload success receiver
	private void initUploadReceiver() {
		receiverForUpload = new UploadSuccessReceiver();
        // Registration failures are only logged, so the screen keeps running without the receiver.
        try {
            Log.e(getClass(), "register UploadReceiver");

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("intent_action_handle_result");
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiverForUpload, intentFilter);
        } catch (Exception e) {
            Log.e(getClass(), "registerUploadReceiver:" + e.toString());
        }
	}

	/**
	 * Unregister upload receiver
	 */
	private void unInitUploadReceiver() {
		// Pairs with initUploadReceiver in onResume, so at most one receiver is registered while
		// the screen is in the foreground.
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiverForUpload);
	}
}
