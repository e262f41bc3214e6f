package co.bririnix.models;

/**
 * Reply to creating a profile. On success messages holds id, _autoCreatedProfileImageId and
 * _authValue in that order; on failure message or messages hold the server's errors.
 */
public class SignUpModel {
    private boolean success;
    private String message;
    private String[] messages;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String[] getMessages() {
        return messages;
    }

    public void setMessages(String[] messages) {
        this.messages = messages;
    }
}
