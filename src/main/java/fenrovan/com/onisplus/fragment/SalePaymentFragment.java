/*
 * Drives the payment step of a sale. It rebuilds the sale from JSON arguments, totals the item
 * prices after percentage discounts, and lets the user record cash and MostMoney payments through
 * activities started for a result. The saleCom object holds the state that all the methods share.
 * getAmount is the discounted total, the setters hold the capped cash and non-cash amounts, and
 * cashAMount_local and nonCashAmount_local keep what was actually tendered so change can be shown.
 * Each result updates those amounts, then calculatePay refreshes the paid and change labels. pay
 * serializes the sale and replaces this fragment with SaleBillFragment.
 */
package fenrovan.com.onisplus.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.activity.MostMoneyActivity;
import fenrovan.com.onisplus.activity.PaymentInCashActivity;
import fenrovan.com.onisplus.activity.PaymentInMostMoneyActivity;
import fenrovan.com.onisplus.activity.SalePaymentActivity;
import fenrovan.com.onisplus.entity.MostResponse;
import fenrovan.com.onisplus.entity.SaleCom;
import fenrovan.com.onisplus.entity.SaleData;
import fenrovan.com.onisplus.entity.SaleItem;
import fenrovan.com.onisplus.entity.SaleNonCashDetail;
import fenrovan.com.onisplus.utils.ServerResponse;
import fenrovan.com.onisplus.view.CustomTextView;
import fenrovan.com.onisplus.view.RippleView;

import java.lang.reflect.Type;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class SalePaymentFragment extends CustomFragment {

	ArrayList<SaleItem> saleItems;
	RippleView finish, cash, mostMoney, btnPay;
	float total_discount, total_price;
	CustomTextView total_cash, pay, repay, price_cash, price_mm;
	SaleCom saleCom;
	SaleData saleData;
	ArrayList<SaleNonCashDetail> saleNonCashDetails;
	MostResponse mostResponse;
	int PAYMENT_IN_CASH_REQUEST_CODE = 100, PAYMENT_IN_MOST_MONEY_REQUEST_CODE = 101;
	String itemsString = "", saleDataString = "";

	/**
	 * Only stores the raw JSON strings here; a saleData argument is parsed at once so onCreateView
	 * can tell a sale in progress from a new one.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey("saleItems")) {
				itemsString = bundle.getString("saleItems");
			}

			saleNonCashDetails=new ArrayList<>();
			if (bundle.containsKey("saleData")) {
				saleDataString = bundle.getString("saleData");
				JsonParser jsonParser=new JsonParser();
				JsonElement jsonElement=jsonParser.parse(saleDataString);
				Gson gson=new Gson();
				saleData=gson.fromJson(jsonElement,SaleData.class);
			}

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_activity_sale, container, false);

		main = (SalePaymentActivity) getActivity();
		main.setOnBackPressedListener(this);
		finish = (RippleView) view.findViewById(R.id.finish);
		cash = (RippleView) view.findViewById(R.id.cash);
		mostMoney = (RippleView) view.findViewById(R.id.mostMoney);
		total_cash = (CustomTextView) view.findViewById(R.id.total_cash);
		pay = (CustomTextView) view.findViewById(R.id.pay);
		repay = (CustomTextView) view.findViewById(R.id.repay);
		price_cash = (CustomTextView) view.findViewById(R.id.price_cash);
		price_mm = (CustomTextView) view.findViewById(R.id.price_mm);
		btnPay = (RippleView) view.findViewById(R.id.btnPay);
		finish.setOnRippleCompleteListener(this);
		cash.setOnRippleCompleteListener(this);
		mostMoney.setOnRippleCompleteListener(this);
		btnPay.setOnRippleCompleteListener(this);

		loading_layout = (RelativeLayout) view.findViewById(R.id.loadingScreen);
		serverResponse = new ServerResponse(this);
		animationFadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
		animationFadeOut.setAnimationListener(this);

		JsonParser parser = new JsonParser();
		// With no saleData, a new sale is built from the item list; otherwise the stored sale is
		// reused and its cash and non-cash amounts are shown again.
		if (saleData == null) {
			if (!itemsString.isEmpty()) {
				// The cast requires saleItems to be a JSON array; any other JSON shape throws
				// here.
				JsonArray jsonArray = (JsonArray) parser.parse(itemsString);
				Type typeInputList = new TypeToken<ArrayList<SaleItem>>() {
				}.getType();
				Gson gson = new Gson();
				saleItems = gson.fromJson(jsonArray, typeInputList);
				saleData = new SaleData();
				saleCom = new SaleCom();
				// setSaleComData sets the amount only when user data exists, so calculatePay then
				// works with whatever amount saleCom holds.
				setSaleComData();
				calculatePay();
			}
		} else {
			saleCom = saleData.getSaleCom();
			saleItems = saleData.getSaleItems();
			saleCom.setAmount(calculateTotalPrice());
			saleCom.setDiscount(total_discount);
			calculatePay();
			price_cash.setText(NumberFormat.getNumberInstance(Locale.US).format(saleCom.getCashAMount()));
			price_mm.setText(NumberFormat.getNumberInstance(Locale.US).format(saleCom.getNonCashAmount()));
		}

		return view;
	}

	/**
	 * Copies the user, store and device identifiers into the new saleCom and sets its amount; with
	 * no user data, saleCom stays unfilled and the total label is not set.
	 */
	void setSaleComData() {
		if (app.getUserData() != null) {
			saleCom.setUserId(app.getUserData().getUserId());
			saleCom.setStoreId(app.getUserData().getStoreId());
			saleCom.setImecode(app.getIMEI());
			saleCom.setAmount(calculateTotalPrice());
		}
	}

	/**
	 * Adds each item's discounted price onto the total_price and total_discount fields without
	 * resetting them first, then shows the total and returns it.
	 */
	float calculateTotalPrice() {
		for (int i = 0; i < saleItems.size(); i++) {
			// Discount is a percentage: amount 200 at 10 gives discount 20, adding 180 to
			// total_price and 20 to total_discount; zero or negative discount adds the full amount.
			float discount = saleItems.get(i).getAmount() * saleItems.get(i).getDiscount() / 100;
			if (discount > 0) {
				total_price += (saleItems.get(i).getAmount() - discount);
			} else
				total_price += saleItems.get(i).getAmount();
			total_discount += discount;
		}
		total_cash.setText(NumberFormat.getNumberInstance(Locale.US).format(total_price));
		return total_price;
	}

	void calculatePay() {
		// Uses the tendered local amounts, not the capped ones, so the paid label shows what the
		// customer handed over.
		float pay_tmp = saleCom.cashAMount_local + saleCom.nonCashAmount_local;

		pay.setText(NumberFormat.getNumberInstance(Locale.US).format(pay_tmp));
		calculateRepay();
	}

	void calculateRepay() {
		// Example: amount 1000, cash tendered 800 and non-cash 300 give change 100; an
		// underpayment shows 0 instead of a negative number.
		float repay_tmp = saleCom.cashAMount_local + saleCom.nonCashAmount_local - saleCom.getAmount();

		if (repay_tmp >= 0)
			repay.setText(NumberFormat.getNumberInstance(Locale.US).format(repay_tmp));
		else
			repay.setText(NumberFormat.getNumberInstance(Locale.US).format(0));
	}

	@Override
	public void onComplete(RippleView rippleView) {
		switch (rippleView.getId()) {
		case R.id.finish:
			finishSalePayment();
			break;
		case R.id.cash:
			if (saleCom != null){
				Intent intent = new Intent(getActivity(), PaymentInCashActivity.class);
				intent.putExtra("pay", saleCom.cashAMount_local);
				// The amount still due in cash is the total minus non-cash payments, floored at
				// zero: a total of 1000 with 300 non-cash sends 700.
				intent.putExtra("amount", (long) ((saleCom.getAmount() - saleCom.nonCashAmount_local) > 0 ? (saleCom.getAmount() - saleCom.nonCashAmount_local) : 0));
				start_activity_result(intent, PAYMENT_IN_CASH_REQUEST_CODE);
			}

			break;
		case R.id.mostMoney:
			// The MostMoney payment screen opens only after the merchant id request answers, in
			// onDismiss.
			merchantID();
			break;
		case R.id.btnPay:
			pay();
			break;
		default:
			break;
		}
	}

	private void pay() {
		if (saleData != null) {
			//save sale com
			//start bill Fragment
			FragmentTransaction fragmentTransaction = main.getSupportFragmentManager().beginTransaction();
			Bundle bundle = new Bundle();
			SaleBillFragment billFragment = new SaleBillFragment();
			if (!repay.getText().toString().isEmpty())
				saleCom.setRepay((long) Double.parseDouble(repay.getText().toString().replaceAll(",", "")));
			saleCom.setDiscount(total_discount);
			saleData.setSaleCom(saleCom);
			saleData.setSaleItems(saleItems);
			// Any shortfall is booked as cash so the bill balances: amount 1000, non-cash 300 and
			// cash 500 leave 200 unpaid, and cash becomes 700.
			float unpaid = saleCom.getAmount() - (saleCom.getNonCashAmount() + saleCom.getCashAMount());
			if (unpaid > 0){
				saleCom.setCashAMount((saleCom.getCashAMount()+unpaid));
			}
			bundle.putString("saleData", new Gson().toJson(saleData));
			// itemsString is passed on unchanged next to the serialized sale.
			bundle.putString("saleItems", itemsString);
			billFragment.setArguments(bundle);
			fragmentTransaction.replace(R.id.main_parent, billFragment).commit();
		}
	}

	private void finishSalePayment() {
		// Leaving directly is allowed only when no non-cash payment has been recorded; otherwise a
		// warning dialog is shown instead.
		if (saleData.getSaleNonCashDetails().size() == 0)
			main.finish_activity();
		else
			dialog.DialogCreate(0, getResources().getString(R.string.WARNING_TRANSACTION));
	}

	@Override
	public void onBackPressed() {
		finishSalePayment();
	}

	@Override
	public void onDialogResult() {

	}

	private void showMessage(String message) {
		dialog.VerifyDialog(0, "", message);
	}

	@Override
	public void verify() {
		Intent intent = new Intent(main, MostMoneyActivity.class);
		start_activity_result(intent, PAYMENT_IN_MOST_MONEY_REQUEST_CODE);
	}

	private void merchantID() {
		sendRequest(service.GetMerchantId());
	}

	@Override
	public void onDismiss() {
		super.onDismiss();
		Log.v("SalePaymentFragment", "onDismiss working");
		if (isSuccess) {
			Log.v("API_GET_MERCHANT_ID", URL);
			if (URL.contains("/GetMerchantId")) {
				if (data != null) {
					if (data.getSuccess()) {
						if (data.getValue() != null) {
							JsonElement jsonElement = new Gson().toJsonTree(data.getValue());
							JsonObject jsonObject = jsonElement.getAsJsonObject();
							mostResponse = new Gson().fromJson(jsonObject, MostResponse.class);
							if (mostResponse != null) {
								Intent intent = new Intent(getActivity(), PaymentInMostMoneyActivity.class);
								// pay is the total minus everything tendered and can be negative
								// after an overpayment; amount is what remains beyond cash,
								// floored at zero.
								intent.putExtra("pay", (long) (saleCom.getAmount() - (saleCom.nonCashAmount_local + saleCom.cashAMount_local)));
								intent.putExtra("amount", (long) ((saleCom.getAmount() - saleCom.cashAMount_local) > 0 ? (saleCom.getAmount() - saleCom.cashAMount_local) : 0));
								intent.putExtra("MerchantID", mostResponse.getMerchantId());
								start_activity_result(intent, PAYMENT_IN_MOST_MONEY_REQUEST_CODE);
							}
						}
					} else {
						if (data.getMessage() != null) {

							showMessage(getActivity().getResources().getString(R.string.merchat_verify));
						}
					}
				} else
					Log.v("data", "data null");

			}
		} else
			Log.v("isSuccess", "not success");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results change nothing, and pay defaults to 0 when the extra is missing.
		if (resultCode == Activity.RESULT_OK) {
			long pay = 0;
			if (data != null && data.getExtras().containsKey("pay"))
				pay = data.getLongExtra("pay", 0);

			if (PAYMENT_IN_CASH_REQUEST_CODE == requestCode) {
				// Cash is capped at what the non-cash payments leave unpaid, and the else branch
				// simplifies to total_price minus non-cash. Example: total 1000, non-cash 300 and
				// tendered 800 store cash 700, while cashAMount_local keeps 800.
				float total = total_price - saleCom.getNonCashAmount();
				if (total >= pay)
					saleCom.setCashAMount(pay);
				else
					saleCom.setCashAMount(pay - (pay - total_price + saleCom.getNonCashAmount()));
				saleCom.cashAMount_local = pay;
				price_cash.setText(NumberFormat.getNumberInstance(Locale.US).format(pay));

			} else {
				if (PAYMENT_IN_MOST_MONEY_REQUEST_CODE == requestCode) {

					if (data != null) {
						Bundle bundle = data.getExtras();
						if (bundle.containsKey("detailNum") && bundle.containsKey("amount")) {
							SaleNonCashDetail detail = new SaleNonCashDetail();
							detail.setAmount(bundle.getLong("amount"));
							detail.setDetailNum(bundle.getString("detailNum"));
							// Detail type 1 marks MostMoney payments, and the label below sums
							// only that type.
							detail.setPayTypeId(1);
							saleData.getSaleNonCashDetails().add(detail);
							long mostMoneyTotal = 0;
							for (SaleNonCashDetail det : saleData.getSaleNonCashDetails()) {
								if (det.getPayTypeId() == 1)
									mostMoneyTotal += det.getAmount();
							}
							price_mm.setText(NumberFormat.getNumberInstance(Locale.US).format(mostMoneyTotal));
						} else
							Log.v("bundle", "not contains");
					} else
						Log.v("data", "data null");

				}
				// The non-cash total counts every detail, including ones added by earlier results,
				// and is capped against total_price minus cash the same way cash is capped.
				float nonCashTotal = 0;
				for (SaleNonCashDetail det : saleData.getSaleNonCashDetails()) {
					nonCashTotal += det.getAmount();
				}

				if ((total_price - saleCom.getCashAMount()) >= nonCashTotal)
					saleCom.setNonCashAmount(nonCashTotal);
				else
					saleCom.setNonCashAmount(nonCashTotal - (nonCashTotal - total_price + saleCom.getCashAMount()));
				saleCom.nonCashAmount_local = nonCashTotal;
			}
			// Runs for both request codes so the paid and change labels follow the new amounts.
			calculatePay();
		}
	}
}
