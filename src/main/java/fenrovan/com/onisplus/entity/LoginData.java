/*
 * Holds the login username, password and imei, fixed at construction and without getters.
 */
package fenrovan.com.onisplus.entity;

public class LoginData {

    private String username, password, imei;

    public LoginData(String username, String password, String imei) {
        this.username = username;
        this.password = password;
        this.imei = imei;
    }
}
