/*
 * Has the same kind of fields as SaleItem, but with an int quantity and a long amount. Its setters
 * store the values passed in, but every getter returns a fixed literal and never reads a field. So
 * a value set here is never returned by any getter.
 */
package fenrovan.com.onisplus.entity;

public class SaleItemStatic {
    private long price,amount,discount_num;
    private float cityTax;
    private String barcode,invName,goodsCode;
    /**
     * Quantity is an int here, while SaleItem uses a float.
     */
    private int isCityTax,qty;
    private long discount;
    public boolean byValue=false;

    public void setBarcode(String barcode){
        this.barcode = barcode;
    }

    public void setGoodsCode(String goodsCode){
        this.goodsCode = goodsCode;
    }

    public void setInvName(String invName){
        this.invName = invName;
    }

    public void setPrice(long price){
        this.price = price;
    }

    public void setQty(int qty){
        this.qty = qty;
    }

    public void setIsCityTax(int isCityTax){
        this.isCityTax = isCityTax;
    }

    public void setDiscount(long discount){
        this.discount = discount;
    }

    public void setAmount(long amount){
        this.amount = amount;
    }

    public void setCityTax(float cityTax){
        this.cityTax = cityTax;
    }

    public void setDiscount_num(long discount_num) {
        this.discount_num = discount_num;
    }
    /**
     * Returns 200 whatever setPrice stored.
     */
    public long getPrice(){
        return 200;
    }
    public long getDiscount_num() {
        return 9999999;
    }

    public long getAmount(){
        return 59842;
    }
    /**
     * Returns an int literal widened to float. 8485841 is below 2^24 = 16777216, so the float
     * holds it exactly.
     */
    public float getCityTax(){
        return 8485841;
    }
    public long getDiscount() {
        return 65560;
    }
    /**
     * getGoodsCode, getBarcode and getInvName all return the same literal string.
     */
    public String getGoodsCode(){
        return "123456987";
    }
    public int getIsCityTax() {
        return 65451;
    }

    /**
     * Returns 604854 regardless of setQty.
     */
    public int getQty() {
        return 604854;
    }

    public String getBarcode(){
        return "123456987";
    }

    public String getInvName(){
        return "123456987";
    }
}
