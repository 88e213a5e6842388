/*
 * Holds the full record of one sale: identifiers, date, store details, totals and taxes, the
 * payment split, line items, non-cash payment details and buyer contact fields. Every member is a
 * plain accessor pair with no checks or calculations, so totals, taxes and the cash and non-cash
 * split are not matched against the item list here; they hold whatever was set. List fields are
 * stored and returned by reference, so a caller that edits a list taken from a getter edits this
 * record.
 */
package fenrovan.com.onisplus.entity;

import java.util.ArrayList;

public class TransactionDetail {
    private int slsid;
    private String slsnum;
    /**
     * Two separate bill ids are kept, billid and billidnonvat, each with its own accessors;
     * nothing here ties one to the other.
     */
    private String billid;
    private String billidnonvat;
    private String slsdate;
    private String storename;
    private String regnum;
    private int storeid;
    private int totaldiscount;
    private int totalamount;
    /**
     * vat is a double while citytax is a float, so the two taxes carry different precision; adding
     * them promotes citytax to double.
     */
    private double vat;
    private float citytax;
    /**
     * Boxed Long, so both payment amounts stay null until set; unboxing a null into a long, for
     * example in arithmetic, throws NullPointerException.
     */
    private Long cashamount;
    private Long noncashamount;
    /**
     * The accessors for this field are spelled setSaleitems and getSaleitems with a lowercase i,
     * so code that looks properties up by accessor name sees saleitems rather than saleItems.
     */
    private ArrayList<TransactionDetailItems> saleItems;
    private String mmMerchantID;
    private String mmPhoneNumber;
    private ArrayList<SaleNonCashDetail> nonCashDetails;
    private String taxpayername;
    private String taxpayernum;
    private String phone;
    private String email;
    private int billtype;
    private ArrayList<String> customers;
    /**
     * A boolean here, read with isReturn() and written with setReturn(); TransactionList holds the
     * same flag as an int.
     */
    private boolean isReturn;
    public void setSlsid(int slsid){
        this.slsid = slsid;
    }
    public int getSlsid(){
        return slsid;
    }
    public void setSlsnum(String slsnum){
        this.slsnum = slsnum;
    }
    public String getSlsnum(){
        return slsnum;
    }
    public void setSlsdate(String slsdate){
        this.slsdate = slsdate;
    }
    public String getSlsdate(){
        return slsdate;
    }
    public void setStorename(String storename){
        this.storename = storename;
    }
    public String getStorename(){
        return storename;
    }
    public void setRegnum(String regnum){
        this.regnum = regnum;
    }
    public String getRegnum(){
        return regnum;
    }
    public void setStoreid(int storeid){
        this.storeid = storeid;
    }
    public int getStoreid(){
        return storeid;
    }
    public void setTotaldiscount(int totaldiscount){
        this.totaldiscount = totaldiscount;
    }
    public int getTotaldiscount(){
        return totaldiscount;
    }
    public void setTotalamount(int totalamount){
        this.totalamount = totalamount;
    }
    public int getTotalamount(){
        return totalamount;
    }
    public void setVat(double vat){
        this.vat = vat;
    }
    public double getVat(){
        return vat;
    }
    public void setCitytax(float citytax){
        this.citytax = citytax;
    }
    public float getCitytax(){
        return citytax;
    }
    public void setCashamount(Long cashamount){
        this.cashamount = cashamount;
    }
    public Long getCashamount(){
        return cashamount;
    }
    public void setNoncashamount(Long noncashamount){
        this.noncashamount = noncashamount;
    }
    public Long getNoncashamount(){
        return noncashamount;
    }
    public void setSaleitems(ArrayList<TransactionDetailItems> saleItems){
        this.saleItems = saleItems;
    }
    public ArrayList<TransactionDetailItems> getSaleitems(){
        return saleItems;
    }

    public String getMmMerchantID() {
        return mmMerchantID;
    }

    public void setMmMerchantID(String mmMerchantID) {
        this.mmMerchantID = mmMerchantID;
    }

    public String getMmPhoneNumber() {
        return mmPhoneNumber;
    }

    public void setMmPhoneNumber(String mmPhoneNumber) {
        this.mmPhoneNumber = mmPhoneNumber;
    }

    public ArrayList<SaleNonCashDetail> getNonCashDetails() {
        return nonCashDetails;
    }

    public void setNonCashDetails(ArrayList<SaleNonCashDetail> nonCashDetails) {
        this.nonCashDetails = nonCashDetails;
    }

    public String getTaxpayername() {
        return taxpayername;
    }

    public void setTaxpayername(String taxpayername) {
        this.taxpayername = taxpayername;
    }

    public String getTaxpayernum() {
        return taxpayernum;
    }

    public void setTaxpayernum(String taxpayernum) {
        this.taxpayernum = taxpayernum;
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

    public int getBilltype() {
        return billtype;
    }

    public void setBilltype(int billtype) {
        this.billtype = billtype;
    }

    public ArrayList<String> getCustomers() {
        return customers;
    }

    public void setCustomers(ArrayList<String> customers) {
        this.customers = customers;
    }

    public boolean isReturn() {
        return isReturn;
    }

    public void setReturn(boolean aReturn) {
        isReturn = aReturn;
    }

    public String getBillid() {
        return billid;
    }

    public void setBillid(String billid) {
        this.billid = billid;
    }

    public String getBillidnonvat() {
        return billidnonvat;
    }

    public void setBillidnonvat(String billidnonvat) {
        this.billidnonvat = billidnonvat;
    }
}
