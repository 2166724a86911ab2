/*
 * setViewPager builds one tab per adapter page, wires each tab's tap to setCurrentItem and
 * registers a page listener. Taps and swipes therefore both end in markTab, which restyles every
 * tab and scrolls the chosen one toward the centre.
 */
package free.mobile.vollet.com.CustomView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.winsofttech.freemobilerecharge.ninegame.R;

/**
 * Scrollable row of tabs, one per page of a ViewPager, titled from the adapter; the current tab
 * is shown bold in the primary colour.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabs;
    private ViewPager pager;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the tab row to the strip's width when the tabs fit, so the weights below can
        // share the spare space.
        setFillViewport(true);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        tabs.removeAllViews();
        // 16dp converted to pixels; at density 2 this gives 32 pixels on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        // The pager needs its adapter set before this call, because getAdapter is used directly.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            public void onPageSelected(int position) {
                markTab(position);
            }
        });
        // Marks the starting page, since onPageSelected fires only on later changes.
        markTab(pager.getCurrentItem());
    }

    private void markTab(int position) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            tab.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
            // Unselected tabs use an opaque mid grey.
            tab.setTextColor(i == position ? ContextCompat.getColor(getContext(), R.color.colorPrimary) : 0xff757575);
        }
        View current = tabs.getChildAt(position);
        if (current != null)
            smoothScrollTo(current.getLeft() - (getWidth() - current.getWidth()) / 2, 0);
    }
}
