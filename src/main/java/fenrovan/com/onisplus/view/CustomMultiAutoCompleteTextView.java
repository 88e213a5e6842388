/*
 * Multi-value auto-complete field that, in each of its three constructors, calls
 * CustomFontUtils.applyCustomFont after the superclass constructor, forwarding the XML attributes
 * when the view comes from a layout.
 */
package fenrovan.com.onisplus.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import fenrovan.com.onisplus.fontutils.CustomFontUtils;

@SuppressLint("AppCompatCustomView")
public class CustomMultiAutoCompleteTextView extends MultiAutoCompleteTextView {

    public CustomMultiAutoCompleteTextView(Context context) {
        super(context);
        // Code-built instance: there are no XML attributes, so null goes to the helper.
        CustomFontUtils.applyCustomFont(this, context, null);
    }

    public CustomMultiAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomFontUtils.applyCustomFont(this, context, attrs);
    }

    public CustomMultiAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CustomFontUtils.applyCustomFont(this, context, attrs);
    }
}
