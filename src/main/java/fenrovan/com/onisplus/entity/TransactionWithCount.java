/*
 * A list of transactions together with its SalesFilterCount summary, both read-only.
 */
package fenrovan.com.onisplus.entity;

import java.util.ArrayList;

public class TransactionWithCount {

    private SalesFilterCount saleCount;
    private ArrayList<TransactionList> transactions;

    public SalesFilterCount getSaleCount() {
        return saleCount;
    }

    public ArrayList<TransactionList> getTransactions() {
        return transactions;
    }
}
