package net.syledex.android.smartwatch2.nfwatchfaces;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the timer alarm that NfControl schedules and runs the callback NfControl handed to
 * commondata.SetAlarmHandler, on that callback's handler.
 */
public class AlarmTask extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        commondata cdata = commondata.getInstance();
        if (cdata.alarm_handler != null && cdata.alarm_runnable != null) {
            cdata.alarm_handler.post(cdata.alarm_runnable);
        }
    }
}
