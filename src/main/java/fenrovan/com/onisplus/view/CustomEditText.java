/*
 * An EditText whose three constructors each hand the view, its context and any XML attributes to
 * CustomFontUtils.applyCustomFont after the framework setup; built in code, it passes null
 * attributes.
 */
package fenrovan.com.onisplus.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import fenrovan.com.onisplus.fontutils.CustomFontUtils;

/**
 * Silences lint's advice to extend the AppCompat widget instead.
 */
@SuppressLint("AppCompatCustomView")
public class CustomEditText extends EditText {

    public CustomEditText(Context context) {
        super(context);
        CustomFontUtils.applyCustomFont(this, context, null);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomFontUtils.applyCustomFont(this, context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CustomFontUtils.applyCustomFont(this, context, attrs);
    }

}
