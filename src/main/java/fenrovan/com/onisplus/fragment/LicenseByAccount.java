/*
 * Payment screen that requests a license QR code as soon as its view is built and shows the
 * returned image. The amount argument is both shown and sent, and the user name comes from App's
 * user data. After the inherited parsing, onDismiss turns a successful reply from the license QR
 * endpoint into QRCodeData and a bitmap. The pay button opens that data's payment URL, and finish
 * closes the host activity.
 */
package fenrovan.com.onisplus.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.activity.PaymentActivity;
import fenrovan.com.onisplus.app.App;
import fenrovan.com.onisplus.entity.QRCodeData;
import fenrovan.com.onisplus.entity.UserData;
import fenrovan.com.onisplus.utils.ServerResponse;
import fenrovan.com.onisplus.view.CustomTextView;
import fenrovan.com.onisplus.view.RippleView;

public class LicenseByAccount extends CustomFragment {

    ImageView QRCode;
    CustomTextView storeName;
    CustomTextView transaction;
    CustomTextView price;
    CustomTextView currency;
    RippleView btnPay;
    RippleView finish;

    String amount;
    UserData user;
    QRCodeData qrCodeData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null){
            // The "0" default of getString applies only when the key is present but maps to null;
            // without the key, amount stays null.
            if (arguments.containsKey("amount"))
                amount     = arguments.getString("amount","0");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_license_by_account, container, false);
        storeName     = (CustomTextView) view.findViewById(R.id.storeName);
        price         = (CustomTextView) view.findViewById(R.id.price);
        currency      = (CustomTextView) view.findViewById(R.id.currency);
        transaction   = (CustomTextView) view.findViewById(R.id.transaction);
        btnPay        = (RippleView) view.findViewById(R.id.btnPay);
        finish        = (RippleView) view.findViewById(R.id.finish);
        QRCode        = (ImageView) view.findViewById(R.id.QRCode);

        user = App.getInstance().getUserData();
        transaction.setText(user.getUsername());
        price.setText(amount);

        btnPay.setOnRippleCompleteListener(this);
        finish.setOnRippleCompleteListener(this);
        // main, loading_layout and serverResponse must be set before the request below, because
        // sendRequest uses all three. The fade-out's end is what passes the reply on to onDismiss.
        main        = (PaymentActivity) getActivity();
        loading_layout          = (RelativeLayout) view.findViewById(R.id.loadingScreen);
        serverResponse          = new ServerResponse(this);
        animationFadeOut        = AnimationUtils.loadAnimation(getContext(),R.anim.fadeout);
        animationFadeOut.setAnimationListener(this);
        InsertLicenseByQrCode();
        return view;
    }

    void InsertLicenseByQrCode(){
        // Thousands separators are stripped before sending, so "1,000" is sent as "1000".
        sendRequest(service.InsertLicenseByQrCode(amount.replaceAll(",","")));
    }

    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()){
            case R.id.btnPay:
                // Pressing pay does nothing until a QR reply has been parsed into qrCodeData.
                if (qrCodeData != null) {
                    if (qrCodeData != null)
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(qrCodeData.getQPay_url())));
                }
                break;
            case R.id.finish:
               main.finish_activity();
                break;
            default:

                break;
        }
    }


    @Override
    public void onDismiss() {
        super.onDismiss();
        // isSuccess and URL were just set by super.onDismiss; only replies from the license QR
        // endpoint are handled here.
        if (isSuccess) {
            if (URL.contains("/api/License/InsertLicenseByQrCode/")){
                if (data != null) {
                    if (data.getSuccess()) {
                        if (data.getValue() != null) {
                            JsonElement jsonElement = new Gson().toJsonTree(data.getValue());
                            JsonObject object = jsonElement.getAsJsonObject();
                            qrCodeData = new Gson().fromJson(object, QRCodeData.class);
                            // The image arrives as Base64 text. If the bytes do not form an image,
                            // decodeByteArray returns null and the view is cleared.
                            byte[] decodedString = Base64.decode(qrCodeData.getQPay_QRimage(), Base64.DEFAULT);
                            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            QRCode.setImageBitmap(decodedByte);
                        }
                    } else if (data.getMessage() != null) {
                        dialog.DialogCreate(0, data.getMessage());
                    }
                }
            }
        }
    }
}
