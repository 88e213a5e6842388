/*
 * Summarises one sale in a list: its number and date-time as strings, an int total, and an int
 * isReturns flag stored as given.
 */
package fenrovan.com.onisplus.entity;

public class SaleItems {

    private String salenum,dateTime;
    /**
     * Both default to 0 when unset.
     */
    private int totalamount,isReturns;

    public void setSalenum(String salenum){
        this.salenum = salenum;
    }

    public String getSalenum(){
        return this.salenum;
    }

    public void setDateTime(String dateTime){
        this.dateTime = dateTime;
    }

    public String getDateTime(){
        return this.dateTime;
    }

    public void setTotalamount(int totalamount){
        this.totalamount = totalamount;
    }

    public int getTotalamount(){
        return this.totalamount;
    }

    public int getIsReturns() {
        return isReturns;
    }

    public void setIsReturns(int isReturns) {
        this.isReturns = isReturns;
    }
}
