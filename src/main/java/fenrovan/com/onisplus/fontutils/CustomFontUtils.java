/*
 * Reads a style code from a TextView's XML attributes and sets the matching Roboto face from the
 * app's assets on that view. applyCustomFont picks the code, selectTypeface maps it to an asset
 * path, and FontCache does the loading. Any code without its own case gets the light face.
 */
package fenrovan.com.onisplus.fontutils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import fenrovan.com.onisplus.R;

public class CustomFontUtils {

    /**
     * Namespace used to read android:textStyle straight from the raw AttributeSet, outside the
     * CustomFontTextView styleable.
     */
    public static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";

    /**
     * Sets a Roboto face from the view's attributes. The style code comes from the
     * customTypeface attribute and falls back to android:textStyle.
     */
    public static void applyCustomFont(TextView customFontTextView, Context context, final AttributeSet attrs) {

        final TypedArray attributeArray = context.obtainStyledAttributes(attrs,
                R.styleable.CustomFontTextView);

        // A result of 0 means customTypeface is absent or explicitly 0, and both defer to
        // android:textStyle. For example, customTypeface=10 gives the thin face whatever textStyle
        // says.
        final int textStyle = attributeArray.getInt(R.styleable.CustomFontTextView_customTypeface, 0);
        int androidTypeCode;
        if (textStyle == 0) {
            androidTypeCode = attrs.getAttributeIntValue(ANDROID_SCHEMA, "textStyle", Typeface.NORMAL);
        } else {
            androidTypeCode = textStyle;
        }
        final Typeface customFont = selectTypeface(context, androidTypeCode);
        customFontTextView.setTypeface(customFont);

        // Safe to recycle here because the values were already read and the typeface is set; the
        // array must not be touched after this.
        attributeArray.recycle();
    }

    private static Typeface selectTypeface(Context context, int typefaceValue) {
        switch (typefaceValue) {
            case Typeface.NORMAL:
                return FontCache.getTypeface("fonts/roboto_light.ttf", context);
            case Typeface.BOLD:
                return FontCache.getTypeface("fonts/roboto_bold.ttf", context);
            case Typeface.ITALIC:
                return FontCache.getTypeface("fonts/roboto_light_italic.ttf", context);
            case Typeface.BOLD_ITALIC:
                return FontCache.getTypeface("fonts/roboto_bold_italic.ttf", context);
            // Codes 10 and 11 lie outside Typeface's four style constants (0 to 3). Code 11 loads
            // the same light-italic file as ITALIC.
            case 10:
                return FontCache.getTypeface("fonts/roboto_thin.ttf", context);
            case 11:
                return FontCache.getTypeface("fonts/roboto_light_italic.ttf", context);
            // Any other code, such as an unknown attribute value, gets the same light face as
            // NORMAL.
            default:
                return FontCache.getTypeface("fonts/roboto_light.ttf", context);

        }
    }
}
