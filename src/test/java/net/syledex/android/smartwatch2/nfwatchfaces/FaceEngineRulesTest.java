/*
 * Checks the rules of the shared commondata drawing engine under Robolectric: how it crops each
 * frame to the changed region, how it expands format tokens and number words, how it converts to
 * twelve-hour time, how it maps a list position to a face type and design, and how changed
 * preferences reach the next draw. Each test gets a fresh commondata from TestSupport. setUp binds
 * it to the Robolectric application and initialises it with that application's resources. The
 * engine and the tests share the application's default SharedPreferences.
 */
package net.syledex.android.smartwatch2.nfwatchfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The rules the face jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class FaceEngineRulesTest {
    private commondata cdata;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        cdata = TestSupport.freshCommondata();
        Application app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The context is assigned before initall runs, so the engine is fully bound to the
        // application before any test draws or saves preferences.
        cdata.context = app;
        cdata.initall(app.getResources());
    }

    @Test
    public void changedRectangle() {
        cdata.bufcanvas.drawColor(Color.WHITE);
        // The first comparison after init sends the whole frame, as optx 999 with a full
        // 220-pixel-wide bitmap. Calling again on an unchanged buffer gives optx -1, meaning there
        // is nothing to send.
        cdata.createOptimizedImage(false);
        assertEquals("first frame whole", 999, cdata.optx);
        assertEquals(220, cdata.optimizedbmp.getWidth());
        cdata.createOptimizedImage(false);
        assertEquals("unchanged", -1, cdata.optx);

        Paint black = new Paint();
        // The rectangle fills x 30..35 and y 40..42, so the crop is 6 by 3 at (30, 40), and its
        // top-left pixel is black.
        cdata.bufcanvas.drawRect(30, 40, 36, 43, black);
        cdata.createOptimizedImage(false);
        assertEquals(30, cdata.optx);
        assertEquals(40, cdata.opty);
        assertEquals(6, cdata.optimizedbmp.getWidth());
        assertEquals(3, cdata.optimizedbmp.getHeight());
        assertEquals(0xff000000, cdata.optimizedbmp.getPixel(0, 0));

        // The half-pixel centres light exactly (219, 175) and (100, 10). Their bounding box spans
        // x 100..219 and y 10..175, which gives 120 by 166.
        cdata.bufcanvas.drawPoint(219.5f, 175.5f, black);
        cdata.bufcanvas.drawPoint(100.5f, 10.5f, black);
        cdata.createOptimizedImage(false);
        assertEquals("two changes: their bounding rectangle", 100, cdata.optx);
        assertEquals(10, cdata.opty);
        assertEquals(120, cdata.optimizedbmp.getWidth());
        assertEquals(166, cdata.optimizedbmp.getHeight());

        // After resetOptimize the next frame is whole again. Passing true forces a whole frame
        // even though nothing changed.
        cdata.resetOptimize();
        cdata.createOptimizedImage(false);
        assertEquals("after reset", 999, cdata.optx);
        cdata.createOptimizedImage(true);
        assertEquals("forced", 999, cdata.optx);
    }

    @Test
    public void formatTokensAndWords() {
        // Month is zero-based, so 0 is January. Day 1 gives "1st", hour 13 gives "Afternoon" and
        // screen_state 1 gives "Sleep". The Java "\\n" reaches the formatter as backslash-n and
        // comes out as a newline. With no weather set, %w_temp expands to nothing.
        cdata.year = 2024;
        cdata.month = 0;
        cdata.day = 1;
        cdata.hour = 13;
        cdata.battery_level = 64;
        cdata.screen_state = 1;
        cdata.formatstring("%M %3M %d%t %W\\n%td %batt %mode [%w_temp]");
        assertEquals("January Jan 1st Monday\nAfternoon 64% Sleep []", cdata.fmtstr);

        // Days 11 to 13 take "th" even though they end in 1 to 3, while 21 to 23 take "st", "nd"
        // and "rd".
        int[] days = {2, 3, 4, 11, 12, 13, 21, 22, 23, 30};
        String[] suffix = {"nd", "rd", "th", "th", "th", "th", "st", "nd", "rd", "th"};
        for (int i = 0; i < days.length; i++) {
            cdata.day = days[i];
            cdata.formatstring("%t");
            assertEquals("day " + days[i], suffix[i], cdata.fmtstr);
        }
        // Sampled hours pin the part-of-day edges: 4 is still Night, 5 and 11 are Morning, 12 is
        // Afternoon, 17 is Evening and 21 is Night.
        int[] hours = {4, 5, 11, 12, 17, 21};
        String[] parts = {"Night", "Morning", "Morning", "Afternoon", "Evening", "Night"};
        for (int i = 0; i < hours.length; i++) {
            cdata.hour = hours[i];
            cdata.formatstring("%td");
            assertEquals("hour " + hours[i], parts[i], cdata.fmtstr);
        }

        // The temperature 21.4 prints as "21", with no decimals.
        cdata.weather_temp = 21.4f;
        cdata.weather_fcast = "Rain";
        cdata.weather_loc = "Oslo";
        cdata.formatstring("%w_loc %w_temp %w_fcast");
        assertEquals("Oslo 21 Rain", cdata.fmtstr);

        // The weekday comes from year, month and day: 4 September 2024 (month index 8) gives
        // Wednesday. Both str_ methods leave their result in strbuf.
        cdata.month = 8;
        cdata.day = 4;
        cdata.str_month();
        assertEquals("September", cdata.strbuf);
        cdata.str_weekday();
        assertEquals("Wednesday", cdata.strbuf);
        // The boolean puts a newline between the words, and a single-word number such as 40 has
        // none.
        assertEquals("twenty\nthree", cdata.numtostr(23, true));
        assertEquals("twenty three", cdata.numtostr(23, false));
        assertEquals("forty", cdata.numtostr(40, true));
        assertEquals("twelfth", cdata.daytostr(12));
        assertEquals("twenty first", cdata.daytostr(21));
        assertEquals("thirtieth", cdata.daytostr(30));
        // formatYMD takes the month as given, not zero-based, and pads month and day to two
        // digits.
        assertEquals("2024/05/03", cdata.formatYMD(2024, 5, 3));
    }

    @Test
    public void twelveHourEdges() {
        // The test changes the JVM-wide default zone, so it restores the saved zone in finally to
        // keep later tests unaffected.
        TimeZone saved = TimeZone.getDefault();
        try {
            int[] hours = {0, 11, 12, 13, 23};
            // Hour 0 and hour 12 both show as 12, and 13 shows as 1.
            int[] twelve = {12, 11, 12, 1, 11};
            for (int i = 0; i < hours.length; i++) {
                // A zone whose local hour now is hours[i].
                long now = System.currentTimeMillis();
                // A zone offset of (wanted hour minus the current UTC hour) hours makes the local
                // hour the wanted one. For example, at 09 UTC, wanting 0 gives an offset of -9
                // hours.
                int utcHour = (int) (now / 3600000 % 24);
                TimeZone.setDefault(new SimpleTimeZone((hours[i] - utcHour) * 3600000, "test"));
                cdata.gettimedata();
                assertEquals(hours[i], cdata.hour);
                assertEquals("hour " + hours[i], twelve[i], cdata.hour12);
            }
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void listPositionToTypeAndDesign() {
        // typepages holds the first list position of types 2, 3 and 4. Type 1 therefore covers
        // positions 0-4, type 2 covers 5-7, type 3 covers 8-10 and type 4 covers 11-15. Position 7
        // gives type 2, design 7-5=2.
        assertEquals(16, cdata.totaldesigns);
        assertEquals(5, cdata.typepages[0]);
        assertEquals(8, cdata.typepages[1]);
        assertEquals(11, cdata.typepages[2]);
        int[] positions = {0, 4, 5, 7, 8, 10, 11, 15};
        int[][] chosen = {{1, 0}, {1, 4}, {2, 0}, {2, 2}, {3, 0}, {3, 2}, {4, 0}, {4, 4}};
        for (int i = 0; i < positions.length; i++) {
            cdata.selectFaceitem(positions[i]);
            // selectFaceitem saves its choice as a 1-based type and a 0-based design in the
            // default preferences.
            assertEquals(chosen[i][0], prefs.getInt("pref_facetype", 0));
            assertEquals(chosen[i][1], prefs.getInt("pref_facedesign", -1));
        }
    }

    @Test
    public void settingsAreReadAndReloadedOnUpdateface() {
        // The intervals are stored as strings, and loadpref turns them into ints. Each time-grid
        // cell has its own key; cell 0_0 is left unset here and still reads true.
        prefs.edit().putString("pref_interval_time", "300").putString("pref_interval_weather", "60")
                .putBoolean("pref_12hour", true).putBoolean("pref_lowpower", false)
                .putBoolean("pref_timeconfig_6_23", false).putBoolean("pref_debug_nowifi", true).commit();
        cdata.loadpref();
        assertEquals(300, cdata.pref_interval_time);
        assertEquals(60, cdata.pref_interval_weather);
        assertTrue(cdata.pref_12hour);
        assertFalse(cdata.pref_lowpower);
        assertFalse(cdata.pref_timeconfig[6][23]);
        assertTrue(cdata.pref_timeconfig[0][0]);
        assertTrue(cdata.pref_debug_nowifi);

        cdata.drawFace();
        // Without inversion, the top-right pixel of the drawn buffer is white.
        int corner = cdata.bufbmp.getPixel(219, 0);
        assertEquals(0xffffffff, corner);
        // A settings screen turns inversion on: the next draw reads it and inverts the frame.
        prefs.edit().putBoolean("pref_type1_invert_color", true).commit();
        // Setting updateface is what makes this draw reread the preferences, so the inversion
        // written above takes effect and the corner turns black.
        cdata.updateface = true;
        cdata.drawFace();
        assertTrue(cdata.pref_invertcolor);
        assertEquals(0xff000000, cdata.bufbmp.getPixel(219, 0));
    }
}
