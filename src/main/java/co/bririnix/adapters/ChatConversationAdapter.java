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
import co.bririnix.utils.GlideCircleTransform;
import co.bririnix.utils.BririNixUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;

/**
 * RecyclerView list of matches. Each row shows the partner's avatar and name and either the latest
 * message with an unread badge or a warning with a hint about whether chatting is possible.
 */
public class ChatConversationAdapter extends RecyclerView.Adapter {
    private final Context mContext;
    private LayoutInflater mInflater;
    private List<ProfileMatchModel> profileMatchModels;
    private OnRecyclerViewItemClickListener mItemClickListener;
    
    public ChatConversationAdapter(Context context, List<ProfileMatchModel> profileMatchModels1) {
        super();
        mContext = context;
        // The list is kept by reference, so changes to it show after notifying the adapter.
        this.profileMatchModels = profileMatchModels1;
        mInflater = LayoutInflater.from(context);
    }
    
    public void setOnItemClickListener(OnRecyclerViewItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }
    
    @Override
    public int getItemCount() {
        return this.profileMatchModels.size();
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.item_messages_friend, parent, false);
        ChatViewHolder vh = new ChatViewHolder(v, mItemClickListener);
        return vh;
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChatViewHolder chatViewHolder = (ChatViewHolder)holder;
        
        ProfileMatchModel model = this.profileMatchModels.get(position);
        ProfileModel profile = model.getbProfile();
        final ProgressBar mProgressBar = chatViewHolder.mProgressBar;
        // A match without a profile is left unbound, and nothing in the holder is reset.
        if (profile == null) {
            return;
        }
        
        // The assistant uses a bundled drawable, so there is no network load and no spinner.
        if (profile.isLoveAssistant()) {
            mProgressBar.setVisibility(View.GONE);
            Glide.with(this.mContext).load(R.drawable.ico_love_assistant).error(R.drawable.icon_image_broken).into(chatViewHolder.mImageView);
        } else {
            String imagePath = BririNixUtil.getPrimaryImageByProfile(profile);
            String url = String.format(ApiConfig.API_GET_USER_IMAGE_THUMBNAIL, imagePath, UserSession.getSession().getAuthenticate());
            // The spinner shows until either callback fires. Returning false lets Glide still
            // place the loaded image or the error drawable.
            mProgressBar.setVisibility(View.VISIBLE);
            Glide.with(this.mContext).load(url).transform(new GlideCircleTransform(mContext)).error(R.drawable.icon_image_broken).listener(new RequestListener<String, GlideDrawable>() {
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
            }).into(chatViewHolder.mImageView);
        }
        
        chatViewHolder.mNameText.setText(profile.getUserObjectName());
        
        ConversationModel chatConversationModel = this.getChatConversationModel(profile.getId());
        // Holders are reused, so the arrow is made visible on every bind. It is hidden only when
        // there is no conversation and free-text chat is off.
        chatViewHolder.arrowImage.setVisibility(View.VISIBLE);
        if (chatConversationModel != null) {
            chatViewHolder.mMessageText.setText(chatConversationModel.getMostRecentMessage());
            // The badge appears only if at least one unread message is addressed to the current
            // user.
            if (this.getUnreadMessagesNumber(chatConversationModel) > 0) {
                chatViewHolder.mMessagesNumberUnread.setText(chatConversationModel.getUnreadCount());
                chatViewHolder.messagesNumberUnreadView.setVisibility(View.VISIBLE);
            } else {
                // Reset so a reused holder does not keep another row's badge.
                chatViewHolder.mMessagesNumberUnread.setText("0");
                chatViewHolder.messagesNumberUnreadView.setVisibility(View.GONE);
            }
            
            // hide status image
            chatViewHolder.warningImage.setVisibility(View.GONE);
        } else {
            // No conversation yet: the warning is shown and the text says whether chatting is
            // already possible.
            chatViewHolder.warningImage.setVisibility(View.VISIBLE);
            if (model.isFreeTextChatMode()) {
                chatViewHolder.mMessageText.setText(this.mContext.getString(R.string.conversation_able_chat));
            } else {
                chatViewHolder.arrowImage.setVisibility(View.GONE);
                chatViewHolder.mMessageText.setText(this.mContext.getString(R.string.conversation_no_able_chat));
            }
            
            chatViewHolder.mMessageText.setMaxLines(2);
            chatViewHolder.mMessagesNumberUnread.setText("0");
            chatViewHolder.messagesNumberUnreadView.setVisibility(View.GONE);
        }
    }
    
    class ChatViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView mImageView, warningImage, arrowImage;
        private CustomTextView mNameText, mMessagesNumberUnread;
        private TextView mMessageText;
        private View messagesNumberUnreadView;
        private ProgressBar mProgressBar;
        private OnRecyclerViewItemClickListener mOnItemClickListener;
        
        public ChatViewHolder(View view, OnRecyclerViewItemClickListener mOnItemClickListener) {
            super(view);
            
            mImageView = (ImageView)view.findViewById(R.id.messagesFriendItemIcon);
            warningImage = (ImageView)view.findViewById(R.id.image_warning);
            arrowImage = (ImageView)view.findViewById(R.id.image_arrow);
            
            mNameText = (CustomTextView)view.findViewById(R.id.messagesFriendItemName);
            mMessageText = (TextView)view.findViewById(R.id.messagesFriendItemLastMessage);
            mMessagesNumberUnread = (CustomTextView)view.findViewById(R.id.messagesNumberUnread);
            
            messagesNumberUnreadView = (View)view.findViewById(R.id.messagesNumberUnreadView);
            mProgressBar = (ProgressBar)view.findViewById(R.id.messagesFriendItem_bar);
            // Loads the typeface from assets once per holder.
            mMessageText.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/Brandon_reg.otf"));
            
            this.mOnItemClickListener = mOnItemClickListener;
            view.setOnClickListener(this);
        }
        
        @Override
        public void onClick(View view) {
            if (this.mOnItemClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) if the item was removed
                // before the click, and it is passed on as is.
                this.mOnItemClickListener.onItemClick(view, this.getAdapterPosition());
            }
        }
    }
    
    /**
     * Counts unread messages whose recipient is the current profile, so the user's own sent
     * messages never count. Three unread messages with one sent by the user give 2. Every message
     * needs a non-null recipient id.
     */
    private int getUnreadMessagesNumber(ConversationModel chatConversationModel) {
        int numMessages = 0;
        for (MessageModel msgModel : chatConversationModel.getArrMessageModels()) {
            if (!msgModel.isRead()) {
                if (msgModel.getToProfileId().equals(UserSession.getSession().getProfileId())) {
                    ++numMessages;
                }
            }
        }
        return numMessages;
    }
    
    /**
     * Conversations are keyed by the partner's profile id. null means no conversation exists yet,
     * which the bind code treats as the warning case.
     */
    private ConversationModel getChatConversationModel(String profileId) {
        return UserSession.getSession().getChatConversations().get(profileId);
    }
}
