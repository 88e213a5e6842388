/*
 * Lets the user link or remove a merchant and POS identifier pair. When opened with both the
 * isVerify and most extras, it shows the stored pair read-only; with other extras, it fetches the
 * pair from the server. Saving an unverified pair checks it with the server, asks for a TAN code,
 * then inserts the pair with that code; saving a verified pair asks for confirmation and deletes
 * it. Replies arrive in onDismiss, which tells them apart by URL. isVerify, mostResponse and
 * checkMerchant carry the state between these steps.
 */
package fenrovan.com.onisplus.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.entity.CheckMerchant;
import fenrovan.com.onisplus.entity.MostResponse;
import fenrovan.com.onisplus.utils.ServerResponse;
import fenrovan.com.onisplus.view.CustomButton;
import fenrovan.com.onisplus.view.CustomEditText;
import fenrovan.com.onisplus.view.RippleView;

public class MostMoneyActivity extends CustomCompatActivity {

    CustomEditText MerchantID, PosID;
    RippleView finish, save;
    CustomButton saveBtn;
    /**
     * Set when an insert fails, so the next onDialogResult reopens the TAN dialog instead of
     * marking the pair verified; that call clears it.
     */
    boolean insertMerchantFailed;
    /**
     * The stored pair as last read from the extras or the server. Null means nothing is linked,
     * and the fields are editable.
     */
    MostResponse mostResponse;
    /**
     * True while a stored pair is shown; it makes the save button delete instead of check.
     */
    boolean isVerify = false;
    ImageView iv_isCorrect, iv_isPosCorrect;
    /**
     * Result of the server check. Its TAN is filled in from the dialog, and the whole object is
     * sent to InsertMerchant.
     */
    CheckMerchant checkMerchant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_most_money);

        finish = findViewById(R.id.finish);
        save = findViewById(R.id.save);
        saveBtn = findViewById(R.id.saveBtn);
        MerchantID = findViewById(R.id.MerchantID);
        PosID = findViewById(R.id.posID);
        iv_isCorrect = findViewById(R.id.iv_isCorrect);
        iv_isPosCorrect = findViewById(R.id.iv_isPosCorrect);

        finish.setOnRippleCompleteListener(this);
        save.setOnRippleCompleteListener(this);

        loading_layout = findViewById(R.id.loadingScreen);
        serverResponse = new ServerResponse(MostMoneyActivity.this);

        // 10 тэмдэгтээс урт утга оруулахыг хориглоно.
        MerchantID.addTextChangedListener(new TextWatcher() {
            // Holds the text as it was before each edit, so an edit that goes past 10 characters
            // can be reverted.
            String txt_before = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                txt_before = MerchantID.getText().toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
               // Reverting calls setText, which runs this watcher again. The restored text is at
               // most 10 characters, so the second pass only recolors the button. For example,
               // pasting an 11-character ID over a 4-character one brings the 4 characters back.
               if (MerchantID.getText().toString().length() > 10){
                   MerchantID.setText(txt_before);
                   showMessage(0, "MerchantID 10 тэмдэгтээс их байж болохгүй");
               }
               else {
                   // Two or more characters color the button orange, fewer grey. Each watcher
                   // looks only at its own field, so the field edited last decides the color.
                   if (MerchantID.getText().toString().length() > 1) {
                       saveBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimaryOrange));
                   } else {
                       saveBtn.setBackgroundColor(getResources().getColor(R.color.disabledColor));
                   }
               }
            }
        });

        // 10 тэмдэгтээс урт утга оруулахыг хориглоно.
        PosID.addTextChangedListener(new TextWatcher() {
            String txt_before = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                txt_before = PosID.getText().toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (PosID.getText().toString().length() > 10){
                    PosID.setText(txt_before);
                    showMessage(0, "PosID 10 тэмдэгтээс их байж болохгүй");
                }
                else {
                    if (PosID.getText().toString().length() > 1) {
                        saveBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimaryOrange));
                    } else {
                        saveBtn.setBackgroundColor(getResources().getColor(R.color.disabledColor));
                    }
                }

            }
        });

        Bundle extras = getIntent().getExtras();
        // With no extras at all, neither the stored pair nor a server fetch is loaded.
        if (extras != null){
            // Both keys are needed. The most extra is JSON for MostResponse, and setMerchantID
            // resets isVerify from whether parsing gave an object.
            if (extras.containsKey("isVerify") && extras.containsKey("most")){
                isVerify = extras.getBoolean("isVerify", false);
                String most = extras.getString("most", "");
                mostResponse = new Gson().fromJson(most, MostResponse.class);
                setMerchantID();
            }else {
                GetMerchantId();
            }
        }
    }

    private void showMessage(int type, String message) {
        dialog.DialogCreate(type, message);
    }

    @Override
    public boolean validate() {
        String merchantId = MerchantID.getText().toString();
        String posId = PosID.getText().toString();

        if(merchantId.isEmpty() || posId.isEmpty()) {
            if (merchantId.isEmpty() && posId.isEmpty())
                dialog.DialogCreate(0, "MerchantID болон PosID оруулаагүй байна.");
            else {
                if (posId.isEmpty())
                    dialog.DialogCreate(0, "posID оруулаагүй байна.");
                else
                    dialog.DialogCreate(0, "MerchantID оруулаагүй байна.");
            }
        }else
            return true;

        return false;
    }

    private void deleteMerchantID(){
        // "delete_merchant" is the marker that onDialogResultWithParam recognizes to send the
        // delete request.
        dialog.VerifyDialog(0, "delete_merchant", getResources().getString(R.string.WARNING_MERCHANT_DELETE));
    }

    private void sendDeleteMerchantRequest(){
        // Deletes the pair held in mostResponse, not the text in the fields.
        sendRequest(service.deleteMerchant(mostResponse.getMerchantId(), mostResponse.getPosId()));
    }

    private void checkMerchantID() {
        if (validate()) {
            sendRequest(service.checkMerchant(MerchantID.getText().toString(), PosID.getText().toString()));
        }
    }

    private void saveMerchantId() {
        if (validate()){
            // checkMerchant must already hold the server's check result with the TAN set;
            // onDialogResultWithParam calls this only in that case.
            sendRequest(service.InsertMerchant(checkMerchant));
        }
        else {
            dialog.DialogCreate(0, "MerchantID оруулаагүй байна.");
        }
    }

    private void GetMerchantId(){
        sendRequest(service.GetMerchantId());
    }

    @Override
    public void onComplete(RippleView ripple) {
        // Save checks a new pair while isVerify is false, and offers deletion once a pair is
        // stored.
        switch (ripple.getId()){
            case R.id.finish:
                finish_activity();
                break;
            case R.id.save:
                if (!isVerify)
                    checkMerchantID();
                else
                    deleteMerchantID();
                break;
        }
    }

    @Override
    public void onDialogResult() {
        // After the success dialog, this marks the pair verified and turns the button into delete.
        // After a failed insert, it asks for the TAN again and keeps checkMerchant.
        if (!insertMerchantFailed) {
            isVerify = true;
            iv_isCorrect.setVisibility(View.VISIBLE);
            iv_isPosCorrect.setVisibility(View.VISIBLE);
            buttonStateChange();
        }else{
            insertMerchantFailed = false;
            dialog.TanCodeVerifyDialog();
        }
    }

    @Override
    public void onDialogResultWithParam(Object obj) {
        // A String result is either the delete marker or the TAN code typed in. Any other string
        // is taken as a TAN, and is ignored while checkMerchant is null.
        if (obj instanceof String){
            String str = (String) obj;
            if (str.equals("delete_merchant")){
                sendDeleteMerchantRequest();
            }else {
                if (checkMerchant != null) {
                    checkMerchant.setTan(str);
                    saveMerchantId();
                }
            }
        }
    }

    private void setMerchantID(){
        // A non-null pair is shown with check icons and both fields locked; null clears and
        // unlocks the fields. Setting the text here also runs the length watchers.
        if (mostResponse != null){
            isVerify = true;
            MerchantID.setText(mostResponse.getMerchantId());
            PosID.setText(mostResponse.getPosId());
            iv_isCorrect.setVisibility(View.VISIBLE);
            iv_isPosCorrect.setVisibility(View.VISIBLE);
            MerchantID.setEnabled(false);
            MerchantID.setFocusable(false);
            PosID.setEnabled(false);
            PosID.setFocusable(false);
        }else{
            isVerify = false;
            MerchantID.setText("");
            PosID.setText("");
            iv_isCorrect.setVisibility(View.GONE);
            iv_isPosCorrect.setVisibility(View.GONE);
            MerchantID.setEnabled(true);
            MerchantID.setFocusable(true);
            PosID.setEnabled(true);
            PosID.setFocusable(true);
        }

        buttonStateChange();
    }

    private void buttonStateChange(){
        if (isVerify){
            saveBtn.setText("устгах");
        }else {
            saveBtn.setText("хадгалах");
        }
    }

    @Override
    public void onDismiss() {
        super.onDismiss();

        if (isSuccess) {
            if (data != null) {
                if (data.getSuccess()) {
                    // On success, each branch matches a substring of the request URL and maps the
                    // value to the type that step needs.
                    if (URL.contains("/InsertMerchant")) {
                        // A successful insert is applied only when it carries the stored pair.
                        if (data.getValue() != null) {
                            JsonObject jsonObject = new Gson().toJsonTree(data.getValue()).getAsJsonObject();
                            mostResponse = new Gson().fromJson(jsonObject, MostResponse.class);
                            setMerchantID();
                            dialog.DialogCreateWithResult(1, getResources().getString(R.string.MOST_MONEY_SERVICE_SUCCESS_INFO));
                        }
                    } else if (URL.contains("/checkMerchant/")) {
                        // The check reply is kept for the insert, and the TAN dialog opens; its
                        // entry comes back through onDialogResultWithParam.
                        JsonObject jsonObject = new Gson().toJsonTree(data.getValue()).getAsJsonObject();
                        checkMerchant = new Gson().fromJson(jsonObject, CheckMerchant.class);
                        dialog.TanCodeVerifyDialog();
                    } else if (URL.contains("/GetMerchantId")) {
                        JsonObject jsonObject = new Gson().toJsonTree(data.getValue()).getAsJsonObject();
                        mostResponse = new Gson().fromJson(jsonObject, MostResponse.class);
                        setMerchantID();
                    }else if (URL.contains("/deleteMerchantId/")){
                        // Clearing mostResponse returns the screen to the editable, unverified
                        // state.
                        mostResponse = null;
                        setMerchantID();
                        dialog.DialogCreate(1, data.getMessage());
                    }
                } else {
                    if (URL.contains("/InsertMerchant")) {
                        // The flag plus a result dialog route the next onDialogResult to a new TAN
                        // prompt.
                        insertMerchantFailed = true;
                        dialog.DialogCreateWithResult(0, getResources().getString(R.string.MOST_MONEY_SERVICE_ERROR_INFO));
                    }
                    else
                        if (data.getMessage() != null)
                            dialog.DialogCreate(0, data.getMessage());
                }
            } else {
                // A successful request with no parsed body shows a fixed info message.
                dialog.DialogCreate(0, getResources().getString(R.string.MOST_MONEY_SERVICE_INFO));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through finish_activity, the same path as the finish button.
        finish_activity();
    }
}
