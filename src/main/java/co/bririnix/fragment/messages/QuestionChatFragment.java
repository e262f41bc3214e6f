/*
 * Shows the question-and-answer chat with one match as two tabs: questions this user sent to the
 * match, and questions the match sent to this user. Every tab is rebuilt from the shared mMessages
 * list. QUESTION messages are split by direction, and ANSWER messages are linked to their question
 * through the qaPairId. The result is split into answered and unanswered parts, sorted, and
 * joined. Socket events, EventBus events and broadcasts all feed the same rebuild methods.
 * Outgoing questions and answers are emitted on the socket, appended locally to mMessages, and
 * saved. The lists are allocated in onActivityCreated, after initModels, and must exist before any
 * rebuild, because the rebuild methods clear them in place.
 */
package co.bririnix.fragment.messages;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.bririnix.AppApplication;
import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.adapters.QuestionChatAdapterNew;
import co.bririnix.dialogs.DialogUtils;
import co.bririnix.fragment.pastmatches.PastMatchesViewProfileFragment;
import co.bririnix.fragment.propose.DateActivityGroupFragment;
import co.bririnix.gui.listview.CustomListView;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.listeners.ConnectSocketListener;
import co.bririnix.listeners.ReceiveMessageListener;
import co.bririnix.listeners.RefreshDataListener;
import co.bririnix.models.AnswerModel;
import co.bririnix.models.EventBusQuestionSwipe;
import co.bririnix.models.MessageModel;
import co.bririnix.models.MessageModel.MessageType;
import co.bririnix.models.MessageModel.QAType;
import co.bririnix.models.ProfileMatchModel;
import co.bririnix.models.QuestionGroup;
import co.bririnix.models.QuestionModel;
import co.bririnix.utils.Log;
import co.bririnix.utils.MessageEvent;
import co.bririnix.utils.hardware.KeyboardUtil;
import co.bririnix.utils.text.StringUtil;

import com.koushikdutta.async.http.socketio.Acknowledge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as its own click, socket-receive, touch and gesture listener, so every input path ends in
 * the methods of this one class.
 */
public class QuestionChatFragment extends BaseMessageFragment implements View.OnClickListener, ReceiveMessageListener,
		View.OnTouchListener, GestureDetector.OnGestureListener {

	private CustomListView mListMessagesToMatch;
	private CustomListView mListMessagesToMe;
	private RelativeLayout mMessagesFragment;
	/**
	 * The to-match adapter gets no answer callback, while the to-me adapter gets clickAnswer, so
	 * only received questions can be answered from the list.
	 */
	private QuestionChatAdapterNew mMessageToMatchAdapter, mMessageToMeAdapter;
	/**
	 * Read from the TYPE_CHAT argument in initModels. Values 1, 3 and 5 each choose a different
	 * way of finding the match profile, and 0 or a missing value does nothing.
	 */
	private int chatType;
	private TextView askQuestionTv, proposeBtn;
	private View blockLine;
	/**
	 * The lists the two adapters display, in final order. The rebuild methods refill them with
	 * clear and addAll.
	 */
	private List<MessageModel> toMatchList, toMeList;
	/**
	 * Scratch partitions used during a rebuild: _A holds answered questions and _U holds
	 * unanswered ones.
	 */
	private List<MessageModel> toMatchList_U, toMatchList_A;
	private List<MessageModel> toMeList_U, toMeList_A;
	/**
	 * Every ANSWER-type message found in mMessages during the last rebuild. Questions are matched
	 * against it by qaPairId.
	 */
	private List<MessageModel> answerList;
	private RadioButton toRbtn, toMeRbtn;
	private RelativeLayout layoutloading;
	/**
	 * Gender of the match's profile, copied in initModels.
	 */
	private String gender = "";
	private FrameLayout questionLayout;
	private GestureDetector mGestureDetector;
	private TextView noContentText;
	private RadioGroup radioGroup;
	/**
	 * One Toast is kept and reused, so repeated taps replace the shown text instead of queueing
	 * new toasts.
	 */
	private Toast toast;
	/**
	 * The qaType argument of a notification launch (chatType 3). It decides which tab
	 * initQAChatListView opens.
	 */
	private String notificationMsgType = null;
	/**
	 * Registered in onResume and unregistered in onPause, so broadcasts reach this fragment only
	 * while it is resumed.
	 */
	private final DataChangeReceiver mDataReceiver = new DataChangeReceiver();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTrack("route:chat:questionsAndAnswers");
		// The detector reports gestures back to this fragment, and onTouch feeds it the touches of
		// questionLayout.
		mGestureDetector = new GestureDetector(this);
		Bundle bundle = getArguments();
		// The selected questions survive only when the caller passes haveQuestions=true. Otherwise
		// they are cleared, so onResume has nothing pending to send.
		if (bundle != null) {
			Boolean haveQuestions = bundle.getBoolean("haveQuestions", false);
			if (!haveQuestions)
				UserSession.selectedQuestions = null;
		} else
			UserSession.selectedQuestions = null;

		// Question groups are needed to show the chat. The session is first filled from its cache.
		// If the groups are still empty, a sync with action code 22 is requested and the screen
		// closes with a generic error.
		if (UserSession.getSession().getQuestionGroup().isEmpty()) {
			UserSession.getSession().getQuestionCache();
			if (UserSession.getSession().getQuestionGroup().isEmpty()) {
				Log.e(getClass(), "getQuestionGroup is null");

				AppApplication.get().callSynchronizeDataService(22);
				
				myToast.show(getActivity(), R.string.error_js_generic);
				finishFragment();
			}
		}
	}
	
	/**
	 * Creates the Toast on first use and only swaps its text afterwards.
	 */
	private void showToast(int res) {
		if(toast == null) {
			toast = Toast.makeText(mMainActivity, res, Toast.LENGTH_SHORT);
		} else {
			toast.setText(res);
		}
		toast.show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Registering here and unregistering in onDestroyView ties the subscriptions to the view's
		// lifetime, so the handlers below can touch views.
		EventBus.getDefault().register(this);
		mMessagesFragment = (RelativeLayout) inflater.inflate(
				R.layout.fragment_question_chat, container, false);
		initViews(mMessagesFragment);
		return mMessagesFragment;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	private void setBlockInfo() {
		// May run from a posted Runnable after the fragment is detached, so it stops when there is
		// no activity to resolve colours from.
		if (!(isAdded() && getActivity() != null))
			return;

		// Both block directions grey out both buttons and show the divider line. Only the toasts
		// in onClick tell the two directions apart.
		if (isBlocked == 2 || isBlocked == 1) {
			askQuestionTv.setBackgroundColor(getResources().getColor(
					R.color.gray_std));
			proposeBtn.setBackgroundColor(getResources().getColor(
					R.color.gray_std));
			blockLine.setVisibility(View.VISIBLE);
		} else {
			askQuestionTv.setBackgroundColor(getResources().getColor(
					R.color.gray_text));
			proposeBtn.setBackgroundColor(getResources().getColor(
					R.color.orange));
			blockLine.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initModels must run first, because it finds the match profile and conversation that
		// checkBlockStatus and initQAChatListView read.
		initModels();

		askQuestionTv.setText(getString(R.string.qc_ask_question));

		layoutloading.setVisibility(View.VISIBLE);
		mListMessagesToMe.setVisibility(View.GONE);
		mListMessagesToMatch.setVisibility(View.GONE);
		
		// Runs before the lists below are allocated. It only reads mProfileMatchModel and posts
		// the UI update.
		checkBlockStatus();
		toMatchList = new ArrayList<MessageModel>();
		toMeList = new ArrayList<MessageModel>();
		toMatchList_U = new ArrayList<MessageModel>();
		toMatchList_A = new ArrayList<MessageModel>();
		toMeList_U = new ArrayList<MessageModel>();
		toMeList_A = new ArrayList<MessageModel>();
		answerList = new ArrayList<MessageModel>();
		initQAChatListView();
		setTitle();
	}

	/**
	 * The subtitle reads VIEW PROFILE. initViews makes it clickable, and onClick opens the match's
	 * profile.
	 */
	private void setTitle() {
		mMainActivity.getmBaseSubtitleHeader().setText(
				getString(R.string.view_profile).toUpperCase());
		mMainActivity.getmBaseSubtitleHeader().setVisibility(View.VISIBLE);
	}

	/**
	 * 0 means no block, 1 means the profile's aBlocked flag is set, and 2 means its bBlocked flag
	 * is set. onClick compares against the literals 1 and 2.
	 */
	private int isBlocked = 0;
	private int NO_BLOCK = 0;
	private final int USER_BLOCKED = 1;
	private final int TARGET_BLOCKED = 2;
	
	/**
	 * aBlocked is checked first, so 1 wins when both flags are set. With no profile model, the
	 * previous value stays. The UI update is posted to the handler and is not applied inline.
	 */
	private void checkBlockStatus() {
		if (mProfileMatchModel != null) {
			if (mProfileMatchModel.isaBlocked()) {
				isBlocked = USER_BLOCKED;
			} else if (mProfileMatchModel.isbBlocked()) {
				isBlocked = TARGET_BLOCKED;
			} else {
				isBlocked = NO_BLOCK;
			}
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				setBlockInfo();
			}
		});
	}

	/**
	 * Reloads mMessages from the conversation, rebuilds both lists, gives both list views new
	 * adapters, scrolls to the top, and picks the visible tab.
	 */
	private void initQAChatListView() {
		if (mConversationModel != null)
			mMessages = mConversationModel.getArrMessageModels();
		initListViewData();
		mMessageToMatchAdapter = new QuestionChatAdapterNew(mMainActivity,
				toMatchList, UserSession.getSession().getQaQuestions(), false, null);
		mMessageToMeAdapter = new QuestionChatAdapterNew(mMainActivity,
				toMeList, UserSession.getSession().getQaQuestions(), true,
				clickAnswer);

		mListMessagesToMatch.setAdapter(mMessageToMatchAdapter);
		mListMessagesToMe.setAdapter(mMessageToMeAdapter);

		fireEventsOnScreenLoad();


		mListMessagesToMe.requestFocusFromTouch();
		mListMessagesToMe.setSelection(0);

		mListMessagesToMatch.requestFocusFromTouch();
		mListMessagesToMatch.setSelection(0);
		
		layoutloading.setVisibility(View.GONE);
		
		// These visibility settings are provisional. Both branches below call changeToMatchList or
		// changeToMeList, which set visibility again.
		if(toMatchList.isEmpty()) {
			mListMessagesToMatch.setVisibility(View.GONE);
			mListMessagesToMe.setVisibility(View.GONE);
		}
		else {
			mListMessagesToMatch.setVisibility(View.VISIBLE);
			mListMessagesToMe.setVisibility(View.GONE);
		}
		
		// Chooses the tab from notificationMsgType. "A" or null opens the to-match tab. "Q" opens
		// the to-me tab and becomes "R". "R" opens the to-me tab and becomes null. For example, a
		// "Q" launch followed by two more rebuilds opens to-me, to-me, then to-match, unless
		// initModels reads qaType from the arguments again in between.
		if("A".equals(notificationMsgType) || notificationMsgType == null) {
			// setChecked can also fire onCheckedChangeListener, which routes through onClick to
			// the same change method, so the tab switch may run twice.
			toRbtn.setChecked(true);
			changeToMatchList();
		} else if("Q".equals(notificationMsgType) || "R".equals(notificationMsgType)){
			toMeRbtn.setChecked(true);
			changeToMeList();
			if("R".equals(notificationMsgType)) {
				notificationMsgType = null;
			} else {
				notificationMsgType = "R";
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Full rebuild of both tabs from mMessages. The list fields are replaced with new ArrayList
	 * objects, so any adapter made earlier keeps the old lists. initQAChatListView therefore
	 * creates the adapters only after calling this.
	 */
	private void initListViewData() {
		toMatchList = new ArrayList<MessageModel>();
		toMeList = new ArrayList<MessageModel>();
		toMatchList_U = new ArrayList<MessageModel>();
		toMatchList_A = new ArrayList<MessageModel>();
		toMeList_U = new ArrayList<MessageModel>();
		toMeList_A = new ArrayList<MessageModel>();
		answerList = new ArrayList<MessageModel>();

		// Any QUESTION that is not RECEIVE goes to the to-match tab here. Messages of any other QA
		// type are dropped.
		for (MessageModel item : mMessages) {
			if (item.getQaType() == QAType.QUESTION) {
				if (item.getType() == MessageType.RECEIVE) {
					toMeList.add(item);
				} else {
					toMatchList.add(item);
				}
			} else if (item.getQaType() == QAType.ANSWER) {
				answerList.add(item);
			}
		}

		int toMatchListSize = toMatchList.size();
		int answerListSize = answerList.size();
		int toMeListSize = toMeList.size();

		// Nested scan, questions times answers. For a question with id "q1", an answer whose
		// qaPairId is "q1" and whose qaId is "a7" sets answerId to "a7", marks the question
		// answered, and copies the answer's createdOn. When several answers point to the same
		// question, the last one in the list wins.
		for (int i = 0; i < toMatchListSize; i++) {
			MessageModel item = toMatchList.get(i);
			String itemId = item.getId();
			for (int j = 0; j < answerListSize; j++) {
				if (itemId.equals(answerList.get(j).getQaPairId())) {
					item.setAnswerId(answerList.get(j).getQaId());
					// An empty answer id is still copied, but it does not mark the question
					// answered. Nothing here resets the answered flag to false.
					if (!StringUtil.isEmpty(item.getAnswerId())) {
						item.setAnswered(true);
						item.setCreatedOn(answerList.get(j).getCreatedOn());
					}
				}

			}
		}

		for (int i = 0; i < toMeListSize; i++) {
			MessageModel item = toMeList.get(i);
			String itemId = item.getId();
			for (int j = 0; j < answerListSize; j++) {
				if (itemId.equals(answerList.get(j).getQaPairId())) {
					item.setAnswerId(answerList.get(j).getQaId());
					if (!StringUtil.isEmpty(item.getAnswerId())) {
						item.setAnswered(true);
						item.setCreatedOn(answerList.get(j).getCreatedOn());
					}
				}
			}
		}

		for (MessageModel item : toMatchList) {
			if (item.isAnswered())
				toMatchList_A.add(item);
			else
				toMatchList_U.add(item);
		}

		for (MessageModel item : toMeList) {
			if (item.isAnswered())
				toMeList_A.add(item);
			else
				toMeList_U.add(item);
		}
		// Each part is sorted by the natural ordering of MessageModel before the parts are joined.
		Collections.sort(toMeList_U);
		Collections.sort(toMeList_A);
		Collections.sort(toMatchList_U);
		Collections.sort(toMatchList_A);
		toMatchList.clear();
		toMeList.clear();
		// The two tabs join their parts in opposite order. The to-match tab shows answered
		// questions first. The to-me tab below shows unanswered questions first, so questions
		// still waiting for this user's answer lead the list.
		toMatchList.addAll(toMatchList_A);
		toMatchList.addAll(toMatchList_U);
		toMeList.addAll(toMeList_U);
		toMeList.addAll(toMeList_A);

	}

	/**
	 * Rebuilds only the to-match tab, keeping the same list objects but installing a new adapter.
	 * Unlike initListViewData, it takes only SEND questions. isChanged=true also refreshes the
	 * tab's visibility when that tab is selected, so an empty list turns into the no-content text.
	 */
	private void initToMatchListViewData(boolean isChanged) {
		toMatchList.clear();
		// answerList is shared with initToMeListViewData. Each method clears and refills it
		// itself, so the two can run in either order.
		answerList.clear();
		for (MessageModel item : mMessages) {
			if (item.getQaType() == QAType.QUESTION) {
				if (item.getType() == MessageType.SEND) {
					toMatchList.add(item);
				}
			} else if (item.getQaType() == QAType.ANSWER) {
				answerList.add(item);
			}
		}

		int toMatchListSize = toMatchList.size();
		int answerListSize = answerList.size();

		for (int i = 0; i < toMatchListSize; i++) {
			MessageModel item = toMatchList.get(i);
			String itemId = item.getId();
			for (int j = 0; j < answerListSize; j++) {
				if (itemId.equals(answerList.get(j).getQaPairId())) {
					item.setAnswerId(answerList.get(j).getQaId());
					if (!StringUtil.isEmpty(item.getAnswerId())) {
						item.setAnswered(true);
						item.setCreatedOn(answerList.get(j).getCreatedOn());
					}
				}
			}
		}

		toMatchList_A.clear();
		toMatchList_U.clear();
		for (MessageModel item : toMatchList) {
			if (item.isAnswered())
				toMatchList_A.add(item);
			else
				toMatchList_U.add(item);
		}

		Collections.sort(toMatchList_U);
		Collections.sort(toMatchList_A);

		toMatchList.clear();
		toMatchList.addAll(toMatchList_A);
		toMatchList.addAll(toMatchList_U);

		mMessageToMatchAdapter = new QuestionChatAdapterNew(mMainActivity, toMatchList, UserSession
					.getSession().getQaQuestions(), false, null);
		mListMessagesToMatch.setAdapter(mMessageToMatchAdapter);

		if (toRbtn.isChecked() && isChanged) {
			changeToMatchList();
		}
	}

	/**
	 * The to-me counterpart of initToMatchListViewData. It keeps RECEIVE questions, puts
	 * unanswered ones first, and installs a new adapter, but never touches tab visibility.
	 */
	private void initToMeListViewData() {
		toMeList.clear();
		answerList.clear();
		for (MessageModel item : mMessages) {
			if (item.getQaType() == QAType.QUESTION) {
				if (item.getType() == MessageType.RECEIVE) {
					toMeList.add(item);
				}
			} else if (item.getQaType() == QAType.ANSWER) {
				answerList.add(item);
			}
		}

		int answerListSize = answerList.size();
		int toMeListSize = toMeList.size();

		for (int i = 0; i < toMeListSize; i++) {
			MessageModel item = toMeList.get(i);
			String itemId = item.getId();
			for (int j = 0; j < answerListSize; j++) {
				if (itemId.equals(answerList.get(j).getQaPairId())) {
					item.setAnswerId(answerList.get(j).getQaId());
					if (!StringUtil.isEmpty(item.getAnswerId())) {
						item.setAnswered(true);
						item.setCreatedOn(answerList.get(j).getCreatedOn());
					}
				}
			}
		}

		toMeList_A.clear();
		toMeList_U.clear();
		for (MessageModel item : toMeList) {
			if (item.isAnswered())
				toMeList_A.add(item);
			else
				toMeList_U.add(item);
		}

		Collections.sort(toMeList_U);
		Collections.sort(toMeList_A);

		toMeList.clear();
		toMeList.addAll(toMeList_U);
		toMeList.addAll(toMeList_A);

		mMessageToMeAdapter = new QuestionChatAdapterNew(mMainActivity,
				toMeList, UserSession.getSession().getQaQuestions(), true,
				clickAnswer);

		mListMessagesToMe.setAdapter(mMessageToMeAdapter);
	}

	/**
	 * Linear search of the session's profile matches by id. It never returns null: with no match
	 * it returns a new empty ProfileMatchModel.
	 */
	private ProfileMatchModel getProfileMatchModel(String profileId) {
		ProfileMatchModel profile = new ProfileMatchModel();
		for (Map.Entry<String, ProfileMatchModel> entry : UserSession
				.getSession().getProfileMatches().entrySet()) {
			if (entry.getValue().getId().equals(profileId)) {
				profile = entry.getValue();
				break;
			}
		}
		return profile;
	}

	@Override
	protected void initModels() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			// getInt returns 0 when TYPE_CHAT is absent, so the outer check skips all loading.
			chatType = bundle.getInt("TYPE_CHAT");
			if (chatType != 0) {
				if (chatType == 1) {
					try {
						// The passed profile supplies only an id. The session's copy is used, so
						// the block flags reflect the session's current data.
						ProfileMatchModel profile = (ProfileMatchModel) bundle
								.getSerializable("profile_match");
						mProfileMatchModel = getProfileMatchModel(profile
								.getId());
						if (mProfileMatchModel != null) {
							gender = mProfileMatchModel.getbProfile()
									.getGender();
							mConversationModel = getQAConversationModel(mProfileMatchModel
									.getbProfile().getId());
							if (mConversationModel != null)
								mConversationId = mConversationModel
										.getConversationId();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else if (chatType == 3) {
					try {
						// Notification launch: the sender's id comes from from_profile_id, falling
						// back to opposing_profileId when that is empty.
						String fromProfileId = bundle
								.getString("from_profile_id");
						if(StringUtil.isEmpty(fromProfileId)) {
							fromProfileId = bundle
									.getString("opposing_profileId");
						}
						notificationMsgType = bundle.getString("qaType");
						mProfileMatchModel = getProfileMatchModelFromId(fromProfileId);
						gender = mProfileMatchModel.getbProfile().getGender();
						if (mProfileMatchModel != null) {
							mConversationModel = getQAConversationModel(mProfileMatchModel
									.getbProfile().getId());
							if (mConversationModel != null)
								mConversationId = mConversationModel
										.getConversationId();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else if (chatType == 5) {
					try {
						// The serialized profile is used as passed, without a session lookup.
						mProfileMatchModel = (ProfileMatchModel) bundle
								.getSerializable("profile_match");
						gender = mProfileMatchModel.getbProfile().getGender();
						if (mProfileMatchModel != null) {
							mConversationModel = getQAConversationModel(mProfileMatchModel
									.getbProfile().getId());
							if (mConversationModel != null)
								mConversationId = mConversationModel
										.getConversationId();
						}
					} catch (Exception ex) {
					}
				}
			}
		}
	}

	@Subscribe
	public void onEventMainThread(ProfileMatchModel profileMatchModel) {
		// Ignores updates for other matches. Writing the new model into the arguments means a
		// later initModels, for example from broadcast 55, reads the updated profile.
		if (profileMatchModel.getId().equals(mProfileMatchModel.getId())) {
			mProfileMatchModel = profileMatchModel;
			getArguments().putSerializable("profile_match",
					profileMatchModel);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					checkBlockStatus();
				}
			});
		}
	}

	@Subscribe
	public void onEventMainThread(MessageEvent event) {
		// A QA conversation fetch has finished, whether it succeeded or failed. Both tabs are
		// rebuilt on the handler. false leaves the to-match tab's visibility unchanged.
		if (event == MessageEvent.getQaConversationSuccess || event == MessageEvent.getQaConversationFail) {
			Log.e(getClass(), "mMessageToMeAdapter.notifyDataSetChanged()");
			if (mMessageToMeAdapter != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						initToMeListViewData();
					}
				});

			}
			if (mMessageToMatchAdapter != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						initToMatchListViewData(false);
					}
				});
			}
		}
	}

	@Subscribe
	public void onEventMainThread(EventBusQuestionSwipe event) {
		// Lets other components switch tabs through the same LEFT/RIGHT codes that onFling uses.
		swipePage(event.getSide());
	}

	@Override
	protected void initViews(View view) {
		mMainActivity.getmBaseIconHeaderBack().setVisibility(View.VISIBLE);
		mMainActivity.getmBaseIconHeaderProfile().setVisibility(View.GONE);

		radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
		// The subtitle header click goes to onClick's baseSubtitleHeader case, which opens the
		// match's profile.
		mMainActivity.getmBaseSubtitleHeader().setOnClickListener(this);
		layoutloading = (RelativeLayout) view.findViewById(R.id.layout_loading);
		noContentText = (CustomTextView)view.findViewById(R.id.qc_content_null);
		toRbtn = (RadioButton) view.findViewById(R.id.rbtn_to);
		toMeRbtn = (RadioButton) view.findViewById(R.id.rbtn_tome);
		// All tab changes go through this listener, including programmatic setChecked calls.
		radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
		Typeface tf1 = Typeface.createFromAsset(getResources().getAssets(),
				"fonts/Brandon_med.otf");
		toRbtn.setTypeface(tf1);
		toMeRbtn.setTypeface(tf1);
		toRbtn.setOnClickListener(this);
		toMeRbtn.setOnClickListener(this);

		askQuestionTv = (TextView) view.findViewById(R.id.ask_question_tv);
		mListMessagesToMatch = (CustomListView) view
				.findViewById(R.id.list_message_to);
		mListMessagesToMe = (CustomListView) view
				.findViewById(R.id.list_message_to_me);
		proposeBtn = (TextView) view.findViewById(R.id.btn_propose);
		questionLayout = (FrameLayout) view.findViewById(R.id.question_layout);
		
		questionLayout.setOnTouchListener(this);
		blockLine = view.findViewById(R.id.block_middle_line);

		proposeBtn.setOnClickListener(this);
		askQuestionTv.setOnClickListener(this);

		// After a socket (re)connect, pending selected questions are sent. With none pending, the
		// unread ids are reported instead. The work is done on the UI thread because it changes
		// lists and views.
		mMainActivity.setmConnectSocketListener(new ConnectSocketListener() {
			@Override
			public void onSuccess(final boolean success) {
				final Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (success) {
							if (UserSession.selectedQuestions != null
									&& UserSession.selectedQuestions.size() > 0) {
								sendQuestionMessage();
							} else
								sendUnreadMessageIds(getListUnreadMessageIds(),"qa");
						}
					}
				});
			}
		});

		// Guarantees mMessages is non-null before any rebuild iterates it. With no conversation,
		// it starts as an empty list.
		if (mConversationModel != null)
			mMessages = mConversationModel.getArrMessageModels();
		if (mMessages == null)
			mMessages = new ArrayList<MessageModel>();

		// Incoming socket events for the activity are delivered to this fragment's onReceive.
		mMainActivity.setmReceiveMessageListener(this);
		// On refresh, the QA conversation is fetched again and both tabs are rebuilt. A missing
		// profile throws inside the try and the refresh is skipped.
		mMainActivity.setmRefreshDataListener(new RefreshDataListener() {
			@Override
			public void onRefresh() {
				try {
					mConversationModel = getQAConversationModel(mProfileMatchModel
							.getbProfile().getId());
					if (mConversationModel != null)
						mMessages = mConversationModel.getArrMessageModels();

					initToMatchListViewData(false);
					initToMeListViewData();
					fireEventsOnScreenLoad();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		if (mConversationModel != null) {
			fireEventsOnScreenLoad();
		}
	}
	/**
	 * Forwards the checked button to its click handler, so onClick is the single place that
	 * switches tabs.
	 */
	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener =
			new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (group.getCheckedRadioButtonId() == toMeRbtn.getId()) {
						toMeRbtn.callOnClick();
					} else {
						toRbtn.callOnClick();
					}
				}
			};

	/**
	 * Scrolls both tabs to their first row and reports the unread QA message ids.
	 */
	private void fireEventsOnScreenLoad() {
		scrollListChatToTop(true);
		scrollListChatToTop(false);
		sendUnreadMessageIds(getListUnreadMessageIds(),"qa");
	}

	@Override
	public void onResume() {
		super.onResume();

		// Any exception from registering the receiver is swallowed, and the fragment carries on
		// without broadcasts.
		try {
			registerDataReceiver(mDataReceiver);
		} catch (Exception ex) {
		}

		mMainActivity.getmBaseTextHeader().setOnClickListener(this);
		// A connected socket sends the questions chosen on the selection screen right away.
		// Otherwise the socket connects, and the ConnectSocketListener set in initViews sends them
		// on success.
		if (mMainActivity.isConnectSocket()) {
			if (UserSession.selectedQuestions != null
					&& !UserSession.selectedQuestions.isEmpty()) {
				sendQuestionMessage();
			}
		} else {
			myToast.show(getActivity(), R.string.connecting);
			mMainActivity.connectWebSocket();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Removes the header click listener while paused, so header clicks no longer reach this
		// fragment.
		mMainActivity.getmBaseTextHeader().setOnClickListener(null);
		unregisterDataReceiver(mDataReceiver);
	}

	@Override
	public void onReceive(String event, JSONArray data, Acknowledge acknowledge) {
		try {
			if (event.equals("chat:messageWithQuestion")) {
				// Messages from any other profile are passed to the shared handler for other
				// conversations, and this screen is left unchanged.
				if (mProfileMatchModel.getbProfile().getId()
						.equals(data.getString(1))) {
					receiveMessage(data);
				} else {
					receiveMessageFromOtherPeople(data, "chat");
				}
			} else if (event
					.equals("chat:conversation.started")) {
				// For conversation.started, index 1 carries the new conversation id, which is
				// stored on the model and saved for this match.
				mConversationId = data.getString(1);
				mConversationModel.setConversationId(mConversationId);
				setQAConversationModel(mConversationModel, mProfileMatchModel
						.getbProfile().getId());

			} else if (event.equals("chat:messages.read")) {
				Log.d(QuestionChatFragment.class, "receive message: ");
				// Updates read state, then redraws both adapters so read markers refresh.
				receiveReadMessage(data);
				
				if (mMessageToMatchAdapter != null)
					mMessageToMatchAdapter.notifyDataSetChanged();
				if (mMessageToMeAdapter != null)
					mMessageToMeAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Adds one incoming QA message to mMessages, links it when it is an answer, rebuilds the
	 * affected tab, bumps the unread count, and saves. Any exception aborts the remaining steps,
	 * including the save.
	 */
	private void receiveMessage(JSONArray data) {
		try {
			MessageModel message = new MessageModel();
			message.setContent(data.getString(3));
			message.setId(data.getString(2));
			message.setCreatedOn(data.getString(4));
			if (!data.isNull(5))
				message.setQaType(data.getString(5));
			if (!data.isNull(6))
				message.setQaId(data.getString(6));
			if (!data.isNull(7))
				message.setQaPairId(data.getString(7));

			// Requests a sync with action code 55. DataChangeReceiver handles a broadcast carrying
			// action 55 by reloading the models and both lists.
			AppApplication.get()
					.callSynchronizeDataService(55);
			
			message.setToProfileId(UserSession.getSession().getProfileId());
			message.setFromProfileId(mProfileMatchModel.getbProfile().getId());
			message.setType(MessageType.RECEIVE);
			mMessages.add(message);

			boolean isCorrectConversation = false;

			// An answer from the match answers one of this user's questions. The first message
			// whose id equals the answer's qaPairId is marked answered, and only then is the
			// to-match tab rebuilt, with its visibility refreshed.
			if (!data.isNull(5)
					&& message.getQaType() == QAType.ANSWER
					&& !data.isNull(7)) {
				Log.e(getClass(), "answer: " + data.toString());
				int messageSize = mMessages.size();
				for (int i = 0; i < messageSize; i++) {
					MessageModel msg = mMessages.get(i);
					if (msg.getId().equals(message.getQaPairId())) {
						msg.setAnswerId(message.getQaId());
						if (!StringUtil.isEmpty(msg.getAnswerId())) {
							msg.setAnswered(true);
							msg.setCreatedOn(message.getCreatedOn());
						}
						isCorrectConversation = true;
						break;
					}
				}

				if (isCorrectConversation) {
					mListMessagesToMatch.requestFocusFromTouch();
					initToMatchListViewData(true);
					scrollListChatToTop(false);
					
					// The to-match list may be hidden because the other tab is showing, so focus
					// moves to the to-me list instead.
					if(mListMessagesToMatch.getVisibility() == View.GONE)
						mListMessagesToMe.requestFocusFromTouch();
				}

			} else if (!data.isNull(5)
					&& message.getQaType() == QAType.QUESTION) {
				mListMessagesToMe.requestFocusFromTouch();
				initToMeListViewData();
				scrollListChatToTop(true);
				
				if(mListMessagesToMe.getVisibility() == View.GONE)
					mListMessagesToMatch.requestFocusFromTouch();
			}

			// The unread count is kept as a string. For example, "2" becomes "3". A non-numeric
			// value throws, and the catch then skips saving.
			mConversationModel.setUnreadCount(""
					+ (Integer.parseInt(mConversationModel.getUnreadCount()) + 1));
			// Without a known conversation, the id from payload index 0 is adopted and the
			// messages are saved as a new conversation.
			if (StringUtil.isEmpty(mConversationId)) {
				mConversationId = data.getString(0);
				saveMessageNewConversation(mConversationId,
						"qa");
			}
			else
				saveMessage("qa");

			if ((mConversationId == null || mConversationId.length() == 0)
					&& data.getString(1) != null) {
				mConversationId = data.getString(0);
				mConversationModel.setConversationId(mConversationId);
				setQAConversationModel(mConversationModel, mProfileMatchModel
						.getbProfile().getId());
			}

			JSONArray listUnreadMsgId = new JSONArray();
			listUnreadMsgId.put(message.getId());

			mMainActivity.setNavigatorUnreadCount();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reverse lookup across all question groups. It returns the id of the first question whose
	 * answer list contains answerId. It returns null for an empty id or when nothing matches.
	 */
	private String getQuestionIdbyAnswerId(String answerId) {
		if (StringUtil.isEmpty(answerId))
			return null;
		Map<String, QuestionGroup> listGroup = UserSession.getSession()
				.getQuestionGroup();
		QuestionGroup group;
		for (String entry : listGroup.keySet()) {
			group = listGroup.get(entry);
			for (QuestionModel item : group.questionModels.values()) {
				item.answerlist.size();
				for (AnswerModel ansItem : item.answerlist) {
					if (answerId.equals(ansItem.id)) {
						return item.id;
					}
				}
			}
		}
		return null;
	}

	/**
	 * true scrolls the to-me list and false scrolls the to-match list. setSelection jumps to the
	 * top at once, and the smooth scroll follows.
	 */
	private void scrollListChatToTop(boolean fromMe) {
		if (fromMe) {
			mListMessagesToMe.setSelection(0);
			mListMessagesToMe.smoothScrollToPosition(0);
		} else {
			mListMessagesToMatch.setSelection(0);
			mListMessagesToMatch.smoothScrollToPosition(0);
		}
	}

	/**
	 * Sends every pending selected question only while the socket client is connected. Otherwise
	 * it starts a connection, and the ConnectSocketListener sends the questions later.
	 */
	private void sendQuestionMessage() {
		if (UserSession.selectedQuestions != null
				&& UserSession.selectedQuestions.size() > 0
				&& mMainActivity.getmClient() != null
				&& mMainActivity.getmClient().isConnected()) {
			int questionSize = UserSession.selectedQuestions.size();
			// The index staggers the delayed emits in sendQuestion. The local messages, however,
			// are added to mMessages immediately.
			for (int i = 0; i < questionSize; i++)
				sendQuestion(UserSession.selectedQuestions.get(i), i);

			if (StringUtil.isEmpty(mConversationId))
				saveMessageNewConversation("", "qa");
			else
				saveMessage("qa");

			initToMatchListViewData(true);
			// Clearing the selection after sending stops onResume and the connect listener from
			// sending the same questions again.
			UserSession.selectedQuestions.clear();
			sendUnreadMessageIds(getListUnreadMessageIds(),"qa");
			scrollListChatToTop(false);
		} else {
			mMainActivity.connectWebSocket();
			myToast.show(getActivity(), R.string.connecting);
		}
	}

	private void sendQuestion(QuestionModel item, int index) {

		// Emitted layout: conversation id (a JSON null for a new conversation), target profile id,
		// new message id, question text, "QUESTION", question id.
		final JSONArray postReceiveData = new JSONArray();
		if (StringUtil.isEmpty(mConversationId))
			postReceiveData.put(null);
		else
			postReceiveData.put(mConversationId);
		postReceiveData.put(mProfileMatchModel.getbProfile().getId());

		// Generate UUID
		UUID uuid = new UUID(123456789L, 123456789L);
		uuid = UUID.randomUUID();
		String messageId = uuid.toString();
		postReceiveData.put(messageId);

		postReceiveData.put(item.description);
		postReceiveData.put(QAType.QUESTION.toString());
		postReceiveData.put(item.id);

		// Stagger the emits so several questions go out in order
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mMainActivity
						.getmClient()
						.emit("chat:messageWithQuestion",
								postReceiveData);
			}
		}, (index) * 100);

		// The local copy reuses the emitted message id, so the sent message and its later answer's
		// qaPairId refer to the same id.
		final MessageModel newMessage = new MessageModel();
		newMessage.setContent(item.description);
		newMessage.setId(messageId);
		newMessage.setCreatedOn("" + new Date().getTime());
		newMessage.setUpdatedOn("" + new Date().getTime());
		newMessage.setToProfileId(mProfileMatchModel.getbProfile().getId());
		newMessage.setFromProfileId(UserSession.getSession().getProfileId());
		newMessage.setType(MessageType.SEND);
		newMessage.setQaId(item.id);
		newMessage.setQaType(MessageModel.QAType.QUESTION);

		mMessages.add(newMessage);

		// Stored in the session's question map, which both adapters are given, so the sent
		// question can be looked up by id.
		UserSession.getSession().getQaQuestions().put(item.id, item);
	}

	/**
	 * Answers the question at the given position of toMeList, the list the to-me adapter displays.
	 * While disconnected, nothing is marked, and the user is told to connect.
	 */
	private final QuestionChatAdapterNew.onClickAnswer clickAnswer = new QuestionChatAdapterNew.onClickAnswer() {

		@Override
		public void click(int index, AnswerModel answer) {
			if (mMainActivity.getmClient() != null
					&& mMainActivity.getmClient().isConnected()) {
				MessageModel question = toMeList.get(index);

				// The question is marked answered before sending, so the rebuild at the end of
				// sendAnswerMessage already places it among the answered items.
				question.setAnswerId(answer.id);
				question.setAnswered(true);

				sendAnswerMessage(question, answer, index);
			} else {
				showToast(R.string.connect_chat);
				mMainActivity.connectWebSocket();
			}
		}
	};


	/**
	 * Emits the answer at once, without delay. Layout: conversation id or null, target profile id,
	 * new message id, answer text, "ANSWER", answer id, answered question's id.
	 */
	private void sendAnswerMessage(MessageModel question, AnswerModel answer,
								   int index) {
		if (mMainActivity.getmClient() != null) {
			final JSONArray postReceiveData = new JSONArray();
			if (StringUtil.isEmpty(mConversationId))
				postReceiveData.put(null);
			else
				postReceiveData.put(mConversationId);

			postReceiveData.put(mProfileMatchModel.getbProfile().getId());

			// Generate UUID
			UUID uuid = new UUID(123456789L, 123456789L);
			uuid = UUID.randomUUID();
			String messageId = uuid.toString();
			postReceiveData.put(messageId);

			postReceiveData.put(answer.description);
			postReceiveData.put(QAType.ANSWER.toString());
			postReceiveData.put(answer.id);
			postReceiveData.put(question.getId());

			mMainActivity.getmClient().emit(
					"chat:messageWithQuestion",
					postReceiveData);

			// The local ANSWER message carries the question id as qaPairId, so later rebuilds find
			// this answer through answerList.
			MessageModel newMessage = new MessageModel();
			newMessage.setContent(answer.description);
			newMessage.setId(messageId);
			newMessage.setCreatedOn("" + new Date().getTime());
			newMessage.setToProfileId(mProfileMatchModel.getbProfile().getId());
			newMessage
					.setFromProfileId(UserSession.getSession().getProfileId());
			newMessage.setType(MessageType.SEND);
			newMessage.setQaId(answer.id);
			newMessage.setQaType(QAType.ANSWER);
			newMessage.setQaPairId(question.getId());

			mMessages.add(newMessage);
			if (StringUtil.isEmpty(mConversationId))
				saveMessageNewConversation("", "qa");
			else
				saveMessage("qa");

			JSONArray listUnreadMsgId = new JSONArray();
			listUnreadMsgId.put(newMessage.getId());
			mMessageToMeAdapter.notifyDataSetChanged();

			sendUnreadMessageIds(getListUnreadMessageIds(),"qa");

			mMainActivity.setNavigatorUnreadCount();

			// Rebuilding moves the now answered question from the unanswered head of the to-me tab
			// to the answered tail.
			initToMeListViewData();
			scrollListChatToTop(true);
		}
	}

	/**
	 * Swipe side codes shared by onFling and EventBusQuestionSwipe. LEFT shows the to-me tab and
	 * RIGHT shows the to-match tab.
	 */
	private final int LEFT = 3;
	private final int RIGHT = 4;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Both header views open the match's profile with the block option. The break inside
			// the try means finishFragment runs only when building or switching the fragment
			// throws.
			case R.id.baseTextHeader:
			case R.id.baseSubtitleHeader:
				try {
					KeyboardUtil.hideSoftKeyboard(getActivity());
					PastMatchesViewProfileFragment viewProfilefragment = new PastMatchesViewProfileFragment();
					Bundle bundle = new Bundle();
					bundle.putSerializable("profile_match",
							mProfileMatchModel);
					bundle.putSerializable(
							"profile_show_block", true);
					viewProfilefragment.setArguments(bundle);
					mMainActivity
							.switchContent(
									viewProfilefragment,
									"TAG_BACK_TEXT"
											+ mProfileMatchModel.getbProfile()
											.getUserObjectName());
					break;
				} catch (Exception ex) {
				}
				finishFragment();
				break;
			case R.id.ask_question_tv:
				// 1 names the match in the toast, and 2 uses the generic been-blocked text. Either
				// blocks asking a question.
				if (isBlocked == 1) {
					myToast.show(
							getActivity(),
							String.format(
									getString(R.string.dbe_blocked_toast),
									mProfileMatchModel.getbProfile()
											.getUserObjectName()));
					return;
				} else if (isBlocked == 2) {
					myToast.show(getActivity(),
							getString(R.string.dbe_been_blocked_toast));
					return;
				} else if (mMainActivity.getmClient() != null
						&& mMainActivity.getmClient().isConnected()) {
					// The selection is reset before the selection screen opens, so it starts
					// empty. The progress dialog cannot be dismissed by the user.
					UserSession.selectedQuestions = null;
					Bundle profileBundle1 = new Bundle();
					profileBundle1.putSerializable(
							"profile_match", mProfileMatchModel);
					QuestionSelectFragment selectQuestions = new QuestionSelectFragment();

					selectQuestions.setArguments(profileBundle1);
					DialogUtils.showCannotDismissProgressLoading(getActivity());
					mMainActivity.switchContent(selectQuestions,
							"TAG_QA_QUESTION" + getString(R.string.questions));
				} else {
					mMainActivity.connectWebSocket();
					myToast.show(getActivity(), R.string.connecting);
				}
				break;

			case R.id.btn_propose:
				if (isBlocked == 1) {
					myToast.show(
							getActivity(),
							String.format(
									getString(R.string.dbe_blocked_toast),
									mProfileMatchModel.getbProfile()
											.getUserObjectName()));
					return;
				} else if (isBlocked == 2) {
					myToast.show(getActivity(),
							getString(R.string.dbe_been_blocked_toast));
					return;
				} else if (UserSession.getSession().getUserProfile().getLatitude() == 0
						|| UserSession.getSession().getUserProfile()
								.getLongitude() == 0) {
					myToast.showLongTime(getActivity(),
							R.string.t_location_request);
					AppApplication.get().isEnableLocationWhenLocationIsNull();
					return;
				} else {
					DialogUtils.showProgressLoading(getActivity());

					AppApplication.get().isEnableLocationWhenRequestDateActivity();
					myToast.show(getActivity(), R.string.retrieving_dateactivity);
					// Requests a sync with action 23. DataChangeReceiver's case 23 hides the
					// progress dialog and opens the date-activity picker.
					AppApplication.get().callSynchronizeDataService(23);
				}
				break;
			case R.id.rbtn_to:
				changeToMatchList();
				break;
			case R.id.rbtn_tome:
				// Skips the switch when the to-me list is already showing, so the unread ids are
				// not reported again.
				if (!(mListMessagesToMe.getVisibility() == View.VISIBLE))
					changeToMeList();
				break;
			default:
				break;
		}
	}

	private void changeToMeList() {
		// Opening the received questions reports the QA unread ids before the lists switch.
		sendUnreadMessageIds(getListUnreadMessageIds(), "qa");

		// An empty tab hides both lists and shows the shared no-content text.
		if (toMeList.isEmpty()) {
			noContentText.setVisibility(View.VISIBLE);
			mListMessagesToMatch.setVisibility(View.GONE);
			mListMessagesToMe.setVisibility(View.GONE);
		} else {
			noContentText.setVisibility(View.GONE);
			mListMessagesToMatch.setVisibility(View.GONE);
			mListMessagesToMe.setVisibility(View.VISIBLE);
		}
		setTrack("button:chat:questionToYou");
	}

	private void changeToMatchList() {
		if (toMatchList.isEmpty()) {
			noContentText.setVisibility(View.VISIBLE);
			mListMessagesToMatch.setVisibility(View.GONE);
			mListMessagesToMe.setVisibility(View.GONE);
		} else {
			mListMessagesToMe.setVisibility(View.GONE);
			mListMessagesToMatch.setVisibility(View.VISIBLE);
			noContentText.setVisibility(View.GONE);
		}
		setTrack("button:chat:questionToMatch");
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
						   float velocityY) {
		// Either event can be null, so the fling is consumed without switching.
		if (e1 == null || e2 == null)
			return true;

		// More than 150 px of horizontal travel is needed. For example, from x=400 to x=200 is a
		// 200 px left swipe, which shows the to-me tab. A 100 px move is ignored.
		if (e1.getX() - e2.getX() > 150) {
			Log.e(getClass(), "left");
			swipePage(LEFT);
		} else if (e2.getX() - e1.getX() > 150) {
			swipePage(RIGHT);
			Log.e(getClass(), "right");
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
							float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every touch on questionLayout is consumed after the detector sees it, so the views
		// beneath get none of them.
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	/**
	 * Switches only when the requested tab is not already checked, so a repeated swipe in the same
	 * direction does nothing.
	 */
	private void swipePage(int side) {
		if (side == RIGHT) {
			if (toMeRbtn.isChecked()) {
				toRbtn.setChecked(true);
				changeToMatchList();
			}
		} else if (side == LEFT) {
			if (!toMeRbtn.isChecked()) {
				toMeRbtn.setChecked(true);
				changeToMeList();
			}
		}

	}

	/**
	 * Handles sync results by the action code in the extras. A missing action reads as 0 and is
	 * ignored.
	 */
	private class DataChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e(QuestionChatFragment.class,"------------------------------FreeChatFragment BroadcastReceiver------------------------");
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				int action = bundle.getInt("action");
				switch (action) {
					case 55:
						// Action 55 reloads the profile and conversation, then rebuilds both tabs
						// and their adapters. The work is posted to the handler.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								initModels();
								initQAChatListView();
							}
						});
						break;
					case 23:
						DialogUtils.hideProgressLoading();
						// An empty date-activity group after sync 23 is shown as a server error.
						// Otherwise the picker opens for this match.
						if (UserSession.getSession().getDateActivityGroup().isEmpty()) {
							myToast.show(getActivity(), R.string.message_server_error);

						} else {
							Bundle profileBundle1 = new Bundle();
							profileBundle1.putSerializable("profile_match",
									mProfileMatchModel);
							DateActivityGroupFragment dateActivityFragment = new DateActivityGroupFragment();
							dateActivityFragment.setArguments(profileBundle1);
							mMainActivity.switchContent(dateActivityFragment, "TAG_BACK_TEXT"
											+ getString(R.string.pick_a_location));
						}
						break;
				}
			}
		}
	}
}
