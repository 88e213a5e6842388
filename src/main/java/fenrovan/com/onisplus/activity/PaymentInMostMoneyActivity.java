/*
 * Takes a payment by a phone number, a TAN code and an amount. The amount is capped at the sum
 * still owed and reformatted with commas while it is typed. A valid form is sent as a MostSaleTan
 * request through the base activity. The reply is handled in onDismiss, which saves the parsed
 * transaction data. Once the user acknowledges the success dialog, onDialogResult returns the
 * trace number and amount to the caller.
 */
package fenrovan.com.onisplus.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.entity.MostMoneyData;
import fenrovan.com.onisplus.entity.MostSaleTanData;
import fenrovan.com.onisplus.utils.ServerResponse;
import fenrovan.com.onisplus.view.CustomEditText;
import fenrovan.com.onisplus.view.CustomTextView;
import fenrovan.com.onisplus.view.RippleView;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Pattern;

public class PaymentInMostMoneyActivity extends CustomCompatActivity {

    RippleView finish, send;
    CustomTextView merchantID;
    CustomEditText payInMM, phone, tanCode;
    long pay, amount;
    MostMoneyData mostMoneyData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_in_most_money);

        finish = (RippleView) findViewById(R.id.finish);
        send = (RippleView) findViewById(R.id.send);
        merchantID = (CustomTextView) findViewById(R.id.merchantID);
        payInMM = (CustomEditText) findViewById(R.id.payInMM);
        phone = (CustomEditText) findViewById(R.id.phone);
        tanCode = (CustomEditText) findViewById(R.id.tanCode);

        // The intent must carry extras, because bundle is used without a null check.
        Bundle bundle = getIntent().getExtras();
        if(bundle.containsKey("MerchantID")){
            merchantID.setText(bundle.getString("MerchantID", ""));
        }

        serverResponse = new ServerResponse(this);

        error_indicator = getResources().getDrawable(R.drawable.error_16x_orange);
        final int intrinsicHeight = error_indicator.getIntrinsicHeight();
        final int intrinsicWidth = error_indicator.getIntrinsicWidth();
        // The error icon needs bounds before setError can draw it next to a field.
        error_indicator.setBounds(new Rect(0, 0, intrinsicHeight, intrinsicWidth));

        if (getIntent().getExtras().containsKey("pay")) {
            pay = getIntent().getLongExtra("pay", 0);
        }
        if (getIntent().getExtras().containsKey("amount")){
            amount = getIntent().getLongExtra("amount", 0);
        }

        // The sum owed is pay when it is non-zero, otherwise amount; the same rule drives the cap
        // and warningMessage.
        if(pay == 0){
            payInMM.setText(NumberFormat.getNumberInstance(Locale.US).format(amount));
        }else{
            payInMM.setText(NumberFormat.getNumberInstance(Locale.US).format(pay));
        }
        payInMM.setSelection(payInMM.getText().length());

        payInMM.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { before_ = payInMM.getText().toString(); }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (!payInMM.getText().toString().equals(before_)) {
                    String currentTxt = payInMM.getText().toString().replaceAll(",", "");
                    // An empty field is parsed as 0, so deleting every digit leaves "0" in the
                    // field.
                    if(currentTxt.isEmpty()){
                        currentTxt = "0";
                    }
                    long useVal = Long.parseLong(currentTxt);

                    // The cap applies only when the input exceeds both pay and amount. For
                    // example, with pay 0 and amount 50000, typing 60000 shows the warning and
                    // resets the field to "50,000".
                    if(useVal > pay && useVal > amount){
                        warningMessage();

                        if(pay == 0){
                            // before_ is not updated on this path, and the setText re-enters the
                            // watcher, which then reformats the capped value through the else
                            // branch.
                            payInMM.setText(NumberFormat.getNumberInstance(Locale.US).format(amount));
                        }else{
                            payInMM.setText(NumberFormat.getNumberInstance(Locale.US).format(pay));
                        }
                    }else{
                        if (currentTxt.length() > 0){
                            currentTxt = NumberFormat.getNumberInstance(Locale.US).format(useVal);
                        }
                        payInMM.setText(currentTxt);
                        before_ = payInMM.getText().toString();
                    }

                }

                // Runs after every change, including the nested ones, so the cursor always ends up
                // after the last digit.
                payInMM.setSelection(payInMM.getText().toString().length(), payInMM.getText().toString().length());
            }
            @Override public void afterTextChanged(Editable s) { }
            // Holds the text from just before each change; it belongs to this watcher alone.
            String before_ = "";
        });

        payInMM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payInMM.setSelection(payInMM.getText().toString().length(), payInMM.getText().toString().length());
            }
        });

        finish.setOnRippleCompleteListener(this);
        send.setOnRippleCompleteListener(this);
    }

    /**
     * Shows the sum owed in the message, chosen by the same pay-or-amount rule as the cap.
     */
    void warningMessage(){
        if(pay == 0){
            dialog.DialogCreate(0, "Төлөх шаардлагатай дүнгээс хэтэрсэн байна. Төлөх дүн: "+ NumberFormat.getNumberInstance(Locale.US).format(amount));
        }else{
            dialog.DialogCreate(0, "Төлөх шаардлагатай дүнгээс хэтэрсэн байна. Төлөх дүн: "+ NumberFormat.getNumberInstance(Locale.US).format(pay));
        }
    }

    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()){
            case R.id.finish:
                finish_activity();
                break;

            case R.id.send:
                sendPayment();
                break;
        }
    }

    private void sendPayment() {
        if(validate()){
            MostSaleTanData tanData = new MostSaleTanData();
            tanData.setPhoneNum(phone.getText().toString());
            tanData.setTan(tanCode.getText().toString());
            // The amount is parsed as an int, while the field and its cap are held as longs.
            tanData.setTranAmount(Integer.parseInt(payInMM.getText().toString().replaceAll(",", "")));
            sendRequest(service.MostSaleTan(tanData));
        }
    }

    @Override
    public boolean validate() {
        boolean valid = true;

        // The phone number must be exactly eight digits, the first of them 7, 8 or 9.
        matcher = Pattern.compile("^([789]{1}[0-9]{7})$").matcher(phone.getText().toString());
        if (!matcher.matches()) {
            phone.setError("Утасны дугаар буруу байна", error_indicator);
            valid = false;
        } else {
            phone.setError(null);
        }

        // Every field is checked even after one fails, so all errors show at once.
        if(tanCode.getText().toString().isEmpty()){
            tanCode.setError("Тан код оруулаагүй байна.", error_indicator);
            valid = false;
        }else{
            tanCode.setError(null);
        }

        if(payInMM.getText().toString().isEmpty()){
            payInMM.setError("Төлөх дүнгээ оруулаагүй байна.", error_indicator);
            valid = false;
        }else{
            payInMM.setError(null);
        }

        return valid;
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        // Reacts only to MostSaleTan replies; replies to any other request are ignored here.
        if (isSuccess && URL.contains("/MostSaleTan")){
            if(data != null){
                if(data.getSuccess()){
                    if(data.getValue() != null){
                        // The value is converted to a JSON tree and then bound to MostMoneyData,
                        // which turns the generic value object into the typed entity.
                        JsonObject jsonObject = new Gson().toJsonTree(data.getValue()).getAsJsonObject();
                        mostMoneyData = new Gson().fromJson(jsonObject, MostMoneyData.class);
                    }
                    if(data.getMessage() == null){
                        dialog.DialogCreateWithResult(1, "Гүйлгээ амжилттай хийгдлээ");
                    }else{
                        dialog.DialogCreateWithResult(1, data.getMessage());
                    }
                } else {
                    // A failed reply without a message shows nothing.
                    if(data.getMessage() != null){
                        dialog.DialogCreate(0, data.getMessage());
                    }
                }
            }
        }
    }

    @Override
    public void onDialogResult() {
        // With no parsed transaction, for example when the success reply had no value,
        // acknowledging the dialog leaves the activity open.
        if (mostMoneyData != null){
            Intent intent = new Intent();
            intent.putExtra("detailNum", mostMoneyData.getTraceNo());
            intent.putExtra("amount", mostMoneyData.getTranAmount());
            // Both "amount" and "pay" are set to the amount the server reports, not the amount
            // typed.
            intent.putExtra("pay", mostMoneyData.getTranAmount());
            intent.putExtra("payTypeId", 1);
            setResult(RESULT_OK, intent);
            finish_activity();
        }
    }

    @Override
    public void onBackPressed() {
        finish_activity();
    }
}
