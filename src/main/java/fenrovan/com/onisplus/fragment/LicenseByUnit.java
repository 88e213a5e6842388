/*
 * First payment screen for a per-unit license. It shows the store, user name, phone and amount,
 * and passes the amount and type on to LicenseVerifyPhone when pay is pressed. The host must be
 * PaymentActivity; back presses and the finish button both close that activity.
 */
package fenrovan.com.onisplus.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.activity.PaymentActivity;
import fenrovan.com.onisplus.app.App;
import fenrovan.com.onisplus.entity.UserData;
import fenrovan.com.onisplus.utils.ServerResponse;
import fenrovan.com.onisplus.view.CustomTextView;
import fenrovan.com.onisplus.view.RippleView;

public class LicenseByUnit extends CustomFragment {

    CustomTextView storeName;
    CustomTextView transaction;
    CustomTextView phone;
    CustomTextView price;
    CustomTextView currency;
    RippleView btnPay;
    RippleView finish;
    String amount;
    int    type;
    UserData user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null){
            if (arguments.containsKey("amount"))
                amount     = arguments.getString("amount","0");
            // Without the key, type keeps the field default 0. The -1 default applies only if the
            // stored value is not an int.
            if (arguments.containsKey("type"))
                type    = arguments.getInt("type",-1);
            Log.v("type2",""+type);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_license_by_unit, container, false);
        storeName = (CustomTextView) view.findViewById(R.id.storeName);
        phone         = (CustomTextView) view.findViewById(R.id.phone);
        price         = (CustomTextView) view.findViewById(R.id.price);
        currency      = (CustomTextView) view.findViewById(R.id.currency);
        transaction   = (CustomTextView) view.findViewById(R.id.transaction);
        btnPay        = (RippleView) view.findViewById(R.id.btnPay);
        finish        = (RippleView) view.findViewById(R.id.finish);

        user = App.getInstance().getUserData();
        storeName.setText(user.getStoreName());
        transaction.setText(user.getUsername());
        price.setText(amount);
        phone.setText(user.getPhoneNum());

        btnPay.setOnRippleCompleteListener(this);
        finish.setOnRippleCompleteListener(this);
        main        = (PaymentActivity) getActivity();
        // Registers this fragment with the host for back presses, so onBackPressed below closes
        // the activity.
        main.setOnBackPressedListener(this);
        // The inherited loader, reply callback and fade-out are prepared the same way as in the QR
        // payment screen.
        loading_layout          = (RelativeLayout) view.findViewById(R.id.loadingScreen);
        serverResponse          = new ServerResponse(this);
        animationFadeOut        = AnimationUtils.loadAnimation(getContext(),R.anim.fadeout);
        animationFadeOut.setAnimationListener(this);

        return view;
    }

    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()){
            case R.id.btnPay:
                // Replacing the main_parent container swaps this screen for the phone check, with
                // amount and type passed on unchanged; the transaction is not added to the back
                // stack.
                FragmentTransaction ft = main.getSupportFragmentManager().beginTransaction();
                Bundle arguments = new Bundle();
                arguments.putString("amount",amount);
                arguments.putInt("type",type);
                LicenseVerifyPhone mFragment = new LicenseVerifyPhone();
                mFragment.setArguments(arguments);
                ft.replace(R.id.main_parent, mFragment).commit();
                break;
            case R.id.finish:
                main.finish_activity();
                break;
            default:

                break;
        }
    }

    /**
     * Runs through the listener set in onCreateView rather than through the fragment's own back
     * handling.
     */
    @Override
    public void onBackPressed() {
        main.finish_activity();
    }

}
