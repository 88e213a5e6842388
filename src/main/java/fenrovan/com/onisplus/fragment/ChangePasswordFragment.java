/*
 * Form for changing the logged-in user's password. Save acts once its ripple animation finishes:
 * validate checks the three fields, then the old password, new password and username are sent to
 * the server. onDismiss handles the reply. On success it clears the fields and shows the server's
 * message or a default text. On failure it shows the server's message only if there is one.
 */
package fenrovan.com.onisplus.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.activity.MainActivity;
import fenrovan.com.onisplus.entity.UserChangePasswordData;
import fenrovan.com.onisplus.utils.ServerResponse;
import fenrovan.com.onisplus.view.CustomEditText;
import fenrovan.com.onisplus.view.RippleView;

public class ChangePasswordFragment extends CustomFragment {

    RippleView save;
    CustomEditText oldPassword, newPassword, newPasswordVerify;

    public ChangePasswordFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_change_password, container, false);

        save = (RippleView) view.findViewById(R.id.save);
        oldPassword = (CustomEditText) view.findViewById(R.id.oldPassword);
        newPassword = (CustomEditText) view.findViewById(R.id.newPassword);
        newPasswordVerify = (CustomEditText) view.findViewById(R.id.newPasswordVerify);

        main = (MainActivity)getActivity();
        loading_layout = (RelativeLayout) view.findViewById(R.id.loadingScreen);
        serverResponse = new ServerResponse(this);

        // The error icon goes beside invalid fields. A drawable passed to setError must already
        // have its bounds set.
        this.error_indicator = getResources().getDrawable(R.drawable.error_16x);
        int h = error_indicator.getIntrinsicHeight();
        int w = error_indicator.getIntrinsicWidth();
        this.error_indicator.setBounds(new Rect(0, 0, h, w));
        // The save logic runs in onComplete, after the ripple animation ends, not on the tap
        // itself.
        save.setOnRippleCompleteListener(this);

        animationFadeOut = AnimationUtils.loadAnimation(this.getContext(), R.anim.fadeout);
        animationFadeOut.setAnimationListener(this);

        return view;
    }

    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()) {
            case R.id.save:
                if (this.validate()) {
                    this.sendRequest();
                }
                break;
        }
    }

    @Override
    public boolean validate() {
        // Counts down from 3, once per valid field, and passes only at 0. Example: old "abcd", new
        // "12345", verify "12346" leaves 1, so it fails.
        int error_count = 3;
        // Every field is checked without stopping early, so all errors show at once and the valid
        // ones are cleared.
        if (oldPassword.getText().toString().length() < 4) {
            oldPassword.setError("Нууц үг багадаа 4 тэмдэгт байна.", error_indicator);
        } else {
            oldPassword.setError(null);
            error_count--;
        }
        if (newPassword.getText().toString().length() < 4) {
            newPassword.setError("Нууц үг багадаа 4 тэмдэгт байна.", error_indicator);
        } else {
            newPassword.setError(null);
            error_count--;
        }
        if (newPasswordVerify.getText().toString().length() < 4) {
            newPasswordVerify.setError("Нууц үг багадаа 4 тэмдэгт байна.", error_indicator);
        } else {
            // The confirmation must be at least 4 characters and equal newPassword. The length
            // error takes precedence over the mismatch error.
            if (newPasswordVerify.getText().toString().equals(newPassword.getText().toString())) {
                newPasswordVerify.setError(null);
                error_count--;
            } else {
                newPasswordVerify.setError("Баталгаажуулах нууц үгээ буруу оруулсан сайн.", error_indicator);
            }
        }

        if (error_count == 0)
            return true;
        else
            return false;
    }

    private void sendRequest() {
        UserChangePasswordData userChangePasswordData = new UserChangePasswordData();
        userChangePasswordData.setNewPassword(newPassword.getText().toString());
        // Requires app.getUserData() to be non-null, that is, a logged-in user.
        userChangePasswordData.setUserName(app.getUserData().getUsername());
        userChangePasswordData.setOldPassword(oldPassword.getText().toString());

        sendRequest(service.ChangePassword(userChangePasswordData));
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        // Only the change-password request is handled. isSuccess covers the request itself, and
        // data.getSuccess() is the server's verdict.
        if (isSuccess && URL.contains("/api/User/ChangePassword")) {
            if (data != null) {
                if (data.getSuccess()) {
                    // Fields are cleared only on success, so a rejected attempt keeps the input
                    // for correction.
                    oldPassword.setText("");
                    newPassword.setText("");
                    newPasswordVerify.setText("");
                    if (data.getMessage() != null) {
                        dialog.DialogCreate(1, data.getMessage());
                    } else {
                        dialog.DialogCreate(1, "Амжилттай солигдлоо.");
                    }
                } else {
                    // A rejection with no message shows nothing.
                    if (data.getMessage() != null) {
                        dialog.DialogCreate(0, data.getMessage());
                    }
                }
            } else {
                // A successful request that returned no data is only logged.
                Log.v("Inventory", "end animation");
            }
        }
    }
}
