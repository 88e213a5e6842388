/*
 * Shows and edits the signed-in user's profile. onCreate requests GetUserInformation, and its
 * reply fills userEntity and the name, phone and class views. Tapping rv_class requests the goods
 * class list and opens a dialog with it; selectGoodsClass copies the chosen code and name into
 * userEntity. Save checks the class and phone, copies the edited fields into userEntity and sends
 * UpdateUser. Until the first profile reply arrives, userEntity is null and both saving and
 * choosing a class do nothing.
 */
package fenrovan.com.onisplus.activity;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.entity.GoodsClass;
import fenrovan.com.onisplus.entity.UserEntity;
import fenrovan.com.onisplus.utils.ServerResponse;
import fenrovan.com.onisplus.view.CustomEditText;
import fenrovan.com.onisplus.view.CustomTextView;
import fenrovan.com.onisplus.view.RippleView;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * The user's profile: name, phone and goods class (picked from the server's list in
 * Dialog.CreateUserClassDialog), saved with UpdateUser.
 */
public class UserActivity extends CustomCompatActivity {

    RippleView save, finish, rv_class;
    CustomTextView tv_username, tv_class;
    CustomEditText empName, phone;
    /**
     * Profile loaded from the server, edited in place and sent back on save; null until
     * GetUserInformation succeeds.
     */
    UserEntity userEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        // loading_layout and serverResponse are set before the request at the end of onCreate,
        // since sendRequest uses both.
        loading_layout = (RelativeLayout) findViewById(R.id.loadingScreen);
        serverResponse = new ServerResponse(this);
        save = (RippleView) findViewById(R.id.save);
        finish = (RippleView) findViewById(R.id.finish);
        rv_class = (RippleView) findViewById(R.id.rv_class);
        tv_username = (CustomTextView) findViewById(R.id.tv_username);
        tv_class = (CustomTextView) findViewById(R.id.tv_class);
        empName = (CustomEditText) findViewById(R.id.empName);
        phone = (CustomEditText) findViewById(R.id.phone);
        save.setOnRippleCompleteListener(this);
        finish.setOnRippleCompleteListener(this);
        rv_class.setOnRippleCompleteListener(this);
        tv_username.setText(app.getUserData().getUsername());
        sendRequest(service.GetUserInformation(app.getUserData().getUserId()));
    }

    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()) {
            case R.id.finish:
                finish_activity();
                break;
            case R.id.rv_class:
                sendRequest(service.getGoodsClass());
                break;
            case R.id.save:
                updateUser();
                break;
        }
    }

    public void selectGoodsClass(GoodsClass goodsClass) {
        if (userEntity != null) {
            userEntity.setClassCode(goodsClass.getClasscode());
            userEntity.setClassName(goodsClass.getClassname());
            tv_class.setText(goodsClass.getClassname());
        }
    }

    /**
     * The goods class must be set ("000" means unset) and the phone must follow the app's rule.
     */
    private void updateUser() {
        if (userEntity == null) return;
        if (userEntity.getClassCode() == null || userEntity.getClassCode().equals("000")) {
            dialog.DialogCreate(0, "Үйл ажиллагааны чиглэл сонгоогүй байна.");
        } else if (!Pattern.compile("^([789]{1}[0-9]{7})$").matcher(phone.getText().toString()).matches()) {
            dialog.DialogCreate(0, "Утасны дугаар буруу байна.");
        } else {
            // Fields are copied only after both checks pass, so a rejected save leaves userEntity
            // unchanged.
            userEntity.setEmpName(empName.getText().toString());
            userEntity.setPhoneNum(phone.getText().toString());
            sendRequest(service.UpdateUser(userEntity));
        }
    }

    @Override
    public void onDialogResult() {
        finish_activity();
    }

    @Override
    public void onDismiss() {
        // super.onDismiss parses the reply first, so data and URL describe this reply only when
        // isSuccess is true.
        super.onDismiss();
        if (isSuccess && data != null) {
            // Replies are routed by a substring of the URL; one matching none of the three paths
            // is ignored.
            if (URL.contains("/api/User/GetUserInformation/")) {
                if (data.getSuccess() && data.getValue() != null) {
                    // The profile value must be a JSON object; it is re-read as UserEntity and
                    // copied into the views.
                    JsonObject jsonObject = new Gson().toJsonTree(data.getValue()).getAsJsonObject();
                    userEntity = new Gson().fromJson(jsonObject, UserEntity.class);
                    empName.setText(userEntity.getEmpName());
                    phone.setText(userEntity.getPhoneNum());
                    tv_class.setText(userEntity.getClassName());
                } else if (data.getMessage() != null)
                    dialog.DialogCreate(0, data.getMessage());
            } else if (URL.contains("/api/GoodsClass/GoodsClasslist")) {
                if (data.getSuccess() && data.getValue() != null) {
                    JsonArray jsonArray = new Gson().toJsonTree(data.getValue()).getAsJsonArray();
                    // The TypeToken keeps the element type, so Gson builds GoodsClass objects
                    // rather than maps.
                    ArrayList<GoodsClass> goodsClasses = new Gson().fromJson(jsonArray, new TypeToken<ArrayList<GoodsClass>>() {
                    }.getType());
                    dialog.CreateUserClassDialog(this, goodsClasses);
                } else if (data.getMessage() != null)
                    dialog.DialogCreate(0, data.getMessage());
            } else if (URL.contains("/api/User/UpdatePlusUser")) {
                // A success without a message still shows a default text.
                if (data.getSuccess())
                    dialog.DialogCreateWithResult(1, data.getMessage() != null ? data.getMessage() : "Амжилттай");
                else if (data.getMessage() != null)
                    dialog.DialogCreate(0, data.getMessage());
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish_activity();
    }
}
