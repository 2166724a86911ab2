/*
 * Shows the wallet: the stored current balance, a recharge button and two pages, EARNINGS and
 * SPENDS, each a FragmentWallet created with its tab index. onCreate sets the toolbar as the
 * action bar, reads the balance from preferences and links the TabLayout and ViewPager in both
 * directions. Swipes select tabs through TabLayoutOnPageChangeListener, and tab taps move the
 * pager.
 */
package free.mobile.vollet.com;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.winsofttech.freemobilerecharge.ninegame.R;

import free.mobile.vollet.com.Fragments.FragmentWallet;
import free.mobile.vollet.com.common.AppUtils;
import free.mobile.vollet.com.config.AppPreferences;

import java.util.HashMap;

public class MyWalletActivity extends BaseActivity {
    private Toolbar mToolbar;
    ActionBar mActionBar;
    AppPreferences sharedPref;
    String currentAmount;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.enableWindowFeature(this);
        super.onCreate(savedInstanceState);
        act = this;

        setContentView(R.layout.my_wallet_screen);

        updateWindow();

        mToolbar = (Toolbar) findViewById(R.id.main_toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }

        mActionBar = getSupportActionBar();
        AppUtils.setupActionBar(this, mActionBar, "My Wallet");

        sharedPref = new AppPreferences(this);
        // Read once at creation; the amount shown is not refreshed later in this class.
        currentAmount = sharedPref.getString(AppPreferences.currentBalanceKey);

        loadAds(this);

        TextView walletText = (TextView) findViewById(R.id.tvCurrentAmount);
        walletText.setText(getLABLE_AMOUNT(act) + getConvertedAmount(act,currentAmount));

        View recharge = findViewById(R.id.btnRecharge);
        recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent rechargeIntent = new Intent(MyWalletActivity.this, RechargeActivity.class);
                redirectToActivity(MyWalletActivity.this,rechargeIntent,1,true,true);
            }
        });

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The first tab is added as selected so that it matches the pager's starting page 0.
        tabLayout.addTab(tabLayout.newTab().setText("EARNINGS"), true);
        tabLayout.addTab(tabLayout.newTab().setText("SPENDS"), false);
        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab position 0 or 1 is also the index that WalletPagerAdapter.getItem passes to
                // FragmentWallet.newInstance, so tab and page stay paired.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        WalletPagerAdapter mAdapter = new WalletPagerAdapter(getSupportFragmentManager());

        // Binding the adapter to View Pager
        viewPager.setOffscreenPageLimit(2);
        // With only two pages and an offscreen limit of 2, both pages stay created once the pager
        // has loaded them.
        viewPager.setAdapter(mAdapter);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The pager calls getItem whenever it needs a page, and each call creates a new FragmentWallet
     * for that position.
     */
    class WalletPagerAdapter extends FragmentStatePagerAdapter {
        private HashMap<Integer, Fragment> fragments = new HashMap<>();
        /**
         * Must equal the number of tabs added in onCreate, or tabs and pages fall out of step.
         */
        int mNumOfTabs = 2;
        public WalletPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            FragmentWallet f = FragmentWallet.newInstance(position);
            fragments.put(position, f);
            return f;
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }
    }
}
