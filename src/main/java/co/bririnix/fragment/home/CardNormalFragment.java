/*
 * Renders one home-screen card (title, subtitle, image and an optional action button) in one of
 * four layouts chosen by the integer "type" that the static factories write into the arguments
 * Bundle. onCreateView inflates the layout and binds views through initViews, which also builds
 * the countdown timer. onActivityCreated then calls initModels, which reads the arguments and
 * wires the per-type click handlers. onResume and onPause start and stop the timer. The reactivate
 * button calls deactivate, which calls the REST client and shows the server's message in an alert
 * dialog owned by this fragment's child fragment manager.
 */
package co.bririnix.fragment.home;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.bririnix.AppApplication;
import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.activities.MainActivity;
import co.bririnix.apis.https.CheckableAsyncHttpResponseHandler;
import co.bririnix.apis.https.LolaRestClient;
import co.bririnix.configs.ApiConfig;
import co.bririnix.dialogs.AlertDialogFragment;
import co.bririnix.dialogs.DialogUtils;
import co.bririnix.fragment.myprofile.EditProfileFragment;
import co.bririnix.fragment.pastmatches.PastMatchesViewProfileFragment;
import co.bririnix.fragment.propose.DateActivityGroupFragment;
import co.bririnix.gui.customviews.CountDownTimer;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.listeners.AlertListener;
import co.bririnix.models.HomeCard;
import co.bririnix.models.ProfileMatchModel;
import co.bririnix.utils.Log;
import co.bririnix.utils.MyToast;
import co.bririnix.utils.text.StringUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONObject;

public class CardNormalFragment extends Fragment {
	private CustomTextView titleTv, subtitleTv;
	private ImageView img;
	private CustomTextView jumpBtn;
	private LinearLayout layout;
	private String imageurl, link;
	private RelativeLayout progressLayout;

	/**
	 * Card layout read from the arguments: 0 is a plain card with an optional action button, 1 is
	 * a profile match, 2 is a custom card with image and link, 3 is a date-proposal prompt.
	 */
	private int type;
	/**
	 * Creation time in milliseconds for a profile-match card; 0 means none was given, and
	 * jumpToProfile then uses the match's name instead of a date for the back-stack tag.
	 */
	private long createon = 0;

	private CountDownTimer countDownTimer;
	private View view;

	private String title, subtitle, attachmentId, btnTxt;

	private ProfileMatchModel model;

	private boolean showBtn;
	/**
	 * Starts true and is only overwritten by initModels, which runs after initViews, so initViews
	 * always sees true on first creation.
	 */
	private boolean showTimer = true ;
	private int buttonType;

	private FrameLayout cardFrame;

	/**
	 * Opens the matched profile. The back-stack tag is "TAG_BACK_TEXT" plus either the user's
	 * object name (createon == 0) or the creation date; for example, a createon in mid-March 2021
	 * gives "TAG_BACK_TEXT15 Mar 2021".
	 */
	private final View.OnClickListener jumpToProfile = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			PastMatchesViewProfileFragment f = new PastMatchesViewProfileFragment();
			Bundle b = new Bundle();
			b.putSerializable("profile_match", model);
			b.putSerializable("profile_show_block", showBtn);
			f.setArguments(b);

			// Arguments are built first, but navigation is skipped when the match has no profile,
			// because both tag branches and the next screen depend on it.
			if (model.getbProfile() == null) return;

			String tag;
			if (createon == 0) {
				tag = "TAG_BACK_TEXT" + model.getbProfile().getUserObjectName();
			} else {
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(createon);
				tag = "TAG_BACK_TEXT" + StringUtil.convertCalendarToString(c, "dd MMM yyyy");
			}
			((MainActivity) getActivity()).switchContent(f, tag);
		}
	};
	/**
	 * Opens the card's link in whatever app the user picks from a chooser; an empty or null link
	 * does nothing.
	 */
	private final View.OnClickListener jumpToLink = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if (StringUtil.isEmpty(link)) return;

			try {
				Log.i(getClass(), link);
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));

				// A null chooser title uses the platform default; any failure to start, such as no
				// app handling the URI, is caught below and only printed.
				Intent chooser = Intent.createChooser(browserIntent, null);
				((MainActivity) getActivity()).startActivity(chooser);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	protected AlertDialogFragment mAlertDialog;
	protected static final String ALERT_DIALOG_TAG = "alert_dialog";

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @return A new instance of fragment CardNormalFragment.
	 */
	public static CardNormalFragment normalInstance(String title, String subtitle, int btnType) {
		// Type 0 card whose action button is shown by default; btnType selects the button's text
		// and action in initModels.
		CardNormalFragment fragment = new CardNormalFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("subtitle", subtitle);
		args.putInt("type", 0);
		args.putInt("btnType", btnType);
		args.putBoolean("showBtn", true);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Same as the overload above, but the caller decides whether the action button appears.
	 */
	public static CardNormalFragment normalInstance(String title, String subtitle, int btnType, boolean showBtn) {
		CardNormalFragment fragment = new CardNormalFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("subtitle", subtitle);
		args.putInt("type", 0);
		args.putInt("btnType", btnType);
		args.putBoolean("showBtn", showBtn);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @return A new instance of fragment CardNormalFragment.
	 */
	static CardNormalFragment profilematchInstance(ProfileMatchModel model, String title, String subtitle, String attachmentId, long createon, boolean showBtn) {
		// Type 1 card: the image is fetched by attachmentId, and createon feeds the back-stack tag
		// used when the profile is opened.
		CardNormalFragment fragment = new CardNormalFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("subtitle", subtitle);
		args.putString("attachmentId", attachmentId);
		args.putLong("createon", createon);
		args.putSerializable("model", model);

		args.putInt("type", 1);
		args.putBoolean("showBtn", showBtn);

		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @return A new instance of fragment CardNormalFragment.
	 */
	static CardNormalFragment customInstance(HomeCard card) {
		// Type 2 card copied from a HomeCard; showTimer is stored as false so onResume and onPause
		// skip the clock for it.
		CardNormalFragment fragment = new CardNormalFragment();
		Bundle args = new Bundle();
		args.putString("title", card.title);
		args.putString("subtitle", card.description);
		args.putString("imgurl", card.imageUrl);
		args.putString("link", card.link);
		args.putBoolean("showTimer", false);
		args.putString("buttonLabel", card.buttonLabel);
		args.putInt("type", 2);

		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @return A new instance of fragment CardNormalFragment.
	 */
	static CardNormalFragment promptDateporposalInstance(ProfileMatchModel model, String title, String subtitle, String btnTxt, String attachmentId) {
		// Type 3 card; no showTimer key is written, so initModels reads the default true and the
		// timer runs.
		CardNormalFragment fragment = new CardNormalFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("subtitle", subtitle);
		args.putString("attachmentId", attachmentId);
		args.putSerializable("model", model);
		args.putInt("type", 3);
		args.putString("btntxt", btnTxt);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Applies the arguments to the views. It needs the views bound by initViews, and it returns
	 * early when the fragment is detached because getString and the activity casts need a host.
	 */
	protected void initModels() {
		if (!isAdded())
			return;

		// Clears earlier listeners and hides the button, so each type enables only what it sets
		// below.
		layout.setOnClickListener(null);
		progressLayout.setVisibility(View.GONE);

		jumpBtn.setVisibility(View.GONE);
		jumpBtn.setOnClickListener(null);
		Bundle bundle = this.getArguments();

		if (bundle != null) {
			type = bundle.getInt("type");

			title = bundle.getString("title");
			subtitle = bundle.getString("subtitle");
			// A missing key defaults to true; only customInstance stores false.
			showTimer = bundle.getBoolean("showTimer", true);

			titleTv.setText(title);
			subtitleTv.setText(subtitle);

			// Plain cards get a fixed local image here; every other type loads its image over the
			// network through displayImage.
			if (type == 0) {
				Glide.with(this).load(R.drawable.image_approve).error(R.drawable.icon_image_broken).into(img);
			}

			switch (type) {
				case 1:

					attachmentId = bundle.getString("attachmentId");
					createon = bundle.getLong("createon");
					model = (ProfileMatchModel) bundle.getSerializable("model");
					showBtn = bundle.getBoolean("showBtn");
					// The pronoun depends on the exact strings "Male" or "Female"; any other
					// gender value leaves it empty, so the formatted label has a blank where the
					// pronoun would go.
					if (showBtn) {

						String gender = model.getbProfile().getGender();
						String her = "";
						if (gender.equals("Male")) {
							her = getString(R.string.him);
						} else if (gender.equals("Female")) {
							her = getString(R.string.her);
						}

						jumpBtn.setText(String.format(getString(R.string.card_ask_question), her));
						jumpBtn.setVisibility(View.VISIBLE);

						jumpBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								((MainActivity) getActivity()).jumpToUserChatPage(model);
							}
						});
					}

					// The image URL is built from the attachment id and the session's
					// authentication value, in that order of format arguments.
					String api = UserSession.getSession().getAuthenticate();
					displayImage(String.format(ApiConfig.API_GET_USER_IMAGE, attachmentId, api));

					// Tapping anywhere on a profile-match card opens the profile, separate from
					// the chat button above.
					layout.setOnClickListener(jumpToProfile);

					break;
				case 2:

					imageurl = bundle.getString("imgurl");
					link = bundle.getString("link");

					// countDownTimer is non-null here because initViews ran with showTimer still
					// true.
					countDownTimer.setVisibility(View.GONE);
					displayImage(imageurl);
					String buttonLabel = bundle.getString("buttonLabel");
					// With a label, only the button opens the link; without one, the whole card is
					// tappable instead.
					if(!StringUtil.isEmpty(buttonLabel)){
						jumpBtn.setVisibility(View.VISIBLE);
						jumpBtn.setText(buttonLabel);
						jumpBtn.setOnClickListener(jumpToLink);
					} else {
						jumpBtn.setVisibility(View.GONE);
						layout.setOnClickListener(jumpToLink);
					}

					break;

				case 3:

					attachmentId = bundle.getString("attachmentId");
					model = (ProfileMatchModel) bundle.getSerializable("model");
					btnTxt = bundle.getString("btntxt");
					jumpBtn.setText(btnTxt);
					jumpBtn.setVisibility(View.VISIBLE);

					jumpBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Navigation needs both latitude and longitude to be non-zero.
							// Otherwise a toast asks for location and the application's location
							// check is triggered.
							double lat = UserSession.getSession().getUserProfile().getLatitude();
							if (lat != 0 && UserSession.getSession().getUserProfile().getLongitude() != 0) {
								// The session's date-activity selection is cleared so the picker
								// starts empty for this match.
								UserSession.getSession().getDateActivityGroup().clear();
								Bundle args = new Bundle();
								args.putSerializable("profile_match", model);

								DateActivityGroupFragment dateActivityGroupFragment = new DateActivityGroupFragment();
								dateActivityGroupFragment.setArguments(args);

								((MainActivity) getActivity()).switchContent(dateActivityGroupFragment, "TAG_BACK_TEXT" + getString(R.string.pick_a_location));
							} else {
								new MyToast().showLongTime(getActivity(), R.string.t_location_request);

								AppApplication.get().isEnableLocationWhenLocationIsNull();
							}
						}
					});

					String api1 = UserSession.getSession().getAuthenticate();
					displayImage(String.format(ApiConfig.API_GET_USER_IMAGE, attachmentId, api1));

					break;

				case 0:
					// Button type 1 opens profile editing with mode 1, type 3 opens it with mode
					// 2, and type 2 reactivates the profile. Any other value leaves the button
					// visible with no listener.
					showBtn = bundle.getBoolean("showBtn");
					if (!showBtn) {
						jumpBtn.setVisibility(View.GONE);
					} else {
						buttonType = bundle.getInt("btnType");
						jumpBtn.setVisibility(View.VISIBLE);

						switch (buttonType) {
							case 3:
								jumpBtn.setText(R.string.card_preferences);

								jumpBtn.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										((MainActivity) getActivity()).switchContent(new EditProfileFragment(), "TAG_BACK_TEXT" + getString(R.string.my_profile_edit),
												2);
									}
								});
								break;

							case 1:
								jumpBtn.setText(R.string.card_edit_profile);

								jumpBtn.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										((MainActivity) getActivity()).switchContent(new EditProfileFragment(), "TAG_BACK_TEXT" + getString(R.string.my_profile_edit),
												1);
									}
								});

								break;

							case 2:
								jumpBtn.setText(R.string.card_reactivate);

								jumpBtn.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										deactivate();
									}
								});

								break;
							default:
								break;
						}

					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Called from onCreateView before initModels, so argument-based fields still hold their
	 * defaults here.
	 */
	private void initViews(View view) {
		layout = (LinearLayout) view.findViewById(R.id.layout_card_normal);
		progressLayout = (RelativeLayout) view.findViewById(R.id.layout_progressbar);

		img = (ImageView) view.findViewById(R.id.img);

		titleTv = (CustomTextView) view.findViewById(R.id.title);
		subtitleTv = (CustomTextView) view.findViewById(R.id.subtitle);
		jumpBtn = (CustomTextView) view.findViewById(R.id.jumpBtn);

		// The spinner stays visible until displayImage's callbacks hide it or initModels hides it
		// for the start of setup.
		progressLayout.setVisibility(View.VISIBLE);

		CustomTextView timerText = (CustomTextView) view.findViewById(R.id.count_down_timer_text);
		// When true, the clock is built on the timer text view and started and stopped by onResume
		// and onPause.
		if (showTimer) {
			countDownTimer = new CountDownTimer(getActivity(), getActivity(), timerText);
			timerText.setVisibility(View.VISIBLE);
		} else {
			timerText.setVisibility(View.GONE);
		}

	}

	/**
	 * Shows the spinner, loads the URL into the card image, and hides the spinner whether the load
	 * succeeds or fails.
	 */
	private void displayImage(String url) {
		progressLayout.setVisibility(View.VISIBLE);
		Glide.with(this).load(url).error(R.drawable.icon_image_broken).listener(new RequestListener<String, GlideDrawable>() {
			@Override
			public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
				progressLayout.setVisibility(View.GONE);
				// Returning false lets Glide carry on with its default handling, so the error
				// drawable set above is still displayed.
				return false;
			}

			@Override
			public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
				progressLayout.setVisibility(View.GONE);
				return false;
			}
		}).into(img);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The view is inflated unattached; the container will add it.
		view = inflater.inflate(R.layout.card_normal, container, false);

		initViews(view);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Model setup runs here rather than in onCreateView so that the host activity is available
		// to initModels.
		initModels();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with stopClock in onPause, so the clock only runs while the card is resumed.
		if(showTimer){
			countDownTimer.initClock();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(showTimer){
			countDownTimer.stopClock();
		}
		switch (type) {
			case 1:
				break;
			default:
				break;
		}
	}

	/**
	 * Listens for local "intent_action_data_change" broadcasts through the application context, so
	 * registration outlives the activity instance. The same receiver must be passed to
	 * unregisterDataReceiver.
	 */
	protected void registerDataReceiver(BroadcastReceiver receiver) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("intent_action_data_change");

		LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(receiver, intentFilter);
	}

	/**
	 * Must receive the same instance that was registered, or the receiver stays registered.
	 */
	protected void unregisterDataReceiver(BroadcastReceiver receiver) {

		LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(receiver);
	}

	/**
	 * Asks the server to reactivate the current profile and shows a progress dialog the user
	 * cannot dismiss until the request finishes.
	 */
	private void deactivate() {
		DialogUtils.showCannotDismissProgressLoading(getActivity());

		// The authentication value and profile id come from the current session at the moment of
		// the tap.
		LolaRestClient.reActiveProfile(UserSession.getSession().getAuthenticate(), UserSession.getSession().getProfileId(), new CheckableAsyncHttpResponseHandler(getActivity()) {

			@Override
			public void onFinish() {
				// The progress dialog is hidden in onFinish, so it closes after both success and
				// failure.
				DialogUtils.hideProgressLoading();
				super.onFinish();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response != null) {
					try {
						// getString throws if "displayMessage" is absent; the empty catch below
						// then drops the alert silently.
						String displayMessage = response.getString("displayMessage");
						Log.e(getClass(), displayMessage);
						if (displayMessage != null && !displayMessage.isEmpty()) {
							CardNormalFragment.this.showAlertDialog("", displayMessage, "",
									CardNormalFragment.this.getString(R.string.gotit), new AlertListener() {
										@Override
										public void onRightClick(Dialog alertDialog) {
											alertDialog.dismiss();
										}

										@Override
										public void onDismiss(DialogInterface dialogInterface) {
											// Closing the alert also removes its fragment, so the
											// next showAlertDialog finds no stale dialog under the
											// tag.
											CardNormalFragment.this.removePreviousDialog(CardNormalFragment.ALERT_DIALOG_TAG);
										}

										@Override
										public void onLeftClick(Dialog alertDialog) {
										}
									}, true);
						}
					} catch (Exception e) {

					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	/**
	 * Shows a single-button alert under ALERT_DIALOG_TAG in the child fragment manager, replacing
	 * any alert already shown there.
	 */
	protected void showAlertDialog(String title, String message, String leftButton, String rightButton, final AlertListener alertListener, boolean canTouchOutside) {
		// Removing first keeps at most one alert fragment under this tag.
		removePreviousDialog(ALERT_DIALOG_TAG);
		mAlertDialog = null;
		mAlertDialog = AlertDialogFragment.newInstance(getActivity(), title, message, leftButton, rightButton, alertListener);
		mAlertDialog.showOnlyOneButton(true);
		mAlertDialog.show(getChildFragmentManager(), ALERT_DIALOG_TAG);
	}

	/**
	 * Removes the child fragment with the given tag if one exists; any exception during the
	 * transaction is swallowed.
	 */
	protected void removePreviousDialog(String dialogTag) {
		try {
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			Fragment prev = getChildFragmentManager().findFragmentByTag(dialogTag);
			if (prev != null) {
				ft.remove(prev);
				// commitAllowingStateLoss lets the removal go through even after the fragment's
				// state has been saved, at the cost of the removal possibly being lost on restore.
				ft.commitAllowingStateLoss();
			}
		} catch (Exception e) {

		}
	}
}
