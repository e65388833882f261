/*
 * Forwards every broadcast it receives to NfExtensionService by retargeting the same intent at
 * that class and starting the service.
 */
package net.syledex.android.smartwatch2.nfwatchfaces;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NfExtensionReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
		intent.setClass(context, NfExtensionService.class);
        context.startService(intent); // next onStart is called on service.
    }
}
