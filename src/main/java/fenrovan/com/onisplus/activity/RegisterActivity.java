/*
 * Collects a register number, phone number and password, asks the server about the register number
 * when its field loses focus, and passes all three fields to ConditionActivity once the local
 * checks pass. A TextWatcher on the register field undoes keystrokes that break one of two
 * formats, with the chosen format kept in registerType. Server replies are handled in onDismiss,
 * which reads the inherited URL, data and isSuccess state and switches btnRegister on only after
 * the register number is accepted. Tapping the register ripple then runs isEmpty, validate and
 * registerRequest in that order.
 */
package fenrovan.com.onisplus.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.utils.ServerResponse;
import fenrovan.com.onisplus.view.CustomButton;
import fenrovan.com.onisplus.view.CustomEditText;
import fenrovan.com.onisplus.view.RippleView;

import java.util.regex.Pattern;

public class RegisterActivity extends CustomCompatActivity {
    RippleView register, finish;
    CustomEditText txtRegNum, phone, password;
    CustomButton btnRegister;
    private boolean isVerifiedPhone = false;
    /**
     * 0 means no format chosen yet, 1 means the value started with a letter (two letters then
     * eight digits), 2 means it started with a digit (seven digits); it returns to 0 whenever the
     * field is emptied.
     */
    int registerType = 0;
    boolean regNumHasText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        register = (RippleView) findViewById(R.id.rvRegister);
        finish = (RippleView) findViewById(R.id.finishRegister);

        txtRegNum = (CustomEditText) findViewById(R.id.txtRegNum);
        phone = (CustomEditText) findViewById(R.id.txtPhoneNumber);
        password = (CustomEditText) findViewById(R.id.password);

        btnRegister = (CustomButton) findViewById(R.id.btnRegister);

        txtRegNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isHasFocus) {
                // Acts only when focus leaves the field; blank input gets an inline error and no
                // request is sent.
                if (!isHasFocus) {
                    if (!txtRegNum.getText().toString().isEmpty()) {
                        sendRequest(service.CheckRegister(txtRegNum.getText().toString()));
                        request = "checkTTD";
                    } else {
                        txtRegNum.setError("ТТД бөглөгдөөгүй байна", error_indicator);
                    }
                }
            }
        });

        txtRegNum.addTextChangedListener(new TextWatcher() {
            // Holds the text from before each edit so that a rejected keystroke can be undone by
            // restoring it.
            String before_ = "";

            @Override
            public void beforeTextChanged(CharSequence text, int i, int i1, int i2) {
                before_ = txtRegNum.getText().toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                String after_ = txtRegNum.getText().toString();
                // setText calls below fire this watcher again; comparing the before and after text
                // skips callbacks in which nothing actually changed.
                if (!before_.equals(after_)){
                    if (!s.toString().isEmpty()){
                        regNumHasText = true;
                        // First character decides the format: letters -> register number, digit -> company number
                        if (registerType == 0){
                            if (isRegisterNum(0)){
                                registerType = 1;
                            }else if (isNumber(0)){
                                registerType = 2;
                            }else {
                                // A first character that is neither a listed letter nor a digit
                                // clears the field, and the resulting empty callback resets
                                // registerType to 0.
                                txtRegNum.setText("");
                            }
                        }else {
                            // Only the newest character is tested: at length 2 it must be in the
                            // same class as the first, and after that it must be a digit.
                            if (s.toString().length() == 2){
                                if (registerType == 1){
                                    if (!isRegisterNum(1)){
                                        txtRegNum.setText(before_);
                                    }
                                }else if (registerType == 2){
                                    if (!isNumber(1)){
                                        txtRegNum.setText(before_);
                                    }
                                }
                            }else if (s.toString().length() > 2){
                                if (registerType == 1){
                                    // The letter format allows 10 characters, for example two
                                    // letters plus eight digits; an eleventh keystroke restores
                                    // the previous 10-character text.
                                    if (s.toString().length() <= 10){
                                        if (!isNumber(s.toString().length()-1)){
                                            txtRegNum.setText(before_);
                                        }
                                    }else {
                                        txtRegNum.setText(before_);
                                    }
                                }else if (registerType == 2){
                                    // The digit format stops at seven digits, so an eighth
                                    // keystroke is undone.
                                    if (s.toString().length() <= 7){
                                        if (!isNumber(s.toString().length()-1)){
                                            txtRegNum.setText(before_);
                                        }
                                    }else {
                                        txtRegNum.setText(before_);
                                    }
                                }
                            }
                        }
                        // Puts the cursor back at the end after any restoring setText above, so
                        // typing continues from the end of the text.
                        txtRegNum.setSelection(txtRegNum.getText().toString().length(), txtRegNum.getText().toString().length());
                    }else {
                        regNumHasText = false;
                        registerType = 0;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        register.setOnRippleCompleteListener(this);
        finish.setOnRippleCompleteListener(this);

        error_indicator = getResources().getDrawable(R.drawable.error_16x_orange);
        int intrinsicHeight = error_indicator.getIntrinsicHeight();
        int intrinsicWidth = error_indicator.getIntrinsicWidth();
        error_indicator.setBounds(new Rect(0, 0, intrinsicHeight, intrinsicWidth));

        loading_layout = (RelativeLayout) findViewById(R.id.loadingScreen);
        serverResponse = new ServerResponse(this);
    }

    /**
     * Tests the one character at position against Cyrillic letters, including Ө and Ү; it reuses
     * the inherited pattern and matcher fields, and position must be less than the text length or
     * substring throws.
     */
    private boolean isRegisterNum(int position) {
        String compare_str = txtRegNum.getText().toString().substring(position, position + 1);
        pattern = Pattern.compile("[А-Яа-яӨҮөү]");
        matcher = pattern.matcher(compare_str);
        return matcher.matches();
    }

    private boolean isNumber(int position) {
        String compare_str = txtRegNum.getText().toString().substring(position, position + 1);
        pattern = Pattern.compile("[0-9]");
        matcher = pattern.matcher(compare_str);
        return matcher.matches();
    }

    /**
     * Returns true when any field is missing and sets or clears every field's error on each call.
     * The counter starts at 3 for an empty register field, otherwise 2, and drops by one for a
     * filled phone and for a password of four or more characters; e.g. register filled, phone
     * empty, password "abcd" gives 2 - 1 = 1, so true.
     */
    private boolean isEmpty() {
        int missingFields;
        if (txtRegNum.getText().toString().isEmpty()) {
            txtRegNum.setError("ТТД бөглөгдөөгүй байна", error_indicator);
            missingFields = 3;
        } else {
            txtRegNum.setError(null);
            missingFields = 2;
        }
        if (phone.getText().toString().isEmpty()) {
            phone.setError("Утасны дугаар оруулна уу", error_indicator);
        } else {
            phone.setError(null);
            missingFields--;
        }
        if (password.getText().toString().length() < 4) {
            password.setError("Нууц үг багадаа 4 тэмдэгт оруулна уу", error_indicator);
        } else {
            password.setError(null);
            missingFields--;
        }
        return missingFields > 0;
    }

    /**
     * Relies on validate's local format checks only; isVerifiedPhone is set without any server
     * reply.
     */
    private void checkPhone() {
        if (validate()) {
            isVerifiedPhone = true;
            registerRequest();
        } else {
            Log.v("registerRequest", "error");
        }
    }

    /**
     * Hands the raw field values to ConditionActivity under the extras "register", "phone" and
     * "password".
     */
    private void registerRequest() {
        Intent goRegister = new Intent(this, ConditionActivity.class);
        goRegister.putExtra("register", txtRegNum.getText().toString());
        goRegister.putExtra("phone", phone.getText().toString());
        goRegister.putExtra("password", password.getText().toString());
        start_activity(goRegister);
    }

    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()) {
            case R.id.rvRegister:
                // In this class btnRegister is enabled only by a successful register-number reply
                // in onDismiss, so registering needs that check first.
                if (btnRegister.isEnabled()) {
                    if (!isEmpty()) {
                        checkPhone();
                    } else {
                        Log.v("isEmpty", "empty");
                    }
                } else {
                    dialog.DialogCreate(0, "ТТД дугаар баталгаажаагүй байна.");
                }
                break;
            case R.id.finishRegister:
                Log.v("finishRegister", "finishRegister");
                finish_activity();
                break;
        }

    }

    /**
     * Checks both fields even when the first fails, so both errors can show at once. "АБ12345678"
     * and "1234567" match the register pattern, while "А1234567" does not.
     */
    @Override
    public boolean validate() {
        int invalidFields = 0;
        pattern = Pattern.compile("^(([А-Яа-яӨҮөү]{2}[0-9]{8})|[0-9]{7})$");
        matcher = pattern.matcher(txtRegNum.getText().toString());
        if (matcher.matches())
            txtRegNum.setError(null);
        else {
            invalidFields++;
            txtRegNum.setError("ТТД буруу байна", error_indicator);
        }
        // A phone number must be exactly eight digits starting with 7, 8 or 9: "99112233" passes
        // and "61234567" fails.
        matcher = Pattern.compile("^([789]{1}[0-9]{7})$").matcher(phone.getText().toString());
        if (matcher.matches()) {
            phone.setError(null);
        } else {
            invalidFields++;
            phone.setError("Утасны дугаар буруу байна", error_indicator);
        }
        return invalidFields == 0;
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        // Nothing is done unless the request succeeded and returned data; the URL then tells which
        // check replied.
        if (isSuccess && data != null) {
            if (data.getMessage() != null) {
                if (URL.contains("/api/Store/CheckRegnum/")) {
                    if (!data.getSuccess()) {
                        btnRegister.setEnabled(false);
                        txtRegNum.setError(data.getMessage(), error_indicator);
                        txtRegNum.requestFocus();
                    } else {
                        btnRegister.setEnabled(true);
                        // On acceptance the password is cleared and focus moves to the phone field
                        // with the keyboard shown, so entry continues there.
                        password.setText("");
                        phone.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(this.phone, InputMethodManager.SHOW_IMPLICIT);
                    }
                } else if (URL.contains("/api/User/CheckPhoneNum/")) {
                    if (data.getSuccess()) {
                        isVerifiedPhone = true;
                        registerRequest();

                    } else {
                        isVerifiedPhone = false;
                        phone.setError(data.getMessage(), error_indicator);
                    }
                }
            } else {
                // A reply with no message is treated as a failure and shown in a dialog.
                dialog.DialogCreate(0, "Амжилтгүй боллоо.");
            }
        }
    }

    /**
     * Back goes through finish_activity instead of the default back handling.
     */
    @Override
    public void onBackPressed() {
        finish_activity();
    }
}
