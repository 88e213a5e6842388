/*
 * Carries the header of one sale: date, store and user ids, bill type, customer contact and
 * tax-payer data, a device code, and amounts for total, discount, cash, non-cash and repay. Values
 * are stored exactly as set. No method checks that the cash and non-cash amounts add up to the
 * total minus the discount, so callers must keep these in step themselves.
 */
package fenrovan.com.onisplus.entity;

public class SaleCom {

    /**
     * slsdate is a raw string and is never parsed here.
     */
    private String slsdate,custEmail,custPhone,taxPayerNum, imecode,taxPayerName;
    private int storeId, userId, billType;
    /**
     * These are floats; the discount here is a float, while SaleItem keeps its discount as a long.
     */
    private float amount,discount,cashAMount,nonCashAmount;
    private long repay;

    /**
     * These public fields have no accessors. cashAMount_local is a long, while cashAMount is a
     * float. The two are stored apart, so setting one leaves the other unchanged.
     */
    public long cashAMount_local;
    public float nonCashAmount_local;

    public void setSlsdate(String slsdate){
        this.slsdate = slsdate;
    }

    public String getSlsdate(){
        return this.slsdate;
    }

    public void setStoreId(int storeId){
        this.storeId = storeId;
    }

    public int getStoreId(){
        return this.storeId;
    }

    public void setUserId(int userId){
        this.userId = userId;
    }

    public int getUserId(){
        return this.userId;
    }

    public void setAmount(float amount){
        this.amount = amount;
    }

    public float getAmount(){
        return this.amount;
    }

    public void setDiscount(float discount){
        this.discount = discount;
    }

    public float getDiscount(){
        return this.discount;
    }

    /**
     * The name keeps the capital M of the field cashAMount, so code that looks up properties by
     * name must use this exact spelling.
     */
    public void setCashAMount(float cashAMount){
        this.cashAMount = cashAMount;
    }

    public float getCashAMount(){
        return this.cashAMount;
    }

    public void setNonCashAmount(float nonCashAmount){
        this.nonCashAmount = nonCashAmount;
    }

    public float getNonCashAmount(){
        return this.nonCashAmount;
    }

    public void setBillType(int billType){
        this.billType = billType;
    }

    public int getBillType(){
        return this.billType;
    }

   public void setTaxPayerNum(String taxPayerNum){
        this.taxPayerNum = taxPayerNum;
   }
   public String getTaxPayerNum(){
        return this.taxPayerNum;
   }

   public void setCustEmail(String custEmail){
       this.custEmail = custEmail;
   }

   public String getCustEmail(){
        return this.custEmail;
   }

   public void setCustPhone(String custPhone){
     this.custPhone = custPhone;
   }

   public String getCustPhone(){
        return this.custPhone;
   }

   public void setImecode(String imecode){
        this.imecode = imecode;
   }

   public String getImecode(){
        return this.imecode;
   }

   public void setTaxPayerName(String taxPayerName){
    this.taxPayerName = taxPayerName;
   }

   public String getTaxPayerName(){
        return this.taxPayerName;
   }

    /**
     * repay is a whole-number long, unlike the float amounts above.
     */
    public void setRepay(long repay){
        this.repay = repay;
    }

    public long getRepay(){
        return this.repay;
    }
}
