/*
 * Carries a single note text, which can be set but not read back.
 */
package fenrovan.com.onisplus.entity;

public class FeedBack {

    private String note;

    public void setNote(String note) {
        this.note = note;
    }
}
