/*
 * The start command (see README): runs the extension under Robolectric with the host stand-in.
 * It registers, starts and resumes the control, applies the events named by -Devents, writes the
 * watch screen after each to target/watch/screen-NN.png, then opens the registration's
 * configuration activity and prints its preferences. Named so that a plain `mvn test` skips it:
 *
 *   mvn -q test -Dtest=WatchRun -Dsurefire.failIfNoSpecifiedTests=false -Devents="tap:110:10,tick"
 *
 * Events, comma separated: press:x:y, release:x:y (one touch action each), tap:x:y (press and
 * release), longpress:x:y (press, long press and release), swipe:d (0..3),
 * key:action:code (action 0 press, 1 release; code 7 option, 8 back), power:low, power:normal,
 * click:position (an item of the list on the watch), tick (the next timer alarm fires),
 * location:lat:lon (the phone's location changes; the weather is fetched from the stand-in).
 */
package com.sonymobile.smartconnect.smartwatch2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;

import com.android.vending.billing.BillingStandIn;

import net.syledex.android.smartwatch2.nfwatchfaces.commondata;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import weatherstub.WeatherStandIn;

@RunWith(RobolectricTestRunner.class)
public class WatchRun {
    private final PrintStream out = System.out;
    private HostStandIn host;
    private int screenNumber = 0;

    @Test
    public void run() throws Exception {
        PrintStream err = System.err;
        // Robolectric prints a line per broadcast to stderr; the run's own report goes to stdout.
        System.setErr(new PrintStream(OutputStream.nullOutputStream()));
        WeatherStandIn weather = new WeatherStandIn();
        try {
            Application app = RuntimeEnvironment.getApplication();

            // The weather service and the Play billing service are stand-ins too (billing unpaid).
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("pref_weather_url", weather.start(0)).commit();
            BillingStandIn billing = new BillingStandIn();
            billing.setPrice("watchface_type2", "$0.99");
            billing.setPrice("watchface_type3", "$0.99");
            billing.setPrice("watchface_type4", "$0.99");
            billing.bind(app);

            host = new HostStandIn(app);
            Bundle reg = host.register();
            out.println("registered: " + (reg == null ? "nothing came" : reg.getString("name"))
                    + ", display 220x176 " + (host.displayAccepted() ? "accepted" : "refused"));
            host.start();
            report("start");
            String events = System.getProperty("events", "");
            for (String event : events.split(",")) {
                if (!event.trim().isEmpty()) {
                    apply(event.trim().split(":"));
                    report(event.trim());
                }
            }
            Activity settings = host.openConfiguration();
            out.println("configuration activity " + settings.getClass().getSimpleName() + ":");
            print(((PreferenceActivity) settings).getPreferenceScreen(), "  ");
        } finally {
            weather.stop();
            System.setErr(err);
        }
    }

    private void apply(String[] e) throws InterruptedException {
        switch (e[0]) {
            case "press":
                host.touch(0, Integer.parseInt(e[1]), Integer.parseInt(e[2]));
                break;
            case "release":
                host.touch(2, Integer.parseInt(e[1]), Integer.parseInt(e[2]));
                break;
            case "tap":
                host.tap(Integer.parseInt(e[1]), Integer.parseInt(e[2]));
                break;
            case "longpress":
                host.longPress(Integer.parseInt(e[1]), Integer.parseInt(e[2]));
                break;
            case "swipe":
                host.swipe(Integer.parseInt(e[1]));
                break;
            case "key":
                host.key(Integer.parseInt(e[1]), Integer.parseInt(e[2]));
                break;
            case "power":
                host.powerMode("low".equals(e[1]));
                break;
            case "click":
                host.listItemClick(Integer.parseInt(e[1]));
                break;
            case "tick":
                if (!host.alarmTick()) {
                    out.println("  (no alarm is set)");
                }
                break;
            case "location":
                Location location = new Location(LocationManager.GPS_PROVIDER);
                location.setLatitude(Double.parseDouble(e[1]));
                location.setLongitude(Double.parseDouble(e[2]));
                location.setTime(System.currentTimeMillis());
                LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                        .getSystemService(Context.LOCATION_SERVICE);
                shadowOf(manager).simulateLocation(location);
                host.pump();
                // The fetch runs on its own thread; wait for it (at most 10 s), then redraw.
                for (int i = 0; i < 400 && commondata.getInstance().weather_updating; i++) {
                    Thread.sleep(25);
                }
                out.println("  weather: " + commondata.getInstance().weather_status);
                host.alarmTick();
                break;
            default:
                throw new IllegalArgumentException("unknown event " + String.join(":", e));
        }
    }

    /** Writes the watch screen and lists what the extension sent the host for this step. */
    private void report(String step) throws Exception {
        List<String> sent = new ArrayList<String>();
        for (Intent intent : host.received()) {
            String action = intent.getAction();
            sent.add(action.substring(action.lastIndexOf('.') + 1));
        }
        host.clearReceived();
        File file = new File("target/watch", String.format("screen-%02d.png", screenNumber++));
        host.saveScreen(file);
        out.println(step + " -> " + file + "  sent: " + sent);
    }

    private void print(PreferenceGroup group, String indent) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference pref = group.getPreference(i);
            CharSequence summary = pref.getSummary();
            out.println(indent + pref.getTitle() + (summary == null ? "" : " | " + summary));
            if (pref instanceof PreferenceGroup) {
                print((PreferenceGroup) pref, indent + "  ");
            }
        }
    }
}
