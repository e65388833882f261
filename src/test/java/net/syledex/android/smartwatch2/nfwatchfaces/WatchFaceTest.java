package net.syledex.android.smartwatch2.nfwatchfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.sonyericsson.extras.liveware.extension.util.HostIntents;
import com.sonymobile.smartconnect.smartwatch2.HostStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

/** The face jobs, driven through the host stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WatchFaceTest {
    /**
     * The extension's own package, which the restart checks look for in the start request.
     */
    private static final String OWN = "net.syledex.android.smartwatch2.nfwatchfaces";
    private HostStandIn host;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshCommondata();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        host = new HostStandIn(RuntimeEnvironment.getApplication());
        host.register();
    }

    /**
     * Only writes the preferences; nothing changes on screen until the next host.start().
     */
    private void face(int type, int design) {
        prefs.edit().putInt("pref_facetype", type).putInt("pref_facedesign", design).commit();
    }

    private static Bitmap frame(Intent display) {
        byte[] data = display.getByteArrayExtra(HostIntents.EXTRA_DATA);
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Samples every second pixel in each direction and counts the distinct colours. More than 4 is
     * taken to mean the design drew more than a plain fill.
     */
    private static int colours(Bitmap bmp) {
        java.util.Set<Integer> set = new java.util.HashSet<Integer>();
        for (int y = 0; y < bmp.getHeight(); y += 2)
            for (int x = 0; x < bmp.getWidth(); x += 2)
                set.add(bmp.getPixel(x, y));
        return set.size();
    }

    /**
     * True only if some stop request was received and some start request names pkg; the order of
     * the two is not checked.
     */
    private boolean restartedWith(String pkg) {
        boolean stop = !host.received(HostIntents.STOP_REQUEST).isEmpty();
        for (Intent start : host.received(HostIntents.START_REQUEST))
            if (pkg.equals(start.getStringExtra(HostIntents.EXTRA_AEA_PACKAGE_NAME)))
                return stop;
        return false;
    }

    /** Every design is drawn and sent whole; the next frame sends the changed part or nothing. */
    @Test
    public void eachDesignReachesTheHostThenOnlyChanges() {
        // The number of designs for types 1 to 4; together they make 5 + 3 + 3 + 5 = 16, the count
        // the face list is expected to show.
        int[] designs = {5, 3, 3, 5};
        for (int type = 1; type <= 4; type++) {
            for (int design = 0; design < designs[type - 1]; design++) {
                face(type, design);
                // Clearing before start means the single DISPLAY_DATA that follows is this
                // design's first, full frame.
                host.clearReceived();
                host.start();
                List<Intent> shown = host.received(HostIntents.DISPLAY_DATA);
                assertEquals(type + "/" + design, 1, shown.size());
                Bitmap bmp = frame(shown.get(0));
                assertEquals(220, bmp.getWidth());
                assertEquals(176, bmp.getHeight());
                assertTrue(type + "/" + design + " drew something", colours(bmp) > 4);
                if (type == 2 && design == 0)
                    // Unlicensed: the "No License SAMPLE" veil greys the black background.
                    assertEquals(0xff808080, host.screen().getPixel(5, 60), 0x00101010);
                // Stopped so the next design starts from a stopped face.
                host.stop();
            }
        }
        // After a restart, a timer tick may send only the changed parts. Each part must be smaller
        // than a quarter of the screen, 220 * 176 / 4 = 9680 pixels.
        face(1, 0);
        host.start();
        host.clearReceived();
        assertTrue(host.alarmTick());
        for (Intent part : host.received(HostIntents.DISPLAY_DATA))
            assertTrue(frame(part).getWidth() * frame(part).getHeight() < 220 * 176 / 4);
    }

    /**
     * Returns the layout id from the last PROCESS_LAYOUT received, or 0 when none was sent.
     */
    private int layoutShown() {
        List<Intent> layouts = host.received(HostIntents.PROCESS_LAYOUT);
        return layouts.isEmpty() ? 0 : layouts.get(layouts.size() - 1).getIntExtra(HostIntents.EXTRA_DATA, 0);
    }

    /**
     * True if any pixel in [left, right) by [top, bottom) has its lowest colour byte, the blue
     * channel, below 0x80.
     */
    private static boolean dark(Bitmap bmp, int left, int top, int right, int bottom) {
        for (int y = top; y < bottom; y++)
            for (int x = left; x < right; x++)
                if ((bmp.getPixel(x, y) & 0xff) < 0x80)
                    return true;
        return false;
    }

    /** The face draws the present time and its date format with the tokens filled in. */
    @Test
    public void faceShowsTodaysDateAndTime() {
        // The escaped backslash stores a literal "\n" in the preference, and the face turns it
        // into a line break. The expected lines are the full weekday name, then the short month,
        // the day and its ordinal suffix.
        prefs.edit().putString("pref_type1_dateformat", "%W\\n%3M %d%t").commit();
        face(1, 0);
        host.start();
        Calendar now = Calendar.getInstance();
        commondata cdata = commondata.getInstance();
        assertEquals(now.get(Calendar.HOUR_OF_DAY), cdata.hour);
        // A tolerance of 1 covers a minute that ticks over between starting the face and reading
        // the clock here.
        assertEquals(now.get(Calendar.MINUTE), cdata.minute, 1);
        String[] lines = cdata.fmtstr.split("\n");
        assertEquals(String.format(java.util.Locale.US, "%tA", now), lines[0]);
        int d = now.get(Calendar.DAY_OF_MONTH);
        // Worked cases: day 22 gives "nd", day 11 gives "th" and day 31 gives "st".
        String suffix = d == 1 || d == 21 || d == 31 ? "st" : d == 2 || d == 22 ? "nd" : d == 3 || d == 23 ? "rd" : "th";
        assertEquals(String.format(java.util.Locale.US, "%tb %d", now, d) + suffix, lines[1]);
        // The region near the top left where the date lines are expected to be drawn must hold
        // dark pixels.
        assertTrue("date lines drawn", dark(host.screen(), 23, 8, 120, 40));
    }

    /**
     * A top-left long press inverts, a centre one on type 4 cycles the needle, a top tap opens
     * the calendar. (The long presses that open the two lists are tested with them.)
     */
    @Test
    public void touchesReachTheFace() {
        prefs.edit().putBoolean("pref_calendar", true).putBoolean("pref_type4_needle_switch", true).commit();
        face(1, 0);
        host.start();
        // The top-right pixel is white before the long press and black after it, and the inversion
        // is also stored in preferences.
        assertEquals(0xffffffff, host.screen().getPixel(219, 0));
        host.longPress(10, 40);
        assertTrue(prefs.getBoolean("pref_type1_invert_color", false));
        assertEquals(0xff000000, host.screen().getPixel(219, 0));
        host.stop();

        face(4, 2);
        host.start();
        // With the needle switch on, a centre long press on type 4 moves the stored needle to "3".
        host.longPress(110, 88);
        assertEquals("3", prefs.getString("pref_type4_needle", "2"));
        // The next style's sprite is wider (three 45 px hands): the hands take its size.
        commondata.getInstance().nfwf_type4.pref_needletype = 27;
        host.longPress(110, 88);
        assertEquals("28", prefs.getString("pref_type4_needle", "2"));
        assertEquals(45, commondata.getInstance().nfwf_type4.needle_width);
        host.clearReceived();
        // With pref_calendar on, a tap near the top stops the face and starts the calendar
        // package.
        host.tap(110, 10);
        assertTrue(restartedWith("net.syledex.android.smartwatch2.nfcalendar"));
    }

    /** A type 2 image that is gone leaves the face black but keeps the image's interval. */
    @Test
    public void missingType2ImageKeepsItsInterval() {
        // The last load time is a minute in the past. After a tick with the image missing, it must
        // stay exactly the same.
        long chosen = System.currentTimeMillis() - 60000;
        prefs.edit().putInt("pref_type2_imagenum", 1).putString("pref_type2_image0", "gone")
                .putLong("pref_type2_image_lastload", chosen).commit();
        face(2, 0);
        host.start();
        assertTrue(host.alarmTick());
        assertEquals(chosen, prefs.getLong("pref_type2_image_lastload", 0));
    }

    /**
     * Checks the last LIST_COUNT, requests each item, and decodes each item's picture, which must
     * be 220 by 42.
     */
    private List<Bitmap> listItems(int count) {
        List<Intent> counts = host.received(HostIntents.LIST_COUNT);
        assertEquals(count, counts.get(counts.size() - 1).getIntExtra(HostIntents.EXTRA_DATA, 0));
        host.clearReceived();
        for (int i = 0; i < count; i++)
            host.requestListItem(R.id.listView, i);
        List<Bitmap> items = new java.util.ArrayList<Bitmap>();
        for (Intent item : host.received(HostIntents.LIST_ITEM)) {
            // The first bundle of layout_data carries the item's PNG bytes under "data".
            byte[] png = ((Bundle) item.getParcelableArrayExtra("layout_data")[0]).getByteArray("data");
            Bitmap bmp = BitmapFactory.decodeByteArray(png, 0, png.length);
            assertEquals(220, bmp.getWidth());
            assertEquals(42, bmp.getHeight());
            items.add(bmp);
        }
        assertEquals(count, items.size());
        return items;
    }

    /** Items differ in their picture (left 52 px), not only in their name. */
    private static void picturesDiffer(Bitmap a, Bitmap b) {
        // Only the left 52 by 42 area, the picture, is compared.
        assertFalse(Bitmap.createBitmap(a, 0, 0, 52, 42).sameAs(Bitmap.createBitmap(b, 0, 0, 52, 42)));
    }

    /** The face list shows every design with its picture; a click stores it and restarts. */
    @Test
    public void faceListSelectsADesign() {
        face(1, 0);
        host.start();
        // On type 1, a long press at this spot opens the face list.
        host.longPress(150, 100);
        assertEquals(R.layout.lay_facelist, layoutShown());
        List<Bitmap> items = listItems(16);
        // Each item's picture must differ from the one before it.
        for (int i = 1; i < items.size(); i++)
            picturesDiffer(items.get(i - 1), items.get(i));
        host.clearReceived();
        // Worked index: types 1 to 3 fill items 0 to 10 (5 + 3 + 3), so item 12 is type 4, design
        // 1.
        host.listItemClick(R.id.listView, 12);
        assertEquals(4, prefs.getInt("pref_facetype", 0));
        assertEquals(1, prefs.getInt("pref_facedesign", 0));
        assertTrue(restartedWith(OWN));
        // The face is drawn again after the restart, and commondata now holds the chosen type.
        assertFalse("the face is back", host.received(HostIntents.DISPLAY_DATA).isEmpty());
        assertEquals(4, commondata.getInstance().pref_facetype);
    }

    /** The needle list shows the 32 needles; a click stores pref_type4_needle and restarts. */
    @Test
    public void needleListSelectsANeedle() {
        face(4, 0);
        host.start();
        // On type 4, a centre long press opens the needle list here, since the needle switch
        // preference is not set.
        host.longPress(110, 88);
        assertEquals(R.layout.lay_needlelist, layoutShown());
        List<Bitmap> items = listItems(32);
        picturesDiffer(items.get(0), items.get(4));
        host.clearReceived();
        // The clicked index is stored as the needle value, so item 5 gives "5".
        host.listItemClick(R.id.listView, 5);
        assertEquals("5", prefs.getString("pref_type4_needle", "2"));
        assertTrue(restartedWith(OWN));
        assertEquals(5, commondata.getInstance().nfwf_type4.pref_needletype);
    }
}
