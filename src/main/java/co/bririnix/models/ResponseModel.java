package co.bririnix.models;

/**
 * Generic server reply: on success the new id goes into result, on failure the server's
 * message or messages are kept.
 */
public class ResponseModel {
    private boolean success;
    private String result;
    private String message;
    private String[] messages;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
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
