/*
 * The sale arrives as two JSON strings in the arguments; onCreate parses the sale data, and the
 * view reads its SaleCom, whose amount is the total shown. For a company bill, rv_check looks up
 * the register number, and onDismiss keeps the confirmed number and name. print then copies bill
 * type, customer contacts and sale time into SaleCom, checks the Bluetooth and location
 * permissions and hands over to PrintBill. sendSale sends the sale request once, guarded by
 * isSendRequest. The PrinterAlert callbacks drive the printer loading overlay and the connection
 * dialogs.
 */
package fenrovan.com.onisplus.fragment;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.activity.SalePaymentActivity;
import fenrovan.com.onisplus.adapter.DeviceListAdapter;
import fenrovan.com.onisplus.app.FindPrinter;
import fenrovan.com.onisplus.entity.BillData;
import fenrovan.com.onisplus.entity.SaleCom;
import fenrovan.com.onisplus.entity.SaleData;
import fenrovan.com.onisplus.printer.PrintBill;
import fenrovan.com.onisplus.printer.PrinterAlert;
import fenrovan.com.onisplus.utils.ServerResponse;
import fenrovan.com.onisplus.view.CustomEditText;
import fenrovan.com.onisplus.view.CustomTextView;
import fenrovan.com.onisplus.view.RippleView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Bill step of a sale: bill type (person 1, company 3) and the customer's data go into SaleCom,
 * the printer is connected, and once it is, sendSale posts the sale; the returned bill is printed
 * and the payment screen closes with 200, which clears the cart.
 */
public class SaleBillFragment extends CustomFragment implements PrinterAlert {

    /**
     * The raw strings are kept as received, so back navigation hands the payment step the sale
     * without the bill fields that print writes into saleCom.
     */
    String saleDataString = "", itemsString = "";
    SaleData saleData;
    /**
     * saleCom is taken from saleData, so its setters change the same object that sendSale posts.
     */
    SaleCom saleCom;
    RadioGroup rg_bill_type;
    LinearLayout ly_company;
    CustomEditText et_register, et_phone, et_email;
    CustomTextView tv_total, tv_company_name;
    RippleView finish, rv_check, btnPrint;
    RelativeLayout loading_printer;
    public PrintBill printBill;
    /**
     * companyNum is the register number confirmed by the last successful check. print compares it
     * with the field, so an edited number must be checked again.
     */
    String companyNum, companyName;
    /**
     * Set while the sale is in flight, so a second connection cannot send it twice.
     */
    boolean isSendRequest = false, isShowing = false;
    /**
     * Every one of these must be granted before print starts, and verify requests all four
     * together.
     */
    private static String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.BLUETOOTH
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            saleDataString = bundle.getString("saleData", "");
            itemsString = bundle.getString("saleItems", "");
        }
        // The sale data is parsed once here, and onCreateView relies on saleData for the SaleCom.
        saleData = new Gson().fromJson(saleDataString, SaleData.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sale_bill, container, false);
        main = (SalePaymentActivity) getActivity();
        main.setOnBackPressedListener(this);
        rg_bill_type = (RadioGroup) view.findViewById(R.id.rg_bill_type);
        ly_company = (LinearLayout) view.findViewById(R.id.ly_company);
        et_register = (CustomEditText) view.findViewById(R.id.et_register);
        et_phone = (CustomEditText) view.findViewById(R.id.et_phone);
        et_email = (CustomEditText) view.findViewById(R.id.et_email);
        tv_total = (CustomTextView) view.findViewById(R.id.tv_total);
        tv_company_name = (CustomTextView) view.findViewById(R.id.tv_company_name);
        finish = (RippleView) view.findViewById(R.id.finish);
        rv_check = (RippleView) view.findViewById(R.id.rv_check);
        btnPrint = (RippleView) view.findViewById(R.id.btnPrint);
        loading_printer = (RelativeLayout) view.findViewById(R.id.loading_printer);
        finish.setOnRippleCompleteListener(this);
        rv_check.setOnRippleCompleteListener(this);
        btnPrint.setOnRippleCompleteListener(this);
        // The company block is visible only while the company button is checked.
        rg_bill_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                ly_company.setVisibility(checkedId == R.id.rb_company ? View.VISIBLE : View.GONE);
            }
        });

        loading_layout = (RelativeLayout) view.findViewById(R.id.loadingScreen);
        serverResponse = new ServerResponse(this);
        animationFadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
        animationFadeOut.setAnimationListener(this);

        saleCom = saleData.getSaleCom();
        // Uses US grouping, so an amount of 25000 shows as "25,000₮".
        tv_total.setText(NumberFormat.getNumberInstance(Locale.US).format(saleCom.getAmount()) + "₮");
        printBill = new PrintBill(this);
        return view;
    }

    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()) {
            case R.id.finish:
                onBackPressed();
                break;
            case R.id.rv_check:
                // A company's number is 7 digits; a person's is two letters and 8 digits.
                if (Pattern.compile("^(([А-Яа-яӨҮөү]{2}[0-9]{8})|[0-9]{7})$").matcher(et_register.getText().toString().trim()).matches())
                    sendRequest(service.CheckRegisterCompany(et_register.getText().toString().trim()));
                else
                    dialog.DialogCreate(0, "Регистрийн дугаар буруу байна.");
                break;
            case R.id.btnPrint:
                print();
                break;
        }
    }

    private void print() {
        boolean company = rg_bill_type.getCheckedRadioButtonId() == R.id.rb_company;
        // Blocks a company bill until the current register text equals the last confirmed number.
        // For example, a number checked as "1234567" and then edited to "1234568" fails here until
        // it is checked again.
        if (company && (companyNum == null || !companyNum.equals(et_register.getText().toString().trim()))) {
            dialog.DialogCreate(0, "Байгууллагын регистрийн дугаарыг шалгана уу.");
            return;
        }
        // A person bill clears any tax payer number and name left over from an earlier company
        // choice.
        saleCom.setBillType(company ? 3 : 1);
        saleCom.setTaxPayerNum(company ? companyNum : null);
        saleCom.setTaxPayerName(company ? companyName : null);
        String phone = et_phone.getText().toString().trim(), email = et_email.getText().toString().trim();
        // Empty contact fields are sent as null rather than as empty strings.
        saleCom.setCustPhone(phone.isEmpty() ? null : phone);
        saleCom.setCustEmail(email.isEmpty() ? null : email);
        // The sale time comes from the device clock in local time, with no time zone in the text.
        saleCom.setSlsdate(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date()));
        // If any permission is missing, the user is asked to confirm, and verify then requests the
        // permissions.
        if (checkPermission())
            printBill.print(this, null);
        else
            dialog.VerifyDialog(0, "", getResources().getString(R.string.PRINTER_PERMISSIONS));
    }

    /**
     * Called by PrintBill once the printer is connected.
     */
    public void sendSale() {
        // A repeat call while the flag is set is dropped; onDismiss clears the flag once a reply
        // arrives.
        if (!isSendRequest) {
            isSendRequest = true;
            sendRequest(service.Sales(saleData));
        }
    }

    @Override
    public void verify() {
        ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, 1);
    }

    /**
     * Returns false at the first permission that is not granted.
     */
    private boolean checkPermission() {
        for (String permission : PERMISSIONS)
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        return true;
    }

    /**
     * Back returns to the payment step with the sale as it came.
     */
    @Override
    public void onBackPressed() {
        // While the sale is in flight, back does nothing, so the screen cannot be left
        // mid-request.
        if (isSendRequest) return;
        Bundle bundle = new Bundle();
        bundle.putString("saleData", saleDataString);
        bundle.putString("saleItems", itemsString);
        SalePaymentFragment fragment = new SalePaymentFragment();
        fragment.setArguments(bundle);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.main_parent, fragment).commit();
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        // The flag is cleared for every finished request, so after a failed sale both print and
        // back work again.
        isSendRequest = false;
        if (isSuccess && data != null) {
            if (URL.contains("/api/Store/CheckRegnumOnis/")) {
                // The values are reset first, so a failed check leaves no confirmed number and an
                // empty name.
                companyNum = null;
                companyName = "";
                if (data.getSuccess() && data.getValue() != null) {
                    JsonObject company = new Gson().toJsonTree(data.getValue()).getAsJsonObject();
                    // The number recorded is the field's text at the moment the reply arrives.
                    companyNum = et_register.getText().toString().trim();
                    if (company.has("name") && !company.get("name").isJsonNull())
                        companyName = company.get("name").getAsString();
                } else if (data.getMessage() != null)
                    dialog.DialogCreate(0, data.getMessage());
                tv_company_name.setText(companyName);
            } else if (URL.contains("/api/SalePlus/sales")) {
                // On success, the bill from the reply is printed before the activity closes with
                // result code 200.
                if (data.getSuccess() && data.getValue() != null) {
                    JsonObject json = new Gson().toJsonTree(data.getValue()).getAsJsonObject();
                    printBill.printBill(new Gson().fromJson(json, BillData.class));
                    main.setResult(200);
                    main.finish_activity();
                } else if (data.getMessage() != null)
                    dialog.DialogCreate(0, data.getMessage());
            }
        }
    }

    /**
     * No printer connected: list the paired devices to pick from, or say it failed.
     */
    @Override
    public void ConnectionFailed() {
        FindPrinter findPrinter = new FindPrinter(this);
        findPrinter.findBT();
        ArrayList<BluetoothDevice> devices = new ArrayList<>();
        // Only bonded devices are listed. With no adapter the list stays empty, and the failure
        // message is shown instead.
        if (findPrinter.getBluetoothAdapter() != null)
            devices.addAll(findPrinter.getBluetoothAdapter().getBondedDevices());
        if (devices.size() > 0)
            dialog.BluetoothDevicesList(this, new DeviceListAdapter(main, devices));
        else
            dialog.DialogCreate(0, getResources().getString(R.string.DEVICE_CONNECTION_FAILED));
    }

    @Override
    public void ConnectionLost() {
        dialog.DialogCreate(0, getResources().getString(R.string.DEVICE_CONNECTION_LOST));
    }

    @Override
    public void ConnectionCheck() {
        dialog.DialogCreate(0, getResources().getString(R.string.DEVICE_CONNECTION_CHECK));
    }

    @Override
    public void ConnectionSuccess() {}

    @Override
    public void FindDevice() {}

    @Override
    public void bluetoothPairing(BluetoothDevice device) {}

    /**
     * isShowing makes startConnect and finishConnect idempotent, so repeated calls do not toggle
     * the overlay twice.
     */
    @Override
    public void startConnect() {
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
}
