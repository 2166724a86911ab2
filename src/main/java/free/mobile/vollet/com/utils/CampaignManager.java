/*
 * Keeps one shared, in-memory list of Campaign records and removes entries from it by campaign id.
 * getInstance lazily creates the single instance and holds on to the Activity from its first call;
 * later calls return that instance and ignore their argument. Campaign is a Serializable record of
 * string fields, with a copy constructor and a payout total computed from its numeric strings.
 */
package free.mobile.vollet.com.utils;

import android.app.Activity;

import free.mobile.vollet.com.common.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class CampaignManager {
    /**
     * Null until the first getInstance call; being public, it can also be read or replaced
     * directly.
     */
    public static CampaignManager instance;
    private Activity activity;

    /**
     * Type labels; they are public and non-final, so any code can reassign them.
     */
    public static String typeCpi = "cpi";
    public static String typeCpc = "cpc";
    public static String typeCpl = "cpl";
    public static String typeShr = "shr";
    /**
     * This class never reassigns the field, so the list object stays the same across removals and
     * callers holding it see the updates.
     */
    public ArrayList<Campaign> campaigns = new ArrayList<Campaign>();

    /*
     * Campaign manager constructor
     */

    private CampaignManager(Activity act) {
        this.activity = act;
        if (campaigns != null) {
            campaigns.size();
        }
    }

    /*
     * Creating the static campaign manager instance
     */

    public static CampaignManager getInstance(Activity act) {
        // Only the first call creates the instance. For example, getInstance(a) then
        // getInstance(b) both return the manager bound to a.
        if (instance == null) {
            instance = new CampaignManager(act);
        }
        return instance;
    }

    /*
     * remove the campaigns with the given campaign id
     */

    public void removeCampaigns(String removedCampId) {
        // Keeps only campaigns whose id differs from the argument. Campaigns with a null id are
        // dropped too, and a null argument empties the list. An empty list is left alone.
        if (campaigns != null && campaigns.size() > 0) {
            // Survivors are gathered first and then copied back, so the list is never modified
            // while it is being iterated.
            ArrayList<Campaign> campList = new ArrayList<Campaign>();
            for (int i = 0; i < campaigns.size(); i++) {
                Campaign campObj = campaigns.get(i);
                String campId = campObj.campId;
                if (campId != null && removedCampId != null) {
                    if (!campId.equals(removedCampId)) {
                        campList.add(campObj);
                    }
                }
            }
            // clear plus addAll updates the existing list in place rather than swapping in
            // campList.
            campaigns.clear();
            campaigns.addAll(campList);
            Logger.logMessage("campList1", "campList1:" + campaigns.toString());
        }
    }

    /*
     * Campaign class define with getter method
     */

    public static class Campaign implements Serializable {

        public String campName;
        public String packageName;
        public String campId;
        public String description;
        public String iconUrl;
        public String clickUrl;
        public String extraBonus;
        public String payout;
        public String bonus;
        public String category;
        public String campType;
        public String endDate;
        public String country;
        public String osVersion;
        public String language;
        public String region;
        public String tracking;
        public String status;
        public String type;
        public String imageUrl;
        public String previewUrl;
        public String rewardText;
        public String termsUrl;
        public String extra;
        public String notes;
        public String needToShare;
        public String shareLink;
        public boolean isShareCopy;

        /**
         * A field-by-field copy that shares the same String objects. isShareCopy is not copied and
         * stays false. A null source leaves every field null.
         */
        public Campaign(Campaign other) {
            if (other == null) {
                return;
            }

            this.campName = other.campName;
            this.packageName = other.packageName;
            this.campId = other.campId;
            this.description = other.description;
            this.iconUrl = other.iconUrl;
            this.clickUrl = other.clickUrl;
            this.extraBonus = other.extraBonus;
            this.payout = other.payout;
            this.bonus = other.bonus;
            this.category = other.category;
            this.campType = other.campType;
            this.endDate = other.endDate;
            this.country = other.country;
            this.osVersion = other.osVersion;
            this.language = other.language;
            this.region = other.region;
            this.tracking = other.tracking;
            this.status = other.status;
            this.type = other.type;
            this.imageUrl = other.imageUrl;
            this.previewUrl = other.previewUrl;
            this.rewardText = other.rewardText;
            this.termsUrl = other.termsUrl;
            this.extra = other.extra;
            this.notes = other.notes;
            this.needToShare = other.needToShare;
            this.shareLink = other.shareLink;
        }

        /**
         * Returns the total as a string formed from a double. Payout "20" gives "20.0". With
         * payout absent, bonus "10" and extraBonus "5" give "15.0", and with all three absent the
         * result is "0.0". A value that is not a number makes Double.parseDouble throw
         * NumberFormatException to the caller.
         */
        public String getTotalPayout() {
            // without a payout the total is bonus plus extra bonus
            if (AppUtils.isNullOrNullString(this.payout)) {
                double bonus = 0.0;
                if (!AppUtils.isNullOrNullString(this.bonus)) {
                    bonus = Double.parseDouble(this.bonus);
                }
                double totalPayoutd = !AppUtils.isNullOrNullString(this.extraBonus) ? bonus + Double.parseDouble(this.extraBonus) : bonus;
                return "" + totalPayoutd;
            }

            return "" + Double.parseDouble(this.payout);
        }
    }
}
