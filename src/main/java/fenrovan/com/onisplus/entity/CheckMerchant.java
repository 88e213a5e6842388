/*
 * Carries merchant, POS, phone and tan values; only tan can be set here.
 */
package fenrovan.com.onisplus.entity;

public class CheckMerchant {

    private String merchantId, posId, phoneNumber, tan;

    public void setTan(String tan) {
        this.tan = tan;
    }
}
