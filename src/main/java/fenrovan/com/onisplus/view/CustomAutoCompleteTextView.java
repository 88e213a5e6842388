/*
 * Auto-complete text field that sets its typeface to the Roboto Light font loaded from the app's
 * assets in both its code and XML constructors; unlike the sibling views, it loads the font itself
 * rather than going through CustomFontUtils.
 */
package fenrovan.com.onisplus.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

@SuppressLint("AppCompatCustomView")
public class CustomAutoCompleteTextView extends AutoCompleteTextView {

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface myFont=Typeface.createFromAsset(context.getAssets(),"fonts/roboto_light.ttf");
        this.setTypeface(myFont);
    }

    public CustomAutoCompleteTextView(Context context) {
        super(context);
        Typeface myFont=Typeface.createFromAsset(context.getAssets(),"fonts/roboto_light.ttf");
        this.setTypeface(myFont);
    }
}
