/*
 * Holds the chat logic shared by message screens. It turns socket payloads (JSONArrays) into
 * MessageModel entries, tracks read state, and writes conversations back into the session's chat
 * or QA map. A type string picks the map: "chat" selects the chat map and any other value the QA
 * map, and each write moves the conversation to the front of that map. mMessages holds the open
 * conversation's list, mConversationModel its model, and mProfileMatchModel the other party, whose
 * profile id addresses every emitted event. Subclasses must set these before the send and save
 * methods run.
 */
package co.bririnix.fragment.messages;

import android.os.Bundle;

import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.fragment.base.BaseFragment;
import co.bririnix.models.ConversationModel;
import co.bririnix.models.MessageModel;
import co.bririnix.models.ProfileMatchModel;
import co.bririnix.utils.Log;
import co.bririnix.utils.text.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class BaseMessageFragment extends BaseFragment {

    static final int TIME_TO_CHECK_TYPING = 3 * 1000;

    public static final String TYPE_CHAT = "TYPE_CHAT";

    public static final int TYPE_FROM_MENU_RIGHT = 1;
    public static final int TYPE_FROM_NOTIFICATION = 3;
    public static final int TYPE_FROM_ASSISTANT = 4;
    public static final int TYPE_FROM_DATEBOOK = 5;

    protected Timer timerCheckTyping;

    /**
     * Static, so one flag is shared by all instances: onResume sets it and onDestroyView clears
     * it.
     */
    public static boolean isChatScreenOn = false;

    protected ConversationModel mConversationModel = null;
    protected ProfileMatchModel mProfileMatchModel = null;
    /**
     * Null until a subclass sets it; saveReadMessage returns early while it is null.
     */
    List<MessageModel> mMessages = null;

    protected String mConversationId = "";

    private final String reg = "^([a-z]|[A-Z]|[0-9]|[\u2E80-\u9FFF]){3,}|@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?|[wap.]{4}|[www.]{4}|[blog.]{5}|[bbs.]{4}|[.com]{4}|[.cn]{3}|[.net]{4}|[.org]{4}|[http://]{7}|[ftp://]{6}$";
    protected Pattern pattern = Pattern.compile(reg);

    @Override
    public void onResume() {
        isChatScreenOn = true;
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        isChatScreenOn = false;
        // Clears the activity's connect-socket listener together with the flag when the view goes
        // away.
        mMainActivity.setmConnectSocketListener(null);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Log.i(getClass(), "app co.bririnix.crash, save data");
    }

    /**
     * Expects the layout [conversationId, fromProfileId, messageId, content, createdOn, qaType,
     * qaId, qaPairId]. Indices 5 to 7 may be JSON null and are then left unset. createdOn is read
     * as a string for the message and as a long for the conversation. A parse error is printed,
     * and nothing is stored in the session.
     */
    protected void receiveMessageFromOtherPeople(JSONArray jsonArray, String type) {
        try {
            String fromProfileId = jsonArray.getString(1);
            MessageModel messageModel = new MessageModel();
            messageModel.setContent(jsonArray.getString(3));
            messageModel.setId(jsonArray.getString(2));
            messageModel.setCreatedOn(jsonArray.getString(4));
            if (!jsonArray.isNull(5)) {
                messageModel.setQaType(jsonArray.getString(5));
            }
            if (!jsonArray.isNull(6)) {
                messageModel.setQaId(jsonArray.getString(6));
            }
            if (!jsonArray.isNull(7)) {
                messageModel.setQaPairId(jsonArray.getString(7));
            }
            messageModel.setToProfileId(UserSession.getSession().getProfileId());
            messageModel.setFromProfileId(fromProfileId);
            messageModel.setType(MessageModel.MessageType.RECEIVE);
            ConversationModel conversationModel;
            if ("chat".equals(type)) {
                conversationModel = getChatConversationModel(fromProfileId);
            } else {
                conversationModel = getQAConversationModel(fromProfileId);
            }
            // An empty conversation id marks a model not yet seeded. It is filled from the payload
            // with this one message and an unread count of "1".
            if (StringUtil.isEmpty(conversationModel.getConversationId())) {
                List<MessageModel> listMessages = new ArrayList<>();
                listMessages.add(messageModel);
                conversationModel.setConversationId(jsonArray.getString(0));
                conversationModel.setId(fromProfileId);
                conversationModel.setArrMessageModels(listMessages);
                conversationModel.setMostRecentMessage(listMessages.get(listMessages.size() - 1).getContent());
                conversationModel.setMostRecentMessageCreatedOn(jsonArray.getLong(4));
                conversationModel.setUnreadCount("1");
            } else {
                List<MessageModel> listMessages = conversationModel.getArrMessageModels();
                listMessages.add(messageModel);
                conversationModel.setArrMessageModels(listMessages);
                conversationModel.setMostRecentMessage(listMessages.get(listMessages.size() - 1).getContent());
                conversationModel.setMostRecentMessageCreatedOn(jsonArray.getLong(4));
                // The unread count is kept as a string, so "3" is parsed, incremented and stored
                // back as "4".
                conversationModel.setUnreadCount((1 + Integer.parseInt(conversationModel.getUnreadCount())) + "");
            }
            if ("chat".equals(type)) {
                setChatConversationModel(conversationModel, fromProfileId);
            } else {
                setQAConversationModel(conversationModel, fromProfileId);
            }
            mMainActivity.setNavigatorUnreadCount();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Appends a placeholder RECEIVE message whose text is message_typing and whose createdOn is
     * empty. It gets no id, so neither read-marking method ever matches it.
     */
    protected void receiveTypingMessage() {
        try {
            MessageModel messageModel = new MessageModel();
            messageModel.setContent(getString(R.string.message_typing));
            messageModel.setType(MessageModel.MessageType.RECEIVE);
            messageModel.setCreatedOn("");
            mMessages.add(messageModel);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Index 1 of the payload lists the ids the other side has read. Each id is searched from the
     * end of mMessages, and only the last matching message is marked before the next id is tried.
     * Only local state changes; nothing is written to the session.
     */
    protected void receiveReadMessage(JSONArray jsonArray) {
        try {
            JSONArray messageIds = jsonArray.getJSONArray(1);
            for (int i = 0; i < messageIds.length(); i++) {
                for (int j = mMessages.size() - 1; j >= 0; j--) {
                    if (messageIds.getString(i).equals(mMessages.get(j).getId())) {

                        Log.d(MessagesFragment.class, "mMessages: " + mMessages.get(j).getContent());

                        mMessages.get(j).setRead(true);
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Emits only when a socket client exists and at least one id is given. It sends
     * chat:messages.read with [partner profile id, ids], then marks those messages read locally,
     * sets the unread count to "0" and refreshes the badge. An empty array does nothing beyond the
     * log.
     */
    protected void sendUnreadMessageIds(JSONArray listUnreadMessageIds, String type) {
        if (listUnreadMessageIds != null) {
            int jsonLengh = listUnreadMessageIds.length();
            String jsonString = listUnreadMessageIds.toString();
            Log.i(MessagesFragment.class, "listUnreadMessageIds: " + jsonLengh + "\nlistUnreadMessageIds:" + jsonString);
        }
        try {
            if (mMainActivity.getmClient() != null && listUnreadMessageIds != null
                    && listUnreadMessageIds.length() > 0) {
                JSONArray readArray = new JSONArray();
                readArray.put(mProfileMatchModel.getbProfile().getId());
                readArray.put(listUnreadMessageIds);
                mMainActivity.getmClient().emit("chat:messages.read", readArray);
                saveReadMessage(listUnreadMessageIds, type);
                mMainActivity.setNavigatorUnreadCount();
            }
        } catch (Exception ex) {
            Log.e(MessagesFragment.class, ex.toString());
        }
    }

    /**
     * mMessages must not be empty, since its last entry's content becomes the preview. The
     * timestamp is the current time, not the message's createdOn.
     */
    protected void saveMessage(String type) {
        mConversationModel.setArrMessageModels(mMessages);
        mConversationModel.setMostRecentMessage(mMessages.get(mMessages.size() - 1).getContent());
        mConversationModel.setMostRecentMessageCreatedOn(new Long(new Date().getTime()));
        if ("chat".equals(type)) {
            setChatConversationModel(mConversationModel, mProfileMatchModel.getbProfile().getId());
        } else {
            setQAConversationModel(mConversationModel, mProfileMatchModel.getbProfile().getId());
        }
    }

    /**
     * Replaces mConversationModel with a new model carrying the given conversationId and the
     * partner's profile id, then stores it the same way saveMessage does. mMessages must not be
     * empty.
     */
    protected void saveMessageNewConversation(String conversationId, String type) {
        mConversationModel = new ConversationModel();
        mConversationModel.setConversationId(conversationId);
        mConversationModel.setId(mProfileMatchModel.getbProfile().getId());
        mConversationModel.setArrMessageModels(mMessages);
        mConversationModel.setMostRecentMessage(mMessages.get(mMessages.size() - 1).getContent());
        mConversationModel.setMostRecentMessageCreatedOn(new Long(new Date().getTime()));
        if ("chat".equals(type)) {
            setChatConversationModel(mConversationModel, mProfileMatchModel.getbProfile().getId());
        } else {
            setQAConversationModel(mConversationModel, mProfileMatchModel.getbProfile().getId());
        }
    }

    /**
     * Marks every message whose id equals one in ids. It then sets the unread count to "0"
     * whatever matched, and stores the conversation. Unlike receiveReadMessage, it checks every
     * message for each id.
     */
    private void saveReadMessage(JSONArray ids, String type) {

        if (mMessages == null) {
            return;
        }

        for (int i = 0; i < ids.length(); i++) {
            for (int j = 0; j < mMessages.size(); j++) {
                try {
                    if (ids.get(i).equals(mMessages.get(j).getId())) {
                        mMessages.get(j).setRead(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        mConversationModel.setArrMessageModels(mMessages);
        mConversationModel.setUnreadCount("0");
        if ("chat".equals(type)) {
            setChatConversationModel(mConversationModel, mProfileMatchModel.getbProfile().getId());
        } else {
            setQAConversationModel(mConversationModel, mProfileMatchModel.getbProfile().getId());
        }
    }

    /**
     * Linear search of the session's matches by partner profile id; returns null when none
     * matches.
     */
    protected ProfileMatchModel getProfileMatchModelFromId(String id) {
        for (ProfileMatchModel profileMatchModel : UserSession.getSession().getProfileMatches().values()) {
            if (profileMatchModel.getbProfile().getId().equals(id)) {
                return profileMatchModel;
            }
        }
        return null;
    }

    /**
     * On a miss, returns a new ConversationModel that stays out of the session map until
     * setChatConversationModel stores it.
     */
    protected ConversationModel getChatConversationModel(String id) {
        ConversationModel conversationModel = UserSession.getSession().getChatConversations().get(id);
        if (conversationModel == null) {
            return new ConversationModel();
        }
        return conversationModel;

    }

    // Re-inserts the conversation first so it leads the insertion-ordered map
    protected void setChatConversationModel(ConversationModel conversationModel, String id) {
        // Snapshot of the current entries, taken before the clear below empties the live map.
        Map<String, ConversationModel> conversationModels = new LinkedHashMap<>();
        conversationModels.putAll(UserSession.getSession().getChatConversations());
        UserSession.getSession().getChatConversations().clear();
        UserSession.getSession().getChatConversations().put(id, conversationModel);
        // Putting a key that already exists keeps its slot, so id stays first and the other
        // entries follow in their old order, each keyed by its getId(). For example, order B, A, C
        // written with id A becomes A, B, C.
        for (ConversationModel conversation : conversationModels.values()) {
            UserSession.getSession().getChatConversations().put(conversation.getId(), conversation);
        }
    }

    protected ConversationModel getQAConversationModel(String id) {
        ConversationModel conversationModel = UserSession.getSession().getQAConversations().get(id);
        if (conversationModel == null) {
            return new ConversationModel();
        }
        return conversationModel;
    }

    /**
     * Same move-to-front as setChatConversationModel, applied to the QA map: order B, A, C written
     * with id A becomes A, B, C.
     */
    protected void setQAConversationModel(ConversationModel conversationModel, String id) {
        Map<String, ConversationModel> conversationModels = new LinkedHashMap<>();
        conversationModels.putAll(UserSession.getSession().getQAConversations());
        UserSession.getSession().getQAConversations().clear();
        UserSession.getSession().getQAConversations().put(id, conversationModel);
        for (ConversationModel conversation : conversationModels.values()) {
            UserSession.getSession().getQAConversations().put(conversation.getId(), conversation);
        }
    }

    /**
     * Collects, in list order, the ids of unread messages addressed to the current profile. With
     * no model or no message list it returns an empty array. An exception keeps whatever ids were
     * gathered before it.
     */
    protected JSONArray getListUnreadMessageIds() {
        JSONArray result = new JSONArray();
        try {
            if (mConversationModel != null) {
                List<MessageModel> messageList = mConversationModel.getArrMessageModels();
                if (messageList != null) {
                    for (int i = 0; i < messageList.size(); i++) {
                        if (messageList.get(i).getToProfileId().equals(UserSession.getSession().getProfileId()) && !messageList.get(i).isRead()) {
                            result.put(messageList.get(i).getId());
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Both typing events carry only the partner's profile id and are skipped when there is no
     * socket client.
     */
    protected void sendTypingStartedMessage() {
        if (mMainActivity.getmClient() != null) {
            JSONArray typingStartedArray = new JSONArray();
            typingStartedArray.put(mProfileMatchModel.getbProfile().getId());
            mMainActivity.getmClient().emit("chat:typing.started", typingStartedArray);
        }
    }

    protected void sendTypingStoppedMessage() {
        if (mMainActivity.getmClient() != null) {
            JSONArray typingStoppedArray = new JSONArray();
            typingStoppedArray.put(mProfileMatchModel.getbProfile().getId());
            mMainActivity.getmClient().emit("chat:typing.stopped", typingStoppedArray);
        }
    }


}
