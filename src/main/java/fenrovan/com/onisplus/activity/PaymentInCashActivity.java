/*
 * Lets the user enter a cash amount, formatted with thousands separators as they type, and returns
 * it to the caller. The starting text comes from the "pay" and "amount" long extras. A watcher
 * rewrites the field on every edit. Pressing btnPay sends back the digits with the commas removed.
 */
package fenrovan.com.onisplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.view.CustomEditText;
import fenrovan.com.onisplus.view.RippleView;

import java.text.NumberFormat;
import java.util.Locale;

public class PaymentInCashActivity extends CustomCompatActivity{

    RippleView finish, btnPay;
    CustomEditText payInCash;
    long pay, amount;
    String before_ = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_in_cash);
        finish = (RippleView) findViewById(R.id.finish);
        btnPay = (RippleView) findViewById(R.id.btnPay);
        payInCash = (CustomEditText) findViewById(R.id.payInCash);

        finish.setOnRippleCompleteListener(this);
        btnPay.setOnRippleCompleteListener(this);

        // Calls getExtras() without a null check, so the starting intent must carry extras.
        if (getIntent().getExtras().containsKey("pay")) {
            pay = getIntent().getLongExtra("pay", 0);
        }
        if (getIntent().getExtras().containsKey("amount")){
            amount = getIntent().getLongExtra("amount", 0);
        }

        // A pay of 0 is treated as "not yet paid", so the full amount is offered; for example,
        // amount 1500000 shows as "1,500,000".
        if(pay == 0){
            payInCash.setText(NumberFormat.getNumberInstance(Locale.US).format(amount));
        }else{
            payInCash.setText(NumberFormat.getNumberInstance(Locale.US).format(pay));
        }

        // text changer

        payInCash.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { before_ = payInCash.getText().toString(); }
            @Override public void afterTextChanged(Editable s) { }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

                // setText below re-enters this watcher, and the recursion stops once the
                // reformatted text equals the text saved in beforeTextChanged. Typing "1,5000",
                // for example, is stripped to "15000" and settles as "15,000".
                if (!payInCash.getText().toString().equals(before_)) {
                    String currentTxt = payInCash.getText().toString().replaceAll(",", "");
                    Log.v("payInCashTxt", currentTxt);
                    // Formatting is skipped for an empty field, so clearing it leaves it empty
                    // instead of failing to parse.
                    if (currentTxt.length() > 0){
                        currentTxt = NumberFormat.getNumberInstance(Locale.US).format(Long.parseLong(currentTxt));
                    }
                    payInCash.setText(currentTxt);
                    before_ = payInCash.getText().toString();
                    // Moves the cursor to the end, because replacing the text would otherwise
                    // reset it.
                    payInCash.setSelection(payInCash.getText().length());
                }

            }
        });

        payInCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payInCash.setSelection(payInCash.getText().length());
            }
        });

    }

    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()){
            case R.id.btnPay:
                if(!payInCash.getText().toString().isEmpty()){
                    Intent intent = new Intent();
                    // Commas are stripped before parsing because the field always holds the
                    // US-formatted number.
                    intent.putExtra("pay", Long.parseLong(payInCash.getText().toString().replaceAll(",", "")));
                    setResult(RESULT_OK, intent);
                    finish_activity();
                }else{
                    dialog.DialogCreate(0, "Төлөх дүнгээ оруулаагүй байна.");
                }
                break;

            case R.id.finish:
                // Closes without calling setResult, so the caller gets the default canceled
                // result.
                finish_activity();
                break;
        }
    }
    @Override
    public void onBackPressed() {
        finish_activity();
    }
}
