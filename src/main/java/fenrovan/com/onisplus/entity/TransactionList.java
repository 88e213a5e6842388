/*
 * Holds one summary row of a sale list: number, date, type label, amount, id and a return flag,
 * each set and read through plain accessors.
 */
package fenrovan.com.onisplus.entity;

public class TransactionList {
    private String slsnum;
    private String slsdate;
    private String type;
    private int amount;
    private int slsid;
    /**
     * Kept as an int, so isReturn() returns a number rather than a boolean, and callers must
     * compare it to a value instead of testing it directly.
     */
    private int isReturn;
    public void setSlsid(int slsid){
        this.slsid = slsid;
    }
    public int getSlsid(){
        return slsid;
    }
    public void setSlsnum(String slsnum){
        this.slsnum = slsnum;
    }
    public String getSlsnum(){
        return slsnum;
    }
    public void setAmount(int amount){
        this.amount = amount;
    }
    public int getAmount(){
        return amount;
    }
    public void setSlsdate(String slsdate){
        this.slsdate = slsdate;
    }
    public String getSlsdate(){
        return slsdate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int isReturn() {
        return isReturn;
    }

    public void setReturn(int aReturn) {
        isReturn = aReturn;
    }
}
