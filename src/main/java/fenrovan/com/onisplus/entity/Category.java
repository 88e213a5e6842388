/*
 * Holds a category's id, name and item count. toString returns the name, so an ArrayAdapter over
 * categories shows names; the count has no setter and comes only from deserialization.
 */
package fenrovan.com.onisplus.entity;

public class Category {

    private int categoryid, invcount;
    private String categoryname;

    public int getCategoryid() {
        return categoryid;
    }

    public void setCategoryid(int categoryid) {
        this.categoryid = categoryid;
    }

    public String getCategoryname() {
        return categoryname;
    }

    public void setCategoryname(String categoryname) {
        this.categoryname = categoryname;
    }

    public int getInvcount() {
        return invcount;
    }

    @Override
    public String toString() {
        return categoryname;
    }
}
