/*
 * Describes one line of a sale: barcode, goods code and name, unit price, quantity, two discount
 * values, line amount and city tax. The amount is stored as given, not computed from price and
 * quantity here, so callers must keep these values consistent.
 */
package fenrovan.com.onisplus.entity;

public class SaleItem {

    /**
     * The price and both discount fields are whole-number longs, and discount and discount_num are
     * set separately.
     */
    private long price,discount,discount_num;
    /**
     * These are floats, so a quantity such as 1.5 is allowed.
     */
    private float qty,amount,cityTax;
    private String barcode,invName,goodsCode;
    /**
     * isCityTax is an int flag, not a boolean.
     */
    private int isCityTax;
    /**
     * byValue is public, starts false and has no accessor, so code sets and reads it directly.
     */
    public boolean byValue=false;

    public void setBarcode(String barcode){
        this.barcode = barcode;
    }

    public String getBarcode(){
        return this.barcode;
    }

    public void setGoodsCode(String goodsCode){
        this.goodsCode = goodsCode;
    }

    public String getGoodsCode(){
        return this.goodsCode;
    }

    public void setInvName(String invName){
        this.invName = invName;
    }

    public String getInvName(){
        return this.invName;
    }

    public void setPrice(long price){
        this.price = price;
    }

    public long getPrice(){
        return this.price;
    }

    public void setQty(float qty){
        this.qty = qty;
    }

    public float getQty(){
        return this.qty;
    }

    public void setIsCityTax(int isCityTax){
        this.isCityTax = isCityTax;
    }

    public int getIsCityTax(){
        return this.isCityTax;
    }

    public void setDiscount(long discount){
        this.discount = discount;
    }

    public long getDiscount(){
        return this.discount;
    }

    public void setAmount(float amount){
        this.amount = amount;
    }

    public float getAmount(){
        return this.amount;
    }

    public void setCityTax(float cityTax){
        this.cityTax = cityTax;
    }

    public float getCityTax(){
        return this.cityTax;
    }

    public long getDiscount_num() {
        return discount_num;
    }

    public void setDiscount_num(long discount_num) {
        this.discount_num = discount_num;
    }
}
