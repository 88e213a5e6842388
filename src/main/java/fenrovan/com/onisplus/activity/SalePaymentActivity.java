/*
 * Hosts SalePaymentFragment in main_parent and forwards the "saleItems" extra to it as an argument
 * under the same key, or an empty string when there are no extras.
 */
package fenrovan.com.onisplus.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.fragment.SalePaymentFragment;

public class SalePaymentActivity extends CustomCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_payment);
        String saleItems = "";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            saleItems = extras.getString("saleItems");
        }
        SalePaymentFragment fragment = new SalePaymentFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("saleItems", saleItems);
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.main_parent, fragment).commit();
    }

    @Override
    public void onBackPressed() {

        // super is not called, so back closes nothing unless the listener does, and does nothing
        // when no listener is set.
        if (onBackPressedListener != null)
            onBackPressedListener.onBackPressed();
    }
}
