/*
 * Holds one store's details as mutable fields, each paired with a setter and a getter that only
 * store or return the value, so a new object holds zeroes and nulls until it is filled.
 */
package fenrovan.com.onisplus.entity;

public class StoreData {
    private int     storeId;
    private String  regNum;
    private String  storeName;
    private String  ownerName;
    /**
     * An int rather than a boolean, and nothing here limits it to two values; UserData keeps its
     * own isVatPayer as a boolean, so copying between the two needs a conversion.
     */
    private int     isVatPayer;
    /**
     * A whole number, stored as given; the class does no tax arithmetic with it.
     */
    private int     vat;
    private String  distcode;
    private String  address;
    public void     setStoreId(int storeId){
        this.storeId = storeId;
    }
    public int      getStoreId(){
        return storeId;
    }
    public void     setRegNum(String regNum){
        this.regNum = regNum;
    }
    public String   getRegNum(){
        return regNum;
    }
    public void     setStoreName(String storeName){
        this.storeName = storeName;
    }
    public String   getStoreName(){
        return storeName;
    }
    public void     setOwnerName(String ownerName){
        this.ownerName = ownerName;
    }
    public String   getOwnerName(){
        return ownerName;
    }
    public void     setIsVatPayer(int isVatPayer){
        this.isVatPayer = isVatPayer;
    }
    public int      getIsVatPayer(){
        return isVatPayer;
    }
    public void     setVat(int vat){
        this.vat = vat;
    }
    public int      getVat(){
        return vat;
    }
    public void     setDistcode(String distcode){
        this.distcode = distcode;
    }
    public String   getDistcode(){
        return distcode;
    }
    public void     setAddress(String address){
        this.address = address;
    }
    public String   getAddress(){
        return address;
    }
}
