/*
 * Shows one confirmed or cancelled date proposal from the datebook and lets the user act on it.
 * onCreate reads the DateProposal from the arguments, onCreateView binds the views, and each
 * onResume fills them from dateProposal and registers a broadcast receiver that onPause removes
 * again. Taps open the profile or one of two chat screens, or cancel the date with a reason chosen
 * from a dialog. Cancelling sends a PUT, stores the result in the session cache and closes the
 * screen. Re-proposing or scheduling a new date either opens the time step directly or starts a
 * data sync, whose broadcast then opens the location step.
 */
package co.bririnix.fragment.datebook;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import co.bririnix.AppApplication;
import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.apis.https.CheckableAsyncHttpResponseHandler;
import co.bririnix.apis.https.LolaRestClient;
import co.bririnix.apis.parse.JSONConvert;
import co.bririnix.apis.parse.JSONUtil;
import co.bririnix.dialogs.CancelReasonsDialogFragment;
import co.bririnix.dialogs.DialogUtils;
import co.bririnix.fragment.base.BaseFragment;
import co.bririnix.fragment.messages.FreeChatFragment;
import co.bririnix.fragment.messages.QuestionChatFragment;
import co.bririnix.fragment.pastmatches.PastMatchesViewProfileFragment;
import co.bririnix.fragment.propose.DateActivityGroupFragment;
import co.bririnix.fragment.propose.DateProposalCreateOrUpdateFragment;
import co.bririnix.listeners.AlertListener;
import co.bririnix.models.DateProposal;
import co.bririnix.models.ProfileMatchModel;
import co.bririnix.models.ProfileModel;
import co.bririnix.services.SynchronizeDataService;
import co.bririnix.utils.GlideCircleTransform;
import co.bririnix.utils.Log;
import co.bririnix.utils.text.DateUtil;
import co.bririnix.utils.text.StringUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both button rows are always bound; isCanceled decides which one is visible. Navigation goes
 * through mMainActivity.switchContent with a tag built from a prefix plus a display name.
 */
public class DateBookConfrimedFragment extends BaseFragment implements
		View.OnClickListener {

	private ProgressBar progressBar;
	private FrameLayout ivLayout;
	private ImageView dateActivityIv;
	private LinearLayout layoutBtn;
	private TextView locationTv, addressTv, dateTv, timeTv, cancelBtn,
			reproposeBtn, scheduleNewBtn, profileTv,freechatTv, cancelReason;
	private ImageView freechatIv;
	private LinearLayout layoutFreechat, layoutProfile, layoutQAchat,
			layoutStatus, layoutCanceledBtn;
	/**
	 * Parallel arrays loaded in onCreate: strs holds the labels shown in the cancel dialog, and
	 * strs_key holds the value sent to the server for the same index.
	 */
	private String[] strs, strs_key;
	private DateProposal dateProposal;
	/**
	 * Read from the boolean argument "status". When true, the cancelled status row and its buttons
	 * replace the normal action buttons.
	 */
	private boolean isCanceled = false;
	private ProfileMatchModel profileMatchModel;
	/**
	 * Set to true by "schedule new" and to false by "re-propose" just before the data sync starts.
	 * DataChangeReceiver reads it to choose between a new proposal and an update. Because the
	 * field is static, its value is shared by every instance of this fragment.
	 */
	private static boolean isNew;
	/**
	 * A single instance, so onPause unregisters exactly the object that onResume registered.
	 */
	private final DataChangeReceiver mDataReceiver = new DataChangeReceiver();

	/**
	 * Runs from onCreate before any view exists. With null or empty arguments, dateProposal and
	 * profileMatchModel stay null. The later steps read them without a check, so callers are
	 * expected to supply "date_proposal".
	 */
	@Override
	protected void initModels() {
		Bundle bundle = getArguments();
		if (bundle != null && !bundle.isEmpty()) {
			isCanceled = bundle.getBoolean("status");
			dateProposal = (DateProposal) bundle
					.getSerializable("date_proposal");
			// Cached here because initData reads the other user's name and the chat mode from it.
			profileMatchModel = dateProposal.profileMatchModel;
		}

	}

	/**
	 * Binds the views and wires five click targets. The free-chat row is wired later in initData,
	 * because whether it is clickable depends on the chat mode.
	 */
	@Override
	protected void initViews(View view) {
		ivLayout = (FrameLayout) view.findViewById(R.id.layout_iv);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		dateActivityIv = (ImageView) view.findViewById(R.id.iv_dateActivity);
		layoutBtn = (LinearLayout) view.findViewById(R.id.layout_button);
		layoutCanceledBtn = (LinearLayout) view
				.findViewById(R.id.layout_canceled_button);
		layoutStatus = (LinearLayout) view.findViewById(R.id.layout_status);
		locationTv = (TextView) view.findViewById(R.id.location);
		addressTv = (TextView) view.findViewById(R.id.address);
		dateTv = (TextView) view.findViewById(R.id.date);
		timeTv = (TextView) view.findViewById(R.id.time);
		cancelReason = (TextView) view.findViewById(R.id.cancelled_reason);
		cancelBtn = (TextView) view.findViewById(R.id.cancel);
		reproposeBtn = (TextView) view.findViewById(R.id.repropose);
		scheduleNewBtn = (TextView) view.findViewById(R.id.schedule_new);
		layoutFreechat = (LinearLayout) view.findViewById(R.id.layout_freechat);
		layoutProfile = (LinearLayout) view.findViewById(R.id.layout_profile);
		layoutQAchat = (LinearLayout) view.findViewById(R.id.layout_qachat);
		profileTv = (TextView) view.findViewById(R.id.profile_txt);
		freechatTv = (TextView) view.findViewById(R.id.freechat_txt);
		freechatIv = (ImageView) view.findViewById(R.id.freechat_icon);

		layoutProfile.setOnClickListener(this);
		layoutQAchat.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		reproposeBtn.setOnClickListener(this);
		scheduleNewBtn.setOnClickListener(this);

		// A cancelled proposal shows the "Cancelled:" label followed by text that AppApplication
		// builds from the proposal's cancelledReasons.
		if (isCanceled) {
			layoutBtn.setVisibility(View.GONE);
			layoutStatus.setVisibility(View.VISIBLE);
			cancelReason.setText(getActivity().getString(R.string.cancelled)
					+ ":"
					+ AppApplication.get().getCancelReason(getActivity(),
							dateProposal.cancelledReasons));
			layoutCanceledBtn.setVisibility(View.VISIBLE);
		} else {
			layoutStatus.setVisibility(View.GONE);
			layoutCanceledBtn.setVisibility(View.GONE);
			layoutBtn.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * initModels must run before onCreateView, since initViews reads isCanceled and dateProposal.
	 * The reason arrays must be loaded before the cancel dialog can be opened.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initModels();
		strs = getResources().getStringArray(R.array.array_cancel_reasons);
		strs_key = getResources().getStringArray(
				R.array.array_cancel_reasons_key);
	}

	/**
	 * Only inflates and binds here. The text and images are filled in onResume, so they are
	 * redrawn each time the fragment comes back.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_datebook_edit, container,
				false);
		initViews(v);
		return v;
	}

	/**
	 * Registers the receiver and redraws from the current dateProposal. getDateProposal also calls
	 * this method directly after a refetch, so any exception from a repeated registration is
	 * swallowed here.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			registerDataReceiver(mDataReceiver);
		} catch (Exception e) {
		}
		initData();
	}

	/**
	 * Pairs with onResume, so action-23 broadcasts are handled only while this fragment is
	 * resumed.
	 */
	@Override
	public void onPause() {
		super.onPause();
		unregisterDataReceiver(mDataReceiver);
	}

	private void initData() {
		// A proposal in the "Past" category cannot be cancelled, so its cancel button is hidden.
		if ("Past".equals(dateProposal.category)){
			cancelBtn.setVisibility(View.GONE);
		}
		// The image row is shown only for a non-empty URL that is not the literal text "null".
		// Otherwise the whole image frame is hidden.
		if (!StringUtil.isEmpty(dateProposal.dateActivity.imageUrl)
				&& !"null".equals(dateProposal.dateActivity.imageUrl)) {
			ivLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			// The image is loaded with a circular transform. Both listener callbacks hide the
			// spinner and return false, so Glide still sets the image or the broken-image drawable
			// itself.
			Glide.with(this).load(dateProposal.dateActivity.imageUrl)
					.transform(new GlideCircleTransform(getContext()))
					.listener(new RequestListener<String, GlideDrawable>() {
						@Override
						public boolean onException(Exception e, String model,
								Target<GlideDrawable> target,
								boolean isFirstResource) {
							progressBar.setVisibility(View.GONE);
							return false;
						}

						@Override
						public boolean onResourceReady(GlideDrawable resource,
								String model,
								Target<GlideDrawable> target,
								boolean isFromMemoryCache,
								boolean isFirstResource) {
							progressBar.setVisibility(View.GONE);
							return false;
						}
					}).error(R.drawable.icon_image_broken)
					.into(dateActivityIv);

		} else {
			ivLayout.setVisibility(View.GONE);
		}

		locationTv.setText(dateProposal.dateActivity.locationName);
		addressTv.setText(dateProposal.dateActivity.locationAddress);
		profileTv.setText(String.format(getString(R.string.dbe_view_profile),
				profileMatchModel.getbProfile().getUserObjectName()));
		
		// Free chat is clickable only in free-text chat mode. Otherwise the listener is cleared
		// and the row gets the gray style, so taps on it do nothing.
		if (profileMatchModel.isFreeTextChatMode()) {
			freechatTv.setTextColor(getResources().getColor(R.color.gray_text));
			freechatIv
					.setBackgroundResource(R.drawable.corner_right_orange);
			layoutFreechat.setOnClickListener(this);
		} else {
			freechatTv.setTextColor(getResources().getColor(R.color.gray_std));
			freechatIv.setBackgroundResource(R.drawable.corner_right_gray);
			layoutFreechat.setOnClickListener(null);
		}

		// confirmedChoice "1", "2" or "3" selects which of the three proposed times was accepted;
		// each is a millisecond timestamp stored as a string. For example, with "2",
		// secondChoiceDateTime is parsed, and if it is earlier than now both date and time turn
		// gray_med before being formatted.
		if (!StringUtil.isEmpty(dateProposal.confirmedChoice)
				&& !dateProposal.confirmedChoice.equals("0")) {
			// Stays "0" for any other choice value. It then parses to 0, which is before now, so
			// the text turns gray and shows timestamp 0.
			String customDateTime = "0";
			if (dateProposal.confirmedChoice.equals("1")) {
				customDateTime = dateProposal.firstChoiceDateTime;
			} else if (dateProposal.confirmedChoice.equals("2")) {
				customDateTime = dateProposal.secondChoiceDateTime;
			} else if (dateProposal.confirmedChoice.equals("3")) {
				customDateTime = dateProposal.thirdChoiceDateTime;
			}
			if (Long.parseLong(customDateTime) < new Date().getTime()) {
				dateTv.setTextColor(getResources().getColor(R.color.gray_med));
						timeTv.setTextColor(getResources().getColor(R.color.gray_med));
			}

			dateTv.setText(DateUtil.getLongDateString(Long
					.parseLong(customDateTime)));
			timeTv.setText(DateUtil.getTimeString(Long
					.parseLong(customDateTime)));
		} else {
			// An empty or "0" confirmedChoice means no time was accepted, so both fields read
			// "expired" in gray.
			dateTv.setText(R.string.expired);
			dateTv.setTextColor(getResources().getColor(R.color.gray_med));
			timeTv.setText(R.string.expired);
			timeTv.setTextColor(getResources().getColor(R.color.gray_med));
		}
	}

	/**
	 * Each navigation case passes the proposal's profileMatchModel under "profile_match". The two
	 * chat screens also get TYPE_CHAT 5. Every tag ends with the other user's name.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_profile:
			setTrack("button:datebook:viewProfile");
			Fragment fragment1 = new PastMatchesViewProfileFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("profile_match", dateProposal.profileMatchModel);
			fragment1.setArguments(bundle);
			mMainActivity.switchContent(fragment1, "TAG_BACK_TEXT"+dateProposal.profileMatchModel.getbProfile().getUserObjectName());
			break;
		case R.id.layout_qachat:
			setTrack("button:datebook:questionsAndAnswers");
			ProfileModel profileModel = dateProposal.profileMatchModel
					.getbProfile();
			Fragment fragment2 = new QuestionChatFragment();
			Bundle bundle2 = new Bundle();
			bundle2.putInt("TYPE_CHAT", 5);
			bundle2.putSerializable("profile_match", dateProposal.profileMatchModel);
			fragment2.setArguments(bundle2);
			mMainActivity.switchContent(fragment2, "TAG_BACK_TEXT"
					+ profileModel.getUserObjectName());
			break;
		case R.id.layout_freechat:
			setTrack("button:datebook:freeChat");
			ProfileModel profileModel1 = dateProposal.profileMatchModel
					.getbProfile();
			Fragment fragment3 = new FreeChatFragment();
			Bundle bundle3 = new Bundle();
			bundle3.putInt("TYPE_CHAT", 5);
			bundle3.putSerializable("profile_match", dateProposal.profileMatchModel);
			fragment3.setArguments(bundle3);
			mMainActivity.switchContent(fragment3, "TAG_CHAT_MATCHES"
					+ profileModel1.getUserObjectName());
			break;
		case R.id.cancel:
			// onSubmit receives the index chosen in the dialog and looks up strs_key with it. The
			// two string arrays must therefore keep the same order and length.
			CancelReasonsDialogFragment dialog = CancelReasonsDialogFragment
					.newInstance(mMainActivity,
							getString(R.string.cannot_make_warning), strs,
							new CancelReasonsDialogFragment.AlertListener() {

								@Override
								public void onSubmit(Dialog dialog, int cancelWidth) {
									String reasonkey = strs_key[cancelWidth];
									setTrack("button:datebook:cancel");
									 putProposeData(reasonkey);
									 dialog.dismiss();
								}

							});
			dialog.show(mFragmentManager, "alert_dialog");

			break;
		case R.id.repropose:
			// Set before the dialog opens, so both dialog buttons lead to an update of this
			// proposal rather than a new one.
			isNew = false;
			showAlertDialog(getString(R.string.repropose_select), String.format(
					getString(R.string.repropose_select_notice),
					dateProposal.dateActivity.locationName),
					getString(R.string.no), getString(R.string.yes),true, new AlertListener() {

						@Override
						public void onRightClick(Dialog dialog) {
							setTrack("button:datebook:reschedule");
							Fragment fragment = new DateProposalCreateOrUpdateFragment();
							// A copy of this fragment's own arguments, changed and then handed to
							// the new fragment, so this fragment keeps its own (its boolean
							// "status" among them) for when it is created again from them.
							Bundle bundle = new Bundle(getArguments());
							bundle.putBoolean("isUpdate", true);
							bundle.putInt("status",
									DateActivityGroupFragment.STATUS_TIME);
							bundle.putSerializable("date_proposal",dateProposal);
							// Both reservation arguments are forwarded only when the proposal has
							// a reservationSource.
							if(!StringUtil.isEmpty(dateProposal.reservationSource)){
								bundle.putBoolean("automaticallyPlaceReservation",true);
								bundle.putString("reservationSource", dateProposal.reservationSource);
							}
							fragment.setArguments(bundle);
							mMainActivity.switchContent(fragment, "TAG_BACK_TEXT_TEXT"+dateProposal.dateActivity.locationName);
							dialog.dismiss();
						}

						@Override
						public void onLeftClick(Dialog dialog) {
							requestDateActivity();
							dialog.dismiss();
						}

						@Override
						public void onDismiss(
								DialogInterface dialogInterface) {
							removePreviousDialog("alert_dialog");

						}
					});
			break;
		case R.id.schedule_new:
			isNew = true;
			requestDateActivity();
			break;

		}
	}
	
	/**
	 * A latitude or longitude of exactly 0 counts as no known location. In that case nothing is
	 * fetched; a long toast is shown and the location prompt is triggered. Otherwise the progress
	 * dialog stays up until DataChangeReceiver hides it on action 23.
	 */
	protected void requestDateActivity() {
		if (UserSession.getSession().getUserProfile().getLatitude() != 0
				&& UserSession.getSession().getUserProfile().getLongitude() != 0) {
			DialogUtils.showProgressLoading(mMainActivity);
			AppApplication.get().isEnableLocationWhenRequestDateActivity();
			myToast.show(getActivity(), R.string.retrieving_dateactivity);
			 DialogUtils.showProgressLoading(getActivity());
			// 23: synchronize date activities; answered by DataChangeReceiver
			AppApplication.get().callSynchronizeDataService(23);
		} else {
			myToast.showLongTime(getActivity(), R.string.t_location_request);
			AppApplication.get().isEnableLocationWhenLocationIsNull();
		}
	}

	/**
	 * The cancel body sends cancelled, the proposal's version for the server's conflict check, and
	 * respondingProfileId set to the other party. For example, if the session's profile is
	 * fromProfileId, toProfileId is sent; otherwise fromProfileId is sent. The reason is included
	 * only when it is non-empty, and a JSONException only logs and sends whatever was built.
	 */
	private void putProposeData(String reason) {
		Log.e(this.getClass(), "reason=" + reason);
		String access_token = UserSession.getSession().getAuthenticate();
		JSONObject json = new JSONObject();
		try {
			json.put("cancelled", true);
			json.put("version", dateProposal.version);
			if (dateProposal.fromProfileId.equals(UserSession.getSession()
					.getProfileId())) {
				json.put("respondingProfileId", dateProposal.toProfileId);
			} else {
				json.put("respondingProfileId", dateProposal.fromProfileId);
			}
			if (!StringUtil.isEmpty(reason)) {
				json.put("cancelledReasons", reason);
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}

		LolaRestClient.putDateProposal(getActivity(), dateProposal.id,
				access_token, json.toString(),
				new CheckableAsyncHttpResponseHandler(getActivity()) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							final JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// The handler stops here when isStop() is true, so no UI is touched after
						// that point.
						if (isStop()) {
							return;
						}
						if (response != null) {
							Log.e(getClass(), "response:" + response.toString());
							if (JSONUtil.getBoolean(response, "success")) {
								// The local copy takes the server's new version and id, an
								// updateOn of the current time in milliseconds, and the Cancelled
								// category.
								dateProposal.version = JSONUtil.getString(
										response, "version");
								dateProposal.id = JSONUtil.getString(response,
										"id");
								dateProposal.updateOn = new Date().getTime()
										+ "";
								dateProposal.cancelled = true;
								dateProposal.category = "Cancelled";
								dateProposal.cancelledReasons = reason;

								DateProposal dp = DateBookConfrimedFragment.this.dateProposal;
								// Stored in the session map under the possibly new id before the
								// screen closes, so later screens read the cancelled state.
								UserSession.getSession()
										.getDateProposal()
										.put(dp.id, dp);

								finishFragment();
							} else {
								try {
									String messages = response
											.getString("messages");
									Log.e(this.getClass(), "error msg:"
											+ messages);
									// The "messages" value is matched by substring. A version
									// conflict offers a refetch of the proposal, two known errors
									// show fixed toasts, plain messages are joined, and everything
									// else falls back to "displayMessage".
									if (messages.contains("error.version")) {
										showAlertDialog(
												getString(R.string.oops),
												getString(R.string.propose_set_submited),
												getString(R.string.ok),
												new AlertListener() {
													@Override
													public void onRightClick(
															Dialog dialog) {
														DialogUtils.showProgressLoading(mMainActivity);
														getDateProposal(dateProposal.id);
														dialog.dismiss();
													}

													@Override
													public void onLeftClick(
															Dialog dialog) {
													}

													@Override
													public void onDismiss(
															DialogInterface dialogInterface) {
														removePreviousDialog("alert_dialog");
													}
												});
									} else if(messages.contains("error.mustBeFuture")){
										myToast.show(getActivity(),
												R.string.date_time_expired);
									} else if (messages
											.contains("error.booking.unavailable")) {
										messages = String.format(
												getString(R.string.date_time_future),
												getString(R.string.dpc_unavailable));
										myToast.show(getActivity(),
												messages);
									} else if (messages.contains("false")
											&& !messages.contains("error.")) {
										// For example, the entries "a|First" and "b|Second" give
										// "First\nSecond". An entry with no "|" adds an empty
										// part, and only the last part gets no newline.
										JSONArray mArray = response.getJSONArray("messages");
										int size = mArray.length();
										String msg = "";
										// each entry is "key|text"; collect the text parts
										for (int i = 0; i < size; i++) {
											String error_msg = mArray.get(i)
													.toString();
											String[] error = error_msg
													.split("[|]");
											String m = "";
											if(error.length>1){
												m = error[1];
											}
											if (i < size - 1) {
												m = m + "\n";
											}
											msg = msg + m;
										}
										myToast.showLongTime(getActivity(), msg);
									} else {
										// If "displayMessage" is absent, getString throws and the
										// catch below shows the generic error.
										String displayMessage = response.getString("displayMessage");
										if(StringUtil.isEmpty(displayMessage)){
											myToast.show(getActivity(), R.string.error_occurred);
										}else{
											myToast.show(getActivity(), displayMessage);
										}
										
									}
								} catch (JSONException e) {
									e.printStackTrace();
									myToast.show(getActivity(), R.string.error_occurred);
								}
							}
						}
					}

					// Only the stop check runs here; any error display is left to the base
					// handler.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable error, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, error,
								errorResponse);
						if (isStop()) {
							return;
						}
					}

					// Runs after success or failure, so the loading dialog shown before a refetch
					// is always hidden.
					@Override
					public void onFinish() {
						super.onFinish();
						DialogUtils.hideProgressLoading();
					}
				});
	}

	/**
	 * Fetches the current server copy after a version conflict, replaces dateProposal, caches it
	 * under the given id and reruns onResume to redraw. profileMatchModel is not reassigned here,
	 * so the name and chat mode still come from the earlier model.
	 */
	private void getDateProposal(String id) {
		Log.e(SynchronizeDataService.class, "update_DateProposal");
		String access_token = UserSession.getSession().getAuthenticate();
		DialogUtils.showProgressLoading(getActivity());
		LolaRestClient.getDateProposal(id, access_token,
				new CheckableAsyncHttpResponseHandler(getActivity()) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (isStop()) {
							return;
						}
						if (response != null) {
							Log.e(this.getClass(), response.toString());
							dateProposal = JSONConvert
									.parseDateProposal(response);
							UserSession.getSession().getDateProposal()
									.put(id, dateProposal);
							DateBookConfrimedFragment.this.onResume();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable error, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, error,
								errorResponse);
						if (isStop()) {
							return;
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						DialogUtils.hideProgressLoading();
					}

				});
	}

	/**
	 * Handles only broadcast action 23, which answers requestDateActivity(). An empty date
	 * activity group is reported as a server error. Otherwise it opens the location step with a
	 * copy of this fragment's arguments. It sends "profile_match" for a new proposal, or
	 * "date_proposal" with isUpdate for a re-proposal.
	 */
	private class DataChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Other actions are ignored. The progress dialog shown by requestDateActivity is
				// hidden only once the date activity data has arrived.
				if (bundle.getInt("action") == 23) {
					DialogUtils.hideProgressLoading();
					if (UserSession.getSession().getDateActivityGroup()
							.isEmpty()) {
						myToast.show(getActivity(), R.string.message_server_error);
						return;
					}
					Fragment fragment = new DateActivityGroupFragment();
					// Starts from a copy of this fragment's arguments. The keys written below,
					// "status" among them, replace the copied values only in the new fragment's
					// bundle.
					Bundle b = new Bundle(getArguments());
					if (isNew) {
						b.putBoolean("isUpdate", false);
						b.putSerializable("profile_match",
								dateProposal.profileMatchModel);
					} else {
						b.putBoolean("isUpdate", true);
						b.putSerializable("date_proposal", dateProposal);
					}
					b.putInt("status",
							DateActivityGroupFragment.STATUS_LOCATION);

					fragment.setArguments(b);
					mMainActivity.switchContent(fragment,
							"TAG_BACK_TEXT" + getString(R.string.pick_a_location));
				}
			}
		}
	};

}
