/*
 * Checks the extension's registration answer as read through HostStandIn: its name, configuration
 * activity, icon URI, control API version and flags. It also checks that the default 220x176
 * display is accepted while a 128x128 one is refused. Last, it checks that switching low power off
 * in the watch settings leads to a registration whose supportsLowPowerMode is false. The click
 * helper drives the settings screens the way a user's tap on a list row would.
 */
package net.syledex.android.smartwatch2.nfwatchfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sonymobile.smartconnect.smartwatch2.HostStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Registration, through the host stand-in and NfExtensionReceiver. */
@RunWith(RobolectricTestRunner.class)
public class WatchHostTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshCommondata();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void registrationReachesHostAndLowPowerSwitchIsSentAgain() throws Exception {
        HostStandIn host = new HostStandIn(app);
        Bundle reg = host.register();
        assertEquals(app.getString(R.string.extension_name), reg.getString("name"));
        assertEquals(NfPreferenceActivity.class.getName(), reg.getString("configurationActivity"));
        // The icon URI is built from the android.resource scheme, the package name and the
        // drawable's resource id.
        assertEquals("android.resource://" + app.getPackageName() + "/" + R.drawable.icon_extension,
                reg.getString("extensionIconUri"));
        assertEquals(2, reg.getInt("controlApiVersion"));
        assertTrue(reg.getBoolean("controlInterceptsBackButton"));
        assertTrue(reg.getBoolean("supportsLowPowerMode"));
        assertTrue(host.displayAccepted());

        // A second host is built after the first, so it only sees the broadcasts sent from then
        // on.
        HostStandIn other = new HostStandIn(app, 128, 128);
        other.register();
        assertFalse(other.displayAccepted());

        // The user turns low power off in the watch settings; the host then reads the new choice.
        Activity settings = host.openConfiguration();
        click((PreferenceActivity) settings, "pref_lowpowermode");
        // Robolectric records a started activity without launching it, so the intent from the
        // click is built and set up by hand.
        PreferenceActivity watch = Robolectric.buildActivity(NfPreferenceActivity_Watch.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        click(watch, "pref_lowpower");
        // registration() pumps first, so a registration the extension re-sent after the change is
        // the one read.
        assertFalse(host.registration().getBoolean("supportsLowPowerMode"));
    }

    /** Clicks a preference's row in the activity's list, as the user does. */
    static void click(PreferenceActivity activity, String key) {
        // Pending main-looper work runs first, so the list is filled before it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        Object pref = activity.findPreference(key);
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The adapter's items are the Preference objects themselves, so identity finds the
            // row.
            if (adapter.getItem(i) == pref) {
                list.performItemClick(null, i, adapter.getItemId(i));
                return;
            }
        }
        fail("no row for " + key);
    }
}
