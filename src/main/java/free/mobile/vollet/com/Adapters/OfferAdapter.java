/*
 * Feeds a RecyclerView with one card per campaign, followed by two fixed rows: a "more offers" row
 * and a footer view supplied by the caller. getItemViewType picks the row kind by its distance
 * from the end, and onCreateViewHolder builds the matching holder. onBindViewHolder fills only
 * campaign cards: name, subtitle, amount, badge icon, remote icon image and click handling. A card
 * click either starts a share intent through shareCamp or opens the details screen with the
 * campaign attached. The two fixed rows pass their clicks to the hosting activity when it has the
 * expected type.
 */
package free.mobile.vollet.com.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.winsofttech.freemobilerecharge.ninegame.R;

import free.mobile.vollet.com.BaseActivity;
import free.mobile.vollet.com.ScreenOffer;
import free.mobile.vollet.com.ScreenOfferDetails;
import free.mobile.vollet.com.config.AppPreferences;
import free.mobile.vollet.com.config.EventManager;
import free.mobile.vollet.com.utils.CampaignManager;
import free.mobile.vollet.com.utils.CampaignManager.Campaign;
import free.mobile.vollet.com.utils.ImageLoaderHolder;
import free.mobile.vollet.com.utils.Logger;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

public class OfferAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * The adapter keeps the caller's list object itself, so later changes to that list reach the
     * screen only after the adapter is notified.
     */
    private ArrayList<Campaign> campList;
    /**
     * These caller-made views are wrapped directly by holders instead of being inflated per row,
     * so each one exists as a single instance.
     */
    private View footerView, socialFollowView;
    private LayoutInflater inflater = null;
    private ImageLoader imgLoader;
    private DisplayImageOptions options;
    private int itemWidth;

    public OfferAdapter(Activity activity, ArrayList<Campaign> campList, View footerView, View socialFollowView) {
        this.activity = activity;
        this.socialFollowView = socialFollowView;
        this.footerView = footerView;
        this.campList = campList;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imgLoader = ImageLoaderHolder.getImageLoader(this.activity);
        // Icons are cached in memory and on disk, and EXIF orientation is honoured. RGB_565 uses 2
        // bytes per pixel instead of the 4 of ARGB_8888, which halves bitmap memory but drops
        // transparency.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        options = builder.build();
        // Item width is a third of the screen width
        Display display = ((WindowManager) this.activity
                .getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        itemWidth = outMetrics.widthPixels / 3;

        // The stored value picks the badge for share-type campaigns: 1 selects the fb drawable,
        // and any other value selects the whatsapp drawable.
        AppPreferences preferences = new AppPreferences(this.activity);
        share_type = preferences.getInt("use_share_type");

    }

    /**
     * The action text depends on whether campType matches typeCpl. For example, campName "X"
     * gives the subject "X - Download app and Use", and the body adds type and language after
     * blank lines.
     */
    private void shareCamp(Campaign camp) {
        try {
            String action = "Download app and Use";
            if (!TextUtils.isEmpty(camp.campType) && camp.campType.toLowerCase().equals(CampaignManager.typeCpl)) {
                action = "Read instructions and Use";
            }
            String shareHeading = camp.campName + " - " + action;
            String shareBody = shareHeading;
            shareBody += "\n\n" + camp.type;
            shareBody += "\n\n" + camp.language;
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareHeading);
            sharingIntent.setType("text/plain");
            activity.startActivity(sharingIntent);
            EventManager.logEventWithValue(EventManager.offerPage, EventManager.shareOfferClick, EventManager.shareValueClick, camp.campName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The two extra rows are the more-offers row and the footer. For example, 3 campaigns give
        // 5 items.
        return campList.size() + 1 + 1;
    }

    /**
     * Field initializers run before the constructor body even though they appear below it, so the
     * constructor's preference read replaces this 0.
     */
    int share_type = 0;
    int TYPE_MORE_OFFERS = 997;
    int TYPE_SOCIAL_FOLLOW = 998;
    int TYPE_CAMP = 999;
    int TYPE_VISTA_ADS = 1000;

    @Override
    public int getItemViewType(int position) {
        // Both fixed rows are counted from the end. With 3 campaigns, position 4 is the footer,
        // position 3 is more offers, and positions 0 to 2 are campaigns.
        if (position == getItemCount() - 1) {
            return TYPE_VISTA_ADS;
        } else if (position == getItemCount() - 2) {
            return TYPE_MORE_OFFERS;
        } else {
            return TYPE_CAMP;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The fixed-row holders set their content when they are created, so binding them only logs
        // the position.
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // The position works directly as a list index because the fixed rows come after every
            // campaign.
            final Campaign campaign = campList.get(position);
            viewHolder.tvAppName.setText(campaign.campName);
            String subText;
            // Share copies show a per-friend referral amount converted from region. Other
            // campaigns get a subtitle chosen by campType.
            if (campaign.isShareCopy == true) {
                viewHolder.tvReferrer.setVisibility(View.VISIBLE);
                viewHolder.tvAmount.setText(BaseActivity.getLABLE_AMOUNT(activity) + BaseActivity.getConvertedAmount(activity, campaign.region) + " / Friend");
                subText = "Referrer Amount per Friend";
            } else {
                viewHolder.tvReferrer.setVisibility(View.INVISIBLE);
                if (campaign.campType.toLowerCase().equals(CampaignManager.typeShr)) {
                    subText = "Share on Social Media";
                } else if (campaign.campType.toLowerCase().equals(CampaignManager.typeCpi)) {
                    subText = "Install and Use";
                } else {
                    subText = "Read instruction and Use";
                }
                try {
                    // The parse only tests whether the payout is numeric. The parsed value itself
                    // is used just for logging.
                    double payout = Double.parseDouble(campaign.getTotalPayout());
                    Log.i("", payout + " is a number");

                    // For example, a payout of "10" is shown as the amount label followed by the
                    // converted amount, while a value like "Up to 10" fails the parse and is shown
                    // as is.
                    viewHolder.tvAmount.setText(BaseActivity.getLABLE_AMOUNT(this.activity) + BaseActivity.getConvertedAmount(this.activity, campaign.getTotalPayout()));
                } catch (NumberFormatException nfe) {
                    // Payout is not numeric, show it as is
                    viewHolder.tvAmount.setText(campaign.getTotalPayout());
                }
            }
            viewHolder.tvSubText.setText(subText);

            {
                // tvFeature is always hidden. ivFeature shows the share icon first; the feature
                // tag needs status "1" and a campaign that is not a share copy.
                viewHolder.tvFeature.setVisibility(View.GONE);
                // A share-type campaign gets a share icon even when it is featured, because this
                // branch is checked first.
                if (!TextUtils.isEmpty(campaign.campType) && campaign.campType.toLowerCase().equals(CampaignManager.typeShr)) {
                    if (share_type == 1) {
                        viewHolder.ivFeature.setImageResource(R.drawable.fb);
                    } else {
                        viewHolder.ivFeature.setImageResource(R.drawable.whatsapp);
                    }
                    viewHolder.ivFeature.setVisibility(View.VISIBLE);
                } else if (!TextUtils.isEmpty(campaign.status) && campaign.status.equals("1") && !campaign.isShareCopy) {
                    viewHolder.ivFeature.setImageResource(R.drawable.ic_feature_tag);
                    viewHolder.ivFeature.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.ivFeature.setVisibility(View.GONE);
                }

            }


            // The campaign's description field holds the icon URL given to the image loader.
            String url = campaign.description;

            imgLoader.displayImage(url, viewHolder.imgIcon, options, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // The default logo is set as soon as loading starts, so a recycled row does
                    // not keep the previous campaign's icon.
                    viewHolder.imgIcon.setImageResource(R.drawable.app_default_logo);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    viewHolder.imgIcon.setImageResource(R.drawable.app_default_logo);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    viewHolder.imgIcon.setImageResource(R.drawable.app_default_logo);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The loaded bitmap is set on the holder's own view rather than on the
                    // callback's view argument.
                    viewHolder.imgIcon.setImageBitmap(loadedImage);
                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                }
            });
            // The click listener uses the captured campaign, so this tag is not needed to find the
            // item on click.
            viewHolder.llCampItem.setTag(position);
            // Share copies open the share sheet. The others log the click and open the details
            // screen.
            viewHolder.llCampItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (campaign.isShareCopy == true) {
                        shareCamp(campaign);
                    } else {
                        EventManager.logEventWithValue(EventManager.offerPage, EventManager.offerClick, EventManager.valueClick, campaign.campName);
                        Intent intent = new Intent(activity, ScreenOfferDetails.class);
                        // The whole Campaign object is passed as an intent extra, which requires
                        // it to be Serializable or Parcelable.
                        intent.putExtra("details", campaign);
                        activity.startActivity(intent);
                    }
                }
            });
        } else {
            Logger.logMessage("GetView", "Position:::::" + position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Every type other than the three named here falls through to the footer, including
        // TYPE_VISTA_ADS.
        if (viewType == TYPE_CAMP) {
            return new ViewHolder(inflater.inflate(R.layout.item_camp_list, viewGroup, false));
        } else if (viewType == TYPE_SOCIAL_FOLLOW) {
            return new ViewHolderSocialFollow(socialFollowView);
        } else if (viewType == TYPE_MORE_OFFERS) {
            return new ViewHolderMoreOffers(inflater.inflate(R.layout.item_more_offers, viewGroup, false));
        } else {
            // The same footerView instance is wrapped each time, so it can be attached to only one
            // row at a time.
            return new ViewHolderVistaAds(footerView);
        }
    }

    /**
     * Child views are looked up once per inflated row, and onBindViewHolder reuses them for every
     * campaign bound to that row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvFeature, tvAppName, tvSubText, tvAmount, tvReferrer;
        public ImageView imgIcon,ivFeature;
        LinearLayout llCampItem;

        ViewHolder(View view) {
            super(view);

            tvFeature = (TextView) view.findViewById(R.id.tvFeature);
            ivFeature = (ImageView) view.findViewById(R.id.ivFeature);
            tvAppName = (TextView) view.findViewById(R.id.tvAppName);
            tvSubText = (TextView) view.findViewById(R.id.tvSubText);
            tvAmount = (TextView) view.findViewById(R.id.tvAmount);
            tvReferrer = (TextView) view.findViewById(R.id.tvReferrer);
            imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
            llCampItem = (LinearLayout) view.findViewById(R.id.llCampItem);
        }

    }

    public class ViewHolderVistaAds extends RecyclerView.ViewHolder {

        ViewHolderVistaAds(View view) {
            super(view);
            // The footer view must contain cardViewGameZop, or findViewById returns null and this
            // call throws.
            view.findViewById(R.id.cardViewGameZop).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The instanceof check keeps the click from casting a host activity of another
                    // type. Clicks in any other activity do nothing.
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).onGameZopClickList();
                    }
                }
            });
        }

    }

    public class ViewHolderSocialFollow extends RecyclerView.ViewHolder {

        ViewHolderSocialFollow(View view) {
            super(view);
        }
    }

    public class ViewHolderMoreOffers extends RecyclerView.ViewHolder {

        ViewHolderMoreOffers(View view) {
            super(view);

            // The text is read once, when the holder is created. A later change to this preference
            // shows only in a newly created holder.
            AppPreferences preferences = new AppPreferences(activity);
            String ayetOfferText = preferences.getString(AppPreferences.ayetOfferText);
            preferences.getString(AppPreferences.ayetOfferText1);
            TextView tvAyetText1 = (TextView) view.findViewById(R.id.tvAyetText1);
            tvAyetText1.setText(ayetOfferText);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The offerwall opens only when the host is ScreenOffer. In any other activity
                    // the row ignores taps.
                    if (activity instanceof ScreenOffer) {
                        ((ScreenOffer) activity).openAyetOfferwall();
                    }
                }
            });
        }

    }
}
