/*
 * Holds the data of one issued bill as a plain mutable bean: store and seller details, customer
 * contact and tax-payer identity, totals, and a second group of fields with a "nonvat" suffix for
 * items billed without VAT. No method computes anything. Each getter returns exactly what its
 * setter last stored, and unset fields keep Java defaults: null for strings and lists, zero for
 * numbers. Callers fill the bill field by field, so nothing ties the item lists to the stored
 * totals.
 */
package fenrovan.com.onisplus.entity;

import java.util.ArrayList;

public class BillData {

    /**
     * These are identifier, date, store, contact and tax-payer strings, plus the VAT and non-VAT
     * lottery, QR and bill-id values. Each stays null until its setter runs.
     */
    private String billidwithoutvat,billdate,storeaddress, storename,regnum,slsnum,phone,email,taxpayername,taxpayernum,lottery,qrdata,billid,lotterynonvat,qrdatanonvat,merchantid;
    /**
     * These amounts are floats, which keep only about seven significant digits; for example,
     * 12345678.9f is stored as 12345679.
     */
    private float amount,cashamount,billAmount;
    /**
     * These are declared double, but their only setters take int, so they can hold whole numbers
     * only.
     */
    private double vat,citytax;
    /**
     * The non-VAT total is kept as a whole-number long, unlike the float billAmount.
     */
    private long billAmountNonVat;
    /**
     * Lists are stored by reference, so changes a caller makes to a list after passing it in also
     * show up here.
     */
    private ArrayList<SaleItem> items;
    private ArrayList<SaleItem> itemsNonVat;
    /**
     * Both default to 0 when never set.
     */
    private int discount, billtype;
    private long repay;

    /**
     * Stays null until setCustomers is called.
     */
    private ArrayList<String> customers;

    private ArrayList<SaleNonCashDetail> nonCashDetails;

    public String getSlsnum() {
        return slsnum;
    }

    public void setSlsnum(String slsnum) {
        this.slsnum = slsnum;
    }

    public String getRegnum() {
        return regnum;
    }

    public void setRegnum(String regnum) {
        this.regnum = regnum;
    }

    public String getStorename() {
        return storename;
    }

    public void setStorename(String storename) {
        this.storename = storename;
    }

    public String getStoreaddress() {
        return storeaddress;
    }

    public void setStoreaddress(String storeaddress) {
        this.storeaddress = storeaddress;
    }

    public String getBilldate() {
        return billdate;
    }

    public void setBilldate(String billdate) {
        this.billdate = billdate;
    }

    public String getBillid() {
        return billid;
    }

    public void setBillid(String billid) {
        this.billid = billid;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public double getVat() {
        return vat;
    }

    /**
     * Takes an int and widens it to double. For example, setVat(15) makes getVat return 15.0, so
     * no fractional VAT can be stored through this method.
     */
    public void setVat(int vat) {
        this.vat = vat;
    }

    public double getCitytax() {
        return citytax;
    }

    /**
     * Widens the int the same way setVat does: setCitytax(2) makes getCitytax return 2.0.
     */
    public void setCitytax(int citytax) {
        this.citytax = citytax;
    }

    public String getLottery() {
        return lottery;
    }

    public void setLottery(String lottery) {
        this.lottery = lottery;
    }

    public String getQrdata() {
        return qrdata;
    }

    public void setQrdata(String qrdata) {
        this.qrdata = qrdata;
    }

    public int getBilltype() {
        return billtype;
    }

    public void setBilltype(int billtype) {
        this.billtype = billtype;
    }

    public String getTaxpayername() {
        return taxpayername;
    }

    public void setTaxpayername(String taxpayername) {
        this.taxpayername = taxpayername;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTaxpayernum() {
        return taxpayernum;
    }

    public void setTaxpayernum(String taxpayernum) {
        this.taxpayernum = taxpayernum;
    }

    /**
     * Returns the stored list itself, so edits made through it change this bill's items.
     */
    public ArrayList<SaleItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<SaleItem> items) {
        this.items = items;
    }

    public ArrayList<SaleNonCashDetail> getNonCashDetails() {
        return nonCashDetails;
    }

    public void setNonCashDetails(ArrayList<SaleNonCashDetail> nonCashDetails) {
        this.nonCashDetails = nonCashDetails;
    }

    public float getCashamount() {
        return cashamount;
    }

    public void setCashamount(float cashamount) {
        this.cashamount = cashamount;
    }

    public ArrayList<String> getCustomers() {
        return customers;
    }

    public void setCustomers(ArrayList<String> customers) {
        this.customers = customers;
    }

    public String getMerchantid() {
        return merchantid;
    }

    public void setMerchantid(String merchantid) {
        this.merchantid = merchantid;
    }

    public long getRepay() {
        return repay;
    }

    public void setRepay(long repay) {
        this.repay = repay;
    }

    public String getLotterynonvat() {
        return lotterynonvat;
    }

    public void setLotterynonvat(String lotterynonvat) {
        this.lotterynonvat = lotterynonvat;
    }

    public String getQrdatanonvat() {
        return qrdatanonvat;
    }

    public void setQrdatanonvat(String qrdatanonvat) {
        this.qrdatanonvat = qrdatanonvat;
    }

    public ArrayList<SaleItem> getItemsNonVat() {
        return itemsNonVat;
    }

    public void setItemsNonVat(ArrayList<SaleItem> itemsNonVat) {
        this.itemsNonVat = itemsNonVat;
    }

    public String getBillidwithoutvat() {
        return billidwithoutvat;
    }

    public void setBillidwithoutvat(String billidwithoutvat) {
        this.billidwithoutvat = billidwithoutvat;
    }

    public float getBillAmount() {
        return billAmount;
    }

    public void setBillAmount(float billAmount) {
        this.billAmount = billAmount;
    }

    public long getBillAmountNonVat() {
        return billAmountNonVat;
    }

    /**
     * Accepts only a long, so the caller must round or truncate a fractional total before passing
     * it.
     */
    public void setBillAmountNonVat(long billAmountNonVat) {
        this.billAmountNonVat = billAmountNonVat;
    }
}
