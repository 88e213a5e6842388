/*
 * Read-only name and amount pair of a sales report.
 */
package fenrovan.com.onisplus.entity;

public class SaleReportItemByValue {

    private String name;
    private int amount;

    public String getName() {
        return name;
    }

    public int getAmount() {
        return amount;
    }
}
