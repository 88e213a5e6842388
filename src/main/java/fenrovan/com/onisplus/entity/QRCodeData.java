/*
 * Holds an invoice id and three qPay_ values: a QR code string, a QR image string and a URL. The
 * accessor names capitalise the q, as in setQPay_QRcode, while the field keeps a lowercase q.
 */
package fenrovan.com.onisplus.entity;

public class QRCodeData {

    /**
     * All four start null, and no setter checks their format.
     */
    private String invoice_id, qPay_QRcode, qPay_QRimage, qPay_url;

    public void setInvoice_id(String invoice_id){
        this.invoice_id = invoice_id;
    }

    public String getInvoice_id(){
        return this.invoice_id;
    }

    public void setQPay_QRcode(String qPay_QRcode){
        this.qPay_QRcode = qPay_QRcode;
    }

    public String getQPay_QRcode(){
        return this.qPay_QRcode;
    }

    public void setQPay_QRimage(String qPay_QRimage){
        this.qPay_QRimage = qPay_QRimage;
    }

    public String getQPay_QRimage(){
        return this.qPay_QRimage;
    }

    public void setQPay_url(String qPay_url){
        this.qPay_url = qPay_url;
    }

    public String getQPay_url(){
        return this.qPay_url;
    }
}
