package co.bririnix.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.configs.ApiConfig;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.listeners.OnRecyclerViewItemClickListener;
import co.bririnix.models.ConversationModel;
import co.bririnix.models.MessageModel;
import co.bririnix.models.ProfileMatchModel;
import co.bririnix.models.ProfileModel;
import co.bririnix.models.QuestionModel;
import co.bririnix.utils.GlideCircleTransform;
import co.bririnix.utils.BririNixUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.crashlytics.android.Crashlytics;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Adapter for the Chat list RecyclerView
 */
public class QuestionAnswerAdapter extends RecyclerView.Adapter {
    /**
     * Every row uses the same layout and holder type. Each conversation is shown through the match
     * profile whose id equals the conversation id.
     */
    private final Context mContext;
    private List<ConversationModel> dataList;
    private LayoutInflater mInflater;
    private OnRecyclerViewItemClickListener mItemClickListener;

    /**
     * The list is kept by reference, so changes to it show only after the owner notifies this
     * adapter.
     */
    public QuestionAnswerAdapter(Context context, List<ConversationModel> dataList) {
        mContext = context;
        this.dataList = dataList;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Holders copy the listener when they are created, so call this before rows are built. A later
     * call reaches only holders created afterwards.
     */
    public void setOnItemClickListener(OnRecyclerViewItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself. The parent is
        // still passed so the layout params resolve.
        View view = mInflater.inflate(R.layout.item_messages_friend, parent, false);

        return new QAViewHolder(view, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        QAViewHolder viewHolder = (QAViewHolder) holder;
        final ConversationModel conversationModel = dataList.get(position);

        //Set Icon
        ProfileModel profileModel = getProfileByProfileId(conversationModel.getId());
        final ProgressBar mProgressBar = viewHolder.mProgressBar;
        // A conversation with no matching profile is not bound at all, so its name, message and
        // badge are never set.
        if (profileModel == null)
            return;
        // The assistant uses a bundled icon, so the spinner is hidden at once and no circle crop
        // is applied.
        if (profileModel.isLoveAssistant()) {
            mProgressBar.setVisibility(View.GONE);
            Glide.with(mContext)
                    .load(R.drawable.ico_love_assistant)
                    .error(R.drawable.icon_image_broken)
                    .into(viewHolder.mImageView);
        } else {
            String imageId = BririNixUtil.getPrimaryImageByProfile(profileModel);
            // The format is filled with the image id first and the session's authenticate value
            // second.
            String imageUrl = String.format(ApiConfig.API_GET_USER_IMAGE_THUMBNAIL,
                    imageId,
                    UserSession.getSession().getAuthenticate());
            // The spinner stays until Glide reports success or failure. Both callbacks return
            // false, so Glide still sets the image or the error drawable.
            mProgressBar.setVisibility(View.VISIBLE);
            Glide.with(mContext)
                    .load(imageUrl)
                    .listener(new RequestListener<String, GlideDrawable>() {

                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            mProgressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            mProgressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .transform(new GlideCircleTransform(mContext))
                    .error(R.drawable.icon_image_broken)
                    .into(viewHolder.mImageView);
        }

        //Set name
        String userName = profileModel.getUserObjectName();
        viewHolder.mNameText.setText(userName);

        //Set last message
        if (conversationModel != null) {
            viewHolder.mMessageText.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/Brandon_reg.otf"));
            List<MessageModel> messageModels = conversationModel.getArrMessageModels();
            // Only the newest message decides whether the deleted-question notice replaces the
            // text. An empty list falls back to the most recent message text.
            if (messageModels.size() > 0) {
                MessageModel lastMessage = messageModels.get(messageModels.size() - 1);
                boolean isAdminDeleted = checkQuestionAdminDeleted(lastMessage);
                if (isAdminDeleted) {
                    viewHolder.mMessageText.setText(mContext.getString(R.string.delete_question_error));
                } else {
                    viewHolder.mMessageText.setText(conversationModel.getMostRecentMessage());
                }
            } else {
                viewHolder.mMessageText.setText(conversationModel.getMostRecentMessage());
            }

        } else {
            viewHolder.mMessageText.setText("");
        }

        //Show message number unread
        if (conversationModel != null) {
            // The badge shows only when an unread message is addressed to the current user. Its
            // text comes from getUnreadCount, not from this count.
            int badgesSize = getUnreadMessagesNumber(conversationModel);
            if (badgesSize > 0) {
                viewHolder.mMessagesNumberUnread.setText(conversationModel.getUnreadCount());
                viewHolder.messagesNumberUnreadView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mMessagesNumberUnread.setText("0");
                viewHolder.messagesNumberUnreadView.setVisibility(View.GONE);
            }
        } else {
            viewHolder.mMessagesNumberUnread.setText("0");
            viewHolder.messagesNumberUnreadView.setVisibility(View.GONE);
        }
    }

    class QAViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View messagesNumberUnreadView;
        private ImageView mImageView;
        private CustomTextView mNameText;
        private TextView mMessageText;
        private CustomTextView mMessagesNumberUnread;
        private ProgressBar mProgressBar;
        private OnRecyclerViewItemClickListener mOnItemClickListener;

        public QAViewHolder(View itemView, OnRecyclerViewItemClickListener listener) {
            super(itemView);
            messagesNumberUnreadView = itemView.findViewById(R.id.messagesNumberUnreadView);
            mImageView = (ImageView) itemView.findViewById(R.id.messagesFriendItemIcon);
            mNameText = (CustomTextView) itemView.findViewById(R.id.messagesFriendItemName);
            mMessageText = (TextView) itemView.findViewById(R.id.messagesFriendItemLastMessage);
            mMessagesNumberUnread = (CustomTextView) itemView.findViewById(R.id.messagesNumberUnread);
            mProgressBar = (ProgressBar) itemView.findViewById(R.id.messagesFriendItem_bar);
            mOnItemClickListener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // getAdapterPosition is RecyclerView.NO_POSITION (-1) while the item is removed or
                // not yet laid out.
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * Linear scan over all matches. Returns null when no match has this profile id.
     */
    private ProfileModel getProfileByProfileId(String profileId) {
        ProfileModel profileModel = null;
        Map<String, ProfileMatchModel> profileMatches = UserSession.getSession().getProfileMatches();
        Collection<ProfileMatchModel> profileMatchModels = profileMatches.values();
        for (ProfileMatchModel profileMatchModel : profileMatchModels) {
            if (profileMatchModel.getbProfile().getId().equals(profileId)) {
                profileModel = profileMatchModel.getbProfile();
                break;
            }
        }

        return profileModel;
    }

    /**
     * Counts unread messages sent to the current user; messages this user sent never count.
     * Example: 3 unread, 1 of them sent by me, gives 2.
     */
    private int getUnreadMessagesNumber(ConversationModel conversationModel) {
        int number = 0;
        List<MessageModel> messageModels = conversationModel.getArrMessageModels();
        for (MessageModel model : messageModels) {
            String toProfileId = model.getToProfileId();
            if (model.isRead()) {
                continue;
            }
            if (toProfileId.equals(UserSession.getSession().getProfileId())) {
                //if the current user's id is equals to the toProfileId in the model,
                //so, i receives this message, otherwise, i sent this message:
                number++;
            }
        }

        return number;
    }


    /**
     * For an ANSWER, the last two characters of the QA id are dropped to get the question key, so
     * a 6-character id keeps its first 4. Any exception, such as a null id or one shorter than two
     * characters, is logged and reported as not deleted.
     */
    private boolean checkQuestionAdminDeleted(MessageModel mModel) {
        try {
            String key = mModel.getQaId();
            QuestionModel questionModel;
            if (mModel.getQaType() == MessageModel.QAType.ANSWER) {
                key = key.substring(0, mModel.getQaId().length() - 2);
            }

            // A key missing from the session's questions returns false below.
            questionModel = UserSession.getSession().getQaQuestions().get(key);

            if (questionModel != null) {
                return questionModel.isAdminDeleted;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        return false;
    }
}
