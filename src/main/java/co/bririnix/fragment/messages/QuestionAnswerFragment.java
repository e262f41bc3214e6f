/*
 * Shows the Q&A chat list: a horizontal strip of mutual likes and a vertical, pull-to-refresh list
 * of question-and-answer conversations. Conversations are fetched page by page from
 * LolaRestClient, sorted newest first by most recent message time, written into the UserSession
 * cache, and shown through QuestionAnswerAdapter. On resume, any questions left in
 * UserSession.selectedQuestions are sent over the activity's socket client with local echo
 * messages. The fragment shares qaConversations, currentPage and totalPages between the network
 * callback, the EventBus handler and the refresh listener, all of which touch views, so the view
 * must exist when they run.
 */
package co.bririnix.fragment.messages;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.bririnix.AppApplication;
import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.adapters.QuestionAnswerAdapter;
import co.bririnix.adapters.SuccessMatchAdapter;
import co.bririnix.apis.https.CheckableAsyncHttpResponseHandler;
import co.bririnix.apis.https.LolaRestClient;
import co.bririnix.apis.parse.JSONConvert;
import co.bririnix.dialogs.DialogUtils;
import co.bririnix.fragment.pastmatches.PastMatchesViewProfileFragment;
import co.bririnix.listeners.OnRecyclerViewItemClickListener;
import co.bririnix.models.ConversationModel;
import co.bririnix.models.MessageModel;
import co.bririnix.models.ProfileMatchModel;
import co.bririnix.models.QuestionModel;
import co.bririnix.services.SynchronizeDataService;
import co.bririnix.utils.Log;
import co.bririnix.utils.MessageEvent;
import co.bririnix.utils.text.StringUtil;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.guhy.swiperefresh.SwipeRefreshPlus;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields used here but not declared in this class, such as mHandler, mMainActivity,
 * mProfileMatchModel, mConversationId and mMessages, are inherited from BaseMessageFragment.
 */
public class QuestionAnswerFragment extends BaseMessageFragment {

    //list profile match to send mutual Like
    private List<ProfileMatchModel> successMatchModels;

    //mutual like recycler view
    private RecyclerView mutualLikeRecyclerView;
    //conversation
    private RecyclerView qaConversationRecyclerView;
    private SuccessMatchAdapter successMatchAdapter;
    /**
     * When this is still null, a loaded page builds the whole list through initModels; once set,
     * later pages update it with range notifications.
     */
    private QuestionAnswerAdapter questionAnswerAdapter;
    /**
     * The network callback clears and refills this list in place, so the range notifications it
     * sends match the adapter's data.
     */
    private List<ConversationModel> qaConversations = new ArrayList<>();

    private LinearLayout noMutualLikeView;
    private LinearLayout noConversationView;
    private TextView noConversationTextView;

    private SwipeRefreshPlus mSwipeLayout;
    /**
     * The next page to request, starting at 1; each successful response sets it to the loaded page
     * plus one.
     */
    private int currentPage = 1;
    /**
     * Taken from the last response's "totalPages"; it stays 0 until a page has loaded.
     */
    private int totalPages = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTrack("route:chat:qaList");
        // The loading dialog stays up until a response arrives, a failure event is handled or the
        // success event is received.
        DialogUtils.showProgressLoading(getContext());
        qaConversations.clear();
        // Posting defers the first page request to a later main-thread turn instead of running it
        // inside onCreate.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                executeGetQAConversations(currentPage);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        //register event
        EventBus.getDefault().register(this);
        mMainActivity.setContent(this);

        View view = inflater.inflate(R.layout.fragment_question_answer, container, false);
        initViews(view);
        return view;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //unregister event
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Questions picked on the selection screen are sent only when the socket is connected and
        // a partner is selected; otherwise the user sees a connecting toast and a reconnect is
        // started.
        if (mMainActivity.isConnectSocket()) {
            if (UserSession.selectedQuestions != null && !UserSession.selectedQuestions.isEmpty() && mProfileMatchModel != null) {
                sendQuestionMessage();
            }
        } else {
            myToast.show(getActivity(), R.string.connecting);
            mMainActivity.connectWebSocket();
        }

        // Sorting and rebuilding are posted, so they run after onResume returns; the sort works in
        // place and returns the same list.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (qaConversations != null && !qaConversations.isEmpty()) {
                    qaConversations  = sortQAConversations(qaConversations);
                }
                initModels();
            }
        });
    }

    /**
     * Sends every pending question, saves them into the current or a new conversation, clears the
     * selection and reports unread ids; without a live socket it only reconnects.
     */
    private void sendQuestionMessage () {
        if (UserSession.selectedQuestions != null && UserSession.selectedQuestions.size() > 0 && mMainActivity.getmClient() != null && mMainActivity.getmClient().isConnected()) {

            if (mConversationModel != null) {
                // New question messages are appended to mMessages, which starts from the
                // conversation's messages when a conversation is set, or from an empty list.
                mMessages = mConversationModel.getArrMessageModels();
            }
            if (mMessages == null) {
                mMessages = new ArrayList<>();
            }
            int request_number = UserSession.selectedQuestions.size();
            // The index staggers the emits: three questions go out at 0, 100 and 200 ms.
            for (int i =0; i < request_number; i++) {
                QuestionModel questionModel = UserSession.selectedQuestions.get(i);
                sendQuestion(questionModel, i);
            }
            // With no conversation id yet, the messages are saved as a new conversation of type
            // "qa"; otherwise they are saved into the existing one.
            if(StringUtil.isEmpty(mConversationId)){
                saveMessageNewConversation("","qa");
            } else {
                saveMessage("qa");
            }
            //clear temp
            UserSession.selectedQuestions.clear();

            /**
             *  case send unread
             */
            sendUnreadMessageIds(getListUnreadMessageIds(), "qa");
        } else {
            mMainActivity.connectWebSocket();
            myToast.show(getActivity(), R.string.connecting);
        }
    }
    /**
     * The socket payload is a positional array: conversation id or null, recipient profile id,
     * message id, question text, QA type and question id.
     */
    private void sendQuestion(QuestionModel questionModel, int index) {
        final JSONArray jsonArray = new JSONArray();
        if (StringUtil.isEmpty(mConversationId)) {
            // A null placeholder keeps the other values at the same positions when no conversation
            // exists yet.
            jsonArray.put(null);
        } else {
            jsonArray.put(mConversationId);
        }
        jsonArray.put(mProfileMatchModel.getbProfile().getId());
        UUID uuid = new UUID(123456789L, 123456789L);
        // randomUUID is static, so the UUID built above has no effect on the id; each call yields
        // a new random id.
        String message_id = uuid.randomUUID().toString();

        jsonArray.put(message_id);
        jsonArray.put(questionModel.description);
        jsonArray.put(MessageModel.QAType.QUESTION.toString());
        jsonArray.put(questionModel.id);
        //need to send message realtime
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mMainActivity.getmClient().emit("chat:messageWithQuestion", jsonArray);
            }
        }, index*100);
        // A local SEND message with the same id and text is built for display before the emit
        // fires.
        MessageModel messageModel = new MessageModel();
        messageModel.setContent(questionModel.description);
        messageModel.setId(message_id);
        messageModel.setCreatedOn(new Date().getTime() + "");
        messageModel.setUpdatedOn(new Date().getTime() + "");
        messageModel.setToProfileId(mProfileMatchModel.getbProfile().getId());
        messageModel.setFromProfileId(UserSession.getSession().getProfileId());
        messageModel.setType(MessageModel.MessageType.SEND);
        messageModel.setQaId(questionModel.id);
        messageModel.setQaType(MessageModel.QAType.QUESTION);

        mMessages.add(messageModel);

        //set question to session
        UserSession.getSession().getQaQuestions().put(questionModel.id, questionModel);
    }

    /**
     * Rebuilds both lists from the current data, creating new adapters and layout managers each
     * time, and switches the empty-state views when a list is empty.
     */
    @Override
    protected void initModels() {
        successMatchModels = getSuccessMatchModels();
        if (successMatchModels != null && !successMatchModels.isEmpty()) {
            mutualLikeRecyclerView.setVisibility(View.VISIBLE);
            noMutualLikeView.setVisibility(View.GONE);
            successMatchAdapter = new SuccessMatchAdapter(getActivity(), successMatchModels);
            mutualLikeRecyclerView.setAdapter(successMatchAdapter);
            successMatchAdapter.setOnItemClickListener(mutualLikeItemClickListener);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mutualLikeRecyclerView.setLayoutManager(linearLayoutManager);

        } else {
            mutualLikeRecyclerView.setVisibility(View.GONE);
            noMutualLikeView.setVisibility(View.VISIBLE);
        }

        // When the in-memory list is empty, the list is reloaded from the session cache, keeping
        // only conversations whose partner is a current mutual like.
        if (qaConversations == null || qaConversations.isEmpty()) {
            qaConversations = getQAConversations();
        }
        if (qaConversations != null && !qaConversations.isEmpty()) {
            mSwipeLayout.setVisibility(View.VISIBLE);
            noConversationView.setVisibility(View.GONE);
            questionAnswerAdapter = new QuestionAnswerAdapter(getActivity(), qaConversations);
            qaConversationRecyclerView.setAdapter(questionAnswerAdapter);
            questionAnswerAdapter.setOnItemClickListener(conversationClickListener);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            qaConversationRecyclerView.setLayoutManager(linearLayoutManager);


        } else {
            mSwipeLayout.setVisibility(View.GONE);
            noConversationView.setVisibility(View.VISIBLE);

            // The empty message differs depending on whether any mutual likes exist to start a
            // conversation with.
            if (successMatchModels != null && !successMatchModels.isEmpty()) {
                noConversationTextView.setText(getString(R.string.qa_no_conversation));
            } else {
                noConversationTextView.setText(getString(R.string.qa_no_conversation_mutual_like));
            }


        }
    }

    @Override
    protected void initViews(View view) {
        mutualLikeRecyclerView = (RecyclerView) view.findViewById(R.id.mutual_like_list);
        qaConversationRecyclerView = (RecyclerView) view.findViewById(R.id.qa_conversation_list);
        mSwipeLayout = (SwipeRefreshPlus) view.findViewById(R.id.swipe_ly);
        noMutualLikeView = (LinearLayout) view.findViewById(R.id.no_ml_view);
        noConversationView = (LinearLayout) view.findViewById(R.id.no_conversation_view);
        noConversationTextView = (TextView) view.findViewById(R.id.no_conversation_tv);
        // The empty-state text uses a custom font loaded from the app's assets.
        noConversationTextView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Brandon_reg.otf"));

        //reset current listener
        mMainActivity.setmReceiveMessageListener(null);
        //------config swipe refresh --------
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshPlus.OnRefreshListener() {

            @Override
            public void onPullDownToRefresh() {
                // A pull-down restarts at page 1; the page-1 response clears the list and replaces
                // it.
                currentPage = 1;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        executeGetQAConversations(currentPage);
                    }
                });
            }

            @Override
            public void onPullUpToRefresh() {
                // A pull-up loads the next page while pages remain; with totalPages 3, after pages
                // 1 to 3 currentPage is 4, so load-more is switched off.
                if (currentPage <= totalPages) {
                    executeGetQAConversations(currentPage);
                } else {
                    mSwipeLayout.setLoadMore(false);
                }
            }
        });

    }

    /**
     * Collects matches where both sides have status "Liked" (case-insensitive), leaving out
     * partners marked as love assistant; the order follows the session map's values.
     */
    private List<ProfileMatchModel> getSuccessMatchModels() {
        List<ProfileMatchModel> result = new ArrayList<>();
        Map<String, ProfileMatchModel> profileMatchModelMap = UserSession.getSession().getProfileMatches();
        for (ProfileMatchModel profileMatchModel : profileMatchModelMap.values()) {

            String aStatus = profileMatchModel.getaProfileMatchStatus();
            String bStatus = profileMatchModel.getbProfileMatchStatus();
            if ("Liked".equalsIgnoreCase(aStatus) && "Liked".equalsIgnoreCase(bStatus) && !profileMatchModel.getbProfile().isLoveAssistant()) {
                result.add(profileMatchModel);
            }

        }
        return result;
    }
    /**
     * A linear search over successMatchModels, which initModels must have filled first; it returns
     * null when no mutual like has that partner id.
     */
    private ProfileMatchModel getProfileMatchByBProfileId (String bProfileId) {
        for (ProfileMatchModel profileMatchModel : successMatchModels) {
            // Callers pass a conversation's getId(), so a conversation's id is matched against the
            // partner's profile id.
            if (profileMatchModel.getbProfile().getId().equals(bProfileId)) {
                return profileMatchModel;
            }
        }
        return null;
    }
    private final OnRecyclerViewItemClickListener mutualLikeItemClickListener = new OnRecyclerViewItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // The position indexes successMatchModels, the same list the mutual-like adapter was
            // built with.
            mProfileMatchModel = successMatchModels.get(position);
            if (mProfileMatchModel == null) {
                return;
            }
            /**case matched be blocked by partner and not unmatched**/
            if (mProfileMatchModel.isaBlocked()) {
                myToast.show(getActivity(), String.format(getString(R.string.dbe_blocked_toast), mProfileMatchModel.getbProfile().getUserObjectName()));
            } else if (mProfileMatchModel.isbBlocked()) {
                myToast.show(getActivity(), getString(R.string.dbe_been_blocked_toast));
            } else {

                //check socket
                if (mMainActivity.getmClient() != null && mMainActivity.getmClient().isConnected()) {
                    // The selection is reset before the selection screen opens; onResume sends
                    // whatever that screen leaves in it.
                    UserSession.selectedQuestions = null;
                    String headerTitle = mProfileMatchModel.getbProfile().getUserObjectName();
                    Fragment instantNewChatFragment = new QuestionSelectFragment();
                    String tag = "TAG_BACK_TEXT_TEXT" + headerTitle;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("profile_match", mProfileMatchModel);
                    // TYPE_CHAT 1 is put into the arguments of both the selection and the chat
                    // fragment opened from this list.
                    bundle.putInt("TYPE_CHAT",1);
                    instantNewChatFragment.setArguments(bundle);
                    DialogUtils.showProgressLoading(getActivity());
                    mMainActivity.switchContent(instantNewChatFragment, tag);
                } else {
                    mMainActivity.connectWebSocket();
                    myToast.show(getActivity(), R.string.connecting);
                }

            }

        }
    };

    private final OnRecyclerViewItemClickListener conversationClickListener = new OnRecyclerViewItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            ConversationModel conversationModel;
            // The position can fall outside the list if it changed after the click; the exception
            // is logged and the click ignored.
            try {
                conversationModel = qaConversations.get(position);
            } catch (Exception e) {
                Crashlytics.logException(e);
                Log.e(getClass(), "", e);
                return;
            }

            // Conversations without a matching mutual like, or whose partner profile is missing,
            // do nothing on click.
            mProfileMatchModel = getProfileMatchByBProfileId(conversationModel.getId());
            if(mProfileMatchModel == null || mProfileMatchModel.getbProfile() == null) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("profile_match", mProfileMatchModel);
            boolean reconnectable = mProfileMatchModel.isReconnectable();
            // A reconnectable match opens the profile view with reconnect shown and block hidden,
            // instead of the chat.
            if(reconnectable){
                bundle.putBoolean("profile_show_block", false);
                bundle.putBoolean("profile_show_reconnect", true);
                PastMatchesViewProfileFragment profileFragment = new PastMatchesViewProfileFragment();
                profileFragment.setArguments(bundle);
                mMainActivity.switchContent(profileFragment, "TAG_BACK_LOGO_SPARK");
            } else {
                String headerTitle = mProfileMatchModel.getbProfile().getUserObjectName();
                Fragment questionChatFragment = new QuestionChatFragment();
                String tag = "TAG_BACK_TEXT" + headerTitle;
                bundle.putInt("TYPE_CHAT",1);
                questionChatFragment.setArguments(bundle);
                mMainActivity.switchContent(questionChatFragment, tag);
            }
        }
    };

    /**
     * On the success event the in-memory list is cleared so initModels reloads it from the session
     * cache, then the page counter is advanced.
     */
    @Subscribe
    public void onEventMainThread(MessageEvent event) {
        switch (event) {
            case getQaConversationSuccess:
                DialogUtils.hideProgressLoading();
                qaConversations.clear();
                initModels();
                currentPage++;
                break;
            case getQaConversationFail:
                // On failure the loading dialog is closed and both swipe indicators are stopped so
                // the list can be refreshed again.
                DialogUtils.hideProgressLoading();
                if (mSwipeLayout != null) {
                    mSwipeLayout.setRefresh(false);
                    mSwipeLayout.setLoadMore(false);
                }
                break;
        }
    }

    /**
     * Requests one page of Q&A conversations and, on a JSON response, updates the list, the page
     * counters and the session caches.
     */
    private void executeGetQAConversations (final int  page) {
        Log.e(SynchronizeDataService.class, "executeGetQAConversations");
        // The page is copied into a final local so the callback knows which page it answers after
        // currentPage has changed.
        final int thisCurrentPage = page;
        LolaRestClient.getListConversationQA(UserSession.getSession().getProfileId(), UserSession.getSession().getAuthenticate(), null, thisCurrentPage, new CheckableAsyncHttpResponseHandler(AppApplication.get()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                boolean stop = isStop();
                // When isStop() is true, the response is dropped after the loading dialog is
                // closed.
                if(stop){
                    DialogUtils.hideProgressLoading();
                    return;
                }
                if (response != null) {
                    DialogUtils.hideProgressLoading();
                    try {
                        if (mSwipeLayout != null) {
                            mSwipeLayout.setRefresh(false);
                            mSwipeLayout.setLoadMore(false);
                        }

                        //total page
                        totalPages = response.getInt("totalPages");
                        //parse conversation
                        List<ConversationModel> conversationModels = JSONConvert.parseListConversation(response);
                        // On the first response no adapter exists yet, so the list is filled and
                        // initModels builds the adapters and visibility.
                        if (questionAnswerAdapter == null) {
                            qaConversations.clear();
                            qaConversations.addAll(sortQAConversations(conversationModels));
                            initModels();
                        } else {
                            // Page 1 replaces the list: the old items are reported removed, then
                            // the new sorted items are reported inserted from position 0.
                            if (thisCurrentPage == 1) {
                                int size = qaConversations.size();
                                if (size > 0) {
                                    qaConversations.clear();
                                    questionAnswerAdapter.notifyItemRangeRemoved(0, size);
                                }
                                qaConversations.addAll(sortQAConversations(conversationModels));
                                questionAnswerAdapter.notifyItemRangeInserted(0, qaConversations.size());
                            } else {
                                // Later pages are sorted on their own and appended, so the list is
                                // not re-sorted as a whole; with 20 items and a page of 10, items
                                // 20 to 29 are reported inserted.
                                int size = qaConversations.size();
                                qaConversations.addAll(sortQAConversations(conversationModels));
                                questionAnswerAdapter.notifyItemRangeInserted(size, qaConversations.size() - size);
                            }
                        }
                        currentPage = thisCurrentPage + 1;

                        //set to session
                        UserSession.getSession().getQAConversations().clear();
                        mergeQAConversation(qaConversations);
                        UserSession.getSession().saveQAConversationCache();

                        //parse list question
                        Map<String, QuestionModel> questionModels = JSONConvert.parseListQuestions(response);
                        // Questions in the response are added to or replace session questions by
                        // id, then the question cache is saved.
                        if(questionModels.size() > 0){
                            for(Map.Entry<String, QuestionModel> entry: questionModels.entrySet()){
                                UserSession.getSession().getQaQuestions().put(entry.getKey(), entry.getValue());
                            }
                        }
                        //save question model cache
                        UserSession.getSession().saveQAQuestionCache();


                    } catch (Exception ex) {
                        return;
                    }

                } else {
                    Log.d(SynchronizeDataService.class, "get_conversation_fail");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // The failure event reaches onEventMainThread, which closes loading and stops the
                // swipe indicators.
                EventBus.getDefault().post(MessageEvent.getQaConversationFail);
                boolean stop = isStop();
                if(stop){

                }
            }
            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }

    /**
     * method merge qa conversation with qa conversation in cache
     * @param remoteConversationModels
     */
    private void mergeQAConversation(List<ConversationModel> remoteConversationModels){
          // For each loaded conversation, an existing cached entry gets its metadata and messages
          // updated; otherwise the loaded object itself is put into the cache under its id.
          if(remoteConversationModels == null || remoteConversationModels.size() == 0){
                return;
          }
          int remoteSize = remoteConversationModels.size();
          for(int i = 0; i < remoteSize; i++){
              ConversationModel remote = remoteConversationModels.get(i);
              ConversationModel cached = UserSession.getSession().getQAConversations().get(remote.getId());
              if(cached != null){
                  //set meta data
                  cached.setUnreadCount(remote.getUnreadCount());
                  cached.setMostRecentMessage(remote.getMostRecentMessage());
                  cached.setMostRecentMessageCreatedOn(remote.getMostRecentMessageCreatedOn());
                  cached.setConversationId(remote.getConversationId());
                  cached.setaBlocked(remote.isaBlocked());
                  cached.setbBlocked(remote.isbBlocked());
                  cached.setaProfileId(remote.getaProfileId());
                  cached.setbProfileId(remote.getbProfileId());
                  // A missing message list is replaced by an empty one; the merge below then runs
                  // only if the cached list already had messages.
                  if(cached.getArrMessageModels() == null){
                      cached.setArrMessageModels(new ArrayList<MessageModel>());
                  }
                  //start merge messages
                  if(cached.getArrMessageModels() != null && cached.getArrMessageModels().size()  > 0){
                      mergeMessage(cached, remote.getArrMessageModels());
                  }
              } else {
                  UserSession.getSession().getQAConversations().put(remote.getId(), remote);
              }
          }
    }
    /**
     * method merge messages into conversation model
     */
    private void mergeMessage(ConversationModel mergedModel, List<MessageModel> remoteMessages){
        // Messages are matched by id: a known id replaces the message at its index and an unknown
        // id is appended; cached [a,b] merged with [b',c] gives [a,b',c].
        if(remoteMessages == null || remoteMessages.size() == 0){
            return;
        }
        // Indices are recorded before any appends, so appended messages are never looked up; two
        // remote messages with the same new id are both appended.
        Map<String, Integer> prepareIdx = new HashMap<>();
        int currentMessagesSize =  mergedModel.getArrMessageModels().size();
        int remoteMessagesSize = remoteMessages.size();
        for(int i = 0; i < currentMessagesSize; i++){
            prepareIdx.put(mergedModel.getArrMessageModels().get(i).getId(), i);
        }
        for(int i = 0; i < remoteMessagesSize; i++){
            MessageModel messageModel = remoteMessages.get(i);
            Integer index = prepareIdx.get(messageModel.getId());
            if(index == null){
                mergedModel.getArrMessageModels().add(messageModel);
            } else {
                mergedModel.getArrMessageModels().set(index, messageModel);
            }
        }

    }

    /**
     *
     * @return list ConversationModel if null return empty list
     */
    private List<ConversationModel> getQAConversations() {
        // Returns a new list, empty when nothing qualifies, holding only cached conversations
        // whose partner is a current mutual like, sorted newest first.
        List<ConversationModel> result = new ArrayList<>();

        //load conversation from cache
        Map<String, ConversationModel> conversationModels = UserSession.getSession().getQAConversations();
        for (ConversationModel conversationModel : conversationModels.values()) {
            ProfileMatchModel profileMatchModel = getProfileMatchByBProfileId(conversationModel.getId());
            if (profileMatchModel != null) {
                result.add(conversationModel);
            }
        }
        return sortQAConversations(result);

    }

    /**
     *  sort List QAConversation by most recent message, newest first
     */
    private List<ConversationModel> sortQAConversations(List<ConversationModel> list){
        // start sort
        int size = list.size();
        // Sorts in place by swapping: each position j takes the largest time among later
        // positions; times 5,9,7 become 9,5,7 and then 9,7,5. Equal times can change order, and
        // the same list object is returned.
        for (int j = 0; j < size - 1; j++) {
            for (int i = j + 1; i < size; i++) {
                //sort
                if (list.get(j).getMostRecentMessageCreatedOn() < list.get(i).getMostRecentMessageCreatedOn()) {
                    ConversationModel tmp = list.get(j);
                    list.set(j, list.get(i));
                    list.set(i, tmp);
                }
            }
        }
        return list;
    }
}
