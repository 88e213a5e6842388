/*
 * Shows a static legal-information layout whose only action is closing the screen.
 */
package fenrovan.com.onisplus.activity;

import android.os.Bundle;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.view.RippleView;

public class LegalInformationActivity extends CustomCompatActivity {

    RippleView rv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal_information);
        rv_back = findViewById(R.id.rv_back);
        rv_back.setOnRippleCompleteListener(this);

    }
    /**
     * Only the back ripple is registered, so this id check is the sole path to closing.
     */
    @Override
    public void onComplete(RippleView rippleView) {
        super.onComplete(rippleView);
        if (rippleView.getId() == R.id.rv_back) {
            finish_activity();
        }
    }

    /**
     * The hardware back key closes the screen the same way as the on-screen button.
     */
    @Override
    public void onBackPressed() {
        finish_activity();
    }
}
