/*
 * Base for screens that send server requests and cover themselves with a loading overlay while
 * replies are pending. sendRequest records each call's URL in App's shared list and in this
 * screen's own list. setData files each reply and removes its URL from both. When the wait ends,
 * the overlay fades out and onDismiss runs at the animation's end; otherwise onDismiss runs at
 * once. onDismiss parses a success into data, or shows the collected failures, and App's two error
 * flags hold back further dialogs until nothing is pending.
 */
package fenrovan.com.onisplus.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.activity.CustomCompatActivity;
import fenrovan.com.onisplus.activity.LoginActivity;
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

import retrofit2.Call;

public class CustomFragment extends Fragment implements AbstractBase, Animation.AnimationListener,
        OnBackPressedListener,View.OnClickListener{

    final Handler handler      =                              new Handler();
    protected ResponseEntity responseEntity;
    boolean          isLoading         =               false;
    /**
     * URLs of this screen's calls that still await a reply; App.requestUrls holds the same URLs
     * for every screen at once.
     */
    protected ArrayList<String> localRequestUrls        =      new ArrayList<>();
    /**
     * Text of each failed reply since the last dialog. It is kept index-aligned with
     * responseErrors so that showErrorMessages can pair entry i of both lists.
     */
    protected ArrayList<String> errorMessages           =      new ArrayList<>();
    protected ArrayList<ResponseEntity> responseErrors  =      new ArrayList<>();
    /**
     * Fade-out played when the overlay is hidden. A subclass must load it and register this
     * fragment as its listener, because onAnimationEnd is how the last reply reaches onDismiss.
     */
    Animation        animationFadeOut;
    protected App            app;
    protected Dialog         dialog;
    protected Service        service;
    protected ResponseData   data;
    ServerResponse  serverResponse;
    /**
     * Host activity, set by each subclass in onCreateView. While it is null, sendRequest only logs
     * and dismiss_loader leaves the overlay alone.
     */
    CustomCompatActivity     main;
    protected RelativeLayout loading_layout;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected Drawable       error_indicator;
    int     RESPONSE_CODE;
    Object  RESPONSE_VALUE;
    String  URL;
    boolean isSuccess;

    /**
     * Takes the app and service from the App singleton when the fragment is built, so service is
     * ready before any view exists.
     */
    public CustomFragment(){
        setApp(App.getInstance());
        service    = app.getService();
        dialog     = new Dialog(CustomFragment.this);
    }

    public void  verify(){}

    public boolean validate(){
        return false;
    }

    @Override
    public void selectItem(Object object) {

    }
    @Override
    public void onClick(View v) {
    }
    @Override
    public void onDialogResult() {}

    @Override
    public void onDialogResultWithParam(Object object) {}

    /**
     * Handles one reply, and only while some URL is pending in App's list or in this screen's
     * list. The reply's URL is removed from both lists by value. What is left in them decides
     * whether the overlay fades out or onDismiss runs at once.
     */
    @Override
    public void setData(ResponseEntity entity) {
        Log.v("requestUrls","Count: "+ App.requestUrls.size()+ " Class: "+getClass().getName());
        if (App.requestUrls.size() > 0 || localRequestUrls.size() > 0) {
            int    Res_Code    = entity.getResponseCode();
            Object Res_Value   = entity.getValue();
            String Res_Url     = entity.getUrl();
            if (Res_Code == App.RESPONSE_SUCCESS){
                responseEntity = entity;
            }
            else {
                 // A failure is kept both as a text line and as the entity, at the same index, for
                 // showErrorMessages; the entity also becomes current so onDismiss reads its code.
                 responseEntity = entity;
                 String message = "url: " + Res_Url + "\nКод: " + Res_Code + "\nValue : " +  (Res_Value == null ? "" :  Res_Value) +
                                  "\nMessage: " + entity.getMessage();
                errorMessages.add(message);
                responseErrors.add(entity);
            }
            int appIndex = App.requestUrls.indexOf(Res_Url);
            int localIndex = localRequestUrls.indexOf(Res_Url);
            App.requestUrls.remove(appIndex);
            localRequestUrls.remove(localIndex);
            // Example: this screen sends A and B. A's reply leaves [B] in both lists, so onDismiss
            // runs at once for A. B's reply empties them, so the overlay fades and onDismiss
            // handles B when the fade ends.
            if (App.requestUrls.size() == 0 || localRequestUrls.size() == 0) {
                if (mSwipeRefreshLayout != null) {
                    if (mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        // A pull-to-refresh has no overlay to fade, so the spinner is stopped and
                        // the reply is handled directly.
                        onDismiss();
                    }
                    else dismiss_loader();
                }
                else {  dismiss_loader(); }
            }
            else onDismiss();
        }
        Log.v("requestUrlsEnd","Count: "+ App.requestUrls.size()+ " Class: "+getClass().getName());
        Log.v("requestUrlsLocalEnd","Count: "+ localRequestUrls.size()+ " Class: "+getClass().getName());
        // The overlay stays while this screen still waits for a reply: the last reply is handled
        // at the end of its fade-out, so hiding it earlier would drop that reply.
        responseEntity = entity;
        // This call has no effect when the branch above already hid the overlay, since
        // dismiss_loader acts only on a visible overlay.
        if (localRequestUrls.size() == 0) dismiss_loader();
    }

    /**
     * Turns responseEntity into results for subclasses, which call super first and then read
     * isSuccess, URL and data. While App marks an unauthorized or connection error, no reply is
     * parsed.
     */
    @Override
    public void onDismiss() {
        isSuccess = false;
        Log.v("BaseDismiss",getClass().getName());
        if (!App.unauthorized_error && !App.connection_error) {
            RESPONSE_CODE = responseEntity.getResponseCode();
            RESPONSE_VALUE = responseEntity.getValue();
            URL = responseEntity.getUrl();
            if (RESPONSE_CODE == App.RESPONSE_SUCCESS) {
                // The value is re-serialized to a JSON tree and read back as ResponseData;
                // getAsJsonObject throws if the value does not serialize to a JSON object.
                JsonElement jsonElement = new Gson().toJsonTree(RESPONSE_VALUE);
                JsonObject object = jsonElement.getAsJsonObject();
                data = new Gson().fromJson(object, ResponseData.class);
                isSuccess = true;
            }
            else {
                showErrorMessages();
                // A failure shown once is not matched again by the next one's dialog.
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
            // The flags are lifted only when no screen has a request pending, so the rest of the
            // same batch stays silent.
            if (App.requestUrls.size() == 0) {
                App.connection_error = false;
                App.unauthorized_error = false;
            }
        }
    }

    /**
     * Shows at most one dialog for the collected failures, scanning them in order. The first
     * failure that names an unauthorized or connection problem gets its own dialog and ends the
     * scan, and any earlier plain failures are then not shown. Otherwise every failure is joined
     * into one numbered text; two failures give entries 1 and 2.
     */
    protected void showErrorMessages(){
        String errorMessage = "";
        if (errorMessages.size() > 0){
            for (int i = 0; i < errorMessages.size();i++){
                ResponseEntity errorMsg = responseErrors.get(i);
                String message = errorMsg.getMessage();
                if (message.contains("Unauthorized")){
                    // The flag is set before the dialog opens, so onDismiss for the rest of the
                    // batch takes its silent branch.
                    App.unauthorized_error = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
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
                    AlertDialog alertDialog = builder.create();
                    btn.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                        @Override
                        public void onComplete(RippleView v) {
                            start_activity(new Intent(getActivity(), LoginActivity.class));
                        }
                    });
                    alertDialog.show();
                    return;
                }
                else if(message.contains("failed to connect")){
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
                errorMessage += "Алдаа " + (i + 1)+":\n" + errorMessages.get(i)+"\n";
            }
            Log.v("ErrorMessage",errorMessage);
            dialog.DialogCreate(0, errorMessage);
            errorMessages.clear();
            responseErrors.clear();
        }
    }

    public void setApp(App app) {
        this.app = app;
    }

    public App getApp(){
        return app;
    }

    public void startLoad() {
        if (loading_layout.getVisibility() == View.GONE)
            loading_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the overlay and starts the fade-out, whose end calls onDismiss. If main is null or the
     * overlay is not visible, neither happens, and onDismiss is not reached this way.
     */
    public void dismiss_loader() {
        if (main  != null && loading_layout.getVisibility() == View.VISIBLE) {
            loading_layout.setVisibility(View.GONE);
            loading_layout.startAnimation(animationFadeOut);
        }
    }

    protected void start_activity_result(Intent intent, int id){
        startActivityForResult(intent,id);
        main.overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
    }

    protected void start_activity(Intent intent){
        startActivity(intent);
        main.overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
    }

    /**
     * Starts one call. The overlay is shown only when no pull-to-refresh is running and at least
     * one pending list is empty. The URL is recorded in both lists before enqueuing, so setData
     * can find it when the reply arrives.
     */
    protected void sendRequest(final Call<ResponseData> call) {
        if (main != null) {
            if (main.internetConnection()) {
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryOrange, R.color.colorMenuItem);
                    if (!mSwipeRefreshLayout.isRefreshing()) {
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
                    App.requestUrls.add(String.valueOf(call.request().url()));
                    localRequestUrls.add(String.valueOf(call.request().url()));
                    call.enqueue(serverResponse);
                } catch (Exception e) {
                    dismiss_loader();
                }
            } else
                dialog.DialogCreate(1, getString(R.string.connectionError));
        }
        else Log.v("MainActivityNull","true");
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        onDismiss();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onComplete(RippleView rippleView) {}

    @Override
    public void onBackPressed() {}
}
