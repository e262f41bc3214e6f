/*
 * Shows and sends the free-text part of a chat with one matched profile, over a socket connection
 * the host activity owns. onCreateView builds the views through initViews. onActivityCreated then
 * runs initModels, which needs the message field initViews found, and initFreeChatListView, which
 * filters the conversation's messages into freeList and hands that list to the adapter. freeList
 * is the shared state: onReceive, sendMessage and the typing indicator append rows to it or remove
 * them, then notify the adapter. A typing placeholder, recognised only by its message_typing text,
 * is kept as the last row while the partner types, and a notification row heads the list once it
 * holds any message.
 */
package co.bririnix.fragment.messages;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.adapters.FreeChatAdapter;
import co.bririnix.dialogs.DialogUtils;
import co.bririnix.fragment.pastmatches.PastMatchesViewProfileFragment;
import co.bririnix.gui.listview.CustomListView;
import co.bririnix.listeners.ConnectSocketListener;
import co.bririnix.listeners.ReceiveMessageListener;
import co.bririnix.listeners.RefreshDataListener;
import co.bririnix.models.AnswerModel;
import co.bririnix.models.MessageModel;
import co.bririnix.models.ProfileMatchModel;
import co.bririnix.models.QuestionGroup;
import co.bririnix.models.QuestionModel;
import co.bririnix.utils.Log;
import co.bririnix.utils.MessageEvent;
import co.bririnix.utils.hardware.KeyboardUtil;
import co.bririnix.utils.text.StringUtil;

import com.koushikdutta.async.http.socketio.Acknowledge;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;

public class FreeChatFragment extends BaseMessageFragment implements
        View.OnClickListener, ReceiveMessageListener, TextWatcher {

    private CustomListView mListMessages;
    private EditText mTextMessage;
    private FreeChatAdapter mMessageAdapter;
    private LinearLayout mMessagesFragment;
    private TextView mBtnSend;
    /**
     * Button label, set in onCreate and put back whenever the socket is usable; while a connection
     * is pending the button shows an empty label and a spinner.
     */
    private String send = "";

    private ProgressBar mBtnSendLoading;
    private RelativeLayout nullMessagesLayout;
    private RelativeLayout layoutloading;
    /**
     * Rows the list shows: a notification row at index 0 when there is any message, then each
     * message whose QAType is NULL, possibly followed by the typing placeholder. Created once,
     * then cleared and refilled in place by getFreeList.
     */
    private List<MessageModel> freeList = null;
    /**
     * Set by initModels when either side of the match is blocked; btn_send then only shows a
     * toast.
     */
    private boolean isBlocked = false;

    // keep last valid string
    private boolean resetText;
    /**
     * Written back into the field by onTextChanged when it rejects an insertion.
     */
    private String tmp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTrack("route:chat:freeChat");
        send = getString(R.string.send);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mMessagesFragment = (LinearLayout) inflater.inflate(R.layout.fragment_free_chat, container, false);
        initViews(mMessagesFragment);
        return mMessagesFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters here: initModels fills the match and conversation that getFreeList and the
        // adapter read in initFreeChatListView.
        initModels();
        initFreeChatListView();
    }

    /**
     * Rebuilds freeList, attaches a new adapter over it, then scrolls, reports unread ids and
     * chooses between the list and the empty-state layout. Also rerun when a
     * getChatConversationSuccess event arrives.
     */
    private void initFreeChatListView() {
        getFreeList();
        if (freeList.isEmpty()) {
            nullMessagesLayout.setVisibility(View.VISIBLE);
            mListMessages.setVisibility(View.GONE);
            layoutloading.setVisibility(View.GONE);
        } else {
            nullMessagesLayout.setVisibility(View.GONE);
            layoutloading.setVisibility(View.GONE);
            mListMessages.setVisibility(View.VISIBLE);
        }
        // A new adapter each run, built over the same freeList object that getFreeList has just
        // refilled.
        mMessageAdapter = new FreeChatAdapter(mMainActivity, this, freeList);
        mListMessages.setAdapter(mMessageAdapter);
        fireEventsOnScreenLoad();
        layoutloading.setVisibility(View.GONE);
        mListMessages.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initModels() {
        Bundle bun = getArguments();
        if (bun != null) {
            int typeChat = bun.getInt("TYPE_CHAT");
            Log.e(getClass(), "initModels");
            // Types 1 and 5 carry the whole match as a serialized profile_match, while type 3
            // carries only an id and looks the match up. Any other type, or no arguments at all,
            // leaves the models as they were.
            switch (typeChat) {
                case 1:
                    try {
                        mProfileMatchModel = (ProfileMatchModel) bun.getSerializable("profile_match");
                        if (mProfileMatchModel != null) {
                            // Conversations are looked up by the partner's b profile id.
                            // mConversationId stays unchanged when no conversation exists yet;
                            // receiveMessage or the conversation.started event fill it later.
                            mConversationModel = getChatConversationModel(mProfileMatchModel.getbProfile().getId());
                            if (mConversationModel != null) {
                                mConversationId = mConversationModel.getConversationId();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 3:
                    try {
                        // from_profile_id is preferred, and opposing_profileId is read only when
                        // it is empty.
                        String id = bun.getString("from_profile_id");
                        if (StringUtil.isEmpty(id)) {
                            id = bun.getString("opposing_profileId");
                        }
                        mProfileMatchModel = getProfileMatchModelFromId(id);
                        if (mProfileMatchModel != null) {
                            mConversationModel = getChatConversationModel(mProfileMatchModel.getbProfile().getId());
                            if (mConversationModel != null) {
                                mConversationId = mConversationModel.getConversationId();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 5:
                    try {
                        mProfileMatchModel = (ProfileMatchModel) bun.getSerializable("profile_match");
                        if (mProfileMatchModel != null) {
                            mConversationModel = getChatConversationModel(mProfileMatchModel.getbProfile().getId());
                            if (mConversationModel != null) {
                                mConversationId = mConversationModel.getConversationId();
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;

                default:
                    break;
            }
        }
        // If either side has blocked the other, typing is disabled and the blocked hint is shown
        // instead. This relies on initViews having already found mTextMessage.
        if (mProfileMatchModel != null && (mProfileMatchModel.isaBlocked() || mProfileMatchModel.isbBlocked())) {
            isBlocked = true;
            mTextMessage.setHint(R.string.freechat_blocked_hint);
            mTextMessage.setEnabled(false);
        }
        Log.e(getClass(), "initModels End");
    }

    /**
     * Finds the views, wires keyboard hiding, the send button and the editor action, and hands
     * this fragment's connection, receive and refresh listeners to the activity.
     */
    @Override
    protected void initViews(View V) {
        Log.e(getClass(), "initViews");
        hideKeyboardWhenTouchOutside(V);
        layoutloading = (RelativeLayout) V.findViewById(R.id.layout_loading);
        mListMessages = (CustomListView) V.findViewById(R.id.list_message);
        // The loading layout stays up until initFreeChatListView decides between the list and the
        // empty state.
        layoutloading.setVisibility(View.VISIBLE);
        mListMessages.setVisibility(View.GONE);

        nullMessagesLayout = (RelativeLayout) V.findViewById(R.id.layout_null_messages);
        mListMessages.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyboardUtil.hideSoftKeyboard(getActivity());
                // Returning false lets the list still scroll and handle the touch after the
                // keyboard closes.
                return false;
            }
        });
        nullMessagesLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyboardUtil.hideSoftKeyboard(getActivity());
                return false;
            }
        });

        mBtnSend = (TextView) V.findViewById(R.id.btn_send);
        mBtnSendLoading = (ProgressBar) V.findViewById(R.id.btn_send_loading);
        mTextMessage = (EditText) V.findViewById(R.id.txt_message);
        mBtnSend.setOnClickListener(this);
        mTextMessage.addTextChangedListener(this);
        mTextMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the send action is handled. All-whitespace text returns false so the event
                // is not consumed, while every other action returns true.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (StringUtil.isEmpty(v.getText().toString().trim())) {
                        return false;
                    }
                    sendMessage();
                }
                return true;
            }
        });
        //connect socket
        if (mMainActivity.isConnectSocket()) {
            // When connected, the button shows its label and accepts clicks. Otherwise it shows a
            // spinner with no label, refuses clicks, and a connection attempt starts; the listener
            // below flips this state when the attempt reports back.
            mBtnSendLoading.setVisibility(View.GONE);
            mBtnSend.setText(send);
            mBtnSend.setClickable(true);
        } else {
            myToast.show(getActivity(), R.string.connect_chat);
            mBtnSendLoading.setVisibility(View.VISIBLE);
            mBtnSend.setText("");
            mBtnSend.setClickable(false);
            mMainActivity.connectWebSocket();
        }
        mMainActivity.setmConnectSocketListener(new ConnectSocketListener() {
            @Override
            public void onSuccess(final boolean success) {
                // The callback can arrive when getActivity is null, and then it does nothing.
                // Otherwise it moves to the UI thread before touching views.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            mBtnSendLoading.setVisibility(View.GONE);
                            mBtnSend.setText(send);
                            mBtnSend.setClickable(true);
                            // After a successful connection, the unread message ids are reported
                            // over the new connection.
                            sendUnreadMessageIds(getListUnreadMessageIds(), "chat");
                        } else {
                            mBtnSendLoading.setVisibility(View.VISIBLE);
                            mBtnSend.setText("");
                            mBtnSend.setClickable(false);
                        }
                    }
                });
            }
        });
        // In this lifecycle initModels has not run yet, so mMessages may start as an empty
        // synchronized list; getFreeList reloads it from the conversation later.
        if (mConversationModel != null) {
            mMessages = mConversationModel.getArrMessageModels();
        }
        if (mMessages == null) {
            mMessages = Collections.synchronizedList(new ArrayList<MessageModel>());
        }
        mMainActivity.setmReceiveMessageListener(this);

        // On refresh the conversation is fetched again by the partner's id and freeList is
        // refilled. Any exception, such as one from a null mProfileMatchModel, is only printed.
        mMainActivity.setmRefreshDataListener(new RefreshDataListener() {
            @Override
            public void onRefresh() {
                try {
                    mConversationModel = getChatConversationModel(mProfileMatchModel.getbProfile().getId());
                    if (mConversationModel != null) {
                        mMessages = mConversationModel.getArrMessageModels();
                        getFreeList();
                    }
                    mMessageAdapter.notifyDataSetChanged();
                    fireEventsOnScreenLoad();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
        Log.e(getClass(), "initViews End");
    }

    /**
     * Points mMessages at the conversation's list when one exists, then rebuilds freeList from
     * each message whose QAType is NULL. Example: messages [question, free A, answer, free B] give
     * [notification, A, B]. With no free message the list stays empty and gets no notification
     * row, so callers can use isEmpty to choose the empty state.
     */
    private void getFreeList() {
        if (mConversationModel != null) {
            mMessages = mConversationModel.getArrMessageModels();
        }
        // Once created, the list is cleared in place, so the object already given to the adapter
        // is reused rather than replaced.
        if (freeList != null) {
            freeList.clear();
        } else {
            freeList = Collections.synchronizedList(new ArrayList<MessageModel>());
        }
        for (MessageModel mess : mMessages) {
            if (mess.getQaType() == MessageModel.QAType.NULL) {
                freeList.add(mess);
            }
        }
        if (!freeList.isEmpty()) {
            MessageModel mMessage = new MessageModel();
            mMessage.setContent(getString(R.string.chat_notification));
            mMessage.setType(MessageModel.MessageType.NOTIFICATION);
            freeList.add(0, mMessage);
        }
        if (mConversationModel != null) {
            mConversationModel.getMostRecentMessage();
        }
    }

    /**
     * The isEmpty test works because getFreeList adds the notification row only together with at
     * least one message.
     */
    private void fireEventsOnScreenLoad() {
        scrollListChatToBottom();
        sendUnreadMessageIds(getListUnreadMessageIds(), "chat");
        //show screen
        if (freeList.isEmpty()) {
            nullMessagesLayout.setVisibility(View.VISIBLE);
            mListMessages.setVisibility(View.GONE);
        } else {
            nullMessagesLayout.setVisibility(View.GONE);
            mListMessages.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both registrations are undone in onPause, so EventBus events and taps on the activity's
        // shared header reach this fragment only while it is resumed.
        EventBus.getDefault().register(this);
        mMainActivity.getmBaseTextHeader().setOnClickListener(this);
        mMainActivity.getmBaseSubtitleHeader().setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        mMainActivity.getmBaseTextHeader().setOnClickListener(null);
        mMainActivity.getmBaseSubtitleHeader().setOnClickListener(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Dispatches socket events by name, and the JSON slot layout differs per event. Slot 1 is the
     * sender id for messageWithQuestion but the conversation id for conversation.started, and slot
     * 0 is the user for the typing events. A JSONException from a missing slot is printed and the
     * event is dropped.
     */
    @Override
    public void onReceive(String event, JSONArray jsonData, Acknowledge ack) {
        try {
            if ("chat:messageWithQuestion".equals(event)) {
                String senderIdReceiveMsg = jsonData.getString(1);
                // Only a message from this chat's partner belongs here; any other is kept with its own conversation.
                if (mProfileMatchModel.getbProfile().getId().equals(senderIdReceiveMsg)) {
                    receiveMessage(jsonData);
                } else {
                    receiveMessageFromOtherPeople(jsonData, "chat");
                }
            } else if ("chat:conversation.started".equals(event)) {
                // The server's conversation id is stored on the model, and the model is saved
                // under the partner's id.
                mConversationId = jsonData.getString(1);
                mConversationModel.setConversationId(mConversationId);
                setChatConversationModel(mConversationModel, mProfileMatchModel.getbProfile().getId());
            } else if ("chat:messages.read".equals(event)) {
                Log.d(FreeChatFragment.class, "receive message: ");
                receiveReadMessage(jsonData);
                nullMessagesLayout.setVisibility(View.GONE);
                mListMessages.setVisibility(View.VISIBLE);
                mMessageAdapter.notifyDataSetChanged();
            } else if ("chat:typing.started".equals(event)) {
                String user_id = jsonData.getString(0);
                // Typing from anyone other than this partner is ignored; for the partner, a
                // placeholder row is added at the end of freeList.
                if (mProfileMatchModel.getbProfile().getId().equals(user_id)) {
                    nullMessagesLayout.setVisibility(View.GONE);
                    mListMessages.setVisibility(View.VISIBLE);
                    receiveTypingMessage();
                    mMessageAdapter.notifyDataSetChanged();
                    scrollListChatToBottom();
                }
            } else if ("chat:typing.stopped".equals(event)) {
                String user_id = jsonData.getString(0);
                if (mProfileMatchModel.getbProfile().getId().equals(user_id)
                        && freeList.size() > 0) {
                    // Only a last row carrying the typing text is removed; if the last row is
                    // anything else, nothing changes.
                    if (freeList.get(freeList.size() - 1).getContent()
                            .equals(getString(R.string.message_typing))) {
                        freeList.remove(freeList.size() - 1);
                        // If the placeholder was the only row, removing it empties the list, so
                        // the empty-state layout comes back.
                        if (freeList.isEmpty()) {
                            nullMessagesLayout.setVisibility(View.VISIBLE);
                            mListMessages.setVisibility(View.GONE);
                        } else {
                            nullMessagesLayout.setVisibility(View.GONE);
                            mListMessages.setVisibility(View.VISIBLE);
                        }
                        mMessageAdapter.notifyDataSetChanged();
                        scrollListChatToBottom();
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void receiveTypingMessage() {
        try {
            MessageModel mMessage = new MessageModel();
            mMessage.setContent(getString(R.string.message_typing));
            mMessage.setType(MessageModel.MessageType.RECEIVE);
            mMessage.setCreatedOn("");
            freeList.add(mMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a RECEIVE message from the event's slots: 2 is the id, 3 the content and 4 the
     * creation time, and 5, 6 and 7 are optional QA fields, each skipped when it is JSON null.
     * Every message joins mMessages, but only free ones (QAType NULL) join freeList and change the
     * view.
     */
    private void receiveMessage(JSONArray jsonData) {
        try {
            Log.v(getClass(), jsonData.toString());
            MessageModel mMessage = new MessageModel();
            mMessage.setContent(jsonData.getString(3));
            mMessage.setId(jsonData.getString(2));
            mMessage.setCreatedOn(jsonData.getString(4));
            if (!jsonData.isNull(5)) {
                mMessage.setQaType(jsonData.getString(5));
            }
            if (!jsonData.isNull(6)) {
                mMessage.setQaId(jsonData.getString(6));
            }
            if (!jsonData.isNull(7)) {
                mMessage.setQaPairId(jsonData.getString(7));
                Log.e(getClass(), mMessage.getQaPairId());
            }
            mMessage.setToProfileId(UserSession.getSession().getProfileId());
            mMessage.setFromProfileId(mProfileMatchModel.getbProfile().getId());
            mMessage.setType(MessageModel.MessageType.RECEIVE);
            mMessages.add(mMessage);
            if (mMessage.getQaType() == MessageModel.QAType.NULL) {
                // The first free message also brings the notification row at index 0, keeping the
                // header rule that getFreeList follows.
                if (freeList.isEmpty()) {
                    MessageModel mFirstMessage = new MessageModel();
                    mFirstMessage.setContent(getString(R.string.chat_notification));
                    mFirstMessage.setType(MessageModel.MessageType.NOTIFICATION);
                    freeList.add(0, mFirstMessage);
                }
                freeList.add(mMessage);
                nullMessagesLayout.setVisibility(View.GONE);
                mListMessages.setVisibility(View.VISIBLE);
                mMessageAdapter.notifyDataSetChanged();
                scrollListChatToBottom();
            }
            // With no known conversation, slot 0 supplies the id and the message is saved as the
            // start of a new conversation; otherwise it is saved into the existing one.
            if (StringUtil.isEmpty(mConversationId)) {
                mConversationId = jsonData.getString(0);
                saveMessageNewConversation(mConversationId, "chat");
            } else {
                saveMessage("chat");
            }
            if (mConversationId == null || mConversationId.length() == 0) {
                if (jsonData.getString(1) != null) {
                    mConversationId = jsonData.getString(0);
                    mConversationModel.setConversationId(mConversationId);
                    setChatConversationModel(mConversationModel, mProfileMatchModel.getbProfile().getId());
                }

            }
            //set status message is readed
            JSONArray listUnreadMessageIds = new JSONArray();
            // The message is shown on this open screen, so its id is reported as read at once in a
            // one-element array, and the navigator's unread badge is then recomputed.
            listUnreadMessageIds.put(mMessage.getId());
            sendUnreadMessageIds(listUnreadMessageIds, "chat");
            mMainActivity.setNavigatorUnreadCount();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Finds the id of the question that the given answer belongs to.
     */
    private String getQuestionIdbyAnswerId(String qaId) {
        // An empty id returns null without reading the session.
        if (StringUtil.isEmpty(qaId)) {
            return null;
        }
        // Linear search over every group, question and answer in the session. The first answer
        // with an equal id decides the result, and no match returns null.
        Map<String, QuestionGroup> mapQuestionGroup = UserSession.getSession().getQuestionGroup();
        Iterator<String> strMapId = mapQuestionGroup.keySet().iterator();
        while (strMapId.hasNext()) {
            String key = strMapId.next();
            QuestionGroup questionGroup = mapQuestionGroup.get(key);
            Map<String, QuestionModel> mapQuestionModel = questionGroup.questionModels;
            Collection<QuestionModel> listQuestionModel = mapQuestionModel.values();
            for (QuestionModel questionModel : listQuestionModel) {
                questionModel.answerlist.size();
                List<AnswerModel> listAnswer = questionModel.answerlist;
                for (AnswerModel answerModel : listAnswer) {
                    if (qaId.equals(answerModel.id)) {
                        return questionModel.id;
                    }
                }
            }
        }
        return null;

    }

    private void scrollListChatToBottom() {
        // Clamped at 0 so an empty list selects position 0 rather than -1; for example, 5 rows
        // give position 4.
        int lastPos = Math.max(0, mListMessages.getCount() - 1);
        mListMessages.setSelection(lastPos);
        mListMessages.smoothScrollToPosition(lastPos);
    }

    /**
     * Emits the typed text as a free message and mirrors it locally. Nothing is emitted unless the
     * trimmed text is non-empty and the activity has a socket client; with no client the field
     * keeps its text.
     */
    private void sendMessage() {
        if (mTextMessage.getText().toString().trim().length() > 0) {
            // Sending ends this user's typing state: a stopped message goes out and the timer is
            // cancelled and cleared, so the next keystroke in afterTextChanged starts a new
            // session.
            sendTypingStoppedMessage();
            if (timerCheckTyping != null) {
                timerCheckTyping.cancel();
                timerCheckTyping = null;
            }
            // The partner's typing placeholder is taken off the end so the sent message can go
            // before it, and isRemove records that the placeholder must be put back.
            boolean isRemove = false;
            if (freeList.size() > 0 && freeList.get(freeList.size() - 1).getContent().equals(getString(R.string.message_typing))) {
                freeList.remove(freeList.size() - 1);
                isRemove = true;
                mMessageAdapter.notifyDataSetChanged();
            }
            if (mMainActivity.getmClient() != null) {
                // Payload order: the conversation id (JSON null when none is known yet), the
                // partner id, the client-made message id, the content, the NULL QA type and a null
                // QA id.
                JSONArray array = new JSONArray();
                if (StringUtil.isEmpty(mConversationId)) {
                    array.put(null);
                } else {
                    array.put(mConversationId);
                }
                array.put(mProfileMatchModel.getbProfile().getId());
                UUID guid = new UUID(123456789, 123456789);
                guid = UUID.randomUUID();
                // A random UUID string is used as the message id both in the payload and on the
                // local copy.
                String mId = guid.toString();
                String mContent = mTextMessage.getText().toString();
                // Content equal to the word null in any letter case gets a trailing space, so
                // "Null" becomes "Null " and is never exactly that word.
                if ("null".equals(StringUtils.lowerCase(mContent, Locale.getDefault()))) {
                    mContent += " ";
                }
                array.put(mId);
                array.put(mContent);
                array.put(MessageModel.QAType.NULL.toString());
                array.put(null);
                mMainActivity.getmClient().emit("chat:messageWithQuestion", array);
                MessageModel mMessage = new MessageModel();
                mMessage.setContent(mContent);
                mMessage.setId(mId);
                // The creation time is the device clock in milliseconds, as a decimal string.
                mMessage.setCreatedOn(new Date().getTime() + "");
                mMessage.setToProfileId(mProfileMatchModel.getbProfile().getId());
                mMessage.setFromProfileId(UserSession.getSession().getProfileId());
                mMessage.setType(MessageModel.MessageType.SEND);
                if (freeList.size() > 0 && freeList.get(freeList.size() - 1).getContent().equals(getString(R.string.message_typing))) {
                    freeList.remove(freeList.size() - 1);
                    mMessages.add(mMessage);
                    freeList.add(mMessage);
                    if (StringUtil.isEmpty(mConversationId)) {
                        saveMessageNewConversation("", "chat");
                    } else {
                        saveMessage("chat");
                    }
                    mMainActivity.setNavigatorUnreadCount();
                    receiveTypingMessage();
                } else {
                    // As in receiveMessage, the first free message brings the notification row at
                    // index 0.
                    if (freeList.isEmpty()) {
                        MessageModel mFirstMessage = new MessageModel();
                        mFirstMessage.setContent(getString(R.string.chat_notification));
                        mFirstMessage.setType(MessageModel.MessageType.NOTIFICATION);
                        freeList.add(0, mFirstMessage);
                    }
                    mMessages.add(mMessage);
                    freeList.add(mMessage);
                    // With no conversation id yet, the message is saved under an empty id as a new
                    // conversation; the id arrives later from conversation.started or from an
                    // incoming message.
                    if (StringUtil.isEmpty(mConversationId)) {
                        saveMessageNewConversation("", "chat");
                    } else {
                        saveMessage("chat");
                    }
                    mMainActivity.setNavigatorUnreadCount();
                }
                // Putting the placeholder back after the sent message keeps it as the last row
                // while the partner is still typing.
                if (isRemove) {
                    receiveTypingMessage();
                }
                mMessageAdapter.notifyDataSetChanged();
                fireEventsOnScreenLoad();
                // Clearing the field fires the text watcher, and with length 0 afterTextChanged
                // starts no new timer.
                mTextMessage.setText("");
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Taps on the activity's title or subtitle open the partner's profile. The fragment
            // tag joins TAG_BACK_TEXT with the partner's user object name.
            case R.id.baseTextHeader:
            case R.id.baseSubtitleHeader:
                KeyboardUtil.hideSoftKeyboard(getActivity());
                PastMatchesViewProfileFragment mFragment = new PastMatchesViewProfileFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("profile_show_block", true);
                bundle.putSerializable("profile_match", mProfileMatchModel);
                mFragment.setArguments(bundle);
                mMainActivity.switchContent(mFragment, "TAG_BACK_TEXT" + mProfileMatchModel.getbProfile().getUserObjectName());
                break;
            case R.id.btn_send:
                // A blocked chat never sends. Without a socket, the tap only starts a reconnect,
                // and the user must tap again once connected.
                if (isBlocked) {
                    myToast.show(getActivity(), getResources().getString(R.string.freechat_blocked));
                } else if (mMainActivity.isConnectSocket()) {
                    sendMessage();
                } else {
                    myToast.show(getActivity(), R.string.connecting);
                    mMainActivity.connectWebSocket();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Starts a typing session on the first non-empty text, unless the field holds the
     * message_blocked text. A Timer then checks at once, and again every TIME_TO_CHECK_TYPING,
     * whether the field has been emptied; if so it sends typing stopped and clears itself. While
     * timerCheckTyping is non-null a session is running, so further keystrokes send nothing.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (mTextMessage.length() > 0 && !mTextMessage.getText().toString().equals(getActivity().getString(R.string.message_blocked))) {
            if (timerCheckTyping == null) {
                //send typing started message
                sendTypingStartedMessage();
                timerCheckTyping = new Timer();
                timerCheckTyping.scheduleAtFixedRate(new TimerTask() {

                    @Override
                    public void run() {
                        // This check runs on the Timer's own thread, not the UI thread.
                        if (mTextMessage.length() == 0) {
                            //send typing stopped message
                            sendTypingStoppedMessage();
                            if (timerCheckTyping != null) {
                                timerCheckTyping.cancel();
                                timerCheckTyping = null;
                            }
                        }
                    }
                }, 0, TIME_TO_CHECK_TYPING);

            }
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Snapshot of the last accepted text, taken only outside a restore.
        if (!resetText) {
            tmp = s.toString();
        }
    }

    /**
     * Checks insertions of three or more characters at once, such as a paste, against pattern;
     * smaller edits pass unchecked. A rejected insertion restores tmp, the text from before the
     * edit. Example: "hi" with four characters pasted at start 2 gives count 4, so
     * s.subSequence(2, 6) is checked, and if pattern rejects it the field returns to "hi".
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!resetText) {
            if (count >= 3) {//if the user entered three or more characters at once
                // start is where the inserted text begins, so the range covers exactly the new
                // characters, even when they replaced a selection.
                if (start + count > s.toString().length()) {//avoid an out-of-range subsequence
                    return;
                }
                CharSequence subSeq = s.subSequence(start, start + count);
                if (!pattern.matcher(subSeq.toString()).matches()) {
                    // resetText must be set before setText, because setText fires the watcher
                    // again. The nested beforeTextChanged then leaves tmp alone, and the nested
                    // onTextChanged skips the check and clears the flag.
                    resetText = true;
                    mTextMessage.setText(tmp);// after this line the afterTextChanged is called by setText
                    mTextMessage.invalidate();
                }
            }
        } else {
            resetText = false;
        }

    }

    /**
     * Only the direct children of view get the listener, not deeper descendants. EditText children
     * are skipped so that touching the field does not close the keyboard, and the listener returns
     * false so each child still handles its own touches.
     */
    private void hideKeyboardWhenTouchOutside(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                if (!(innerView instanceof EditText)) {
                    innerView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            KeyboardUtil.hideSoftKeyboard(getActivity());
                            return false;
                        }

                    });
                }
            }
        }
    }

    /**
     * On success, the rebuild is posted to mHandler and reruns initModels and
     * initFreeChatListView; on failure, only the progress dialog is hidden.
     */
    @Subscribe
    public void onEventMainThread(MessageEvent event) {
        switch (event) {
            case getChatConversationSuccess:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        initModels();
                        initFreeChatListView();
                    }
                });
                break;

            case getChatConversationFail:
                DialogUtils.hideProgressLoading();
                break;

            default:
                break;
        }
    }

}
