/*
 * Shows the licence days left and starts a payment for the chosen plan. The spinner's labels come
 * from license_plans and the prices from license_amounts, matched by position, so the amounts
 * array must be at least as long as the plans array. getDuration runs when the view is created and
 * again after PaymentActivity returns RESULT_OK. onDismiss then writes the day count from its
 * reply.
 */
package fenrovan.com.onisplus.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.activity.MainActivity;
import fenrovan.com.onisplus.activity.PaymentActivity;
import fenrovan.com.onisplus.utils.ServerResponse;
import fenrovan.com.onisplus.view.CustomTextView;
import fenrovan.com.onisplus.view.RippleView;

/**
 * Settings licence tab: days left, a plan from the fixed list in the resources, and the two ways
 * to pay for it (by phone or by QPay) in PaymentActivity. The plan's type is its position + 1.
 */
public class LicenseFragment extends CustomFragment {

    CustomTextView tv_license_days, tv_amount;
    Spinner sp_plan;
    RippleView rv_pay_unit, rv_pay_account;
    String[] amounts;
    /**
     * Tags the payment activity's result so that onActivityResult reacts only to it.
     */
    final int PAYMENT_REQUEST_CODE = 200;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_license, container, false);
        // The fragment must be hosted by MainActivity, otherwise this cast throws.
        main = (MainActivity) getActivity();
        tv_license_days = (CustomTextView) view.findViewById(R.id.tv_license_days);
        tv_amount = (CustomTextView) view.findViewById(R.id.tv_amount);
        sp_plan = (Spinner) view.findViewById(R.id.sp_plan);
        rv_pay_unit = (RippleView) view.findViewById(R.id.rv_pay_unit);
        rv_pay_account = (RippleView) view.findViewById(R.id.rv_pay_account);

        amounts = getResources().getStringArray(R.array.license_amounts);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(main, R.layout.spinner_selected_item, getResources().getStringArray(R.array.license_plans));
        adapter.setDropDownViewResource(R.layout.spinner_item);
        sp_plan.setAdapter(adapter);
        sp_plan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Shows the amount at the same position with a ₮ sign; for example, 5000 shows as
                // "5000₮".
                tv_amount.setText(amounts[i] + "₮");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
        rv_pay_unit.setOnRippleCompleteListener(this);
        rv_pay_account.setOnRippleCompleteListener(this);

        // loading_layout and serverResponse are set before getDuration, since sendRequest uses
        // both.
        loading_layout = (RelativeLayout) view.findViewById(R.id.loadingScreen);
        serverResponse = new ServerResponse(this);
        animationFadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
        animationFadeOut.setAnimationListener(this);

        getDuration();
        return view;
    }

    void getDuration() {
        sendRequest(service.getDuration());
    }

    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()) {
            // Both pay buttons build the same intent, told apart only by isUnitPay; the amount
            // goes as the resource string itself.
            case R.id.rv_pay_unit:
            case R.id.rv_pay_account:
                Intent intent = new Intent(main, PaymentActivity.class);
                intent.putExtra("amount", amounts[sp_plan.getSelectedItemPosition()]);
                intent.putExtra("type", sp_plan.getSelectedItemPosition() + 1);
                intent.putExtra("isUnitPay", rippleView.getId() == R.id.rv_pay_unit);
                start_activity_result(intent, PAYMENT_REQUEST_CODE);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a completed payment refreshes the days; a cancelled one leaves the shown value.
        if (requestCode == PAYMENT_REQUEST_CODE && resultCode == Activity.RESULT_OK)
            getDuration();
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        // Replies for other URLs, and failed ones, are ignored here.
        if (isSuccess && data != null && URL.contains("/api/License/getDuration")) {
            if (data.getSuccess()) {
                // A success with a null value leaves the previous day count on screen.
                if (data.getValue() != null) {
                    // Cut at '.' as MainActivity does: "30.0" shows 30.
                    String value = data.getValue().toString();
                    if (value.contains("."))
                        value = value.substring(0, value.indexOf('.'));
                    tv_license_days.setText(value + " хоног");
                }
            } else if (data.getMessage() != null) {
                // A failure without a message shows nothing.
                dialog.DialogCreate(0, data.getMessage());
            }
        }
    }
}
