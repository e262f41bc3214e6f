/*
 * Builds the home card that lists matches from session data. A row of potential-match avatars
 * opens the give-or-pick screen, and a list of matches without a date proposal leads to the
 * date-activity picker. initViews binds the views during onCreateView, and initModels fills them
 * during onActivityCreated, so the views exist before any data is set. The match the user chose is
 * kept in the model field, and the session's date-activity group is cleared before the picker
 * opens. The pending-dates section is always hidden.
 */
package co.bririnix.fragment.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import co.bririnix.AppApplication;
import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.activities.MainActivity;
import co.bririnix.adapters.CardDateProposalForDateProposalNotConfirmedAdapter;
import co.bririnix.adapters.CardDateProposalForNoDateProposalAdapter;
import co.bririnix.configs.ApiConfig;
import co.bririnix.configs.Key;
import co.bririnix.fragment.base.BaseFragment;
import co.bririnix.fragment.datebook.DateBookPendingFragment;
import co.bririnix.fragment.propose.DateActivityGroupFragment;
import co.bririnix.fragment.store.GiveOrPickMatchFragment;
import co.bririnix.gui.row.CardGiveMatchlRowItem;
import co.bririnix.models.DateProposal;
import co.bririnix.models.ProfileMatchModel;
import co.bririnix.models.ProfileModel;
import co.bririnix.utils.GlideCircleTransform;
import co.bririnix.utils.BririNixUtil;
import co.bririnix.utils.MyToast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.Collections;
import java.util.List;

public class CardMatchFragment extends BaseFragment {

    private ListView askMatchLv;
    private CardDateProposalForNoDateProposalAdapter matchAdapter;

    private RelativeLayout give_match_layout;
    private LinearLayout give_match_content;

    private RelativeLayout pending_dates_layout;
    private ListView pendingDatesLv;
    private CardDateProposalForDateProposalNotConfirmedAdapter dateProposalAdapter;

    private RelativeLayout ask_match_layout;
    private List<DateProposal> listDateProposal;
    private List<ProfileMatchModel> noDateProposalMatchs;
    private List<ProfileModel> potentialMatchesList;

    private ProfileMatchModel model;


    public static CardMatchFragment newInstance() {
        CardMatchFragment fragment = new CardMatchFragment();
        return fragment;
    }

    @Override
    protected void initModels() {
        // Returns early when the fragment is not attached, because the rest of this method needs
        // the activity and its resources.
        if(!isAdded()) {
            return;
        }

        // potentialMatchesList
        potentialMatchesList = UserSession.getSession().getPotentialMatchesList();

        // The whole avatar section is hidden when the session has no potential matches, whether
        // the list is null or empty.
        if(potentialMatchesList == null || potentialMatchesList.isEmpty()) {
            give_match_layout.setVisibility(View.GONE);
        } else {
            // Adds one avatar cell per potential match, stopping after index
            // MAX_DISPLAY_FOR_POTENIAL - 1. For example, with a limit of 3 and 5 matches, only
            // indices 0 to 2 are shown.
            for(int i = 0; i < potentialMatchesList.size(); i++) {
                final ProfileModel model = potentialMatchesList.get(i);
                final CardGiveMatchlRowItem itemView = new CardGiveMatchlRowItem(getActivity());

                ImageView image = itemView.image;
                final ProgressBar mProgressBar = itemView.progressBar;

                String userImageId = BririNixUtil.getPrimaryImageByProfile(model);
                // The spinner stays visible until one of the Glide listener callbacks below hides
                // it, after a load either succeeds or fails.
                mProgressBar.setVisibility(View.VISIBLE);

                // The thumbnail URL is formatted from the profile's primary image id and the
                // session's authentication value.
                String urlAvatar = String.format(ApiConfig.API_GET_USER_IMAGE_THUMBNAIL, userImageId,
                        UserSession.getSession().getAuthenticate());

                Glide.with(this)
                        .load(urlAvatar)
                        .transform(new BitmapTransformation[]{new GlideCircleTransform(getContext())})
                        .error(R.drawable.icon_image_broken)
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                mProgressBar.setVisibility(View.GONE);
                                // Returning false lets Glide go on with its default handling,
                                // which here shows the broken-image drawable.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                mProgressBar.setVisibility(View.GONE);
                                // Returning false lets Glide place the loaded circular image into
                                // the view as usual.
                                return false;
                            }
                        })
                        .into(image);

                LinearLayout layout_vertical = new LinearLayout(getActivity());
                // A width of 0 with weight 1 gives every cell an equal share of the row.
                LinearLayout.LayoutParams params_layout_vertical = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                params_layout_vertical.weight = 1.0f;
                layout_vertical.setLayoutParams(params_layout_vertical);
                layout_vertical.setOrientation(LinearLayout.HORIZONTAL);
                layout_vertical.addView(itemView);
                layout_vertical.setGravity(Gravity.CENTER);

                give_match_content.addView(layout_vertical);

                if(i == Key.MAX_DISPLAY_FOR_POTENIAL - 1) {
                    break;
                }
            }

            // add layout white
            if(potentialMatchesList.size() < Key.MAX_DISPLAY_FOR_POTENIAL) {
                for(int x = 0; x < (Key.MAX_DISPLAY_FOR_POTENIAL - potentialMatchesList.size()); x++) {
                    LinearLayout layout_vertical = new LinearLayout(getActivity());
                    LinearLayout.LayoutParams params_layout_vertical = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                    params_layout_vertical.weight = 1.0f;
                    layout_vertical.setLayoutParams(params_layout_vertical);
                    layout_vertical.setBackground(getActivity().getResources().getDrawable(R.drawable.corner_bottom_white));
                    layout_vertical.setOrientation(LinearLayout.HORIZONTAL);
                    layout_vertical.setGravity(Gravity.CENTER);

                    give_match_content.addView(layout_vertical);
                }
            }

            // add click
            give_match_content.setOnClickListener(giveMatchListener);
            give_match_layout.setVisibility(View.VISIBLE);
        }

        // Get Match
        noDateProposalMatchs = getMatchesWhichHaveNoDateProposal();
        // Hides the list section when there are no matches without a date proposal.
        if (noDateProposalMatchs == null || noDateProposalMatchs.isEmpty()) {
            ask_match_layout.setVisibility(View.GONE);
        } else {
            // Sorts by the natural order of ProfileMatchModel. The click listener reads from this
            // same sorted list, so list positions line up with the rows on screen.
            Collections.sort(noDateProposalMatchs);
            matchAdapter = new CardDateProposalForNoDateProposalAdapter(getActivity(), noDateProposalMatchs);

            // Measures the first row with unspecified size specs and sets the list height to the
            // smaller of 5 rows or all rows, plus one divider height. For example, with 100 px
            // rows, 3 matches give 300 plus the divider and 8 matches give 500 plus the divider.
            // With a single match the height from the layout file is kept.
            if (noDateProposalMatchs.size() > 1) {
                View item = matchAdapter.getView(0, null, askMatchLv);
                item.measure(0, 0);
                int heightItem = item.getMeasuredHeight();
                ViewGroup.LayoutParams layoutParams = askMatchLv.getLayoutParams();
                int heightDeviderMaxRow = (heightItem * 5) + askMatchLv.getDividerHeight();
                int heightDeviderListView = (heightItem * noDateProposalMatchs.size()) + askMatchLv.getDividerHeight();

                if(heightDeviderMaxRow > heightDeviderListView) {
                    layoutParams.height = heightDeviderListView;
                } else {
                    layoutParams.height = heightDeviderMaxRow;
                }
                askMatchLv.setLayoutParams(layoutParams);
            }

            askMatchLv.setAdapter(matchAdapter);
            askMatchLv.setOnItemClickListener(askMatchClickListener);
            ask_match_layout.setVisibility(View.VISIBLE);
        }

        // Pending dates are hidden
        pending_dates_layout.setVisibility(View.GONE);
    }

    View.OnClickListener giveMatchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), GiveOrPickMatchFragment.class);
            startActivity(intent);
        }
    };

    private int adjustableLayoutPadding = 100;

    @Override
    protected void initViews(View v) {
        give_match_content = (LinearLayout) v.findViewById(R.id.give_match_content);
        give_match_layout = (RelativeLayout) v.findViewById(R.id.give_match_layout);

        pending_dates_layout = (RelativeLayout) v.findViewById(R.id.pending_dates_layout);
        ask_match_layout = (RelativeLayout) v.findViewById(R.id.ask_match_layout);
        pendingDatesLv = (ListView) v.findViewById(R.id.pending_dates_lv);
        askMatchLv = (ListView) v.findViewById(R.id.ask_match_lv);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.card_match, container, false);
        initViews(v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads the data here, after onCreateView has bound the views that initModels writes to.
        initModels();
    }

    private AdapterView.OnItemClickListener askMatchClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Continues only when both latitude and longitude are non-zero. Otherwise the user
            // sees a location toast and the application is asked to handle the missing location.
            if (UserSession.getSession().getUserProfile().getLatitude() != 0 && UserSession.getSession().getUserProfile().getLongitude() != 0 ) {
                model = noDateProposalMatchs.get(position);
                // Clears any earlier date-activity selection in the session before the picker
                // opens for the newly chosen match.
                UserSession.getSession().getDateActivityGroup().clear();
                Bundle args = new Bundle();
                // The picker fragment receives the chosen match under the "profile_match" key.
                args.putSerializable("profile_match", model);

                DateActivityGroupFragment fragment = new DateActivityGroupFragment();
                fragment.setArguments(args);
                ((MainActivity) getActivity()).switchContent(fragment, "TAG_BACK_TEXT" + getString(R.string.pick_a_location));
            } else {
                new MyToast().showLongTime(getActivity(), R.string.t_location_request);
                AppApplication.get().isEnableLocationWhenLocationIsNull();
            }

        }
    };

    private AdapterView.OnItemClickListener pendingDateItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Opens the pending-date detail for the tapped proposal, passing type 1 and the
            // proposal as arguments.
            DateProposal dateProposal = listDateProposal.get(position);

            Fragment fragment = new DateBookPendingFragment();
            setTrack("route:datebook:pending:you:detail");

            String title = "";
            // If any exception is thrown while building the title, it stays an empty string and
            // navigation still goes ahead.
            try {
                title = String.format(CardMatchFragment.this.getString(R.string.datebook_edit), dateProposal.profileMatchModel.getbProfile().getUserObjectName());
            } catch(Exception ex) {
            }

            Bundle args = new Bundle();
            args.putInt("type", 1);
            args.putSerializable("date_proposal", dateProposal);
            fragment.setArguments(args);

            mMainActivity.switchContent(fragment, title);
        }
    };
}
