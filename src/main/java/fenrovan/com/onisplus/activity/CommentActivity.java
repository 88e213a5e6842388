/*
 * Collects a free-text feedback note from the logged-in user and posts it to the server. Pressing
 * send posts the note only when it has text; an empty note brings up an error dialog instead.
 * onDismiss handles the InsertFeedBack reply: on success it shows a result dialog whose return
 * closes the screen through onDialogResult, and on failure it shows the server's message in a
 * plain dialog.
 */
package fenrovan.com.onisplus.activity;

import android.os.Bundle;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.entity.FeedBack;
import fenrovan.com.onisplus.utils.ServerResponse;
import fenrovan.com.onisplus.view.CustomEditText;
import fenrovan.com.onisplus.view.CustomTextView;
import fenrovan.com.onisplus.view.RippleView;

public class CommentActivity extends CustomCompatActivity {
    RippleView rv_back,rv_send;
    CustomEditText et_note;
    CustomTextView tv_userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        rv_back = findViewById(R.id.rv_back);
        rv_send = findViewById(R.id.rv_send);
        et_note = findViewById(R.id.et_note);
        tv_userName = findViewById(R.id.tv_userName);

        serverResponse = new ServerResponse(this);

        // The greeting uses the user name from the app's stored user data, followed by a question
        // mark.
        tv_userName.setText(app.getUserData().getUsername() +"?");

        rv_back.setOnRippleCompleteListener(this);
        rv_send.setOnRippleCompleteListener(this);
    }

    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()){
            case R.id.rv_back:
                finish_activity();
                break;
            case R.id.rv_send:
                sendNote();
                break;
        }
    }

    private void sendNote(){
        // validate returns true for an empty note, so false here means there is text to send.
        if(validate() == false){
            FeedBack feedBack = new FeedBack();
            feedBack.setNote(et_note.getText().toString());
            sendRequest(service.InsertFeedBack(feedBack));
        }else {
            dialog.DialogCreate(0, "Санал хүсэлт оруулаагүй байна.");
        }
    }

    // Returns true when the note is empty
    @Override
    public boolean validate() {
        // A note of only spaces is not empty and is sent.
        return et_note.getText().toString().isEmpty();
    }

    @Override
    public void onDialogResult() {
        finish_activity();
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        if(isSuccess){
            if(URL.contains("/api/FeedBack/InsertFeedBack")){
                if(data != null){
                    if(data.getSuccess()){
                        // A success without a message shows no dialog, so the screen stays open.
                        if(data.getMessage() != null){
                            dialog.DialogCreateWithResult(1, data.getMessage());
                        }
                    }else {
                        if(data.getMessage() != null){
                            dialog.DialogCreate(0, data.getMessage());
                        }
                    }
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        finish_activity();
    }
}
