/*
 * Body of a server reply: a success flag, a message and an untyped value that callers re-parse
 * through a Gson tree.
 */
package fenrovan.com.onisplus.entity;

public class ResponseData {

    private boolean success;
    private String message;
    private Object value;

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getValue() {
        return value;
    }
}
