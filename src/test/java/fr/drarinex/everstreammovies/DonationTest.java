/*
 * Tests the donation dialog reached from the main menu and from the about screen: the chosen
 * amount buttons, then the start button, open a payment page whose address the tests inspect for
 * the amount and the notification address. AppConfig.showAds decides whether the about screen's
 * buy button opens this dialog or the purchase screen.
 */
package fr.drarinex.everstreammovies;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.RadioButton;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import fr.drarinex.everstream.movies.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DonationTest extends OtherScreensTest {

    @After
    public void shippedBuild() {
        // The about test expects showAds false at its start, so any value set here is put back
        // after each test.
        AppConfig.showAds = false;
    }

    /** Clicks the amount buttons in turn, then "go"; gives the url opened. */
    static String donate(Activity activity, int... amounts) {
        // Acts on the alert shown last, so the caller must have just opened the donation dialog;
        // with no amounts given only the start button is clicked.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int amount : amounts)
            dialog.findViewById(amount).performClick();
        dialog.findViewById(R.id.btn_start_donation).performClick();
        // The address comes from the data of the next activity the given screen started.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void donateFromMenu() {
        AppConfig.showAds = true;
        MainActivity main = mainScreen();
        shadowOf(main).clickMenuItem(R.id.action_donate);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        RadioButton ten = (RadioButton) dialog.findViewById(R.id.btn_d_10);
        // Ten is picked, then five: the buttons act as one group, so ten must end unchecked and
        // the address carries five, written 5%2e00 with its dot encoded.
        ten.performClick();
        String url = donate(main, R.id.btn_d_5);
        assertFalse(ten.isChecked());
        assertTrue(url.startsWith("https://www.paypal.com/cgi-bin/webscr?cmd=_donations&"));
        assertTrue(url.contains("&amount=5%2e00&notify_url=http%3A%2F%2Fmedia-server.example%2FEverStream%2Fnotify&currency_code=EUR"));
    }

    @Test
    public void aboutBuyButtonFreeAmountNoNotifyUrl() {
        Activity about = Screens.start(AboutActivity.class, null);
        about.findViewById(R.id.btn_buy).performClick();
        // With showAds still false the buy button opens the purchase screen instead of the dialog.
        assertEquals(BuyActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());

        AppConfig.showAds = true;
        about.findViewById(R.id.btn_buy).performClick();
        // The free amount button, and also no amount click at all, leave both amount and
        // notify_url out of the address.
        String url = donate(about, R.id.btn_d_other);
        assertFalse(url.contains("amount="));
        assertFalse(url.contains("notify_url"));
        about.findViewById(R.id.btn_buy).performClick();
        assertFalse(donate(about).contains("amount="));
    }
}
