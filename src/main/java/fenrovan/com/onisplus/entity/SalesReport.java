/*
 * Holds the figures of one sales report as plain mutable state: money totals, a count, two lists
 * and one nested summary object. Each field is set and read only through its own setter and
 * getter, and no method computes one field from another, so whatever fills the report must set
 * every value it needs.
 */
package fenrovan.com.onisplus.entity;

import java.util.ArrayList;

public class SalesReport {
    private int total;
    private int discount;
    private double tax;
    /**
     * Kept by reference: setSaleList stores the caller's list and getSaleList returns that same
     * object, so changes made through either side show in the report; null until set.
     */
    private ArrayList<SaleList> saleList;
    private int categoryQty;
    private  ArrayList<CatReport> invList;
    private double returnsTotal;

    private SaleReportItemByValue saleReportItemByValue;

    public void setTotal(int total) {
        this.total = total;
    }
    public int getTotal() {
        return total;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }
    public int getDiscount() {
        return discount;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }
    public double getTax() {
        return tax;
    }


    public void setSaleList(ArrayList<SaleList> saleList) {
        this.saleList = saleList;
    }
    public ArrayList<SaleList> getSaleList() {
        return saleList;
    }

    public int getCategoryQty() {
        return categoryQty;
    }

    public void setCategoryQty(int categoryQty) {
        this.categoryQty = categoryQty;
    }

    public ArrayList<CatReport> getInvList() {
        return invList;
    }

    public void setInvList(ArrayList<CatReport> invList) {
        this.invList = invList;
    }

    public double getReturnsTotal() {
        return returnsTotal;
    }

    public void setReturnsTotal(double returnsTotal) {
        this.returnsTotal = returnsTotal;
    }

    public SaleReportItemByValue getSaleReportItemByValue() {
        return saleReportItemByValue;
    }

    public void setSaleReportItemByValue(SaleReportItemByValue saleReportItemByValue) {
        this.saleReportItemByValue = saleReportItemByValue;
    }
}
