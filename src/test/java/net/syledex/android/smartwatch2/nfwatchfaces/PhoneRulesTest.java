/*
 * Checks the engine's phone-side rules. lowpower_enabled_time is tested against the 7x24 time grid
 * and the pref_lowpower_limit switch. signaltolevel is tested mapping GSM and CDMA strengths to
 * zero to four bars. The weather fetch is tested for its failure status and its retry delay. The
 * weather test starts a WeatherStandIn HTTP server and a HostStandIn. locate feeds a GPS fix
 * through Robolectric's LocationManager shadow, pumps the host, and then waits for any fetch to
 * finish. tearDown stops the server only when a test started one.
 */
package net.syledex.android.smartwatch2.nfwatchfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;


import com.sonymobile.smartconnect.smartwatch2.HostStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import weatherstub.WeatherStandIn;

/** The rules the phone-state jobs rest on: the low-power time grid, signal bars, weather retries. */
@RunWith(RobolectricTestRunner.class)
public class PhoneRulesTest {
    private Application app;
    private commondata cdata;

    @Before
    public void setUp() throws Exception {
        cdata = TestSupport.freshCommondata();
        app = RuntimeEnvironment.getApplication();
        cdata.context = app;
    }

    private boolean enabledAt(int weekday, int hour) {
        // The calendar keeps the current date but is moved to the given weekday and hour. Minute
        // 30 keeps it away from the hour edges.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_WEEK, weekday);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 30);
        return cdata.lowpower_enabled_time(c);
    }

    @Test
    public void timeGridRowsStartOnMondayAndColumnsAreHours() {
        // Row 0 is Monday and row 6 is Sunday. Monday at 23 and Sunday at 0 being false shows the
        // rows are not Sunday-first.
        cdata.pref_timeconfig = new boolean[7][24];
        cdata.pref_timeconfig[0][0] = true;
        cdata.pref_timeconfig[6][23] = true;
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_lowpower_limit", true).commit();
        assertTrue(enabledAt(Calendar.MONDAY, 0));
        assertTrue(enabledAt(Calendar.SUNDAY, 23));
        assertFalse(enabledAt(Calendar.SUNDAY, 0));
        assertFalse(enabledAt(Calendar.MONDAY, 23));
        assertFalse(enabledAt(Calendar.TUESDAY, 0));
        // With the limit switch off every hour is enabled.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_lowpower_limit", false).commit();
        assertTrue(enabledAt(Calendar.TUESDAY, 5));
    }

    private int gsmLevel(int rssi) {
        // Only the GSM part carries values: the given rssi, bit error rate 0 and an unavailable
        // timing advance. The other technologies use their default objects.
        return cdata.signaltolevel(new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(rssi, 0, Integer.MAX_VALUE),
                new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr()));
    }

    private int cdmaLevel(int dbm) {
        // The CDMA part carries the given dBm and an Ec/Io of -90, with its EVDO fields
        // unavailable.
        return cdata.signaltolevel(new SignalStrength(new CellSignalStrengthCdma(dbm, -90, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE),
                new CellSignalStrengthGsm(), new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(),
                new CellSignalStrengthLte(), new CellSignalStrengthNr()));
    }

    @Test
    public void signalStrengthGivesZeroToFourBars() {
        // GSM: ASU = (rssi + 113) / 2; unknown (99) and ASU <= 2 give no bar.
        assertEquals(0, gsmLevel(Integer.MAX_VALUE));
        assertEquals(0, gsmLevel(-109));
        // By the ASU formula, -109 gives 2, -105 gives 4, -101 gives 6, -95 gives 9 and -85 gives
        // 14, which map to bars 0, 1, 2, 3 and 4.
        assertEquals(1, gsmLevel(-105));
        assertEquals(2, gsmLevel(-101));
        assertEquals(3, gsmLevel(-95));
        assertEquals(4, gsmLevel(-85));
        // CDMA by dBm.
        assertEquals(4, cdmaLevel(-70));
        assertEquals(2, cdmaLevel(-90));
        assertEquals(0, cdmaLevel(-105));
    }

    private WeatherStandIn weather;

    @After
    public void tearDown() {
        if (weather != null) weather.stop();
    }

    @Test
    public void failedFetchSetsStatusAndRetriesOnlyAfterFiveMinutes() throws Exception {
        weather = new WeatherStandIn();
        weather.start(0);
        // The weather URL points at a missing path on the server, so the fetch gets a 404, which
        // shows in weather_status.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(commondata.PREF_WEATHER_URL, weather.url() + "/missing").commit();
        // The location permissions are granted so the simulated fix reaches the app through the
        // host.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        HostStandIn host = new HostStandIn(app);
        host.register();
        host.start();

        locate(host);
        assertEquals(1, weather.requests());
        assertEquals("Error: HTTP 404", cdata.weather_status);
        assertFalse(cdata.weather_updatesuccess);
        assertFalse(cdata.weather_updating);
        // A second fix straight after the failure starts no new request. Only after
        // weather_lastupdate is moved more than five minutes back does the next fix fetch again.
        locate(host);
        assertEquals(1, weather.requests());
        cdata.weather_lastupdate -= 5 * 60 * 1000 + 1000;
        locate(host);
        assertEquals(2, weather.requests());
    }

    /** The phone reports a location; waits for the fetch it may start. */
    static void locate(HostStandIn host) throws InterruptedException {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(35.68);
        loc.setLongitude(139.69);
        // The fix is stamped with the current time.
        loc.setTime(System.currentTimeMillis());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
        host.pump();
        // Polls the instance returned by getInstance until weather_updating clears, for at most
        // 400 x 25 ms = 10 seconds.
        for (int i = 0; i < 400 && commondata.getInstance().weather_updating; i++) {
            Thread.sleep(25);
        }
    }
}
