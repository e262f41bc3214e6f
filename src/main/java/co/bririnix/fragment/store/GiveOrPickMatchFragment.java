/*
 * Hosts a pager of match cards, with one GiveOrPickMatchCardFragment for each profile in the
 * session's potential-matches list, or a no-match view when that list is empty. The fragment
 * registers with EventBus in onCreateView and unregisters in onDestroyView. While registered, a
 * getPotentialMatchesSuccess event rebuilds the pages, and uploadPurchaseSuccessful removes the
 * profile named by currentPickId from the session list and rebuilds. selectedPosition keeps the
 * chosen page so each rebuild returns to it.
 */
package co.bririnix.fragment.store;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.bririnix.AppApplication;
import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.activities.MainActivity;
import co.bririnix.dialogs.DialogUtils;
import co.bririnix.fragment.base.BaseFragment;
import co.bririnix.fragment.myprofile.EditProfileFragment;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.models.ProfileModel;
import co.bririnix.utils.Log;
import co.bririnix.utils.MessageEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GiveOrPickMatchFragment extends BaseFragment implements Serializable{
	private static final long serialVersionUID = -3136867993109948799L;
	private ViewPager viewPager;
	private RelativeLayout vplayout;
	private ArrayList<ProfileModel>	profileModelList = new ArrayList<ProfileModel>();
	private ArrayList<Fragment> pageList;
	private PageAdapter pageAdapter;
	private ImageView img;
	private Context context;
	private CustomTextView jumpBtn;
	private View noMatchView;
	
	/**
	 * Updated by the page listener and reapplied by initPageView. It is not saved in instance
	 * state.
	 */
	int selectedPosition = 0;
	
	/**
	 * Returns only the value given through setContext, so it is null unless the fragment came from
	 * instance or setContext was called.
	 */
	@Override
	public Context getContext() {
		return this.context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
	
	/**
	 * Called on an existing object, and it returns a new fragment carrying the given context
	 * rather than changing this one.
	 */
	public GiveOrPickMatchFragment instance(Context context) {
		GiveOrPickMatchFragment mFragment = new GiveOrPickMatchFragment();
		mFragment.setContext(context);
		return mFragment;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Get tracker
		AppApplication application = AppApplication.get();
		application.getTracker(AppApplication.TrackerName.APP_TRACKER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	// Pairs with the unregister in onDestroyView, so events are delivered only while this
    	// fragment has a view.
    	EventBus.getDefault().register(this);
    	View v = inflater.inflate(R.layout.activity_give_pick_match, container, false);
    	initViews(v);
    	
    	initPageView();
    	
    	return v;
    }

	@Override
	protected void initViews(View view) {
		viewPager = (ViewPager) view.findViewById(R.id.pager);
		vplayout = (RelativeLayout) view.findViewById(R.id.layout_vp);
		vplayout.setGravity(Gravity.CENTER_HORIZONTAL);
		img = (ImageView) view.findViewById(R.id.img);
		jumpBtn = (CustomTextView) view.findViewById(R.id.jumpBtn);
		noMatchView = view.findViewById(R.id.no_match_view);
		jumpBtn.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				
				((MainActivity) getActivity()).switchContent(new EditProfileFragment(), "TAG_BACK_TEXT" + getString(R.string.my_profile_edit), 2);
			}
		
		});
	}
	
	@Override
	public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
	
	private void initPageView(){
		
		if (!isAdded()) return; 
		
		// The pages are built straight from the session list, which markAsPicked also edits in
		// place.
		profileModelList = UserSession.getSession().getPotentialMatchesList();

		pageList = new ArrayList<Fragment>();

		// A null or empty list shows the no-match view, and the pager stays hidden until a later
		// rebuild finds profiles.
		if (profileModelList == null || profileModelList.size() == 0) {
			
			noMatchView.setVisibility(View.VISIBLE);
			vplayout.setVisibility(View.GONE);
			return;
		}

		noMatchView.setVisibility(View.GONE);
		vplayout.setVisibility(View.VISIBLE);
		// Each card receives its profile through its own arguments, in the same order as the
		// session list.
		for (int i = 0; i < profileModelList.size(); i++) {
			pageList.add(GiveOrPickMatchCardFragment.newInstance(profileModelList.get(i)));
		}

		pageAdapter = new PageAdapter(getChildFragmentManager(), pageList);
		// Keeps up to four pages on each side of the current one alive, and puts a 40-pixel gap
		// between pages.
		viewPager.setOffscreenPageLimit(4);
		viewPager.setPageMargin(40);
		viewPager.setAdapter(pageAdapter);
		
		// ViewPager clamps an out-of-range index. For example, if selectedPosition is 5 after the
		// list shrinks to 3 profiles, page 2 is shown.
		viewPager.setCurrentItem(selectedPosition);
		
		// Clearing first stops repeated initPageView calls from stacking listeners.
		viewPager.clearOnPageChangeListeners();
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				selectedPosition = arg0;
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});
	}
	
 	@Override
 	public void onResume() {
 		super.onResume();
 	}

 	@Subscribe
 	public void onEventMainThread(MessageEvent event) {
 		switch (event) {
 			case getPotentialMatchesSuccess:
 				DialogUtils.hideProgressLoading();
 				initPageView();
 				break;
 			case uploadPurchaseSuccessful:
 				// Acts only when a pick id has been stored, so a purchase upload without a pending
 				// pick changes nothing.
 				if(currentPickId != null && !currentPickId.equals("")){
 					markAsPicked(currentPickId);
 				}
 				break;
 			default:
 				break;
 		}
 	}
 	
 	@Override
 	protected void initModels() {}
 	
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
    
    @Override
 	public void onPause() {
 		super.onPause();
 	}

    @Override
	public void onDestroy() {
		super.onDestroy();
	}
    
    /**
     * Removes the profile whose id matches from the session's potential-matches list, clears
     * currentPickId and rebuilds the pager from the updated list.
     */
    public void markAsPicked(String markedProfileID){
    	Log.e(getClass(), "Marking ProfileID: " + markedProfileID + " As Picked");
    	for(int i =0; i < UserSession.getSession().getPotentialMatchesList().size();i++){
    		ProfileModel profileModel = UserSession.getSession().getPotentialMatchesList().get(i);
    		if(profileModel.getId().equals(markedProfileID)){
    			UserSession.getSession().getPotentialMatchesList().remove(i);
    		}
    	}
    	currentPickId = "";
    	initPageView();
    }
    
    /**
     * Serves fragments that were already built in initPageView, so getItem returns those exact
     * instances instead of creating new ones.
     */
    private class PageAdapter extends FragmentStatePagerAdapter {
		List<Fragment> plist;

		
		public PageAdapter(FragmentManager fm, List<Fragment> list) {
			super(fm);
			plist = list;
		}

		@Override
		public Fragment getItem(int position) {
			return plist.get(position);
		}

		@Override
		public int getCount() {
			return plist.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		} 
		
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		/**
		 * Returning null means the adapter saves no page state. Pages come back only through a new
		 * PageAdapter built from the session list.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

	}
	
}
