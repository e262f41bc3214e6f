/*
 * Builds the two lists of the chat screen from data held in UserSession: conversations with the
 * love assistant, and "meetup talks" made from mutual-like matches. On each resume it asks the
 * application to synchronize data and rebuilds both lists at once; onEventMainThread rebuilds them
 * again when conversation or profile-status events arrive. initModels must fill successMatches
 * first, because the meetup and love-assistant lookups all scan that list. Tapping a row opens
 * MessagesFragment or FreeChatFragment through the host activity, with the chosen match passed in
 * the arguments bundle.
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
import co.bririnix.adapters.ChatConversationAdapter;
import co.bririnix.adapters.QuestionAnswerAdapter;
import co.bririnix.dialogs.DialogUtils;
import co.bririnix.fragment.base.BaseFragment;
import co.bririnix.listeners.OnRecyclerViewItemClickListener;
import co.bririnix.models.ConversationModel;
import co.bririnix.models.ProfileMatchModel;
import co.bririnix.utils.Log;
import co.bririnix.utils.MessageEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChatFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView loveAssistantRecyclerView;
    private QuestionAnswerAdapter loveAssistantAdapter;
    private ChatConversationAdapter conversationAdapter;
    private RecyclerView chatConversationRecyclerView;
    private LinearLayout noConversationView;
    private TextView noConversationTextView;

    /**
     * Cache of mutual-like matches, set at the start of initModels; getMeetupTalks and
     * getProfileMatchByBProfileId read it, so they fail with a NullPointerException if they run
     * before it is set.
     */
    private List<ProfileMatchModel> successMatches;

    // full list match chat
    private List<ProfileMatchModel> meetupTalks;
    /**
     * The same list instance is handed to QuestionAnswerAdapter, so row position i in the love
     * assistant list is entry i here; the click listener relies on that.
     */
    private List<ConversationModel> loveAssistantConversation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTrack("route:chat:freeChatList");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Paired with unregister in onDestroyView, so events that call initModels arrive only
        // while the views it touches exist.
        EventBus.getDefault().register(this);
        mMainActivity.setContent(this);
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The lists below are built from the session as it stands now; onEventMainThread rebuilds
        // them when a getChatConversationSuccess or profileDeactiveOrActive event arrives.
        AppApplication.get().callSynchronizeDataService(
                58
        );
        initModels();
    }

    @Override
    public void onPause() {
        Log.e(getClass(), "Store Fragment Pause");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initModels() {
        // Order matters: getMeetupTalks and getLoveAssistantConversations both look matches up in
        // successMatches, so this must be assigned first.
        successMatches = getSuccessMatches();
        meetupTalks = getMeetupTalks();
        loveAssistantConversation = getLoveAssistantConversations();

        // Love assistant list
        loveAssistantRecyclerView.setVisibility(View.VISIBLE);
        // A new adapter is made on every call, so a rebuild replaces the list rather than updating
        // it; this list has no empty-state view and simply shows no rows when empty.
        loveAssistantAdapter = new QuestionAnswerAdapter(
                getActivity(),
                loveAssistantConversation
        );
        loveAssistantRecyclerView.setAdapter(loveAssistantAdapter);
        loveAssistantAdapter.setOnItemClickListener(loveAssistantItemClickListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        loveAssistantRecyclerView.setLayoutManager(layoutManager);

        // Match list
        if (meetupTalks == null || meetupTalks.isEmpty()) {
            chatConversationRecyclerView.setVisibility(View.GONE);
            noConversationView.setVisibility(View.VISIBLE);
        } else {
            chatConversationRecyclerView.setVisibility(View.VISIBLE);
            noConversationView.setVisibility(View.GONE);
            conversationAdapter = new ChatConversationAdapter(getActivity(), meetupTalks);
            chatConversationRecyclerView.setAdapter(conversationAdapter);
            conversationAdapter.setOnItemClickListener(mutualLikeItemClickListener);
            LinearLayoutManager conversationLayoutManager = new LinearLayoutManager(getActivity());
            conversationLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            chatConversationRecyclerView.setLayoutManager(conversationLayoutManager);
        }
    }

    @Override
    protected void initViews(View v) {
        loveAssistantRecyclerView = (RecyclerView) v.findViewById(R.id.mutual_like_list);
        chatConversationRecyclerView = (RecyclerView) v
                .findViewById(R.id.conversation_list);
        noConversationView = (LinearLayout) v
                .findViewById(R.id.no_conversation_view);
        noConversationTextView = (TextView) v.findViewById(R.id.no_conversation_tv);

        // Tapping the empty-state view is handled in onClick, which moves the host navigator.
        noConversationView.setOnClickListener(this);
        noConversationTextView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Brandon_reg.otf"));
    }

    /**
     * Get all chat started by {@link UserSession#getChatConversations()}.
     * The returned list will be sort descending by last message created on of a conversation.
     */
    private List<ConversationModel> getChatConversations() {
        // Copies the session map's values into a new list so that sorting below does not touch the
        // session's own data.
        List<ConversationModel> conversations = new ArrayList<ConversationModel>();
        conversations.addAll(UserSession.getSession().getChatConversations().values());

        int size = conversations.size();
        // Exchange sort, O(n²), that swaps whenever an earlier item has an older last-message
        // time, giving newest first; for times [5, 9, 7], i=0 gives [9, 5, 7], then i=1 gives [9,
        // 7, 5]. Equal times are never swapped, and lists of zero or one item skip the loop.
        for (int i = 0; i < size - 1; i++) {
            for (int j = i + 1; j < size; j++) {
                if (conversations.get(i).getMostRecentMessageCreatedOn()
                        < conversations.get(j).getMostRecentMessageCreatedOn()) {
                    ConversationModel item = conversations.get(i);
                    conversations.set(i, conversations.get(j));
                    conversations.set(j, item);
                }
            }
        }

        return conversations;
    }

    /**
     * Get list of meet up matches.
     * @return Return the list of sorted matches that conversation has started.
     */
    private List<ProfileMatchModel> getMeetUpMatches() {
        // Keeps the newest-first order of getChatConversations; a conversation is kept only if its
        // id matches the b-profile id of a mutual-like match that is not the love assistant.
        List<ProfileMatchModel> meetUpMatches = new ArrayList<>();
        for (ConversationModel conversation : this.getChatConversations()) {
            ProfileMatchModel match = getProfileMatchByBProfileId(conversation.getId());
            if (null != match && !match.getbProfile().isLoveAssistant()) {
                meetUpMatches.add(match);
            }
        }
        return meetUpMatches;
    }

    /**
     * Get list of success matches between two partner who's liked each other.
     * @return Return the list of matches who's liked each other.
     */
    private List<ProfileMatchModel> getSuccessMatches() {
        // equalsIgnoreCase on the literal returns false for a null status, so a match with a
        // missing status is left out rather than throwing.
        List<ProfileMatchModel> successMatches = new ArrayList<ProfileMatchModel>();
        Collection<ProfileMatchModel> matches = UserSession.getSession().getProfileMatches().values();
        for (ProfileMatchModel match : matches) {
            String aStatus = match.getaProfileMatchStatus();
            String bStatus = match.getbProfileMatchStatus();
            if ("Liked".equalsIgnoreCase(aStatus) && "Liked".equalsIgnoreCase(bStatus)) {
                successMatches.add(match);
            }
        }
        return successMatches;
    }

    /**
     * Get list of meetup talks:
     * <ul>
     *     <li>Get a list of match who's allow you start conversation and conversation have not started.</li>
     *     <li>Get a list of matches who's had a conversation before on server.</li>
     * </ul>
     * @return List of matches for meet up conversation.
     */
    private List<ProfileMatchModel> getMeetupTalks() {
        List<ProfileMatchModel> matches = new ArrayList<>();
        List<ProfileMatchModel> freeTextMatches = new ArrayList<>();
        List<ProfileMatchModel> normalMatches = new ArrayList<>();

        // Matches that already have a conversation come from here and are appended last, after the
        // new-match lists.
        List<ProfileMatchModel> meetUpMatches = getMeetUpMatches();

        // Only matches flagged as in the chat list and with no conversation stored under their
        // b-profile id count as new; free-text ones are always added, others only while the user's
        // own profile is active.
        for (ProfileMatchModel match : successMatches) {
            // get new conversation from new matches
            if (match.isInChatList()) {
                ConversationModel conversation = getChatConversationModel(match.getbProfile().getId());

                if (null == conversation) {
                    if (match.isFreeTextChatMode()) {
                        freeTextMatches.add(match);
                    } else if (UserSession.getSession().getUserProfile().isActive()) {
                        normalMatches.add(match);
                    }
                }
            }
        }

        // Final order: new free-text matches, then other new matches, then matches with existing
        // conversations, newest first.
        matches.addAll(freeTextMatches);
        matches.addAll(normalMatches);
        matches.addAll(meetUpMatches);
        return matches;
    }

    /**
     * Get conversation by receiver id.
     * @param receiverId Id of receiver.
     * @return Return conversation.
     */
    private ConversationModel getChatConversationModel(String receiverId) {
        // Returns null when the session holds no conversation under this id, which getMeetupTalks
        // treats as a conversation not yet started.
        return UserSession.getSession().getChatConversations().get(receiverId);
    }

    /**
     * Get the {@link ProfileMatchModel#getbProfile()}'s id equal to B's id.
     * @param bProfileId Id of b profile in the pair of <a-b> profiles.
     * @return Return the match pair.
     */
    private ProfileMatchModel getProfileMatchByBProfileId(final String bProfileId) {
        // Linear scan of successMatches; the first match whose b-profile id equals the argument is
        // returned, and null when none does.
        for (ProfileMatchModel match : successMatches) {
            if (match.getbProfile().getId().equals(bProfileId)) {
                return match;
            }
        }
        return null;
    }

    /**
     * Get conversation between user and love assistant.
     * @return Return list of love assistant conversation.
     */
    private List<ConversationModel> getLoveAssistantConversations() {
        List<ConversationModel> loveAssistantConversation = new ArrayList<>();
        // Unlike getMeetUpMatches, this keeps the session map's iteration order and is not sorted
        // by message time.
        for (ConversationModel conversation : UserSession.getSession().getChatConversations().values()) {
            ProfileMatchModel match = getProfileMatchByBProfileId(conversation.getId());
            if (null != match && match.getbProfile().isLoveAssistant()) {
                loveAssistantConversation.add(conversation);
            }
        }
        return loveAssistantConversation;
    }

    private final OnRecyclerViewItemClickListener loveAssistantItemClickListener = new OnRecyclerViewItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // position indexes the same list the adapter shows; the match is looked up again from
            // successMatches to pass the full pair to the conversation screen.
            ConversationModel conversation = loveAssistantConversation.get(position);
            ProfileMatchModel match = getProfileMatchByBProfileId(conversation.getId());

            MessagesFragment conversationFragment = new MessagesFragment();
            Bundle extra = new Bundle();
            // The chat type code and the serialized match are the arguments this screen gives
            // MessagesFragment.
            extra.putInt("TYPE_CHAT", 4);
            extra.putSerializable("profile_match", match);
            conversationFragment.setArguments(extra);

            // The tag includes the partner's object name, so each partner's chat gets its own tag.
            mMainActivity.switchContent(conversationFragment, "TAG_CHAT_ASSISTANT" + match.getbProfile().getUserObjectName());
        }
    };

    private final OnRecyclerViewItemClickListener mutualLikeItemClickListener = new OnRecyclerViewItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // position indexes meetupTalks, the same list given to ChatConversationAdapter.
            ProfileMatchModel profile = meetupTalks.get(position);
            String partnerId = profile.getbProfile().getUserObjectName();

            // Only free-text matches open a chat here; a tap on any other row does nothing.
            if (profile.isFreeTextChatMode()) {
                String tag = "TAG_CHAT_MATCHES" + partnerId;
                Fragment chatFragment = new FreeChatFragment();
                Bundle arguments = new Bundle();
                arguments.putSerializable("profile_match", profile);
                arguments.putInt("TYPE_CHAT", 1);
                chatFragment.setArguments(arguments);

                mMainActivity.switchContent(chatFragment, tag);
            }
        }
    };

    @Override
    public void onClick(View view) {
        int id = view.getId();

        switch (id) {
            case R.id.no_conversation_view:
                // The empty-state view leads to navigator index 3 of the host activity.
                mMainActivity.setSelectedNavigator(3);
                break;
            default:
                break;
        }
    }

    /**
     * Event bus callback.
     * @param event Operation code.
     */
    @Subscribe
    public void onEventMainThread(MessageEvent event) {
        // A profile status change and a successful conversation fetch both hide the loader and
        // rebuild the lists; a failed fetch only hides the loader and keeps the current lists.
        switch (event) {
            case profileDeactiveOrActive:
            case getChatConversationSuccess:
                DialogUtils.hideProgressLoading();
                initModels();
                break;
            case getChatConversationFail:
                DialogUtils.hideProgressLoading();
                break;
            default:
                break;
        }
    }
}
