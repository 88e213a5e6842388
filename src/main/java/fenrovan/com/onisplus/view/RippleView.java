/*
 * The constructors chain to the three-argument one, which makes the layout clickable so taps reach
 * performClick even when no click listener is set. It holds at most one completion listener,
 * replaced by each setter call.
 */
package fenrovan.com.onisplus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Clickable container: a click dims it briefly and calls onComplete at once.
 */
public class RippleView extends RelativeLayout {

    public interface OnRippleCompleteListener {
        void onComplete(RippleView rippleView);
    }

    private OnRippleCompleteListener onRippleCompleteListener;

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
    }

    public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
        this.onRippleCompleteListener = listener;
    }

    @Override
    public boolean performClick() {
        // Calling super first means any OnClickListener set on the view fires before onComplete.
        boolean handled = super.performClick();
        setAlpha(0.6f);
        // The restore is posted 150 ms ahead on the view's own queue, so onComplete runs while the
        // view is still dimmed.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setAlpha(1f);
            }
        }, 150);
        if (onRippleCompleteListener != null) {
            onRippleCompleteListener.onComplete(this);
            // With a listener present, the click counts as handled whatever super reported.
            return true;
        }
        return handled;
    }
}
