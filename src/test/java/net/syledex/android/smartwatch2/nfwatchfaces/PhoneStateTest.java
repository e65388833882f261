/*
 * Runs end-to-end flows through HostStandIn and checks the pixels the watch screen receives.
 * Battery broadcasts and telephony shadow changes alter parts of the faces, and a location update
 * fetches weather from a WeatherStandIn server, which the face then shows. RecoverTask's repeating
 * alarm restarts extensions only inside the enabled time grid. face and battery end with an alarm
 * tick so a new frame is drawn, and region copies a rectangle of that frame. The tests compare
 * regions captured before and after a change rather than whole images. setUp grants the location
 * and phone-state permissions.
 */
package net.syledex.android.smartwatch2.nfwatchfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.sonyericsson.extras.liveware.extension.util.HostIntents;
import com.sonymobile.smartconnect.smartwatch2.HostStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import weatherstub.WeatherStandIn;

/** Live phone data on the faces, the weather, and recovery. */
@RunWith(RobolectricTestRunner.class)
public class PhoneStateTest {
    private Application app;
    private commondata cdata;
    private HostStandIn host;
    private SharedPreferences prefs;
    private WeatherStandIn weather;

    @Before
    public void setUp() throws Exception {
        cdata = TestSupport.freshCommondata();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        host = new HostStandIn(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        if (weather != null) weather.stop();
    }

    private int[] region(int x, int y, int w, int h) {
        int[] px = new int[w * h];
        // getPixels copies the rectangle at (x, y) row by row with a stride of w into a w*h array.
        host.screen().getPixels(px, 0, w, x, y, w, h);
        return px;
    }

    private void face(int type, int design) {
        cdata.pref_facetype = type;
        cdata.pref_facedesign = design;
        host.alarmTick();
    }

    private void battery(int level, int plugged) {
        // Only the level and plugged extras are sent.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        host.alarmTick();
    }

    @Test
    public void batteryAndSignalChangeWhatTheFacesDraw() {
        host.register();
        host.start();
        face(4, 0);
        // These regions are captured before any battery or signal change, as the baseline for the
        // comparisons below.
        int[] arc = region(3, 145, 30, 30);
        int[] bars = region(38, 145, 30, 30);
        battery(75, 0);
        assertFalse(Arrays.equals(arc, region(3, 145, 30, 30)));
        // The service state is in service and GSM is at -85 dBm, which is ASU 14 and so gives four
        // bars after the next tick.
        ServiceState inService = new ServiceState();
        inService.setState(ServiceState.STATE_IN_SERVICE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setServiceState(inService);
        shadowOf(tm).setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(-85, 0, Integer.MAX_VALUE),
                new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr()));
        host.alarmTick();
        assertEquals(4, cdata.signal_level);
        assertFalse(Arrays.equals(bars, region(38, 145, 30, 30)));

        face(2, 1);
        int[] text = region(150, 22, 60, 26);
        // A new level, now plugged in to AC, changes the text region of type 2, design 1.
        battery(40, BatteryManager.BATTERY_PLUGGED_AC);
        assertFalse(Arrays.equals(text, region(150, 22, 60, 26)));
    }

    @Test
    public void locationUpdateFetchesWeatherThatTheFaceShows() throws Exception {
        weather = new WeatherStandIn();
        // start returns the server URL, which is saved as the weather URL before the host starts.
        prefs.edit().putString(commondata.PREF_WEATHER_URL, weather.start(0)).commit();
        host.register();
        host.start();
        face(1, 2);
        int[] icon = region(0, 136, 40, 40);

        PhoneRulesTest.locate(host);
        assertEquals("OK", cdata.weather_status);
        assertTrue(cdata.weather_updatesuccess);
        host.alarmTick();
        // The tick after a successful fetch redraws the weather-icon region.
        assertFalse(Arrays.equals(icon, region(0, 136, 40, 40)));
        cdata.formatstring("%w_fcast %w_temp %w_loc");
        assertEquals("Clouds 12 Tokyo", cdata.fmtstr);

        // A success waits pref_interval_weather minutes; the next fetch asks for Fahrenheit.
        PhoneRulesTest.locate(host);
        assertEquals(1, weather.requests());
        // Moving weather_lastupdate back by the interval, converted from minutes to milliseconds
        // in long arithmetic, plus one second lets the next fix fetch again.
        cdata.weather_lastupdate -= cdata.pref_interval_weather * 60 * 1000L + 1000;
        cdata.pref_fahrenheit = true;
        PhoneRulesTest.locate(host);
        assertEquals(2, weather.requests());
        cdata.formatstring("%w_temp");
        // The temperature now comes from the second request, made with pref_fahrenheit on.
        assertEquals("54", cdata.fmtstr);
    }

    private ShadowAlarmManager.ScheduledAlarm recoverAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Matches the scheduled alarm whose PendingIntent targets the RecoverTask receiver,
            // and returns null when there is none.
            if (alarm.operation != null && RecoverTask.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    private List<String> requested(String action) {
        List<String> packages = new ArrayList<String>();
        for (Intent intent : host.received(action)) {
            // Collects the package extra of every intent of this action that the host received, in
            // the order received.
            packages.add(intent.getStringExtra(HostIntents.EXTRA_AEA_PACKAGE_NAME));
        }
        return packages;
    }

    /**
     * Android makes a new manifest receiver for each broadcast; Robolectric keeps the one it made
     * before this test's fresh commondata, so the alarm's intent goes to a new one here.
     */
    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        new RecoverTask().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        host.pump();
    }

    /** Leaving the watch settings reloads them, which sets or cancels the recovery alarm. */
    private void watchSettings(boolean autorun) {
        // The autorun time "5" is stored as a string, and the scheduled repeat interval becomes 5
        // minutes. Pausing the built activity is what triggers the reload.
        prefs.edit().putBoolean("pref_lowpower_autorun", autorun).putString("pref_lowpower_autorun_time", "5").commit();
        Robolectric.buildActivity(NfPreferenceActivity_Watch.class).setup().pause();
    }

    @Test
    public void recoverTaskRestartsExtensionsOnlyInsideTheEnabledTime() throws Exception {
        cdata.context = app;
        // Registering a second extension as answering REGISTER_REQUEST means recovery finds two
        // extensions.
        ResolveInfo other = new ResolveInfo();
        other.activityInfo = new ActivityInfo();
        other.activityInfo.packageName = "org.example.otherextension";
        other.activityInfo.name = "org.example.otherextension.Receiver";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(HostIntents.REGISTER_REQUEST), other);

        watchSettings(true);
        ShadowAlarmManager.ScheduledAlarm alarm = recoverAlarm();
        assertNotNull(alarm);
        assertEquals(5 * 60 * 1000L, alarm.getIntervalMs());
        fire(alarm);
        // Inside enabled time, stop goes to the other extension and then to this app, while start
        // goes only to this app.
        assertEquals(Arrays.asList("org.example.otherextension", app.getPackageName()), requested(HostIntents.STOP_REQUEST));
        assertEquals(Arrays.asList(app.getPackageName()), requested(HostIntents.START_REQUEST));

        // Outside the time grid's checked cells nothing is sent (the grid saved as its screen does).
        host.clearReceived();
        // Every cell is cleared both in preferences and in the in-memory grid, with the limit
        // switch on, so no hour is enabled.
        SharedPreferences.Editor editor = prefs.edit().putBoolean("pref_lowpower_limit", true);
        for (int day = 0; day < 7; day++)
            for (int hour = 0; hour < 24; hour++)
                editor.putBoolean("pref_timeconfig_" + day + "_" + hour, false);
        editor.commit();
        cdata.pref_timeconfig = new boolean[7][24];
        fire(alarm);
        assertTrue(host.received(HostIntents.STOP_REQUEST).isEmpty());
        assertTrue(host.received(HostIntents.START_REQUEST).isEmpty());

        // Turning autorun off cancels the recovery alarm.
        watchSettings(false);
        assertNull(recoverAlarm());
    }
}
