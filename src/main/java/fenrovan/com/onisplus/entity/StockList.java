/*
 * Carries one stock row: a name, a unit cost, a stock count and a total cost, each read and
 * written through its own accessor pair.
 */
package fenrovan.com.onisplus.entity;

public class StockList {
    private int invId;
    private String invName;
    private int invCost;
    private int stock;
    /**
     * Stored as given; nothing here multiplies invCost by stock, so totalCost matches them only if
     * the caller sets it that way.
     */
    private int totalCost;

    public int getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(int totalCost) {
        this.totalCost = totalCost;
    }

    public int getInvCost() {
        return invCost;
    }

    public void setInvCost(int invCost) {
        this.invCost = invCost;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public String getInvName() {
        return invName;
    }

    public void setInvName(String invName) {
        this.invName = invName;
    }


}
