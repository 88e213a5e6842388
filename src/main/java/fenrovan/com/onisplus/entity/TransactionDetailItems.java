/*
 * One item of a transaction: barcode, name, quantity, then price, discount and amount as longs,
 * and city tax as a float. All fields are read-only.
 */
package fenrovan.com.onisplus.entity;

public class TransactionDetailItems {

    private String barcode, invName;
    private int qty;
    private long price, discount, amount;
    private float cityTax;

    public String getBarcode() {
        return barcode;
    }

    public String getInvName() {
        return invName;
    }

    public int getQty() {
        return qty;
    }

    public long getPrice() {
        return price;
    }

    public long getDiscount() {
        return discount;
    }

    public long getAmount() {
        return amount;
    }

    public float getCityTax() {
        return cityTax;
    }
}
