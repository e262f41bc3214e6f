/*
 * Shows the user's past matches as a three-column grid, or an empty-state layout when none
 * qualify. onCreateView registers the fragment with the default EventBus, and onDestroyView
 * unregisters it, so events reach it only while its view exists. Each build reads the match map
 * held by UserSession and filters it into pastMatchModels. Taps open either a profile screen with
 * a reconnect option or a question chat. A getProfileMatchesSuccess event rebuilds the grid from
 * the refreshed session data.
 */
package co.bririnix.fragment.pastmatches;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.adapters.PastMatchAdapter;
import co.bririnix.dialogs.DialogUtils;
import co.bririnix.fragment.base.BaseFragment;
import co.bririnix.fragment.messages.QuestionChatFragment;
import co.bririnix.listeners.OnRecyclerViewItemClickListener;
import co.bririnix.models.ProfileMatchModel;
import co.bririnix.utils.MessageEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PastMatchesFragment extends BaseFragment {

	private RecyclerView pastMatchListView;
	private LinearLayout nullContentLayout;
	private List<ProfileMatchModel> pastMatchModels;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTrack("route:pastMatch:list");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Paired with the unregister in onDestroyView, so the subscription lasts exactly as long
		// as the view.
		EventBus.getDefault().register(this);
		View v = inflater.inflate(R.layout.fragment_past_matches, container,
				false);
		// initViews must run first, because initModels toggles the two views it looks up.
		initViews(v);
		initModels();
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}



	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public Context getContext() {
		// Returns what setContext stored. A fragment not built through instance(...) falls back
		// to the context of the host it is attached to.
		return context != null ? context : super.getContext();
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Builds a separate fragment and hands it the context; the fragment this is called on is left
	 * unchanged.
	 */
	public PastMatchesFragment instance(Context context) {
		PastMatchesFragment f = new PastMatchesFragment();
		f.setContext(context);
		return f;
	}

	@Override
	protected void initModels() {
		// The call also replaces pastMatchModels with this same list object, which the click
		// handler below indexes by adapter position.
		List<ProfileMatchModel> listMatchModels = getListProfileMatchByCategory();
		if (listMatchModels != null && !listMatchModels.isEmpty()) {
			nullContentLayout.setVisibility(View.GONE);
			pastMatchListView.setVisibility(View.VISIBLE);
			PastMatchAdapter adapter = new PastMatchAdapter(getContext(), listMatchModels);
			pastMatchListView.setAdapter(adapter);
			adapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					// position indexes pastMatchModels, the very list given to the adapter, so the
					// two stay aligned until the next rebuild replaces both.
					ProfileMatchModel pastModel = pastMatchModels.get(position);
					final Bundle newBundle = new Bundle();
					newBundle.putSerializable("profile_match", pastModel);
					// Reconnectable matches open the profile view with block hidden and reconnect
					// shown. All others open a chat of type 1, whose back tag ends with the other
					// user's name.
					if (pastModel.isReconnectable()) {
						newBundle.putBoolean("profile_show_block", false);
						newBundle.putBoolean("profile_show_reconnect", true);
						PastMatchesViewProfileFragment fragment = new PastMatchesViewProfileFragment();
						fragment.setArguments(newBundle);
						mMainActivity.switchContent(fragment, "TAG_BACK_LOGO_SPARK");
					} else {
						String userName = pastModel.getbProfile().getUserObjectName();
						Fragment fragment = new QuestionChatFragment();
						final String tagString = "TAG_BACK_TEXT" + userName;
						newBundle.putInt("TYPE_CHAT", 1);
						fragment.setArguments(newBundle);
						mMainActivity.switchContent(fragment, tagString);
					}
				}
			});
			RecyclerView.LayoutManager mGridLayout = new GridLayoutManager(getContext(), 3);
			pastMatchListView.setLayoutManager(mGridLayout);

		} else {
			// Reached when no match qualifies, including an empty session map; only the
			// empty-state layout is shown.
			nullContentLayout.setVisibility(View.VISIBLE);
			pastMatchListView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initViews(View v) {
		nullContentLayout = v.findViewById(R.id.lay_null_content);
		pastMatchListView = v.findViewById(R.id.pastmatch_list);
	}


	/**
	 * Keeps a match only if its status is not "Nil", getbProfile() is non-null and that profile is
	 * not a love assistant. For example, with three matches, one "Nil" and one a love assistant,
	 * one remains. Order follows the session map's values().
	 */
	private List<ProfileMatchModel> getListProfileMatchByCategory() {
		pastMatchModels = new ArrayList<>();
		Collection<ProfileMatchModel> lst = UserSession
				.getSession().getProfileMatches().values();
		for (ProfileMatchModel profileMatchModel : lst) {
			if (!"Nil".equals(profileMatchModel.getaProfileMatchStatus()) && null != profileMatchModel.getbProfile() && !profileMatchModel.getbProfile().isLoveAssistant())
				pastMatchModels.add(profileMatchModel);
		}
		return pastMatchModels;
	}

	@Subscribe
	public void onEventMainThread(final MessageEvent messageEvent) {
		switch (messageEvent) {
			// Refreshed matches are now in the session, so the loading dialog is closed and the
			// grid is rebuilt from them.
			case getProfileMatchesSuccess:
				DialogUtils.hideProgressLoading();
				initModels();
				break;
			default:
				break;
		}
	}

}
