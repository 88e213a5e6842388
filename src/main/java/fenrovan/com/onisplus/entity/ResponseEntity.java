/*
 * One reply as handed to CustomCompatActivity.setData: its URL, response code, message and raw
 * value. setData compares responseCode with App.RESPONSE_SUCCESS and matches url against the URLs
 * recorded by sendRequest, so url must be that same string for the tracking to clear.
 */
package fenrovan.com.onisplus.entity;

public class ResponseEntity {

    private String url, message;
    private Object value;
    private int responseCode;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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

    public void setValue(Object value) {
        this.value = value;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }
}
