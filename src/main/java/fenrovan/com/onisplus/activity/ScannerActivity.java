/*
 * Reads one barcode with the camera and returns its text to the caller. decodeSingle registers a
 * callback for a single result, and the camera runs only between onResume and onPause, following
 * the activity lifecycle. Leaving by back or by the rv_back button finishes without setResult, so
 * the caller gets RESULT_CANCELED.
 */
package fenrovan.com.onisplus.activity;

import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.view.RippleView;

import java.util.List;

/**
 * Camera scanner used when Play Services is missing. The first code read is returned as RESULT_OK
 * with the "barcode" extra.
 */
public class ScannerActivity extends CustomCompatActivity {

    DecoratedBarcodeView barcodeView;
    RippleView rv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        barcodeView = findViewById(R.id.barcode_scanner);
        rv_back = findViewById(R.id.rv_back);
        rv_back.setOnRippleCompleteListener(this);
        barcodeView.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                // A result without text is ignored and nothing is returned.
                if (result.getText() != null) {
                    setResult(RESULT_OK, new Intent().putExtra("barcode", result.getText()));
                    finish_activity();
                }
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {}
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera preview starts here and is released in onPause, so it runs only while the
        // screen is in front.
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    @Override
    public void onComplete(RippleView rippleView) {
        finish_activity();
    }

    @Override
    public void onBackPressed() {
        finish_activity();
    }
}
