/*
 * Signs the user in. The form can be prefilled from remembered credentials or an incoming
 * username. A login tap or keyboard Done validates the fields, stores or clears the credentials,
 * and sends a LoginData with the device IMEI, but only when phone-state permission is granted.
 * onDismiss handles the reply: it stores the UserData and its token, then opens MainActivity.
 * Permission requests and the MainActivity result share one request code.
 */
package fenrovan.com.onisplus.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.app.App;
import fenrovan.com.onisplus.entity.LoginData;
import fenrovan.com.onisplus.entity.UserData;
import fenrovan.com.onisplus.utils.ServerResponse;
import fenrovan.com.onisplus.utils.ServerUtil;
import fenrovan.com.onisplus.view.CustomEditText;
import fenrovan.com.onisplus.view.RippleView;

public class LoginActivity extends CustomCompatActivity {

    CustomEditText username;
    CustomEditText password;
    RippleView forgetPassword;
    ToggleButton remember;
    RippleView login;
    RippleView register;

    /**
     * Used both for the permission requests and for starting MainActivity, so onActivityResult
     * also fires on return from MainActivity.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA
    };
    /**
     * Requested alone when the user confirms the permission warning at login, since
     * checkPermission only looks at this one permission.
     */
    private static String[] PERMISSION_PHONE_STATE = {
            Manifest.permission.READ_PHONE_STATE
    };
    /**
     * Tag passed into the verify dialog and compared again in onDialogResultWithParam to recognise
     * that dialog's confirmation.
     */
    final String PERMISSION_REQUEST = "PERMISSION_REQUEST";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        login = findViewById(R.id.btnLogin);
        register = findViewById(R.id.btnRegister);
        forgetPassword = findViewById(R.id.rvForget);
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        remember = findViewById(R.id.remember_me);

        // Remembered credentials are loaded first, so a username extra read below overrides the
        // stored one.
        if (App.getInstance().getRemember()) {
            fillFields();
        }

        login.setOnRippleCompleteListener(this);
        register.setOnRippleCompleteListener(this);
        forgetPassword.setOnRippleCompleteListener(this);

        // Inherited fields set before any request is sent, so server replies can be routed back to
        // this screen.
        activity = this;
        serverResponse = new ServerResponse(this);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null)
            if (bundle.containsKey("username"))
                username.setText(bundle.getString("username"));


        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on the Enter key's down event or the IME Done action, so one press submits
                // once; returning false leaves default editor handling in place.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN
                        || actionId == EditorInfo.IME_ACTION_DONE)
                    onClickLogin();
                return false;
            }
        });

        // Requests the full permission list only when phone state is missing, because
        // checkPermission tests nothing else.
        if (!checkPermission())
            permissionRequest();

    }
    @Override
    public void onComplete(RippleView v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                onClickLogin();
                break;
            case R.id.btnRegister:
                if (internetConnection())
                    start_activity(new Intent(this, RegisterActivity.class));
                else
                    dialog.DialogCreate(0, getResources().getString(R.string.connectionError));
                break;
            case R.id.rvForget:
                if (internetConnection())
                    start_activity(new Intent(this, RecoverActivity.class));
                else
                    dialog.DialogCreate(0, getResources().getString(R.string.connectionError));
                break;
        }
    }

    private void onClickLogin() {
        if (isEmpty())
            dialog.DialogCreate(0, getString(R.string.empty));
        else {
            // Credentials are saved or cleared before the request, so the choice sticks even if
            // login then fails.
            if (remember.isChecked())
                remember();
            else
                app.removeData();
            sendLoginRequest();
        }
    }

    private void sendLoginRequest(){
        // The IMEI in LoginData needs phone-state permission; without it a verify dialog offers to
        // request it instead of sending.
        if (checkPermission()) {
            LoginData loginData = new LoginData(username.getText().toString(), password.getText().toString(), app.getIMEI());
            sendRequest(service.getLogin(loginData));
        }else
            dialog.VerifyDialog(0, PERMISSION_REQUEST, getResources().getString(R.string.PHONE_STATE_PERMISSION_WARNING));
    }

    private void remember() {
        app.remember(username.getText().toString(), password.getText().toString(), remember.isChecked());
    }

    /**
     * Returns true if either field has no characters; the text is not trimmed, so spaces count as
     * filled.
     */
    boolean isEmpty() {
        if (password.getText().toString().isEmpty())
            return true;
        else if (username.getText().toString().isEmpty())
            return true;
        return false;
    }

    private void fillFields() {
        username.setText(app.getUsername());
        password.setText(app.getPassword());
        remember.setChecked(app.getRemember());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Because the request code is shared, returning from MainActivity clears the password
        // field.
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            password.setText("");
        }
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        // isSuccess, URL and data are inherited fields holding the last reply; only the login
        // endpoint's reply is handled here.
        if (isSuccess) {
            if (URL.contains("/Login/Login/LoginPlus")) {
                if (data != null)
                    if (data.getSuccess()) {
                        // Converts the untyped value through a Gson JSON tree into UserData; the
                        // typed username is attached because it is not read from the reply.
                        JsonObject tree = new Gson().toJsonTree(data.getValue()).getAsJsonObject();
                        UserData userData = new Gson().fromJson(tree, UserData.class);
                        userData.setUsername(username.getText().toString());
                        // The token is set on ServerUtil before app.updateService() runs, so the
                        // refreshed service has it.
                        ServerUtil.token = userData.getToken();
                        app.setUserData(userData);
                        app.updateService();
                        start_activity_result(new Intent(this, MainActivity.class), REQUEST_EXTERNAL_STORAGE);
                    } else if (data.getMessage() != null) {
                        dialog.DialogCreate(0, data.getMessage());
                    }
            } else
                Log.v("isSuccess", "not contain");
        }
    }

    @Override
    public void onDialogResultWithParam(Object param) {
        // Only the login permission warning carries this tag; confirming it requests phone-state
        // permission alone.
        if (param instanceof String)
            if (param.toString().equals(PERMISSION_REQUEST))
                permissionRequestPhoneState();
    }

    void permissionRequest() {
        ActivityCompat.requestPermissions(
                this,
                PERMISSIONS,
                REQUEST_EXTERNAL_STORAGE
        );
    }
    void permissionRequestPhoneState(){
        ActivityCompat.requestPermissions(
                this,
                PERMISSION_PHONE_STATE,
                REQUEST_EXTERNAL_STORAGE
        );
    }

    private boolean checkPermission() {
        // Checks only READ_PHONE_STATE, the permission login needs for the IMEI.
        return ContextCompat.checkSelfPermission(getApplicationContext(), PERMISSION_PHONE_STATE[0]) == PackageManager.PERMISSION_GRANTED;
    }

}
