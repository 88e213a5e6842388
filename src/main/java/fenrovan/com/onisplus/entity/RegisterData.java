/*
 * Holds the registration regnum, phone and password, set once by the constructor; the regNum
 * argument goes to the field regnum.
 */
package fenrovan.com.onisplus.entity;

public class RegisterData {

    private String regnum, phone, password;

    public RegisterData(String regNum, String phone, String password) {
        this.regnum = regNum;
        this.phone = phone;
        this.password = password;
    }
}
