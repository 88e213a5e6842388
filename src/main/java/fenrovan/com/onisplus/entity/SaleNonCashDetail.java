/*
 * One non-cash payment line: a long amount, a detail number and a payment type id. The detail
 * number can be set but not read back.
 */
package fenrovan.com.onisplus.entity;

public class SaleNonCashDetail {

    private long amount;
    private String detailNum;
    private int payTypeId;

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setDetailNum(String detailNum) {
        this.detailNum = detailNum;
    }

    public int getPayTypeId() {
        return payTypeId;
    }

    public void setPayTypeId(int payTypeId) {
        this.payTypeId = payTypeId;
    }
}
