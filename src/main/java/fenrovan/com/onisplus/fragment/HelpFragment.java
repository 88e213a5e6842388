/*
 * Help menu whose four ripple buttons each open a separate screen by calling startSpecificActivity
 * on the host activity.
 */
package fenrovan.com.onisplus.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.activity.CommentActivity;
import fenrovan.com.onisplus.activity.ContactActivity;
import fenrovan.com.onisplus.activity.InformationActivity;
import fenrovan.com.onisplus.activity.LegalInformationActivity;
import fenrovan.com.onisplus.activity.MainActivity;
import fenrovan.com.onisplus.view.RippleView;

public class HelpFragment extends CustomFragment {

    RippleView rv_contact;
    RippleView rv_information;
    RippleView rv_customer_service_condition;
    RippleView rv_commentation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help, container, false);
        // The cast requires the host to be MainActivity. main is the object onComplete uses to
        // start each screen.
        main = (MainActivity) getActivity();

        rv_contact          = (RippleView) view.findViewById(R.id.rv_contact);
        rv_information      = (RippleView) view.findViewById(R.id.rv_information);
        rv_customer_service_condition      = (RippleView) view.findViewById(R.id.rv_customer_service_condition);
        rv_commentation     = (RippleView) view.findViewById(R.id.rv_commentation);

        // Registering this fragment routes each button's completion to onComplete below, which
        // tells the four buttons apart by view id.
        rv_contact.setOnRippleCompleteListener(this);
        rv_information.setOnRippleCompleteListener(this);
        rv_customer_service_condition.setOnRippleCompleteListener(this);
        rv_commentation.setOnRippleCompleteListener(this);
        return view;
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // The inherited onComplete is empty, so this call adds no behaviour.
        super.onComplete(rippleView);
        // Any id other than the four registered buttons falls to default and is ignored.
        switch (rippleView.getId()){
            case R.id.rv_contact:
                main.startSpecificActivity(ContactActivity.class);
                break;
            case R.id.rv_information:
                main.startSpecificActivity(InformationActivity.class);
                break;
            case R.id.rv_customer_service_condition:
                main.startSpecificActivity(LegalInformationActivity.class);
                break;
            case R.id.rv_commentation:
                main.startSpecificActivity(CommentActivity.class);
                break;
            default:
                break;
        }
    }
}
