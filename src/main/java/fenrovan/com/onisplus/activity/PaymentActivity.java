/*
 * Hosts the license payment screen and puts one of two fragments into it, chosen by the
 * "isUnitPay" extra. The incoming "amount" and "type" extras are passed on to that fragment as
 * arguments. Back presses go to a listener the fragment can register. The fragment ends the flow
 * through finishPaymentActivitySuccess.
 */
package fenrovan.com.onisplus.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.fragment.LicenseByAccount;
import fenrovan.com.onisplus.fragment.LicenseByUnit;

public class PaymentActivity extends CustomCompatActivity {
    String amount;
    /**
     * -1 means the intent carried no "type" extra; it is passed on to the fragment unchanged.
     */
    int type = -1;
    boolean isUnitPay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_activity);

        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("amount")) {
                amount = getIntent().getExtras().getString("amount");
            }
            type = getIntent().getExtras().getInt("type", -1);
            // A missing "isUnitPay" key reads as false, so the account-based fragment is the
            // default.
            isUnitPay = getIntent().getExtras().getBoolean("isUnitPay");
        }

        final FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("amount", amount);
        bundle.putInt("type", type);

        // Both branches replace the content of main_parent, so recreating the activity swaps the
        // fragment rather than stacking a second one.
        if(isUnitPay){
            LicenseByUnit units = new LicenseByUnit();
            units.setArguments(bundle);
            ft.replace(R.id.main_parent, units);
        }else{
            LicenseByAccount account = new LicenseByAccount();
            account.setArguments(bundle);
            ft.replace(R.id.main_parent, account);
        }
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        // super is never called, so while no listener is set the back button does nothing.
        if (onBackPressedListener != null)
            onBackPressedListener.onBackPressed();
    }

    public void finishPaymentActivitySuccess() {
        // RESULT_OK carries no data Intent, so the caller learns only that the payment finished.
        setResult(RESULT_OK);
        finish_activity();
    }
}
