/*
 * Shows mobile recharge plans as swipeable tabs, one for each category name stored under
 * "categoryTyeList" in preferences. Each tab is a PlanDisplayFragment built from the category name
 * plus the type, number, operator code and circle code taken from the intent extras. Without
 * extras the activity finishes right away.
 */
package free.mobile.vollet.com;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.winsofttech.freemobilerecharge.ninegame.R;

import free.mobile.vollet.com.CustomView.CustomViewPager;
import free.mobile.vollet.com.CustomView.PagerSlidingTabStrip;
import free.mobile.vollet.com.common.AppUtils;
import free.mobile.vollet.com.config.AppPreferences;

import java.util.ArrayList;

public class ScreenPlanDisplay extends BaseActivity {
	private String type, number, opCode, circleCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppUtils.enableWindowFeature(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_plan_display);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			type = b.getString("ARG_TYPE");
			number = b.getString("ARG_NUMBER");
			opCode = b.getString("ARG_OPERATOR_CODE");
			circleCode = b.getString("ARG_CIRCLE_CODE");
			mToolbar = (Toolbar) findViewById(R.id.main_toolbar);
			if (mToolbar != null) {
				setSupportActionBar(mToolbar);
			}
			mActionBar = getSupportActionBar();
			updateWindow();
			AppUtils.setupActionBar(this, mActionBar, "Mobile Recharge Plan");
			PagerSlidingTabStrip pagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tab_pager_strip);
			AppPreferences pref = new AppPreferences(this);
			ArrayList<String> catesList = pref.getJsonKeys(this, "categoryTyeList");
			CustomViewPager pager = (CustomViewPager) findViewById(R.id.view_pager);
			PlanPagerAdapter adapter = new PlanPagerAdapter(getSupportFragmentManager(), catesList);
			pager.setPagingEnabled(true);
			pager.setAdapter(adapter);
			// The offscreen limit equals the number of categories, so every tab's fragment is kept
			// once it has been created.
			pager.setOffscreenPageLimit(catesList.size());
			pagerSlidingTabStrip.setViewPager(pager);
		} else {
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private class PlanPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * The adapter holds its own copy of the category list, and that copy sets both the tab
		 * count and the titles.
		 */
		ArrayList<String> titles = new ArrayList<>();

		public PlanPagerAdapter(FragmentManager childFragmentManager, ArrayList<String> catesList) {
			super(childFragmentManager);
			titles = new ArrayList<>(catesList);
		}

		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Reads the activity's fields each time a fragment is created, so they must be set
			// before the adapter is attached.
			return PlanDisplayFragment.newInstance(type, titles.get(position), number, opCode, circleCode);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}
	}
}
