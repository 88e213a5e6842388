/*
 * Recovers a user by registration number. As the number is typed, a watcher limits it to one of
 * two shapes. The first has two Cyrillic letters followed by up to eight digits. The second has up
 * to seven digits only. Sending the number issues a GetUsers request, and a successful list reply
 * opens UserPickerActivity with the users. When the picker returns, this activity closes as well.
 */
package fenrovan.com.onisplus.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.entity.UserList;
import fenrovan.com.onisplus.utils.ServerResponse;
import fenrovan.com.onisplus.view.CustomEditText;
import fenrovan.com.onisplus.view.RippleView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class RecoverActivity extends CustomCompatActivity{
    RippleView finish, rv_send;
    CustomEditText regNumber;
    /**
     * Set while the field has text and cleared when it is emptied; nothing shown here reads it.
     */
    boolean regNumHasText;
    /**
     * 0 means the shape is not yet known, 1 means it starts with a letter and 2 means it starts
     * with a digit. The first character typed decides it.
     */
    int registerType = 0;
    ArrayList<UserList> userLists;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recover);

        userLists = new ArrayList<>();

        finish = (RippleView) findViewById(R.id.finish);
        rv_send = (RippleView) findViewById(R.id.rv_send);
        regNumber = (CustomEditText) findViewById(R.id.regNumber);

        finish.setOnRippleCompleteListener(this);
        rv_send.setOnRippleCompleteListener(this);

        error_indicator = getResources().getDrawable(R.drawable.error_16x);
        final int intrinsicHeight = error_indicator.getIntrinsicHeight();
        final int intrinsicWidth = error_indicator.getIntrinsicWidth();
        error_indicator.setBounds(new Rect(0, 0, intrinsicHeight, intrinsicWidth));

        loading_layout = (RelativeLayout) findViewById(R.id.loadingScreen);

        serverResponse = new ServerResponse(this);

        addTextChanger();
    }

    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()) {
            case R.id.finish:
                finish_activity();
                break;

            case R.id.rv_send:
                // Only emptiness is checked here, so a partly typed number can still be sent.
                if(!regNumber.getText().toString().equals("")){
                    sendRequest(service.GetUsers("" + regNumber.getText().toString()));
                    regNumber.setError(null);
                }else{
                    regNumber.setError("Регистрийн дугаар хоосон байна.", error_indicator);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from the picker, including a cancel, closes this screen too.
        if(requestCode == 3333){
            // callback from userpicker
            finish_activity();
        }
    }

    @Override
    public boolean validate() {
        if(regNumber.getText().toString().length() != 6){
            regNumber.setError("Нэвтрэх дугаар буруу байна.", error_indicator);
            return false;
        }else{
            return true;
        }
    }

    public void addTextChanger(){
        regNumber.addTextChangedListener(new TextWatcher() {
            // Both texts are uppercased before they are compared, so a change of letter case alone
            // is ignored.
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { before_ = regNumber.getText().toString().toUpperCase(); }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                regNumber.setError(null);
                String after_ = regNumber.getText().toString().toUpperCase();
                if (!before_.equals(after_)) {
                    if(!after_.isEmpty()){
                        if(!regNumHasText){ regNumHasText = true; }
                        if(registerType == 0){
                            if(isRegisterNum(0)){ registerType = 1; } else {
                                // A first character that is neither a Cyrillic letter nor a digit
                                // is rejected by clearing the field.
                                if(isNumber(0)){ registerType = 2; } else { regNumber.setText("");}
                            }
                        }else if(after_.length() == 2){
                            // When the field is two characters long, its second character must
                            // match the first one's kind. Otherwise the previous text is restored.
                            if(registerType == 1){ if(!isRegisterNum(1)){ regNumber.setText(before_); }
                            }else if(registerType == 2){ if(!isNumber(1)){ regNumber.setText(before_); } }

                        }else if(after_.length() > 2){
                            if(registerType == 1){
                                // For the letter shape, every later character must be a digit and
                                // the total is capped at 10. For example, two letters and eight
                                // digits is the longest accepted input.
                                if(after_.length() <= 10){ if(!isNumber(after_.length()-1)){ regNumber.setText(before_); } } else { regNumber.setText(before_); }
                            }else if(registerType == 2){
                                // For the digit shape, the total is capped at 7 characters.
                                if(after_.length() <= 7){ if(!isNumber(after_.length()-1)){ regNumber.setText(before_); } } else { regNumber.setText(before_); }
                            }
                        }
                        regNumber.setSelection(regNumber.getText().toString().length(), regNumber.getText().toString().length());
                    }else{
                        // Emptying the field resets the shape, so the next first character decides
                        // it again.
                        regNumHasText = false;
                        registerType = 0;
                    }
                }
            }
            @Override public void afterTextChanged(Editable s) { }
            String before_ = "";
        });
    }

    /**
     * Tests the single character at index i against the Cyrillic alphabet, including the Mongolian
     * letters Ө and Ү.
     */
    private boolean isRegisterNum(int i){
        String lastString = regNumber.getText().toString().substring(i, i + 1);
        pattern = Pattern.compile("[А-Яа-яӨҮөү]");
        matcher = pattern.matcher(lastString);
        return matcher.matches();
    }


    private boolean isNumber(int i){
        String lastString = regNumber.getText().toString().substring(i, i+1);
        pattern = Pattern.compile("[0-9]");
        matcher = pattern.matcher(lastString);
        return matcher.matches();
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        if(isSuccess){
            if(data != null){
                // Only replies whose URL contains GetAllUsers are handled here, so replies to any
                // other request are ignored.
                if (URL.contains("/api/User/GetAllUsers/")){
                    if(data.getSuccess()){
                        JsonArray jsonArray = new Gson().toJsonTree(data.getValue()).getAsJsonArray();
                        Type listType = new TypeToken<ArrayList<UserList>>() {}.getType();
                        ArrayList<UserList> users = new Gson().fromJson(jsonArray, listType);
                        // The list is cleared before the new users are added, so repeated searches
                        // never mix results.
                        userLists.clear();
                        userLists.addAll(users);
                        Intent i = new Intent(this, UserPickerActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("userlist", userLists);
                        i.putExtras(bundle);
                        // Request code 3333 is the one onActivityResult checks for, to close this
                        // screen when the picker returns.
                        startActivityForResult(i, 3333);
                    }else{
                        if(data.getMessage() != null){
                            dialog.DialogCreate(0, data.getMessage());
                        }
                    }
                }
            }else{
                // This generic failure dialog appears only when the request succeeded but its
                // reply is null.
                dialog.DialogCreate(0, "Амжилтгүй боллоо.");
            }
        }
    }

    @Override
    public void onDialogResult() {
        super.onDialogResult();
        // Any dialog acknowledged on this screen, errors included, closes the activity.
        finish_activity();
    }

    @Override
    public void onBackPressed() {
        finish_activity();
    }
}
