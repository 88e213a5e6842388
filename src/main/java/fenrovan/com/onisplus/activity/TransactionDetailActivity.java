/*
 * Shows one sale fetched from the server by the "saleNum" extra, and lets the user reprint it on a
 * Bluetooth printer or return it. Each server reply comes back through onDismiss, which picks a
 * branch by the request URL. The sale-detail reply fills the item list and calls setData to fill
 * and show the labels. The printBill reply is parsed into BillData and handed to PrintBill. The
 * return reply shows a result dialog that closes the screen. The PrinterAlert callbacks toggle the
 * loading overlay and clear isPrint when the printer connection fails.
 */
package fenrovan.com.onisplus.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.adapter.TransactionDetailAdapter;
import fenrovan.com.onisplus.entity.BillData;
import fenrovan.com.onisplus.entity.TransactionDetail;
import fenrovan.com.onisplus.entity.TransactionDetailItems;
import fenrovan.com.onisplus.printer.PrintBill;
import fenrovan.com.onisplus.printer.PrinterAlert;
import fenrovan.com.onisplus.utils.ServerResponse;
import fenrovan.com.onisplus.view.CustomTextView;
import fenrovan.com.onisplus.view.RippleView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

public class TransactionDetailActivity extends CustomCompatActivity implements PrinterAlert {

    RippleView rv_back, rv_refund, rv_reprint;
    ListView lv_transaction_detail, mm_customers;
    ArrayList<TransactionDetailItems> transactionDetailItems;
    TransactionDetailAdapter transactionDetailAdapter;
    TransactionDetail transactionDetail;
    Bundle bundle;
    String saleNum;
    /**
     * Used as the request code for the Bluetooth and location permission request.
     */
    private static final int REQUEST_PRINTER_PERMISSIONS = 1;
    /**
     * The order matters: checkPermission tests entries 0 to 3 by index, and permissionRequest asks
     * for the whole array at once.
     */
    private static String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.BLUETOOTH
    };
    CustomTextView tv_bill_name, tv_date, tv_customer_name, tv_register_number, tv_payed_number, tv_sale, tv_noat, tv_nhat, tv_mostmoney_amount, tv_cash_amount, tv_candy, tv_mostmoney_merchantid, tv_total_amount, tv_transaction_email, tv_transaction_phone, tv_bill_id_non_vat;
    /**
     * MostMoney, Qpay and Candy start at zero and are added to in setData; nothing in this class
     * resets them.
     */
    long MostMoney = 0;
    long Qpay = 0;
    BillData billData;
    long Candy = 0;
    /**
     * Tag passed to VerifyDialog and matched in onDialogResultWithParam, so confirming that dialog
     * starts the runtime permission request.
     */
    final String PERMISSION_REQUEST = "PERMISSION_REQUEST";
    PrintBill printBill;
    /**
     * Set while a printBill request is in flight so repeated reprint taps send only one request.
     * It is cleared when the server's reply arrives.
     */
    boolean isSendRequest;
    LinearLayout ll_btnLayout, ll_mostmoney_phone, ll_mostmoney_merchant_id, ly_payer, ly_transaction_phone, ly_transaction_email, ly_register, ll_candy_amount, ly_city_tax, ly_mm;
    RelativeLayout loading_printer;
    boolean isReturn;
    /**
     * Set just before printBill.print is called, and cleared once a bill is printed or the printer
     * reports a failed, lost or unchecked connection.
     */
    boolean isPrint = false;
    /**
     * Tracks whether loading_printer is visible, so startConnect and finishConnect each change the
     * overlay only once per connection attempt.
     */
    boolean isShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_detail);

        rv_back = findViewById(R.id.rv_back);
        lv_transaction_detail = findViewById(R.id.lv_transaction_detail);
        tv_bill_name = findViewById(R.id.tv_bill_name);
        tv_date = findViewById(R.id.tv_date);
        tv_bill_id_non_vat = findViewById(R.id.tv_bill_id_non_vat);
        tv_customer_name = findViewById(R.id.tv_customer_name);
        tv_transaction_phone = findViewById(R.id.tv_transaction_phone);
        tv_transaction_email = findViewById(R.id.tv_transaction_email);
        tv_register_number = findViewById(R.id.tv_register_number);
        tv_payed_number = findViewById(R.id.tv_payed_number);
        tv_sale = findViewById(R.id.tv_sale);
        tv_total_amount = findViewById(R.id.tv_total_amount);
        tv_noat = findViewById(R.id.tv_noat);
        tv_nhat = findViewById(R.id.tv_nhat);
        tv_mostmoney_amount = findViewById(R.id.tv_mostmoney_amount);
        tv_cash_amount = findViewById(R.id.tv_cash_amount);
        tv_candy = findViewById(R.id.tv_candy_amount);
        tv_mostmoney_merchantid = findViewById(R.id.tv_mostmoney_merchantid);
        mm_customers = findViewById(R.id.mm_customers);
        ll_mostmoney_merchant_id = findViewById(R.id.ll_mostmoney_merchant_id);
        ll_mostmoney_phone = findViewById(R.id.ll_mostmoney_phone);
        ll_candy_amount = findViewById(R.id.ll_candy_amount);
        ly_payer = findViewById(R.id.ly_payer);
        ly_transaction_phone = findViewById(R.id.ly_transaction_phone);
        ly_transaction_email = findViewById(R.id.ly_transaction_email);
        ly_register = findViewById(R.id.ly_register);
        ly_city_tax = findViewById(R.id.ly_city_tax);
        ly_mm = findViewById(R.id.ly_mm);
        loading_printer = findViewById(R.id.loading_printer);
        rv_reprint = findViewById(R.id.rv_reprint);
        rv_refund = findViewById(R.id.rv_refund);
        ll_btnLayout = findViewById(R.id.ll_btnLayout);
        serverResponse = new ServerResponse(this);
        transactionDetailItems = new ArrayList<>();
        transactionDetail = new TransactionDetail();
        transactionDetailAdapter = new TransactionDetailAdapter(this, transactionDetailItems);
        lv_transaction_detail.setAdapter(transactionDetailAdapter);
        bundle = getIntent().getExtras();
        // Without a "saleNum" extra no request is sent, and the list and labels keep their layout
        // defaults.
        if (bundle != null && bundle.containsKey("saleNum")) {
            saleNum = bundle.getString("saleNum");
            this.getTransactionDetailList(saleNum);
        }

        // The second argument is passed to PrintBill as given; this activity receives the printer
        // callbacks because it implements PrinterAlert.
        printBill = new PrintBill(this,true);

        rv_reprint.setOnRippleCompleteListener(this);
        rv_back.setOnRippleCompleteListener(this);
        rv_refund.setOnRippleCompleteListener(this);
    }

    /**
     * onCreate always assigns an empty TransactionDetail, so before the server reply arrives these
     * branches test that empty object.
     */
    @Override
    public void onComplete(RippleView rippleView) {
        super.onComplete(rippleView);
        switch (rippleView.getId()) {
            case R.id.rv_back:
                finish_activity();
                break;

            // Checks run in order: a returned bill is refused first, then Bluetooth must be on,
            // then all four permissions must be granted. If permissions are missing, a
            // confirmation dialog is shown, and confirming it leads to permissionRequest.
            case R.id.rv_reprint:
                if (transactionDetail != null) {
                    if (transactionDetail.isReturn()) {
                        dialog.DialogCreate(0, "Уг баримт буцаалт хийгдсэн баримт байна.");
                    } else {
                        if (IsBluetoothEnabled()) {
                            if (checkPermission()) {
                                isPrint = true;
                                printBill.print(null, this);
                            } else {
                                dialog.VerifyDialog(0, PERMISSION_REQUEST, getResources().getString(R.string.PRINTER_PERMISSIONS));
                            }
                        } else {
                            dialog.DialogCreate(1, "Bluetooth -ээ асааж принтертэй холбогдоно уу.");
                        }
                    }
                }
                break;
            case R.id.rv_refund:
                if (transactionDetail != null) {
                    if (transactionDetail.isReturn()) {
                        dialog.DialogCreate(0, "Уг баримт буцаалт хийгдсэн баримт байна.");
                    } else {
                        // The "return" tag comes back through onDialogResultWithParam, which calls
                        // refund only if the user confirms.
                        dialog.VerifyDialog(0, "return", "\"" + transactionDetail.getSlsnum() + "\" дугаартай баримтыг буцаалт хийх гэж байна. Үргэлжлүүлэх үү?");
                    }
                }
                break;

        }
    }

    /**
     * Sends the sale number with the device IMEI; the reply is handled in the PlusReturnSale
     * branch of onDismiss.
     */
    private void refund() {
        if (transactionDetail != null) {
            sendRequest(service.returns(transactionDetail.getSlsnum(), app.getIMEI()));
        }
    }

    @Override
    public void onDialogResultWithParam(Object param) {
        if (param instanceof String) {
            switch (param.toString()) {
                case "return":
                    refund();
                    break;
                case PERMISSION_REQUEST:
                    permissionRequest();
                    break;

            }
        }
    }

    /**
     * Also reached after the successful-return dialog created with DialogCreateWithResult, so a
     * completed return leaves the screen.
     */
    @Override
    public void onDialogResult() {
        finish_activity();
    }

    public void rePrint() {
        if (!isSendRequest) {
            isSendRequest = true;
            printBillRequest();
        }
    }


    public void printBillRequest() {
        // Uses the sale id (getSlsid), unlike refund, which sends the sale number. The reply is
        // parsed in the printBill branch of onDismiss.
        sendRequest(service.printBill(transactionDetail.getSlsid()));
    }

    public void getTransactionDetailList(String saleNum) {
        sendRequest(service.getTransactionDetailList(saleNum));
    }

    /**
     * Copies the parsed sale into the labels and reveals each optional row only when its value is
     * present or positive. Rows whose values are null keep their text as "null", but they stay
     * hidden.
     */
    public void setData() {
        // Merchant id and the customers list appear only when part of the sale was paid by
        // non-cash means.
        if (transactionDetail.getNoncashamount() > 0) {
            ll_mostmoney_merchant_id.setVisibility(View.VISIBLE);
            ll_mostmoney_phone.setVisibility(View.VISIBLE);
            tv_mostmoney_merchantid.setText("" + transactionDetail.getMmMerchantID());

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApp(), R.layout.item_customer_number, R.id.item, transactionDetail.getCustomers());
            adapter.setDropDownViewResource(R.layout.item_customer_number);
            mm_customers.setAdapter(adapter);
        }

        tv_bill_name.setText("" + transactionDetail.getSlsnum());
        // Takes characters 0-9 and 11-15. For a timestamp shaped yyyy-MM-ddTHH:mm:ss this yields
        // "yyyy-MM-dd HH:mm". A string shorter than 16 characters throws, and the try in onDismiss
        // catches it.
        tv_date.setText(transactionDetail.getSlsdate().substring(0, 10) + " " + transactionDetail.getSlsdate().substring(11, 16));
        tv_customer_name.setText("" + transactionDetail.getTaxpayername());
        tv_transaction_phone.setText("" + transactionDetail.getPhone());
        tv_transaction_email.setText("" + transactionDetail.getEmail());

        // Mask the last two digits of a personal register number
        if (transactionDetail.getTaxpayernum() != null) {
            // Matches exactly two Cyrillic letters (including Ө and Ү) followed by eight digits.
            // For two letters plus 12345678, substring(0, 8) keeps the letters and 123456 and
            // appends "**". The masked value is written back into transactionDetail.
            pattern = Pattern.compile("^(([А-Яа-яӨҮөү]{2}[0-9]{8}))$");
            matcher = pattern.matcher(transactionDetail.getTaxpayernum());
            if (matcher.matches()) {
                transactionDetail.setTaxpayernum(transactionDetail.getTaxpayernum().substring(0, 8) + "**");
            }
        }

        tv_register_number.setText("" + transactionDetail.getTaxpayernum());
        tv_sale.setText("" + NumberFormat.getNumberInstance(Locale.US).format(transactionDetail.getTotaldiscount()));
        tv_total_amount.setText("" + NumberFormat.getNumberInstance(Locale.US).format(transactionDetail.getTotalamount()));
        // "##.##" has no grouping and rounds to at most two decimals, and US symbols make the
        // separator a dot, so Double.parseDouble can read the result back. For example, 12345.678
        // becomes "12345.68" and then 12345.68.
        DecimalFormat df = new DecimalFormat("##.##", new DecimalFormatSymbols(Locale.US));
        double roundedVat = Double.parseDouble(df.format(transactionDetail.getVat()));
        tv_noat.setText("" + NumberFormat.getNumberInstance(Locale.US).format(roundedVat));
        tv_nhat.setText(NumberFormat.getNumberInstance(Locale.US).format(transactionDetail.getCitytax()));
        tv_cash_amount.setText("" + NumberFormat.getNumberInstance(Locale.US).format(transactionDetail.getCashamount()));
        if (transactionDetail.getCitytax() > 0) {
            ly_city_tax.setVisibility(View.VISIBLE);
        }

        if (transactionDetail.getTaxpayername() != null) {
            ly_payer.setVisibility(View.VISIBLE);
        }
        if (transactionDetail.getPhone() != null) {
            ly_transaction_phone.setVisibility(View.VISIBLE);
        }
        if (transactionDetail.getEmail() != null) {
            ly_transaction_email.setVisibility(View.VISIBLE);
        }
        if (transactionDetail.getBilltype() == 3) {
            ly_register.setVisibility(View.VISIBLE);
        }
        if (transactionDetail.getNonCashDetails() != null) {
            // Sums amounts by pay type id: 1 into MostMoney, 2 into Candy, 3 into Qpay; other ids
            // are skipped. For example, (1,500), (2,200), (1,300) gives MostMoney 800, Candy 200
            // and Qpay 0.
            for (int i = 0; i < transactionDetail.getNonCashDetails().size(); i++) {
                switch (transactionDetail.getNonCashDetails().get(i).getPayTypeId()) {
                    case 1:
                        MostMoney += transactionDetail.getNonCashDetails().get(i).getAmount();

                        break;
                    case 2:
                        Candy += transactionDetail.getNonCashDetails().get(i).getAmount();
                        break;

                    case 3:
                        Qpay += transactionDetail.getNonCashDetails().get(i).getAmount();
                        break;
                }
            }
        }

        // The paid-number label is shown when any non-cash total is positive, and hidden
        // explicitly otherwise.
        if (MostMoney + Candy + Qpay > 0) {
            tv_payed_number.setVisibility(View.VISIBLE);
        } else {
            tv_payed_number.setVisibility(View.GONE);
        }

        // The amount text is always set, but its row ly_mm becomes visible only for a positive
        // total.
        tv_mostmoney_amount.setText("" + NumberFormat.getNumberInstance(Locale.US).format(MostMoney));

        if (MostMoney > 0) {
            ly_mm.setVisibility(View.VISIBLE);

        }

        if (Candy > 0) {
            ll_candy_amount.setVisibility(View.VISIBLE);
            tv_candy.setText("" + NumberFormat.getNumberInstance(Locale.US).format(Candy));

        }

        // When the non-VAT bill id is null or empty, the label keeps its layout text.
        if (transactionDetail.getBillidnonvat() != null && !transactionDetail.getBillidnonvat().isEmpty()) {
            tv_bill_id_non_vat.setText(transactionDetail.getBillidnonvat());
        }

    }

    /**
     * isSuccess, data and URL come from CustomCompatActivity. Only replies that arrive with
     * isSuccess set are handled; each branch is chosen by a substring of the request URL.
     */
    @Override
    public void onDismiss() {
        super.onDismiss();
        if (isSuccess) {
            Log.e("adya1", URL);
            if (data != null) {
                if (URL.contains("/api/SalePlus/getsaledetail/")) {
                    if (data.getSuccess()) {
                        try {
                            // The reply value is turned into a JSON tree first and then bound to
                            // TransactionDetail, so Gson maps it by field names.
                            JsonObject json = new Gson().toJsonTree(data.getValue()).getAsJsonObject();
                            transactionDetail = new Gson().fromJson(json, TransactionDetail.class);
                            // Items are appended, not replaced, before the adapter is notified.
                            // Any exception in parsing or setData leaves whatever was already
                            // filled in on screen, and the failure is told.
                            transactionDetailItems.addAll(transactionDetail.getSaleitems());
                            transactionDetailAdapter.notifyDataSetChanged();
                            setData();

                        } catch (Exception e) {
                            e.printStackTrace();
                            dialog.DialogCreate(0, "Амжилтгүй боллоо.");
                        }

                    } else {
                        if (data.getMessage() != null) {
                            dialog.DialogCreate(0, data.getMessage());
                        }
                    }
                } else if (URL.contains("/api/SalePlus/printBill/")) {
                    // The request is no longer in flight, so a later reprint may send another.
                    isSendRequest = false;
                    if (data.getValue() != null) {
                        // The same JSON round trip as for the sale detail, this time binding to
                        // BillData.
                        JsonObject json = new Gson().toJsonTree(data.getValue()).getAsJsonObject();
                        billData = new Gson().fromJson(json, BillData.class);
                        // isPrint is reset only when the bill data parses.
                        if (billData != null) {
                            printBill.printBill(billData);
                            isPrint = false;
                            isSendRequest = false;
                        }
                    }
                } else if (URL.contains("/api/Returns/PlusReturnSale/")) {
                    Log.e("adya1", "sheet");
                    if (data.getSuccess()) {
                        dialog.DialogCreateWithResult(1, "Баримтыг амжилттай буцаалаа.");
                    } else {
                        dialog.DialogCreate(0, "Баримт буцаалт амжилтгүй боллоо.");
                    }
                }
            } else {
                // A completed request with no parsed data is reported with the generic failure
                // message.
                dialog.DialogCreate(0, "Амжилтгүй боллоо.");
            }
        }
    }

    /**
     * A null default adapter means the device has no Bluetooth, which is treated the same as
     * Bluetooth being off.
     */
    private boolean IsBluetoothEnabled() {
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            return BluetoothAdapter.getDefaultAdapter().isEnabled();
        } else {
            return false;
        }

    }

    @Override
    public void ConnectionSuccess() {

    }

    @Override
    public void ConnectionFailed() {
        // Clearing isPrint here lets the user try the reprint again after a failed connection.
        dialog.DialogCreate(0, getResources().getString(R.string.DEVICE_CONNECTION_FAILED));
        isPrint = false;

    }

    @Override
    public void ConnectionLost() {

        dialog.DialogCreate(0, getResources().getString(R.string.DEVICE_CONNECTION_LOST));
        isPrint = false;

    }

    @Override
    public void ConnectionCheck() {

        dialog.DialogCreate(0, getResources().getString(R.string.DEVICE_CONNECTION_CHECK));
        isPrint = false;

    }

    @Override
    public void FindDevice() {

    }

    @Override
    public void bluetoothPairing(BluetoothDevice device) {

    }

    @Override
    public void startConnect() {
        // The isShowing guard keeps repeated startConnect calls from doing anything until
        // finishConnect hides the overlay.
        if (!isShowing) {
            loading_printer.setVisibility(View.VISIBLE);
            isShowing = true;
        }

    }

    @Override
    public void finishConnect() {
        if (isShowing) {
            loading_printer.setVisibility(View.GONE);
            isShowing = false;
        }
    }

    void permissionRequest() {
        // The result arrives in the framework's permission callback; this class does not override
        // it, so the user has to tap reprint again.
        ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_PRINTER_PERMISSIONS);
    }

    /**
     * All four entries must be granted; a single missing one sends the reprint path to the
     * confirmation dialog.
     */
    private boolean checkPermission() {
        return ContextCompat.checkSelfPermission(getApplicationContext(), PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getApplicationContext(), PERMISSIONS[1]) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getApplicationContext(), PERMISSIONS[2]) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getApplicationContext(), PERMISSIONS[3]) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Back uses finish_activity from the base class instead of the default back handling.
     */
    @Override
    public void onBackPressed() {
        finish_activity();
    }

}
