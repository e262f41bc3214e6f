/*
 * Shows one chat conversation with a matched profile and exchanges messages over a socket.io
 * connection held by the main activity. initModels reads the arguments to pick the partner and the
 * stored conversation, initMessagesList binds that conversation's messages to the list, and
 * initViews registers this fragment with the activity for connect, incoming-event and refresh
 * callbacks. Incoming socket events arrive in onReceive and change the inherited mMessages list
 * before the adapter is notified. sendMessage emits the typed text and appends it locally. A timer
 * started from the text watcher drives typing indicators, and the watcher also rolls back
 * multi-character inserts that fail the inherited pattern.
 */
package co.bririnix.fragment.messages;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.adapters.MessageAdapter;
import co.bririnix.listeners.ConnectSocketListener;
import co.bririnix.listeners.ReceiveMessageListener;
import co.bririnix.listeners.RefreshDataListener;
import co.bririnix.models.MessageModel;
import co.bririnix.models.ProfileMatchModel;
import co.bririnix.utils.Log;
import co.bririnix.utils.hardware.KeyboardUtil;
import co.bririnix.utils.text.StringUtil;

import com.koushikdutta.async.http.socketio.Acknowledge;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Matcher;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * The Class Messages view.
 *
 * @see BaseMessageFragment
 */
public class MessagesFragment extends BaseMessageFragment implements View.OnClickListener, ReceiveMessageListener, TextWatcher {
    // Variables
    private String                send = "";
    private EditText              mTextMessage;
    private ListView              mListMessages;
    private TextView              mBtnSend;
    private ProgressBar           mBtnSendLoading;
    /**
     * layoutloading and mListMessages are swapped between visible and gone each time the message
     * list is built or rebuilt.
     */
    private RelativeLayout        layoutloading;
    private MessageAdapter        mMessageAdapter;
    private LinearLayout          mMessagesFragment;
    /**
     * The same receiver instance must be used by registerDataReceiver in onResume and
     * unregisterDataReceiver in onPause.
     */
    private final DataChangeReceiver mDataReceiver = new DataChangeReceiver();
    /**
     * Set to true just before a rejected insert is undone with setText, and cleared by the very
     * next onTextChanged, which is the one that restore triggers.
     */
    private boolean resetText;
    /**
     * Content of the field before the last user edit; a rejected insert is rolled back to this
     * text.
     */
    private String textBeforeChange;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The send label loaded below is cached in send, so the connect callbacks can restore the
        // button text from this field.
        setTrack("route:chat:loveAssistant");
        // Get data from string resources
        send = getString(R.string.send);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout root must be a LinearLayout for this cast, and initViews wires every listener
        // before the view is returned.
        mMessagesFragment = (LinearLayout) inflater.inflate(R.layout.fragment_messages, container, false);
        initViews(mMessagesFragment);
        return mMessagesFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Models come first because initMessagesList reads mConversationModel; the views already
        // exist from onCreateView.
        initModels();
        initMessagesList();
    }

    /**
     * mMessages is taken from the conversation model when there is one, or is a new empty list, so
     * it is never null after this method. Later code adds to or removes from mMessages and then
     * calls notifyDataSetChanged on this adapter. The method ends by swapping the loading view for
     * the list, scrolling to the last row and reporting unread ids.
     */
    private void initMessagesList() {
        // Get messages from the conversation
        if (mConversationModel != null) {
            mMessages = mConversationModel.getArrMessageModels();
        }

        if (mMessages == null) {
            mMessages = new ArrayList<MessageModel>();
        }

        // Adapter
        mMessageAdapter = new MessageAdapter(mMainActivity, this, mMessages);
        mListMessages.setAdapter(mMessageAdapter);

        layoutloading.setVisibility(View.GONE);
        mListMessages.setVisibility(View.VISIBLE);
        fireEventsOnScreenLoad();
    }

    @Override
    public void onDestroy() {
        // Without this cancel, the fixed-rate timer from afterTextChanged would keep running on
        // its background thread after the fragment is destroyed.
        KeyboardUtil.hideSoftKeyboard(getActivity());
        // Reset typing
        if (timerCheckTyping != null) {
            timerCheckTyping.cancel();
            timerCheckTyping = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initModels() {
        // TYPE_CHAT picks the source of the partner: 4 passes a serialized ProfileMatchModel, and
        // 3 passes only a profile id to look up. getInt yields 0 for a missing key, so a missing
        // value, like any other number, leaves the models untouched.
        Bundle bundle = getArguments();
        if (bundle != null) {
            int type_chat = bundle.getInt("TYPE_CHAT");
            switch (type_chat) {
                case 4: {
                    try {
                        mProfileMatchModel = (ProfileMatchModel) bundle.getSerializable("profile_match");
                        if (mProfileMatchModel != null) {
                            // The conversation is looked up by the partner's profile id. If none
                            // is found, mConversationId keeps its old value, and the first sent or
                            // received message creates the conversation.
                            mConversationModel = getChatConversationModel(mProfileMatchModel.getbProfile().getId());
                            if (mConversationModel != null) {
                                mConversationId = mConversationModel.getConversationId();
                            }
                        }
                    } catch (Exception e) {
                        // Any exception is printed, and the fields set before it keep their
                        // values.
                        e.printStackTrace();
                    }

                    break;
                }
                case 3: {
                    try {
                        String fromProfileId = bundle.getString("from_profile_id");
                        if (StringUtil.isEmpty(fromProfileId)) {
                            // from_profile_id takes priority, and opposing_profileId is read only
                            // when the first is null or empty.
                            fromProfileId = bundle.getString("opposing_profileId");
                        }
                        // Get model
                        mProfileMatchModel = getProfileMatchModelFromId(fromProfileId);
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
                }
            }
        }
    }

    @Override
    protected void initViews(View view) {
        // Hide keyboard when touch outside
        hideKeyboardWhenTouchOutside(view);

        // Init view
        layoutloading = (RelativeLayout) view.findViewById(R.id.layout_loading);
        mListMessages = (ListView) view.findViewById(R.id.list_message);

        // The list stays hidden behind the loading view until initMessagesList has set an adapter.
        layoutloading.setVisibility(View.VISIBLE);
        mListMessages.setVisibility(View.GONE);

        mBtnSend = (TextView) view.findViewById(R.id.btn_send);
        mBtnSendLoading = (ProgressBar) view.findViewById(R.id.btn_send_loading);
        mTextMessage = (EditText) view.findViewById(R.id.txt_message);

        mBtnSend.setOnClickListener(this);
        mTextMessage.addTextChangedListener(this);

        // For the IME send action with blank text this returns false, so the action is not
        // consumed; every other case returns true.
        mTextMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String content = v.getText().toString().trim();
                    if (StringUtil.isEmpty(content)) {
                        return false;
                    }
                    sendMessage();
                }
                return true;
            }
        });

        // Check connect socket
        if (mMainActivity.isConnectSocket()) {
            mBtnSendLoading.setVisibility(View.GONE);
            mBtnSend.setText(send);
        } else {
            myToast.show(getActivity(), R.string.connect_chat);
            mBtnSendLoading.setVisibility(View.VISIBLE);
            mBtnSend.setText("");
        }

        // Set connect socket listener
        mMainActivity.setmConnectSocketListener(new ConnectSocketListener() {

            @Override
            public void onSuccess(final boolean success) {
                // getActivity() is null once the fragment is detached, and then the callback does
                // nothing. Views are changed only inside runOnUiThread.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (success) {
                            mBtnSendLoading.setVisibility(View.GONE);
                            mBtnSend.setText(send);

                            // On each successful connect, the current unread ids are reported
                            // again.
                            sendUnreadMessageIds(getListUnreadMessageIds(), "chat");
                        } else {
                            mBtnSendLoading.setVisibility(View.VISIBLE);
                            mBtnSend.setText("");
                        }
                    }
                });

            }
        });

        // Set receive message listener
        mMainActivity.setmReceiveMessageListener(this);

        // Set refresh data listener
        mMainActivity.setmRefreshDataListener(new RefreshDataListener() {
            @Override
            public void onRefresh() {
                // Rebuilds the list from stored data the same way initMessagesList does, but
                // leaves the loading view alone. Any exception, including one from a null
                // mProfileMatchModel, is printed, and the old adapter stays.
                try {
                    mConversationModel = getChatConversationModel(mProfileMatchModel.getbProfile().getId());
                    if (mConversationModel != null) {
                        mMessages = mConversationModel.getArrMessageModels();
                    }

                    if (mMessages == null) {
                        mMessages = new ArrayList<MessageModel>();
                    }

                    mMessageAdapter = new MessageAdapter(mMainActivity, MessagesFragment.this, mMessages);
                    mListMessages.setAdapter(mMessageAdapter);

                    fireEventsOnScreenLoad();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Scroll list chat to bottom, send unread message ids
     */
    private void fireEventsOnScreenLoad() {
        // Scrolls first, then reports the unread ids under the chat type.
        scrollListChatToBottom();
        sendUnreadMessageIds(getListUnreadMessageIds(), "chat");
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Paired with the unregister call in onPause, so broadcasts reload the list only while
            // the fragment is resumed.
            registerDataReceiver(mDataReceiver);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtil.hideSoftKeyboard(getActivity());
        unregisterDataReceiver(mDataReceiver);
    }

    /**
     * The Class DataChangeReceiver. Listen Broadcast receiver
     *
     * @see BroadcastReceiver
     */
    private class DataChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(getClass(), "--------------------------datebookFragment brodcast--------------------------");
            Bundle bundle = intent.getExtras();
            // Only extras whose action is 56 trigger a reload. The reload is posted to mHandler;
            // it shows the loading view, re-reads the arguments and rebuilds the adapter from
            // stored data.
            if (bundle != null && bundle.getInt("action") == 56) {
                Log.d(MessagesFragment.class, "data refresh_brodcast");

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        layoutloading.setVisibility(View.VISIBLE);
                        mListMessages.setVisibility(View.GONE);

                        initModels();
                        initMessagesList();

                    }
                });

            }
        }
    }

    @Override
    public void onReceive(String action, JSONArray json, Acknowledge acknowledge) {
        try {
            Log.e(getClass(), json.toString());
            if ("chat:messageWithQuestion".equals(action)) {
                // Only a message from this chat's partner belongs here; any other sender's (or our own
                // from another device) is kept with its own conversation.
                if (!mProfileMatchModel.getbProfile().getId().equals(json.getString(1))) {
                    receiveMessageFromOtherPeople(json, "chat");
                } else {
                    receiveMessage(json);
                }
            } else if ("chat:conversation.started".equals(action)) {
                // The id is written into the model and saved under the partner's id, so later
                // lookups find the conversation with its id.
                mConversationId = json.getString(1);
                mConversationModel.setConversationId(mConversationId);
                setChatConversationModel(mConversationModel, mProfileMatchModel.getbProfile().getId());
            } else if ("chat:typing.started".equals(action)) {
                // Typing events from any other profile are ignored. For the partner, a placeholder
                // row is added and scrolled into view.
                if (mProfileMatchModel.getbProfile().getId().equals(json.getString(0))) {
                    receiveTypingMessage();

                    mMessageAdapter.notifyDataSetChanged();
                    scrollListChatToBottom();
                }
            } else if ("chat:typing.stopped".equals(action)) {
                if (mProfileMatchModel.getbProfile().getId().equals(json.getString(0))) {
                    // The typing row is recognised only by its text and only when it is the last
                    // item, so a placeholder that is not last stays in the list.
                    if (mMessages.size() > 0 && mMessages.get(mMessages.size() - 1).getContent().equals(getString(R.string.message_typing))) {
                        mMessages.remove(mMessages.size() - 1);

                        mMessageAdapter.notifyDataSetChanged();
                        scrollListChatToBottom();
                    }
                }
            } else if ("chat:messages.read".equals(action)) {
                Log.d(MessagesFragment.class, "receive message: ");
                // receiveReadMessage updates the message state, and the adapter redraw shows it.
                receiveReadMessage(json);
                mMessageAdapter.notifyDataSetChanged();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receive message.
     *
     * @param json the json
     */
    private void receiveMessage(JSONArray json) {

        try {

            // Array layout read here: 0 conversation id, 1 sender id, 2 message id, 3 text, 4
            // creation time, 5 optional QA type, 6 optional QA id. Positions 5 and 6 may be JSON
            // null and are then left unset on the model.
            MessageModel messageModel = new MessageModel();
            String qaType = null;
            String qaId = null;
            messageModel.setContent(json.getString(3));
            messageModel.setId(json.getString(2));
            messageModel.setCreatedOn(json.getString(4));
            if (!json.isNull(5)) {
                qaType = json.getString(5);
                messageModel.setQaType(qaType);
            }
            if (!json.isNull(6)) {
                qaId = json.getString(6);
                messageModel.setQaId(qaId);
            }
            // The message is addressed from the partner to the signed-in profile and typed
            // RECEIVE, so the adapter draws it as incoming.
            messageModel.setToProfileId(UserSession.getSession().getProfileId());
            messageModel.setFromProfileId(mProfileMatchModel.getbProfile().getId());
            messageModel.setType(MessageModel.MessageType.RECEIVE);
            mMessages.add(messageModel);

            // Update adapter
            mMessageAdapter.notifyDataSetChanged();
            scrollListChatToBottom();

            // A chat with no id yet adopts the id at index 0 and is saved as a new conversation.
            // Otherwise the message is added to the existing conversation.
            if (StringUtil.isEmpty(mConversationId)) {// Save new conversation
                mConversationId = json.getString(0);
                saveMessageNewConversation(mConversationId, "chat");
            } else {
                saveMessage("chat");
            }

            if (mConversationId == null || (mConversationId != null && mConversationId.length() == 0)) {
                if (json.getString(1) != null) {
                    mConversationId = json.getString(0);
                    mConversationModel.setConversationId(mConversationId);
                    setChatConversationModel(mConversationModel, mProfileMatchModel.getbProfile().getId());
                }
            }

            // Send message read
            JSONArray messageIdArray = new JSONArray();
            messageIdArray.put(messageModel.getId());
            sendUnreadMessageIds(messageIdArray, "chat");

            mMainActivity.setNavigatorUnreadCount();

        } catch (Exception e) {
            // Any exception is printed; by then the message may already be in the list.
            e.printStackTrace();
        }

    }

    /**
     * Send message.
     */
    private void sendMessage() {
        // Blank or whitespace-only text sends nothing. Otherwise our own typing state is ended on
        // the server first and its timer stopped.
        if (mTextMessage.getText().toString().trim().length() > 0) {
            sendTypingStoppedMessage(); // Send typing stop

            // Reset typing
            if (timerCheckTyping != null) {
                timerCheckTyping.cancel();
                timerCheckTyping = null;
            }

            // Remove typing message from list
            boolean isTyping = false;
            // If the partner's typing row is last, it is removed now, and isTyping records that it
            // should be added back after the sent message.
            if (mMessages.size() > 0 && mMessages.get(mMessages.size() - 1).getContent().equals(getString(R.string.message_typing))) {
                mMessages.remove(mMessages.size() - 1);
                mMessageAdapter.notifyDataSetChanged();

                isTyping = true;
            }

            // With no socket client, nothing is emitted or stored, and the text stays in the
            // field.
            if (mMainActivity.getmClient() != null) {

                // Set param
                JSONArray arr = new JSONArray();
                // A conversation without an id yet is sent with a null id; the
                // conversation.started case in onReceive stores the id when it arrives.
                if (StringUtil.isEmpty(mConversationId)) {
                    arr.put(null);
                } else {
                    arr.put(mConversationId);
                }

                // Emitted array order: conversation id, partner id, message id, text, QA type, and
                // null for the QA id.
                arr.put(mProfileMatchModel.getbProfile().getId());
                UUID uDefinedUUID = new UUID(123456789, 123456789);
                // A random UUID serves as both the id sent to the server and the local model's id.
                String messageId = UUID.randomUUID().toString();
                arr.put(messageId);
                String message = mTextMessage.getText().toString();
                // Text equal to "null" in any letter case gets a trailing space, so "Null" is sent
                // as "Null ".
                if ("null".equals(StringUtils.lowerCase(message, Locale.getDefault()))) {
                    message += " ";
                }
                arr.put(message);
                arr.put(MessageModel.QAType.NULL.toString());
                arr.put(null);

                // Send message
                mMainActivity.getmClient().emit("chat:messageWithQuestion", arr);

                // Set list message
                MessageModel messageModel = new MessageModel();
                messageModel.setContent(message);
                messageModel.setId(messageId);
                // Creation time is the device clock in epoch milliseconds, stored as a decimal
                // string.
                messageModel.setCreatedOn(new Date().getTime() + "");
                messageModel.setToProfileId(mProfileMatchModel.getbProfile().getId());
                messageModel.setFromProfileId(UserSession.getSession().getProfileId());
                messageModel.setType(MessageModel.MessageType.SEND);

                // If the last row is still a typing placeholder, the sent message replaces it, and
                // receiveTypingMessage adds a placeholder again after it.
                if (mMessages.size() > 0 && mMessages.get(mMessages.size() - 1).getContent().equals(getString(R.string.message_typing))) {
                    mMessages.remove(mMessages.size() - 1);
                    mMessages.add(messageModel);

                    receiveTypingMessage(); // add typing message
                } else {
                    mMessages.add(messageModel);
                }

                // A conversation without an id is saved with an empty id; otherwise the message is
                // added to the existing one.
                if (StringUtil.isEmpty(mConversationId)) {
                    saveMessageNewConversation("", "chat");
                } else {
                    saveMessage("chat");
                }

                // Puts back the typing row that was removed at the start because the partner was
                // typing.
                if (isTyping) {
                    receiveTypingMessage();
                }
                // Update adapter
                mMessageAdapter.notifyDataSetChanged();

                fireEventsOnScreenLoad();

                mMainActivity.setNavigatorUnreadCount();

                // Clear edit text
                mTextMessage.setText("");
            }
        }
    }

    /**
     * The first non-empty edit starts one typing session: it sends typing-started and schedules a
     * check every TIME_TO_CHECK_TYPING milliseconds, with the first run immediate. While
     * timerCheckTyping is non-null, later edits do nothing here. The session ends when the timer
     * finds the field empty, or when sendMessage or onDestroy cancels it. Text equal to the
     * message_blocked string never starts a session.
     */
    @Override
    public void afterTextChanged(Editable arg0) {
        // On text enter
        if (mTextMessage.length() > 0 && !mTextMessage.getText().toString().equals(getActivity().getString(R.string.message_blocked))) {
            if (timerCheckTyping == null) {
                // Send typing start
                sendTypingStartedMessage();
                // Check still typing
                timerCheckTyping = new Timer();
                timerCheckTyping.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the timer's thread. Only an emptied field ends the session, so
                        // the partner sees typing for as long as any text remains.
                        if (mTextMessage.length() == 0) {
                            // Send typing stop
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
        // While a rejected insert is being undone, keep the snapshot taken before the user's edit
        // rather than overwriting it with the restore.
        if (!resetText) {

            textBeforeChange = s.toString();
        }
    }

    /**
     * count is the number of characters just inserted at start. An insert of 3 or more characters,
     * such as a paste or a suggestion, must match the pattern in full, or the field is restored to
     * textBeforeChange. Edits of one or two characters are never checked.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (resetText == false) {

            // Reject inserted text of 3 or more characters that does not match the pattern
            if (count >= 3) {
                // The insert starts at start, as reported for this change. If it would run past
                // the end, subSequence would throw, so the check is skipped. With start 5,
                // count 4 and length 9 it checks 5..9; with length 8 it returns.
                if (start + count > s.toString().length()) {
                    return;
                }
                CharSequence mcs = s.subSequence(start, start + count);

                Matcher m = pattern.matcher(mcs.toString());

                if (!m.matches()) {
                    // The flag must be set before setText, because setText calls beforeTextChanged
                    // and onTextChanged again before it returns.
                    resetText = true;
                    mTextMessage.setText(textBeforeChange);
                    mTextMessage.invalidate();
                }
            }
        } else {
            // This call is the one caused by the restore; clearing the flag means the next user
            // edit is checked again.
            resetText = false;
        }
    }

    /**
     * Scrolling to bottom
     */
    private void scrollListChatToBottom() {
        // With 5 rows, this selects position 4 and then smooth-scrolls there.
        int lastPosition = mListMessages.getCount() - 1;
        mListMessages.setSelection(lastPosition);
        mListMessages.smoothScrollToPosition(lastPosition);
    }

    @Override
    public void onClick(View v) {
        // While disconnected, a tap only starts a reconnect and the text stays in the field; the
        // user taps again once the connect listener restores the label.
        if (v.getId() == R.id.btn_send) {
            // Check connect socket
            if (mMainActivity.isConnectSocket()) {
                sendMessage();
            } else {
                myToast.show(getActivity(), R.string.connecting);

                // Connect to web socket
                mMainActivity.connectWebSocket();
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Copies the pressed TextView's text to the clipboard and adds no menu items. The
        // clipboard API used depends on the platform level, and a toast confirms the copy.
        TextView textView = (TextView) v;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", textView.getText().toString());
            try {
                // setPrimaryClip can throw IllegalStateException; it is printed, and the toast
                // still appears.
                clipboard.setPrimaryClip(clip);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(textView.getText().toString());
        }

        myToast.show(getActivity(), R.string.copied);
    }

    /**
     * Hide keyboard when touch outside edittext.
     *
     * @param view : parent view
     */
    private void hideKeyboardWhenTouchOutside(View view) {

        // Only the direct children of a ViewGroup root get the listener; deeper views are not
        // visited. Returning false leaves each touch to the child's normal handling.
        if (!(view instanceof EditText)) {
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
    }

}
