/*
 * Shows one section of a date book (pending, upcoming or feedback date proposals) in a
 * pinned-section list, chosen by the "type" argument read in onCreate. onCreateView inflates the
 * layout, and initViews hands off to initListView, which dispatches on type to one of three update
 * methods. Each of them shows an empty-state panel when the list is null or empty, or else builds
 * or refreshes the matching adapter and installs its item click listener. Pending and upcoming
 * clicks first run checkbProfileIsExist, which may attach the matched profile, and then open a
 * detail fragment through switchContent; feedback clicks post an EventBus event instead.
 */
package co.bririnix.fragment.datebook;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import co.bririnix.AppApplication;
import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.activities.MainActivity;
import co.bririnix.adapters.DatebookFeedbackAdapter;
import co.bririnix.adapters.DatebookPinnedSectionAdapter;
import co.bririnix.gui.listview.PinnedSectionListView;
import co.bririnix.models.DateProposal;
import co.bririnix.models.EventBusRefreshDateBook;
import co.bririnix.models.ProfileMatchModel;
import co.bririnix.utils.Log;
import co.bririnix.utils.MyToast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class DateBookListFragment extends Fragment implements View.OnClickListener {

	/**
	 * Adapters are kept across updates so that a non-empty one can be refreshed with setData
	 * instead of being rebuilt.
	 */
	private DatebookPinnedSectionAdapter upcomingAdapter = null;
	private DatebookPinnedSectionAdapter pendingAdapter = null;
	private DatebookFeedbackAdapter feedbackAdapter = null;
    private List<DateProposal> dateProposals = new ArrayList<>();
	/**
	 * Compared against the proposal category in jumpToUpcomingPage.
	 */
	public final static String CONFIRMED = "Confirmed";

	/**
	 * These three values are matched against the "type" argument; FEEDBACK is also sent in
	 * EventBusRefreshDateBook.
	 */
	private final int PENDING = 1;
	private final int UPCOMING = 2;
	private final int FEEDBACK = 3;
	/**
	 * Stays -1 when there are no arguments, so no dispatch case matches and no list or empty state
	 * is set up.
	 */
	private int type = -1;

	private PinnedSectionListView lv;
	private LinearLayout feedbackLayout;
	private TextView feedbackNoteTv;
	private TextView feedbackNoteBtn;
	private LinearLayout feedbackNoteLayout;
	private LinearLayout contentLayout;
	private LinearLayout nullContentLayout;
	private TextView nullContentTv;
	private ImageView nullContentImageView;
	/**
	 * Passed unchanged to the feedback adapter; the list views do not use them.
	 */
	private int submmitedSize = 0;
	private int opposingSize = 0;
	/**
	 * Created only in onCreate when arguments exist; otherwise it stays null.
	 */
	private MyToast myToast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Without arguments the fields keep their defaults: an empty list, type -1 and a null
		// myToast.
		if (getArguments() == null) {
			super.onCreate(savedInstanceState);
			return;
		}

		Bundle bundle = getArguments();
		// Unchecked cast of the serialized list; a null result is logged and kept, and the update
		// methods treat null like an empty list.
		dateProposals = (List<DateProposal>) bundle
				.getSerializable("datebook");
		if (dateProposals == null) {
			Log.e(getClass(), "");
		}
		// getInt gives 0 for a missing key, and 0 matches none of the three section types.
		type = bundle.getInt("type");
		submmitedSize = bundle.getInt("submmitedSize");
		opposingSize = bundle.getInt("opposingSize");
		myToast = new MyToast();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.e(getClass(), "On Pause");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_datebooklist, container,
				false);
		// The list is filled during view creation, because initViews ends by calling initListView.
		initViews(v);

		return v;
	}

	protected void initViews(View v) {
		nullContentLayout = (LinearLayout) v.findViewById(R.id.lay_null_content);
		nullContentTv = (TextView) v.findViewById(R.id.datebook_null_content);
		nullContentImageView = (ImageView) v.findViewById(R.id.datebook_empty_image);
		contentLayout = (LinearLayout) v.findViewById(R.id.layout_content);
		feedbackLayout = (LinearLayout) v.findViewById(R.id.layout_feedback);
		feedbackNoteLayout = (LinearLayout) v
				.findViewById(R.id.layout_feedback_note);
		feedbackNoteTv = (TextView) v.findViewById(R.id.feedback_note_normal);
		feedbackNoteBtn = (TextView) v.findViewById(R.id.feedback_note_btn);
		lv = (PinnedSectionListView) v.findViewById(R.id.lv_content);
		feedbackNoteBtn.setOnClickListener(this);
		initListView();
	}

	public void initListView() {
		switch (type) {
		case PENDING:
			updatePendingList();
			break;
		case UPCOMING:
			updateUpcomingList();
			break;
		case FEEDBACK:
			updateFeedbackList();
			break;
		}
	}

	/**
	 * Replaces the list and reruns the dispatch for this fragment's type; the update methods use
	 * the view fields, so onCreateView must have run first.
	 */
	public void updateListView(List<DateProposal> dateProposals) {
		this.dateProposals = dateProposals;
		switch (type) {
		case PENDING:
			updatePendingList();
			break;
		case UPCOMING:
			updateUpcomingList();
			break;
		case FEEDBACK:
			updateFeedbackList();
			break;
		}
	}

	/**
	 * Always rebuilds the feedback section, whatever this fragment's type is, and stores the new
	 * sizes for the adapter.
	 */
	public void updateListView(List<DateProposal> dateProposals,
			int submmitedSize, int opposingSize) {
		this.submmitedSize = submmitedSize;
		this.opposingSize = opposingSize;
		this.dateProposals = dateProposals;
		updateFeedbackList();
	}

	private final AdapterView.OnItemClickListener feedbackListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
            // The row position is used directly as an index into dateProposals; proposals whose
            // type field is 1 are ignored.
            DateProposal dateProposal = dateProposals.get(position);
			if (dateProposal != null && dateProposal.type != 1) {
				EventBus.getDefault().post(
						new EventBusRefreshDateBook(dateProposal, FEEDBACK));
			}
		}

	};

	private void updateFeedbackList() {
		if (dateProposals == null || dateProposals.isEmpty()) {
			showNullContentLayout(FEEDBACK);
			return;
		}
		int feedbackListSize = dateProposals.size();
		Log.i(getClass(), "feedbackList=" + feedbackListSize);
		contentLayout.setVisibility(View.VISIBLE);
		nullContentLayout.setVisibility(View.GONE);
		feedbackLayout.setVisibility(View.VISIBLE);
		// A missing or empty adapter is replaced with a new one, while a non-empty one gets the
		// new data in place; setAdapter runs either way.
		if (feedbackAdapter == null || feedbackAdapter.isEmpty()) {
			feedbackAdapter = new DatebookFeedbackAdapter(getActivity(),
					dateProposals, submmitedSize, opposingSize);
		} else {
			feedbackAdapter.setData(dateProposals, submmitedSize, opposingSize);
		}
		lv.setAdapter(feedbackAdapter);
		lv.setOnItemClickListener(feedbackListener);
	}

	private final AdapterView.OnItemClickListener pendingListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
            // Unlike the other two listeners, this one checks for a null or empty list before
            // indexing.
            DateProposal dateProposal = null;
			if (dateProposals != null && dateProposals.size() > 0) {
				dateProposal = dateProposals.get(position);
			}
			if (dateProposal != null && dateProposal.type != 1) {
				jumpToPendingPage(dateProposal);
			}
		}
	};

	private void updatePendingList() {
		if (dateProposals== null || dateProposals.isEmpty()) {
			showNullContentLayout(PENDING);
			return;
		}
		int pendingListSize = dateProposals.size();
		Log.e(getClass(), "pendingList=" + pendingListSize);
		contentLayout.setVisibility(View.VISIBLE);
		nullContentLayout.setVisibility(View.GONE);
		feedbackLayout.setVisibility(View.GONE);
		if (pendingAdapter == null || pendingAdapter.isEmpty()) {
			pendingAdapter = new DatebookPinnedSectionAdapter(getActivity(),
					dateProposals, DatebookPinnedSectionAdapter.TYPE.PENDING);
		} else {
			pendingAdapter.setData(dateProposals);
		}
		lv.setAdapter(pendingAdapter);
		lv.setOnItemClickListener(pendingListener);
	}

	private final AdapterView.OnItemClickListener upcomingListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
            DateProposal dateProposal = dateProposals.get(position);
			if (dateProposal != null && dateProposal.type != 1) {
				jumpToUpcomingPage(dateProposal);
			}
		}
	};

	private void updateUpcomingList() {
		if (dateProposals == null || dateProposals.isEmpty()) {
			showNullContentLayout(UPCOMING);
			return;
		}
		int upcomingListSize = dateProposals.size();
		Log.i(getClass(), "upcomingList=" + upcomingListSize);
		contentLayout.setVisibility(View.VISIBLE);
		nullContentLayout.setVisibility(View.GONE);
		feedbackLayout.setVisibility(View.GONE);
		// The upcoming section uses the adapter's CONFIRMED mode.
		if (upcomingAdapter == null || upcomingAdapter.isEmpty()) {
			upcomingAdapter = new DatebookPinnedSectionAdapter(getActivity(),
					dateProposals, DatebookPinnedSectionAdapter.TYPE.CONFIRMED);
		} else {
			upcomingAdapter.setData(dateProposals);
		}
		lv.setAdapter(upcomingAdapter);
		lv.setOnItemClickListener(upcomingListener);
	}

	@Override
	public void onClick(View v) {
		// Hides the note panel, shows the plain note text and stores true as the feedback note
		// status in the session.
		if (v.getId() == R.id.feedback_note_btn) {
			feedbackNoteLayout.setVisibility(View.GONE);
			feedbackNoteTv.setVisibility(View.VISIBLE);
			UserSession.getSession().setFeedbackNoteStatus(true);
		}

	}

	/**
	 * Does nothing if checkbProfileIsExist reports no matched profile, and does nothing if the
	 * fragment is detached, because getString and getActivity need an attached fragment.
	 */
	public void jumpToPendingPage(DateProposal dateProposal) {
		Bundle bundle = new Bundle();
		if (checkbProfileIsExist(dateProposal)) {
			return;
		}
		if (isAdded()) {
			Fragment fragment = new DateBookPendingFragment();
            int datePivSize = 1;
			String title = "";
			// When the current user is the responding profile, the detail opens with type 1 and a
			// title naming the match; otherwise it opens with type 2 and the fixed pending title.
			if (dateProposal.respondingProfileId.equals(UserSession.getSession().getProfileId())) {
				datePivSize = 1;
				setTrack("route:datebook:pending:you:detail");
                // If the name lookup throws, the title stays empty and the tag becomes just
                // "TAG_BACK_TEXT".
                try{
                    title = String.format(getString(R.string.datebook_edit),
                            dateProposal.profileMatchModel.getbProfile()
                                    .getUserObjectName());
				}catch (Exception e){
                }
			} else {
				datePivSize = 2;
				title = getString(R.string.pending_to_match);
				setTrack("route:datebook:pending:match:detail");
			}
			// A rejected proposal adds the "rejecteddate" flag and always takes the title naming
			// the match, replacing the pending title. This lookup is outside the try block.
			if (dateProposal.rejected) {
				bundle.putBoolean("rejecteddate", true);
				title = String.format(getString(R.string.datebook_edit),
						dateProposal.profileMatchModel.getbProfile()
								.getUserObjectName());
			}
			bundle.putInt("type", datePivSize);
			bundle.putSerializable("date_proposal", dateProposal);
			fragment.setArguments(bundle);
			// The tag serves as both the fragment tag and the back stack name in switchContent.
			switchContent(fragment, "TAG_BACK_TEXT" + title);
		}

	}

	public void jumpToUpcomingPage(DateProposal dateProposal) {
		if (checkbProfileIsExist(dateProposal)) {
			return;
		}
		if (isAdded()) {
			Fragment fragment = new DateBookConfrimedFragment();
			String title = "";
			Bundle bundle = new Bundle();
			boolean datebookcat = false;
			// The comparison is case-sensitive, so status is false only for exactly "Confirmed" or
			// "Upcoming" (the two the upcoming section lists as confirmed). A null category throws here.
			if (dateProposal.category.equals(CONFIRMED) || dateProposal.category.equals(DateBookFragment.UPCOMING)) {
				datebookcat = false;
			} else {
				datebookcat = true;
			}
			setTrack("route:datebook:confirmed:detail");
			bundle.putBoolean("status", datebookcat);
			bundle.putSerializable("date_proposal", dateProposal);
			fragment.setArguments(bundle);
            // If the title cannot be built, switchContent is skipped, so nothing opens; the
            // pending path still opens with an empty title.
            try {
                title = String.format(getString(R.string.datebook_edit),
                        dateProposal.profileMatchModel.getbProfile()
                                .getUserObjectName());
                switchContent(fragment, "TAG_BACK_TEXT" + title);
            }catch(Exception e){}
		}
	}

	protected void setTrack(String key) {
		AppApplication.get().trackUserEvent(key);
	}

	/**
	 * An unmatched type leaves the text unchanged and imgRes at 0. getActivity must be non-null
	 * here.
	 */
	private void showNullContentLayout(int type) {
		int imgRes = 0;
		switch (type) {
		case PENDING:
			nullContentTv.setText(getActivity().getResources().getString(
					R.string.datebook_pending_null_content));
			imgRes = R.drawable.ico_empty_pending;
			break;
		case UPCOMING:
			nullContentTv.setText(getActivity().getResources().getString(
					R.string.datebook_upcoming_null_content));
			imgRes = R.drawable.ico_empty_upcoming;
			break;
		case FEEDBACK:
			nullContentTv.setText(getActivity().getResources().getString(
					R.string.datebook_feedback_null_content));
			imgRes = R.drawable.ico_empty_feedback;
			break;
		}

		Glide.with(this).load(imgRes).error(R.drawable.icon_image_broken)
				.into(nullContentImageView);
		nullContentLayout.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.GONE);
		feedbackLayout.setVisibility(View.GONE);
	}

	// Returns true when the proposal has no matched profile and cannot be opened
	private boolean checkbProfileIsExist(DateProposal dateProposal) {
		try {
			if (dateProposal.profileMatchModel == null) {
				// A missing profile triggers a lookup for later clicks, but this click still
				// returns true and only shows the error toast.
				addbProfileToDateproposal(dateProposal);
				myToast.show(getActivity(), R.string.error_occurred);
				return true;
			}
		} catch (Exception e) {
			// Any exception, such as a null proposal, also triggers the lookup and returns true,
			// without a toast.
			Log.e(getClass(),e.getMessage());
			addbProfileToDateproposal(dateProposal);
			return true;
		}
		return false;
	}

	/**
	 * Fills in dateProposal.profileMatchModel from the session's match map, loading the match
	 * cache first when the map is empty. All exceptions are logged and swallowed.
	 */
	protected void addbProfileToDateproposal(DateProposal dateProposal) {
		try {
			if(UserSession.getSession().getProfileMatches().isEmpty()) {
				UserSession.getSession().getProfileMatchCache();
			}
			Map<String,ProfileMatchModel> profileMatchModelMap = UserSession.getSession().getProfileMatches();
			// The partner is the other side of the proposal. For example, if the user is "A",
			// fromProfileId is "A" and toProfileId is "B", the search looks for a match whose
			// b-profile id is "B".
			String profileId = UserSession.getSession().getProfileId().equals(dateProposal.fromProfileId)?dateProposal.toProfileId:dateProposal.fromProfileId;
			// The first matching entry wins.
			for (Map.Entry<String,ProfileMatchModel> entry :profileMatchModelMap.entrySet()){
				ProfileMatchModel profileMatchModel = entry.getValue();
				if(profileId.equals(profileMatchModel.getbProfile().getId())){
					dateProposal.profileMatchModel = profileMatchModel;
					Log.i(getClass(),"line 471:" + profileMatchModel.getId() + " " + profileMatchModel.getbProfile().getId());
					break;
				}
			}
			if(dateProposal.profileMatchModel != null){
				return;
			}
			// When no match is found, the proposal is stored in the session's date proposal map
			// under its id, after loading the group cache if that map is empty.
			if(UserSession.getSession().getDateProposal().isEmpty()){
				UserSession.getSession().getDateActivityGroupCache();
			}
			UserSession.getSession().getDateProposal().put(dateProposal.id,dateProposal);
		} catch (Exception e) {
			Log.e(getClass(),e.getMessage());
		}
	}

	/**
	 * Registers the fragment with MainActivity, removes any fragment already holding the same tag,
	 * replaces content_frame and pushes the change onto the back stack. It returns the commit id,
	 * or 1 if any step throws, for example when the activity is not a MainActivity.
	 */
	private int switchContent(Fragment fragment, String tag) {
		try {
			((MainActivity) getActivity()).setContent(fragment);
			FragmentTransaction ft = getActivity().getSupportFragmentManager()
					.beginTransaction();
			Fragment matchprofile = getActivity().getSupportFragmentManager()
					.findFragmentByTag(tag);
			if (matchprofile != null) {
				ft.remove(matchprofile);
			}
			ft.replace(R.id.content_frame, fragment, tag);
			ft.addToBackStack(tag);
			return ft.commitAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		}
	}

}
