package net.syledex.android.smartwatch2.nfwatchfaces;

import static com.sonyericsson.extras.liveware.extension.util.HostIntents.DISPLAY_DATA;
import static com.sonyericsson.extras.liveware.extension.util.HostIntents.EXTRA_DATA;
import static com.sonyericsson.extras.liveware.extension.util.HostIntents.PROCESS_LAYOUT;
import static com.sonyericsson.extras.liveware.extension.util.HostIntents.SET_SCREEN_STATE;
import static com.sonyericsson.extras.liveware.extension.util.HostIntents.STOP_REQUEST;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sonymobile.smartconnect.smartwatch2.HostStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The timer, swipes, keys and power mode, and back from a list: through the host stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WatchControlTest {
    private static final int KEY_RELEASE = 1;
    private static final int KEY_OPTION = 7;
    private static final int KEY_BACK = 8;

    private Application app;
    private HostStandIn host;
    /**
     * One editor is kept open, so tests can add values before start() commits them.
     */
    private SharedPreferences.Editor prefs;
    /** What NfControl handed on to the face: "key 7", "swipe 2". */
    private final List<String> toFace = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        // The fresh instance is replaced again just below by the recording subclass, so the
        // returned object is not kept.
        TestSupport.freshCommondata();
        // The shared state, watched where NfControl hands keys and swipes on to the face.
        Field field = commondata.class.getDeclaredField("instance");
        field.setAccessible(true);
        // Both overrides call super, so the face behaves as usual while each call is recorded.
        field.set(null, new commondata() {
            @Override
            public boolean onKey(int key) {
                toFace.add("key " + key);
                return super.onKey(key);
            }

            @Override
            public boolean onSwipe(int dir) {
                toFace.add("swipe " + dir);
                return super.onSwipe(dir);
            }
        });
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app).edit();
        // Low power is allowed at every hour of the week, so that it never stops the control.
        for (int day = 0; day < 7; day++) {
            for (int hour = 0; hour < 24; hour++) {
                prefs.putBoolean("pref_timeconfig_" + day + "_" + hour, true);
            }
        }
        prefs.commit();
        host = new HostStandIn(app);
    }

    /**
     * The commit comes before register so the control reads the staged preferences. clearReceived
     * drops the start-up traffic, so assertions see only what the test itself causes.
     */
    private void start() {
        prefs.commit();
        host.register();
        host.start();
        host.clearReceived();
    }

    /**
     * Returns null when no alarm is scheduled, which is how the tests show that pausing cancelled
     * the timer.
     */
    private ShadowAlarmManager.ScheduledAlarm alarm() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    /**
     * Collects the state carried by each SET_SCREEN_STATE intent, or -1 if it has none. It then
     * clears the received intents, so the next call sees only newer ones.
     */
    private List<Integer> screenStates() {
        List<Integer> states = new ArrayList<Integer>();
        for (Intent intent : host.received(SET_SCREEN_STATE)) {
            states.add(intent.getIntExtra(EXTRA_DATA, -1));
        }
        host.clearReceived();
        return states;
    }

    @Test
    public void timerRedrawsEverySecondWhileActiveAndPauseCancelsIt() throws Exception {
        start();
        // While the face is active, the alarm repeats every 1000 ms.
        assertEquals(1000, alarm().interval);
        // The next second, so that the face has changed when the alarm fires.
        Thread.sleep(1000 - System.currentTimeMillis() % 1000 + 20);
        assertTrue(host.alarmTick());
        assertFalse(host.received(DISPLAY_DATA).isEmpty());
        // Pausing must cancel the repeating alarm.
        host.pause();
        assertNull(alarm());
    }

    @Test
    public void lowPowerSwitchesIntervalAndWakeLock() {
        // Worked numbers: a low power interval of "300" is expected to become a 300000 ms alarm.
        prefs.putString("pref_interval_time", "300");
        start();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        host.powerMode(true);
        ShadowAlarmManager.ScheduledAlarm alarm = alarm();
        assertEquals(300000, alarm.interval);
        assertEquals("aligned to the minute, plus 3 s", 3000, alarm.triggerAtTime % 60000);
        // Entering low power releases the wake lock, and leaving it takes the lock again and
        // restores the 1000 ms alarm.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        host.powerMode(false);
        assertEquals(1000, alarm().interval);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void swipesSetScreenStateOrGoToTheFace() {
        // pref_scron is on. Swipes 0 and 1 are expected to become screen states 2 and 3, while
        // swipe 2 is passed on to the face.
        prefs.putBoolean("pref_scron", true);
        start();
        host.swipe(0);
        host.swipe(1);
        host.swipe(2);
        assertEquals(List.of(2, 3), screenStates());
        assertEquals(List.of("swipe 2"), toFace);
    }

    @Test
    public void backKeySwitchesStatesAndOptionKeyGoesToTheFace() {
        start();
        // The back key sends screen state 0 in normal mode and state 3 in low power mode; the
        // option key is passed on to the face instead.
        host.key(KEY_RELEASE, KEY_BACK);
        assertEquals(List.of(0), screenStates());
        host.powerMode(true);
        host.key(KEY_RELEASE, KEY_BACK);
        assertEquals(List.of(3), screenStates());
        host.key(KEY_RELEASE, KEY_OPTION);
        assertEquals(List.of("key 7"), toFace);
    }

    @Test
    public void backFromTheFaceListReturnsToTheFace() {
        start();
        // A long press at the centre opens the face list layout and pauses the face's alarm.
        host.longPress(110, 88);
        assertEquals(R.layout.lay_facelist, host.received(PROCESS_LAYOUT).get(0).getIntExtra(EXTRA_DATA, 0));
        assertNull("the face is paused", alarm());
        host.clearReceived();
        // Back from the list redraws the face and brings back the 1000 ms alarm. It sends no
        // screen-state change and no stop request, unlike back on the face itself.
        host.key(KEY_RELEASE, KEY_BACK);
        assertFalse(host.received(DISPLAY_DATA).isEmpty());
        assertEquals(1000, alarm().interval);
        assertTrue(host.received(SET_SCREEN_STATE).isEmpty());
        assertTrue(host.received(STOP_REQUEST).isEmpty());
    }
}
