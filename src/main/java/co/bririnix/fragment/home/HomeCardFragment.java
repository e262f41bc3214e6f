/*
 * Builds the home screen's horizontal deck of cards from the user session and shows it in a pager
 * narrower than the screen. initModels reads the session's home-screen match ids and card keys and
 * turns each recognized key into a card fragment. It then installs a fresh adapter and page
 * listener and returns to the last selected page. It runs when the view is created, after profile
 * data arrives on the EventBus, on a "deduct_today_match_card" event, and when the data-change
 * broadcast carries action 36 or 46. Match ids missing from local data request a sync, limited by
 * a counter kept across runs, and the count of today's-match cards decides whether the pager may
 * scroll.
 */
package co.bririnix.fragment.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.bririnix.AppApplication;
import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.apis.https.LolaRestClient;
import co.bririnix.apis.parse.JSONConvert;
import co.bririnix.configs.Key;
import co.bririnix.dialogs.DialogUtils;
import co.bririnix.fragment.base.BaseFragment;
import co.bririnix.fragment.store.GiveOrPickMatchCardFragment;
import co.bririnix.fragment.todaysmatch.CardTodaysMatchFragment;
import co.bririnix.gui.customviews.NoScrollViewPager;
import co.bririnix.models.HomeCard;
import co.bririnix.models.ProfileMatchModel;
import co.bririnix.models.ProfileModel;
import co.bririnix.services.SynchronizeDataService;
import co.bririnix.utils.Log;
import co.bririnix.utils.BririNixUtil;
import co.bririnix.utils.MessageEvent;
import co.bririnix.utils.text.StringUtil;

import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeCardFragment extends BaseFragment {

	private NoScrollViewPager vp;
	private List<Fragment> pageList;
	private PageAdapter pageAdapter;
	private AppEventsLogger logger;
	/**
	 * Number of today's-match cards added by the last pass, lowered by the deduct event; while it
	 * is above zero the pager cannot be scrolled and "home_pager_to_the_end" is ignored.
	 */
	private int todaysMatchCard = 0;
	/**
	 * Sync requests made while matches were missing; it lives across passes so repeated misses
	 * cannot request syncs without limit.
	 */
	private int APIRequestNum = 0;
	/**
	 * Last page the user selected, kept across rebuilds so a refreshed deck reopens on the same
	 * index when that index still exists.
	 */
	private int position = 0;
	/**
	 * Kept so the next rebuild can remove it first; otherwise every earlier listener would keep
	 * firing with its own stale page list.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener;
	 
	protected void initViews(final View root) {
		vp = (NoScrollViewPager) root.findViewById(R.id.pager);
		// Set container width
    	vp.getLayoutParams().width = UserSession.screenWidth - 80;
    	// The layout params were changed after inflation, so a new layout pass is needed for the
    	// width to apply.
    	vp.requestLayout();
	}

	protected void initModels() {
		// getString and getChildFragmentManager below need an attached fragment, so a detached one
		// builds nothing.
		if (!isAdded()) {
			return;
		}
		
		try{
			// The flag is set before logging, so later passes skip this block while the flag stays
			// true.
			if (UserSession.getSession().isNeedTrackedApproved() && !Key.isProfileLogged) {
				Key.isProfileLogged = true;
				logger.logEvent("Android_Profile_Approved");
				Log.e(getClass(), "Android_Profile_Approved");
				
				// Any error from the conversion report is dropped so it cannot abort building the
				// cards.
				try {
					AdWordsConversionReporter.reportWithConversionId(getActivity().getApplicationContext(),
							  "952612556" , "ipilCKiY4GMQzO2exgM", "1.00", true);
				} catch (Exception e) {
				}
				// The server reply is only logged; a failure changes nothing here.
				LolaRestClient.hasTrackedApproved(UserSession.getSession().getProfileId(), 
						UserSession.getSession().getAuthenticate(), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] body) {
						Log.e(getClass(), "Has Tracked Approved Message");
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
					}
				});
			}

			String[] cards = null;
			boolean missingMatch = false;
			
			//Give or Pick card & Today's Match cards
			// The adapter keeps the list it was given rather than a copy, so a fresh list is
			// built here and the current adapter keeps reading its own until a new one is set below.
			pageList = new ArrayList<Fragment>();
				
			// Any exception from here on is sent to Crashlytics at the end, and if it comes before
			// the new adapter is set the pager keeps its previous deck.
			Map<String, ProfileMatchModel> map = UserSession.getSession().getUserProfile().getActiveProfileMatches();
			if (!map.isEmpty()) {
				// The home-screen value is comma-separated; an entry such as
				// "profileMatch:liked:42" splits into three parts and "42" is looked up among the
				// active matches, while entries with another prefix or part count are skipped.
				String[] pmId = UserSession.getSession().getScreenForHome().split("[,]");
				todaysMatchCard = 0;
				for (String id : pmId) {
					if (!StringUtil.isEmpty(id) && 
					    (id.contains("profileMatch:liked") || id.contains("profileMatch:nil"))) {
						String[] ids = id.split("[:]");
						if(ids.length == 3){ //format is: profileMatch:liked:<matchId>
							ProfileMatchModel model = map.get(ids[2]);
							if (model != null) {
								// The counter is a field, so misses are counted across calls to
								// initModels, and a sync is requested only while it is 0, 1 or 2.
								// A pass with no missing match resets it.
								pageList.add(CardTodaysMatchFragment.newInstance(model));
								todaysMatchCard++;
							} else {
								missingMatch = true;
								// With the counter at 0, 1 or 2 a sync is requested and the loop
								// stops, so this loop requests at most one sync per pass; at 3 or
								// more misses are skipped without a request and scanning
								// continues.
								if (APIRequestNum <= 2) {
									Log.e(JSONConvert.class, ids[2]);
									//calls synchronizeDataService to update local data when API calls are less than 3 times
									AppApplication.get().callSynchronizeDataService(29);
									APIRequestNum++;
									break;
								}
							}
						}
					}
				}
			}
			
			if (UserSession.getSession().getUserProfile() != null) {
				cards = UserSession.getSession().getUserProfile().getCardsForHome();
			}
			
			// Called after the count above so the scroll lock matches this pass's cards.
			setViewPagerScrollable();
			
			// When the profile gives no card keys no adapter is installed, so the pager keeps its
			// previous adapter and the today's-match pages built above are not shown.
			if (cards != null) {
				for (String card : cards) {
					Log.i(getClass(), "card: " + card);

					// Fixed status cards match the key exactly, while match-related cards use
					// contains and expect a matchId as the third colon-separated part; unknown
					// keys add nothing.
					if (card.equals("home:profileDeactivated")) { // Profile Deactivated
						setTrack("card:home:profileDeactivated");
						pageList.add(CardNormalFragment.normalInstance(getString(R.string.home_status_deactivated), 
								                                       getString(R.string.home_notify_deactivated), 2));
					} else if (card.equals("home:profileApproved")) { // Profile approved
						setTrack("card:home:profileApproved");
						pageList.add(CardNormalFragment.normalInstance(getString(R.string.home_status_approved), 
								                                       getString(R.string.home_notify_approved), 1));
					} else if (card.equals("home:profilePendingApproval")) { // Pending Approval
						setTrack("card:home:profilePendingApproval");
						pageList.add(CardNormalFragment.normalInstance(getString(R.string.card_approval_title), 
								                                       getString(R.string.card_approval_content), 1));
					} else if (card.equals("home:profileNoMatch")) { // No Match
						setTrack("card:home:profileNoMatch");
						pageList.add(CardNormalFragment.normalInstance(getString(R.string.card_nomatch_title), 
								                                       getString(R.string.card_nomatch_content), 3));
					} else if (card.equals("home:copyToPmIsRunning")) { // Profile copy in progress
						setTrack("card:home:copyToPmIsRunning");
						pageList.add(CardNormalFragment.normalInstance(getString(R.string.card_copy_running_title),
								                                       getString(R.string.card_copy_running_content), 1, false));
					}  else if (card.contains("home:profileMatchLiked")) { // Like
						setTrack("card:home:profileMatchLiked");
						// card format: home:profileMatchLiked:<matchId>
						String[] match = card.split("[:]");
						// A key without exactly three parts is still tracked but adds no card.
						if(match.length == 3){
							ProfileMatchModel pmModel = UserSession.getSession().
									                    getUserProfile().getActiveProfileMatches().get(match[2]);
							// Unlike the loop above there is no break, so each missing match in a
							// pass may request a sync; from a counter of 0, three missing keys
							// make three requests and leave it at 3.
							if (pmModel == null) {
								missingMatch = true;
								if (APIRequestNum <= 2) {
									//calls synchronizeDataService to update local data when API calls are less than 3 times
									AppApplication.get().callSynchronizeDataService(29);
									APIRequestNum++;
								}
							} else {
								ProfileModel profile = pmModel.getbProfile();
								pageList.add(CardNormalFragment
										.profilematchInstance(pmModel,
												              getString(R.string.card_like_title), 
												              getUserBaseInfo(profile),
							                                  BririNixUtil.getPrimaryImageByProfile(profile), 
							                                  pmModel.getCreatedOn(), false));
							}
						} 
					}  else if (card.contains("home:profileMatchPassed")) { // Pass
						setTrack("card:home:profileMatchPassed");
						// card format: home:profileMatchPassed:<matchId>
						String[] match = card.split("[:]");
						if(match.length == 3){
							ProfileMatchModel pmModel = UserSession.getSession().
								                        getUserProfile().getActiveProfileMatches().get(match[2]);
							if (pmModel == null) {
								missingMatch = true;
								if (APIRequestNum <= 2) {
									//calls synchronizeDataService to update local data when API calls are less than 3 times
									AppApplication.get().callSynchronizeDataService(29);
									APIRequestNum++;
								}
							} else {
								ProfileModel profile = pmModel.getbProfile();
								pageList.add(CardNormalFragment
										.profilematchInstance(pmModel,
												              getString(R.string.card_passed_title),
												              getUserBaseInfo(profile),
												              BririNixUtil.getPrimaryImageByProfile(profile),
												              pmModel.getCreatedOn(), false));
							}
						} 
					} else if (card.contains("home:profileMatchMutualLiked")) { // Mutual-Liked
						setTrack("card:home:profileMatchMutualLiked");
						// card format: home:profileMatchMutualLiked:<matchId>
						String[] match = card.split("[:]");
						if(match.length == 3){
							ProfileMatchModel pmModel = UserSession.getSession().
									                    getUserProfile().getActiveProfileMatches().get(match[2]);
							if (pmModel == null) {
								missingMatch = true;
								if (APIRequestNum <= 2) {
									//calls synchronizeDataService to update local data when API calls are less than 3 times
									AppApplication.get().callSynchronizeDataService(29);
									APIRequestNum++;
								}
							} else {
								ProfileModel profile = pmModel.getbProfile();
								// Mutual-liked cards pass 0L and true where the other match cards
								// pass the match's creation time and false.
								pageList.add(CardNormalFragment
										.profilematchInstance(pmModel, 
												              getString(R.string.card_successful_title), 
												              getUserBaseInfo(profile), 
												              BririNixUtil.getPrimaryImageByProfile(profile),
												              0L, true));
							}
						} 
					} else if (card.contains("home:promptDateProposal")) { // Prompt to propose a date
						setTrack("card:home:promptDateProposal");
						// card format: home:promptDateProposal:<matchId>
						String[] match = card.split("[:]");
						if(match.length == 3){
							ProfileMatchModel pmModel = UserSession.getSession().
					                getUserProfile().getActiveProfileMatches().get(match[2]);
							if (pmModel == null) {
								missingMatch = true;
								if (APIRequestNum <= 2) {
									//calls synchronizeDataService to update local data when API calls are less than 3 times
									AppApplication.get().callSynchronizeDataService(29);
									APIRequestNum++;
								}
							} else {
								int content, action;
								ProfileModel profile = pmModel.getbProfile();
								// Any gender other than "Male" in any letter case, including null,
								// picks the female strings.
								if ("Male".equalsIgnoreCase(profile.getGender())) {
									content = R.string.card_prompt_date_proposal_content_male;
									action = R.string.card_prompt_date_proposal_btn_male;
								} else {
									content = R.string.card_prompt_date_proposal_content_female;
									action = R.string.card_prompt_date_proposal_btn_female;
								}
								pageList.add(CardNormalFragment
										.promptDateporposalInstance(pmModel, 
												                getString(R.string.card_prompt_date_proposal_title), 
												                getString(content), getString(action),
												                BririNixUtil.getPrimaryImageByProfile(profile)));
							}
						} 
					} else if (card.equals("home:clock")) {
						setTrack("card:home:clock");
						pageList.add(new CardClockFragment());
					}  else if (card.equals("home:jumpToMyProfile")) {
						setTrack("card:home:jumpToHome");
						pageList.add(new CardProfileFragment());
					} else if (card.equals("home:profileQuestions")) {
						// The questions card is added only when the session holds questions.
						if (!UserSession.getSession().getQuestionMap().isEmpty()) {
							UserSession.getSession().getAnswerableIdsCache();
							setTrack("card:home:profileQuestions");
							pageList.add(new CardProfileQuestionsFragment());
						}
					} else if ("home:customCardsList".equals(card)) {
						
						// One card per custom HomeCard, in list order; a null or empty list adds
						// none.
						List<HomeCard> hCards = UserSession.getSession().getUserProfile().getHomecards();
						if (hCards != null && !hCards.isEmpty()) {
							for (HomeCard homeCard : hCards) {
								pageList.add(CardNormalFragment.customInstance(homeCard));
							}
						}
					}
				}
				
				// A new adapter over this pass's list; the offscreen limit keeps two pages on each
				// side of the current one alive.
				pageAdapter = new PageAdapter(getChildFragmentManager(), pageList);
				vp.setOffscreenPageLimit(2);
				vp.setPageMargin(20); // space between cards
				vp.setAdapter(pageAdapter);
				// Captured so the listener always indexes the list of the pass that created it.
				final List<Fragment> pages = pageList;
				// Track the current page
				if (pageChangeListener != null) {
					vp.removeOnPageChangeListener(pageChangeListener);
				}
				vp.addOnPageChangeListener(pageChangeListener = new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int selected) {
						position = selected;
						// Example: with 4 pages, selecting index 3 posts the end event and any
						// other index posts the not-end event.
						if(position ==  pages.size() - 1){
							EventBus.getDefault().post("TODAYS_MATCH_END_CARD");
						}else {
							EventBus.getDefault().post("TODAYS_MATCH_NOT_END_CARD");
						}
						if (pages.get(selected) instanceof GiveOrPickMatchCardFragment) {
							Log.e(getClass(), "GiveOrPickMatchCardFragment");
						}
					}
					@Override
					public void onPageScrolled(int page, float offset, int offsetPixels) {
					}
					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});

				// Restore the current page after refreshing the home cards
				if (pageAdapter != null && pageAdapter.getCount() > position) {
					vp.setCurrentItem(position);
				}
			}
			if (!missingMatch) {
				// A pass with no missing match restores the full sync allowance.
				APIRequestNum = 0;
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		
	}
	private void setViewPagerScrollable(){
		// While today's-match cards are shown, scrolling is turned off.
		if (todaysMatchCard > 0) {
			vp.setScanScroll(false);
		} else {
			vp.setScanScroll(true);
		}
	}
	
	/**
	 * Pages come straight from the page list the adapter was built with. Index i is plist.get(i).
	 */
	private class PageAdapter extends FragmentStatePagerAdapter {

		/**
		 * Index i of the pager is plist.get(i).
		 */
		private List<Fragment> plist = null;

		private PageAdapter(FragmentManager fm, List<Fragment> list) {
			super(fm);
			plist = list;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public int getCount() {
			return plist.size();
		}

		@Override
		public Fragment getItem(int position) {
			return plist.get(position);
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the adapter saves no page states, so pages come back from the
			// list rather than from saved fragment state.
			return null;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
	}
	
	public String getUserBaseInfo(ProfileModel profile) {
		// Builds three lines: occupation; "age, ethnicity, height" followed by the unit string;
		// then education, plus ", school" when a school is set.
		StringBuffer userinfo = new StringBuffer(profile.getOccupation());
	
		String[] ethnics = getResources().getStringArray(R.array.array_ethnicity);
		String[] ethnicsEn = getResources().getStringArray(R.array.array_ethnicity_value);
		String[] educations = getResources().getStringArray(R.array.array_education);
		String[] educationEn = getResources().getStringArray(R.array.array_education_value);
	
		userinfo.append("\n" + profile.getAge());
		userinfo.append(", ");
		
		// The stored ethnicity is passed together with the value array and the display array read
		// above.
		String ethnic = getStringByLanguage(profile.getEthnicity(),ethnicsEn,ethnics);
		userinfo.append(ethnic);
		userinfo.append(", ");	
		userinfo.append(profile.getHeightInCm());
		userinfo.append(getString(R.string.cm));
	
		userinfo.append("\n" + getStringByLanguage(profile.getEducationLevel(),educationEn,educations));
		if (!StringUtil.isEmpty(profile.getSchool())) {
			userinfo.append(", ");
			userinfo.append(profile.getSchool());
		}
		return userinfo.toString();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The logger must exist before initModels, which runs from onCreateView and may log the
		// approval event.
		logger = AppEventsLogger.newLogger(getActivity());
		
		setTrack("route:home:list");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Registration follows the view's lifetime and is undone in onDestroyView, so each new
		// view registers once.
		EventBus.getDefault().register(this);
		View view = inflater.inflate(R.layout.fragment_home_cards, container, false);
		initViews(view);
		initModels();
		return view;
	}
	
	@Override
	public void onDestroyView() {
		// Sends any buffered app events before the view goes away.
		logger.flush();
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Subscribe
	public void onEventMainThread(String event) {
		if (event.equals("home_pager_to_the_end")) {
			// Jumps to the last card only when no today's-match cards are counted; with 5 pages it
			// selects index 4.
			if (todaysMatchCard == 0) {
				EventBus.getDefault().post("TODAYS_MATCH_END_CARD");
				vp.setCurrentItem(pageAdapter.getCount() - 1);
			}
		} else if ("deduct_today_match_card".equals(event)) {
			// When active matches exist initModels recounts from zero, so the lowered count lasts
			// only until that rebuild.
			deductTodaysMatchCard();
			setViewPagerScrollable();
			initModels();
		}
	}
	
	@Subscribe
	public void onEventMainThread(MessageEvent event) {
		switch (event) {
		// Profile data arrived, so the loading dialog is closed and the deck is rebuilt from the
		// new session data.
		case getProfileDataSuccess:
			DialogUtils.hideProgressLoading();
			initModels();
			break;
		case getHomeDataFail:
			DialogUtils.hideProgressLoading();
			break;
		default:
			break;
		}
	}
	
	public void deductTodaysMatchCard() {
		todaysMatchCard--;
	}
	
	/**
	 * Static, so one timestamp is shared by every instance of this fragment.
	 */
	private static long lastTimestampForHandingRequest;
    public boolean isWithinIntervalForFire() {
        long time = lastTimestampForHandingRequest;
        Log.d(SynchronizeDataService.class, "time: " + time);
        // The first call always passes and starts the interval.
        if (lastTimestampForHandingRequest == 0) {
            lastTimestampForHandingRequest = System.currentTimeMillis();
            return true;
        } else {
            // A rejected call does not move the timestamp, so the 5000 ms window counts from the
            // last accepted call; calls at 0 s, 3 s and 6 s return true, false, true.
            if (System.currentTimeMillis() - lastTimestampForHandingRequest > 5000) {
                lastTimestampForHandingRequest = System.currentTimeMillis();
                return true;
            }   
            Log.d(SynchronizeDataService.class, "time request < 5s, no request");
        }

        return false;
    }
    // refresh cardhome data from synchronize service     
    private class DataChangeReceiver extends BroadcastReceiver {
    	/**
         @param context The Context in which the receiver is running.
         @param intent  The Intent being received.
         */

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(getClass(), "--------------------------homecard fragment brodcast--------------------------");
            
            Bundle b = intent.getExtras();
            // A broadcast without extras is ignored.
            if (b == null) {
                return;
            } 
            // A missing "action" key reads as 0 and falls through both cases; action 36 is
            // throttled by the 5-second window, action 46 is not.
            switch (b.getInt("action")) {
                case 36:	            	
	                if (isWithinIntervalForFire()) {
	                    Log.d(HomeCardFragment.class, "data refresh_brodcast");
	                    initModels();
	                    DialogUtils.hideProgressLoading();
	                    // Selects the saved page again after the rebuild, as long as the new deck
	                    // still has that index.
	                    if(pageAdapter != null && pageAdapter.getCount() > position){
	                    	vp.setCurrentItem(position);
	                    }
	                }                
                    break;
                case 46:
                	Log.d(HomeCardFragment.class, "data refresh_brodcast");
                    initModels();
                    DialogUtils.hideProgressLoading();
                    if(pageAdapter != null && pageAdapter.getCount() > position){
                    	vp.setCurrentItem(position);
                    }
                	break;
            }
        }

    }
    
    // Broadcast
    private final DataChangeReceiver mDataReceiver = new DataChangeReceiver();

    @Override
    public void onResume() {
        super.onResume();
        
        // The receiver is active only between onResume and onPause, so broadcasts sent while
        // paused do not rebuild the deck.
        registerDataReceiver(mDataReceiver);

    }

    @Override
    public void onPause() {
        super.onPause();
        
        unregisterDataReceiver(mDataReceiver);

    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        
    }
	
}
