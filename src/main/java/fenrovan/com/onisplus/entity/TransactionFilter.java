/*
 * Filter for transaction lists: whether the date range applies, a payment type, and start and end
 * dates as strings. Only the payment type can be read back.
 */
package fenrovan.com.onisplus.entity;

public class TransactionFilter {

    private boolean isdatefilter;
    private int paymenttype;
    private String startDate, endDate;

    public void setIsdatefilter(boolean isdatefilter) {
        this.isdatefilter = isdatefilter;
    }

    public int getPaymenttype() {
        return paymenttype;
    }

    public void setPaymenttype(int paymenttype) {
        this.paymenttype = paymenttype;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
