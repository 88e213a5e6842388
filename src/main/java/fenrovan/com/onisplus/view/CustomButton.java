/*
 * Button whose constructors each hand the view to CustomFontUtils.applyCustomFont once the
 * superclass has set it up, so the font choice lives in that helper and XML attributes reach it
 * when the view is inflated.
 */
package fenrovan.com.onisplus.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import fenrovan.com.onisplus.fontutils.CustomFontUtils;

@SuppressLint("AppCompatCustomView")
public class CustomButton extends Button {

    public CustomButton(Context context) {
        super(context);
        // A view created in code has no XML attributes, so null is passed.
        CustomFontUtils.applyCustomFont(this, context, null);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomFontUtils.applyCustomFont(this, context, attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CustomFontUtils.applyCustomFont(this, context, attrs);
    }

}
