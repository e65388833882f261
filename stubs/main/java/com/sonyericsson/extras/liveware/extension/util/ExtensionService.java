/*
 * Stand-in for the watch library's ExtensionService (the real library is not served by any
 * registry). The extension's receiver hands every host intent to this service, which turns it
 * into a call on the extension's registration information or on its control for that host.
 */
package com.sonyericsson.extras.liveware.extension.util;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.IBinder;

import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.control.ControlListItem;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;

import java.util.HashMap;
import java.util.Map;

public abstract class ExtensionService extends Service {
    /** The live control of each host app, by host package. */
    private final Map<String, ControlExtension> mControls = new HashMap<String, ControlExtension>();

    /** What this extension registers with. */
    protected abstract RegistrationInformation getRegistrationInformation();

    /** Creates the control that the host with this package shows. */
    public abstract ControlExtension createControlExtension(String hostAppPackageName);

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null && intent.getAction() != null) {
            handle(intent);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        for (ControlExtension control : mControls.values()) {
            control.onDestroy();
        }
        mControls.clear();
        super.onDestroy();
    }

    private void handle(final Intent intent) {
        final String action = intent.getAction();
        String host = intent.getStringExtra(HostIntents.EXTRA_HOST_PACKAGE);
        if (host == null) {
            host = HostIntents.HOST_PACKAGE;
        }
        if (HostIntents.REGISTER_REQUEST.equals(action)) {
            register(intent, host);
            return;
        }
        ControlExtension control = mControls.get(host);
        if (HostIntents.CONTROL_START.equals(action)) {
            if (control == null) {
                control = createControlExtension(host);
                mControls.put(host, control);
            }
            control.onStart();
            return;
        }
        if (control == null) {
            // The host sent an event for a control that was never started.
            return;
        }
        if (HostIntents.CONTROL_RESUME.equals(action)) {
            control.onResume();
        } else if (HostIntents.CONTROL_PAUSE.equals(action)) {
            control.onPause();
        } else if (HostIntents.CONTROL_STOP.equals(action)) {
            control.onStop();
            control.onDestroy();
            mControls.remove(host);
        } else if (HostIntents.CONTROL_TOUCH.equals(action)) {
            control.onTouch(new ControlTouchEvent(intent.getIntExtra(HostIntents.EXTRA_ACTION, 0),
                    intent.getLongExtra(HostIntents.EXTRA_TIME, System.currentTimeMillis()),
                    intent.getIntExtra(HostIntents.EXTRA_X, 0), intent.getIntExtra(HostIntents.EXTRA_Y, 0)));
        } else if (HostIntents.CONTROL_SWIPE.equals(action)) {
            control.onSwipe(intent.getIntExtra(HostIntents.EXTRA_DIRECTION, 0));
        } else if (HostIntents.CONTROL_KEY.equals(action)) {
            control.onKey(intent.getIntExtra(HostIntents.EXTRA_ACTION, 0), intent.getIntExtra(HostIntents.EXTRA_KEY_CODE, 0),
                    intent.getLongExtra(HostIntents.EXTRA_TIME, System.currentTimeMillis()));
        } else if (HostIntents.CONTROL_LIST_REQUEST_ITEM.equals(action)) {
            control.onRequestListItem(intent.getIntExtra(HostIntents.EXTRA_LAYOUT_REFERENCE, -1),
                    intent.getIntExtra(HostIntents.EXTRA_LIST_POSITION, -1));
        } else if (HostIntents.CONTROL_LIST_ITEM_CLICK.equals(action)) {
            // The row's id is set to its position and the item layout reference passed below is
            // fixed at -1, whereas the watch library reads both from the host's intent.
            final ControlListItem item = new ControlListItem();
            item.layoutReference = intent.getIntExtra(HostIntents.EXTRA_LAYOUT_REFERENCE, -1);
            item.listItemPosition = intent.getIntExtra(HostIntents.EXTRA_LIST_POSITION, -1);
            item.listItemId = item.listItemPosition;
            control.onListItemClick(item, intent.getIntExtra(HostIntents.EXTRA_CLICK_TYPE, 0), -1);
        } else if (HostIntents.CONTROL_POWER_MODE.equals(action)) {
            control.onPowerModeChange(intent.getBooleanExtra(HostIntents.EXTRA_LOW_POWER, false));
        }
    }

    /** Sends the host the extension's registration, and whether the host's display suits it. */
    private void register(final Intent request, final String host) {
        final RegistrationInformation info = getRegistrationInformation();
        final ContentValues values = info.getExtensionRegistrationConfiguration();
        // Registration is sent here as a broadcast to the host, whereas the watch library writes
        // the extension's registration into the host's content provider through a ContentResolver.
        final Intent reply = new Intent(HostIntents.REGISTRATION);
        for (String key : values.keySet()) {
            reply.putExtra(key, values.getAsString(key));
        }
        reply.putExtra("controlApiVersion", info.getRequiredControlApiVersion());
        reply.putExtra("sensorApiVersion", info.getRequiredSensorApiVersion());
        reply.putExtra("notificationApiVersion", info.getRequiredNotificationApiVersion());
        reply.putExtra("widgetApiVersion", info.getRequiredWidgetApiVersion());
        reply.putExtra("controlInterceptsBackButton", info.controlInterceptsBackButton());
        reply.putExtra("supportsLowPowerMode", info.supportsLowPowerMode());
        if (request.hasExtra(HostIntents.EXTRA_WIDTH)) {
            reply.putExtra(HostIntents.EXTRA_DISPLAY_SUPPORTED, info.isDisplaySizeSupported(
                    request.getIntExtra(HostIntents.EXTRA_WIDTH, 0), request.getIntExtra(HostIntents.EXTRA_HEIGHT, 0)));
        }
        reply.putExtra(HostIntents.EXTRA_AEA_PACKAGE_NAME, getPackageName());
        reply.setPackage(host);
        sendBroadcast(reply, HostIntents.HOST_PERMISSION);
    }
}
