// Stand-in for com.google.android.gms.vision.barcode.Barcode (play-services-vision; not served by the registries used).
package com.google.android.gms.vision.barcode;

public class Barcode {
    public String rawValue;

    public Barcode(String rawValue) {
        this.rawValue = rawValue;
    }
}
