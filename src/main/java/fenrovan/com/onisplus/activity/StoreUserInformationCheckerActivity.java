/*
 * Shows buttons only for the parts of the user's profile that are missing (district, address,
 * class code), using flags first taken from the starting intent. Each button opens a settings
 * screen for result with code 147. On return, the user data is fetched again, and
 * userInformationChecker recomputes the flags from the response. The screen then closes when
 * nothing is missing, or otherwise refreshes the buttons. A district of "00" and a class code of
 * "000" count as missing.
 */
package fenrovan.com.onisplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.entity.CheckUserDatas;
import fenrovan.com.onisplus.utils.ServerResponse;
import fenrovan.com.onisplus.view.CustomButton;

public class StoreUserInformationCheckerActivity extends CustomCompatActivity {

    CustomButton district, address, classCode;
    boolean districtEmpty, addressEmpty, classcodeEmpty;
    RelativeLayout relativeLayout;
    CheckUserDatas checkUserDatas;

    boolean activityStarted = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_user_information_checker);

        district = (CustomButton) findViewById(R.id.cb_store_information_district);
        address = (CustomButton) findViewById(R.id.cb_store_information_address);
        classCode = (CustomButton) findViewById(R.id.cb_user_information_classcode);
        relativeLayout = (RelativeLayout) findViewById(R.id.rl_relative_layout);

        loading_layout = (RelativeLayout) findViewById(R.id.loadingScreen);


        serverResponse = new ServerResponse(this);
        checkUserDatas = new CheckUserDatas();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The three flags are set only from extras, and checker reads them right away; without
            // extras they stay false.
            addressEmpty = bundle.getBoolean("addressEmpty");
            districtEmpty = bundle.getBoolean("districtEmpty");
            classcodeEmpty = bundle.getBoolean("classCodeEmpty");
        }

        checker();

    }


    private void getUserInfo() {
        // The user id comes from the logged-in user's data held by the app object.
        sendRequest(service.GetUserDatas(app.getUserData().getUserId()));
    }

    // Shows only the buttons for information that is still missing
    public void checker() {
        relativeLayout.setVisibility(RelativeLayout.GONE);
        relativeLayout.setVisibility(RelativeLayout.VISIBLE);

        if (districtEmpty) {
            district.setVisibility(View.VISIBLE);
        } else
            district.setVisibility(View.GONE);
        if (addressEmpty) {
            address.setVisibility(View.VISIBLE);
        } else
            address.setVisibility(View.GONE);
        if (classcodeEmpty) {
            classCode.setVisibility(View.VISIBLE);
        } else
            classCode.setVisibility(View.GONE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Re-check the user data after returning from a settings screen
        if (requestCode == 147) {
            getUserInfo();
        }
    }

    public void userInformationChecker() {
        // Only null counts as a missing address, so an empty string passes as present.
        if (checkUserDatas.getAddress() == null) {
            addressEmpty = true;
        } else
            addressEmpty = false;

        if (checkUserDatas.getDistrict().equals("00")) {
            districtEmpty = true;
        } else
            districtEmpty = false;

        if (checkUserDatas.getClasscode().equals("000")) {
            classcodeEmpty = true;
        } else classcodeEmpty = false;

        // Example: address "x", district "05" and class code "000" give only classcodeEmpty true,
        // so the screen stays open and only the class code button remains visible.
        if (addressEmpty == false && districtEmpty == false && classcodeEmpty == false) {
            activityStarted = false;
            finish_activity();
        } else {
            activityStarted = false;
            checker();
        }

    }

    public void startStoreSettings(View view) {
        // Both settings screens use request code 147, so onActivityResult re-checks the data after
        // returning from either one.
        start_activity_result(new Intent(this, StoreInformation.class), 147);
    }

    public void startUserSettings(View view) {
        start_activity_result(new Intent(this, UserActivity.class), 147);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        if (isSuccess) {
            // Only the CheckUserInfo response is handled; a success is parsed into checkUserDatas
            // and then evaluated, and a failure with a message shows it in a dialog.
            if (URL.contains("/api/User/CheckUserInfo/")) {
                if (data.getSuccess()) {
                    JsonObject jsonObject = new Gson().toJsonTree(data.getValue()).getAsJsonObject();

                    checkUserDatas = new Gson().fromJson(jsonObject, CheckUserDatas.class);
                    userInformationChecker();
                } else if (data.getMessage() != null) {
                    dialog.DialogCreate(0, data.getMessage());
                }
            }
        }
    }
}
