/*
 * Broadcast receiver that, when cdata.lowpower_enabled_time() allows it, restarts this app's
 * SmartWatch 2 extension. First it sends a STOP_REQUEST to the host for each package that answers
 * the extension registration broadcast. Then it sends a START_REQUEST naming this app's package.
 * It relies on the commondata singleton, giving it a context and loading preferences when it is
 * not yet initialized.
 */
package net.syledex.android.smartwatch2.nfwatchfaces;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class RecoverTask extends BroadcastReceiver{

    commondata cdata;

    public RecoverTask() {
        cdata =commondata.getInstance();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The context is filled in only when absent, so that loadpref below has one to read
        // preferences with.
        if(cdata.context==null)
            cdata.context=context;
        if(!cdata.initialized) {
            cdata.loadpref();
        }
        //Stop every registered extension, then start this one again
        if(cdata.lowpower_enabled_time()) {
            Intent intent2 = new Intent("com.sonyericsson.extras.liveware.aef.registration.EXTENSION_REGISTER_REQUEST", null);
            PackageManager pManager = context.getPackageManager();
            // This lists every installed receiver of the registration action, this app included.
            // Each receives a stop request addressed to the host package and guarded by the host
            // permission, and the start request comes only after the loop.
            List<ResolveInfo> pkgAppsList = pManager.queryBroadcastReceivers(intent2, 0);
            for (ResolveInfo ri : pkgAppsList) {
                ActivityInfo activityinfo = ri.activityInfo;
                final Intent requestIntent = new Intent("com.sonyericsson.extras.aef.control.STOP_REQUEST");
                requestIntent.putExtra("aea_package_name", activityinfo.packageName);
                requestIntent.setPackage("com.sonymobile.smartconnect.smartwatch2");
                context.sendBroadcast(requestIntent, "com.sonyericsson.extras.liveware.aef.HOSTAPP_PERMISSION");
            }

            final Intent requestIntent = new Intent("com.sonyericsson.extras.aef.control.START_REQUEST");
            requestIntent.putExtra("aea_package_name",  context.getApplicationContext().getPackageName());
            requestIntent.setPackage("com.sonymobile.smartconnect.smartwatch2");
            context.sendBroadcast(requestIntent, "com.sonyericsson.extras.liveware.aef.HOSTAPP_PERMISSION");

        }
    }


}
