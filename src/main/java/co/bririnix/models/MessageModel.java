/*
 * Represents one chat message between two profiles, with delivery, read and inappropriate flags, a
 * direction type and optional question-and-answer links. Instances sort newest first by their
 * createdOn string read as a number. The QA kind is held as a QAType enum but can also be set from
 * its one-letter code, which QAType.setQaType maps back to the enum.
 */
package co.bririnix.models;

import co.bririnix.utils.text.StringUtil;

public class MessageModel implements Comparable<MessageModel> {
	private String id;
	private String createdOn;
	private String updatedOn;
	private String fromProfileId;
	private String toProfileId;
	private String content;
	private String qaPairId;
	private boolean delivered;
	private boolean read;
	private boolean inappropriate;
	private MessageType type;
	/**
	 * The question-and-answer fields start unset: no qaId or answerId, kind NULL, not answered and
	 * error type NORMAL. A plain message therefore needs none of the QA setters.
	 */
	private String qaId = null;
	private QAType qaType = QAType.NULL;
	private boolean isAnswered = false;
	private String answerId = null;
	private QuestionErrorType errorType = QuestionErrorType.NORMAL;

	public enum QuestionErrorType {
		NORMAL, QAID, QAPAIRID
	}

	public QuestionErrorType getErrorType() {
		return errorType;
	}

	public void setErrorType(QuestionErrorType errorType) {
		this.errorType = errorType;
	}

	public String getQaPairId() {
		return qaPairId;
	}

	public void setQaPairId(String qaPairId) {
		this.qaPairId = qaPairId;
	}

	public QAType getQaType() {
		return qaType;
	}

	/**
	 * Parses a one-letter code through QAType.setQaType, so an unknown code silently becomes NULL
	 * instead of failing.
	 */
	public void setQaType(String qaType) {
		this.qaType = QAType.setQaType(qaType);
	}

	public void setQaType(QAType qaType) {
		this.qaType = qaType;
	}

	public String getQaId() {
		return qaId;
	}

	public void setQaId(String qaId) {
		this.qaId = qaId;
	}

	public enum MessageType {
		SEND, RECEIVE, NOTIFICATION
	}

	public enum QAType {
		QUESTION("Q"), ANSWER("A"), NULL("N");
		private final String value;

		private QAType(String value) {
			this.value = value;
		}

		/**
		 * Returns the one-letter code, so QAType.setQaType(x.toString()) gives back x for each of
		 * the three values.
		 */
		public String toString() {
			return String.valueOf(value);
		}

		/**
		 * The match is exact and case-sensitive: "Q" gives QUESTION and "A" gives ANSWER, while
		 * "N", "q", "X" or an empty value all give NULL.
		 */
		public static QAType setQaType(String qaType) {
			if (StringUtil.isEmpty(qaType))
				return NULL;
			if (qaType.equals("N"))
				return NULL;
			if (qaType.equals("Q"))
				return QUESTION;
			if (qaType.equals("A"))
				return ANSWER;
			return NULL;
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}

	public String getUpdatedOn() {
		return updatedOn;
	}

	public void setUpdatedOn(String updatedOn) {
		this.updatedOn = updatedOn;
	}

	public String getFromProfileId() {
		return fromProfileId;
	}

	public void setFromProfileId(String fromProfileId) {
		this.fromProfileId = fromProfileId;
	}

	public String getToProfileId() {
		return toProfileId;
	}

	public void setToProfileId(String toProfileId) {
		this.toProfileId = toProfileId;
	}

	public String getContent() {
		// An empty content is replaced by the four-letter text "null", and that text is written
		// back into the field, so the first read of this getter changes the object's state.
		if (StringUtil.isEmpty(content))
			content = "null";
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isDelivered() {
		return delivered;
	}

	public void setDelivered(boolean delivered) {
		this.delivered = delivered;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public boolean isInappropriate() {
		return inappropriate;
	}

	public void setInappropriate(boolean inappropriate) {
		this.inappropriate = inappropriate;
	}

	public MessageType getType() {
		return type;
	}

	public void setType(MessageType type) {
		this.type = type;
	}

	public boolean isAnswered() {
		return isAnswered;
	}

	public void setAnswered(boolean isAnswered) {
		this.isAnswered = isAnswered;
	}

	// Newest first: later createdOn sorts before earlier.
	@Override
	public int compareTo(MessageModel another) {
		// createdOn must be a decimal long or empty; empty counts as 0, and a non-numeric value
		// makes Long.parseLong throw. For example, "200" against "100" is neither smaller nor
		// equal, so -1 puts it first, and an empty createdOn sorts after any positive time.
		long time = StringUtil.isEmpty(createdOn) ? 0 : Long
				.parseLong(createdOn);
		if (time < (StringUtil.isEmpty(another.createdOn) ? 0 : Long
				.parseLong(another.createdOn)))
			return 1;
		if (time == (StringUtil.isEmpty(another.createdOn) ? 0 : Long
				.parseLong(another.createdOn)))
			return 0;
		return -1;
	}

	public String getAnswerId() {
		return answerId;
	}

	public void setAnswerId(String answerId) {
		this.answerId = answerId;
	}
}
