/*
 * Groups sales under one date string, with a sale count, an int total and a list of SaleItems
 * entries.
 */
package fenrovan.com.onisplus.entity;

import java.util.ArrayList;

public class SaleList {

    private String slsDate;
    private int saleCount,total;
    /**
     * The list is null until set. The count and total are separate ints that are not computed from
     * the list, so they can differ from its size and sum.
     */
    private ArrayList<SaleItems> saleItems;

    public void setSlsDate(String slsDate){
        this.slsDate = slsDate;
    }

    public String getSlsDate(){
        return this.slsDate;
    }

    public void setSaleCount(int saleCount){
        this.saleCount = saleCount;
    }

    public int getSaleCount(){
        return this.saleCount;
    }

    public void setTotal(int total){
        this.total = total;
    }

    public int getTotal(){
        return this.total;
    }

    public void setSaleItems(ArrayList<SaleItems> saleItems){
        this.saleItems = saleItems;
    }

    public ArrayList<SaleItems> getSaleItems(){
        return this.saleItems;
    }
}
