/*
 * Shows the store settings menu and opens the store information, bank account or user screen for
 * the tapped row through MainActivity.start_activity. It assumes the host activity is a
 * MainActivity, because the cast in onCreateView fails otherwise.
 */
package fenrovan.com.onisplus.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.activity.BankAccountSettingAccount;
import fenrovan.com.onisplus.activity.MainActivity;
import fenrovan.com.onisplus.activity.StoreInformation;
import fenrovan.com.onisplus.activity.UserActivity;
import fenrovan.com.onisplus.view.RippleView;

public class StoreFragment extends CustomFragment{

	/**
	 * Held so onComplete can start activities from the host.
	 */
	MainActivity main;
	RippleView store,user,account;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_store,container,false);
		
		main=(MainActivity)getActivity();
		store=(RippleView) view.findViewById(R.id.storeInformation);
		user=(RippleView) view.findViewById(R.id.user);
		account=(RippleView) view.findViewById(R.id.account);
		store.setOnRippleCompleteListener(this);
		user.setOnRippleCompleteListener(this);
		account.setOnRippleCompleteListener(this);
		return view;
	}

	@Override
	public void onComplete(RippleView rippleView) {
		switch (rippleView.getId()) {
		case R.id.storeInformation:
			main.start_activity(new Intent(main, StoreInformation.class));
			break;
		case R.id.account:
			main.start_activity(new Intent(main, BankAccountSettingAccount.class));
			break;
		case R.id.user:
			main.start_activity(new Intent(main,UserActivity.class));
			break;
		default:
			break;
		}
	}
}
