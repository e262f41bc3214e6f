package co.bririnix.models;

import co.bririnix.utils.text.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversation between profiles a and b, with its messages and unread state held as strings and a
 * long timestamp.
 */
public class ConversationModel {
	private String id;
	private String createdOn;
	private String updatedOn;
	
	
	private String aProfileId;
	private String bProfileId;
	
	private boolean aBlocked;
	private boolean bBlocked;
	
	private List<MessageModel> arrMessageModels;
	
	
	private String unreadCount;
	private String mostRecentMessage;
	/**
	 * Stays 0 until set, which a caller can use to tell that no message time is known.
	 */
	private long mostRecentMessageCreatedOn = 0;
	
	private String conversationId; // This is the id of the conversation
	
	
	
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}



	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}



	/**
	 * @return the createdOn
	 */
	public String getCreatedOn() {
		return createdOn;
	}



	/**
	 * @param createdOn the createdOn to set
	 */
	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}



	/**
	 * @return the updatedOn
	 */
	public String getUpdatedOn() {
		return updatedOn;
	}



	/**
	 * @param updatedOn the updatedOn to set
	 */
	public void setUpdatedOn(String updatedOn) {
		this.updatedOn = updatedOn;
	}



	/**
	 * @return the aProfileId
	 */
	public String getaProfileId() {
		return aProfileId;
	}



	/**
	 * @param aProfileId the aProfileId to set
	 */
	public void setaProfileId(String aProfileId) {
		this.aProfileId = aProfileId;
	}



	/**
	 * @return the bProfileId
	 */
	public String getbProfileId() {
		return bProfileId;
	}



	/**
	 * @param bProfileId the bProfileId to set
	 */
	public void setbProfileId(String bProfileId) {
		this.bProfileId = bProfileId;
	}



	/**
	 * @return the aBlocked
	 */
	public boolean isaBlocked() {
		return aBlocked;
	}



	/**
	 * @param aBlocked the aBlocked to set
	 */
	public void setaBlocked(boolean aBlocked) {
		this.aBlocked = aBlocked;
	}



	/**
	 * @return the bBlocked
	 */
	public boolean isbBlocked() {
		return bBlocked;
	}



	/**
	 * @param bBlocked the bBlocked to set
	 */
	public void setbBlocked(boolean bBlocked) {
		this.bBlocked = bBlocked;
	}



	/**
	 * @return the arrMessageModels
	 */
	public List<MessageModel> getArrMessageModels() {
		// A null list yields a fresh empty list each call, so items added to it are not kept; call
		// setArrMessageModels to store them.
		return arrMessageModels == null ? new ArrayList<MessageModel>() : arrMessageModels;
	}



	/**
	 * @param arrMessageModels the arrMessageModels to set
	 */
	public void setArrMessageModels(List<MessageModel> arrMessageModels) {
		this.arrMessageModels = arrMessageModels;
	}

	
	
	
	
	
	
	 public String getUnreadCount() {
		// Null or empty counts read as "0", so callers never see an empty count; anything else is
		// returned unchanged.
		if (StringUtil.isEmpty(unreadCount)) {
			return "0";
		}
		return unreadCount;
	}



	public void setUnreadCount(String unreadCount) {
		this.unreadCount = unreadCount;
	}



	public String getMostRecentMessage() {
		return mostRecentMessage;
	}



	public void setMostRecentMessage(String mostRecentMessage) {
		this.mostRecentMessage = mostRecentMessage;
	}



	public long getMostRecentMessageCreatedOn() {
		return mostRecentMessageCreatedOn;
	}



	public void setMostRecentMessageCreatedOn(long mostRecentMessageCreatedOn) {
		this.mostRecentMessageCreatedOn = mostRecentMessageCreatedOn;
	}



	public String getConversationId() {
		return conversationId;
	}



	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}



	@Override
	public String toString() {
		// The blocked flags are left out of this text.
		return "ConversationModel [id=" + id + ", createdOn=" + createdOn
				+ ", updatedOn=" + updatedOn + ", aProfileId=" + aProfileId
				+ ", bProfileId=" + bProfileId + ", arrMessageModels="
				+ arrMessageModels + ", unreadCount=" + unreadCount
				+ ", mostRecentMessage=" + mostRecentMessage
				+ ", mostRecentMessageCreatedOn=" + mostRecentMessageCreatedOn
				+ ", conversationId=" + conversationId + "]";
	}



	
	
	
}
