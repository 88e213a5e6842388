/*
 * Sends Retrofit calls for its subclasses and turns each reply into either parsed ResponseData or
 * an error dialog. sendRequest records the call's URL in both the app-wide App.requestUrls and
 * this activity's localRequestUrls, shows the loader for the first call of a batch, and enqueues
 * the call with serverResponse. setData takes a reply as a ResponseEntity, removes its URL from
 * both lists, hides the loader once a list is empty and calls onDismiss. onDismiss parses a
 * successful value into data and sets isSuccess, or hands failures to showErrorMessages. The
 * static flags App.unauthorized_error and App.connection_error are shared by every screen, and
 * once one is set, later replies are dropped until the app-wide list is empty.
 */
package fenrovan.com.onisplus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.app.App;
import fenrovan.com.onisplus.control.AbstractBase;
import fenrovan.com.onisplus.control.OnBackPressedListener;
import fenrovan.com.onisplus.entity.ResponseData;
import fenrovan.com.onisplus.entity.ResponseEntity;
import fenrovan.com.onisplus.utils.ServerResponse;
import fenrovan.com.onisplus.utils.Service;
import fenrovan.com.onisplus.view.CustomTextView;
import fenrovan.com.onisplus.view.Dialog;
import fenrovan.com.onisplus.view.RippleView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;

/**
 * Base activity for screens that call the server; the activity twin of CustomFragment. Each
 * response hides the loader and goes straight to onDismiss.
 */
public class CustomCompatActivity extends AppCompatActivity implements AbstractBase, View.OnClickListener {

    /**
     * Last reply handed to setData; onDismiss reads its code, value and URL, so it must be set
     * before onDismiss runs.
     */
    protected ResponseEntity responseEntity;
    /**
     * URLs of this activity's calls still waiting for a reply. Each sendRequest adds one entry and
     * each setData removes the first equal one, so two pending calls to the same URL hold two
     * entries.
     */
    protected ArrayList<String> localRequestUrls        =      new ArrayList<>();
    /**
     * Parallel to responseErrors: setData adds to both together and showErrorMessages reads
     * responseErrors by this list's index, so the two must always have the same length.
     */
    protected ArrayList<String> errorMessages           =      new ArrayList<>();
    protected ArrayList<ResponseEntity> responseErrors  =      new ArrayList<>();
    protected App            app;
    protected Dialog         dialog;
    protected Service        service;
    /**
     * Parsed body of the last successful reply. A failed reply leaves the earlier value in place,
     * so read it only when isSuccess is true.
     */
    protected ResponseData   data;
    /**
     * Callback passed to enqueue in sendRequest; subclasses create it before their first request.
     */
    protected ServerResponse serverResponse;
    protected CustomCompatActivity activity;
    /**
     * Optional overlay loader; every use checks it for null.
     */
    protected RelativeLayout loading_layout;
    protected CustomTextView loadingMessage;
    /**
     * Optional pull-to-refresh layout; while it is refreshing, its own spinner stands in for the
     * overlay.
     */
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected Drawable       error_indicator;
    protected Pattern        pattern;
    protected Matcher        matcher;
    protected String  request;
    protected String  username;
    /**
     * URL of the last reply, set by onDismiss only when no error flag is set; subclasses route
     * replies by substring matches on it.
     */
    protected String  URL;
    /**
     * True only after onDismiss parsed a reply with App.RESPONSE_SUCCESS.
     */
    protected boolean isSuccess;
    /**
     * When set, replaces the default back handling entirely.
     */
    protected OnBackPressedListener onBackPressedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses call super.onCreate first, so app, service and dialog are ready for requests
        // made in their own onCreate.
        app        = App.getInstance();
        service    = app.getService();
        dialog     = new Dialog(this);
    }

    public boolean validate(){
        return false;
    }

    /**
     * Empty AbstractBase hooks; subclasses override only those they use.
     */
    @Override
    public void selectItem(Object object) {}

    @Override
    public void onClick(View v) {}

    @Override
    public void onDialogResult() {}

    @Override
    public void onDialogResultWithParam(Object object) {}

    @Override
    public void onComplete(RippleView rippleView) {}

    @Override
    public void setData(ResponseEntity entity) {
        Log.v("requestUrls","Count: "+ App.requestUrls.size()+ " Class: "+getClass().getName());
        responseEntity = entity;
        // A reply with any code other than App.RESPONSE_SUCCESS is kept as a formatted text plus
        // the entity, both for showErrorMessages.
        if (entity.getResponseCode() != App.RESPONSE_SUCCESS) {
            // A null value is shown as an empty string rather than as "null".
            String message = "url: " + entity.getUrl() + "\nКод: " + entity.getResponseCode() + "\nValue : " + (entity.getValue() == null ? "" : entity.getValue()) +
                             "\nMessage: " + entity.getMessage();
            errorMessages.add(message);
            responseErrors.add(entity);
        }
        // indexOf compares with equals, so the reply's URL must be the same string that
        // sendRequest recorded from call.request().url(); only the first match is removed from
        // each list.
        int appIndex = App.requestUrls.indexOf(entity.getUrl());
        int localIndex = localRequestUrls.indexOf(entity.getUrl());
        if (appIndex >= 0) App.requestUrls.remove(appIndex);
        if (localIndex >= 0) localRequestUrls.remove(localIndex);
        // The loader hides when either list is empty. For example, this activity's only call
        // returns while another screen still has one pending: the app-wide size is 1 and the local
        // size is 0, so the loader hides.
        if (App.requestUrls.size() == 0 || localRequestUrls.size() == 0)
            dismiss_loader();
        // onDismiss runs for every reply, failed ones included, which is why subclasses must check
        // isSuccess before using data.
        onDismiss();
    }

    @Override
    public void onDismiss() {
        // Cleared first so a failed or skipped reply never reports the previous success.
        isSuccess = false;
        Log.v("BaseDismiss",getClass().getName());
        // While either flag is set, the reply is not parsed or shown, and URL and data keep their
        // old values.
        if (!App.unauthorized_error && !App.connection_error) {
            int RESPONSE_CODE = responseEntity.getResponseCode();
            Object RESPONSE_VALUE = responseEntity.getValue();
            URL = responseEntity.getUrl();
            if (RESPONSE_CODE == App.RESPONSE_SUCCESS) {
                // The value goes through a Gson tree into ResponseData. It must serialize to a
                // JSON object, because an array, primitive or null makes getAsJsonObject throw.
                JsonElement jsonElement = new Gson().toJsonTree(RESPONSE_VALUE);
                JsonObject object = jsonElement.getAsJsonObject();
                data = new Gson().fromJson(object, ResponseData.class);
                isSuccess = true;
            }
            else {
                // showErrorMessages may set one of the flags, which then sends later replies of
                // the batch into the else branch below.
                showErrorMessages();
                errorMessages.clear();
                responseErrors.clear();
                // Nothing of the batch is pending: the next request's reply must not be skipped.
                if (App.requestUrls.size() == 0) App.unauthorized_error = App.connection_error = false;
            }
        }
        else {
            // The batch's error dialog is already shown: its other failures are dropped with it.
            errorMessages.clear();
            responseErrors.clear();
            if (App.requestUrls.size() == 0) {
                App.connection_error = false;
                App.unauthorized_error = false;
            }
        }
    }

    /**
     * Shows one dialog for the queued errors, checking messages in order. The first message that
     * contains a known unauthorized or connection text gets its own dialog, sets the matching flag
     * and returns, leaving the lists for the caller to clear, as onDismiss does. For example, with
     * errors [plain, timeout], the plain text is appended at i = 0, then the timeout returns at i
     * = 1 and only the connection dialog is shown.
     */
    protected void showErrorMessages(){
        String errorMessage = "";
        if (errorMessages.size() > 0){
            for (int i = 0; i < errorMessages.size();i++){
                // Each entity's message must be non-null, since contains is called on it.
                ResponseEntity errorMsg = responseErrors.get(i);
                String message = errorMsg.getMessage();
                // Checked before the connection texts, so a message holding both goes this way.
                // The flag is set before the dialog shows so that onDismiss drops the rest of the
                // batch.
                if (message.contains("Unauthorized")){
                    App.unauthorized_error = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.fragment_alert_dialog, null);
                    builder.setView(dialogView);
                    RippleView btn = (RippleView) dialogView.findViewById(R.id.alertButton);
                    CustomTextView text = (CustomTextView) dialogView.findViewById(R.id.alertMessage);
                    CustomTextView btnText = (CustomTextView) dialogView.findViewById(R.id.tv_btn_ok);
                    text.setText(getResources().getString(R.string.UNAUTHORIZED_ERROR_MSG));
                    btnText.setText("OK");
                    ImageView icon = (ImageView) dialogView.findViewById(R.id.alertIcon);
                    icon.setImageResource(R.drawable.check_mark);
                    final AlertDialog alertDialog = builder.create();
                    btn.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                        @Override
                        public void onComplete(RippleView v) {
                            alertDialog.dismiss();
                            // Dismissing the dialog leads back to login through
                            // startLoginApplication.
                            startLoginApplication();
                        }
                    });
                    alertDialog.show();
                    return;
                }
                else if(message.contains("failed to connect")){
                    // The three connection cases show the same text, told apart only by the
                    // suffixes " 1" and " (2) ".
                    App.connection_error = true;
                    dialog.DialogCreate(0,getResources().getString(R.string.CONNECTION_ERROR));
                    return;
                }
                else if(message.contains("timeout")){
                    App.connection_error = true;
                    dialog.DialogCreate(0,getResources().getString(R.string.CONNECTION_ERROR)+" 1");
                    return;
                }
                else if(message.contains("Failure Error") || message.contains("Unable to resolve")){
                    App.connection_error = true;
                    dialog.DialogCreate(0,getResources().getString(R.string.CONNECTION_ERROR)+" (2) ");
                    return;
                }
                // Any other error is appended with a number counted from 1. Two plain errors give
                // "Алдаа 1:\n<first>\nАлдаа 2:\n<second>\n", shown together in a single dialog.
                errorMessage += "Алдаа " + (i + 1)+":\n" + errorMessages.get(i)+"\n";
            }
            Log.v("ErrorMessage",errorMessage);
            dialog.DialogCreate(0, errorMessage);
            errorMessages.clear();
            responseErrors.clear();
        }
    }

    public App getApp(){
        return app;
    }

    /**
     * Shows the overlay only from GONE; an INVISIBLE overlay stays as it is.
     */
    public void startLoad() {
        if (loading_layout != null && loading_layout.getVisibility() == View.GONE)
            loading_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the overlay and stops the pull-to-refresh spinner, each only if present and showing.
     */
    public void dismiss_loader() {
        if (loading_layout != null && loading_layout.getVisibility() == View.VISIBLE)
            loading_layout.setVisibility(View.GONE);
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(false);
    }

    protected void sendRequest(final Call<ResponseData> call) {
        // Offline, nothing is recorded or enqueued, and a dialog of type 1 shows the connection
        // error instead.
        if (internetConnection()) {
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryOrange, R.color.colorMenuItem);
                // A refresh already in progress is its own indicator, so the overlay is not added
                // on top of it.
                if (!mSwipeRefreshLayout.isRefreshing()) {
                    // The check runs before this call's URL is added, so the overlay shows for the
                    // first call of a batch, while either list is still empty.
                    if (App.requestUrls.size() == 0 || localRequestUrls.size() == 0) {
                        startLoad();
                    }
                }
            } else if (loading_layout != null) {
                if (App.requestUrls.size() == 0 || localRequestUrls.size() == 0) {
                    startLoad();
                }
            }
            try {
                // URLs are recorded before enqueue so that setData can find and remove them
                // whenever the reply arrives; both lists get the same string.
                App.requestUrls.add(String.valueOf(call.request().url()));
                localRequestUrls.add(String.valueOf(call.request().url()));
                call.enqueue(serverResponse);
            } catch (Exception e) {
                // If building or enqueueing the call throws, the loader is hidden.
                dismiss_loader();
            }
        } else
            dialog.DialogCreate(1, getString(R.string.connectionError));
    }

    public boolean internetConnection() {
        return app.isConnected();
    }

    public void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // Does nothing when no view has focus, since there is then no window token to hide from.
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Each navigation helper here pairs its call with the slide_in/slide_out transition,
     * finish_activity included.
     */
    public void start_activity(Intent intent){
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
    }

    public void start_activity_result(Intent intent, int id){
        startActivityForResult(intent,id);
        overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
    }

    public void startSpecificActivity(Class<?> activityClass) {
        start_activity(new Intent(this, activityClass));
    }

    public void finish_activity() {
        finish();
        overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
    }

    /**
     * Back to LoginActivity (recreated on top of the cleared stack); a new login code in username
     * is passed on as the "username" extra that LoginActivity fills in.
     */
    public void startLoginApplication() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (username != null)
            intent.putExtra("username", username);
        start_activity(intent);
    }

    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    @Override
    public void onBackPressed() {
        // A registered listener replaces the default entirely, so closing the activity then
        // becomes its job.
        if (onBackPressedListener != null)
            onBackPressedListener.onBackPressed();
        else
            super.onBackPressed();
    }
}
