package free.mobile.vollet.com.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import free.mobile.vollet.com.BaseActivity;
import free.mobile.vollet.com.ScreenOffer;
import free.mobile.vollet.com.ScreenOfferOld;
import free.mobile.vollet.com.Services.AppWatcherService;
import free.mobile.vollet.com.config.AppPreferences;
import free.mobile.vollet.com.utils.Logger;

/**
 * Reacts to a package-added broadcast: when the package is an offer recorded by
 * BaseActivity.addUpdateAppList, the record is dropped, the offer list of the registering screen is
 * updated and AppWatcherService starts watching the app for the campaign.
 */
public class AppInstallBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getData() == null)
            return;
        String pkgName = intent.getData().getSchemeSpecificPart();
        String appList = new AppPreferences(context).getAppDetails();
        if (appList == null)
            return;
        // Records are "#"-joined; fields: package, name, campaign id, duration, own flag.
        for (String record : appList.split("#")) {
            String[] fields = record.split(";");
            if (!fields[0].equals(pkgName) || fields.length < 3)
                continue;
            Logger.logMessage("Package Details", "Offer app installed: " + pkgName);
            BaseActivity.deleteAppFromList(context, pkgName);
            if (context instanceof ScreenOffer)
                ((ScreenOffer) context).updateList(pkgName);
            else if (context instanceof ScreenOfferOld)
                ((ScreenOfferOld) context).updateList(pkgName);
            Intent watcher = new Intent(context, AppWatcherService.class);
            watcher.putExtra("pkg_name", pkgName);
            watcher.putExtra("camp_id", fields[2]);
            watcher.putExtra("camp_tracking_param", fields[2]);
            try {
                context.startService(watcher);
            } catch (Exception e) {
                Logger.logException(e);
            }
            return;
        }
    }
}
