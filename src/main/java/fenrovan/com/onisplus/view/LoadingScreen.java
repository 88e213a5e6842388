/*
 * Full-screen, non-cancellable loading overlay built as a support DialogFragment. The caller
 * registers an AbstractBase with setAbstract and then shows the overlay through the overridden
 * show, which adds it in a fragment transaction. onCreate applies the full-screen style, onStart
 * makes the window transparent and fills the screen, onCreateView inflates the loading layout, and
 * onDismiss reports the end of loading to the registered AbstractBase.
 */
package fenrovan.com.onisplus.view;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.control.AbstractBase;

public class LoadingScreen extends DialogFragment {

    public static final String TAG = "FullScreenDialog";
    private String message;
    private AbstractBase anAbstract;

    /**
     * Public no-argument constructor, which the framework uses when it re-creates the fragment; a
     * message set through the other constructor is not restored then.
     */
    public LoadingScreen()
    {
    }
    @SuppressLint("ValidFragment")
    public LoadingScreen(String message)
    {
        this.message = message;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be called here, before the dialog is created, or the style has no effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public void onStart() {
        super.onStart();
        android.app.Dialog dialog = getDialog();
        // getDialog is null when the fragment is not shown as a dialog, so the window setup is
        // skipped then.
        if (dialog != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // Done in onStart because the dialog window exists by then; MATCH_PARENT in both
            // directions makes the overlay cover the whole screen.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LayoutInflater adbInflater = getActivity().getLayoutInflater();
        // attachToRoot is false because the dialog adds the view itself.
        return adbInflater.inflate(R.layout.loading_screen, container, false);
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.v(TAG, "dismiss");
        // setAbstract must be called before dismissal; otherwise the callback is skipped and only
        // a log line is written. A dialog closed because the view went away (rotation, teardown)
        // comes after the fragment is detached, and loading has not ended: no callback then.
        if (anAbstract!=null && isAdded()) {
            anAbstract.onDismiss();
        }
        else {
            Log.v("onDismiss", "anAbstract null");
        }
    }
    // This is a method implemented for a safe FragmentTransaction,
    // avoiding java.lang.IllegalStateException
    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(this, tag);
            // commit after the host's state has been saved throws IllegalStateException; it is
            // caught below, so in that case the overlay is not shown and onDismiss never fires.
            ft.commit();
        }
        catch (IllegalStateException e) {
            Log.d("FragmentManagerEx", "Exception", e);
        }
    }
    public void setAbstract(AbstractBase anAbstract){
        this.anAbstract = anAbstract;
    }
}
