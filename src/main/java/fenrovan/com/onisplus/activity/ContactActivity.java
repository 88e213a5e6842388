/*
 * Shows a contact page with a back button as its only control; the back button and the system back
 * key both close the screen through finish_activity.
 */
package fenrovan.com.onisplus.activity;

import android.os.Bundle;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.view.RippleView;

public class ContactActivity extends CustomCompatActivity {
    RippleView rv_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        rv_back = findViewById(R.id.rv_back);

        rv_back.setOnRippleCompleteListener(this);
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // The inherited handler runs first, and the back button is then handled here.
        super.onComplete(rippleView);
        switch (rippleView.getId()){
            case R.id.rv_back:
                finish_activity();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish_activity();
    }
}
