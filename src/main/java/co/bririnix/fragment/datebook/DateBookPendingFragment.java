/*
 * Shows a pending date proposal and lets the user answer it: confirm one of three proposed times,
 * reject or cancel with a reason, or re-propose a new time or location. The proposal, the viewer's
 * role (type) and a rejected flag come from the fragment arguments. initModels reads them in
 * onActivityCreated, and onResume posts initData to fill the views, so the arguments must be set
 * before the screen is shown. A confirmation first goes through a mobile-number dialog.
 * putProposeData then sends the reply, writes the server's version and id back into the proposal,
 * caches it in UserSession, and closes the screen or offers chat. A broadcast receiver, registered
 * only between onResume and onPause, takes the result of the date-activity sync that
 * RequestDateActivity starts.
 */
package co.bririnix.fragment.datebook;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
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
import co.bririnix.activities.MainActivity;
import co.bririnix.apis.https.CheckableAsyncHttpResponseHandler;
import co.bririnix.apis.https.LolaRestClient;
import co.bririnix.apis.parse.JSONConvert;
import co.bririnix.apis.parse.JSONUtil;
import co.bririnix.dialogs.CancelReasonsDialogFragment;
import co.bririnix.dialogs.DialogUtils;
import co.bririnix.dialogs.MobileDialogFragment;
import co.bririnix.fragment.base.BaseFragment;
import co.bririnix.fragment.propose.DateActivityGroupFragment;
import co.bririnix.fragment.propose.DateProposalCreateOrUpdateFragment;
import co.bririnix.listeners.AlertListener;
import co.bririnix.models.DateProposal;
import co.bririnix.models.ProfileMatchModel;
import co.bririnix.services.SynchronizeDataService;
import co.bririnix.utils.Log;
import co.bririnix.utils.text.DateUtil;
import co.bririnix.utils.text.StringUtil;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;

import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses deprecation warnings, which here come from calls such as Resources.getColor(int)
 * without a theme.
 */
@SuppressWarnings("deprecation")
public class DateBookPendingFragment extends BaseFragment implements
        View.OnClickListener {

    /**
     * Note row that is shown only when the proposal has a non-empty reservationSource; its text
     * depends on the viewer's role.
     */
    private TextView chopeTv;
    /**
     * Date and time rows for the three proposed choices; index 1 to 3 matches firstChoiceDateTime,
     * secondChoiceDateTime and thirdChoiceDateTime.
     */
    private TextView date1Tv;
    private TextView date2Tv;
    private TextView date3Tv;
    private TextView time1Tv;
    private TextView time2Tv;
    private TextView time3Tv;

    /**
     * Per-choice confirm buttons. A click sets selectDating to the button's index and calls
     * confirmDate. They are hidden for the sender, for rejected proposals and for any choice
     * already in the past.
     */
    private TextView com1Tv;
    private TextView com2Tv;
    private TextView com3Tv;

    /**
     * Wraps the activity image. It is hidden when the image URL is empty or the literal text null.
     */
    private FrameLayout ivLayout;
    /**
     * Reason block with its divider line, made visible only when the proposal is marked rejected.
     */
    private LinearLayout layoutReject;
    private TextView reasonTv;
    private View reject_reason_line;

    private ProgressBar progressBar;
    private ImageView dateActivityIv;

    /**
     * Opening-hours row, hidden when the activity has no opening hours.
     */
    private LinearLayout openningHourLayout;
    /**
     * Button row, made visible only in the recipient, not-rejected case of initData.
     */
    private LinearLayout btnLayout;
    private TextView locationTv;
    private TextView addressTv;
    private TextView openhourTv;
    private TextView subtitle;
    private TextView rejectBtn;
    private TextView reproposeBtn;

    /**
     * Taken from dateProposal in initModels. Its bProfile gives the other user's name and premium
     * flag, and it also decides whether the chat dialog appears.
     */
    private ProfileMatchModel profileMatchModel;
    /**
     * Proposal being shown. After a reply, this same instance is put into the session's proposal
     * map, so later field changes are made on the object that was stored there.
     */
    private DateProposal dateProposal;
    /**
     * Chosen slot: 1, 2 or 3, set on click just before confirmDate, and 0 until then.
     * putProposeData sends it as confirmedChoice.
     */
    private int selectDating = 0;
    /**
     * Viewer's role, read from the arguments. A value equal to SENDER means this user made the
     * proposal; any other value is handled as the recipient.
     */
    private int type = 0;
    /**
     * Display texts and their keys, loaded as parallel arrays in onCreate. The dialog position
     * indexes both, so the two resource arrays must keep the same order and length.
     */
    private String[] rejectionReasons;
    private String[] rejectionReasonsKey;
    /**
     * Value of type that marks the current user as the proposal's sender.
     */
    private static int SENDER = 2;
    /**
     * From the rejecteddate argument. When true, the screen shows the reason and hides every
     * confirm action.
     */
    private boolean isRejected = false;
    /**
     * A single receiver instance is used for every resume and pause, so the instance unregistered
     * is the one that was registered.
     */
    private final DataChangeReceiver mDataReceiver = new DataChangeReceiver();

    /**
     * Loads both reason arrays here, so they exist before any click on reject can index them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rejectionReasons = getResources().getStringArray(
                R.array.array_rejection_reasons);
        rejectionReasonsKey = getResources().getStringArray(
                R.array.array_rejection_reasons_key);
    }

    /**
     * Binds every view and wires the five clickable views to onClick. It runs from onCreateView
     * before initModels, so it must not read dateProposal.
     */
    @SuppressWarnings("ResourceType")
    @Override
    protected void initViews(View view) {
        chopeTv = (TextView) view.findViewById(R.id.chope);
        date1Tv = (TextView) view.findViewById(R.id.date1);
        date2Tv = (TextView) view.findViewById(R.id.date2);
        date3Tv = (TextView) view.findViewById(R.id.date3);
        time1Tv = (TextView) view.findViewById(R.id.time1);
        time2Tv = (TextView) view.findViewById(R.id.time2);
        time3Tv = (TextView) view.findViewById(R.id.time3);

        com1Tv = (TextView) view.findViewById(R.id.com1);
        com2Tv = (TextView) view.findViewById(R.id.com2);
        com3Tv = (TextView) view.findViewById(R.id.com3);
        com1Tv.setOnClickListener(this);
        com2Tv.setOnClickListener(this);
        com3Tv.setOnClickListener(this);

        ivLayout = (FrameLayout) view.findViewById(R.id.layout_iv);
        layoutReject = (LinearLayout) view.findViewById(R.id.layout_reject);
        reasonTv = (TextView) view.findViewById(R.id.reject_reason);
        reject_reason_line = view.findViewById(R.id.reject_reason_line);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        dateActivityIv = (ImageView) view.findViewById(R.id.iv_dateActivity);
        openningHourLayout = (LinearLayout) view
                .findViewById(R.id.layout_openinghour);
        btnLayout = (LinearLayout) view.findViewById(R.id.layout_btn);
        locationTv = (TextView) view.findViewById(R.id.location);
        addressTv = (TextView) view.findViewById(R.id.address);
        openhourTv = (TextView) view.findViewById(R.id.openhour);
        subtitle = (TextView) view.findViewById(R.id.com_sub_title);
        rejectBtn = (TextView) view.findViewById(R.id.reject);
        reproposeBtn = (TextView) view.findViewById(R.id.repropose);
        rejectBtn.setOnClickListener(this);
        reproposeBtn.setOnClickListener(this);

    }

    /**
     * Reads type, the proposal and the rejected flag from the arguments. With no arguments or an
     * empty Bundle, every field keeps its default. The arguments must therefore carry
     * date_proposal, because initData reads it without a null check.
     */
    @Override
    protected void initModels() {
        Bundle getBundle = this.getArguments();
        if (getBundle != null && !getBundle.isEmpty()) {
            type = getBundle.getInt("type");
            dateProposal = (DateProposal) getBundle
                    .getSerializable("date_proposal");
            // Uses the match model nested in the proposal, so a proposal passed in must carry one.
            profileMatchModel = dateProposal.profileMatchModel;
            isRejected = getBundle.getBoolean("rejecteddate");
        }
    }

    /**
     * Inflates fragment_datebook_confirm and binds its views. The data is filled in later, from
     * onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View convertView = inflater.inflate(R.layout.fragment_datebook_confirm,
                container, false);
        initViews(convertView);

        return convertView;
    }

    /**
     * Fills every view from dateProposal and picks one of three layouts: rejected, sender or
     * recipient. It runs again on each resume, so each branch sets both the visible and the gone
     * states instead of relying on layout defaults.
     */
    private void initData() {
        locationTv.setText(dateProposal.dateActivity.locationName);
        addressTv.setText(dateProposal.dateActivity.locationAddress);

        // An empty URL and the literal string null both hide the image block. Otherwise Glide
        // loads the image, showing a placeholder while loading and a broken-image icon on error.
        if (StringUtil.isEmpty(dateProposal.dateActivity.imageUrl)
                || "null".equals(dateProposal.dateActivity.imageUrl)) {
            ivLayout.setVisibility(View.GONE);
        } else {
            ivLayout.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(dateProposal.dateActivity.imageUrl)
                    .placeholder(R.drawable.ico_card_ethnicity_grey)
                    .error(R.drawable.icon_image_broken)
                    .into(dateActivityIv);

        }

        // Empty opening hours hide the whole row. The dash is still set, so the text view never
        // keeps an older value.
        if (StringUtil.isEmpty(dateProposal.dateActivity.openingHours)) {
            openhourTv.setText("-");
            openningHourLayout.setVisibility(View.GONE);
        } else {
            openhourTv.setText(dateProposal.dateActivity.openingHours);
            openningHourLayout.setVisibility(View.VISIBLE);
        }

        // The rejected case is checked first, so a rejected proposal never shows confirm buttons,
        // whatever its type.
        if (isRejected) {
            // The sender gets a fixed subtitle. The recipient gets one formatted with the other
            // user's name.
            if (type == SENDER) {
                subtitle.setText(R.string.dbc_sub_to_other);

            } else {
                subtitle.setText(String.format(
                        getString(R.string.dbc_sub_to_me),
                        profileMatchModel.getbProfile().getUserObjectName()));

            }
            layoutReject.setVisibility(View.VISIBLE);
            reject_reason_line.setVisibility(View.VISIBLE);
            // Passes the stored reasons value, which putProposeData sets to a key from
            // rejectionReasonsKey, and shows the text that AppApplication returns for it.
            String rejectReason = AppApplication.get().getRejectReason(
                    getActivity(), dateProposal.rejectedReasons);
            reasonTv.setText(rejectReason);
            rejectBtn.setText(getString(R.string.cancel_date));
            com1Tv.setVisibility(View.GONE);
            com2Tv.setVisibility(View.GONE);
            com3Tv.setVisibility(View.GONE);
            btnLayout.setVisibility(View.GONE);
            if (StringUtil.isEmpty(dateProposal.reservationSource)) {
                chopeTv.setVisibility(View.GONE);
            } else {
                // The typeface is created from the assets each time this branch runs. The note
                // text then picks the sender or recipient string.
                Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),
                        "fonts/Brandon_med.otf");
                chopeTv.setTypeface(typeface);
                chopeTv.setText(getString(type == SENDER ? R.string.dpc_chope_note
                        : R.string.dpc_recipient_chope_note));
                chopeTv.setVisibility(View.VISIBLE);
            }

        } else if (type == SENDER) {
            subtitle.setText(R.string.dbc_sub_to_other);
            rejectBtn.setText(getString(R.string.cancel_date));
            com1Tv.setVisibility(View.GONE);
            com2Tv.setVisibility(View.GONE);
            com3Tv.setVisibility(View.GONE);
            btnLayout.setVisibility(View.GONE);
            if (StringUtil.isEmpty(dateProposal.reservationSource)) {
                chopeTv.setVisibility(View.GONE);
            } else {
                Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),
                        "fonts/Brandon_med.otf");
                chopeTv.setTypeface(typeface);
                chopeTv.setText(getString(R.string.dpc_chope_note));
                chopeTv.setVisibility(View.VISIBLE);
            }

        } else {
            // Recipient case. All three confirm buttons and the button row are shown. Setting the
            // listeners again only replaces the earlier ones, because a view holds a single click
            // listener.
            if (StringUtil.isEmpty(dateProposal.reservationSource)) {
                chopeTv.setVisibility(View.GONE);
            } else {
                Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),
                        "fonts/Brandon_med.otf");
                chopeTv.setTypeface(typeface);
                chopeTv.setText(getString(R.string.dpc_recipient_chope_note));
                chopeTv.setVisibility(View.VISIBLE);
            }
            subtitle.setText(String.format(getString(R.string.dbc_sub_to_me),
                    profileMatchModel.getbProfile().getUserObjectName()));
            com1Tv.setVisibility(View.VISIBLE);
            com2Tv.setVisibility(View.VISIBLE);
            com3Tv.setVisibility(View.VISIBLE);
            btnLayout.setVisibility(View.VISIBLE);
            com1Tv.setOnClickListener(this);
            com2Tv.setOnClickListener(this);
            com3Tv.setOnClickListener(this);

        }

        // Times are epoch milliseconds kept as strings. A slot earlier than now is greyed and its
        // confirm button hidden. Example: firstChoiceDateTime 1000 with now at 2000 gives 1000 <
        // 2000, so com1 is gone. This check runs after the role branch, so past slots stay hidden
        // even for the recipient. Long.parseLong throws on a null or non-numeric value.
        if (Long.parseLong(dateProposal.firstChoiceDateTime) < new Date()
                .getTime()) {
            date1Tv.setTextColor(getResources().getColor(R.color.gray_std));
            time1Tv.setTextColor(getResources().getColor(R.color.gray_std));
            com1Tv.setVisibility(View.GONE);
        }

        // The same millisecond value is formatted once as a long date and once as a time of day.
        date1Tv.setText(DateUtil.getLongDateString(Long
                .parseLong(dateProposal.firstChoiceDateTime)));
        time1Tv.setText(DateUtil.getTimeString(Long
                .parseLong(dateProposal.firstChoiceDateTime)));

        // Same past-time check and greying for the second choice.
        if (Long.parseLong(dateProposal.secondChoiceDateTime) < new Date()
                .getTime()) {
            date2Tv.setTextColor(getResources().getColor(R.color.gray_std));
            time2Tv.setTextColor(getResources().getColor(R.color.gray_std));
            com2Tv.setVisibility(View.GONE);
        }

        date2Tv.setText(DateUtil.getLongDateString(Long
                .parseLong(dateProposal.secondChoiceDateTime)));
        time2Tv.setText(DateUtil.getTimeString(Long
                .parseLong(dateProposal.secondChoiceDateTime)));

        // Same past-time check and greying for the third choice.
        if (Long.parseLong(dateProposal.thirdChoiceDateTime) < new Date()
                .getTime()) {
            date3Tv.setTextColor(getResources().getColor(R.color.gray_std));
            time3Tv.setTextColor(getResources().getColor(R.color.gray_std));
            com3Tv.setVisibility(View.GONE);
        }
        date3Tv.setText(DateUtil.getLongDateString(Long
                .parseLong(dateProposal.thirdChoiceDateTime)));
        time3Tv.setText(DateUtil.getTimeString(Long
                .parseLong(dateProposal.thirdChoiceDateTime)));
    }

    /**
     * initModels runs here, after onCreateView has bound the views and before onResume posts
     * initData.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initModels();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any exception from registration is ignored, so the screen still renders even without
        // sync broadcasts.
        try {
            registerDataReceiver(mDataReceiver);
        } catch (Exception e) {
        }
        // initData is posted to mHandler rather than called inline, so it runs in a later message,
        // after onResume returns.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                initData();
            }
        });
    }

    /**
     * Unregisters the same receiver instance, so sync results that arrive while paused are not
     * handled here.
     */
    @Override
    public void onPause() {
        super.onPause();
        unregisterDataReceiver(mDataReceiver);
    }

    /**
     * Dispatches on view id: the three confirm buttons, reject, and repropose.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.com1:
                // selectDating must be set before confirmDate, because putProposeData reads it
                // later when it builds the request body.
                selectDating = 1;
                confirmDate(Long.parseLong(dateProposal.firstChoiceDateTime));
                break;

            case R.id.com2:
                selectDating = 2;
                confirmDate(Long.parseLong(dateProposal.secondChoiceDateTime));

                break;
            case R.id.com3:
                selectDating = 3;
                confirmDate(Long.parseLong(dateProposal.thirdChoiceDateTime));
                break;

            // The dialog title reads cancel for the sender and reject otherwise. Both paths send
            // the same Rejected reply.
            case R.id.reject:
                String title = getString(R.string.confirm_reject);
                if (type == SENDER) {
                    title = getString(R.string.confirm_cancel);
                }

                CancelReasonsDialogFragment
                        .newInstance(mMainActivity, "Multi", title,
                                rejectionReasons,
                                new CancelReasonsDialogFragment.AlertListener() {
                                    @Override
                                    public void onSubmit(Dialog dialog, int position) {
                                        // The position indexes the key array, so the key is sent,
                                        // not the displayed text. Example: picking the second
                                        // reason sends rejectionReasonsKey[1].
                                        final String rejectsReason = rejectionReasonsKey[position];
                                        setTrack("button:datebook:reject");
                                        putProposeData("Rejected", rejectsReason);
                                        dialog.dismiss();
                                    }
                                }).show(mFragmentManager, "alert_dialog");
                break;

            // Asks whether to keep the current location. The right button opens the time editor
            // with the same location; the left button requests date activities so that a new
            // location can be chosen.
            case R.id.repropose:
                showAlertDialog(getString(R.string.repropose_select),
                        String.format(getString(R.string.repropose_select_notice),
                                dateProposal.dateActivity.locationName),
                        getString(R.string.no), getString(R.string.yes), true,
                        new AlertListener() {

                            @Override
                            public void onRightClick(Dialog dialog) {
                                setTrack("button:datebook:repropose");
                                Fragment dateProposalFragment = new DateProposalCreateOrUpdateFragment();
                                // Edits this fragment's own arguments Bundle rather than a copy,
                                // so the keys added here also stay in this fragment's arguments.
                                Bundle bundle = getArguments();
                                bundle.putBoolean("isUpdate", true);
                                bundle.putInt("status",
                                        DateActivityGroupFragment.STATUS_TIME);
                                bundle.putSerializable("date_proposal",
                                        dateProposal);
                                // The reservation flags are carried over only when the proposal
                                // has a reservationSource.
                                if (!StringUtil.isEmpty(dateProposal.reservationSource)) {
                                    bundle.putBoolean("automaticallyPlaceReservation", true);
                                    bundle.putString("reservationSource", dateProposal.reservationSource);
                                }
                                dateProposalFragment.setArguments(bundle);
                                // Forms the content tag by appending the location name to the
                                // TAG_BACK_TEXT_TEXT prefix.
                                mMainActivity.switchContent(
                                        dateProposalFragment,
                                        "TAG_BACK_TEXT_TEXT"
                                                + dateProposal.dateActivity.locationName);
                                dialog.dismiss();
                            }

                            @Override
                            public void onLeftClick(Dialog dialog) {
                                RequestDateActivity();
                                dialog.dismiss();
                            }

                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                removePreviousDialog("alert_dialog");
                            }
                        });
                break;

            default:
                break;
        }

    }

    /**
     * Starts a sync of date activities when the profile has a location. A latitude or longitude of
     * exactly 0.0 counts as unknown: the user is asked to enable location and no request is sent.
     * Otherwise a progress dialog stays up until DataChangeReceiver gets action 23 and hides it.
     */
    protected void RequestDateActivity() {
        double latitude = UserSession.getSession().getUserProfile()
                .getLatitude();
        double longitude = UserSession.getSession().getUserProfile()
                .getLongitude();

        if (latitude == 0.0 || longitude == 0.0) {
            myToast.showLongTime(getActivity(), R.string.t_location_request);
            AppApplication.get().isEnableLocationWhenLocationIsNull();
        } else {
            DialogUtils.showProgressLoading(getActivity());
            AppApplication.get().isEnableLocationWhenRequestDateActivity();
            myToast.show(getActivity(), R.string.retrieving_dateactivity);
            // 23: request date activities; answered in DataChangeReceiver
            AppApplication.get().callSynchronizeDataService(23);
        }
    }

    /**
     * Confirms the chosen date after asking for the mobile number.
     *
     * @param timeLong
     */
    private void confirmDate(final long timeLong) {
        // Checks the time again at click, because a slot can pass after initData hid the past
        // buttons. A past time only shows a toast, and no dialog opens.
        if (timeLong < new Date().getTime()) {
            myToast.show(getActivity(), R.string.datebook_con_select_wrong);
            return;
        }
        // Kept so that the number is posted only when the user changed it.
        final String oldMobile = UserSession.getSession().getUserProfile()
                .getMobileNumber();
        // Clears any previous dialog under the alert_dialog tag before showing this one under the
        // same tag.
        removePreviousDialog("alert_dialog");
        MobileDialogFragment.newInstance(mMainActivity, oldMobile,
                new MobileDialogFragment.AlertListener() {

                    @Override
                    public void onRightClick(Dialog dialog, String mobile) {
                        // An empty number shows a toast and returns without dismissing, so the
                        // dialog stays open and nothing is sent.
                        if (StringUtil.isEmpty(mobile)) {
                            myToast.show(getActivity(), R.string.toast_phone);
                            return;
                        }
                        // The proposal reply is sent right after this call, without waiting for
                        // postMobile's result, so confirming does not depend on the number update
                        // succeeding.
                        if (!mobile.equals(oldMobile))
                            postMobile(mobile);
                        // Caches the proposal before the reply is sent. On success, putProposeData
                        // stores it again with the server's version and id.
                        DateProposal newDateProposal = dateProposal;
                        UserSession.getSession().getDateProposal()
                                .put(newDateProposal.id, newDateProposal);
                        UserSession.getSession().saveDateProposalCache();
                        putProposeData("Confirmed", null);
                        dialog.dismiss();
                    }

                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        removePreviousDialog("alert_dialog");
                    }
                }).show(mFragmentManager, "alert_dialog");
    }

    /**
     * Sends the answer to the proposal: Confirmed, or Rejected with a reason.
     *
     * @param category Confirmed or Rejected
     * @param reason   rejection reason key, may be null
     */
    private void putProposeData(final String category, final String reason) {
        Log.e(getClass(), "reason=" + reason);
        String authenticate = UserSession.getSession().getAuthenticate();
        JSONObject body = new JSONObject();
        try {
            // Confirmed adds the chosen slot index. Rejected adds rejected true, plus the reason
            // key only when it is not empty. Example: confirming the third slot sends
            // confirmedChoice 3.
            if (category.equals("Confirmed")) {
                body.put("confirmedChoice", selectDating);
            }
            if (category.equals("Rejected")) {
                body.put("rejected", true);
                if (!StringUtil.isEmpty(reason)) {
                    body.put("rejectedReasons", reason);
                }
            }
            // respondingProfileId is set to the other party: toProfileId when the current user
            // made the proposal, fromProfileId otherwise.
            if (dateProposal.fromProfileId.equals(UserSession.getSession()
                    .getProfileId())) {
                body.put("respondingProfileId", dateProposal.toProfileId);
            } else {
                body.put("respondingProfileId", dateProposal.fromProfileId);
            }
            // Sends the cached version. A reply whose messages contain error.version is handled
            // below by reloading the proposal.
            body.put("version", dateProposal.version);
            Log.e(getClass(), body.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LolaRestClient.putDateProposal(getActivity(), dateProposal.id,
                authenticate, body.toString(),
                new CheckableAsyncHttpResponseHandler(getActivity()) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        // Returns early when isStop() is true, before any view or session state is
                        // touched.
                        if (isStop()) {
                            return;
                        }
                        if (response != null) {
                            Log.i(getClass(), "response:" + response.toString());
                            boolean statusResponse = JSONUtil.getBoolean(
                                    response, "success");
                            if (statusResponse) {
                                // On success, the server's version and id replace the local ones,
                                // so the next reply sends the new version.
                                dateProposal.version = JSONUtil.getString(
                                        response, "version");
                                dateProposal.id = JSONUtil.getString(response,
                                        "id");
                                // Rejected moves the proposal to the Past category and stores the
                                // reason key. confirmedChoice is reset to 0 and set to the slot
                                // only for Confirmed. Example: selectDating 2 gives
                                // confirmedChoice "2" and category Confirmed.
                                if ("Rejected".equals(category)) {
                                    dateProposal.rejected = true;
                                    dateProposal.category = "Past";
                                    dateProposal.rejectedReasons = reason;
                                }
                                dateProposal.confirmedChoice = "0";
                                if ("Confirmed".equals(category)) {
                                    dateProposal.confirmedChoice = selectDating
                                            + "";

                                    dateProposal.category = "Confirmed";
                                }
                                // The update time is stored as current epoch milliseconds in
                                // string form, matching the other time fields.
                                dateProposal.updateOn = new Date().getTime()
                                        + "";
                                DateProposal newDateProposal = dateProposal;
                                UserSession.getSession().getDateProposal()
                                        .put(newDateProposal.id, newDateProposal);
                                UserSession.getSession().saveDateProposalCache();
                                // The review prompt appears at most once. It needs the session
                                // flag still unset and a response with
                                // showDateConfirmationPromptReview true; the flag is then set.
                                if (!UserSession.getSession().isShowDateConfirmationPromptReviewed()
                                        && response.has("showDateConfirmationPromptReview")
                                        && JSONUtil.getBoolean(response, "showDateConfirmationPromptReview")) {
                                    promptAppstoreDialog("dateConfirmationPromptReview", getString(R.string.prompt_review_dateConfirmation));
                                    UserSession.getSession().setShowDateConfirmationPromptReviewed(true);
                                }
                                // When neither user is premium, the screen just closes. Otherwise
                                // a chat dialog using confirmJumpChatListener is offered, unless
                                // the match is already in free-text chat mode, in which case the
                                // screen closes.
                                if (!UserSession.getSession().isPremiumUser() && !profileMatchModel.getbProfile().isPremiumUser()) {
                                    finishFragment();
                                    return;
                                }
                                if (!profileMatchModel.isFreeTextChatMode()) {
                                    showAlertDialog(getString(R.string.app_name), String.format(getString(R.string.chat_dialog_message), profileMatchModel.getbProfile().getUserObjectName()), getString(R.string.cancel), getString(R.string.ok), confirmJumpChatListener);
                                } else {
                                    finishFragment();
                                }
                            } else {
                                // Failure messages are matched by substring in this order: version
                                // conflict, past time, unavailable booking, plain message list,
                                // and finally displayMessage.
                                try {
                                    String msgs = response.getString("messages");
                                    Log.e(getClass(), "error msg:" + msgs);
                                    // On error.version, a dialog is shown whose OK button reloads
                                    // the proposal with GetDateProposal, which then closes this
                                    // screen.
                                    if (msgs.contains("error.version")) {
                                        showAlertDialog(
                                                getString(R.string.oops),
                                                getString(R.string.propose_set_submited),
                                                getString(R.string.ok),
                                                new AlertListener() {

                                                    @Override
                                                    public void onRightClick(
                                                            Dialog dialog) {
                                                        DialogUtils.showProgressLoading(getActivity());
                                                        GetDateProposal(dateProposal.id);
                                                        dialog.dismiss();
                                                    }

                                                    @Override
                                                    public void onLeftClick(
                                                            Dialog dialog) {
                                                    }

                                                    @Override
                                                    public void onDismiss(DialogInterface dialogInterface) {
                                                        removePreviousDialog("alert_dialog");
                                                    }
                                                });
                                        return;
                                    }
                                    // The field name found in the message picks the slot word for
                                    // date_time_future. If none matches, msg stays empty and the
                                    // toast gets empty text.
                                    if (msgs.contains("error.mustBeFuture")) {
                                        String msg = "";
                                        if (msgs.contains("firstChoiceDateTime")) {
                                            msg = String
                                                    .format(getString(R.string.date_time_future),
                                                            "First");
                                        } else if (msgs.contains("secondChoiceDateTime")) {
                                            msg = String
                                                    .format(getString(R.string.date_time_future),
                                                            "Second");
                                        } else if (msgs.contains("thirdChoiceDateTime")) {
                                            msg = String
                                                    .format(getString(R.string.date_time_future),
                                                            "Third");
                                        }
                                        myToast.show(getActivity(), msg);
                                        return;
                                    }
                                    // An unavailable booking reuses the date_time_future string,
                                    // filled with the unavailable text.
                                    if (msgs.contains("error.booking.unavailable")) {
                                        String showMsg = String
                                                .format(getString(R.string.date_time_future),
                                                        getString(R.string.dpc_unavailable));
                                        myToast.show(getActivity(), showMsg);
                                        return;
                                    }

                                    // Messages that contain false but no error. key are read as a
                                    // JSON array of key|text entries and joined with newlines.
                                    // Example: ["a|Bad time","b|Full"] shows Bad time, a newline,
                                    // then Full. An entry without a bar adds an empty line.
                                    if (msgs.contains("false") && !msgs.contains("error.")) {
                                        JSONArray listMsg = response.getJSONArray("messages");
                                        String finalMsg = "";
                                        for (int i = 0, size = listMsg.length(); i < size; i++) {
                                            String currentMsg = "";
                                            // each message is "key|text"; only the text is shown
                                            String[] msg = listMsg.get(i).toString().split("[|]");
                                            if (msg.length > 1) {
                                                currentMsg = msg[1];
                                            }
                                            if (i < size - 1) {
                                                currentMsg = currentMsg + "\n";
                                            }
                                            finalMsg = finalMsg + currentMsg;
                                        }
                                        myToast.showLongTime(getActivity(), finalMsg);
                                        return;
                                    }
                                    // getString throws JSONException when displayMessage is
                                    // missing, and the catch below turns that into the generic
                                    // error toast.
                                    String displayMessage = response.getString("displayMessage");
                                    if (StringUtil.isEmpty(displayMessage)) {
                                        myToast.show(getActivity(), R.string.error_occurred);
                                    } else {
                                        myToast.show(getActivity(), displayMessage);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    myToast.show(getActivity(), R.string.error_occurred);
                                }
                            }
                        }
                    }

                    // Any transport or HTTP failure shows the generic error toast.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        myToast.show(getActivity(), R.string.error_occurred);
                        if (isStop()) {
                            return;
                        }
                    }

                    // Hides any progress dialog once the request ends, whether it succeeded or
                    // failed.
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        DialogUtils.hideProgressLoading();
                    }

                });

    }

    /**
     * Posts a new mobile number for the current user's profile. The number is written into the
     * cached profile and saved only on success, so the old number stays cached after a failure.
     */
    private void postMobile(final String mobile) {
        String authenticate = UserSession.getSession().getAuthenticate();
        String respondingProfileId = UserSession.getSession().getProfileId();
        LolaRestClient.postMobile(getActivity(), authenticate,
                respondingProfileId, mobile,
                new CheckableAsyncHttpResponseHandler(getActivity()) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (isStop()) {
                            return;
                        }
                        if (response != null) {
                            Log.e(getClass(), "postMobile:" + response.toString());
                            boolean statusResponse = JSONUtil.getBoolean(
                                    response, "success");
                            if (statusResponse) {
                                UserSession.getSession().getUserProfile()
                                        .setMobileNumber(mobile);
                                UserSession.getSession().saveUserProfileCache();
                            } else {
                                myToast.show(getActivity(), R.string.error_occurred);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        // Logs the error body only when the server returned one.
                        if (errorResponse != null)
                            Log.e(getClass(), errorResponse.toString());
                        myToast.show(getActivity(), R.string.error_occurred);
                        if (isStop()) {
                            return;
                        }
                    }

                });

    }

    /**
     * Handles sync broadcasts while the fragment is resumed. Only action 23 is acted on; any other
     * action, or an intent without extras, is ignored.
     */
    private class DataChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                int action = bundle
                        .getInt("action");
                switch (action) {
                    case 23:
                        // After the sync, an empty activity group list means no location can be
                        // offered, so only a server-error toast is shown. Otherwise
                        // DateActivityGroupFragment opens at the location step, reusing this
                        // fragment's arguments with isUpdate set.
                        DialogUtils.hideProgressLoading();
                        if (UserSession.getSession().getDateActivityGroup()
                                .isEmpty()) {
                            myToast.show(getActivity(),
                                    R.string.message_server_error);
                        } else {
                            setTrack("button:datebook:repropose");
                            Fragment dateActivityGroupFragment = new DateActivityGroupFragment();
                            Bundle bundle1 = getArguments();
                            bundle1.putBoolean("isUpdate", true);
                            bundle1.putInt("status",
                                    DateActivityGroupFragment.STATUS_LOCATION);
                            dateActivityGroupFragment.setArguments(bundle1);
                            mMainActivity.switchContent(
                                    dateActivityGroupFragment,
                                    "TAG_BACK_TEXT"
                                            + getString(R.string.pick_a_location));
                        }
                        break;
                }
            }
        }
    }

    /**
     * Reloads the date proposal from the server and closes this screen.
     *
     * @param dateID
     */
    private void GetDateProposal(final String dateID) {
        // Logs under the SynchronizeDataService class tag.
        Log.e(SynchronizeDataService.class, "update_DateProposal");
        String authenticate = UserSession.getSession().getAuthenticate();
        DialogUtils.showProgressLoading(getActivity());
        LolaRestClient.getDateProposal(dateID,
                authenticate, new CheckableAsyncHttpResponseHandler(getActivity()) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (isStop()) {
                            return;
                        }
                        if (response != null) {
                            Log.e(getClass(), response.toString());
                            // The parsed proposal replaces both the field and the session map
                            // entry under the same id. onResume is then called directly, which
                            // registers the receiver and posts initData, and finishFragment
                            // follows.
                            dateProposal = JSONConvert
                                    .parseDateProposal(response);
                            UserSession.getSession().getDateProposal()
                                    .put(dateID, dateProposal);
                            onResume();
                            finishFragment();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        myToast.show(getActivity(), R.string.error_occurred);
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
     * Used after a confirmed reply when a chat dialog is offered. Both buttons close the screen.
     * The right button also selects navigator 4, which requires the host activity to be a
     * MainActivity.
     */
    private AlertListener confirmJumpChatListener = new AlertListener() {
        @Override
        public void onRightClick(Dialog dialog) {
            dialog.dismiss();
            finishFragment();
            ((MainActivity) getActivity()).setSelectedNavigator(4);
        }

        @Override
        public void onLeftClick(Dialog dialog) {
            dialog.dismiss();
            finishFragment();
        }

        @Override
        public void onDismiss(DialogInterface dialogInterface) {

        }
    };

    /**
     * Counts the messages in the cached conversation with the matched profile and returns true
     * only when there is at least one. Any exception along the lookup chain is logged to
     * Crashlytics and leaves the count at zero, giving false.
     */
    private boolean hasChattedBefore() {
        boolean result = false;
        int size = 0;
        try {
            size = UserSession
                    .getSession()
                    .getChatConversations()
                    .get(profileMatchModel.getbProfile().getId())
                    .getArrMessageModels().size();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        if (size > 0) {
            result = true;
        }
        return result;
    }
}
