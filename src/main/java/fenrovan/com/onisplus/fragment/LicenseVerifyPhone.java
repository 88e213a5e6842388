/*
 * Validates a phone number, asks the server for a confirmation code for it, and on a successful
 * reply swaps in VerifyPayment. Amount, phone and type come in as fragment arguments in onCreate
 * and go out again through replace. Both the next screen and the back destination therefore get
 * the same three values. The server's reply is handled in onDismiss, which acts only when the
 * finished request was SendConfirmNum.
 */
package fenrovan.com.onisplus.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.activity.PaymentActivity;
import fenrovan.com.onisplus.utils.ServerResponse;
import fenrovan.com.onisplus.view.CustomEditText;
import fenrovan.com.onisplus.view.RippleView;

import java.util.regex.Pattern;

/**
 * Licence payment by phone: takes the phone number, asks the server to send the confirmation code
 * to it, then moves on to VerifyPayment with amount, phone and type.
 */
public class LicenseVerifyPhone extends CustomFragment {

    /**
     * These values are carried unchanged between screens. If there are no arguments at all, amount
     * and phone stay null and type stays 0, not the -1 used when a bundle lacks the key.
     */
    String amount;
    String phone;
    int type;

    CustomEditText phoneNumber;
    RippleView send, finish;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            amount = args.getString("amount", "");
            phone = args.getString("phone", null);
            type = args.getInt("type", -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_license_verify_phone, container, false);
        phoneNumber = (CustomEditText) v.findViewById(R.id.phoneNumber);
        send = (RippleView) v.findViewById(R.id.send);
        finish = (RippleView) v.findViewById(R.id.finish);
        // A phone coming back from VerifyPayment wins over the user's own number.
        phoneNumber.setText(phone != null ? phone : app.getUserData().getPhoneNum());
        // Both buttons report to onComplete, which tells them apart by view id.
        send.setOnRippleCompleteListener(this);
        finish.setOnRippleCompleteListener(this);

        main = (PaymentActivity) getActivity();
        main.setOnBackPressedListener(this);
        loading_layout = (RelativeLayout) v.findViewById(R.id.loadingScreen);
        serverResponse = new ServerResponse(this);
        animationFadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
        animationFadeOut.setAnimationListener(this);
        return v;
    }

    @Override
    public void onComplete(RippleView view) {
        switch (view.getId()) {
            case R.id.send:
                // Accepts exactly eight digits whose first digit is 7, 8 or 9. "99112233" passes,
                // "12345678" fails on its first digit, and a nine-digit number fails on length.
                if (Pattern.compile("^([789]{1}[0-9]{7})$").matcher(phoneNumber.getText().toString()).matches()) {
                    // The number is stored before the request, so replace later puts the number
                    // that was actually sent into VerifyPayment's arguments.
                    phone = phoneNumber.getText().toString();
                    sendRequest(service.SendConfirmNum(app.getUserData().getUsername(), phone));
                } else
                    dialog.DialogCreate(0, "Утасны дугаар буруу байна.");
                break;
            case R.id.finish:
                onBackPressed();
                break;
        }
    }

    /**
     * Back returns to LicenseByUnit with the same amount and type.
     */
    @Override
    public void onBackPressed() {
        replace(new LicenseByUnit());
    }

    /**
     * Used both by back navigation and on success. The new fragment gets the current amount, phone
     * and type, then takes main_parent's place in the activity.
     */
    private void replace(Fragment f) {
        Bundle bundle = new Bundle();
        bundle.putString("amount", amount);
        bundle.putString("phone", phone);
        bundle.putInt("type", type);
        f.setArguments(bundle);
        FragmentTransaction ft = main.getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.main_parent, f).commit();
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        // Replies to other requests are ignored here, and a failed reply that has no message shows
        // nothing.
        if (isSuccess && data != null && URL.contains("/api/License/SendConfirmNum/")) {
            if (data.getSuccess())
                replace(new VerifyPayment());
            else if (data.getMessage() != null)
                dialog.DialogCreate(0, data.getMessage());
        }
    }
}
