/*
 * Shows one of today's match profiles as a card and sends the user's like or pass for it to the
 * server. The match model arrives in the fragment arguments. initViews wires the widgets, and
 * initContents fills them on every onResume and whenever the main activity calls onRefresh. A like
 * first goes through a confirmation dialog and callLikeProfileMatch; if the server's messages text
 * mentions nric, an identity-number dialog collects one and the like is sent again through
 * callLikeProfileMatchWithNric. Successful responses update the shared UserSession match cache and
 * home-screen state, then post deduct_today_match_card on the EventBus, while onPause stops the
 * countdown clock and drops the photo adapter that the next initContents rebuilds.
 */
package co.bririnix.fragment.todaysmatch;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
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
import co.bririnix.apis.parse.JSONConvert;
import co.bririnix.dialogs.AlertDialogFragment;
import co.bririnix.dialogs.DialogUtils;
import co.bririnix.dialogs.NricRequestDialog;
import co.bririnix.dialogs.TodaysMatchLikeDialogFragment;
import co.bririnix.fragment.base.BaseFragment;
import co.bririnix.gui.customviews.CountDownTimer;
import co.bririnix.gui.customviews.EllipsisLayout;
import co.bririnix.gui.customviews.PhotoIndicationView;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.listeners.AlertListener;
import co.bririnix.listeners.RefreshDataViewPagerListener;
import co.bririnix.listeners.TodaysMatchLikeDialogListener;
import co.bririnix.listeners.ViewPhotosListener;
import co.bririnix.models.InterestModel;
import co.bririnix.models.ProfileImageModel;
import co.bririnix.models.ProfileMatchModel;
import co.bririnix.models.ProfileModel;
import co.bririnix.utils.Log;
import co.bririnix.utils.hardware.KeyboardUtil;
import co.bririnix.utils.preference.PreferenceUtil;
import co.bririnix.utils.text.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Implements RefreshDataViewPagerListener so the main activity can ask this card to redraw;
 * initViews registers it for that.
 */
public class CardTodaysMatchFragment extends BaseFragment implements
        View.OnClickListener, RefreshDataViewPagerListener {
    /**
     * Set in initModels when the matched profile has a quality outlook rating; setMark then shows
     * the top-20-percent mark.
     */
    private boolean isOutLook = false;
    /**
     * Loaded in initModels together with the matching value array.
     */
    private String[] mEthnicityArray;
    private String[] mEthnicityArrayValue;
    private String[] mEducationArray;
    private String[] mEducationArrayValue;
    /**
     * Index of the photo page last selected. onPageSelected writes it, onSaveInstanceState saves
     * it, onCreate restores it, and onResume and initIndicators use it to reopen the same photo.
     */
    private int mPositionPastMatchesViewProfileImages;
    /**
     * Dot indicator rebuilt by initIndicators. It stays null until the first initContents that
     * finds photos, hence the null check in onPageSelected.
     */
    private PhotoIndicationView photoIndicationView;
    private ViewPager mTodayMatchesImages;
    private LinearLayout mLayoutInfo, additionalLayout, mDateIdeaLayout,
            mAboutMeLayout, mInterestLayout, indicatorLayout;
    private View mDateIdeaLine, mInterestLine;
    private CustomTextView mAboutMeText, mDateIdeaText, commonInterestsText;
    private ImageView mHurryIcon, imageMark;
    private TextView mHurryText;
    private TextView mNumberPhotoText, mReferMatchMsgText;
    private ImageView mTodayMatchesBtnPass, mTodayMatchesBtnLike;
    private RelativeLayout imagelayout;

    private FrameLayout cardFrame;
    private TodaysMatchImageAdapter mTodaysMatchImageAdapter;
    /**
     * The match shown by this card, read from the arguments in initModels; its status fields are
     * also written after a like so the card's later checks see the new state.
     */
    private ProfileMatchModel model;
    private GridView interestsGv;
    private InterestAdapter interestAdapter;
    /**
     * Interests of the matched profile that exist in the session interest map, rebuilt on each
     * displayInterests call.
     */
    private List<InterestModel> interestList;
    private EllipsisLayout ellipsisLayout;
    /**
     * Kept so the success handler of the identity-number like can dismiss the dialog once the like
     * has gone through.
     */
    private NricRequestDialog requestDialog;
    /**
     * Built in initViews, started in onResume and stopped in onPause.
     */
    private CountDownTimer countDownTimer;
    /**
     * Becomes true once a section above the next one is visible. initContents and displayInterests
     * use it to show a divider only between two visible sections, and to hide the whole additional
     * block when none is visible.
     */
    boolean showLine = false;

    public CardTodaysMatchFragment() {
    }

    /**
     * The model is stored as a Serializable argument so the framework can hand it back through
     * getArguments when it recreates the fragment; initModels reads it under the same model key.
     */
    public static CardTodaysMatchFragment newInstance(ProfileMatchModel model) {
        CardTodaysMatchFragment fragment = new CardTodaysMatchFragment();

        Bundle args = new Bundle();
        args.putSerializable("model", model);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initModels runs before the view exists, so the model and resource arrays are ready when
        // onCreateView calls initViews.
        initModels();

        // Only a recreated fragment has saved state; a fresh one starts on photo index 0, the int
        // default.
        if (savedInstanceState != null) {
            mPositionPastMatchesViewProfileImages = savedInstanceState
                    .getInt("PositionPastMatchesViewProfileImages");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates without attaching to the container, since the fragment framework adds the
        // returned view itself.
        View view = inflater.inflate(R.layout.card_todays_match, container,
                false);
        initViews(view);
        return view;
    }

    @Override
    protected void initModels() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            model = (ProfileMatchModel) bundle.getSerializable("model");
        }
        // Without a model the fragment is finished, and the method returns before the resource
        // arrays load.
        if (model == null) {
            Log.e(getClass(), "no match profile model");
            finishFragment();
            return;
        }
        if (model.getbProfile().isQualityOutlookRating()) {
            isOutLook = true;
        }
        // The ethnicity and education arrays are loaded alongside their value arrays.
        mEthnicityArray = getResources().getStringArray(R.array.array_ethnicity);
        mEthnicityArrayValue = getResources().getStringArray(R.array.array_ethnicity_value);
        mEducationArray = getResources().getStringArray(R.array.array_education);
        mEducationArrayValue = getResources().getStringArray(R.array.array_education_value);

    }

    @Override
    protected void initViews(View root) {
        mTodayMatchesBtnPass = (ImageView) root
                .findViewById(R.id.todayMatchesBtnPass);
        mTodayMatchesBtnLike = (ImageView) root
                .findViewById(R.id.todayMatchesBtnLike);
        mReferMatchMsgText = (TextView) root
                .findViewById(R.id.refer_match_msg_text);
        profileInfoTv = (TextView) root.findViewById(R.id.info_text);
        profileInfoTv_2 = (TextView) root.findViewById(R.id.info_2_text);
        profileInfoTv_3 = (TextView) root.findViewById(R.id.info_3_text);
        cardFrame = (FrameLayout) root.findViewById(R.id.card_frame);
        mTodayMatchesImages = (ViewPager) root
                .findViewById(R.id.todayMatchesImages);
        mLayoutInfo = (LinearLayout) root.findViewById(R.id.layout_info);
        // The info block is forced visible here and again in onResume.
        mLayoutInfo.setVisibility(View.VISIBLE);
        additionalLayout = (LinearLayout) root
                .findViewById(R.id.layout_additional);
        mDateIdeaLayout = (LinearLayout) root
                .findViewById(R.id.layout_today_match_date_idea);
        mAboutMeLayout = (LinearLayout) root.findViewById(R.id.layout_about_me);
        mInterestLayout = (LinearLayout) root
                .findViewById(R.id.layout_match_interest);
        mDateIdeaLine = (View) root.findViewById(R.id.date_idea_line);
        mInterestLine = (View) root.findViewById(R.id.interest_line);
        mAboutMeText = (CustomTextView) root.findViewById(R.id.about_me_text);
        mDateIdeaText = (CustomTextView) root.findViewById(R.id.date_idea_text);
        commonInterestsText = (CustomTextView) root
                .findViewById(R.id.common_interest_text);
        interestsGv = (GridView) root.findViewById(R.id.interest_grid);
        mHurryIcon = (ImageView) root.findViewById(R.id.hurry_icon);
        mHurryText = (TextView) root.findViewById(R.id.hurry_text);
        mNumberPhotoText = (TextView) root.findViewById(R.id.number_photo_text);

        imageMark = (ImageView) root.findViewById(R.id.layout_mark);

        // Page changes keep the counter text, the saved position and the dot indicator in step.
        mTodayMatchesImages.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Shows a one-based counter; for example, position 1 with five pages gives 2/5.
                mNumberPhotoText.setText((position + 1) + "/" + mTodaysMatchImageAdapter.getCount());
                mPositionPastMatchesViewProfileImages = position;
                if (photoIndicationView != null) {
                    photoIndicationView.OnPhotoSelected(position);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        indicatorLayout = (LinearLayout) root
                .findViewById(R.id.indicator_layout);

        mTodayMatchesBtnPass.setOnClickListener(this);
        mTodayMatchesBtnLike.setOnClickListener(this);

        // Registers this fragment so the main activity's refresh calls land in onRefresh.
        mMainActivity.setmRefreshDataViewPagerListener(this);

        View ellipsis = root.findViewById(R.id.layout_ellipsis);
        ellipsis.setOnClickListener(this);
        // The ellipsis helper is tied to the matched profile's id, and clicks on its view reach it
        // through onClick.
        ellipsisLayout = new EllipsisLayout(getActivity(), ellipsis,
                model.getbProfile().getId(), false);
        CustomTextView countDownTimerText = (CustomTextView) root
                .findViewById(R.id.count_down_timer_text);
        countDownTimer = new CountDownTimer(getActivity(), getActivity(),
                countDownTimerText);

    }

    @Override
    public void onRefresh() {
        // Any exception from redrawing is caught and printed so a refresh request cannot crash the
        // host; the card keeps whatever it showed before.
        try {
            Log.i(getClass(), "onRefresh");
            initContents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the mark first, so a card that no longer qualifies loses it. The reconnected check
     * runs last, so when both flags hold, its drawable replaces the top-20-percent one.
     */
    private void setMark() {
        imageMark.setVisibility(View.GONE);
        if (isOutLook) {
            imageMark.setVisibility(View.VISIBLE);
            imageMark.setBackgroundResource(R.drawable.lc_top_20percent);
        }
        if (model.isReconnected()) {
            imageMark.setVisibility(View.VISIBLE);
            imageMark.setBackgroundResource(R.drawable.lc_reconnected);
        }
    }

    private void initContents() {

        // Refresh callbacks can arrive while the fragment is detached, when getString and
        // getChildFragmentManager would throw; in that case the method does nothing.
        if (!isAdded())
            return;
        if (model != null) {
            setMark();
            ProfileModel profile = model.getbProfile();
            // A referrer name that is non-null and non-empty fills and shows the banner; otherwise
            // the banner is hidden.
            if (model.getReferredByProfileName() != null
                    && !"".equals(model.getReferredByProfileName())) {
                mReferMatchMsgText.setText(String.format(
                        getString(R.string.refer_match_msg),
                        model.getReferredByProfileName()));
                mReferMatchMsgText.setVisibility(View.VISIBLE);
            } else {
                mReferMatchMsgText.setVisibility(View.GONE);
            }
            // A reconnect message overrides the referral text set above. The gender check ignores
            // case against male, so Male gives R.string.him and any other value, null included,
            // gives R.string.her.
            if (model.isReconnectToMe()) {
                int temp = ("male".equalsIgnoreCase(profile
                        .getGender())) ? R.string.him : R.string.her;
                String gender = getString(temp);
                String msg = String.format(getString(R.string.reconnect_msg),
                        gender);
                mReferMatchMsgText.setText(msg);
                mReferMatchMsgText.setVisibility(View.VISIBLE);
                mHurryIcon.setImageResource(R.drawable.heart_pink);
                mHurryText.setText(R.string.today_match_hurry_message_match);
            } else {
                // Hides the banner only when there is no referrer, so any referral text set above
                // stays visible.
                if (StringUtil.isEmpty(model.getReferredByProfileName())) {
                    mReferMatchMsgText.setVisibility(View.GONE);
                }
                // A liked status from the other profile switches the banner to the pink heart and
                // match wording; otherwise the clock icon and hurry wording show.
                if (getTodaysMatchStatusLikeOrNil()) {
                    mHurryIcon.setImageResource(R.drawable.heart_pink);
                    mHurryText.setText(R.string.today_match_hurry_message_match);
                } else {
                    mHurryIcon.setImageResource(R.drawable.icon_clock);
                    mHurryText.setText(R.string.today_match_hurry_message);
                }
            }

            List<ProfileImageModel> profileImages = profile
                    .getProfileImages();
            final List<ProfileImageModel> mProfileImages = new ArrayList<ProfileImageModel>();
            // Everything below, including photos, about me, date idea, interests and indicators,
            // is filled only when the profile has at least one image. With a null or empty list,
            // no adapter is built and those sections keep their previous contents.
            if (profileImages != null && profileImages.size() > 0) {
                // The loop variable shadows the model field inside the loop, which is why the
                // adapter call below spells out this.model. Only approved images are kept; for
                // example, 5 images with 3 approved give a 3-page pager.
                for (ProfileImageModel model : profileImages) {
                    if (model.isApproved()) {
                        mProfileImages.add(model);
                    }
                }
                // A new adapter is built on each call, which also replaces the one onPause
                // cleared.
                mTodaysMatchImageAdapter = new TodaysMatchImageAdapter(
                        getChildFragmentManager(), mProfileImages,
                        this.model.isaViewedAdditionalPhotos(), this.model.getId(), true);
                mTodayMatchesImages.setAdapter(mTodaysMatchImageAdapter);
                // Shows 1/N for N approved photos, or 0 when none of the images is approved.
                String number = (mProfileImages.size() > 0) ? "1/"
                        + mProfileImages.size() : "0";
                mNumberPhotoText.setText(number);
                // Pager height is the screen width stored in UserSession minus 320; for example, a
                // width of 1080 gives 760.
                mTodayMatchesImages.getLayoutParams().height = UserSession
                        .screenWidth - 320;

                // When the main activity reports a photo view, the adapter is rebuilt with the
                // isaViewedAdditionalPhotos flag as read at callback time. The pager is then put
                // back on the page it was showing.
                mMainActivity.setViewPhotosListener(new ViewPhotosListener() {
                    @Override
                    public void onViewPhotosListener() {
                        int currentItem = mTodayMatchesImages.getCurrentItem();
                        mTodaysMatchImageAdapter = new TodaysMatchImageAdapter(
                                getChildFragmentManager(), mProfileImages,
                                model.isaViewedAdditionalPhotos(), model.getId(), true);
                        mTodayMatchesImages.setAdapter(mTodaysMatchImageAdapter);
                        mTodayMatchesImages.setCurrentItem(currentItem);
                    }
                });

                displayUserInformation(profile);
                // Reset before the sections are laid out top to bottom, so a divider state from a
                // previous pass does not carry over.
                showLine = false;

                String aboutMe = profile.getAboutMe();
                if (StringUtil.isEmpty(aboutMe)) {
                    mAboutMeLayout.setVisibility(View.GONE);
                } else {
                    mAboutMeText.setText(aboutMe);
                    mAboutMeLayout.setVisibility(View.VISIBLE);
                    showLine = true;
                }

                String dIdea = profile.getDateIdea();
                // A lone dash counts as no date idea. The divider above the date idea shows only
                // if about me is visible.
                if (StringUtil.isEmpty(dIdea) || "-".equals(dIdea)) {
                    mDateIdeaLayout.setVisibility(View.GONE);
                    mDateIdeaLine.setVisibility(View.GONE);
                } else {
                    if (showLine) {
                        mDateIdeaLine.setVisibility(View.VISIBLE);
                    }
                    showLine = true;
                    mDateIdeaText.setText(dIdea);
                    mDateIdeaLayout.setVisibility(View.VISIBLE);
                }

                // Interests and indicators come last: displayInterests reads showLine as set by
                // the two sections above, and initIndicators needs the adapter built earlier.
                displayInterests();
                initIndicators();

            }

        }

    }

    /**
     * Builds a fresh indicator sized to the adapter's page count and starting on the saved
     * position. removeAllViews keeps repeated refreshes from stacking several indicators.
     */
    private void initIndicators() {
        photoIndicationView = new PhotoIndicationView(getActivity(),
                mTodaysMatchImageAdapter.getCount(),
                mPositionPastMatchesViewProfileImages);
        indicatorLayout.removeAllViews();
        indicatorLayout.addView(photoIndicationView);
    }

    /**
     * Walks the session-wide interest map and keeps each interest whose key appears in the matched
     * profile's comma-separated list, marking it selected when the user's own list has it too. For
     * example, match interests 1,4,7 and user interests 4,9 list the keys 1, 4 and 7 that exist in
     * the map, with only 4 selected and a common count of 1. Lists are split on commas with no
     * trimming, so tokens must equal the keys exactly, and the order follows the map's iteration
     * order.
     */
    private void displayInterests() {
        String aInterest = UserSession.getSession().getUserProfile()
                .getInterests();
        String bInterest = model.getbProfile().getInterests();
        final Map<String, InterestModel> map = UserSession.getSession()
                .getInterestMap();
        Set<String> setKeys = map.keySet();
        Iterator<String> it = setKeys.iterator();
        interestList = new ArrayList<InterestModel>();
        int countCommon = 0;
        while (it.hasNext()) {
            String key = it.next();
            InterestModel interest = map.get(key);
            if (bInterest != null
                    && ArrayUtils.contains(bInterest.split(","), key)) {
                if (aInterest != null
                        && ArrayUtils.contains(aInterest.split(","), key)) {
                    // isSelected is set on the InterestModel held in the session map itself, so
                    // the flag is shared with every other reader of that map.
                    interest.isSelected = true;
                    countCommon++;
                }
                interestList.add(interest);
            }
        }
        // With no interests and no other visible section, the whole additional block is hidden.
        if (interestList.isEmpty()) {
            if (!showLine) {
                additionalLayout.setVisibility(View.GONE);
            }
            mInterestLayout.setVisibility(View.GONE);
        } else {
            if (showLine) {
                mInterestLine.setVisibility(View.VISIBLE);
            }
            mInterestLayout.setVisibility(View.VISIBLE);
            interestAdapter = new InterestAdapter(getActivity(), interestList);
            interestsGv.setAdapter(interestAdapter);
            commonInterestsText.setVisibility(View.VISIBLE);
            // countCommon is turned into a string for the format; for example, 1 becomes "1".
            commonInterestsText.setText(String.format(
                    getString(R.string.interests_common), countCommon + ""));
        }

    }

    /**
     * Compares the other profile's status with Liked, ignoring case. A null status gives false,
     * and any exception while reading it, such as from a missing model, is caught and also gives
     * false.
     */
    private boolean getTodaysMatchStatusLikeOrNil() {
        boolean result;
        try {
            result = "Liked"
                    .equalsIgnoreCase(model.getbProfileMatchStatus());
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // Pass and like each open a confirmation dialog first; only the dialog's right button
        // sends the request.
        switch (v.getId()) {
            case R.id.layout_ellipsis:
                ellipsisLayout.onEllipsisClicked();
                break;
            case R.id.todayMatchesBtnPass:
                showPassDialog();
                break;
            case R.id.todayMatchesBtnLike:
                // The like from this button is always sent with an empty message, so
                // updateDataLike never stores a liked message on this path.
                final String message = "";
                TodaysMatchLikeDialogFragment f = TodaysMatchLikeDialogFragment
                        .newInstance(mMainActivity, new TodaysMatchLikeDialogListener() {

                            @Override
                            public void onLeftClick(Dialog dialog) {
                                KeyboardUtil.hideSoftKeyboard(getActivity());
                                dialog.dismiss();
                            }

                            @Override
                            public void onRightClick(Dialog dialog) {
                                KeyboardUtil.hideSoftKeyboard(getActivity());
                                dialog.dismiss();
                                callLikeProfileMatch(UserSession.getSession()
                                                .getAuthenticate(),
                                        UserSession.getSession()
                                                .getUserProfile().getId(),
                                        model.getId(), message);
                            }

                            // Removes the dialog by the same dsa tag it is shown with below.
                            @Override
                            public void onDismiss(DialogInterface arg0) {
                                // dialog dismiss
                                removePreviousDialog("dsa");
                            }
                        });
                f.show(mFragmentManager, "dsa");
                break;
            default:
                break;
        }

    }

    /**
     * Opens the identity-number dialog after the server rejected a plain like. Blank or
     * whitespace-only input shows a toast and leaves the dialog open. A non-empty value is trimmed
     * and sent through callLikeProfileMatchWithNric, whose success handler closes the dialog.
     */
    private void showRequestNricDialog(final String profileMatchId, final String message) {
        requestDialog = new NricRequestDialog().instance(getActivity(),
                new NricRequestDialog.AlertListener() {

                    @Override
                    public void OnDoneClick(Dialog dialog, String nric) {
                        nric = nric.trim();
                        if (nric == null || nric.isEmpty()) {
                            myToast.show(getActivity(), getString(R.string.nric_is_empty));
                            return;
                        }
                        callLikeProfileMatchWithNric(nric, profileMatchId, message);
                    }
                });

        // Uses the fragment's own manager when there is one, else the activity's support manager.
        if (getFragmentManager() != null) {
            requestDialog.show(getFragmentManager(), "");
        } else {
            requestDialog.show(getActivity().getSupportFragmentManager(), "");
        }
    }

    /**
     * Sends the like with a JSON body holding only the nric field. The match id sent is the
     * model's own id and the message sent is empty; profileMatchId and message are only passed on
     * to processLikeMatch.
     */
    private void callLikeProfileMatchWithNric(String nric,
                                              final String profileMatchId, final String message) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("nric", nric);
        } catch (Exception e) {
        }
        // The keyboard left open by the identity-number dialog is hidden before the progress
        // spinner appears.
        KeyboardUtil.hideSoftKeyboard(getActivity());
        DialogUtils.showProgressLoading(getActivity());
        LolaRestClient.callLikeProfileMatchWithNric(
                getActivity(),
                UserSession.getSession().getAuthenticate(),
                UserSession.getSession().getProfileId(),
                model.getId(),
                "",
                new CheckableAsyncHttpResponseHandler(getActivity()) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        // Returns early when the handler's isStop reports true, before touching
                        // the fragment or the dialog.
                        if (isStop()) {
                            return;
                        }
                        // The dialog is dismissed only after the like is processed. A rejected
                        // identity number keeps the dialog open and shows the mapped error if the
                        // fragment is still added.
                        if (JSONConvert.isResponseSuccess(response)) {
                            processLikeMatch(response, profileMatchId, message);
                            requestDialog.dismiss();
                        } else if (isAdded()) {
                            showError(response);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        // Only the base handling runs on failure; the progress spinner is still
                        // hidden in onFinish.
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                    }

                    @Override
                    public void onFinish() {
                        // Runs after both success and failure, so the spinner shown before the
                        // call is always hidden.
                        super.onFinish();
                        DialogUtils.hideProgressLoading();
                    }
                }, jsonObject.toString());
    }

    /**
     * Maps the server's messages text to a localized error by looking for localized key strings in
     * it, with the invalid key checked first. When messages is missing or neither key matches, no
     * toast is shown. The chosen message is formatted with the identity-number label as its
     * argument.
     */
    private void showError(JSONObject object) {
        String messageContent = null;
        String message = null;
        try {
            messageContent = object.getString("messages");
        } catch (Exception ignored) {
        }
        if (messageContent != null && !messageContent.isEmpty()) {
            if (messageContent.contains(getString(R.string.error_key_invalid))) {
                message = getString(R.string.error_invalid);
            } else if (messageContent.contains(getString(R.string.error_key_already_used))) {
                message = getString(R.string.error_already_used);
            }
        }

        if (message != null && !message.isEmpty()) {
            myToast.show(getActivity(), String.format(message, getString(R.string.identity_number)));
        }
    }

    /**
     * Sends a plain like. A success response goes to processLikeMatch. A rejection whose messages
     * text contains nric opens the identity-number dialog so the like can be sent again with one,
     * and any other rejection shows nothing. Failures show a server-error toast and ask the
     * application to synchronize data.
     */
    private void callLikeProfileMatch(String authenticate, String profileId,
                                      final String profileMatchId, final String message) {
        KeyboardUtil.hideSoftKeyboard(getActivity());
        DialogUtils.showProgressLoading(getActivity());
        LolaRestClient.callLikeProfileMatch(authenticate, profileId,
                profileMatchId, message, new CheckableAsyncHttpResponseHandler(
                        getActivity()) {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        DialogUtils.hideProgressLoading();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject object) {
                        super.onSuccess(statusCode, headers, object);
                        if (isStop()) {
                            return;
                        }
                        if (JSONConvert.isResponseSuccess(object)) {
                            processLikeMatch(object, profileMatchId, message);
                        } else {
                            String messageContent = "";
                            try {
                                // messages is read only if present; otherwise the empty string
                                // never contains nric, and nothing more happens.
                                if (object.has("messages"))
                                    messageContent = object.getString("messages");
                            } catch (Exception ignored) {
                            }
                            if (messageContent.contains("nric")) {
                                showRequestNricDialog(profileMatchId, message);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        if (isStop()) {
                            return;
                        }
                        Log.d(CardTodaysMatchFragment.class, "statusCode: " + statusCode);
                        myToast.show(getActivity(),
                                R.string.message_server_error);
                        // The sync request is made only while the fragment still holds its main
                        // activity reference.
                        if (mMainActivity != null) {
                            AppApplication
                                    .get()
                                    .callSynchronizeDataService(3);
                        }
                    }
                });

    }

    /**
     * Applies a successful like response. It marks the match liked locally and in the session,
     * copies any home-screen cards, screen and modal from the response into the session, and
     * detects a mutual like from the modal text. A mutual like turns reconnect off; a one-sided
     * like turns it on and shows the like alert when the fragment is added.
     */
    private void processLikeMatch(JSONObject response, String profileMatchId,
                                   String message) {
        String points = JSONConvert.parsePoints(response);
        // updateDataLike runs before the modal check below, so the user's own liked status is set
        // whether or not the like turns out mutual.
        updateDataLike(profileMatchId, points, message);
        String cardForHome[] = JSONConvert.parseCardsForHome(response);
        // Each home-screen value replaces the session's only when the response carries one, so an
        // absent field keeps the previous value.
        if (cardForHome != null) {
            UserSession.getSession().getUserProfile()
                    .setCardsForHome(cardForHome);
        }
        String screenForHome = JSONConvert.parseScreenForHome(response);
        if (!StringUtil.isEmpty(screenForHome)) {
            UserSession.getSession().setScreenForHome(screenForHome);
        }
        String modalForHome = JSONConvert.parseModalForHome(response);
        if (!StringUtil.isEmpty(modalForHome)) {
            Log.i(getClass(), "modalForHome: " + modalForHome);
            UserSession.getSession().setModalForHome(modalForHome);
            // A mutual like is recognised by this marker in the modal text; for example, match id
            // 42 needs profileMatch:mutualLiked:42. The other profile's status then becomes Liked,
            // and the model is stored in the session map under that id.
            if (modalForHome.contains("profileMatch:mutualLiked:" + profileMatchId)) {
                model.setbProfileMatchStatus("Liked");
                UserSession.getSession().getProfileMatches()
                        .put(profileMatchId, model);
            }
        }
        // Read after the mutual check above, so a mutual like in this same response takes the
        // first branch.
        if ("Liked"
                .equalsIgnoreCase(model
                        .getbProfileMatchStatus())) {
            // A match missing from the session map throws here. The exception is logged, and the
            // rest of the method still runs.
            try {
                UserSession.getSession().getProfileMatches()
                        .get(profileMatchId).setReconnectable(false);
            } catch (Exception e) {
                Log.e(CardTodaysMatchFragment.class, e.getMessage());
            }
        } else {
            try {
                UserSession.getSession().getProfileMatches()
                        .get(profileMatchId).setReconnectable(true);
            } catch (Exception e) {
                Log.e(CardTodaysMatchFragment.class, e.getMessage());
            }
            // The alert needs an attached fragment for getString; if the fragment was removed in
            // the meantime, the session updates above still stand.
            if (isAdded()) {
                showAlertDialog(
                        getString(R.string.home_dialog_like_title),
                        getString(R.string.home_dialog_like_message),
                        getString(R.string.gotit),
                        new AlertListener() {

                            @Override
                            public void onRightClick(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onLeftClick(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onDismiss(DialogInterface arg0) {
                                removePreviousDialog("alert_dialog");
                            }
                        });
            }

        }
        // Posted on every successful like, mutual or not, so listeners remove the card from
        // today's count. Posted last: the rebuilt deck drops this card, which then can't show the
        // alert above.
        EventBus.getDefault().post("deduct_today_match_card");
    }

    /**
     * Asks for confirmation before passing. The right button sends the pass and then closes the
     * dialog; the left one only closes it.
     */
    private void showPassDialog() {
        AlertDialogFragment f = AlertDialogFragment.newInstance(getActivity(), getString(R.string.pass_title),
                getString(R.string.pass_content),
                getString(R.string.no), getString(R.string.yes), new AlertListener() {

                    @Override
                    public void onLeftClick(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        callPassProfileMatch(UserSession.getSession()
                                        .getAuthenticate(),
                                UserSession.getSession().getUserProfile().getId(),
                                model.getId());
                        dialog.dismiss();
                    }

                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        // dialog dismiss
                        removePreviousDialog("passDialog");
                    }
                });

        // Shown with the passDialog tag that onDismiss removes.
        f.show(getFragmentManager(), "passDialog");
    }

    /**
     * Sends a pass and, on a success body, updates the session copy of the match, the home-screen
     * state and the first like-or-pass preference for this match id. Unlike the like path, it
     * leaves this card's own model unchanged and shows no alert. Failures show a server-error
     * toast and request a data sync.
     */
    private void callPassProfileMatch(String authenticate, String profileId,
                                      final String profileMatchId) {
        DialogUtils.showProgressLoading(getActivity());
        LolaRestClient.callPassProfileMatch(authenticate, profileId,
                profileMatchId, new CheckableAsyncHttpResponseHandler(
                        getActivity()) {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        DialogUtils.hideProgressLoading();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject object) {
                        super.onSuccess(statusCode, headers, object);
                        if (isStop())
                            return;
                        Log.d(CardTodaysMatchFragment.class, "statusCode: " + statusCode);
                        if (JSONConvert.isResponseSuccess(object)) {
                            // Works on the session's entry, not this card's model. A missing entry
                            // throws, and the catch skips only these three updates.
                            try {
                                ProfileMatchModel model = UserSession
                                        .getSession().getProfileMatches()
                                        .get(profileMatchId);
                                model.setReconnectable(true);
                                model.setaProfileMatchStatus("Passed");

                                model.setaNotifiedPassed(true);
                            } catch (Exception e) {
                                // don't do anything
                            }
                            String cardForHome[] = JSONConvert
                                    .parseCardsForHome(object);
                            if (cardForHome != null) {
                                UserSession.getSession().getUserProfile()
                                        .setCardsForHome(cardForHome);
                            }
                            String screenForHome = JSONConvert
                                    .parseScreenForHome(object);
                            if (!StringUtil.isEmpty(screenForHome)) {
                                UserSession.getSession().setScreenForHome(
                                        screenForHome);
                            }
                            String modalForHome = JSONConvert
                                    .parseModalForHome(object);
                            if (!StringUtil.isEmpty(modalForHome)) {
                                UserSession.getSession().setModalForHome(
                                        modalForHome);
                            }
                            PreferenceUtil pre = PreferenceUtil
                                    .getInstance(getActivity());
                            // Records the first like-or-pass for this id once; later passes find
                            // the flag already set.
                            if (!pre.isProfileMatchLikePassFirst(profileMatchId)) {
                                pre.setProfileMatchLikePassFirst(profileMatchId,
                                        true);
                            }
                            // Posted only when the body reports success.
                            EventBus.getDefault().post("deduct_today_match_card");

                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable error, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, error,
                                errorResponse);
                        if (isStop())
                            return;
                        Log.d(CardTodaysMatchFragment.class, "statusCode: " + statusCode);
                        myToast.show(getActivity(),
                                R.string.message_server_error);
                        if (mMainActivity != null) {
                            AppApplication
                                    .get()
                                    .callSynchronizeDataService(3);
                        }
                    }
                });

    }

    /**
     * Marks the match liked in two places: this card's model, only when its id equals
     * profileMatchId, and the session's entry under that id. An empty message leaves any stored
     * liked message unchanged.
     */
    private void updateDataLike(String profileMatchId, String points,
                                String message) {
        if (model.getId().equals(profileMatchId)) {
            model.setaProfileMatchStatus("Liked");

            model.setaNotifiedLiked(true);
            if (!"".equals(message))
                model.setaLikedMessage(message);
        }
        // When the session map is empty, getProfileMatchCache is called before the lookups below,
        // and its return value is not used here.
        if (UserSession.getSession().getProfileMatches().isEmpty()) {
            UserSession.getSession().getProfileMatchCache();
        }
        // A missing session entry makes get return null. The resulting exception is caught and
        // logged, while the card's model keeps the changes made above.
        try {
            UserSession.getSession().getProfileMatches().get(profileMatchId)
                    .setaProfileMatchStatus("Liked");

            UserSession.getSession().getProfileMatches().get(profileMatchId)
                    .setaNotifiedLiked(true);
            if (!"".equals(message))
                UserSession.getSession().getProfileMatches().get(profileMatchId)
                        .setaLikedMessage(message);
        } catch (Exception e) {
            Log.e(getClass(), "error:" + e.toString());

        }
    }

    /**
     * Mirrors updateDataLike for a pass with reasons. The session lookups are not wrapped in a
     * try, so a match missing from the session map throws to the caller.
     */
    private void updateDataPass(String profileMatchId, String points,
                                String passedReasons) {
        if (model.getId().equals(profileMatchId)) {
            model.setaProfileMatchStatus("Passed");
            model.setaNotifiedPassed(true);
            if (!"".equals(passedReasons))
                model.setaPassedReasons(passedReasons);
        }
        UserSession.getSession().getProfileMatches().get(profileMatchId)
                .setaProfileMatchStatus("Passed");
        UserSession.getSession().getProfileMatches().get(profileMatchId)
                .setaNotifiedPassed(true);
        if (!"".equals(passedReasons))
            UserSession.getSession().getProfileMatches().get(profileMatchId)
                    .setaPassedReasons(passedReasons);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads back.
        outState.putInt("PositionPastMatchesViewProfileImages",
                mPositionPastMatchesViewProfileImages);

    }

    @Override
    public void onResume() {
        super.onResume();
        // initContents runs before the pager is moved, since it installs the adapter that the page
        // index refers to; the jump then scrolls smoothly to the saved photo.
        initContents();
        mTodayMatchesImages.setCurrentItem(
                mPositionPastMatchesViewProfileImages, true);
        mLayoutInfo.setVisibility(View.VISIBLE);
        // Restarts the countdown clock that onPause stopped.
        countDownTimer.initClock();

    }

    @Override
    public void onPause() {
        super.onPause();
        countDownTimer.stopClock();
        // Detaching the adapter on pause leaves the pager empty until the next onResume builds a
        // new one in initContents.
        mTodayMatchesImages.setAdapter(null);
        mTodaysMatchImageAdapter = null;
    }


}
