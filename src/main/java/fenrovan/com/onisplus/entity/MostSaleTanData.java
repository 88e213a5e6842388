/*
 * Pairs a tan string and a phone number with a whole-number transaction amount. The setters store
 * values as given, and the amount defaults to 0.
 */
package fenrovan.com.onisplus.entity;

public class MostSaleTanData {

    private String tan, phoneNum;
    private long tranAmount;

    public String getTan() {
        return tan;
    }

    public void setTan(String tan) {
        this.tan = tan;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public long getTranAmount() {
        return tranAmount;
    }

    public void setTranAmount(long tranAmount) {
        this.tranAmount = tranAmount;
    }
}
