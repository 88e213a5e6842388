/*
 * Holds one payment transaction reply: a response code and description, trace and reference
 * numbers, a bill id, a transaction date, a VAT user number, and the transaction and fee amounts.
 * It has only plain accessors, so it does no parsing, checking or arithmetic. Strings stay null
 * and amounts stay 0 until their setters run.
 */
package fenrovan.com.onisplus.entity;

public class MostMoneyData {
    /**
     * All text values, including tranDate, are kept as raw strings with no format checks.
     */
    private String responseCode, responseDesc, traceNo, refNo, billId, tranDate, vatUserNo;
    /**
     * Amounts are longs, so they are whole units; the fee is stored apart from the transaction
     * amount and is never added to it here.
     */
    private long tranAmount, feeAmount;

    public void setResponseCode(String responseCode){
        this.responseCode = responseCode;
    }

    public String getResponseCode(){
        return this.responseCode;
    }

    public void setResponseDesc(String responseDesc){
        this.responseDesc = responseDesc;
    }

    public String getResponseDesc(){
        return this.responseDesc;
    }

    public void setTraceNo(String traceNo){
        this.traceNo = traceNo;
    }

    public String getTraceNo(){
        return this.traceNo;
    }

    public void setBillId(String billId){
        this.billId = billId;
    }

    public String getBillId(){
        return this.billId;
    }

    public void setRefNo(String refNo){
        this.refNo = refNo;
    }

    public String getRefNo(){
        return this.refNo;
    }

    public void setTranDate(String tranDate){
        this.tranDate = tranDate;
    }

    public String getTranDate(){
        return this.tranDate;
    }

    public void setTranAmount(long tranAmount){
        this.tranAmount = tranAmount;
    }

    public long getTranAmount(){
        return this.tranAmount;
    }

    public void setFeeAmount(long feeAmount){
        this.feeAmount = feeAmount;
    }

    public long getFeeAmount(){
        return this.feeAmount;
    }

    public void setVatUserNo(String vatUserNo){
        this.vatUserNo = vatUserNo;
    }
    public String getVatUserNo(){
        return this.vatUserNo;
    }
}
