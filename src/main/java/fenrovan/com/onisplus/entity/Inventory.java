/*
 * Describes one stock item for a user: category, barcode, name, two image strings, whole-number
 * price, stock and cost, two tax flags, and a flag for deleting the image. Setters store values
 * exactly as given, with no range checks. A negative stock, for example, is kept as it is. Numbers
 * default to 0, strings to null and the delete flag to false.
 */
package fenrovan.com.onisplus.entity;

public class Inventory {

    /**
     * isCityTax and isVatTax are ints, not booleans, and hold whatever flag value the caller sets.
     */
    private int invUserId,categoryId,isCityTax,isVatTax;
    /**
     * Price, stock and cost are longs, so they hold whole units only.
     */
    private long price,stock,invCost;
    /**
     * imageUrl and invImage are separate fields, so setting one leaves the other unchanged.
     */
    private String barcode,invName,imageUrl,invImage;

    private boolean isDeleteImg;

    public void setInvImage(String invImage){
        this.invImage = invImage;
    }

    public String getInvImage(){
        return this.invImage;
    }

    public void setInvUserId(int invUserId){
        this.invUserId = invUserId;
    }

    public int getInvUserId(){
        return this.invUserId;
    }

    public void setCategoryId(int categoryId){
        this.categoryId = categoryId;
    }

    public int getCategoryId(){
        return this.categoryId;
    }

    public void setBarcode(String barcode){
        this.barcode = barcode;
    }

    public String getBarcode(){
        return this.barcode;
    }

    public void setInvName(String invName){
        this.invName = invName;
    }

    public String getInvName(){
        return this.invName;
    }

    public void setImageUrl(String imageUrl){
        this.imageUrl = imageUrl;
    }

    public String getImageUrl(){
        return this.imageUrl;
    }

    public void setPrice(long price){
        this.price = price;
    }

    public long getPrice(){
        return this.price;
    }

    public void setStock(long stock){
        this.stock = stock;
    }

    public long getStock(){
        return this.stock;
    }

    public void setInvCost(long invCost){
        this.invCost = invCost;
    }

    public long getInvCost(){
        return this.invCost;
    }

    public void setIsCityTax(int isCityTax){
        this.isCityTax = isCityTax;
    }

    public int getIsCityTax(){
        return this.isCityTax;
    }

    /**
     * Follows the JavaBeans naming for a boolean property called deleteImg, so the accessor pair
     * is isDeleteImg and setDeleteImg.
     */
    public boolean isDeleteImg() {
        return isDeleteImg;
    }

    public void setDeleteImg(boolean deleteImg) {
        isDeleteImg = deleteImg;
    }

    public int getIsVatTax() {
        return isVatTax;
    }

    public void setIsVatTax(int isVatTax) {
        this.isVatTax = isVatTax;
    }
}
