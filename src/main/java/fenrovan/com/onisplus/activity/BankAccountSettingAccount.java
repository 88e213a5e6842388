/*
 * Shows whether the store's merchant id is verified and opens MostMoneyActivity to manage it. The
 * merchant id is requested in onCreate and again whenever MostMoneyActivity returns, so the labels
 * reflect any change made there. onDismiss parses a successful reply into mostResponse and marks
 * it verified, or clears both on a failure that carries a message. merchantIDStateChange then
 * writes either the merchant id with the verified label, or a dash with the unverified label.
 */
package fenrovan.com.onisplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.entity.MostResponse;
import fenrovan.com.onisplus.utils.ServerResponse;
import fenrovan.com.onisplus.view.CustomTextView;
import fenrovan.com.onisplus.view.RippleView;

public class BankAccountSettingAccount extends CustomCompatActivity {
    RippleView candy,finish,mm,qpay;
    CustomTextView mm_name_account,mm_isVerify, candy_name_account,candy_isVerify, qpay_name_account,qpay_isVerify;
    /**
     * Read together with mostResponse by merchantIDStateChange and showMostMoneyActivity; true
     * only after a successful reply that had a value.
     */
    boolean mmIsVerify = false;
    MostResponse mostResponse;
    /**
     * Matched in onActivityResult; any result code, including a cancel, triggers a refresh.
     */
    int MOST_MONEY_REQUEST_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_account_setting_account);
        finish = findViewById(R.id.finish);
        mm = findViewById(R.id.mm_account);
        candy = findViewById(R.id.candy_account);
        qpay = findViewById(R.id.qpay_account);

        mm_name_account = findViewById(R.id.mm_name_account);
        mm_isVerify = findViewById(R.id.mm_isVerify);
        candy_name_account = findViewById(R.id.candy_name_account);
        candy_isVerify = findViewById(R.id.candy_isVerify);
        qpay_name_account = findViewById(R.id.qpay_name_account);
        qpay_isVerify = findViewById(R.id.qpay_isVerify);
        loading_layout = findViewById(R.id.loadingScreen);
        serverResponse = new ServerResponse(this);

        finish.setOnRippleCompleteListener(this);
        mm.setOnRippleCompleteListener(this);
        candy.setOnRippleCompleteListener(this);
        qpay.setOnRippleCompleteListener(this);

        merchantID();
    }

    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()){
            case R.id.finish:
                finish_activity();
                break;
            case R.id.mm_account:
                showMostMoneyActivity();
                break;
            case R.id.candy_account:
                break;

        }
    }

    private void showMostMoneyActivity(){
        Intent intent = new Intent(this,MostMoneyActivity.class);
        // The current state is passed on only once a merchant id has been loaded, with the
        // response serialized to a JSON string; otherwise the intent carries no extras.
        if(mostResponse != null){
            intent.putExtra("isVerify",mmIsVerify);
            intent.putExtra("most",new Gson().toJson(mostResponse));
        }
        start_activity_result(intent,MOST_MONEY_REQUEST_CODE);
    }

    private void showMessage(String message){
        dialog.DialogCreate(0,message);
    }

    private void merchantIDStateChange(){
        // Both must be set for the verified view; if either is unset, the dash and the unverified
        // label are shown.
        if(mmIsVerify && mostResponse != null){
            mm_name_account.setText(mostResponse.getMerchantId());
            mm_isVerify.setTextColor(getResources().getColor(R.color.colorPrimaryOrange));
            mm_isVerify.setText(R.string.mmVerified);
        }else {
            mm_name_account.setText("-");
            mm_isVerify.setTextColor(getResources().getColor(R.color.colorPrimaryBlueSixty));
            mm_isVerify.setText(R.string.mmNonVerified);
        }
    }

    private void merchantID(){
        sendRequest(service.GetMerchantId());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code and returned intent are ignored; coming back from MostMoneyActivity for
        // any reason re-fetches the merchant id.
        if(requestCode == MOST_MONEY_REQUEST_CODE){
            merchantID();
        }
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        if(isSuccess){
            if(URL.contains("/GetMerchantId") && data != null){
                if(data.getSuccess()){
                    // A success with no value keeps the previous state, but the labels are still
                    // redrawn below.
                    if(data.getValue() != null){
                        Gson gson = new Gson();
                        JsonObject jsonObject = gson.toJsonTree(data.getValue()).getAsJsonObject();
                        mostResponse = new Gson().fromJson(jsonObject,MostResponse.class);
                        mmIsVerify = true;
                    }
                    merchantIDStateChange();
                }else if(data.getMessage() != null){
                    mostResponse = null;
                    mmIsVerify = false;
                    merchantIDStateChange();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish_activity();
    }
}
