// Stand-in for com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScanner (camera scanner; library on no registry).
package com.edwardvanraak.materialbarcodescanner;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * No camera here: a scan "reads" nextCode, which a run or test sets. null means nothing is read.
 */
public class MaterialBarcodeScanner {
    private static final int RC_HANDLE_CAMERA_PERM = 2;
    public static volatile String nextCode;
    private final MaterialBarcodeScannerBuilder builder;

    public interface OnResultListener {
        void onResult(Barcode barcode);
    }

    MaterialBarcodeScanner(MaterialBarcodeScannerBuilder builder) {
        this.builder = builder;
    }

    public void startScan() {
        Activity activity = builder.activity;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, RC_HANDLE_CAMERA_PERM);
            return;
        }
        // Where the library opens a camera screen, this stub returns at once and hands the static
        // nextCode to the listener on the main thread.
        final String code = nextCode;
        final OnResultListener listener = builder.resultListener;
        if (code == null || listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(new Barcode(code));
            }
        });
    }
}
