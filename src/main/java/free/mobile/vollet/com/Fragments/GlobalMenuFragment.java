/*
 * Builds a navigation menu. onCreateView inflates the layout, and initializeComponents fills in
 * the user name and wallet balance from AppPreferences, decides which entries are visible from
 * stored flags, and wires each entry's click. Every click goes to a single
 * OnGlobalMenuItemSelectedListener with a BaseActivity navigation constant and an empty data
 * string. The host supplies that listener through setOnGlobalMenuItemSelectedListener; while it is
 * null, clicks do nothing. updateWalletAmount and visibleAyetOffers are public so the host can
 * refresh parts of the menu after the view exists; both read the shared sharedPref and rootView
 * fields.
 */
package free.mobile.vollet.com.Fragments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ayetstudios.publishersdk.AyetSdk;
import com.winsofttech.freemobilerecharge.ninegame.R;

import free.mobile.vollet.com.BaseActivity;
import free.mobile.vollet.com.common.AppUtils;
import free.mobile.vollet.com.config.AppPreferences;

public class GlobalMenuFragment extends Fragment {


    private static final String TAG = "GlobalMenuFragment";

    /**
     * Created in initializeComponents, or lazily in updateWalletAmount. visibleAyetOffers reads it
     * without a null check, so one of those must have run first.
     */
    AppPreferences sharedPref;

    private Resources mResources;
    private LayoutInflater mLayoutInflater;
    private Context mContext;


    private OnGlobalMenuItemSelectedListener mOnGlobalMenuItemSelectedListener;

    View rootView;

    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Must run after rootView is inflated, since every view lookup goes through rootView.
     */
    private void initializeComponents() {

        sharedPref = new AppPreferences(getActivity());
        // Read early and checked further down to decide whether the play-now entry is visible.
        String strNowPlay = sharedPref.getString(AppPreferences.needDisplayPlayNow);
        // Called after sharedPref is set, so updateWalletAmount reuses that instance instead of
        // creating one.
        updateWalletAmount();
        TextView tvEmailId = (TextView) rootView.findViewById(R.id.tvEmailId);
        String userName = sharedPref.getString(AppPreferences.userName);
        // A missing or empty stored name is shown as "Unknown".
        if (TextUtils.isEmpty(userName)) {
            userName = "Unknown";
        }
        tvEmailId.setText(userName);

        TextView tvOffers = (TextView) rootView.findViewById(R.id.tvOffers);
        tvOffers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnGlobalMenuItemSelectedListener != null) {
                    mOnGlobalMenuItemSelectedListener.onGlobalMenuItemSelected(BaseActivity.NAV_TYPE_OFFERS, "");
                }
            }
        });
        // The offers entry is hidden right after its listener is set, so the click only matters if
        // something later makes it visible.
        tvOffers.setVisibility(View.GONE);


        TextView tvCouponOffers = (TextView) rootView.findViewById(R.id.tvCouponOffers);
        tvCouponOffers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnGlobalMenuItemSelectedListener != null) {
                    mOnGlobalMenuItemSelectedListener.onGlobalMenuItemSelected(BaseActivity.NAV_TYPE_COUPON_OFFERS, "");
                }
            }
        });
        rootView.findViewById(R.id.tvExploreGift).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnGlobalMenuItemSelectedListener != null) {
                    mOnGlobalMenuItemSelectedListener.onGlobalMenuItemSelected(BaseActivity.NAV_TYPE_EXPLORE_APP, "");
                }
            }
        });


        // tvExploreGift is visible only when the stored isMobvistaOfferActive flag is true.
        if (!sharedPref.getBoolean(AppPreferences.isMobvistaOfferActive)) {
            rootView.findViewById(R.id.tvExploreGift).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.tvExploreGift).setVisibility(View.VISIBLE);
        }

        // When AppUtils reports no navigation bar, all padding on llGlobalNavigation is cleared to
        // 0 on every side.
        if (!AppUtils.hasNavigationBar(getActivity())) {
            LinearLayout llNavigation = (LinearLayout) rootView.findViewById(R.id.llGlobalNavigation);
            llNavigation.setPadding(0, 0, 0, 0);
        }


        TextView tvtClickOffers = (TextView) rootView.findViewById(R.id.tvClickOffers);

        tvtClickOffers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnGlobalMenuItemSelectedListener != null) {
                    mOnGlobalMenuItemSelectedListener.onGlobalMenuItemSelected(BaseActivity.NAV_TYPE_CLICK_OFFERS, "");
                }

            }
        });

        TextView tvPlayNow = (TextView) rootView.findViewById(R.id.tvPlayNow);
        // Only the exact lowercase string "true" shows the entry; "TRUE" or a missing value hides
        // it.
        if (!TextUtils.isEmpty(strNowPlay) && strNowPlay.equals("true")) {
            tvPlayNow.setVisibility(View.VISIBLE);
        } else {
            tvPlayNow.setVisibility(View.GONE);
        }

        tvPlayNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnGlobalMenuItemSelectedListener != null) {
                    mOnGlobalMenuItemSelectedListener.onGlobalMenuItemSelected(BaseActivity.NAV_TYPE_PlayNow, "");

                }
            }
        });

        TextView tvRechargeNow = (TextView) rootView.findViewById(R.id.tvRechargeNow);
        tvRechargeNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnGlobalMenuItemSelectedListener != null) {
                    mOnGlobalMenuItemSelectedListener.onGlobalMenuItemSelected(BaseActivity.NAV_TYPE_RECHARGE_NOW, "");
                }

            }
        });

        TextView tvInviteFriends = (TextView) rootView.findViewById(R.id.tvInviteFriends);
        tvInviteFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnGlobalMenuItemSelectedListener != null) {
                    mOnGlobalMenuItemSelectedListener.onGlobalMenuItemSelected(BaseActivity.NAV_TYPE_INVITE_FRIENDS, "");
                }

            }
        });

        TextView tvLeaderBoard = (TextView) rootView.findViewById(R.id.tvLeaderBoard);
        tvLeaderBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnGlobalMenuItemSelectedListener != null) {
                    mOnGlobalMenuItemSelectedListener.onGlobalMenuItemSelected(BaseActivity.NAV_TYPE_LEADERBOARDS, "");
                }
            }
        });

        TextView tvRateUs = (TextView) rootView.findViewById(R.id.tvRateUs);
        String amount = sharedPref.getString(AppPreferences.rateAmount);
        // A missing reward or "0" gives the plain label. Otherwise the currency label from
        // BaseActivity and the stored amount are appended; an amount of "10" gives "Rate us & Get
        // " followed by the label and "10".
        if (TextUtils.isEmpty(amount) || amount.equals("0")) {
            tvRateUs.setText("Rate us");
        } else {
            tvRateUs.setText("Rate us & Get " + BaseActivity.getLABLE_AMOUNT(getActivity()) + amount);
        }

        tvRateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnGlobalMenuItemSelectedListener != null) {
                    mOnGlobalMenuItemSelectedListener.onGlobalMenuItemSelected(BaseActivity.NAV_TYPE_RATE_US, "");
                }
            }
        });

        TextView tvAboutUs = (TextView) rootView.findViewById(R.id.tvAboutUs);
        tvAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnGlobalMenuItemSelectedListener != null) {
                    mOnGlobalMenuItemSelectedListener.onGlobalMenuItemSelected(BaseActivity.NAV_TYPE_ABOUT_US, "");
                }
            }
        });


        // The offer entry is configured here only when the SDK already reports it is initialized.
        // Otherwise tvAyetOffers keeps its layout visibility until visibleAyetOffers is called.
        if (AyetSdk.isInitialized()) {
            visibleAyetOffers();
        }
    }


    /**
     * Inflates a fresh view on every call, so initializeComponents reads preferences and rewires
     * every entry each time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_navigation, container, false);
        initializeComponents();
        return rootView;
    }

    /**
     * Click handlers read this field at click time, so setting it before or after the view exists
     * takes effect without rewiring.
     */
    public void setOnGlobalMenuItemSelectedListener(OnGlobalMenuItemSelectedListener onGlobalMenuItemSelectedListener) {
        this.mOnGlobalMenuItemSelectedListener = onGlobalMenuItemSelectedListener;
    }


    /**
     * Shows the stored balance, converted by BaseActivity.getConvertedAmount, with the currency
     * label in front. Any exception is caught and printed and the text stays unchanged; this
     * covers a null rootView before inflation and a host that is not a BaseActivity.
     */
    public void updateWalletAmount() {
        try {
            if (sharedPref == null) {
                sharedPref = new AppPreferences(getActivity());
            }

            TextView tvWallet = (TextView) rootView.findViewById(R.id.tvWallet);
            BaseActivity base = (BaseActivity) getActivity();
            String amount = BaseActivity.getConvertedAmount(getActivity(), sharedPref.getCurrentBalance());
            tvWallet.setText(BaseActivity.getLABLE_AMOUNT(getActivity()) + amount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns without changes before the view exists. When the stored active flag is set, the
     * entry takes its text from preferences and is shown with a click that reports
     * NAV_TYPE_AYET_OFFERS; otherwise it is hidden.
     */
    public void visibleAyetOffers() {
        if (rootView == null) {
            return;
        }
        TextView tvAyetOffer = (TextView) rootView.findViewById(R.id.tvAyetOffers);
        if (sharedPref.getBoolean(AppPreferences.isAyetOfferActive)) {
            String ayetOfferText = sharedPref.getString(AppPreferences.ayetOfferText);
            tvAyetOffer.setText(ayetOfferText);

            tvAyetOffer.setVisibility(View.VISIBLE);
            tvAyetOffer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnGlobalMenuItemSelectedListener != null) {
                        mOnGlobalMenuItemSelectedListener.onGlobalMenuItemSelected(BaseActivity.NAV_TYPE_AYET_OFFERS, "");
                    }
                }
            });
        } else {
            tvAyetOffer.setVisibility(View.GONE);
        }
    }

    /**
     * menuId is a BaseActivity NAV_TYPE constant. Every call made in this class passes an empty
     * string as data.
     */
    public interface OnGlobalMenuItemSelectedListener {
        public void onGlobalMenuItemSelected(int menuId, String data);
    }

}
