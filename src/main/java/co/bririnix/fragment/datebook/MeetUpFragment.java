/*
 * Lists mutually liked matches in a three-column grid and opens the date activity group picker for
 * a tapped match. onCreate reads the list from the arguments; onCreateView binds the views and
 * registers with EventBus, and onDestroyView unregisters. onResume rebuilds the adapter every time
 * through initData. A tap goes ahead only when the user's profile has nonzero coordinates;
 * otherwise it prompts and asks the application to enable location. An
 * ACTION_GET_DATEACTIVITY_GROUP event hides the loading dialog and, if groups were loaded, opens
 * the picker for the last tapped match.
 */
package co.bririnix.fragment.datebook;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.bririnix.AppApplication;
import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.adapters.MeetUpAdapter;
import co.bririnix.dialogs.DialogUtils;
import co.bririnix.fragment.base.BaseFragment;
import co.bririnix.fragment.propose.DateActivityGroupFragment;
import co.bririnix.listeners.OnRecyclerViewItemClickListener;
import co.bririnix.models.ProfileMatchModel;
import co.bririnix.models.ProfileModel;
import co.bririnix.utils.MessageEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MeetUpFragment  extends BaseFragment{

    private TextView meetupPrompt;
    private RecyclerView meetUpListView;
	private LinearLayout nullContentLayout;

    /**
     * Becomes null if the argument key is missing; initData treats null like an empty list.
     */
    List<ProfileMatchModel> mutualLikedProfileMatches = new ArrayList<>();
    /**
     * Remembers the last tapped match so that the event handler can navigate for it later.
     */
    private ProfileMatchModel mProfileMatchModel;

    @Override
    protected void initModels() {
        Bundle data = getArguments();
        // Missing or empty arguments keep the empty list, which leads to the empty state.
        if(data == null || data.isEmpty()){
            return;
        }
        mutualLikedProfileMatches = (List<ProfileMatchModel>)data.getSerializable("mutualLikedProfileMatches");
    }

    @Override
    protected void initViews(View view) {
        nullContentLayout = (LinearLayout) view.findViewById(R.id.lay_null_content);
        meetUpListView = (RecyclerView) view.findViewById(R.id.meetup_list);
        meetupPrompt = (TextView)view.findViewById(R.id.meetup_prompt);
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        initModels();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
        // The result of the base onCreateView is ignored; this layout is inflated instead.
        super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_meetup, container, false);
		initViews(view);
		// Paired with the unregister call in onDestroyView, so events arrive only while the view
		// exists.
		EventBus.getDefault().register(this);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
        EventBus.getDefault().unregister(this);
	}

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the adapter and click listener are recreated from the current
        // list each time.
        initData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initData(){
		if(mutualLikedProfileMatches == null || mutualLikedProfileMatches.isEmpty()){
			nullContentLayout.setVisibility(View.VISIBLE);
			meetUpListView.setVisibility(View.GONE);
            meetupPrompt.setVisibility(View.GONE);
			return;
		}
        meetupPrompt.setVisibility(View.VISIBLE);
		meetUpListView.setVisibility(View.VISIBLE);
		nullContentLayout.setVisibility(View.GONE);
		List<ProfileModel> profileModels = new ArrayList<>();
		// The adapter receives the b-profiles in list order, so a click position indexes straight
		// back into mutualLikedProfileMatches.
		for(ProfileMatchModel matchModel:mutualLikedProfileMatches){
			profileModels.add(matchModel.getbProfile());
		}
		MeetUpAdapter meetUpAdapter = new MeetUpAdapter(getActivity(),profileModels);
        meetUpListView.setAdapter(meetUpAdapter);
        meetUpAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                mProfileMatchModel = mutualLikedProfileMatches.get(position);
				// A coordinate of exactly 0 counts as missing; for example, latitude 0.0 blocks
				// navigation whatever the longitude.
				if(UserSession.getSession().getUserProfile().getLatitude() == 0
						|| UserSession.getSession().getUserProfile().getLongitude() == 0){
                    // myToast and mMainActivity are inherited, since neither is declared in this
                    // class.
                    myToast.showLongTime(getActivity(),R.string.t_location_request);
                    AppApplication.get().isEnableLocationWhenLocationIsNull();
					return;
				}
                if (mProfileMatchModel != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("profile_match", mProfileMatchModel);
                    DateActivityGroupFragment mFragment = null;
                    mFragment = new DateActivityGroupFragment();
                    mFragment.setArguments(bundle);
                    mMainActivity.switchContent(mFragment, "TAG_BACK_TEXT"
                            + getString(R.string.pick_a_location));
                }
            }
        });
		GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),3);
		meetUpListView.setLayoutManager(layoutManager);
		meetUpListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}
		});
    }

	private void getDateActivityGroupSuccess(){
		DialogUtils.hideProgressLoading();
		// An empty activity group list after the load is treated as a server error, and navigation
		// is skipped.
		if(UserSession.getSession().getDateActivityGroup().isEmpty()){
			myToast.show(getActivity(),R.string.message_server_error);
			return;
		}
        if (mProfileMatchModel != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("profile_match", mProfileMatchModel);
            DateActivityGroupFragment mFragment = null;
            mFragment = new DateActivityGroupFragment();
            mFragment.setArguments(bundle);
            mMainActivity.switchContent(mFragment, "TAG_BACK_TEXT"
                    + getString(R.string.pick_a_location));
        }
	}

    /**
     * With no thread mode given, EventBus delivers on the posting thread. Events other than
     * ACTION_GET_DATEACTIVITY_GROUP are ignored.
     */
    @Subscribe
    public void onEventMainThread(MessageEvent event) {
        switch (event) {
            case ACTION_GET_DATEACTIVITY_GROUP:
                getDateActivityGroupSuccess();
                break;
        }
    }
}
