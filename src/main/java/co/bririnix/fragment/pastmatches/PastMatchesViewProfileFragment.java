/*
 * Shows one past match's profile: a square photo pager, an about-me section, a date idea section
 * and the interests shared with the current user, plus a reconnect button and block/unblock
 * actions from an ellipsis menu. initModels resolves the match from the session by id and derives
 * the block state, initViews wires the views, and initContents fills them; onRefresh calls
 * initContents again. EventBus is registered in onCreateView and unregistered in onDestroyView,
 * delivering updated match models and ellipsis block/unblock events. The integer isBlocked is
 * shared state: setBlockLayout turns it into dialog texts and setBlockInfo into the ellipsis
 * menu's status.
 */
package co.bririnix.fragment.pastmatches;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import co.bririnix.AppApplication;
import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.adapters.InterestAdapter;
import co.bririnix.adapters.TodaysMatchImageAdapter;
import co.bririnix.apis.https.CheckableAsyncHttpResponseHandler;
import co.bririnix.apis.https.LolaRestClient;
import co.bririnix.dialogs.AlertDialogFragment;
import co.bririnix.dialogs.DialogUtils;
import co.bririnix.fragment.base.BaseFragment;
import co.bririnix.gui.customviews.EllipsisLayout;
import co.bririnix.gui.customviews.PhotoIndicationView;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.listeners.AlertListener;
import co.bririnix.listeners.RefreshDataViewPagerListener;
import co.bririnix.listeners.ViewPhotosListener;
import co.bririnix.models.DateProposal;
import co.bririnix.models.InterestModel;
import co.bririnix.models.ProductEntity;
import co.bririnix.models.ProfileImageModel;
import co.bririnix.models.ProfileMatchModel;
import co.bririnix.models.ProfileModel;
import co.bririnix.models.SubProductEntity;
import co.bririnix.utils.MessageEvent;
import co.bririnix.utils.text.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Acts as click listener for the reconnect button and the ellipsis container, and as the main
 * activity's refresh listener so initContents can be rerun from outside.
 */
public class PastMatchesViewProfileFragment extends BaseFragment implements View.OnClickListener,
		RefreshDataViewPagerListener {

	public PastMatchesViewProfileFragment() {
	}

	private EllipsisLayout ellipsisLayout;

	/**
	 * Texts for the block or unblock dialog and its result toasts, filled by setBlockLayout from
	 * isBlocked; they stay null while the match has no bProfile.
	 */
	private String bFailed;
	private String bLBtn;
	private String bMsg;
	private String bRBtn;
	private String bSuccess;
	private String bTitle;
	private AlertDialogFragment blockDialog;
	private AlertDialogFragment unblockDialog;
	private CustomTextView blockText;
	private boolean showBlock;

	private boolean showReconnect;
	/**
	 * Reconnect status values: "Enabled" attaches the click listener, "Disabled" keeps the button
	 * but greys it and removes the listener, and any other value hides the button.
	 */
	private final String Enabled = "Enabled";
	private final String Disabled = "Disabled";
	private final String Hidden = "Hidden";

	/**
	 * True once a section above has been shown, so a divider line is made visible only between two
	 * visible sections; displayInterests also reads it to decide whether the whole additional
	 * block can be hidden.
	 */
	boolean showLine = false;

	// Block states: none, blocked by the current user, blocked by the other profile
	private int isBlocked = 0;
	private int NO_BLOCK = 0;
	private final int USER_BLOCKED = 1;
	private final int TARGET_BLOCKED = 2;

	private TextView mNumberPhotoText;
	private RelativeLayout mSquareLayout;
	private ViewPager mPastMatchesViewProfileImages;
	/**
	 * Index of the selected photo page, kept across instance state and passed as the start
	 * position of the indicator view.
	 */
	private int mPositionPastMatchesViewProfileImages;
	private LinearLayout mAboutMeLayout;
	private LinearLayout mDateIdeaLayout;
	private LinearLayout mInterestLayout;

	private CustomTextView mAboutMeText;
	private CustomTextView mDateIdeaText;

	private LinearLayout mLayoutInfo;
	private ProfileMatchModel mProfileMatchModel;
	private TodaysMatchImageAdapter mTodaysMatchImageAdapter;
	private View mDateIdeaLine;
	private View mInterestLine;
	private FrameLayout cardFrame;

	private List<InterestModel> interestList;
	private GridView interestsGv;
	private InterestAdapter interestAdapter;
	private CustomTextView commonInterestsText;

	private TextView reconnectBtn;
	private LinearLayout indicatorLayout;
	private LinearLayout additionalLayout;

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tracking route for this screen; onClick sets a different route when reconnect is tapped.
		setTrack("route:pastMatch:view:detail");
		// Runs before the view exists, so mProfileMatchModel and the block state are ready when
		// initViews reads them.
		initModels();
		if (savedInstanceState != null) {
			mPositionPastMatchesViewProfileImages = savedInstanceState
					.getInt("PositionPastMatchesViewProfileImages");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Must stay paired with the unregister in onDestroyView; the two @Subscribe methods only
		// receive events between these calls.
		EventBus.getDefault().register(this);
		View view = inflater.inflate(R.layout.fragment_past_matches_view_profile,
				container, false);

		initViews(view);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Scans the session's profile matches for the entry with the same id as p and returns that
	 * session instance itself, not a copy, so later setaBlocked/setbBlocked calls change the
	 * session entry too. With no match it returns a fresh empty ProfileMatchModel; p must not be
	 * null.
	 */
	private ProfileMatchModel getProfileMatchModelCopy(ProfileMatchModel p) {
		ProfileMatchModel temp = new ProfileMatchModel();
		for (Map.Entry<String, ProfileMatchModel> pmE : UserSession.getSession()
				.getProfileMatches().entrySet()) {
			if (pmE.getValue().getId().equals(p.getId())) {
				temp = pmE.getValue();
				break;
			}
		}

		return temp;
	}

	@Override
	protected void initModels() {
		Bundle bundle = getArguments();
		if (bundle != null && !bundle.isEmpty()) {
			// The "profile_match" argument only supplies the id; the model actually used comes
			// from the session. showBlock defaults to true and showReconnect to false when the
			// keys are absent.
			mProfileMatchModel = getProfileMatchModelCopy((ProfileMatchModel) bundle.getSerializable("profile_match"));
			showBlock = bundle.getBoolean("profile_show_block", true);
			showReconnect = bundle.getBoolean("profile_show_reconnect", false);
		}
		// Called even without arguments; checkBlockStatus skips the state part when the model is
		// null but still posts setBlockInfo.
		checkBlockStatus();
	}

	@Override
	protected void initViews(View view) {
		profileInfoTv = (TextView) view.findViewById(R.id.info_text);
		profileInfoTv_2 = (TextView) view.findViewById(R.id.info_2_text);
		profileInfoTv_3 = (TextView) view.findViewById(R.id.info_3_text);
		
		mPastMatchesViewProfileImages = (ViewPager) view
				.findViewById(R.id.pastMatchesViewProfileImages);

		mLayoutInfo = (LinearLayout) view.findViewById(R.id.layout_info);
		mLayoutInfo.setVisibility(View.VISIBLE);
		additionalLayout = (LinearLayout) view
				.findViewById(R.id.layout_additional);
		mDateIdeaLayout = (LinearLayout) view
				.findViewById(R.id.layout_today_match_date_idea);
		mAboutMeLayout = (LinearLayout) view.findViewById(R.id.layout_about_me);
		mInterestLayout = (LinearLayout) view
				.findViewById(R.id.layout_match_interest);

		mDateIdeaLine = view.findViewById(R.id.date_idea_line);
		mInterestLine = view.findViewById(R.id.interest_line);

		mAboutMeText = (CustomTextView) view.findViewById(R.id.about_me_text);
		mDateIdeaText = (CustomTextView) view.findViewById(R.id.date_idea_text);

		commonInterestsText = (CustomTextView) view
				.findViewById(R.id.common_interest_text);
		interestsGv = (GridView) view.findViewById(R.id.interest_grid);

		mNumberPhotoText = (TextView) view.findViewById(R.id.number_photo_text);
		cardFrame = (FrameLayout) view.findViewById(R.id.card_frame);

		reconnectBtn = (TextView) view.findViewById(R.id.btn_reconnect);
		indicatorLayout = (LinearLayout) view
				.findViewById(R.id.indicator_layout);

		// showReconnect only controls the first visibility; the status check below can still hide
		// the button, and it sets the listener even when the button is hidden here.
		if (showReconnect) {
			reconnectBtn.setVisibility(View.VISIBLE);
		} else {
			reconnectBtn.setVisibility(View.GONE);
		}

		reconnectBtn.setText(getString(R.string.past_matches_title_reconnect_caps));

		// Needs mProfileMatchModel and its reconnect status to be non-null; otherwise this call
		// throws and the view is never built.
		if (mProfileMatchModel.getProfileMatchReconnectStatus().equals(Enabled)) {
			reconnectBtn.setOnClickListener(this);
		} else if (mProfileMatchModel.getProfileMatchReconnectStatus().equals(
				Disabled)) {
			reconnectBtn.setOnClickListener(null);
			reconnectBtn.setBackgroundColor(getResources().getColor(
					R.color.gray_std));
		} else {
			reconnectBtn.setVisibility(View.GONE);
		}

		mPastMatchesViewProfileImages
				.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						mPositionPastMatchesViewProfileImages = position;
						mNumberPhotoText.setText(position + 1 + "/"
								+ mTodaysMatchImageAdapter.getCount());
						if (photoIndicationView != null) {
							photoIndicationView.OnPhotoSelected(position);
						}
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}
				});

		// Lets the main activity trigger onRefresh, which rebuilds the pager, texts and interests
		// from the current model.
		mMainActivity.setmRefreshDataViewPagerListener(this);

		mSquareLayout = (RelativeLayout) view.findViewById(R.id.square_layout);

		// Screen size is measured once and cached in UserSession; zero width means it has not been
		// read yet.
		if (UserSession.screenWidth == 0) {
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(displaymetrics);

			UserSession.screenHeight = displaymetrics.heightPixels;
			UserSession.screenWidth = displaymetrics.widthPixels;
		}

		// Width is used for both sides so the photo area is square, matching the pager height set
		// in initContents.
		mSquareLayout.setLayoutParams(new LinearLayout.LayoutParams(UserSession.screenWidth,
				UserSession.screenWidth));

		View ellipsisContainer = view
				.findViewById(R.id.layout_ellipsis);

		// Taps are routed through onClick to ellipsisLayout, which is only created below.
		ellipsisContainer.setOnClickListener(this);

		// The menu needs the other profile's id, so it is only built when bProfile exists; any
		// exception here is ignored and leaves ellipsisLayout null, a case that onClick and
		// setBlockInfo both check.
		try {
			if (mProfileMatchModel.getbProfile() != null)
				ellipsisLayout = new EllipsisLayout(getActivity(), ellipsisContainer, mProfileMatchModel.getbProfile().getId(), showBlock);
		} catch (Exception e) {

		}
		
		initContents();
	}

	private PhotoIndicationView photoIndicationView;

	/**
	 * Replaces any earlier indicator with a new one sized to the adapter's page count, so repeated
	 * initContents calls do not stack indicators.
	 */
	private void initIndicators() {
		photoIndicationView = new PhotoIndicationView(getActivity(),
				mTodaysMatchImageAdapter.getCount(),
				mPositionPastMatchesViewProfileImages);
		indicatorLayout.removeAllViews();
		indicatorLayout.addView(photoIndicationView);
	}

	@Override
	public void onRefresh() {
		initContents();
	}

	/**
	 * Everything runs inside one try: an exception at any step (for example a missing session
	 * entry for this match id) is only printed and leaves the later sections unfilled.
	 */
	private void initContents() {
		try {
			if (mProfileMatchModel != null) {
				List<ProfileImageModel> listProfileImages = mProfileMatchModel
						.getbProfile().getProfileImages();
				final List<ProfileImageModel> profileImageModels = new ArrayList<ProfileImageModel>();
				// Only approved images are shown, e.g. 4 images with 2 approved gives 2 pages and
				// "1/2"; with none approved the single first image is used instead.
				if (listProfileImages != null && listProfileImages.size() > 0) {
					for (ProfileImageModel profileImageModel : listProfileImages) {
						if (profileImageModel.isApproved()) {
							profileImageModels.add(profileImageModel);
						}
					}
					// Fall back to the first image when none is approved
					if (profileImageModels.isEmpty()) {
						for (ProfileImageModel profileImageModel : listProfileImages) {
							profileImageModels.add(profileImageModel);
							break;
						}
					}
					// The adapter takes the session's "viewed additional photos" flag at
					// construction, so a later change to that flag needs a new adapter.
					mTodaysMatchImageAdapter = new TodaysMatchImageAdapter(mFragmentManager,
							profileImageModels, UserSession.getSession().getProfileMatches()
									.get(mProfileMatchModel.getId()).isaViewedAdditionalPhotos(),
							mProfileMatchModel.getId(), false);
					mPastMatchesViewProfileImages
							.setAdapter(mTodaysMatchImageAdapter);

					// Counter starts at page 1, e.g. "1/3", or shows "0" when the adapter is
					// empty.
					String photoNumber = mTodaysMatchImageAdapter.getCount() > 0 ? 1
							+ "/"
							+ mTodaysMatchImageAdapter.getCount() : "0";
					mNumberPhotoText
							.setText(photoNumber);
					mPastMatchesViewProfileImages.getLayoutParams().height = UserSession.screenWidth;

					// Rebuilds the adapter so it picks up the current viewed-photos flag, then
					// restores the page the user was on, because setAdapter alone would reset the
					// pager.
					mMainActivity.setViewPhotosListener(new ViewPhotosListener() {

						@Override
						public void onViewPhotosListener() {
							int lastSelectItem = mPastMatchesViewProfileImages.getCurrentItem();
							mTodaysMatchImageAdapter = new TodaysMatchImageAdapter(mFragmentManager,
									profileImageModels, UserSession.getSession().getProfileMatches()
											.get(mProfileMatchModel.getId()).isaViewedAdditionalPhotos(),
									mProfileMatchModel.getId(), false);
							mPastMatchesViewProfileImages
									.setAdapter(mTodaysMatchImageAdapter);
							mPastMatchesViewProfileImages.setCurrentItem(lastSelectItem);
						}
					});
				}

				// Reached even when the profile has no images; the texts and interests below are
				// still filled.
				ProfileModel profile = mProfileMatchModel.getbProfile();
				
				displayUserInformation(profile);
				// Reset on every refresh so a divider's visibility depends only on the sections
				// shown in this pass.
				showLine = false;
				String aboutMe = profile.getAboutMe();

				if (StringUtil.isEmpty(aboutMe)) {
					mAboutMeLayout.setVisibility(View.GONE);
				} else {
					mAboutMeText.setText(aboutMe);
					mAboutMeLayout.setVisibility(View.VISIBLE);
					showLine = true;
				}

				String dateIdea = profile.getDateIdea();
				// "-" counts as no date idea, the same as an empty value; the divider above it
				// appears only if about-me is shown.
				if (!StringUtil.isEmpty(dateIdea) && !"-".equals(dateIdea)) {
					if (showLine) {
						mDateIdeaLine.setVisibility(View.VISIBLE);
					}
					showLine = true;
					mDateIdeaText.setText(dateIdea);
					mDateIdeaLayout.setVisibility(View.VISIBLE);
				} else {
					mDateIdeaLayout.setVisibility(View.GONE);
					mDateIdeaLine.setVisibility(View.GONE);
				}

				// Must run after the about-me and date idea steps because it reads showLine.
				displayInterests();
				initIndicators();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lists every session interest whose key is in the match's comma-separated list and marks
	 * those also in the current user's list. E.g. match "a,b,c" and user "b,c,d" gives a, b and c
	 * in the grid, with b and c selected and a count of 2. isSelected is set on the InterestModel
	 * objects held in the session map, not on copies.
	 */
	private void displayInterests() {
		String interests = UserSession.getSession().getUserProfile().getInterests();
		String matchInterests = mProfileMatchModel.getbProfile().getInterests();
		
		Map<String, InterestModel> interestMap = UserSession.getSession().getInterestMap();
		Set<String> keys = interestMap.keySet();

		interestList = new ArrayList<InterestModel>();

		int count = 0;
		for(String key: keys){
			InterestModel selectedInterest = interestMap.get(key);

			// Both interest strings are split again for each key; a null string means no key
			// matches.
			if(matchInterests != null && ArrayUtils.contains(matchInterests.split(","), key)){
				if(interests != null && ArrayUtils.contains(interests.split(","), key)){
					selectedInterest.isSelected = true;
					count++;
				}
				interestList.add(selectedInterest);
			}
		}

		// With no interests, the whole additional block is hidden only if neither about-me nor the
		// date idea was shown.
		if(interestList.isEmpty()){
			if(!showLine) {
				additionalLayout.setVisibility(View.GONE);
			}
			mInterestLayout.setVisibility(View.GONE);
		}else{
			if(showLine) {
				mInterestLine.setVisibility(View.VISIBLE);
			}
			mInterestLayout.setVisibility(View.VISIBLE);
			interestAdapter = new InterestAdapter(getActivity(), interestList);
			interestsGv.setAdapter(interestAdapter);
			commonInterestsText.setVisibility(View.VISIBLE);
			// The count fills the string's placeholder as text, e.g. "2".
			commonInterestsText.setText(String.format(getString(R.string.interests_common), ""+count));
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Reconnect looks up the purchasable sub product and asks for confirmation before any
		// purchase starts.
		case R.id.btn_reconnect:
			setTrack("route:pastMatches:reconnect");
			SubProductEntity subProduct = getSubProductByType();
			showPurchaseDialog(subProduct);
			break;
		case R.id.layout_ellipsis:
			if (ellipsisLayout != null) {
				ellipsisLayout.onEllipsisClicked();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Scans all session products; when several have type "ReMatch", the last one in iteration
	 * order wins. Returns that product's first sub product, or null when none exists; an empty sub
	 * product list throws.
	 */
	private SubProductEntity getSubProductByType() {

		SubProductEntity mSubProduct = null;
		Iterator<Map.Entry<String, ProductEntity>> it = UserSession
				.getSession().getProducts().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, ProductEntity> pairs = it.next();
			if (pairs.getValue().getType().equals("ReMatch")) {
				mSubProduct = pairs.getValue().getSubProduct().get(0);
			}
		}

		return mSubProduct;
	}

	private AlertDialogFragment purchaseDialog;
	private final String PURCHASE_DIALOG_TAG = "purchase_dialog_tag";

	/**
	 * Texts come from the sub product, or from the session's reconnect texts when it is null; if
	 * either text is null, a failure toast is shown and no dialog opens.
	 */
	private void showPurchaseDialog(SubProductEntity mSubProduct) {
		String mTitle = "";
		String mMessage = "";

		if (mSubProduct != null) {
			mTitle = mSubProduct.getConfirmDialogTitle();
			mMessage = mSubProduct.getConfirmDialogMessage();
		} else {
			mTitle = UserSession.getSession().getReconnectConfirmDialogTitle();
			mMessage = UserSession.getSession()
					.getReconnectConfirmDialogMessage();
		}

		if (mTitle == null || mMessage == null) {
			myToast.show(getActivity(),
					getString(R.string.pickdialog_title_fail));
			return;
		}
		// Removes any dialog still shown under the same tag so only one confirmation is on screen.
		removePreviousDialog(PURCHASE_DIALOG_TAG);
		purchaseDialog = null;

		// Left label is empty and showOnlyOneButton is set, so only the continue button is
		// offered; tapping it dismisses the dialog and starts the purchase for this profile's id.
		purchaseDialog = AlertDialogFragment.newInstance(getActivity(),
				mTitle, mMessage, "", getString(R.string.spark_iap_continue),
				true, new AlertListener() {

					@Override
					public void onRightClick(Dialog alertDialog) {
						alertDialog.dismiss();
						mMainActivity.purchaseFunction(UserSession
								.getSession().getReconnectPurchasableID(),
								mProfileMatchModel.getbProfile().getId(),
								2);
					}

					@Override
					public void onLeftClick(Dialog alertDialog) {

					}

					@Override
					public void onDismiss(DialogInterface dialog) {
						removePreviousDialog(PURCHASE_DIALOG_TAG);
						dialog.dismiss();
					}

				});
		purchaseDialog.showOnlyOneButton(true);
		purchaseDialog.setCancelable(true);
		purchaseDialog.show(mFragmentManager, PURCHASE_DIALOG_TAG);
	}
	
	/**
	 * Saves the page index that onCreate reads back after recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle saveInstanceState) {
		super.onSaveInstanceState(saveInstanceState);
		saveInstanceState.putInt("PositionPastMatchesViewProfileImages",
				mPositionPastMatchesViewProfileImages);
	}

	@SuppressWarnings("unused")
	@Subscribe
	public void onEventMainThread(final ProfileMatchModel profileMatchModel) {
		if(profileMatchModel.getId().equals(mProfileMatchModel.getId())){
			mProfileMatchModel = profileMatchModel;
			getArguments().putSerializable("profile_match", mProfileMatchModel);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					checkBlockStatus();
				}
			});
		}
	}

	@SuppressWarnings("unused")
	@Subscribe
	public void onEventMainThread(MessageEvent event){
		switch (event){
		case ellipsisBlockUser:
			blockProfile();
			break;
		case ellipsisUnBlockUser:
			unblockProfile();
			break;
		default:
			break;
		}
	}

	/**
	 * Unblock texts are chosen only when the current user did the blocking; both the
	 * target-blocked and the unblocked state get the block texts. Each text is formatted with the
	 * other profile's user object name.
	 */
	private void setBlockLayout(){
		if(mProfileMatchModel.getbProfile() != null){
			if(isBlocked == USER_BLOCKED){
				bTitle = String.format(getString(R.string.dbe_unblock_title), mProfileMatchModel.getbProfile().getUserObjectName());
				bMsg = String.format(getString(R.string.dbe_unblock_msg), mProfileMatchModel.getbProfile().getUserObjectName());
				bLBtn = getResources().getString(R.string.dbe_unblock_cancel);
				bRBtn = getResources().getString(R.string.dbe_unblock_yes);
				bSuccess = String.format(getString(R.string.dbe_unblock_success), mProfileMatchModel.getbProfile().getUserObjectName());
				bFailed = String.format(getString(R.string.dbe_unblock_fail), mProfileMatchModel.getbProfile().getUserObjectName());
			}else{
				bTitle = String.format(getString(R.string.dbe_block_title), mProfileMatchModel.getbProfile().getUserObjectName());
				bMsg = String.format(getString(R.string.dbe_block_msg), mProfileMatchModel.getbProfile().getUserObjectName());
				bLBtn = getResources().getString(R.string.dbe_block_cancel);
				bRBtn = getResources().getString(R.string.dbe_block_yes);
				bSuccess = String.format(getString(R.string.dbe_block_success), mProfileMatchModel.getbProfile().getUserObjectName());
				bFailed = String.format(getString(R.string.dbe_block_fail), mProfileMatchModel.getbProfile().getUserObjectName());
			}
		}
	}
	
	/**
	 * A block by the current user (aBlocked) wins over one by the other profile (bBlocked).
	 * setBlockInfo is posted to mHandler instead of called inline, so it runs after the current
	 * call returns.
	 */
	private void checkBlockStatus(){
		if(mProfileMatchModel != null){
			if(mProfileMatchModel.isaBlocked()){
				isBlocked = USER_BLOCKED;
			}else{
				if(mProfileMatchModel.isbBlocked()){
					isBlocked = TARGET_BLOCKED;
				}else{
					isBlocked = NO_BLOCK;
				}
			}
			setBlockLayout();
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				setBlockInfo();
			}
		});
	}
	
	/**
	 * Does nothing when blocking is not offered or the menu was not created; updateBlockStatus
	 * gets false only in the user-blocked state and true in the other two.
	 */
	private void setBlockInfo(){
		if(showBlock){
			if(ellipsisLayout != null){
				
				if(isBlocked == TARGET_BLOCKED){
					ellipsisLayout.updateBlockStatus(true);
				}else if(isBlocked == USER_BLOCKED){
					ellipsisLayout.updateBlockStatus(false);
				}else{
					ellipsisLayout.updateBlockStatus(true);
				}
			}
		}
	}

	/**
	 * The confirm button sends the unblock request for this match with the session's profile id
	 * and auth.
	 */
	private void unblockProfile(){
		unblockDialog = AlertDialogFragment.newInstance(
				getActivity(),
				bTitle,
				bMsg,
				bLBtn,
				bRBtn,
				new AlertListener() {

					@Override
					public void onRightClick(Dialog alertDialog) {
						LolaRestClient.unblockConversation(UserSession
										.getSession().getProfileId(),
								mProfileMatchModel.getId(), UserSession
										.getSession().getAuthenticate(),
								new CheckableAsyncHttpResponseHandler(getActivity()) {

									@Override
									public void onSuccess(
											int statusCode,
											Header[] headers,
											JSONObject response) {
										super.onSuccess(
												statusCode,
												headers,
												response);

										mMainActivity
												.getConversationAfterBlock();

										try {
											myToast.show(getActivity(),
													response.getString("displayMessage"));
										} catch (Exception e) {
										}
										// Clears the block on the model shared with the session,
										// then rebuilds texts and menu state on mHandler so the
										// next ellipsis action offers block again.
										isBlocked = NO_BLOCK;
										mProfileMatchModel.setaBlocked(false);
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												setBlockLayout();
												setBlockInfo();
											}
										});
										// Marks every date proposal for this match as not blocked,
										// then closes the dialog.
										changeDateProposalMatchStatus(mProfileMatchModel.getId(), false);
										removePreviousDialog("unblockDialog");
									}

									@Override
									public void onFailure(int statusCode,
														  Header[] headers, String responseString,
														  Throwable throwable) {
										super.onFailure(statusCode, headers,
												responseString, throwable);
										myToast.show(getActivity(),
												bFailed);
									}

									@Override
									public void onFinish() {
										DialogUtils
												.hideProgressLoading();
										super.onFinish();
									}
								});
					}

					@Override
					public void onLeftClick(Dialog alertDialog) {
						alertDialog.dismiss();
					}

					@Override
					public void onDismiss(DialogInterface dialog) {
						removePreviousDialog("unblockDialog");
					}

				});
		unblockDialog.show(mFragmentManager,
				"unblockDialog");
	}
	
	/**
	 * Shows a progress indicator before the request; onFinish hides it whether the call succeeded
	 * or failed.
	 */
	private void blockProfile(){
		blockDialog = AlertDialogFragment.newInstance(
				getActivity(),
				bTitle,
				bMsg,
				bLBtn,
				bRBtn,
				new AlertListener() {

					@Override
					public void onRightClick(Dialog alertDialog) {
						DialogUtils
								.showProgressLoading(getActivity());
						LolaRestClient.blockConversation(UserSession.getSession().getProfileId(), mProfileMatchModel.getId(), UserSession
										.getSession().getAuthenticate(), new CheckableAsyncHttpResponseHandler(getActivity()){

									@Override
									public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
										super.onSuccess(statusCode, headers, response);
										// optString gives "" when the message is absent; a missing
										// "opposingBlocked" makes getBoolean throw, the exception
										// is ignored, and the flag stays false.
										String blockToastMessage = "";		
										boolean isBlockedByOpposed = false;
										try {
											blockToastMessage = response.optString("displayMessage");
											isBlockedByOpposed = response.getBoolean("opposingBlocked");
										} catch (Exception e) {
											
										}
										// If the response says the other profile had already
										// blocked, the state becomes target-blocked and bBlocked
										// is set; otherwise the current user's block is recorded
										// via aBlocked.
										if(isBlockedByOpposed){
											isBlocked = TARGET_BLOCKED;
											mProfileMatchModel.setbBlocked(true);
										}else{
											isBlocked = USER_BLOCKED;
											mProfileMatchModel.setaBlocked(true);
										}
										myToast.show(getActivity(), blockToastMessage);
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												setBlockLayout();
												setBlockInfo();
											}
										});
										// refresh data
										mMainActivity.getConversationAfterBlock();
										// After the block, conversations are reloaded, a data sync
										// is requested, and the match's date proposals are marked
										// blocked.
										AppApplication.get().callSynchronizeDataService(24);
										changeDateProposalMatchStatus(mProfileMatchModel.getId(), true);
										removePreviousDialog("blockDialog");
									}

									@Override
									public void onFinish(){
										DialogUtils
												.hideProgressLoading();
										super.onFinish();
									}
									@Override
									public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
										super.onFailure(statusCode, headers, responseString, throwable);
										myToast.show(getActivity(), bFailed);
									}

								});
					}

					@Override
					public void onLeftClick(Dialog alertDialog) {
						alertDialog.dismiss();
					}

					@Override
					public void onDismiss(DialogInterface dialog) {
						removePreviousDialog("blockDialog");
					}

				});
		
		blockDialog.show(mFragmentManager, "blockDialog");
	}

	@Override
	public void onResume() {
		super.onResume();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mPastMatchesViewProfileImages.setCurrentItem(0, true);
				DialogUtils.hideProgressLoading();
			}
		});
	}

	/**
	 * Sets aBlocked to status on every date proposal whose match has the given id; a null or empty
	 * id changes nothing, and proposals without a match are skipped.
	 */
	private void changeDateProposalMatchStatus(String id, boolean status){
		for(Map.Entry<String, DateProposal> entry : UserSession.getSession().getDateProposal().entrySet()){
			if(id != null && !id.isEmpty() && entry.getValue().profileMatchModel != null){
				if(entry.getValue().profileMatchModel.getId().equals(id)){
					entry.getValue().profileMatchModel.setaBlocked(status);
				}
			}
		}
	}
}
