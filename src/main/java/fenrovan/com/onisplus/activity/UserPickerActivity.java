/*
 * Lists users passed in the "userlist" extra, lets the user check at most one, and sends a
 * password-reset request for that user's name. The list, the checked index and the chosen name are
 * saved and restored when the activity is recreated. The server reply arrives in onDismiss. A
 * success message uses the result dialog, and closing it finishes the activity through
 * onDialogResult.
 */
package fenrovan.com.onisplus.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.adapter.UserListAdapter;
import fenrovan.com.onisplus.entity.UserList;
import fenrovan.com.onisplus.utils.ServerResponse;
import fenrovan.com.onisplus.view.RippleView;

import java.io.Serializable;
import java.util.ArrayList;

public class UserPickerActivity extends CustomCompatActivity implements Serializable {

    ListView lv_users;
    UserListAdapter userListAdapter;
    ArrayList<UserList> userLists;
    RippleView rv_send, rv_cancel;
    /**
     * An empty string means no user is chosen; the send button checks for it before making a
     * request.
     */
    String selectedUsername = "";
    /**
     * Index of the checked row, or -1 while none is. It keeps at most one row checked.
     */
    int preSelectedIndex = -1;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_picker);

        userLists = new ArrayList<>();
        // The adapter starts with an empty list, and updateRecords later gives it the list read
        // from the extras or the saved state.
        userListAdapter = new UserListAdapter(this, userLists);
        lv_users = findViewById(R.id.lv_users);
        rv_send = findViewById(R.id.rv_send_req);
        rv_cancel = findViewById(R.id.rv_cancel);
        rv_send.setOnRippleCompleteListener(this);
        rv_cancel.setOnRippleCompleteListener(this);
        lv_users.setAdapter(userListAdapter);
        loading_layout = findViewById(R.id.loadingScreen);
        serverResponse = new ServerResponse(this);

        // On recreation the list and selection come from the saved Bundle, not from the intent, so
        // a checked row survives rotation.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                userLists = (ArrayList<UserList>) extras.getSerializable("userlist");
            } else {
                Log.v("PutExtra", "ажилласангүй");
            }
        } else {
            userLists = (ArrayList<UserList>) savedInstanceState.getSerializable("userlist");
            preSelectedIndex = savedInstanceState.getInt("preSelectedIndex");
            selectedUsername = savedInstanceState.getString("selectedUsername");
        }

        userListAdapter.updateRecords(userLists);

        lv_users.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                                UserList selectedUserList = userLists.get(position);
                                                // The new row is checked before the previous one is
                                                // unchecked. Tapping the already-selected row
                                                // therefore leaves it unchecked, and selectedUsername
                                                // ends up empty; the next tap on it checks it again.
                                                selectedUserList.setChecked(true);
                                                userLists.set(position, selectedUserList);
                                                if (preSelectedIndex > -1) {
                                                    UserList preSelectedUserList = userLists.get(preSelectedIndex);
                                                    preSelectedUserList.setChecked(false);
                                                    userLists.set(preSelectedIndex, preSelectedUserList);
                                                }
                                                // When the tapped row is the previous one,
                                                // selectedUserList and preSelectedUserList are the
                                                // same object, so this check sees the uncheck. For
                                                // example, with row 1 checked, tapping row 3 checks
                                                // 3, unchecks 1 and stores 3; tapping row 3 again
                                                // stores -1.
                                                preSelectedIndex = selectedUserList.isChecked() ? position : -1;
                                                // The adapter is refreshed after every tap so the
                                                // checkmarks match the list.
                                                userListAdapter.updateRecords(userLists);
                                                selectedUsername = "";
                                                // Any checked row sets selectedUsername to the tapped
                                                // row's username, so the result is either that name
                                                // or empty.
                                                for (int i = 0; i < userLists.size(); i++) {
                                                    if (userLists.get(i).isChecked()) {
                                                        selectedUsername = selectedUserList.getUsername();
                                                    }
                                                }


                                            }
                                        }
        );
    }

    /**
     * Keys match the ones read back in onCreate; the list must stay Serializable for
     * putSerializable.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("userlist", userLists);
        outState.putInt("preSelectedIndex", preSelectedIndex);
        outState.putString("selectedUsername", selectedUsername);
    }

    @Override
    public void onComplete(RippleView rippleView) {
        super.onComplete(rippleView);
        switch (rippleView.getId()) {
            case R.id.rv_cancel:
                finish_activity();
                break;
            case R.id.rv_send_req:
                // With nothing chosen, a dialog of type 2 is shown and no request is sent.
                if (selectedUsername.equals("")) {
                    dialog.DialogCreate(2, "Хэрэглэгч сонгоогүй байна!");
                } else {
                    sendRequest();
                }
                break;
        }
    }

    /**
     * Overload without arguments that passes the ResetPassword call for the chosen name to the
     * base class's sendRequest.
     */
    public void sendRequest() {
        sendRequest(service.ResetPassword(selectedUsername));
    }

    /**
     * Only replies whose URL contains the ResetPassword path are handled; a completed request
     * without data shows the generic failure message.
     */
    @Override
    public void onDismiss() {
        super.onDismiss();
        if (isSuccess) {
            if (data != null) {
                if (URL.contains("/api/User/ResetPassword/")) {
                    if (data.getSuccess()) {
                        try {
                            // The server's message is shown with the result dialog, so dismissing
                            // it reaches onDialogResult and closes the picker.
                            dialog.DialogCreateWithResult(1, "" + data.getMessage());
                        } catch (Exception e) {
                            Log.v("UserListException", e.getMessage());
                        }
                    } else {
                        if (data.getMessage() != null) {
                            dialog.DialogCreate(0, data.getMessage());
                        }
                    }
                }
            } else {
                dialog.DialogCreate(0, "Амжилтгүй боллоо.");
            }
        }
    }

    /**
     * super runs first so the base class handles the dialog result before the picker finishes.
     */
    @Override
    public void onDialogResult() {
        super.onDialogResult();
        finish_activity();

    }

    @Override
    public void onBackPressed() {
        finish_activity();
    }
}
