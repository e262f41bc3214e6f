/*
 * Shows the cached question groups as tabs, each with a pager page, lets the user search for
 * questions, and opens the create-question screen from a floating button. onCreate runs
 * initModels, which checks the group cache in UserSession; if it is empty or holds a null group,
 * it shows a loading dialog, calls the sync service with 22 and finishes the fragment. Otherwise
 * onCreateView wires the views and onActivityCreated builds the tabs and pager from the same map.
 * The static UserSession.selectedQuestions and numOfSelected hold the selection and are reset by
 * the send button and by a successful search. EventBus is registered in onResume and unregistered
 * in onPause.
 */
package co.bririnix.fragment.messages;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import co.bririnix.AppApplication;
import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.activities.LoginActivity;
import co.bririnix.adapters.QuestionSelectAdapter;
import co.bririnix.apis.https.CheckableAsyncHttpResponseHandler;
import co.bririnix.apis.https.LolaRestClient;
import co.bririnix.apis.parse.JSONConvert;
import co.bririnix.dialogs.DialogUtils;
import co.bririnix.fragment.base.BaseFragment;
import co.bririnix.fragment.question.CreateQuestionFragment;
import co.bririnix.fragment.question.SearchResultFragment;
import co.bririnix.gui.FloatingDraftButton;
import co.bririnix.gui.textview.CustomEditText;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.models.ProfileMatchModel;
import co.bririnix.models.QuestionGroup;
import co.bririnix.models.QuestionModel;
import co.bririnix.utils.AnimationUtil;
import co.bririnix.utils.DataCleanManager;
import co.bririnix.utils.Log;
import co.bririnix.utils.MessageEvent;
import co.bririnix.utils.intent.LaunchIntent;
import co.bririnix.utils.preference.PreferenceUtil;

import com.crashlytics.android.Crashlytics;
import com.facebook.login.LoginManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class QuestionSelectFragment extends BaseFragment {

	private FloatingDraftButton floatingDraftButton;
	private LinearLayout mRootView;
	private CustomEditText searchEdit;
	private RadioGroup radioGroup;
	private ViewPager questionPager;
	private QuestionSelectAdapter questionSelectAdapter;
	private List<QuestionModel> questions = null;
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	private Paint paint;
	private List<String> categoryNames = new ArrayList<String>();
	private CustomTextView questionHint;

	/**
	 * Starts empty and is replaced in initViews from a string array resource; initPager and
	 * onPageSelected index it by page position, so that array needs at least one entry per group.
	 */
	private String[] questionHints = new String[0];

	/**
	 * Slides the buttons on each drag event it gets; returning false means this view does not
	 * accept the drag.
	 */
	private View.OnDragListener fabDragListener = new View.OnDragListener() {
		@Override
		public boolean onDrag(View v, DragEvent e) {
			AnimationUtil.slideButtons(getActivity(), floatingDraftButton);
			return false;
		}
	};

	private View.OnClickListener fabButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each user may create at most 3 questions; at 3 or more only a toast is shown.
			if (UserSession.getSession().getUserCreatedQuestions() >= 3) {
				myToast.show(getContext(), getString(R.string.reached_max_created_question));
			} else {
				CreateQuestionFragment createFragment = new CreateQuestionFragment();
				mMainActivity.switchContent(createFragment, "TAG_QA_QUESTION" + getString(R.string.create_question));
			}
		}
	};

	private List<String> questionGroupNames = new ArrayList<String>();

	private List<RadioButton> radioButtons = new ArrayList<RadioButton>();
	/**
	 * The Simplified, Traditional and English labels below are matched by setGroupName, so a group
	 * named in any of them gets the same English category name.
	 */
	private final String Simplified_Favourite = "喜爱";
	private final String Simplified_New = "最新";
	private final String Simplified_Popular = "受欢迎";

	private final String Traditional_Favourite = "最愛";
	private final String Traditional_New = "最新";
	private final String Traditional_Popular = "熱門";

	private final String Favourite = "Favourites";
	private final String New = "New";
	private final String Popular = "Popular";

	/**
	 * Static, so the count is shared by every instance and outlives this fragment; the send button
	 * and a search result both reset it to 0.
	 */
	public static int numOfSelected;

	/**
	 * Largest number of groups accepted; initRadioGroup treats more as bad data and clears the
	 * session.
	 */
	private final int QUESTION_GROUP_COUNT = 3;

	private ProfileMatchModel profileMatchModel;

	@Override
	protected void initModels() {
		// If no cache info
		if (UserSession.getSession().getQuestionGroup().isEmpty()) {
			// The map is read again right below, so whatever this call loads into the session is
			// what the checks see.
			UserSession.getSession().getQuestionCache();
		}

		if (!UserSession.getSession().getQuestionGroup().isEmpty()) {
			Map<String, QuestionGroup> questionGroups = UserSession.getSession().getQuestionGroup();
			// Any null group means the cache is incomplete, which is handled the same way as an
			// empty cache.
			for (String groupId : questionGroups.keySet()) {
				QuestionGroup group = questionGroups.get(groupId);
				if (group == null) {
					DialogUtils.showProgressLoading(mMainActivity);
					AppApplication.get().callSynchronizeDataService(22);
					finishFragment();
					// Stops at the first null group so the sync is started and the fragment
					// finished only once.
					break;
				}
			}
		} else {
			DialogUtils.showProgressLoading(mMainActivity);
			AppApplication.get().callSynchronizeDataService(22);
			finishFragment();
		}
	}

	private void initObjectName() {
		mMainActivity.getmBaseTextHeader().setText(getString(R.string.question_list_title));

	}

	@Override
	protected void initViews(View view) {
		floatingDraftButton = view.findViewById(R.id.fab);
		floatingDraftButton.setOnClickListener(fabButtonListener);
		floatingDraftButton.setOnDragListener(fabDragListener);

		radioGroup = view.findViewById(R.id.radiogroup);
		questionPager = view.findViewById(R.id.question_pager);
		questionHint = view.findViewById(R.id.question_send);

		questionHints = getResources().getStringArray(R.array.question_page_hint);

		// Drops any buttons from the layout; initRadioGroup adds one button per group later.
		radioGroup.removeAllViews();

		Bitmap bmp_avatar = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.plus_float_action_button);
		BitmapDrawable bmp_drawable = new BitmapDrawable(getContext().getResources(), getCircleBitmap(bmp_avatar));

		// Screen size is measured once and kept in static session fields; it is only read again
		// while either value is still 0.
		if (UserSession.screenWidth == 0 || UserSession.screenHeight == 0) {
			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			UserSession.screenWidth = metrics.widthPixels;
			UserSession.screenHeight = metrics.heightPixels;
		}

		/**
		 * Set actionListener for search editText
		 */
		searchEdit = view.findViewById(R.id.search_edit);
		searchEdit.setOnEditorActionListener(actionListener);

		// hide send button
		mMainActivity.getmBaseTextHeaderBtn().setVisibility(View.GONE);
		mMainActivity.getmBaseTextHeaderBtn().setText(R.string.send);
		mMainActivity.getmBaseTextHeaderBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sending with nothing selected does nothing and keeps the fragment open.
				if (numOfSelected == 0) {
					return;
				}
				// clear checkbox
				numOfSelected = 0;
				// Unchecks every selected question before closing; the list itself is left as it
				// is.
				for (QuestionModel q : UserSession.selectedQuestions) {
					q.isChecked = false;
				}

				finishFragment();
			}
		});
	}

	/**
	 * keeps the radio buttons and the hint in sync with the selected page
	 */
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		// Page positions index radioButtons, questionHints and categoryNames, which all follow the
		// order set up in initRadioGroup.
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Logs on every scroll step, which can run many times per swipe.
			Log.e(getClass(), "position: " + position + " positionOffset: " + positionOffset + " positionOffsetPixels: " + positionOffsetPixels);
		}

		@Override
		public void onPageSelected(int position) {
			Log.e(getClass(), "onPageSelected: " + position);
			// The position is used as an index into radioButtons and categoryNames, which
			// initRadioGroup builds in page order.
			radioButtons.get(position).setChecked(true);
			questionHint.setText(questionHints[questionPager.getCurrentItem()]);

			// send page name
			EventBus.getDefault().post(categoryNames.get(position));
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTrack("route:chat:selectQuestion:list");
		// Runs before any view exists, so an incomplete cache can finish the fragment before
		// onCreateView is reached.
		initModels();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (getArguments() != null) {
			// Kept only so it can be passed on to the search result screen.
			profileMatchModel = (ProfileMatchModel) getArguments().getSerializable("profile_match");
		}

		mRootView = (LinearLayout) inflater.inflate(R.layout.fragment_question_select, container, false);
		initObjectName();
		initViews(mRootView);
		mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);

		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration here and unregistration in onPause keep events limited to when the fragment
		// is visible.
		EventBus.getDefault().register(this);

		// A null list marks a fresh start: a list with room for 3 is created and every question in
		// every cached group is unchecked, so no check mark from an earlier visit shows.
		if (UserSession.selectedQuestions == null) {
			UserSession.selectedQuestions = new ArrayList<QuestionModel>(3);

			Map<String, QuestionGroup> questionGroups = UserSession.getSession().getQuestionGroup();
			Iterator<String> iter = questionGroups.keySet().iterator();
			while (iter.hasNext()) {
				QuestionGroup questionGroup = questionGroups.get(iter.next());
				Iterator<String> i = questionGroup.questionModels.keySet().iterator();
				while (i.hasNext()) {
					QuestionModel question = questionGroup.questionModels.get(i.next());
					question.isChecked = false;
				}
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Needs radioGroup, questionPager and questionHint, which initViews set in onCreateView.
		initRadioGroup();
		// Hides the loading dialog that initModels or a search may have left showing.
		DialogUtils.hideProgressLoading();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onEventMainThread(MessageEvent e) {
		try {
			// Events are compared by identity, so only these two constants change the hint's
			// visibility.
			if (e == MessageEvent.favouriteListTitleHide) {
				questionHint.setVisibility(View.GONE);
			} else if (e == MessageEvent.favouriteListTitleShow) {
				questionHint.setVisibility(View.VISIBLE);
			}
		} catch (Exception exp) {
			Crashlytics.logException(exp);
			exp.printStackTrace();
		}
	}

	private TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the search key starts a query; false is returned in every case, so the editor
			// still does its own default handling.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				String SearchSequence = searchEdit.getText().toString();
				// Blank or whitespace-only text sends no request.
				if (SearchSequence != null && !SearchSequence.trim().equals("")) {

					DialogUtils.showProgressLoading(getActivity());
					LolaRestClient.getUGCQuestion(UserSession.getSession().getProfileId(), UserSession.getSession().getAuthenticate(), "",
							searchEdit.getText().toString(), "", "", new CheckableAsyncHttpResponseHandler(getActivity()) {
								@Override
								public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
									super.onSuccess(statusCode, headers, response);
									if (response != null) {
										boolean hasResult = response.has("result");
										boolean hasDisplayMessage = response.has("displayMessage");

										try {
											if (hasResult) {
												List<QuestionModel> questionModelList = JSONConvert.parseListArrayQuestions(response);
												// An empty list opens nothing; the dialog is then
												// hidden only by the displayMessage branch or the
												// catch.
												if (questionModelList.size() > 0) {
													SearchResultFragment searchFragment = new SearchResultFragment();
													Bundle bundle = new Bundle();
													bundle.putSerializable("questions", (Serializable) questionModelList);
													bundle.putString("keyword", searchEdit.getText().toString());
													if (profileMatchModel != null) {
														bundle.putSerializable("profile_match", profileMatchModel);
													}
													searchFragment.setArguments(bundle);

													// clears all selected questions
													UserSession.selectedQuestions.clear();
													numOfSelected = 0;

													DialogUtils.showProgressLoading(getActivity());
													mMainActivity.switchContent(searchFragment, "TAG_QA_QUESTION" + getString(R.string.search_result));
												}
											}

											// Checked on its own, so a response can both open the
											// results and show a message.
											if (hasDisplayMessage) {
												String displayMessage = response.getString("displayMessage");
												if (displayMessage != null && !displayMessage.equals("")) {
													myToast.show(getActivity(), displayMessage);
													DialogUtils.hideProgressLoading();
												}
											}

										} catch (Exception exception) {
											Crashlytics.logException(exception);
											exception.printStackTrace();
											DialogUtils.hideProgressLoading();
											myToast.show(getActivity(), R.string.error_occurred);
										}
									}
								}

								@Override
								public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
									super.onFailure(statusCode, headers, throwable, errorResponse);
								}

								@Override
								public void onFinish() {
									super.onFinish();
								}
							});
				}
			}
			return false;
		}
	};

	ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
		}
	};

	/**
	 * Maps a group name in any of the three label sets to its English name, for example the
	 * Traditional "熱門" to "Popular"; any other name returns an empty string.
	 */
	private String setGroupName(String originalGroupName) {
		String groupName = "";
		if (originalGroupName.equals(Simplified_Favourite) || originalGroupName.equals(Traditional_Favourite) || originalGroupName.equals(Favourite)) {
			groupName = Favourite;
		} else if (originalGroupName.equals(Simplified_New) || originalGroupName.equals(Traditional_New) || originalGroupName.equals(New)) {
			groupName = New;
		} else if (originalGroupName.equals(Simplified_Popular) || originalGroupName.equals(Traditional_Popular) || originalGroupName.equals(Popular)) {
			groupName = Popular;
		}
		return groupName;
	}

	/**
	 * Builds the parallel lists questionGroupNames, categoryNames, radioButtons and fragmentList.
	 * Index i in each belongs to the same group and the same pager page, in the key order of the
	 * cached group map. All four lists and the radio views are cleared first, so calling this
	 * again rebuilds the tabs from the cache rather than adding to them.
	 */
	private void initRadioGroup() {
		questionGroupNames.clear();
		categoryNames.clear();
		radioButtons.clear();
		radioGroup.removeAllViews();
		fragmentList.clear();

		// The font is loaded from assets on each call and shared by every button made in this
		// pass.
		Typeface myTypeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/Brandon_med.otf");

		Map<String, QuestionGroup> cacheQuestion = UserSession.getSession().getQuestionGroup();

		QuestionDividedFragment questionFragment;
		Bundle bundle;
		for (String groupId : cacheQuestion.keySet()) {
			final QuestionGroup group = cacheQuestion.get(groupId);
			// The field is overwritten for each group, so after the loop it holds only the last
			// group's questions.
			questions = new ArrayList<QuestionModel>(group.questionModels.values());
			questionFragment = new QuestionDividedFragment();
			bundle = new Bundle();
			bundle.putSerializable("questions", (Serializable) questions);
			String categoryName = setGroupName(group.name);
			categoryNames.add(categoryName);
			bundle.putString("groupId", groupId);
			bundle.putString("category", categoryName);
			questionFragment.setArguments(bundle);
			fragmentList.add(questionFragment);
			// The upper-cased names are what swapViewPager looks up, so they must match the button
			// text below.
			questionGroupNames.add(group.name.toUpperCase());

			final RadioButton rbtn = (RadioButton) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_radiobutton, null, false);
			rbtn.setTypeface(myTypeface);
			rbtn.setText(group.name.toUpperCase());
			// Width 0 with weight 1 makes all buttons share the group's width equally.
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.MATCH_PARENT);
			params.weight = 1.0f;
			radioButtons.add(rbtn);
			rbtn.setLayoutParams(params);
			rbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rbtn.setChecked(true);
					swapViewPager(group.name.toUpperCase());
				}
			});
			radioGroup.addView(rbtn);
			// Checks the first button added, which matches pager page 0.
			if (radioGroup.getChildCount() == 1) {
				rbtn.setChecked(true);
			}
		}
		// With more than 3 groups a toast is shown and the session is cleared; initPager still
		// runs after that.
		if (radioGroup.getChildCount() > QUESTION_GROUP_COUNT) {
			myToast.show(getActivity(), getString(R.string.wrong_data_format_for_question));
			clearUserSession();
		}
		initPager();
	}

	/**
	 * Logs the user out: shows loading, unregisters the device with its stored token, clears the
	 * session, logs out of Facebook, wipes app data, starts LoginActivity as a new task and
	 * finishes this activity.
	 */
	private void clearUserSession() {
		DialogUtils.showProgressLoading(getActivity());
		PreferenceUtil preference = PreferenceUtil.getInstance(getActivity());
		AppApplication.get().unregisterOldDevice(preference.getRegisterToken(), false);

		UserSession.getSession().clear();
		LoginManager.getInstance().logOut();
		DataCleanManager.cleanApplicationData(AppApplication.get());
		LaunchIntent.start(getActivity(), LoginActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		getActivity().finish();
		// Runs after the session clear and data wipe, so "en" is the language left on the session.
		UserSession.getSession().setLanguage("en");
	}

	private void initPager() {
		questionSelectAdapter = new QuestionSelectAdapter(getChildFragmentManager(), fragmentList);
		// A limit of 2 keeps up to three pages alive, enough for the three groups allowed.
		questionPager.setOffscreenPageLimit(2);
		questionPager.setAdapter(questionSelectAdapter);
		questionPager.addOnPageChangeListener(onPageChangeListener);
		// Sets the hint for the page shown first, since onPageSelected does not run for it.
		questionHint.setText(questionHints[questionPager.getCurrentItem()]);
	}

	private void swapViewPager(String groupName) {
		// questionGroupNames is built in the same order as the pages, so the name's index is also
		// the page number; the else branch rebuilds the tabs.
		int index = questionGroupNames.indexOf(groupName);
		if(index <= categoryNames.size()) {
			questionPager.setCurrentItem(index);
		}else{
			initRadioGroup();
		}
	}

	/**
	 * Draws an opaque circle, then draws the bitmap with SRC_IN so only pixels inside the circle
	 * remain, giving a round crop.
	 */
	private Bitmap getCircleBitmap(Bitmap bitmap) {
		paint = new Paint();
		final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(output);
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		paint.setAntiAlias(true);
		// Starts from a fully transparent canvas so the area outside the circle stays clear.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xFF424242);

		// Centre and radius all come from the width with integer division: a 100x100 bitmap gives
		// centre (50, 50) and radius 50; for a bitmap that is not square the circle follows the
		// width only.
		canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getWidth() / 2, bitmap.getWidth() / 2, paint);
		// The mode is set only after the circle is drawn, so the circle itself is drawn normally
		// and then acts as the mask.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

}
