/*
 * Builds and shows the app's modal dialogs for a host that is either an activity or a fragment:
 * each method inflates a layout, wires RippleView buttons and shows an AlertDialog. When a
 * fragment was given, most methods build on its activity and send results to the fragment;
 * otherwise they use the activity. Button presses close dialogs through dismissWithDelay, which
 * posts the dismissal on the shared Handler, and results go back through host callbacks such as
 * onDialogResult, onDialogResultWithParam, verify or selectGoodsClass. Only InformationDialog
 * keeps its dialog in a field, so that closeInformationDialog can close it later.
 */
package fenrovan.com.onisplus.view;

import android.app.AlertDialog;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.activity.CustomCompatActivity;
import fenrovan.com.onisplus.activity.UserActivity;
import fenrovan.com.onisplus.adapter.DeviceListAdapter;
import fenrovan.com.onisplus.entity.GoodsClass;
import fenrovan.com.onisplus.fragment.CustomFragment;
import fenrovan.com.onisplus.fragment.SaleBillFragment;

import java.util.ArrayList;

public class Dialog {

    /**
     * Host used when no fragment was given; with the fragment constructor it holds the fragment's
     * activity, which vatCheck and TanCodeVerifyDialog always use.
     */
    CustomCompatActivity activity;
    /**
     * Null unless the fragment constructor was used; a non-null value steers most dialogs to the
     * fragment's activity and callbacks.
     */
    CustomFragment fragment;
    /**
     * Created with the no-argument constructor, so it binds to the Looper of the constructing
     * thread; construct this class on the UI thread so that delayed dismissals run there.
     */
    Handler handler = new Handler();
    /**
     * Milliseconds that dismissWithDelay waits before closing a dialog.
     */
    final int DISMISS_DELAY = 10;
    /**
     * Replaced at the start of each method that uses it, so no settings carry over from one dialog
     * to the next.
     */
    AlertDialog.Builder dialogBuilder;
    /**
     * Set only by InformationDialog; closeInformationDialog dismisses whichever dialog it set
     * last.
     */
    AlertDialog alert;

    public Dialog(CustomCompatActivity context){
        this.activity = context;
    }
    /**
     * The fragment must be attached: its activity is read once here and cast, and if the fragment
     * is detached, activity is left null.
     */
    public Dialog(CustomFragment context){
        this.fragment = context;
        this.activity = (CustomCompatActivity) context.getActivity();
    }
    public void DialogCreate(int icon, String text){
        LayoutInflater adbInflater;
         // A fragment host builds on the fragment's current activity rather than the cached one,
         // for both the builder context and the inflater.
         if(fragment != null){
             dialogBuilder = new AlertDialog.Builder(fragment.getActivity());
             adbInflater= fragment.getActivity().getLayoutInflater();
         }
         else{
             dialogBuilder = new AlertDialog.Builder(activity);
             adbInflater= activity.getLayoutInflater();
         }
        // Inflated with a null parent because AlertDialog supplies the container through setView.
        View dialogLayout = adbInflater.inflate(R.layout.fragment_alert_dialog, null);
        dialogBuilder.setView(dialogLayout);
        final RippleView button = (RippleView) dialogLayout.findViewById(R.id.alertButton);
        CustomTextView textView = (CustomTextView) dialogLayout.findViewById(R.id.alertMessage);
        textView.setText(text);
        ImageView alertIcon = (ImageView) dialogLayout.findViewById(R.id.alertIcon);
        // Only icon 1 swaps in the check mark; any other value keeps the icon set in the layout.
        if(icon == 1) alertIcon.setImageResource(R.drawable.check_mark);
        final AlertDialog alertDialog = dialogBuilder.create();
        // Runs once the ripple animation completes; it only closes the dialog and reports no
        // result.
        button.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView view) {
                dismissWithDelay(alertDialog);
            }
        });
        // The dialog keeps the default cancelable setting, so the back key can close it too.
        alertDialog.show();
    }
    /**
     * Same as the plain alert, but text is parsed as HTML and the button label is replaced by
     * buttonText.
     */
    public void DialogCreate(int icon, String text, String buttonText){
        LayoutInflater adbInflater;
        if(fragment != null){
            dialogBuilder = new AlertDialog.Builder(fragment.getActivity());
            adbInflater= fragment.getActivity().getLayoutInflater();
        }
        else{
            dialogBuilder = new AlertDialog.Builder(activity);
            adbInflater= activity.getLayoutInflater();
        }
        View dialogLayout = adbInflater.inflate(R.layout.fragment_alert_dialog, null);
        dialogBuilder.setView(dialogLayout);
        final RippleView button = (RippleView) dialogLayout.findViewById(R.id.alertButton);
        CustomTextView textView = (CustomTextView) dialogLayout.findViewById(R.id.alertMessage);
        // tv_btn_ok is the label inside the ripple button; only this overload changes it.
        CustomTextView buttonTV = (CustomTextView) dialogLayout.findViewById(R.id.tv_btn_ok);
        // Html.fromHtml turns markup into styled text, e.g. "<b>Saved</b>" shows Saved in bold;
        // the other overloads set the text literally.
        textView.setText(Html.fromHtml(text));
        buttonTV.setText(buttonText);
        ImageView alertIcon = (ImageView) dialogLayout.findViewById(R.id.alertIcon);
        if(icon == 1) alertIcon.setImageResource(R.drawable.check_mark);
        final AlertDialog alertDialog = dialogBuilder.create();
        button.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView view) {
                dismissWithDelay(alertDialog);
            }
        });
        alertDialog.show();
    }
    /**
     * Like the plain alert, but the host is told when the user presses the button.
     */
    public void DialogCreateWithResult(int icon, String text){
        LayoutInflater adbInflater;
        if(fragment != null){
            dialogBuilder = new AlertDialog.Builder(fragment.getActivity());
            adbInflater= fragment.getActivity().getLayoutInflater();
        }
        else{
            dialogBuilder = new AlertDialog.Builder(activity);
            adbInflater= activity.getLayoutInflater();
        }
        View dialogLayout = adbInflater.inflate(R.layout.fragment_alert_dialog, null);
        final RippleView button = (RippleView) dialogLayout.findViewById(R.id.alertButton);
        CustomTextView textView = (CustomTextView) dialogLayout.findViewById(R.id.alertMessage);
        ImageView alertIcon = (ImageView) dialogLayout.findViewById(R.id.alertIcon);
        if(icon == 1) alertIcon.setImageResource(R.drawable.check_mark);
        textView.setText(text);
        dialogBuilder.setView(dialogLayout);
        final AlertDialog alertDialog = dialogBuilder.create();
        // Not cancelable, so the back key cannot close it, and the button, which fires the result
        // callback, is the only way out.
        alertDialog.setCancelable(false);
        button.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView view) {
                // Dismissal is only posted here, so the callback below runs while the dialog is
                // still on screen.
                dismissWithDelay(alertDialog);
                // The result goes to the fragment if one was given, otherwise to the activity;
                // exactly one of them receives it.
                if (fragment != null) {
                    fragment.onDialogResult();
                }
                else {
                    activity.onDialogResult();
                }
            }
        });
        alertDialog.show();
    }
    /**
     * Two-button confirmation. On verify, dialogRequest is passed back unchanged to an activity
     * host so it can tell which question was answered; a fragment host gets verify() with no
     * argument.
     */
    public void VerifyDialog(int icon, Object dialogRequest ,String string){
        try{
            LayoutInflater adbInflater;
            if (fragment != null) {
                dialogBuilder = new AlertDialog.Builder(fragment.getActivity());
                adbInflater = fragment.getActivity().getLayoutInflater();
            }
            else {
                dialogBuilder = new AlertDialog.Builder(activity);
                adbInflater = activity.getLayoutInflater();
            }
            // Everything from inflation to show runs inside the try, so a failure anywhere, such
            // as showing on a finished activity, is printed and no dialog appears.
            View dialogLayout = adbInflater.inflate(R.layout.fragment_verify_dialog, null);
            final RippleView cancelButton = (RippleView) dialogLayout.findViewById(R.id.cancel);
            final RippleView verifyButton = (RippleView) dialogLayout.findViewById(R.id.verify);
            CustomTextView textView = (CustomTextView) dialogLayout.findViewById(R.id.alertMessage);
            textView.setText(string);
            dialogBuilder.setView(dialogLayout);
            ImageView alertIcon = (ImageView) dialogLayout.findViewById(R.id.alertIcon);
            if (icon == 1) alertIcon.setImageResource(R.drawable.check_mark);
            final AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.setCancelable(false);
            // Cancel only closes the dialog; no host callback runs.
            cancelButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView view) {
                    dismissWithDelay(alertDialog);
                }
            });
            verifyButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView view) {
                    dismissWithDelay(alertDialog);
                    if (fragment != null) {
                        fragment.verify();
                    } else {
                        activity.onDialogResultWithParam(dialogRequest);
                    }
                }
            });
            if(alertDialog != null && !alertDialog.isShowing())
            {
                alertDialog.show();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Single-button variant that always builds on the activity field, even when a fragment was
     * given, and always reports to the activity.
     */
    public void vatCheck(int icon, Object dialogRequest ,String string){
        try{
            LayoutInflater adbInflater;
            dialogBuilder = new AlertDialog.Builder(activity);
            adbInflater = activity.getLayoutInflater();
            View dialogLayout = adbInflater.inflate(R.layout.dialog_check_vat, null);
            final RippleView verifyButton = (RippleView) dialogLayout.findViewById(R.id.verify);
            CustomTextView textView = (CustomTextView) dialogLayout.findViewById(R.id.alertMessage);
            textView.setText(string);
            dialogBuilder.setView(dialogLayout);
            ImageView alertIcon = (ImageView) dialogLayout.findViewById(R.id.alertIcon);
            if (icon == 1) alertIcon.setImageResource(R.drawable.check_mark);
            final AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.setCancelable(false);
            verifyButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView view) {
                    // The reply keeps the request: "vatCheck" yields "vatAllow"; any other value,
                    // including null, yields "vatDeny".
                    if ("vatCheck".equals(dialogRequest)) {
                        activity.onDialogResultWithParam("vatAllow");
                    }
                    else{
                        activity.onDialogResultWithParam("vatDeny");
                    }
                    // Dismissal is posted after the callback, so the dialog is still showing while
                    // the activity handles the answer.
                    dismissWithDelay(alertDialog);
                }
            });
            if(alertDialog != null && !alertDialog.isShowing())
            {
                alertDialog.show();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Shows the fragment_information1 layout with no buttons; it is closed by
     * closeInformationDialog or by the user.
     */
    public void InformationDialog(){
        LayoutInflater adbInflater;
        AlertDialog.Builder builder;
        if (fragment != null) {
            builder = new AlertDialog.Builder(fragment.getActivity());
            adbInflater = fragment.getActivity().getLayoutInflater();
        }
        else {
            builder = new AlertDialog.Builder(activity);
            adbInflater = activity.getLayoutInflater();
        }
        builder.setView(adbInflater.inflate(R.layout.fragment_information1, null));
        // Stored in the alert field so closeInformationDialog can reach it; a second call
        // overwrites the reference, and the earlier dialog can no longer be reached from this
        // class.
        alert = builder.create();
        alert.setCancelable(false);
        // In the platform Dialog, turning on outside-touch cancel also makes the dialog cancelable
        // if it was not, so after this line the back key closes it too.
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }
    /**
     * Call this only after InformationDialog, because alert stays null until then.
     */
    public void closeInformationDialog(){
        alert.dismiss();
    }
    /**
     * Posts dismiss on the shared handler DISMISS_DELAY ms later instead of closing at once; the
     * calling listener finishes first, so any callback in the same listener runs before the dialog
     * closes, whichever order the lines appear in.
     */
    public void dismissWithDelay(final AlertDialog dialog) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, DISMISS_DELAY);
    }
    /**
     * Searchable picker of goods classes. The UserActivity parameter shadows the activity field,
     * so the builder (when there is no fragment), the adapter and the selection callback all use
     * the passed activity.
     */
    public void CreateUserClassDialog(final UserActivity activity, final ArrayList<GoodsClass> goodsClasses){
        LayoutInflater adbInflater;
        AlertDialog.Builder alertDialog;
        if (fragment != null) {
            alertDialog = new AlertDialog.Builder(fragment.getActivity());
            adbInflater = fragment.getActivity().getLayoutInflater();
        }
        else {
            alertDialog = new AlertDialog.Builder(activity);
            adbInflater = activity.getLayoutInflater();
        }
        View dialogLayout = adbInflater.inflate(R.layout.user_class_dialog, null);
        final CustomEditText search = (CustomEditText) dialogLayout.findViewById(R.id.search);
        final ListView lv = (ListView) dialogLayout.findViewById(R.id.goodsClasses);
        // Working copy shown in the list; filtering clears and refills it, leaving goodsClasses
        // intact as the source for every search.
        final ArrayList<GoodsClass> lvClasses = new ArrayList<>();
        lvClasses.addAll(goodsClasses);
        final ArrayAdapter<GoodsClass> goodClassesAdapter= new ArrayAdapter<>(activity, R.layout.spinner_selected_item, lvClasses);
        lv.setAdapter(goodClassesAdapter);
        alertDialog.setView(dialogLayout);
        final AlertDialog dialog = alertDialog.create();

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // pos indexes the filtered list, not goodsClasses: with classes Food and Drinks
                // and the search "dr", Drinks is row 0 and is the one selected.
                activity.selectGoodsClass(lvClasses.get(pos));
                dismissWithDelay(dialog);
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The shown list is rebuilt from scratch on each text change.
                lvClasses.clear();
                Log.v("inventorySearchText", "ListSIze: "+lvClasses.size()+" Press: "+search.getText().toString());
                if(goodsClasses.size() > 0) {
                    for (int i = 0; i < goodsClasses.size(); i++) {
                        // Case-insensitive substring match after trimming both sides: typing " Dr
                        // " matches "Drinks", and an empty search matches every class because
                        // every string contains "".
                        if (goodsClasses.get(i).getClassname().trim().toLowerCase().contains(search.getText().toString().trim().toLowerCase())) {
                            lvClasses.add(goodsClasses.get(i));
                        }
                    }
                    goodClassesAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        dialog.show();
    }
    /**
     * Ignores the fragment field: it builds on the passed SaleBillFragment's activity and hands
     * both the fragment and the created dialog to the adapter before showing.
     */
    public void BluetoothDevicesList(SaleBillFragment fragment, DeviceListAdapter adapter){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(fragment.getActivity());
        LayoutInflater adbInflater = fragment.getActivity().getLayoutInflater();
        View dialogLayout = adbInflater.inflate(R.layout.bluetooth_device_dialog, null);
        ListView lv = (ListView) dialogLayout.findViewById(R.id.deviceList);
        // If the layout has no such list, the dialog still shows, but without a device list.
        if(lv!=null) lv.setAdapter(adapter);
        alertDialog.setView(dialogLayout);
        final AlertDialog dialog = alertDialog.create();
        adapter.setSaleBillFragment(fragment);
        adapter.setAlertDialog(dialog);
        // Only show is guarded here, e.g. against showing on a finished activity; the error is
        // printed and nothing is shown.
        try {
            dialog.show();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Asks for a code and sends a non-empty entry to the activity through onDialogResultWithParam,
     * always using the activity field.
     */
    public void TanCodeVerifyDialog() {
        AlertDialog.Builder verifyAlert = new AlertDialog.Builder(activity);
        LayoutInflater adbInflater;
        adbInflater= activity.getLayoutInflater();
        View dialogLayout = adbInflater.inflate(R.layout.fragment_insert_tan_code, null);
        final  CustomEditText et_tan_code = (CustomEditText) dialogLayout.findViewById(R.id.et_tan_code);
        final RippleView verifyButton = (RippleView) dialogLayout.findViewById(R.id.verify);
        RippleView cancelButton = (RippleView) dialogLayout.findViewById(R.id.rv_cancel);
        verifyAlert.setView(dialogLayout);
        final AlertDialog dialog = verifyAlert.create();
        // Not cancelable, so only the two buttons close it.
        dialog.setCancelable(false);

        verifyButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView view) {
                // Only an empty string is refused; whitespace-only text passes as entered.
                if(!et_tan_code.getText().toString().isEmpty()){
                    activity.onDialogResultWithParam(et_tan_code.getText().toString());
                    dismissWithDelay(dialog);
                }
                else{
                    // Leaves this dialog open and stacks a plain alert with a fixed message over
                    // it, so the user can try again.
                    DialogCreate(0, "Тан код оруулаагүй байна.");
                }
            }
        });
        cancelButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView view) {
                // Closes without any callback, so the activity gets no result.
                dismissWithDelay(dialog);
            }
        });
        dialog.show();
    }
}
