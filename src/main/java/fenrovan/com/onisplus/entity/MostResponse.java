/*
 * Stores three identifiers as strings: a merchant id, a phone number and a POS id. The getters and
 * setters do no checks, and each value is null until set.
 */
package fenrovan.com.onisplus.entity;

public class MostResponse {

    private String merchantId, phoneNumber, posId;

    public void setMerchantId(String merchantId){
        this.merchantId = merchantId;
    }

    public String getMerchantId(){
        return this.merchantId;
    }

    public void setPhoneNumber(String phoneNumber){
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber(){
        return this.phoneNumber;
    }

    public void setPosId(String posId){
        this.posId = posId;
    }

    public String getPosId(){
        return this.posId;
    }
}
