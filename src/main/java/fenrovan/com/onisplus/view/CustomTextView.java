/*
 * Text view that, in every constructor, passes itself to CustomFontUtils.applyCustomFont after the
 * superclass setup, forwarding the XML attributes when it is inflated from a layout.
 */
package fenrovan.com.onisplus.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import fenrovan.com.onisplus.fontutils.CustomFontUtils;

@SuppressLint("AppCompatCustomView")
public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
        // Created in code, so there are no attributes to read and null is passed.
        CustomFontUtils.applyCustomFont(this, context, null);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomFontUtils.applyCustomFont(this, context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CustomFontUtils.applyCustomFont(this, context, attrs);
    }

}
