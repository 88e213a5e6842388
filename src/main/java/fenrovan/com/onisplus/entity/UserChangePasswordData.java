/*
 * Carries a user name with the old and new password for a password change; the fields can only be
 * set, not read.
 */
package fenrovan.com.onisplus.entity;

public class UserChangePasswordData {

    private String userName, oldPassword, newPassword;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
