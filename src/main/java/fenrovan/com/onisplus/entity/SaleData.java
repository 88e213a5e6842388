/*
 * Bundles one sale: its SaleCom header, its SaleItem lines and its non-cash payment details.
 */
package fenrovan.com.onisplus.entity;

import java.util.ArrayList;

public class SaleData {

    /**
     * saleCom and saleItems have package access and stay null until set.
     */
    SaleCom saleCom;
    ArrayList<SaleItem> saleItems;
    private ArrayList<SaleNonCashDetail> saleNonCashDetails;

    /**
     * Starts the non-cash list empty, so getSaleNonCashDetails returns an empty list rather than
     * null when no non-cash payment was added.
     */
    public SaleData(){
        setSaleNonCashDetails(new ArrayList<>());
    }

    public SaleCom getSaleCom() {
        return saleCom;
    }

    public void setSaleCom(SaleCom saleCom) {
        this.saleCom = saleCom;
    }

    public ArrayList<SaleItem> getSaleItems() {
        return saleItems;
    }

    public void setSaleItems(ArrayList<SaleItem> saleItems) {
        this.saleItems = saleItems;
    }


    public ArrayList<SaleNonCashDetail> getSaleNonCashDetails() {
        return saleNonCashDetails;
    }

    public void setSaleNonCashDetails(ArrayList<SaleNonCashDetail> saleNonCashDetails) {
        this.saleNonCashDetails = saleNonCashDetails;
    }

}
