/*
 * Builds a four-page date book screen from the date proposals held in the user session. initData
 * sorts the session map into sub-lists. The init*List methods then assemble the pending, upcoming
 * and feedback pages from those sub-lists, adding header rows. initFragments and initPager rebuild
 * the child pages and the tabs. Finally the unread badges on tabs 1 and 2 are set. initModels then
 * opens the page or feedback dialog that a notification in the arguments points to. EventBus
 * events re-run this pipeline or open the dialog, and quick feedback sent to the server moves a
 * proposal between feedback groups and refreshes page 3.
 */
package co.bririnix.fragment.datebook;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import co.bririnix.AppApplication;
import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.apis.https.CheckableAsyncHttpResponseHandler;
import co.bririnix.apis.https.LolaRestClient;
import co.bririnix.apis.parse.JSONUtil;
import co.bririnix.dialogs.DateProposeCheckDialogFragment;
import co.bririnix.dialogs.DialogUtils;
import co.bririnix.fragment.base.BaseFragment;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.models.DateProposal;
import co.bririnix.models.EventBusRefreshDateBook;
import co.bririnix.models.ProfileMatchModel;
import co.bririnix.utils.Log;
import co.bririnix.utils.MessageEvent;
import co.bririnix.utils.hardware.KeyboardUtil;

import com.google.android.material.tabs.TabLayout;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class DateBookFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Tag used both when showing the quick-feedback dialog and when removing it through
     * removePreviousDialog, so both must use this same value.
     */
    public static final String DATEPROPOSAL_DIALOG_TAG = "rating_dialog";

    /**
     * Only type 3 is acted on here, which opens the feedback dialog for the carried proposal;
     * every other type is ignored by this handler.
     */
    @Subscribe
    public void onEventMainThread(EventBusRefreshDateBook datebook) {
        int type = datebook.getType();
        if (type == 3) {
            showFeedBackDialog(datebook.getDateProposal());
        }
    }

    /**
     * Category strings are matched against DateProposal.category with equals, so the match is
     * case-sensitive and exact.
     */
    public static final String CANCELLED = "Cancelled";
    public static final String PENDING = "Pending";
    public static final String UPCOMING = "Upcoming";
    public static final String CONFIRMED = "Confirmed";

    /**
     * Index of the selected page: 0 meet-up, 1 pending, 2 upcoming, 3 feedback. It is static, so
     * it outlives this fragment and a new instance reopens on the last tab. It is written by the
     * tab listener and by initModels from a notification type, and read by initPager and
     * initModels.
     */
    public static int selectGroup = 0;

    public static final String PAST = "Past";

    private static final String FEEDBACK = "Feedback";
    public static final String REJECTED = "Rejected";
    /**
     * Loaded in initData and indexed by tab position in initPager and the tab listener.
     */
    public String[] datebookTitle;

    private RelativeLayout loadingLayout;
    private ViewPager datebookViewPager;
    private TabLayout mTablayout;

    /**
     * Per-page lists handed to the child pages. Each is rebuilt as a new list by its init*List
     * method and holds synthetic header rows mixed with real proposals.
     */
    private List<DateProposal> pendingList = null;
    private List<DateProposal> upcomingList = null;
    private List<DateProposal> feedbackList = null;
    private List<DateProposal> needFeedbackList = null;
    private List<DateProposal> submittedList = null;
    private List<DateProposal> notHappenedList = null;
    private List<DateProposal> oppositeList = null;

    private List<DateProposal> confirmedList = null;
    private List<DateProposal> canceledList = null;
    private List<DateProposal> rejectList = null;

    /**
     * Pending proposals, split by whether the current profile is the responding one (incoming) or
     * not (sent by me).
     */
    private List<DateProposal> toOtherList = null;
    private List<DateProposal> toMeList = null;

    private DateBookViewPagerAdapter pagerAdapter;

    /**
     * Child pages in fixed order, matching selectGroup indices. initModels and updateSubListView
     * cast entries 1 to 3 to DateBookListFragment, so that order must hold. The adapter keeps this
     * same list instance.
     */
    private List<Fragment> dateBooks = new ArrayList<>();
    private DateProposal dateProposal;

    /**
     * The quick-feedback dialog currently shown; it is dismissed and cleared after a successful
     * submit.
     */
    private DateProposeCheckDialogFragment dateproposalCheckDialog = null;

    /**
     * Serves pages straight from the shared list. It returns no page titles because tabs get
     * custom views in initPager. Its saveState returns no saved state, so nothing of the pages is
     * restored through the pager.
     */
    public class DateBookViewPagerAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> datebookList = new ArrayList<>();

        public DateBookViewPagerAdapter(FragmentManager fm, List<Fragment> dateBooks) {
            super(fm);
            // Keeps the caller's list reference, replacing the empty list from the field
            // initializer.
            datebookList = dateBooks;
        }

        @Override
        public Fragment getItem(int position) {
            return datebookList.get(position);
        }

        @Override
        public int getCount() {
            return datebookList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTrack("datebook:list");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Must stay paired with the unregister in onDestroyView; EventBus rejects registering the
        // same subscriber twice.
        EventBus.getDefault().register(this);
        mMainActivity.setContent(this);
        View rootView = inflater.inflate(R.layout.fragment_datebook, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Posted to the handler so the work runs after the current message. initData must come
        // first: it creates the child pages that initModels casts and calls into.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                loadingLayout.setVisibility(View.VISIBLE);
                initData();
                initModels();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        AppApplication.get().callSynchronizeDataService(59);
    }

    @Override
    protected void initModels() {
        // Routes a notification: the proposal id is looked up in the session map and the message
        // type picks the page. For example, "dp:accepted" sets selectGroup to 2 and asks page 2 to
        // jump to that proposal. An unknown type leaves selectGroup unchanged.
        Bundle bundle = getArguments();
        if (bundle != null && !bundle.isEmpty() && bundle.containsKey("message_type")) {
            Map<String, DateProposal> mDateProposal = UserSession.getSession().getDateProposal();
            String dateproposal_id = bundle.getString("dateproposal_id");
            String message_type = bundle.getString("message_type");

            // If the id is not in the session map yet, nothing happens and message_type stays in
            // the arguments, so the next initModels after getDatebookSuccess tries again.
            if (mDateProposal.containsKey(dateproposal_id)) {
                dateProposal = mDateProposal.get(dateproposal_id);
                if (message_type.equals("dp:new") || message_type.equals("dp:reproposed") || message_type.equals("reminder:pending") || message_type.equals("dp:rejected")) {
                    selectGroup = 1;
                } else if (message_type.equals("dp:accepted") || message_type.equals("reminder:accepted") || message_type.equals("dp:cancelled")) {
                    selectGroup = 2;
                } else if (message_type.equals("dp:feedback:new")) {
                    selectGroup = 3;
                }

                // Pages 1 and 2 are asked to jump to the proposal; for group 3 the feedback dialog
                // opens instead.
                switch (selectGroup) {
                    case 1:
                        ((DateBookListFragment) dateBooks.get(1)).jumpToPendingPage(dateProposal);
                        break;
                    case 2:
                        ((DateBookListFragment) dateBooks.get(2)).jumpToUpcomingPage(dateProposal);
                        break;
                    case 3:
                        showFeedBackDialog(dateProposal);
                        break;
                }
                // Removing the type makes the notification act once, so later refreshes do not
                // jump again.
                bundle.remove("message_type");
            }
        }

        // Runs with or without a notification, restoring the remembered tab and hiding the loading
        // overlay.
        datebookViewPager.setCurrentItem(selectGroup);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Pushes the current list into a child page. A value of 1, 2 or 3 refreshes that one page, and
     * any other value refreshes all three. Only the full refresh passes the submitted and opposing
     * counts to page 3.
     */
    private void updateSubListView(int type) {
        switch (type) {
            case 3:
                ((DateBookListFragment) dateBooks.get(3)).updateListView(feedbackList);
                break;
            case 1:
                ((DateBookListFragment) dateBooks.get(1)).updateListView(pendingList);
                break;
            case 2:
                ((DateBookListFragment) dateBooks.get(2)).updateListView(upcomingList);
                break;
            default:
                ((DateBookListFragment) dateBooks.get(1)).updateListView(pendingList);
                ((DateBookListFragment) dateBooks.get(2)).updateListView(upcomingList);
                ((DateBookListFragment) dateBooks.get(3)).updateListView(feedbackList, submittedList.size(), oppositeList.size());
                break;
        }
    }

    /**
     * Every call recreates the sub-lists, so repeated calls from refresh or events never
     * accumulate entries.
     */
    private void initData() {
        datebookTitle = getResources().getStringArray(R.array.datebook_title);
        toOtherList = new ArrayList<>();
        toMeList = new ArrayList<>();
        confirmedList = new ArrayList<>();
        canceledList = new ArrayList<>();
        rejectList = new ArrayList<>();
        needFeedbackList = new ArrayList<>();
        submittedList = new ArrayList<>();
        notHappenedList = new ArrayList<>();
        oppositeList = new ArrayList<>();

        Map<String, DateProposal> dateProposalMap = UserSession.getSession().getDateProposal();
        // Empty session map: the cache is loaded and the map read again. If it is still empty, the
        // update marker is cleared and a sync is requested, while the pages are built empty for
        // now.
        if (dateProposalMap.isEmpty()) {
            UserSession.getSession().getDateProposalCache();
            dateProposalMap = UserSession.getSession().getDateProposal();
            if (dateProposalMap.isEmpty()) {
                UserSession.getSession().setUpdateOnDateProprosal(null);
                AppApplication.get().callSynchronizeDataService(24);
            }
        }

        Iterator iter = dateProposalMap.keySet().iterator();
        mMainActivity.setNavigatorUnreadCount();
        while (iter.hasNext()) {
            String proposalId = (String) iter.next();
            DateProposal model = dateProposalMap.get(proposalId);
            // Proposals without a profileMatchModel are skipped completely. The dialog and
            // feedback code read the partner's profile through that field.
            if (model.profileMatchModel != null) {
                if (PENDING.equals(model.category)) {
                    if (model.respondingProfileId.equals(UserSession.getSession().getProfileId())) {
                        toMeList.add(model);
                    } else {
                        toOtherList.add(model);
                    }
                } else {
                    // A rejected non-pending proposal goes only into rejectList, which
                    // initPendingList shows on the pending page; continue skips the other
                    // categories.
                    if (model.rejected) {
                        rejectList.add(model);
                        continue;
                    }
                    if (CONFIRMED.equals(model.category) || UPCOMING.equals(model.category)) {
                        confirmedList.add(model);
                    } else if (CANCELLED.equals(model.category)) {
                        canceledList.add(model);
                    } else if (model.requireFeedback && model.dateHappened != null) {
                        if (model.opposingDateRating > 2 && judgeTime(model) > 0) {
                            oppositeList.add(model);
                        }
                        if (model.dateHappened) {
                            if (model.dateRating > 0) {
                                submittedList.add(model);
                            }
                        } else {
                            notHappenedList.add(model);
                        }
                    }
                }
            }
        }

        // Order matters: the list builders read the sub-lists filled above, initFragments needs
        // their results, initPager needs the new pages, and the badges need the tab views made by
        // initPager.
        initPendingList();
        initUpcomingList();
        initFeedbackList();
        initFragments();
        initPager();
        setDatebookUnreadCount();
    }

    /**
     * A positive result lets initData show the partner's rating. Without a subscription date, or
     * with a confirmedChoice other than "1" to "3", it returns 1. Otherwise it compares the chosen
     * date-time string with the subscription string by String.compareTo, so the order is
     * lexicographic, character by character.
     */
    private int judgeTime(DateProposal model) {
        if (UserSession.getSession().getUserProfile().getSubscribedOn() == null) {
            return 1;
        } else {
            String paramString = null;
            if (model.confirmedChoice.equals("1")) {
                paramString = model.firstChoiceDateTime;
            } else if (model.confirmedChoice.equals("2")) {
                paramString = model.secondChoiceDateTime;
            } else if (model.confirmedChoice.equals("3")) {
                paramString = model.thirdChoiceDateTime;
            } else {
                return 1;
            }
            return paramString.compareTo(UserSession.getSession().getUserProfile().getSubscribedOn());
        }
    }

    /**
     * Parses the text with the pattern yyyy-MM-dd in the default time zone and returns the epoch
     * milliseconds as a decimal string. Text that cannot be parsed throws ParseException.
     */
    public static String dateToStamp(String s) throws ParseException {
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = simpleDateFormat.parse(s);
        long ts = date.getTime();

        res = String.valueOf(ts);

        return res;
    }

    @Override
    protected void initViews(View view) {
        loadingLayout = (RelativeLayout) view.findViewById(R.id.layout_loading);
        loadingLayout.setVisibility(View.VISIBLE);
        datebookViewPager = (ViewPager) view.findViewById(R.id.datebook_pager);
        mTablayout = (TabLayout) view.findViewById(R.id.tabLayout);
        // Extends the pager listener, so super already moves the pager. The override also records
        // the tab in selectGroup and styles the selected tab in orange.
        mTablayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(datebookViewPager) {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                int position = tab.getPosition();
                datebookViewPager.setCurrentItem(position);
                selectGroup = position;
                View customView = tab.getCustomView();
                if (customView != null) {
                    CustomTextView tabView = (CustomTextView) customView.findViewById(R.id.tab_title);
                    tabView.setTextColor(getResources().getColor(R.color.orange));
                    tabView.setBackground(getResources().getDrawable(R.drawable.tab_selected_violet));
                } else {
                    View v = LayoutInflater.from(getContext()).inflate(R.layout.tablayout_tab_text, null);
                    CustomTextView tab_title = (CustomTextView) v.findViewById(R.id.tab_title);
                    tab_title.setTextColor(getResources().getColor(R.color.orange));
                    tab_title.setText(datebookTitle[position]);
                    tab.setCustomView(v);
                    tab_title.setBackground(getResources().getDrawable(R.drawable.tab_selected_violet));
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                CustomTextView textView = (CustomTextView) customView.findViewById(R.id.tab_title);
                textView.setTextColor(getResources().getColor(R.color.white));
                textView.setBackgroundColor(getResources().getColor(R.color.violet));
            }
        });
    }

    /**
     * The remembered tab is read first. setupWithViewPager rebuilds and selects tabs, which runs
     * the listener that writes selectGroup.
     */
    private void initPager() {
        int position = selectGroup;

        pagerAdapter = new DateBookViewPagerAdapter(getChildFragmentManager(), dateBooks);
        // A limit of 3 keeps all four pages alive at once, so the pages that initModels and
        // updateSubListView call into stay created.
        datebookViewPager.setOffscreenPageLimit(3);
        datebookViewPager.setAdapter(pagerAdapter);
        mTablayout.setupWithViewPager(datebookViewPager);

        // One custom tab view per title, each starting in the unselected violet style;
        // mTablayout.getTabAt(i) needs a tab at every title index.
        for (int i = 0; i < datebookTitle.length; i++) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.tablayout_tab_text, null);
            CustomTextView tab_title = (CustomTextView) v.findViewById(R.id.tab_title);
            tab_title.setText(datebookTitle[i]);
            TabLayout.Tab tab = mTablayout.getTabAt(i);
            if (tab.getCustomView() == null) {
                tab_title.setBackgroundColor(getResources().getColor(R.color.violet));
                tab.setCustomView(v);
            }
        }
        // Selecting the remembered tab runs the listener, which turns it orange and stores the
        // index back into selectGroup.
        mTablayout.getTabAt(position).select();
    }

    /**
     * New page fragments are built on every call. Page 0 receives the mutually liked matches;
     * pages 1 to 3 receive type values equal to their index.
     */
    private void initFragments() {
        dateBooks.clear();
        MeetUpFragment meetUpFrag = new MeetUpFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("mutualLikedProfileMatches", (Serializable) buildMutualLikedProfileMatches(UserSession.getSession().getProfileMatches().values()));
        meetUpFrag.setArguments(bundle);
        dateBooks.add(meetUpFrag);
        dateBooks.add(initFragment(pendingList, 1));
        dateBooks.add(initFragment(upcomingList, 2));
        dateBooks.add(initFragment(feedbackList, 3, submittedList.size(), oppositeList.size()));
    }

    /**
     * Keeps matches that both sides marked Liked (case-insensitive), where the partner is not a
     * love assistant and neither side is blocked. Keying by the partner id in a LinkedHashMap
     * leaves one entry per partner. A repeat replaces the value but keeps the first position.
     * Every match must have a b profile, since its id is read before filtering.
     */
    private List<ProfileMatchModel> buildMutualLikedProfileMatches(Collection<ProfileMatchModel> profileMatchModels) {
        Map<String, ProfileMatchModel> mutualLikedModels = new LinkedHashMap<>();
        for (ProfileMatchModel profileMatchModel : profileMatchModels) {
            String aStatus = profileMatchModel.getaProfileMatchStatus();
            String bStatus = profileMatchModel.getbProfileMatchStatus();
            String bId = profileMatchModel.getbProfile().getId();
            if ("Liked".equalsIgnoreCase(aStatus) && "Liked".equalsIgnoreCase(bStatus)) {
                if (!profileMatchModel.getbProfile().isLoveAssistant() && !profileMatchModel.isbBlocked() && !profileMatchModel.isaBlocked()) {
                    mutualLikedModels.put(bId, profileMatchModel);
                }
            }
        }

        List<ProfileMatchModel> data = new ArrayList<>();
        data.addAll(mutualLikedModels.values());
        data = sortProfileMatchByInteractedOn(data);
        return data;
    }

    /**
     * Exchange sort, in place, from largest interactedOn down. For example, [5, 9, 7] first swaps
     * 5 and 9 to [9, 5, 7], then swaps 5 and 7 to [9, 7, 5]. The cost is quadratic and equal
     * values can change order.
     */
    private List<ProfileMatchModel> sortProfileMatchByInteractedOn(List<ProfileMatchModel> profileMatches) {
        int size = profileMatches.size();
        for (int i = 0; i < size - 1; i++) {
            for (int j = i + 1; j < size; j++) {
                if (profileMatches.get(i).getInteractedOn() < profileMatches.get(j).getInteractedOn()) {
                    ProfileMatchModel temp = profileMatches.get(i);
                    profileMatches.set(i, profileMatches.get(j));
                    profileMatches.set(j, temp);
                }
            }
        }
        return profileMatches;
    }

    /**
     * The list goes into the arguments under "datebook" with the page type the child uses to
     * render it.
     */
    private DateBookListFragment initFragment(List<DateProposal> dateBooks, int type) {
        DateBookListFragment datebookListFragment = new DateBookListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("datebook", (Serializable) dateBooks);
        bundle.putInt("type", type);
        datebookListFragment.setArguments(bundle);
        return datebookListFragment;
    }

    /**
     * Same as the two-argument form, plus the submitted and opposing counts the feedback page
     * receives.
     */
    private DateBookListFragment initFragment(List<DateProposal> dateBooks, int mType, final int submmitedSize, final int opposingSize) {
        DateBookListFragment datebookListFragment = new DateBookListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("datebook", (Serializable) dateBooks);
        bundle.putInt("type", mType);
        bundle.putInt("submmitedSize", submmitedSize);
        bundle.putInt("opposingSize", opposingSize);
        datebookListFragment.setArguments(bundle);
        return datebookListFragment;
    }

    /**
     * Each non-empty group is preceded by a synthetic header row with type 1 and a titleType
     * naming it: 1 incoming, 2 sent by me, 3 rejected. Groups are sorted by DateProposal's natural
     * order. For example, two incoming, none sent and one rejected give [header 1, a, b, header 3,
     * r].
     */
    private void initPendingList() {
        pendingList = new ArrayList<>();
        if (!toMeList.isEmpty()) {
            DateProposal toMe = new DateProposal();
            toMe.type = 1;
            toMe.titleType = 1;
            pendingList.add(toMe);
            Collections.sort(toMeList);
            pendingList.addAll(toMeList);
        }
        if (!toOtherList.isEmpty()) {
            DateProposal toOtherDate = new DateProposal();
            toOtherDate.type = 1;
            toOtherDate.titleType = 2;
            pendingList.add(toOtherDate);
            Collections.sort(toOtherList);
            pendingList.addAll(toOtherList);
        }
        if (!rejectList.isEmpty()) {
            DateProposal rejectDate = new DateProposal();
            rejectDate.type = 1;
            rejectDate.titleType = 3;
            pendingList.add(rejectDate);
            Collections.sort(rejectList);
            pendingList.addAll(rejectList);
        }
    }

    /**
     * Headers use titleType 1 for confirmed or upcoming and 2 for cancelled, and each group is
     * sorted before appending.
     */
    private void initUpcomingList() {
        upcomingList = new ArrayList<>();
        if (!confirmedList.isEmpty()) {
            DateProposal confirmedDate = new DateProposal();
            confirmedDate.type = 1;
            confirmedDate.titleType = 1;
            upcomingList.add(confirmedDate);
            Collections.sort(confirmedList);
            upcomingList.addAll(confirmedList);
        }
        if (!canceledList.isEmpty()) {
            DateProposal canceledDate = new DateProposal();
            canceledDate.type = 1;
            canceledDate.titleType = 2;
            upcomingList.add(canceledDate);
            Collections.sort(canceledList);
            upcomingList.addAll(canceledList);
        }
    }

    /**
     * For a non-premium user, the opposing ratings are replaced by one placeholder row with
     * titleType 5. oppositeList is left holding only that row, so initFragments passes an
     * opposingSize of 1 however many ratings existed. Headers use titleType 4 for opposing, 2 for
     * submitted and 3 for not happened.
     */
    private void initFeedbackList() {
        feedbackList = new ArrayList<>();
        if (!oppositeList.isEmpty() && !UserSession.getSession().getUserProfile().isPremiumUser()) {
            oppositeList.clear();
            DateProposal oppositeDate = new DateProposal();
            oppositeDate.type = 1;
            oppositeDate.titleType = 4;
            DateProposal simple = new DateProposal();
            simple.titleType = 5;
            feedbackList.add(oppositeDate);
            oppositeList.add(simple);
            Collections.sort(oppositeList);
            feedbackList.addAll(oppositeList);
        } else if (!oppositeList.isEmpty()) {
            DateProposal oppositeDate = new DateProposal();
            oppositeDate.type = 1;
            oppositeDate.titleType = 4;
            feedbackList.add(oppositeDate);
            Collections.sort(oppositeList);
            feedbackList.addAll(oppositeList);
        }
        if (!submittedList.isEmpty()) {
            DateProposal submittedDate = new DateProposal();
            submittedDate.type = 1;
            submittedDate.titleType = 2;
            feedbackList.add(submittedDate);
            Collections.sort(submittedList);
            feedbackList.addAll(submittedList);
        }
        if (!notHappenedList.isEmpty()) {
            DateProposal notHappenDate = new DateProposal();
            notHappenDate.type = 1;
            notHappenDate.titleType = 3;
            feedbackList.add(notHappenDate);
            Collections.sort(notHappenedList);
            feedbackList.addAll(notHappenedList);
        }
    }

    @Subscribe
    public void onEventMainThread(MessageEvent event) {
        switch (event) {
            case getDatebookSuccess:
                initData();
                initModels();
                DialogUtils.hideProgressLoading();
                break;

            case getDatebookFail:
                DialogUtils.hideProgressLoading();
                break;

            default:
                break;
        }
    }

    /**
     * Rebuilds lists, pages, tabs and badges, but does not re-run notification routing or touch
     * the loading overlay.
     */
    @Override
    public void onRefresh() {
        initData();
    }

    /**
     * Otherwise it shows the quick yes/no dialog with the partner's name and the activity
     * description. A click swaps any loader for one that cannot be dismissed and sends the answer;
     * dismissal removes the dialog by its tag.
     */
    public void showFeedBackDialog(final DateProposal dateProposal) {
        // A non-null dateHappened means feedback was already given, so no dialog is shown. A date
        // that took place opens the detailed questionnaire instead.
        if (dateProposal.dateHappened != null) {
            if (dateProposal.dateHappened) {
                Fragment fragment = new DatebookFeedbackFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("date_proposal", dateProposal);
                fragment.setArguments(bundle);
                mMainActivity.switchContent(fragment, "TAG_BACK_TEXT_TEXT" + String.format(getString(R.string.datebook_edit),
                        dateProposal.profileMatchModel.getbProfile().getUserObjectName()));
            }
            return;
        }
        dateproposalCheckDialog = DateProposeCheckDialogFragment.newInstance(getActivity(),
                dateProposal.profileMatchModel.getbProfile().getUserObjectName(),
                dateProposal.dateActivity.description,
                new DateProposeCheckDialogFragment.AlertListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        removePreviousDialog(DateBookFragment.DATEPROPOSAL_DIALOG_TAG);
                    }

                    @Override
                    public void onClick(Dialog dialog, Boolean yesOrNo, String text, float ratings) {
                        DialogUtils.hideProgressLoading();
                        // This loader stays until onFinish of the request hides it, whatever the
                        // outcome.
                        DialogUtils.showCannotDismissProgressLoading(getActivity());
                        updateDateProposalQuickFeedback(dateProposal, yesOrNo, text, ratings);
                    }

                });
        dateproposalCheckDialog.show(mFragmentManager, DATEPROPOSAL_DIALOG_TAG);
        KeyboardUtil.hideSoftKeyboard(getActivity());
    }

    /**
     * Sends the quick answer for the current user. When the server reports success, the local
     * proposal is updated with the answer and rating and filed into submittedList or
     * notHappenedList. The feedback page is then rebuilt and pushed to page 3, and the dialog is
     * closed.
     */
    private void updateDateProposalQuickFeedback(final DateProposal dateProposal, final Boolean yesOrNo, final String text, final float ratings) {
        LolaRestClient.dateProposalQuickFeedback(getActivity(),
                UserSession.getSession().getAuthenticate(),
                dateProposal.id,
                UserSession.getSession().getUserProfile().getId(),
                yesOrNo, text, ratings, new CheckableAsyncHttpResponseHandler(getActivity()) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        // When isStop() reports true, all UI work for this response is skipped.
                        if (isStop()) {
                            return;
                        }

                        // An HTTP success whose body lacks a true "success" flag is treated as an
                        // error and only shows a toast.
                        if (JSONUtil.getBoolean(response, "success")) {
                            Log.e(getClass(), response.toString());
                            dateProposal.dateHappened = yesOrNo;
                            dateProposal.dateRating = ratings;
                            needFeedbackList.remove(dateProposal);
                            if (yesOrNo) {
                                submittedList.add(dateProposal);
                            } else {
                                notHappenedList.add(dateProposal);
                            }
                            initFeedbackList();
                            // Writing the proposal back into the session map lets the next
                            // initData classify it with its new answer.
                            UserSession.getSession().getDateProposal().put(dateProposal.id, dateProposal);// cache
                            // Refreshes only page 3 with the rebuilt list; the submitted and
                            // opposing counts are not resent.
                            updateSubListView(3);

                            // Any exception from dismissing or removing the dialog is swallowed,
                            // and then the field is left set.
                            try {
                                dateproposalCheckDialog.dismiss();
                                removePreviousDialog(DateBookFragment.DATEPROPOSAL_DIALOG_TAG);
                                dateproposalCheckDialog = null;
                            } catch (Exception e) {

                            }
                        } else {
                            myToast.show(getActivity(), R.string.error_notification);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        if (isStop()) {
                            return;
                        }
                        myToast.show(getActivity(), R.string.error_notification);
                    }

                    // Hides the non-dismissable loader shown in onClick after both success and
                    // failure.
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        DialogUtils.hideProgressLoading();
                    }

                });
    }

    /**
     * Counts incoming pending proposals over the whole session map, including ones without a
     * profileMatchModel that the pages skip. If an exception is thrown, the count reached so far
     * is returned.
     */
    private int getPendingDateProposalCount() {
        int mCount = 0;
        try {
            Collection<DateProposal> dateProposals = UserSession.getSession().getDateProposal().values();
            for (DateProposal dateProposal : dateProposals) {
                if (PENDING.equals(dateProposal.category) && dateProposal.respondingProfileId.equals(UserSession.getSession().getProfileId())) {
                    mCount++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mCount;
    }

    /**
     * Counts Confirmed and Upcoming proposals in the session map, including rejected ones that
     * initData keeps off the upcoming page.
     */
    private int getConfirmedDateProposalCount() {
        int mCount = 0;
        try {
            Collection<DateProposal> dateProposals = UserSession.getSession().getDateProposal().values();
            for (DateProposal dateProposal : dateProposals) {
                if (CONFIRMED.equals(dateProposal.category) || UPCOMING.equals(dateProposal.category)) {
                    mCount++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mCount;
    }

    /**
     * A positive count shows the badge with its number, and zero or less hides it. The tab at
     * index must already have the custom view from initPager with the badge views.
     */
    public void setUnreadNumber(int index, int count) {
        TabLayout.Tab tab = mTablayout.getTabAt(index);
        View customView = tab.getCustomView();
        if (count > 0) {
            customView.findViewById(R.id.datebook_unread_view).setVisibility(View.VISIBLE);
            CustomTextView count_text = (CustomTextView) customView.findViewById(R.id.datebook_unread_count);
            count_text.setText(count + "");
        } else {
            customView.findViewById(R.id.datebook_unread_view).setVisibility(View.GONE);
        }
    }

    /**
     * Tab 1 shows incoming pending proposals and tab 2 confirmed or upcoming ones; the other tabs
     * get no badge here.
     */
    public void setDatebookUnreadCount() {
        setUnreadNumber(1, getPendingDateProposalCount());
        setUnreadNumber(2, getConfirmedDateProposalCount());
    }

}
