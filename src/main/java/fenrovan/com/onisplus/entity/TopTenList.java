/*
 * Holds one row of a ranked list: an id, a name, a quantity, an amount and a percentage, each set
 * and read through plain accessors.
 */
package fenrovan.com.onisplus.entity;

public class TopTenList {
    private int invid;
    private String invname;
    private int qty;
    private int amount;
    /**
     * A double stored as given; nothing here derives it from amount or qty, so its scale, fraction
     * or whole percent, is set by whoever fills the row.
     */
    private double percent;
    public void setInvid(int invid){
        this.invid = invid;
    }
    public int getInvid(){
        return invid;
    }
    public void setInvname(String invname){
        this.invname = invname;
    }
    public String getInvname(){
        return invname;
    }
    public void setQty(int qty){
        this.qty = qty;
    }
    public int getQty(){
        return qty;
    }
    public void setAmount(int amount){
        this.amount = amount;
    }
    public int getAmount(){
        return amount;
    }
    public void setPercent(double percent){
        this.percent = percent;
    }
    public double getPercent(){
        return percent;
    }
}
