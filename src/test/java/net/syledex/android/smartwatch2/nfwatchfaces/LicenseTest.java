/*
 * Drives the licence preference screen against a BillingStandIn bound to the application, and
 * checks how a saved licence changes what the engine draws. Each test builds a fresh commondata.
 * The screen is built through Robolectric, and the main looper is drained after opening it and
 * after each click, so replies posted to it run before the assertions. The tests cover shown
 * prices with a purchase click that grants nothing, an unbindable billing action that leaves the
 * summaries updating and raises a toast, and an owned type-2 product that is saved as LICENSE_OK
 * and removes the banner.
 */
package net.syledex.android.smartwatch2.nfwatchfaces;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.vending.billing.BillingStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The licence screen against the billing stand-in, and what a licence changes on the face. */
@RunWith(RobolectricTestRunner.class)
public class LicenseTest {
    private commondata cdata;
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        cdata = TestSupport.freshCommondata();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    private NfPreferenceActivity_License openLicence() {
        NfPreferenceActivity_License screen = Robolectric.buildActivity(NfPreferenceActivity_License.class).setup().get();
        // Idling the main looper runs the work queued during setup, including billing replies, so
        // the summaries are final when the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static void click(NfPreferenceActivity_License screen, String key) {
        screen.findPreference(key).performClick(screen.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void licenceScreenShowsPricesAndAPurchaseAttemptDoesNotBuy() {
        // The products and prices are registered, and the billing object is bound, before the
        // screen opens.
        BillingStandIn billing = new BillingStandIn();
        billing.setPrice("watchface_type2", "$0.99");
        billing.setPrice("watchface_type3", "$1.49");
        billing.setPrice("watchface_type4", "$1.99");
        billing.bind(app);

        NfPreferenceActivity_License screen = openLicence();
        assertEquals("Not purchased $0.99", screen.findPreference("pref_lic_type2").getSummary().toString());
        assertEquals("Not purchased $1.99", screen.findPreference("pref_lic_type4").getSummary().toString());

        click(screen, "pref_lic_type2");
        // purchased index 1 belongs to pref_lic_type2. After the click, the summary, the four
        // licensed slots and the saved preference all still show no licence.
        assertFalse(screen.purchased[1]);
        assertEquals("Not purchased $0.99", screen.findPreference("pref_lic_type2").getSummary().toString());
        assertArrayEquals(new int[] {0, 0, 0, 0}, cdata.license.licensed);
        assertEquals(license_control.LICENSE_NONE, prefs.getInt("pref_license_type2", license_control.LICENSE_NONE));
    }

    @Test
    public void withTheServiceDownAClickSaysNoServerConnection() {
        // Making the billing bind action unbindable keeps the summary at "(Updating...)", and the
        // click then shows the no-connection toast.
        shadowOf(app).declareActionUnbindable(BillingStandIn.BIND_ACTION);

        NfPreferenceActivity_License screen = openLicence();
        assertEquals("Not purchased (Updating...)", screen.findPreference("pref_lic_type3").getSummary().toString());
        click(screen, "pref_lic_type3");
        assertTrue(ShadowToast.showedToast("No Server Connection..."));
    }

    @Test
    public void ownedType2IsSavedAndItsFaceDrawsWithoutTheBanner() {
        cdata.context = app;
        cdata.initall(app.getResources());
        cdata.pref_facetype = 2;
        cdata.pref_facedesign = 0;
        // Unlicensed, the type 2 face draws the banner, which lights more than 1000 pixels in the
        // band.
        cdata.drawFace();
        assertTrue(bannerPixels() > 1000);

        BillingStandIn billing = new BillingStandIn();
        billing.markOwned("watchface_type2");
        billing.bind(app);
        openLicence();
        // Only the owned product is saved as LICENSE_OK; type 3 stays at LICENSE_NONE.
        assertEquals(license_control.LICENSE_OK, prefs.getInt("pref_license_type2", -1));
        assertEquals(license_control.LICENSE_NONE, prefs.getInt("pref_license_type3", -1));

        // The same engine, drawing again after the screen saved the licence, leaves the banner
        // band unlit.
        cdata.drawFace();
        assertEquals(0, bannerPixels());
    }

    /** Lit pixels in the band where the "No License SAMPLE" banner goes (plain black without it). */
    private int bannerPixels() {
        int lit = 0;
        // Rows 50..71 across the full screen width are scanned, and a red channel above 0x30
        // counts as lit.
        for (int y = 50; y < 72; y++) {
            for (int x = 0; x < cdata.scwidth; x++) {
                if (Color.red(cdata.bufbmp.getPixel(x, y)) > 0x30) {
                    lit++;
                }
            }
        }
        return lit;
    }
}
