/*
 * Final registration step: shows the terms of service and creates the account once the agreement
 * box is ticked. The register, phone and password values from the launching intent are sent
 * together as a RegisterData in a CreateUser request. onDismiss shows the returned login code in a
 * result dialog, and when that dialog returns, onDialogResult moves on to the login flow. The
 * agree button's colour only mirrors the checkbox; the click handler checks the box itself before
 * sending.
 */
package fenrovan.com.onisplus.activity;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.entity.RegisterData;
import fenrovan.com.onisplus.utils.ServerResponse;
import fenrovan.com.onisplus.view.CustomButton;
import fenrovan.com.onisplus.view.RippleView;

public class ConditionActivity extends CustomCompatActivity {
    RippleView finish,agree;
    CheckBox agreement;
    String register,phone,password;
    CustomButton agreeButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_condition);
        agree = findViewById(R.id.agree);
        finish = findViewById(R.id.finish);
        agreement = findViewById(R.id.agreement);
        agreeButton = findViewById(R.id.agreeButton);
        finish.setOnRippleCompleteListener(this);
        agree.setOnRippleCompleteListener(this);
        agreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only the colour changes; the button stays clickable either way.
                if(b){
                    agreeButton.setBackgroundColor(getResources().getColor(R.color.colorPrimaryOrange));
                }else {
                    agreeButton.setBackgroundColor(getResources().getColor(R.color.disabledColor));
                }
            }
        });
        // Sets the starting colour, because the listener fires only on later changes.
        if(!agreement.isChecked()){
            agreeButton.setBackgroundColor(getResources().getColor(R.color.disabledColor));
        }
        getExtra();
        loading_layout = findViewById(R.id.loadingScreen);
        serverResponse = new ServerResponse(this);

    }

    private void getExtra(){
        // getStringExtra returns null for an extra the caller left out, and such nulls go into
        // RegisterData unchanged.
        register = getIntent().getStringExtra("register");
        phone = getIntent().getStringExtra("phone");
        password = getIntent().getStringExtra("password");

    }


    @Override
    public void onDialogResult() {
        startLoginApplication();
    }

    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()) {
            case R.id.finish:
                finish_activity();
                break;
            case R.id.agree:
                if(agreement.isChecked()){
                    sendRequest(service.CreateUser(new RegisterData(register,phone,password)));
                }else {
                    dialog.DialogCreate(1, "Үйлчилгээний нөхцөл зөвшөөрөхийг идэвхжүүлнэ үү.");
                }
                break;
        }
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        if(isSuccess){
            // Only a reply whose URL contains this path is handled here.
            if(URL.contains("/api/Store/InsertPlusStore")){
                if(data != null){
                    if(data.getSuccess()){
                        // The value is cast to String, so any other type would throw here; it is
                        // stored in the inherited username field before the dialog is shown.
                        username = (String)data.getValue();
                        dialog.DialogCreateWithResult(1,data.getMessage()+" Таны нэвтрэх код: " +data.getValue());
                    }else {
                        if(data.getMessage() != null){
                            dialog.DialogCreate(0,data.getMessage());
                        }
                    }
                }
            }
        }else {
            // Any unsuccessful call, whatever its URL, ends with a generic failure dialog.
            dialog.DialogCreate(0, "Амжилтгүй боллоо.");
        }

    }

    @Override
    public void onBackPressed() {
        finish_activity();
    }
}
