/*
 * Lets the user pick three date-and-time choices for a date activity and sends them to the server,
 * either as a new date proposal or as a re-proposal of a stored one. initModels reads the fragment
 * arguments to choose the mode, the activity and the match. Each resume posts initData, which
 * fills the venue details and, in update mode, restores the stored choices; getAvailability may
 * fetch reservation slots and pre-fill the choices. Choices are held in dating1 to dating3 as
 * epoch milliseconds, with 0 meaning unset. They are checked when picked and again on submit,
 * before postProposeData or putProposeData update the session cache and switch to the date book.
 */
package co.bririnix.fragment.propose;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.apis.https.CheckableAsyncHttpResponseHandler;
import co.bririnix.apis.https.LolaRestClient;
import co.bririnix.apis.parse.JSONConvert;
import co.bririnix.apis.parse.JSONUtil;
import co.bririnix.dialogs.DialogUtils;
import co.bririnix.dialogs.MobileDialogFragment;
import co.bririnix.fragment.base.BaseFragment;
import co.bririnix.fragment.datebook.DateBookFragment;
import co.bririnix.gui.dialog.DateTimeDialog;
import co.bririnix.listeners.AlertListener;
import co.bririnix.models.DateActivityModel;
import co.bririnix.models.DateProposal;
import co.bririnix.models.ProfileMatchModel;
import co.bririnix.services.SynchronizeDataService;
import co.bririnix.utils.Log;
import co.bririnix.utils.text.DateUtil;
import co.bririnix.utils.text.StringUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment holding the proposal form. isUpdate and STATUS are static, so the values written by
 * initModels stay set after this instance is gone and are shared by every instance.
 */
public class DateProposalCreateOrUpdateFragment extends BaseFragment implements View.OnClickListener {

    /**
     * is update for Proposed
     **/
    public static boolean isUpdate = false;

    /**
     * page link for Proposed
     **/
    public static int STATUS = DateActivityGroupFragment.STATUS_NOMAL;

    /**
     * Line count that the collapsible text views return to when a second tap collapses them;
     * initData and getAvailability pass 3 directly for the first layout.
     */
    private static final int MAX_LINES = 3;
    private final String tag = "";
    /**
     * One hour in milliseconds; CompareDatingTime treats two choices closer together than this as
     * a clash.
     */
    private static final long compareTime = 60 * 60 * 1000;
    /**
     * Match whose other profile, from getbProfile(), is the receiving and responding side of the
     * proposal.
     */
    private ProfileMatchModel profileMatchModel;
    /**
     * Stored proposal in update mode, replaced by the parsed result of GetDateProposal; never set
     * by initModels in create mode.
     */
    private DateProposal dateProposal;

    private FrameLayout ivLayout;
    private LinearLayout openningHourLayout;
    private LinearLayout additionalLayout;
    private LinearLayout availabilityLayout;
    private LinearLayout threeTimesLayout;

    /**
     * Venue shown on screen; getAvailability replaces it with the parsed response, and its
     * availableSlots then decide which validation submit applies.
     */
    private DateActivityModel dateActivityModel;
    private TextView location;
    private TextView address;
    private TextView openhourTv;
    private TextView additionalTv;
    private TextView tapTv;

    private TextView chopeTv;
    private TextView availabilityTv;
    private TextView messageTv;

    private TextView dateTv1;
    private TextView dateTv2;
    private TextView dateTv3;

    private TextView timeTv1;
    private TextView timeTv2;
    private TextView timeTv3;

    private ProgressBar progressBar;
    private ImageView dateActivityIv;

    /**
     * Both this flag and a non-null reservationSource are needed before the reservation label, the
     * availability section and the availability fetch are used.
     */
    private boolean automaticallyPlaceReservation = false;
    private String reservationSource = null;
    /**
     * True once an availability answer has filled this view; until then each resume fetches it.
     */
    private boolean availabilityLoaded = false;


    /**
     * Epoch milliseconds of the three choices; 0 means not chosen, and cheakDateTime refuses
     * submission while any is 0.
     */
    private long dating1 = 0;
    private long dating2 = 0;
    private long dating3 = 0;
    /**
     * Match id that postProposeData's success handler removes from the profile's list of matches
     * without a proposal.
     */
    private String removeID;

    /**
     * Looks up every view in the inflated layout and wires the six date and time labels to this
     * fragment's onClick; the header button is wired later, in initData.
     */
    @Override
    protected void initViews(View view) {
        location = (TextView) view.findViewById(R.id.location);
        address = (TextView) view.findViewById(R.id.address);
        openhourTv = (TextView) view.findViewById(R.id.openhour);
        additionalTv = (TextView) view.findViewById(R.id.additional);

        chopeTv = (TextView) view.findViewById(R.id.chope);
        availabilityTv = (TextView) view.findViewById(R.id.availability);
        tapTv = (TextView) view.findViewById(R.id.tap);
        ivLayout = (FrameLayout) view.findViewById(R.id.layout_iv);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        dateActivityIv = (ImageView) view.findViewById(R.id.iv_dateActivity);
        openningHourLayout = (LinearLayout) view.findViewById(R.id.layout_openinghour);
        additionalLayout = (LinearLayout) view.findViewById(R.id.layout_additional);
        availabilityLayout = (LinearLayout) view.findViewById(R.id.layout_availability);
        threeTimesLayout = (LinearLayout) view.findViewById(R.id.threeTimesLayout);
        messageTv = (TextView) view.findViewById(R.id.message);


        dateTv1 = (TextView) view.findViewById(R.id.date1);
        timeTv1 = (TextView) view.findViewById(R.id.time1);

        dateTv2 = (TextView) view.findViewById(R.id.date2);
        timeTv2 = (TextView) view.findViewById(R.id.time2);

        dateTv3 = (TextView) view.findViewById(R.id.date3);
        timeTv3 = (TextView) view.findViewById(R.id.time3);

        dateTv1.setOnClickListener(this);
        timeTv1.setOnClickListener(this);
        dateTv2.setOnClickListener(this);
        timeTv2.setOnClickListener(this);
        dateTv3.setOnClickListener(this);
        timeTv3.setOnClickListener(this);
    }

    /**
     * Reads mode, status, reservation flags and models from the arguments; with no arguments, or
     * an empty bundle, it returns and every field keeps its previous value.
     */
    @Override
    protected void initModels() {
        Bundle bundle = getArguments();
        if (bundle == null || bundle.isEmpty()) return;

        // Written to static fields, so these values outlive this fragment and are read again by
        // initData, onClick and putProposeData.
        isUpdate = bundle.getBoolean("isUpdate");
        STATUS = bundle.getInt("status");

        //chope API
        automaticallyPlaceReservation = bundle.getBoolean("automaticallyPlaceReservation");
        reservationSource = bundle.getString("reservationSource");

        // Update mode takes the match from the stored proposal; the venue comes from the arguments
        // only when STATUS is STATUS_LOCATION, otherwise from the proposal itself.
        if (isUpdate) {
            setTrack("route:dateActivity:reproposal");
            dateProposal = (DateProposal) bundle.getSerializable("date_proposal");
            if (STATUS == DateActivityGroupFragment.STATUS_LOCATION)
                dateActivityModel = (DateActivityModel) bundle.getSerializable("date_activity");
            else
                dateActivityModel = dateProposal.dateActivity;
            profileMatchModel = dateProposal.profileMatchModel;
        } else {
            // Create mode has no stored proposal, so the match and the venue both come straight
            // from the arguments.
            setTrack("route:dateActivity:createDateProposal");
            profileMatchModel = (ProfileMatchModel) bundle.getSerializable("profile_match");
            dateActivityModel = (DateActivityModel) bundle.getSerializable("date_activity");
        }
    }

    /**
     * Only inflates and looks up views; the models they show are read later in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_propose_datingtime_set, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews runs in onCreateView and initModels here, so both views and models exist
        // before onResume fills them. A new view and its models have no availability yet.
        initModels();
        availabilityLoaded = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Posted so the fill runs after the current message. It runs on every resume, and in
        // update mode it reloads the choices from the stored proposal each time. Availability is
        // fetched until one answer has arrived, so its pre-fill does not replace picked times.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                initData();

                //chope api
                if (automaticallyPlaceReservation && reservationSource != null && !availabilityLoaded) {
                    getAvailability();
                }
            }
        });

    }

    /**
     * Names which of the three choices checkDatingTime(TimeSelect) has just received.
     */
    private enum TimeSelect {Dating1, Dating2, Dating3}

    /**
     * Fills the screen from dateActivityModel and, in update mode, from dateProposal; it runs on
     * every resume and again after availability arrives, so each step resets state rather than
     * adding to it.
     */
    private void initData() {

        // The header button belongs to the activity, so its label and listener are set again each
        // time; the listener routes its click to this fragment's baseTextBtn case.
        if (isUpdate)
            mMainActivity.getmBaseTextHeaderBtn().setText(R.string.update);
        else
            mMainActivity.getmBaseTextHeaderBtn().setText(R.string.send);

        mMainActivity.getmBaseTextHeaderBtn().setOnClickListener(this);

        location.setText(dateActivityModel.locationName);
        address.setText(dateActivityModel.locationAddress);

        // Empty additional information hides its section; otherwise the text shows three lines
        // with an ellipsis and a tap toggles the full text.
        if (StringUtil.isEmpty(dateActivityModel.additionalInformation)) {
            additionalLayout.setVisibility(View.GONE);
        } else {
            additionalTv.setText(dateActivityModel.additionalInformation);
            Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Brandon_med.otf");
            additionalTv.setTypeface(font);
            additionalTv.setMaxLines(3);
            additionalTv.setEllipsize(TextUtils.TruncateAt.END);
            // A new listener replaces the old one on every initData call, so its flag starts true
            // again and the text is treated as collapsed; the first tap expands it, the second
            // collapses it.
            additionalTv.setOnClickListener(new View.OnClickListener() {

                Boolean flag = true;

                @Override
                public void onClick(View v) {
                    if (flag) {
                        flag = false;
                        additionalTv.setEllipsize(null);
                        additionalTv.setSingleLine(flag);   // display entire text
                    } else {
                        flag = true;
                        // display only 3 lines
                        additionalTv.setEllipsize(TextUtils.TruncateAt.END);
                        additionalTv.setMaxLines(MAX_LINES);
                    }
                }
            });
            additionalLayout.setVisibility(View.VISIBLE);
        }

        // An empty URL or the literal text "null" hides the image frame; otherwise the progress
        // bar shows until Glide reports a result.
        if (StringUtil.isEmpty(dateActivityModel.imageUrl)
                || "null".equals(dateActivityModel.imageUrl)) {
            ivLayout.setVisibility(View.GONE);
        } else {
            ivLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);

            Glide.with(this)
                    .load(dateActivityModel.imageUrl)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .error(R.drawable.icon_image_broken)
                    .into(dateActivityIv);
        }

        // Loaded once here and used for the opening hours and for the reservation label below.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Brandon_med.otf");
        // Empty opening hours hide the section, with "-" left in the text view.
        if (StringUtil.isEmpty(dateActivityModel.openingHours)) {
            openhourTv.setText("-");
            openningHourLayout.setVisibility(View.GONE);
        } else {
            openhourTv.setText(dateActivityModel.openingHours);
            openningHourLayout.setVisibility(View.VISIBLE);
            openhourTv.setTypeface(font);
            openhourTv.setMaxLines(3);
            openhourTv.setEllipsize(TextUtils.TruncateAt.END);
            // Same expand and collapse toggle as the additional information, with a fresh flag
            // each time initData runs.
            openhourTv.setOnClickListener(new View.OnClickListener() {

                Boolean flag = true;

                @Override
                public void onClick(View v) {
                    if (flag) {
                        flag = false;
                        openhourTv.setEllipsize(null);
                        openhourTv.setSingleLine(flag);   // display entire text
                    } else {
                        flag = true;
                        openhourTv.setEllipsize(TextUtils.TruncateAt.END);
                        openhourTv.setMaxLines(MAX_LINES);
                    }
                }
            });
        }

        // The reservation label and the availability section show only when both reservation
        // values are set; getAvailability may hide the section again, depending on the slots it
        // receives.
        if (automaticallyPlaceReservation && reservationSource != null) {
            chopeTv.setTypeface(font);
            chopeTv.setVisibility(View.VISIBLE);
            availabilityLayout.setVisibility(View.VISIBLE);
        } else {
            chopeTv.setVisibility(View.GONE);
            availabilityLayout.setVisibility(View.GONE);
        }


        // Each stored choice earlier than now plus four hours is cleared to 0 and its labels are
        // left as they are; later choices are shown. For example, a choice stored for three hours
        // from now becomes 0 and must be picked again before submit.
        if (isUpdate) {
            long minTime = new Date().getTime() + (60 * 60 * 1000 * 4); //now + 4h

            dating1 = Long.parseLong(dateProposal.firstChoiceDateTime);
            if (dating1 < minTime)
                dating1 = 0;
            else
                setDatingTime(dateProposal.firstChoiceDateTime, dateTv1, timeTv1);

            dating2 = Long.parseLong(dateProposal.secondChoiceDateTime);
            if (dating2 < minTime)
                dating2 = 0;
            else
                setDatingTime(dateProposal.secondChoiceDateTime, dateTv2, timeTv2);

            dating3 = Long.parseLong(dateProposal.thirdChoiceDateTime);
            if (dating3 < minTime)
                dating3 = 0;
            else
                setDatingTime(dateProposal.thirdChoiceDateTime, dateTv3, timeTv3);
        }
    }

    /**
     * Formats the millisecond string with DateUtil and splits it on "@"; the part before goes to
     * the date label and the part after to the time label, both turned black to mark a chosen
     * value.
     */
    private void setDatingTime(String firstChoiceDateTime, TextView date, TextView time) {
        String[] s = DateUtil.getFormatDateTime(firstChoiceDateTime).split("@");
        date.setTextColor(getResources().getColor(R.color.black));
        time.setTextColor(getResources().getColor(R.color.black));
        date.setText(s[0].trim());
        time.setText(s[1].trim());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the three choices to the unset value 0 when the fragment is destroyed.
        dating1 = dating2 = dating3 = 0;
    }

    /**
     * True when the two times are less than compareTime apart, a difference of zero included. For
     * example, 10:00 and 10:30 differ by 1,800,000 ms and clash, while 10:00 and 11:00 differ by
     * exactly 3,600,000 ms and pass.
     */
    private boolean CompareDatingTime(long dating1, long dating2) {
        long compare = dating1 - dating2;
        if (Math.abs(compare) == 0 || Math.abs(compare) < compareTime) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks the choice just picked against only the first other choice that is set, in the order
     * of the branches. For Dating1 it compares with dating2 when that is nonzero and looks at
     * dating3 only when dating2 is 0; pass is true when no clash is found.
     */
    private boolean checkDatingTime(TimeSelect timeSelect) {
        boolean pass = true;
        switch (timeSelect) {
            case Dating1:
                if (dating2 != 0) {
                    if (!CompareDatingTime(dating1, dating2)) {
                        pass = true;
                    } else {
                        pass = false;
                    }
                } else if (dating3 != 0) {
                    if (!CompareDatingTime(dating1, dating3)) {
                        pass = true;
                    } else {
                        pass = false;
                    }
                } else {
                    pass = true;
                }
                break;
            case Dating2:
                if (dating1 != 0) {
                    if (!CompareDatingTime(dating1, dating2)) {
                        pass = true;
                    } else {
                        pass = false;
                    }
                } else if (dating3 != 0) {
                    if (!CompareDatingTime(dating2, dating3)) {
                        pass = true;
                    } else {
                        pass = false;
                    }
                } else {
                    pass = true;
                }
                break;
            case Dating3:
                if (dating1 != 0) {
                    if (!CompareDatingTime(dating1, dating3)) {
                        pass = true;
                    } else {
                        pass = false;
                    }
                } else if (dating2 != 0) {
                    if (!CompareDatingTime(dating2, dating3)) {
                        pass = true;
                    } else {
                        pass = false;
                    }
                } else {
                    pass = true;
                }
                break;
        }

        // When the activity lists slots (text containing ":"), the clash result is ignored and the
        // pick is accepted, since getAvailability itself can set all three choices to the same
        // slot.
        if (dateActivityModel.availableSlots == null || "".equals(dateActivityModel.availableSlots) || !dateActivityModel.availableSlots.contains(":"))
            return pass;
        else
            return true;
    }


    /**
     * Submit-time check of all three pairs, run only after cheakDateTime has confirmed all are
     * nonzero. Each clash clears the earlier choice of the pair, greys its labels and makes the
     * result false.
     */
    private boolean checkDatingTime() {
        boolean pass = true;

        if (CompareDatingTime(dating1, dating2)) {
            setDatingTimeNull(R.string.option1, dateTv1, timeTv1);
            dating1 = 0;
            pass = false;
        }
        // If the first check already cleared dating1, this one compares 0 with an epoch time,
        // which is far more than an hour away, so choice 1 is not reported twice.
        if (CompareDatingTime(dating1, dating3)) {
            setDatingTimeNull(R.string.option1, dateTv1, timeTv1);
            dating1 = 0;
            pass = false;
        }

        if (CompareDatingTime(dating2, dating3)) {
            setDatingTimeNull(R.string.option2, dateTv2, timeTv2);
            dating2 = 0;
            pass = false;
        }

        return pass;
    }

    /**
     * Greys both labels and puts the placeholder string for that option into each, marking the
     * choice as unset.
     */
    private void setDatingTimeNull(int resId, TextView date, TextView time) {
        date.setTextColor(getResources().getColor(R.color.gray_std));
        time.setTextColor(getResources().getColor(R.color.gray_std));
        date.setText(resId);
        time.setText(resId);
    }


    /**
     * Start time for the picker: the latest chosen time plus one hour, or now plus four hours when
     * none is set. For example, with dating1 at 10:00, dating2 at 0 and dating3 at 12:00, dating
     * starts at 10:00, becomes 12:00 and returns 13:00.
     */
    private long getDatingTime() {
        long dating = dating1;

        if (dating1 < dating2) {
            dating = dating2;
        }

        if (dating3 >= dating) {
            dating = dating3;
        }

        if (dating == 0)
            dating = new Date().getTime() + (60 * 60 * 1000 * 4);
        else
            dating += 60 * 60 * 1000;

        return dating;
    }

    /**
     * True when the time lies inside one of the comma-separated slots. Each slot is a day, then ":
     * ", then either a start and end time joined by "-" or a single time, parsed with an
     * English-locale day-month-year and 12-hour pattern.
     */
    private boolean validateWithin(long time) {

        String[] arr = dateActivityModel.availableSlots.split(",");
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy h:mm a", new Locale("EN"));
        for (String s : arr) {
            s = s.trim();
            String time1 = s.split(": ")[0];
            String time2 = s.split(": ")[1];
            try {
                Date startDate = formatter.parse(time1 + " " + time2.split("-")[0]);
                if (time2.contains("-")) {
                    Date endDate = formatter.parse(time1 + " " + time2.split("-")[1]);
                    // Ranges include both ends, so a time equal to the start or the end passes; a
                    // single-time slot only matches that exact millisecond.
                    if (time <= endDate.getTime() && time >= startDate.getTime()) {
                        return true;
                    }
                } else {
                    if (time == startDate.getTime()) {
                        return true;
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * The header button submits the form; each date or time label opens the picker for its own
     * choice.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.baseTextBtn:

                // All three choices must be set; the first missing one gets its placeholder and
                // the submission stops.
                if (!cheakDateTime()) {
                    myToast.show(getActivity(), R.string.datetime_number_limit);
                    return;
                }

                // Earliest allowed time is now plus four hours, or simply now when the activity
                // lists available slots; the first choice below it is cleared and the submission
                // stops there.
                long minTime = new Date().getTime() + (60 * 60 * 1000 * 4); //now + 4h

                //check is null
                if (!StringUtil.isEmpty(dateActivityModel.availableSlots))
                    minTime = new Date().getTime();

                if (dating1 < minTime) {
                    dating1 = 0;
                    setDatingTimeNull(R.string.option1, dateTv1, timeTv1);

                    myToast.show(getActivity(), R.string.time_not_currect);
                    return;
                }

                if (dating2 < minTime) {
                    dating2 = 0;

                    setDatingTimeNull(R.string.option2, dateTv2, timeTv2);
                    myToast.show(getActivity(), R.string.time_not_currect);
                    return;
                }

                if (dating3 < minTime) {
                    dating3 = 0;
                    setDatingTimeNull(R.string.option3, dateTv3, timeTv3);
                    myToast.show(getActivity(), R.string.time_not_currect);
                    return;
                }

                // With a slot list, every choice must fall inside a slot; without one, the choices
                // must be at least an hour apart from each other.
                String ss = dateActivityModel.availableSlots;
                //validate with chope
                if (ss != null && !"".equals(ss) && ss.contains(":")) {
                    if(!validateWithin(dating1)||!validateWithin(dating2)||!validateWithin(dating3)){
                        myToast.show(getActivity(), R.string.dpc_no_within_available);
                        return;
                    }
                }else {
                    if(!checkDatingTime()) {
                        myToast.show(getActivity(), R.string.propose_time_not_correct);
                        return;
                    }
                }


                // Before sending, a dialog asks for a mobile number prefilled from the profile; an
                // empty entry shows a toast and keeps the dialog open.
                final String oldMobile = UserSession.getSession().getUserProfile().getMobileNumber();
                removePreviousDialog("alert_dialog");
                MobileDialogFragment.newInstance(mMainActivity,oldMobile,new MobileDialogFragment.AlertListener() {
                    @Override
                    public void onRightClick(Dialog dialog, String mobile) {
                        if(StringUtil.isEmpty(mobile)){
                            myToast.show(getActivity(),R.string.toast_phone);
                        }else {
                            // A changed number is posted on its own, without waiting for a reply,
                            // and the proposal request is sent right after it.
                            if(!mobile.equals(oldMobile)){
                                postMobile(mobile);
                            }

                            // The static isUpdate decides between a re-proposal of the stored
                            // proposal and a new one.
                            if (isUpdate)
                                putProposeData();
                            else
                                postProposeData();

                            dialog.dismiss();
                        }
                    }
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        removePreviousDialog("alert_dialog");
                    }
                }).show(mFragmentManager, "alert_dialog");

                break;

            case R.id.time1:
            case R.id.date1:

                // The picker opens at the current choice, or at getDatingTime when the choice is
                // unset. A start equal to another choice moves one hour later, for example 13:00
                // equal to dating2 becomes 14:00, and becomes 15:00 if dating3 is 14:00.
                long time1=0;
                if (dating1 == 0) {
                    time1 = getDatingTime();
                } else {
                    time1 = dating1;
                }

                if(time1 == dating2){
                    time1 += 60 * 60 * 1000;
                }

                if(time1 == dating3){
                    time1 += 60 * 60 * 1000;
                }

                // The choice is stored first, then checked: too close to now, or clashing with
                // another choice, clears it and keeps the dialog open; only a pass shows the
                // picked text and dismisses the dialog.
                new DateTimeDialog(mMainActivity, time1, new DateTimeDialog.onClickOKBtn() {
                    @Override
                    public void OK(final Dialog dialog, long mCalendar, String date, String time) {
                        dating1 = mCalendar;

                        if (checkTimeisClose(mCalendar)) {
                            dating1 = 0;
                            setDatingTimeNull(R.string.option1, dateTv1, timeTv1);
                            return;
                        }

                        if (checkDatingTime(TimeSelect.Dating1)) {
                            dateTv1.setTextColor(mMainActivity.getResources().getColor(R.color.black));
                            timeTv1.setTextColor(mMainActivity.getResources().getColor(R.color.black));
                            dateTv1.setText(date);
                            timeTv1.setText(time);
                            dialog.dismiss();
                        } else {
                            dating1 = 0;
                            setDatingTimeNull(R.string.option1, dateTv1, timeTv1);
                        }
                    }
                }).show();
                break;

            case R.id.time2:
            case R.id.date2:

                // Same flow as choice 1, but the start time is not moved when it equals another
                // choice.
                long time2=0;
                if (dating2 == 0) {
                    time2 = getDatingTime();
                }else {
                    time2 = dating2;
                }

                new DateTimeDialog(mMainActivity, time2, new DateTimeDialog.onClickOKBtn() {
                    @Override
                    public void OK(final Dialog dialog, long mCalendar, String date, String time) {
                        dating2 = mCalendar;

                        if (checkTimeisClose(mCalendar)) {
                            dating2 = 0;
                            setDatingTimeNull(R.string.option2, dateTv2, timeTv2);
                            return;
                        }

                        if (checkDatingTime(TimeSelect.Dating2)) {
                            dateTv2.setTextColor(mMainActivity.getResources().getColor(R.color.black));
                            timeTv2.setTextColor(mMainActivity.getResources().getColor(R.color.black));
                            dateTv2.setText(date);
                            timeTv2.setText(time);
                            dialog.dismiss();
                        } else {
                            dating2 = 0;
                            setDatingTimeNull(R.string.option2, dateTv2, timeTv2);
                        }
                    }
                }).show();
                break;
            case R.id.time3:
            case R.id.date3:

                // Same flow again for the third choice, also without moving a start time equal to
                // another choice.
                long time3=0;
                if (dating3 == 0) {
                    time3 = getDatingTime();
                }else {
                    time3 = dating3;
                }

                new DateTimeDialog(mMainActivity, time3, new DateTimeDialog.onClickOKBtn() {
                    @Override
                    public void OK(final Dialog dialog, long mCalendar, String date, String time) {
                        dating3 = mCalendar;

                        if (checkTimeisClose(mCalendar)) {
                            dating3 = 0;
                            setDatingTimeNull(R.string.option3, dateTv3, timeTv3);
                            return;
                        }

                        if (checkDatingTime(TimeSelect.Dating3)) {
                            dateTv3.setTextColor(mMainActivity.getResources().getColor(R.color.black));
                            timeTv3.setTextColor(mMainActivity.getResources().getColor(R.color.black));
                            dateTv3.setText(date);
                            timeTv3.setText(time);
                            dialog.dismiss();
                        } else {
                            dating3 = 0;
                            setDatingTimeNull(R.string.option3, dateTv3, timeTv3);
                        }
                    }
                }).show();
                break;
        }
    }

    /**
     * Returns false at the first unset choice, after showing that choice's placeholder, so only
     * one missing choice is marked per call.
     */
    private boolean cheakDateTime() {
        if (dating1 == 0) {
            setDatingTimeNull(R.string.option1, dateTv1, timeTv1);
            return false;
        }

        if (dating2 == 0) {
            setDatingTimeNull(R.string.option2, dateTv2, timeTv2);
            return false;
        }
        if (dating3 == 0) {
            setDatingTimeNull(R.string.option3, dateTv3, timeTv3);
            return false;
        }
        return true;
    }
    /**
     * False only when none of the three choices is set, in which case the first choice's
     * placeholder is shown.
     */
    private boolean cheakAllDateTimeIsNull() {
        //cheak all is null
        if (dating1 == 0 && dating2 == 0 && dating3 == 0) {
            setDatingTimeNull(R.string.option1, dateTv1, timeTv1);
            return false;
        }
        return true;
    }

    /**
     * True, with a toast, when a picked time is earlier than the minimum. When both reservation
     * values are set it returns false for every time, and the submit check applies the minimum
     * instead.
     */
    private boolean checkTimeisClose(long mCalendar) {
        //chope api
        if(automaticallyPlaceReservation && reservationSource != null)
            return false;

        long minTime = new Date().getTime() + (60 * 60 * 1000 * 4); //now + 4h

        //check is null
        if (!StringUtil.isEmpty(dateActivityModel.availableSlots))
            minTime = new Date().getTime();

        if (mCalendar < minTime) {
            myToast.show(getActivity(), R.string.propose_time_too_close);
            return true;
        }
        return false;
    }

    /**
     * Builds the request body and a matching local DateProposal, posts it, and on success stores
     * the proposal in the session cache, updates the unread count and leads to the date book.
     */
    private void postProposeData() {
        String cacheProfileId = UserSession.getSession().getProfileId();
        String authenticate = UserSession.getSession().getAuthenticate();

        JSONObject proposalJson = new JSONObject();
        final DateProposal dateProposal = new DateProposal();

        try {
            // A JSONException from any put is caught and logged, and the request still goes out
            // with the fields added before it.
            proposalJson.put("fromProfileId", cacheProfileId);

            // Without a match id or another profile, the method returns inside the try block and
            // no request is sent.
            if (profileMatchModel.getId() == null || profileMatchModel.getbProfile() == null)
                return;

            proposalJson.put("toProfileId", profileMatchModel.getbProfile().getId());

            proposalJson.put("respondingProfileId", profileMatchModel.getbProfile().getId());

            proposalJson.put("confirmedChoice", "0");

            // Choices are sent as decimal strings of epoch milliseconds, while putProposeData
            // sends them as numbers.
            proposalJson.put("firstChoiceDateTime", dating1 + "");
            proposalJson.put("secondChoiceDateTime", dating2 + "");
            proposalJson.put("thirdChoiceDateTime", dating3 + "");
            proposalJson.put("dateActivityId", dateActivityModel.id);

            if(!StringUtil.isEmpty(reservationSource))
                proposalJson.put("reservationSource", reservationSource);

            proposalJson.put("cancelled", false);
            proposalJson.put("rejected", false);


            // The local copy mirrors the body and is marked Pending; the id and version are filled
            // in later from the response.
            dateProposal.category = "Pending";
            dateProposal.confirmedChoice = "0";

            dateProposal.createdOn = new Date().getTime() + "";
            dateProposal.updateOn = new Date().getTime() + "";
            dateProposal.dateActivity = dateActivityModel;

            dateProposal.firstChoiceDateTime = dating1 + "";
            dateProposal.secondChoiceDateTime = dating2 + "";
            dateProposal.thirdChoiceDateTime = dating3 + "";
            dateProposal.fromProfileId = cacheProfileId;
            dateProposal.profileMatchModel = profileMatchModel;
            dateProposal.respondingProfileId = profileMatchModel.getbProfile().getId();
            dateProposal.toProfileId = profileMatchModel.getbProfile().getId();
            removeID = dateProposal.profileMatchModel.getId();
            dateProposal.cancelled = false;
            dateProposal.rejected = false;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(getClass(), proposalJson.toString());

        // The handler's isStop() check returns early, before the response touches any views or the
        // cache.
        LolaRestClient.postDateProposal(getActivity(), authenticate, proposalJson.toString(), new CheckableAsyncHttpResponseHandler(getActivity()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (isStop())
                    return;

                if (response != null) {
                    Log.i(getClass(), response.toString());
                    if (JSONUtil.getBoolean(response, "success")) {
                        //post data success

                        String alertContent = String.format(getString(R.string.date_proposal_send_notice), profileMatchModel.getbProfile().getUserObjectName());

                        // The server's id and version are copied into the local copy before
                        // caching it, so a later re-proposal sends the current version.
                        dateProposal.version = JSONUtil.getString(response, "version");
                        dateProposal.id = JSONUtil.getString(response, "id");

                        UserSession.getSession().getDateProposal().put(dateProposal.id, dateProposal);
                        UserSession.getSession().saveDateProposalCache();

                        // removeID is the match id set while building the body, so this match
                        // leaves the list of matches without a proposal.
                        if (removeID != null && !removeID.equals("")) {
                            removeNoDateMatch(removeID);
                        }

                        mMainActivity.setNavigatorUnreadCount();

                        showAlertDialog(getString(R.string.date_proposal_send), alertContent, getString(R.string.ok), new AlertListener() {
                            @Override
                            public void onRightClick(Dialog dialog) {
                                // Pops this fragment, then switches to a new date book fragment
                                // with group 1 selected.
                                mFragmentManager.popBackStack();
                                DateBookFragment.selectGroup = 1;
                                DateBookFragment fragment = new DateBookFragment();
                                mMainActivity.switchContent(fragment, "TAG_MENU_BOTTOM" + (mMainActivity.getResources().getString(R.string.datebook)));

                                dialog.dismiss();
                            }

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                removePreviousDialog("alert_dialog");
                            }

                            @Override
                            public void onLeftClick(Dialog dialog) {

                            }
                        });
                    } else {
                        //error
                        try {
                            // The messages value is read as a string and matched by substring to
                            // choose the message shown.
                            String error_str = response.getString("messages");
                            Log.e(getClass(), "error msg:" + error_str);
                            // A version conflict offers a reload of the stored proposal; this
                            // reads the fragment's field rather than the local copy, and that
                            // field is null in create mode.
                            if (error_str.contains("error.version")) {
                                showAlertDialog(getString(R.string.oops), getString(R.string.propose_set_submited), getString(R.string.ok), new AlertListener() {
                                    @Override
                                    public void onRightClick(Dialog dialog) {
                                        // A new proposal has no stored one to reload.
                                        if (DateProposalCreateOrUpdateFragment.this.dateProposal != null)
                                            GetDateProposal(DateProposalCreateOrUpdateFragment.this.dateProposal.id);
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        removePreviousDialog("alert_dialog");
                                    }

                                    @Override
                                    public void onLeftClick(Dialog dialog) {

                                    }
                                });
                            } else if (error_str.contains("error.mustBeFuture")) {


                                // The field name inside the message picks the ordinal for the
                                // toast; if none matches, the toast text stays empty.
                                String dateStr = "";
                                if (error_str.contains("firstChoiceDateTime")) {
                                    dateStr = String.format(getString(R.string.date_time_future), getString(R.string.first));
                                } else if (error_str.contains("secondChoiceDateTime")) {
                                    dateStr = String.format(getString(R.string.date_time_future), getString(R.string.second));
                                } else if (error_str.contains("thirdChoiceDateTime")) {
                                    dateStr = String.format(getString(R.string.date_time_future), getString(R.string.third));
                                }
                                myToast.show(getActivity(), dateStr);
                            } else if (error_str.contains("error.booking.unavailable")) {
                                String dateStr = getString(R.string.date_time_future);
                                dateStr = String.format(dateStr, getString(R.string.dpc_unavailable));
                                myToast.show(getActivity(), dateStr);
                            } else if (error_str.contains("false") && !error_str.contains("error.")) {
                                //CHOPE

                                JSONArray array = response.getJSONArray("messages");
                                int size = array.length();
                                String str = "";
                                for (int i = 0; i < size; i++) {
                                    String temp[] = array.get(i).toString().split("[|]");
                                    String temp1 = temp.length > 1 ? temp[1] : "";
                                    temp1 = i < size - 1 ? temp1 + "\n" : temp1;
                                    str += temp1;
                                }

                                myToast.showLongTime(getActivity(), str);
                            } else {
                                // Falls back to the server's displayMessage, or a generic error
                                // when it is empty; a missing key throws, and the catch below only
                                // logs it.
                                String displayMessage = response.getString("displayMessage");
                                if (StringUtil.isEmpty(displayMessage)) {
                                    myToast.show(getActivity(), R.string.error_occurred);
                                } else {
                                    myToast.show(getActivity(), displayMessage);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Only the string-body failure is handled here, with a log and a generic error toast.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable e) {
                super.onFailure(statusCode, headers, responseString, e);
                Log.e(getClass(), statusCode + "\n" + responseString);
                myToast.show(getActivity(), R.string.error_occurred);
            }

            // Runs after success or failure, so the progress loading is hidden either way.
            @Override
            public void onFinish() {
                super.onFinish();
                DialogUtils.hideProgressLoading();
            }
        });

    }

    /**
     * remove match list
     *
     * @param id
     */
    public void removeNoDateMatch(String id) {
        // Removes the first entry equal to id from the list the profile returns and then stops; a
        // null or empty list does nothing.
        List<String> list = UserSession.getSession().getUserProfile().getProfileMatchIdsNoDateProposal();

        if (list == null || list.size() <= 0)
            return;

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(id)) {
                list.remove(i);
                return;
            }
        }
    }

    /**
     * Sends the three choices, the stored version and a repropose flag for the stored proposal's
     * id. On success it updates that proposal object in place, caches it and goes straight to the
     * date book, with no alert.
     */
    private void putProposeData() {
        String cacheProfileId = UserSession.getSession().getProfileId();
        String authenticate = UserSession.getSession().getAuthenticate();
        JSONObject proposalJson = new JSONObject();

        try {
            proposalJson.put("firstChoiceDateTime", dating1);
            proposalJson.put("secondChoiceDateTime", dating2);
            proposalJson.put("thirdChoiceDateTime", dating3);
            // The stored proposal's version is sent; an error.version reply leads to the reload
            // dialog below.
            proposalJson.put("version", dateProposal.version);
            proposalJson.put("respondingProfileId", profileMatchModel.getbProfile().getId());
            proposalJson.put("fromProfileId", cacheProfileId);
            proposalJson.put("toProfileId", profileMatchModel.getbProfile().getId());
            proposalJson.put("repropose", true);

            if(!StringUtil.isEmpty(reservationSource))
                proposalJson.put("reservationSource", reservationSource);

            // In STATUS_LOCATION, where the venue is being changed, the body also carries the new
            // activity id and a confirmedChoice entry.
            if (STATUS == DateActivityGroupFragment.STATUS_LOCATION) {
                proposalJson.put("confirmedChoice", null);
                proposalJson.put("dateActivityId", dateActivityModel.id);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        LolaRestClient.putDateProposal(getActivity(), dateProposal.id, authenticate, proposalJson.toString(), new CheckableAsyncHttpResponseHandler(getActivity()) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (isStop())
                    return;

                if (response != null) {
                    Log.e(getClass(), "response:" + response.toString());
                    // On success the stored proposal is changed in place, so any other holder of
                    // the same object sees the new times, version and Pending category.
                    if (JSONUtil.getBoolean(response, "success")) {
                        //post data success

                        dateProposal.firstChoiceDateTime = dating1 + "";
                        dateProposal.secondChoiceDateTime = dating2 + "";
                        dateProposal.thirdChoiceDateTime = dating3 + "";
                        dateProposal.category = "Pending";
                        dateProposal.version = JSONUtil.getString(response, "version");
                        dateProposal.id = JSONUtil.getString(response, "id");
                        dateProposal.fromProfileId = cacheProfileId;
                        dateProposal.toProfileId = profileMatchModel.getbProfile().getId();
                        dateProposal.respondingProfileId = profileMatchModel.getbProfile().getId();
                        dateProposal.category = "Pending";
                        dateProposal.reservationSource = reservationSource;

                        // Only a venue change resets the confirmed choice to "0" and attaches the
                        // new activity to the proposal.
                        if (STATUS == DateActivityGroupFragment.STATUS_LOCATION) {
                            dateProposal.confirmedChoice = "0";
                            dateProposal.dateActivity = dateActivityModel;
                        }

                        // The session map is keyed by the id just returned by the server,
                        // replacing any entry under that id.
                        DateProposal item = dateProposal;
                        UserSession.getSession().getDateProposal().put(item.id, item);
                        UserSession.getSession().saveDateProposalCache();

                        mFragmentManager.popBackStack();
                        DateBookFragment.selectGroup = 1;
                        DateBookFragment fragment = new DateBookFragment();
                        mMainActivity.switchContent(fragment, "TAG_MENU_BOTTOM" + (mMainActivity.getResources().getString(R.string.datebook)));
                    } else {
                        //error
                        try {
                            String error_str = response.getString("messages");
                            Log.e(getClass(), "error msg:" + error_str);
                            // The reload shows the progress loading before GetDateProposal, which
                            // shows it again itself.
                            if (error_str.contains("error.version")) {
                                showAlertDialog(getString(R.string.oops), getString(R.string.propose_set_submited), getString(R.string.ok), new AlertListener() {
                                    @Override
                                    public void onRightClick(Dialog dialog) {
                                        DialogUtils.showProgressLoading(getActivity());
                                        GetDateProposal(dateProposal.id);
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        removePreviousDialog("alert_dialog");
                                    }

                                    @Override
                                    public void onLeftClick(Dialog dialog) {

                                    }
                                });
                            } else if (error_str.contains("error.mustBeFuture")) {
                                String dateStr = "";
                                if (error_str.contains("firstChoiceDateTime")) {
                                    dateStr = String.format(getString(R.string.date_time_future), getString(R.string.first));
                                } else if (error_str.contains("secondChoiceDateTime")) {
                                    dateStr = String.format(getString(R.string.date_time_future), getString(R.string.second));
                                } else if (error_str.contains("thirdChoiceDateTime")) {
                                    dateStr = String.format(getString(R.string.date_time_future), getString(R.string.third));
                                }
                                myToast.show(getActivity(), dateStr);
                            } else if (error_str.contains("error.booking.unavailable")) {
                                String dateStr = getString(R.string.date_time_future);
                                dateStr = String.format(dateStr, getString(R.string.dpc_unavailable));

                                myToast.show(getActivity(), dateStr);
                            } else if (error_str.contains("false") && !error_str.contains("error.")) {
                                //CHOPE

                                JSONArray array = response.getJSONArray("messages");
                                int size = array.length();
                                String str = "";
                                for (int i = 0; i < size; i++) {
                                    String temp[] = array.get(i).toString().split("[|]");
                                    String temp1 = temp.length > 1 ? temp[1] : "";
                                    temp1 = i < size - 1 ? temp1 + "\n" : temp1;
                                    str += temp1;
                                }

                                myToast.showLongTime(getActivity(), str);
                            } else {
                                String displayMessage = response.getString("displayMessage");
                                if (StringUtil.isEmpty(displayMessage)) {
                                    myToast.show(getActivity(), R.string.error_occurred);
                                } else {
                                    myToast.show(getActivity(), displayMessage);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // The JSON failure variant only calls super, so a failed update shows no toast here.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, error, errorResponse);
                if (isStop())
                    return;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                DialogUtils.hideProgressLoading();
            }
        });
    }

    /**
     * Fetches one proposal by id, replaces both the fragment's field and the session entry, then
     * reruns the resume fill so the screen shows the fetched choices.
     */
    private void GetDateProposal(String dateProposalId) {
        Log.e(SynchronizeDataService.class, "update_DateProposal");
        String authenticate = UserSession.getSession().getAuthenticate();

        DialogUtils.showProgressLoading(getActivity());
        LolaRestClient.getDateProposal(dateProposalId, authenticate, new CheckableAsyncHttpResponseHandler(getActivity()) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (isStop())
                    return;

                if (response != null) {
                    Log.e(getClass(), response.toString());
                    DateProposal dateProposal = JSONConvert.parseDateProposal(response);
                    DateProposalCreateOrUpdateFragment.this.dateProposal = dateProposal;
                    // The session map is keyed by the requested id rather than the id parsed from
                    // the response.
                    UserSession.getSession().getDateProposal().put(dateProposalId, DateProposalCreateOrUpdateFragment.this.dateProposal);
                    // Cleared so that the rerun resume fetches availability again, when the
                    // reservation values allow it.
                    availabilityLoaded = false;

                    // Calling onResume directly runs super.onResume and posts initData again, the
                    // same as a real resume.
                    onResume();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, error, errorResponse);
                if (isStop())
                    return;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                DialogUtils.hideProgressLoading();
            }
        });
    }


    /**
     * Posts a changed mobile number for this profile; on success the session profile takes the new
     * number, so the next dialog is prefilled with it.
     */
    private void postMobile(final String mobile) {
        String authenticate = UserSession.getSession().getAuthenticate();
        String profileId = UserSession.getSession().getProfileId();

        LolaRestClient.postMobile(getActivity(), authenticate, profileId, mobile, new CheckableAsyncHttpResponseHandler(getActivity()){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if(isStop())
                    return;

                if(response != null){
                    Log.i(getClass(), "putMobile:"+response.toString());
                    if(JSONUtil.getBoolean(response,"success")){
                        UserSession.getSession().getUserProfile().setMobileNumber(mobile);
                    }else {
                        myToast.show(getActivity(),R.string.error_occurred);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                // The error toast is shown before the isStop() check, so it appears even when the
                // handler reports stopped.
                super.onFailure(statusCode, headers, e, errorResponse);
                myToast.show(getActivity(),R.string.error_occurred);
                if(isStop())
                    return;
            }
        });
    }


    /**
     * chope api
     */
    private void getAvailability() {
        // Fetches the activity's availability, replaces dateActivityModel with the parsed
        // response, updates the availability views and pre-fills the choices, then reruns
        // initData.
        Log.e(DateProposalCreateOrUpdateFragment.class, "getAvailability");
        String authenticate = UserSession.getSession().getAuthenticate();

        // With no activity model it returns before the progress loading is shown.
        if(dateActivityModel == null)
            return;

        String dateActivityId = dateActivityModel.id;
        DialogUtils.showProgressLoading(getActivity());
        LolaRestClient.getAvailability(dateActivityId, authenticate, new CheckableAsyncHttpResponseHandler(getActivity()) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (isStop())
                    return;

                if (response != null) {
                    Log.e(getClass(), response.toString());
                    // The whole venue model is replaced, and availabilityLoaded is set even if
                    // parsing gives null, so later resumes do not fetch again.
                    dateActivityModel = JSONConvert.parseDateActivity(response);
                    availabilityLoaded = true;

                    if(dateActivityModel != null){
                        String s = dateActivityModel.availableSlots;

                        // No slots: a message replaces the availability section and the three
                        // choice rows.
                        if(StringUtil.isEmpty(s)){
                            availabilityLayout.setVisibility(View.GONE);
                            messageTv.setText(getString(R.string.dpc_no_available_slots));
                            messageTv.setVisibility(View.VISIBLE);
                            threeTimesLayout.setVisibility(View.GONE);

                        }else if (s.contains(":")) {
                            String[] arr = s.split(",");
                            final int line = arr.length;

                            SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy h:mm a", new Locale("EN"));
                            int count = 0;
                            for (String s1 : arr) {
                                s1 = s1.trim();
                                String time1 = s1.split(": ")[0];
                                String time2 = s1.split(": ")[1];

                                String time = time1 + " " + time2.split("-")[0];
                                try {
                                    long milliseconds = formatter.parse(time).getTime();
                                    if (time2.contains("-")) {
                                        // For a range slot, the pre-filled time is the start plus
                                        // one hour; a single-time slot is used as it is.
                                        milliseconds += 60 * 60 * 1000;
                                    }

                                    if (count == 0) {
                                        setDatingTime(String.valueOf(milliseconds), dateTv1, timeTv1);
                                        setDatingTime(String.valueOf(milliseconds), dateTv2, timeTv2);
                                        setDatingTime(String.valueOf(milliseconds), dateTv3, timeTv3);

                                        dating1 = dating2 = dating3 = milliseconds;

                                    } else if (count == 1) {
                                        setDatingTime(String.valueOf(milliseconds), dateTv2, timeTv2);
                                        setDatingTime(String.valueOf(milliseconds), dateTv3, timeTv3);

                                        dating2 = dating3 = milliseconds;

                                    } else if (count == 2) {
                                        setDatingTime(String.valueOf(milliseconds), dateTv3, timeTv3);

                                        dating3 = milliseconds;
                                        break;
                                    }

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // A slot that fails to parse still takes up its place in the
                                // cascade, because count grows after the catch.
                                count++;
                            }

                            // Slots separated by ", " are shown one per line; slots joined by a
                            // bare comma stay on one line.
                            if (s.contains(",")) {
                                s = s.replaceAll(", ", "\n");
                                availabilityTv.setText(s);
                            } else {
                                availabilityTv.setText(s);
                            }

                            messageTv.setVisibility(View.GONE);
                            threeTimesLayout.setVisibility(View.VISIBLE);

                            availabilityLayout.setVisibility(View.VISIBLE);

                            // The tap hint shows only when there are more than two slots.
                            if(line>2)
                                tapTv.setVisibility(View.VISIBLE);
                            else
                                tapTv.setVisibility(View.GONE);

                            Typeface font = Typeface.createFromAsset(getActivity().getAssets(),
                                    "fonts/Brandon_med.otf");
                            availabilityTv.setTypeface(font);
                            availabilityTv.setMaxLines(3);
                            availabilityTv.setEllipsize(TextUtils.TruncateAt.END);
                            // Same expand and collapse toggle as initData's, which also hides the
                            // tap hint while expanded and shows it again on collapse when there
                            // are more than two slots.
                            availabilityTv.setOnClickListener(new View.OnClickListener() {

                                Boolean flag = true;

                                @Override
                                public void onClick(View v) {
                                    if (flag) {
                                        flag = false;

                                        availabilityTv.setEllipsize(null);
                                        availabilityTv.setSingleLine(flag);   // display entire text
                                        tapTv.setVisibility(View.GONE);
                                    } else {
                                        flag = true;
                                        availabilityTv.setEllipsize(TextUtils.TruncateAt.END);
                                        availabilityTv.setMaxLines(MAX_LINES);
                                        if(line>2)
                                            tapTv.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        } else {
                            // Slot text without ":" is shown as a plain message, and the choice
                            // rows and tap hint are hidden.
                            availabilityLayout.setVisibility(View.GONE);
                            messageTv.setText(s);
                            messageTv.setVisibility(View.VISIBLE);
                            threeTimesLayout.setVisibility(View.GONE);
                            tapTv.setVisibility(View.GONE);
                        }
                    }

                    // Runs after the pre-fill; in update mode initData then puts back every stored
                    // choice that is at least four hours away, over the pre-filled value.
                    initData();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, error, errorResponse);
                if (isStop())
                    return;

            }

            // The string-body failure only calls super, without the isStop() check.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
                super.onFailure(statusCode, headers, responseString, e);

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Hides the progress loading shown before the request, whatever the outcome.
                DialogUtils.hideProgressLoading();
            }
        });
    }
}
