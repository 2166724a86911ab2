/*
 * Button that draws its text in a semi-bold font loaded from app assets. Every constructor calls
 * init, which loads the Typeface into a static field on first use and reuses it for all later
 * buttons.
 */
package free.mobile.vollet.com.CustomView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class ButtonBoldTest extends AppCompatButton {

    public static Typeface tf;

    public ButtonBoldTest(Context context) {
        super(context);
        init();
    }

    public ButtonBoldTest(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ButtonBoldTest(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        if (tf == null) {
            tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Poppins-SemiBold.ttf");
        }
        setTypeface(tf);
    }

}
