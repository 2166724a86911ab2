/*
 * A ScrollView that reports every change of scroll offset to one optional listener, set through
 * setOnScrollViewListener.
 */
package free.mobile.vollet.com.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/*
 *Custom scroll view for calling the scroll listener method
 */


public class ScrollViewHelper extends ScrollView {
    private OnScrollViewListener listener;

    public ScrollViewHelper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrollViewHelper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewHelper(Context context) {
        super(context);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The listener is called before the base class handles the change; with no listener set,
        // only the base behaviour runs.
        if (listener != null) {
            listener.onScrolled(this, l, t, oldl, oldt);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Replaces any previous listener; passing null stops notifications.
     */
    public void setOnScrollViewListener(OnScrollViewListener listener) {
        this.listener = listener;
    }

    public interface OnScrollViewListener {
        void onScrolled(ScrollViewHelper v, int x, int y, int oldx, int oldy);
    }
}
