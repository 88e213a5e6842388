/*
 * Holds dashboard totals for a pie chart: total sale, discounts and returns as ints, and VAT and
 * city tax as doubles.
 */
package fenrovan.com.onisplus.entity;

public class Piechart {

    /**
     * As ints, these totals top out at 2,147,483,647.
     */
    private int totalSale,discounts,returns;
    private double vat, cityTax;

    public void setTotalSale(int totalSale){
        this.totalSale = totalSale;
    }

    public int getTotalSale(){
        return this.totalSale;
    }

    public void setDiscounts(int discounts){
        this.discounts = discounts;
    }

    public int getDiscounts(){
        return this.discounts;
    }

    /**
     * Unlike BillData.setVat, this setter takes a double, so fractional tax values are kept.
     */
    public void setVat(double vat){
        this.vat = vat;
    }

    public double getVat(){
        return this.vat;
    }

    public void setCityTax(double cityTax){
        this.cityTax = cityTax;
    }

    public double getCityTax(){
        return this.cityTax;
    }

    public void setReturns(int returns){
        this.returns= returns;
    }

    public int getReturns(){
        return this.returns;
    }
}
