/*
 * Takes a 5-digit code the user received by phone, confirms it with the server and then places a
 * license order. A successful confirm response triggers the order request from onDismiss, and a
 * successful order shows a result dialog whose acknowledgement closes the activity. Leaving
 * through the finish button or back replaces this screen with LicenseVerifyPhone, handing it the
 * same amount, phone and type.
 */
package fenrovan.com.onisplus.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.activity.PaymentActivity;
import fenrovan.com.onisplus.app.App;
import fenrovan.com.onisplus.utils.ServerResponse;
import fenrovan.com.onisplus.view.CustomEditText;
import fenrovan.com.onisplus.view.CustomTextView;
import fenrovan.com.onisplus.view.RippleView;

public class VerifyPayment extends CustomFragment {
	
	/**
	 * Amount, phone and type come from the fragment arguments and are passed on unchanged when
	 * going back.
	 */
	String amount;
	String phone;
	int type;


	CustomTextView verifyPhoneNumber;
	CustomEditText verificationCode;
	RippleView verify, finish;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		
		// Phone and type are read only when amount is present; without amount, phone stays null
		// and type stays 0.
		if(args != null) {
			if(args.containsKey("amount")) {
				amount = args.getString("amount", "");
				
				if(args.containsKey("phone")) {
					phone = args.getString("phone", "");
				}


				if(args.containsKey("type")) {
					// -1 is the fallback only when the key exists but holds no int.
					type = args.getInt("type", -1);
				}
			}
		} 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_verify_payment, container, false);
		
		verifyPhoneNumber = (CustomTextView) v.findViewById(R.id.verifyPhoneNumber);
		verificationCode = (CustomEditText) v.findViewById(R.id.verificationCode);
		
		verify = (RippleView) v.findViewById(R.id.verify);
		finish = (RippleView) v.findViewById(R.id.finish);
		
		verifyPhoneNumber.setText("*** Та " + phone + " дугаарт ирсэн 5 оронтой кодыг оруулж баталгаажуулалт хийнэ үү.");
		
		verify.setOnRippleCompleteListener(this);
		finish.setOnRippleCompleteListener(this);
		
		main = (PaymentActivity) getActivity();
		// Registering here routes the activity's back press to onBackPressed below.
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
		case R.id.verify:
			approveConfirmNumberRequest();
			break;
			
		case R.id.finish:
			finishVerifyPayment();
			break;

		default:
			break;
		}
	}
	
	/**
	 *  
	 *  Баталгаажуулах дугаар ирж, ямар ч үйлдэл хийхгүй болон захиалга цуцлах момент
	 *  
	 */
	private void finishVerifyPayment() {
		FragmentTransaction ft = main.getSupportFragmentManager().beginTransaction();
		
		Bundle bundle = new Bundle();
		bundle.putString("amount", amount);
		bundle.putString("phone", phone);
		bundle.putInt("type", type);
		
		LicenseVerifyPhone f = new LicenseVerifyPhone();
		f.setArguments(bundle);
		
		ft.replace(R.id.main_parent, f).commit();
	}
	
	@Override
	public void onBackPressed() {
		finishVerifyPayment();
	}
	
	/**
	 *  
	 *  Баталгаажуулах дугаар зөв эсэхийг шалгаж байна эсэхйиг шалгах
	 *  
	 */
	private void approveConfirmNumberRequest() {
		// The checks run in order: empty, then length exactly 5, then numeric parse; each failure
		// shows its own error dialog and sends nothing.
		if(!verificationCode.getText().toString().isEmpty()) {
			if(verificationCode.getText().toString().length() == 5) {
				try {
					Integer.parseInt(verificationCode.getText().toString());
					// The parse result is discarded; it only rejects non-numeric input such as
					// 12a45 before the code is sent with the current username.
					sendRequest(service.ApproveConfirmNum(App.getInstance().getUserData().getUsername(), verificationCode.getText().toString()));
				} catch (NumberFormatException e) {
					dialog.DialogCreate(0, "Баталгаажуулах дугаар буруу байна.");
				}
			} else {
				dialog.DialogCreate(0, "Баталгаажуулах дугаар 5 оронтой байна.");
			}
		} else {
			dialog.DialogCreate(0, "Баталгаажуулах дугаар оруулаагүй байна.");
		}
	}
	
	@Override
	public void onDialogResult() {
		// Closes the payment activity; the only with-result dialog created here is the one shown
		// after a successful order.
		main.finish_activity();
	}
	
	@Override
	public void onDismiss() {
		super.onDismiss();
		
		if(isSuccess) {
			
			// check data
			if(data != null) {
				
				if (data.getSuccess()) {
					
					// баталгаажуулах дугаар амжилттай.
					if(URL.contains("/api/License/ApproveConfirmNum/")) {
						
						sendRequest(service.LicenseMobile(App.getInstance().getUserData().getUsername(), amount.replaceAll(",", ""), type));
						
					// захиалга амжилттай
					} else if(URL.contains("/api/License/LicenseMobile/")) {
					
						if(data.getMessage() != null) {
							dialog.DialogCreateWithResult(1, data.getMessage());
						}
						
					}
					
				} else {
					
					// Any unsuccessful response shows the server's message, when one is given.
					if(data.getMessage() != null) {
						dialog.DialogCreate(0, data.getMessage());
					}
				}
			}
		} 
		
	}
	
}
