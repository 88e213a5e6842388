/*
 * Holds one category's report: its id, name, item quantity, total amount and item list. The fields
 * have only getters, so their values come from deserialization.
 */
package fenrovan.com.onisplus.entity;

import java.util.ArrayList;

public class CatReport {

    private int categoryId, catQty, totalAmount;
    private String categoryName;
    private ArrayList<InvItems> invItems;

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getCatQty() {
        return catQty;
    }

    public int getTotalAmount() {
        return totalAmount;
    }

    public ArrayList<InvItems> getInvItems() {
        return invItems;
    }
}
