/*
 * Describes one inventory item in a sales summary by id, name, quantity sold and amount. All are
 * ints except the name, so numbers default to 0 and the name to null.
 */
package fenrovan.com.onisplus.entity;

public class InvItems {

     private String invName;
    /**
     * Quantity is an int here, so fractional quantities can't be held.
     */
    private int saleQty,invAmount,invId;

    public void setInvName(String invName){
        this.invName = invName;
    }

    public String getInvName(){
        return this.invName;
    }

    public void setSaleQty(int saleQty){
        this.saleQty = saleQty;
    }

    public int getSaleQty(){
        return this.saleQty;
    }

    public void setInvAmount(int invAmount){
        this.invAmount = invAmount;
    }

    public int getInvAmount(){
        return this.invAmount;
    }

    public int getInvId() {
        return invId;
    }

    public void setInvId(int invId) {
        this.invId = invId;
    }
}
