/*
 * Stock listing with its grand total as a long and a quantity; all fields are read-only.
 */
package fenrovan.com.onisplus.entity;

import java.util.ArrayList;

public class StockOfGoods {

    private ArrayList<StockList> stockList;
    private long total;
    private int qty;

    public ArrayList<StockList> getStockList() {
        return stockList;
    }

    public long getTotal() {
        return total;
    }

    public int getQty() {
        return qty;
    }
}
