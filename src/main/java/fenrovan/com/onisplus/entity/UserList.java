/*
 * One user entry with a username and phone number, plus a checked flag that is its only settable
 * field. It is Serializable, so it can be put into an Intent or Bundle.
 */
package fenrovan.com.onisplus.entity;

import java.io.Serializable;

public class UserList implements Serializable {

    private String username, phonenum;
    private boolean checked;

    public String getUsername() {
        return username;
    }

    public String getPhonenum() {
        return phonenum;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
