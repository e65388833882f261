/*
 * Drives each preference screen and the two image viewer activities under Robolectric, checking
 * summaries, dialogs, started intents and what each one writes back to shared preferences or to
 * the shared commondata object. setUp swaps in a fresh commondata before every test, so fields set
 * by one test cannot leak into the next. Each test seeds preferences or commondata fields before
 * building its activity, because the screens read them during setup. Clicks go through a helper
 * that idles the main looper, so posted work such as dialogs and started activities exists when
 * the assertions run. Pausing a controller is what makes the screens save or reload on leaving.
 */
package net.syledex.android.smartwatch2.nfwatchfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.sonymobile.smartconnect.smartwatch2.HostStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

/** Each settings screen opened through Robolectric and doing its job. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * A fresh instance for each test: tests write fields into it before a screen is built and read
     * it back after the screen pauses.
     */
    private commondata cdata;
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        cdata = TestSupport.freshCommondata();
        app = RuntimeEnvironment.getApplication();
        // The same default store the screens read, so a test's values must be committed before
        // setup() builds the activity.
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * performClick needs the owning preference screen. Idling the main looper then runs the tasks
     * the click posted, so the latest alert dialog or the next started activity is there to
     * inspect. Without the idle, those checks could find nothing.
     */
    private static void click(PreferenceActivity screen, Preference preference) {
        preference.performClick(screen.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * findPreference returns null for an unknown key, and the click would then fail with a
     * NullPointerException rather than a clear assertion.
     */
    private static void click(PreferenceActivity screen, String key) {
        click(screen, screen.findPreference(key));
    }

    /**
     * Throws if the preference has no summary, so use it only on keys whose screen sets one.
     */
    private static String summary(PreferenceActivity screen, String key) {
        return screen.findPreference(key).getSummary().toString();
    }

    @Test
    public void mainSettingsShowIntervalsReadMeAndNavigate() {
        // Worked numbers: the time interval "300" is expected to show as 5 min and the weather
        // interval "120" as 2 hours. The screen must be built after this commit to pick them up.
        prefs.edit().putString("pref_interval_time", "300").putString("pref_interval_weather", "120").commit();
        cdata.weather_status = "Update OK";
        // A fixed moment makes the tail of the Read Me message predictable. The date part is built
        // with cdata.formatYMD, so only the time "14:07" is written out literally in the
        // assertion.
        Calendar at = Calendar.getInstance();
        at.set(2024, Calendar.MARCH, 5, 14, 7);
        cdata.weather_lastupdate = at.getTimeInMillis();

        // setup() runs the lifecycle through to resume, and that is when the interval summaries
        // are built from the committed values.
        NfPreferenceActivity screen = Robolectric.buildActivity(NfPreferenceActivity.class).setup().get();
        assertTrue(summary(screen, "pref_interval_time").endsWith(" (5 min)"));
        assertTrue(summary(screen, "pref_interval_weather").endsWith(" (2 hours)"));

        click(screen, "Read Me");
        // The Read Me click shows an alert dialog, and its message must end with the weather
        // status and the last update time.
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message.endsWith("\n\nWeather Status: Update OK\nupdated " + cdata.formatYMD(2024, 3, 5) + "  14:07"));

        // Each preference key is paired with the simple name of the activity it must start; the
        // package is added from the test's own package.
        String[][] links = {{"pref_lowpowermode", "NfPreferenceActivity_Watch"}, {"pref_type1", "NfPreferenceActivity_Type1"},
                {"pref_type2", "NfPreferenceActivity_Type2"}, {"pref_type3", "NfPreferenceActivity_Type3"},
                {"pref_type4", "NfPreferenceActivity_Type4"}, {"pref_license", "NfPreferenceActivity_License"}};
        for (String[] link : links) {
            click(screen, link[0]);
            // getNextStartedActivity takes the intent off the queue, so each pass of the loop sees
            // only the activity started by its own click.
            assertEquals(getClass().getPackage().getName() + "." + link[1],
                    shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void watchSettingsResendRegistrationShowAutorunAndReloadOnLeaving() {
        // The stored autorun value "10" is expected in the summary as " (10 min)".
        prefs.edit().putString("pref_lowpower_autorun_time", "10").commit();
        HostStandIn host = new HostStandIn(app);
        assertTrue(host.register().getBoolean("supportsLowPowerMode"));

        ActivityController<NfPreferenceActivity_Watch> controller =
                Robolectric.buildActivity(NfPreferenceActivity_Watch.class).setup();
        NfPreferenceActivity_Watch screen = controller.get();
        assertTrue(summary(screen, "pref_lowpower_autorun_time").endsWith(" (10 min)"));

        // Toggling pref_lowpower makes the screen send a new registration, which now reports no
        // low power support.
        click(screen, "pref_lowpower");
        assertFalse(host.registration().getBoolean("supportsLowPowerMode"));

        // Leaving the screen reloads the preferences into commondata, so the toggled value shows
        // up as cdata.pref_lowpower being false.
        controller.pause();
        assertFalse(cdata.pref_lowpower);
    }

    @Test
    public void timeGridShowsCdataAndSavesOnPause() {
        // initialized is set and one cell is set directly in cdata, so the grid must come from
        // cdata. Index [3][15] is expected on chk_thu_15 and [0][0] on chk_mon_0, so days count
        // from Monday as 0.
        cdata.initialized = true;
        cdata.pref_timeconfig[3][15] = true;

        ActivityController<NfPreferenceActivity_Timeconfig> controller =
                Robolectric.buildActivity(NfPreferenceActivity_Timeconfig.class).setup();
        Activity screen = controller.get();
        CheckBox thu15 = (CheckBox) screen.findViewById(R.id.chk_thu_15);
        CheckBox mon0 = (CheckBox) screen.findViewById(R.id.chk_mon_0);
        assertTrue(thu15.isChecked());
        assertFalse(mon0.isChecked());

        // Each click toggles its box: Thursday 15 goes off and Monday 0 goes on.
        thu15.performClick();
        mon0.performClick();
        // Pausing saves the grid both to cdata and to preferences under the keys
        // pref_timeconfig_<day>_<hour>.
        controller.pause();
        assertTrue(cdata.pref_timeconfig[0][0]);
        assertTrue(prefs.getBoolean("pref_timeconfig_0_0", false));
        assertFalse(prefs.getBoolean("pref_timeconfig_3_15", true));
        // The last cell, which was never touched, reads false against a default of true, which
        // shows every cell of the 7 by 24 grid is written, not just the changed ones.
        assertFalse(prefs.getBoolean("pref_timeconfig_6_23", true));
    }

    @Test
    public void faceSettingsOpenFlagARedrawAndType4ShowsTheNeedle() {
        // The stored needle value "8" is expected in the Type4 summary as "Needle 3".
        prefs.edit().putString("pref_type4_needle", "8").commit();
        Class<?>[] screens = {NfPreferenceActivity_Type1.class, NfPreferenceActivity_Type3.class, NfPreferenceActivity_Type4.class};
        for (Class<?> cls : screens) {
            // Cleared before each screen, so the check after pause proves that this screen set the
            // flag.
            cdata.updateface = false;
            @SuppressWarnings("unchecked")
            ActivityController<? extends PreferenceActivity> controller =
                    Robolectric.buildActivity((Class<? extends PreferenceActivity>) cls).setup();
            // The raw Class<?> from the array needs an unchecked cast before it can be built as a
            // PreferenceActivity.
            assertTrue(controller.get().getPreferenceScreen().getPreferenceCount() > 0);
            if (cls == NfPreferenceActivity_Type4.class) {
                assertEquals("Needle style (Needle 3)", summary(controller.get(), "pref_type4_needle"));
            }
            // Pausing any of these face screens must flag the face for a redraw.
            controller.pause();
            assertTrue(cdata.updateface);
        }
    }

    @Test
    public void type2ImagesAreCroppedSavedListedPreviewedAndRemoved() throws Exception {
        // 440x176, red sides and a green middle: the centre crop to 220x176 keeps only the green.
        Bitmap picture = Bitmap.createBitmap(440, 176, Bitmap.Config.ARGB_8888);
        // The picture is drawn, then written as a PNG in the cache directory so it can be handed
        // back as a file URI.
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.RED);
        Paint green = new Paint();
        green.setColor(Color.GREEN);
        // Green covers x 110 to 330. A centre crop of 440 to 220 starts at (440 - 220) / 2 = 110,
        // so the crop keeps exactly the green band.
        canvas.drawRect(110, 0, 330, 176, green);
        File picked = new File(app.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picked);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        NfPreferenceActivity_Type2 screen = Robolectric.buildActivity(NfPreferenceActivity_Type2.class).setup().get();
        // Adding an image must start an ACTION_PICK activity for result; its intent is read back
        // through the shadow.
        click(screen, "pref_addimage");
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Feeds the picked file's URI back as a successful result, which makes the screen crop the
        // picture and save it.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // Saved faces are named type2_*.png in the app's files directory, and exactly one must
        // exist after a single add.
        File[] saved = app.getFilesDir().listFiles((dir, name) -> name.startsWith("type2_") && name.endsWith(".png"));
        assertEquals(1, saved.length);
        Bitmap face = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(220, face.getWidth());
        assertEquals(176, face.getHeight());
        // Pixels at x 2 and 217, near both edges of the crop, must be green, which shows no red
        // side survived.
        assertEquals(Color.GREEN, face.getPixel(2, 88));
        assertEquals(Color.GREEN, face.getPixel(217, 88));
        PreferenceCategory list = (PreferenceCategory) screen.findPreference("cat_images");
        assertEquals(1, list.getPreferenceCount());
        // A list entry's title is its position followed by the picked file's name.
        assertEquals("1:picked.png", list.getPreference(0).getTitle().toString());

        click(screen, list.getPreference(0));
        // Item 0 of the entry's dialog opens the preview activity; the intent it started is used
        // to build that preview.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent previewIntent = shadowOf(screen).getNextStartedActivity();
        imagepreview preview = Robolectric.buildActivity(imagepreview.class, previewIntent).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.layout_base)).getDrawable()).getBitmap();
        // The preview shows the saved crop: its centre pixel at 110, 88 is green.
        assertEquals(Color.GREEN, shown.getPixel(110, 88));

        click(screen, list.getPreference(0));
        // Item 1 removes the image, which empties the list and sets the stored image count to 0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(0, list.getPreferenceCount());
        assertEquals(0, prefs.getInt("pref_type2_imagenum", -1));
    }

    /** A picture from a content provider that gives no file path is added under its URI's name. */
    @Test
    public void type2AddsAPictureThatHasNoFilePath() throws Exception {
        // The PNG bytes are registered on the content resolver for a content URI, so the screen
        // can read the picture even though the URI has no file path.
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://pictures.example/images/42");
        shadowOf(app.getContentResolver()).registerInputStream(picked, new java.io.ByteArrayInputStream(png.toByteArray()));

        NfPreferenceActivity_Type2 screen = Robolectric.buildActivity(NfPreferenceActivity_Type2.class).setup().get();
        // fetchbackground is called directly with the URI and returns true when the image was
        // added.
        assertTrue(screen.fetchbackground(picked));
        // With no file path, the stored name is the URI's last path segment.
        assertEquals("42", prefs.getString("pref_type2_file0", null));
    }

    @Test
    public void type2RefusesAThirtyFirstImage() {
        // Thirty images are already recorded, so the list shows thirty entries and adding another
        // must be refused.
        prefs.edit().putInt("pref_type2_imagenum", 30).commit();

        NfPreferenceActivity_Type2 screen = Robolectric.buildActivity(NfPreferenceActivity_Type2.class).setup().get();
        assertEquals(30, ((PreferenceCategory) screen.findPreference("cat_images")).getPreferenceCount());
        click(screen, "pref_addimage");
        // A refused add starts no pick activity and shows the "Max Images Selected" toast instead.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        assertTrue(ShadowToast.showedToast("Max Images Selected"));
    }

    @Test
    public void screenshotShowsTheSavedScreen() {
        // The screenshot activity must show this exact bitmap instance, not a copy of it.
        cdata.temp_scrbmp = Bitmap.createBitmap(220, 176, Bitmap.Config.ARGB_8888);

        screenshot screen = Robolectric.buildActivity(screenshot.class).setup().get();
        ImageView view = (ImageView) screen.findViewById(R.id.layout_base);
        assertSame(cdata.temp_scrbmp, ((BitmapDrawable) view.getDrawable()).getBitmap());
    }
}
