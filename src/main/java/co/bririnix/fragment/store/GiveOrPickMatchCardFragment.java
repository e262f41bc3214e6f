/*
 * Shows one potential match as a card: the approved photos in a swipeable pager with a page
 * counter and indicator, the basic info, about-me, date idea and interests, plus a give action and
 * a pick action. newInstance stores the profile as a serialized argument, and initModels reads it
 * back along with the ethnicity and education label arrays before onCreateView builds the views.
 * onResume fills the content and reapplies the saved photo position. onPause detaches the photo
 * adapter, so the content is rebuilt on every resume. The give action builds a Branch short link
 * and opens an SMS composer with it, while the pick action shows a confirmation dialog whose
 * button starts a purchase for this profile.
 */
package co.bririnix.fragment.store;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.adapters.InterestAdapter;
import co.bririnix.adapters.TodaysMatchImageAdapter;
import co.bririnix.configs.ApiConfig;
import co.bririnix.configs.Key;
import co.bririnix.dialogs.AlertDialogFragment;
import co.bririnix.fragment.base.BaseFragment;
import co.bririnix.gui.customviews.EllipsisLayout;
import co.bririnix.gui.customviews.PhotoIndicationView;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.listeners.AlertListener;
import co.bririnix.models.InterestModel;
import co.bririnix.models.ProductEntity;
import co.bririnix.models.ProfileImageModel;
import co.bririnix.models.ProfileModel;
import co.bririnix.models.SubProductEntity;
import co.bririnix.utils.Log;
import co.bririnix.utils.BririNixUtil;
import co.bririnix.utils.text.StringUtil;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;

public class GiveOrPickMatchCardFragment extends BaseFragment implements View.OnClickListener{

	private TextView matchesScorePercentage;
	private ViewPager matchesImages;
	private TodaysMatchImageAdapter matchImageAdapter;
	
	/**
	 * Index of the photo being shown. The page listener updates it, onSaveInstanceState and
	 * onCreate carry it across recreation, onResume reapplies it and initIndicators uses it as the
	 * starting dot.
	 */
	private int mPositionPastMatchesViewProfileImages;
	private CustomTextView mAboutMeText;
	private CustomTextView mDateIdeaText;
	private LinearLayout mLayoutInfo;
	private LinearLayout additionalLayout;
	private LinearLayout mDateIdeaLayout;
	private LinearLayout mAboutMeLayout;
	private LinearLayout mInterestLayout;
	private List<InterestModel> interestList;
	private InterestAdapter interestAdapter;
	private GridView interestsGv;
	private CustomTextView commonInterestsText;
	
	private ProfileModel profileModel;
	private EllipsisLayout ellipsisLayout;
	private TextView giveMatchBtn;
	private TextView pickMatchBtn;
	
	private FrameLayout cardFrame;
	private ImageView mHurryIcon;
	private TextView mHurryText;
	
	private AlertDialogFragment purchaseDialog;
	private PhotoIndicationView photoIndicationView;
	private LinearLayout indicatorLayout;
	private TextView mNumberPhotoText;
	private View mDateIdeaLine;
	private View mInterestLine;
	
	private String[] mEthnicityArray;
	private String[] mEthnicityArrayValue;
	private String[] mEducationArray;
	private String[] mEducationArrayValue;
	
	private View.OnClickListener ellipsisClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.e(getClass(), "ellipsisClick");
			ellipsisLayout.onEllipsisClicked();
		}
	};
	
	/**
	 * Becomes true once a section above has been shown, so the next visible section also shows its
	 * divider line. initContents resets it before the sections are evaluated.
	 */
	boolean showLine = false; // control the lines visibility
	
	private final String PURCHASE_DIALOG_TAG = "purchase_dialog_tag";
    
	/**
	 * The profile is stored under the "model" key, which initModels reads. Because it goes into
	 * the arguments bundle, it is still there when the fragment is recreated.
	 */
	public static GiveOrPickMatchCardFragment newInstance(ProfileModel matchesModel) {
		GiveOrPickMatchCardFragment f = new GiveOrPickMatchCardFragment();

		Bundle args = new Bundle();
        args.putSerializable("model", matchesModel);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initModels();

        // A saved position wins over the default 0, so the photo the user was on is restored after
        // recreation.
        if (savedInstanceState != null) {
        	mPositionPastMatchesViewProfileImages = savedInstanceState.getInt("PositionPastMatchesViewProfileImages");
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("PositionPastMatchesViewProfileImages", mPositionPastMatchesViewProfileImages);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

    	View view = inflater.inflate(
                R.layout.card_give_pick_match, container, false);

        initViews(view);
    	
        return view;
    }
    
	@Override
	protected void initModels() {
        Bundle bundle = this.getArguments();
        if(bundle != null) {
        	profileModel = (ProfileModel) bundle.getSerializable("model");
        }
        if (profileModel == null) {
        	Log.e(getClass(), "no match profile model");
        	FragmentTransaction ft = getChildFragmentManager().beginTransaction();
    		ft.remove(this);
    		ft.commitAllowingStateLoss();
        }
        
        // initialize arrays for display
        mEthnicityArray = getResources().getStringArray(R.array.array_ethnicity);
        // Each value array is passed to getStringByLanguage in onClick together with its matching
        // display array, to turn the profile's stored ethnicity and education into display text.
        mEthnicityArrayValue = getResources().getStringArray(R.array.array_ethnicity_value);
        mEducationArray = getResources().getStringArray(R.array.array_education);
        mEducationArrayValue = getResources().getStringArray(R.array.array_education_value);
	}

	@Override
	protected void initViews(View view) {

		giveMatchBtn = (TextView) view.findViewById(R.id.giveMatchBtn);
		pickMatchBtn = (TextView) view.findViewById(R.id.pickMatchBtn);

		UserSession.getSession().getPickMatchPrice();
		pickMatchBtn.setText(getString(R.string.pick_match)); 

		matchesScorePercentage = (TextView) view.findViewById(R.id.matchesScorePercentage);
		profileInfoTv = (TextView) view.findViewById(R.id.info_text);
		profileInfoTv_2 = (TextView) view.findViewById(R.id.info_2_text);
		profileInfoTv_3 = (TextView) view.findViewById(R.id.info_3_text);
		
		matchesImages = (ViewPager) view.findViewById(R.id.todayMatchesImages);
		mLayoutInfo = (LinearLayout) view.findViewById(R.id.layout_info);
		mLayoutInfo.setVisibility(LinearLayout.VISIBLE);
		additionalLayout = (LinearLayout) view.findViewById(R.id.layout_additional);
		mDateIdeaLayout = (LinearLayout) view.findViewById(R.id.layout_today_match_date_idea);
		mAboutMeLayout = (LinearLayout) view.findViewById(R.id.layout_about_me);
		mInterestLayout = (LinearLayout) view.findViewById(R.id.layout_match_interest);
		mDateIdeaLine = view.findViewById(R.id.date_idea_line);
		mInterestLine = view.findViewById(R.id.interest_line);
		
		mAboutMeText = (CustomTextView) view.findViewById(R.id.about_me_text);
		mDateIdeaText = (CustomTextView) view.findViewById(R.id.date_idea_text);
		commonInterestsText = (CustomTextView) view.findViewById(R.id.common_interest_text);
		interestsGv = (GridView) view.findViewById(R.id.interest_grid);
		
		cardFrame = (FrameLayout) view.findViewById(R.id.card_frame);
		mHurryIcon = (ImageView) view.findViewById(R.id.hurry_icon);
		mHurryText = (TextView) view.findViewById(R.id.hurry_text);
		indicatorLayout = (LinearLayout) view.findViewById(R.id.indicator_layout);
		mNumberPhotoText = (TextView) view.findViewById(R.id.number_photo_text);
		// On each page change the counter shows position+1 over the adapter count, for example
		// "3/5" for index 2 of five photos. The position is then remembered and the indicator dot
		// moves to it.
		matchesImages.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				mNumberPhotoText.setText((position + 1) + "/" + matchImageAdapter.getCount());
				mPositionPastMatchesViewProfileImages = position;
				
				if (photoIndicationView != null)
					photoIndicationView.OnPhotoSelected(position);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		giveMatchBtn.setOnClickListener(this);
		pickMatchBtn.setOnClickListener(this);
		
		View ellipsisLayout = view.findViewById(R.id.layout_ellipsis);	
		ellipsisLayout.setOnClickListener(this);
		
		// Built from profileModel.getId(), so it needs a non-null profile model by the time the
		// views are created.
		this.ellipsisLayout = new EllipsisLayout(getActivity(), ellipsisLayout, profileModel.getId(),false);
	}

	/**
	 * Builds a fresh indicator sized to the current adapter and replaces any earlier one. It reads
	 * matchImageAdapter, so it must run after initContents has set the adapter.
	 */
	private void initIndicators() {
		photoIndicationView = new PhotoIndicationView(getActivity(),
				matchImageAdapter.getCount(), mPositionPastMatchesViewProfileImages);
		indicatorLayout.removeAllViews();
		indicatorLayout.addView(photoIndicationView);
	}
	
	private void initContents() {
	
		// initContents uses getActivity and getChildFragmentManager, which need the fragment to be
		// attached.
		if (!isAdded()) return;
		
		if (profileModel != null) {
			
			mHurryIcon.setImageResource(R.drawable.icon_clock);
			mHurryText.setText(R.string.pick_match_to_friend);
			
			List<ProfileImageModel> images = profileModel.getProfileImages();
			
			// display approved images only
        	List<ProfileImageModel> approvedImages = new ArrayList<>();
			// All of the content below is filled only when the profile has at least one image,
			// including the text sections and interests. With null or empty images the card keeps
			// whatever its views already show.
			if(images != null && images.size()>0){
				for (ProfileImageModel model : images) { 
            		if(model.isApproved()) {
            			approvedImages.add(model);
            		}
            	}
				
				// The adapter gets only the approved images, so the counter and indicator count
				// approved photos rather than all photos.
				matchImageAdapter = new TodaysMatchImageAdapter(getChildFragmentManager(), approvedImages, true, profileModel.getId(), true);
				matchesImages.setAdapter(matchImageAdapter);
				
				// display number of photos
				String numberOfPhoto = (approvedImages.size() > 0)? "1/" + approvedImages.size() : "0";
				mNumberPhotoText.setText(numberOfPhoto);
				
				// adjust height of profile pictures to screen width
				int screenWidth = UserSession.screenWidth;
				// The pager height is the screen width minus 320 pixels. For example, a
				// 1080-pixel-wide screen gives 860.
				matchesImages.getLayoutParams().height = screenWidth - 320;
				
				this.matchesScorePercentage.setVisibility(View.GONE);
	
	    		displayUserInformation(profileModel);
	    		// Reset here so that divider decisions depend only on sections shown in this pass.
	    		showLine = false;
				String aboutMe = profileModel.getAboutMe();
				if (StringUtil.isEmpty(aboutMe)) {
					mAboutMeLayout.setVisibility(View.GONE);
				} else {
					mAboutMeText.setText(aboutMe);
					mAboutMeLayout.setVisibility(View.VISIBLE);
					showLine = true;
				}
				String dateIdea = profileModel.getDateIdea();
				// A date idea of "-" counts as empty. The divider above the date idea appears only
				// when the about-me section was shown.
				if (!(StringUtil.isEmpty(dateIdea) || "-".equals(dateIdea))) {
					if (showLine)
						mDateIdeaLine.setVisibility(View.VISIBLE);
					showLine = true;
					mDateIdeaText.setText(dateIdea);
					mDateIdeaLayout.setVisibility(View.VISIBLE);
				} else {
					mDateIdeaLayout.setVisibility(View.GONE);
					mDateIdeaLine.setVisibility(View.GONE);
				}
				displayInterests();
				
				initIndicators();
			}
		}

	}

	/**
	 * Walks the session's full interest map and keeps only the keys found in the profile's
	 * comma-separated interest string. Keys that also appear in the signed-in user's interests get
	 * isSelected set and are counted. For example, profile "a,b,c" and user "b,c,d" give a, b and
	 * c in map iteration order, with b and c selected and a count of 2.
	 */
	private void displayInterests() {

		String userInterests = UserSession.getSession().getUserProfile().getInterests();
		
		String interests = profileModel.getInterests();
		Map<String, InterestModel> interestMap = UserSession.getSession().getInterestMap();
		Set<String> keys = interestMap.keySet();
		interestList = new ArrayList<InterestModel>();
		int count = 0;
		for(String key : keys) {
			InterestModel model = interestMap.get(key);
			if ((interests == null) || !ArrayUtils.contains(interests.split(","), key))
				continue;
			if ((userInterests != null) && ArrayUtils.contains(userInterests.split(","), key)) {
				model.isSelected = true;
				count++;
			}
			interestList.add(model);
		}
		
		// With no interests, the whole additional block is hidden only if neither about-me nor the
		// date idea was shown. Otherwise just the interest section disappears.
		if (interestList.isEmpty()) {
			if (!showLine)
				additionalLayout.setVisibility(View.GONE);
			mInterestLayout.setVisibility(View.GONE);
			return;
		}
		if (showLine)
			mInterestLine.setVisibility(View.VISIBLE);
		mInterestLayout.setVisibility(View.VISIBLE);
		
		interestAdapter = new InterestAdapter(getActivity(), interestList);
		interestsGv.setAdapter(interestAdapter);
		
		commonInterestsText.setVisibility(View.VISIBLE);
		// The shared-interest count is formatted into the interests_common string, which is shown
		// above the grid.
		commonInterestsText.setText(String.format(getString(R.string.interests_common), ""+count));
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.giveMatchBtn:
			setTrack("route:giveOrPickMatch:give");
			// Builds the link preview title as "occupation, age, ethnicity, education, height"
			// followed by the centimetre unit, with ethnicity and education turned into display
			// text.
			StringBuffer messageStrBuf = new StringBuffer(profileModel.getOccupation());
			messageStrBuf.append(", ").append(profileModel.getAge())
					.append(", ").append(getStringByLanguage(profileModel.getEthnicity(), mEthnicityArrayValue, mEthnicityArray))
					.append(", ").append(getStringByLanguage(profileModel.getEducationLevel(), mEducationArrayValue, mEducationArray))
					.append(", ").append(profileModel.getHeightInCm())
					.append(getString(R.string.cm));
		    String imageURL = "";
		    
		    // If the primary image cannot be resolved, the exception is printed and the preview
		    // image URL stays empty, so the link is still created.
		    try {
		    	String imageName = BririNixUtil.getPrimaryImageByProfile(profileModel);
	        	imageURL = String.format(ApiConfig.API_GET_USER_IMAGE, imageName, "");
			} catch (Exception e) {
				e.printStackTrace();
			}

		    // Marks the link as shared by SMS and fills the Open Graph title, description and
		    // image that services use for the link preview.
		    LinkProperties linkProperties = new LinkProperties()
		            .setChannel("sms")
		            .setFeature("sharing")
		            .addControlParameter("$desktop_url", "http://www.matchapp.example/get.html")
		            .addControlParameter("$og_title", messageStrBuf.toString())
		            .addControlParameter("$og_description",
		            	String.format(getString(R.string.og_description), UserSession.getSession().getUserProfile().getUserName()))
		            .addControlParameter("$og_image_url", imageURL);
		    // The metadata ties the link to the referring user and the referred profile, by id and
		    // by name.
		    BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
		    .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
		            .addContentMetadata("referred_by_profile_id", UserSession.getSession().getProfileId())
		            .addContentMetadata("referred_by_profile_name", UserSession.getSession().getUserProfile().getUserName())
		            .addContentMetadata("referred_profile_id", profileModel.getId())
		            .addContentMetadata("referred_profile_name", profileModel.getUserObjectName());
		    // The callback runs when link creation finishes. On success it opens the SMS composer
		    // with a body made of the localized message (using guy or girl from the profile
		    // gender) and the short URL, expecting a result under Key.INTENT_SMS. On failure it
		    // shows a toast with the error message.
		    branchUniversalObject.generateShortUrl(getActivity(), linkProperties, new Branch.BranchLinkCreateListener() {
		    	@Override
		        public void onLinkCreate(String url, BranchError error) {
		            if (error == null) {
		            	String girlOrBoy = "male".equalsIgnoreCase(profileModel.getGender()) ? getString(R.string.guy) : getString(R.string.girl);
	            		Uri uri = Uri.parse("smsto:");
	            		Intent shareIntent = new Intent(Intent.ACTION_SENDTO, uri);
	            		shareIntent.putExtra("sms_body", String.format(getString(R.string.refer_sms), girlOrBoy) + " " +  url);
	            		startActivityForResult(shareIntent, Key.INTENT_SMS);
		            } else {
		            	myToast.show(getActivity(), error.getMessage());
		            }
		        }
		    });
			break;
		case R.id.pickMatchBtn:
			setTrack("route:giveOrPickMatch:pick");
			// prod may be null when no product has type "PickMatch". showPurchaseDialog then falls
			// back to the session's dialog texts.
			SubProductEntity prod = getSubProductByType();
			showPurchaseDialog(prod);
			break;
		case R.id.layout_ellipsis:
			ellipsisLayout.onEllipsisClicked();
			break;
		}
	}

	/**
	 * Scans all session products without stopping early, so it returns the first sub-product of
	 * the last entry typed "PickMatch", or null when there is none. It reads index 0, so a
	 * matching product needs at least one sub-product.
	 */
	private SubProductEntity getSubProductByType() {
		SubProductEntity product = null;
	    for (Map.Entry<String, ProductEntity> pairs : UserSession.getSession().getProducts().entrySet()) {
	        ProductEntity productEntity = pairs.getValue();
			if (productEntity.getType().equals("PickMatch")) {
				product = productEntity.getSubProduct().get(0);
			}
	    }
		return product;
	}
	
	/**
	 * Title and message come from the product when one exists, and otherwise from the session. If
	 * either is null, a toast is shown and no dialog opens.
	 */
	private void showPurchaseDialog(SubProductEntity product) {
		String title = "";
		String message = "";
		if (product != null) {
			title = product.getConfirmDialogTitle();
			message = product.getConfirmDialogMessage();
		} else {
			title = UserSession.getSession().getPickMatchConfirmDialogTitle();
			message = UserSession.getSession().getPickMatchConfirmDialogMessage();
		}
		
		if ((title == null) || (message == null)) {
			myToast.show(getActivity(), getString(R.string.pickdialog_title_fail));
			return;
		}
		
		// Dismiss the previous dialog if it has not been dismissed
		removePreviousDialog(PURCHASE_DIALOG_TAG);
		purchaseDialog = null;
		
		// The right button starts the purchase for this card's profile and then dismisses the
		// dialog. The left button does nothing. Any dismissal removes the dialog by its tag, so a
		// later call starts clean.
		purchaseDialog = AlertDialogFragment.newInstance(getActivity(), title,
				message, "", getString(R.string.spark_iap_continue), true, new AlertListener() {

			@Override
			public void onRightClick(Dialog dialog) {
				purchase(profileModel.getId());
				dialog.dismiss();
			}
			@Override
			public void onLeftClick(Dialog dialog) {
			}
			@Override
			public void onDismiss(DialogInterface dialog) {
				removePreviousDialog(PURCHASE_DIALOG_TAG);
			}
		});
		// Only the continue button is shown, and cancelling remains possible through back or an
		// outside touch.
		purchaseDialog.showOnlyOneButton(true);
		purchaseDialog.setCancelable(true);
		purchaseDialog.show(getChildFragmentManager(), PURCHASE_DIALOG_TAG);
	}

	@Override
	public void onResume() {
		super.onResume();

		initContents();
		
		// Runs after initContents has set a new adapter, so the saved photo index can be applied
		// to it.
		matchesImages.setCurrentItem(mPositionPastMatchesViewProfileImages, true);
		mLayoutInfo.setVisibility(LinearLayout.VISIBLE);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// The adapter is dropped here and rebuilt by initContents on the next resume, so the photo
		// pages never outlive a pause.
		matchesImages.setAdapter(null);
		matchImageAdapter = null;
	}
	
	/**
	 * Starts the purchase with the session's pick-match purchasable id, the given profile id and a
	 * quantity argument of 1. The profile id is then stored in currentPickId.
	 */
	public void purchase(String arg){
		mMainActivity.purchaseFunction(UserSession.getSession().getPickMatchPurchasableID(),arg,1);
		currentPickId = arg;
	}
}
