/*
 * Holds three int totals: an overall amount, a sales amount and a returns amount, each set on its
 * own. No method derives the amount from the other two, and all default to 0.
 */
package fenrovan.com.onisplus.entity;

public class SalesFilterCount {

    private int amount,salesAmount,returnsAmount;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getSalesAmount() {
        return salesAmount;
    }

    public void setSalesAmount(int salesAmount) {
        this.salesAmount = salesAmount;
    }

    public int getReturnsAmount() {
        return returnsAmount;
    }

    public void setReturnsAmount(int returnsAmount) {
        this.returnsAmount = returnsAmount;
    }
}
