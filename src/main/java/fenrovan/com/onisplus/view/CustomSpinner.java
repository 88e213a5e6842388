/*
 * Spinner that adds nothing to the platform class; its two constructors only forward to the
 * superclass, with the AppCompat lint check suppressed.
 */
package fenrovan.com.onisplus.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

@SuppressLint("AppCompatCustomView")
public class CustomSpinner extends Spinner {

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public CustomSpinner(Context context) {
        super(context);
    }
}
