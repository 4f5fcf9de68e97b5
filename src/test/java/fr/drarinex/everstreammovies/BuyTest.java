/*
 * Drives the purchase screen's embedded web page through Robolectric's WebView shadow. It checks
 * the subscription address loaded for this device and user, and that the progress bar hides once
 * the page finishes. It also checks that mail links go to a mail app while other links stay in the
 * page, and that Back steps back through the page history instead of closing the screen.
 */
package fr.drarinex.everstreammovies;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import fr.drarinex.device.DeviceUtils;
import fr.drarinex.everstream.movies.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BuyTest extends ServerTest {

    @Test
    public void subscribePage() {
        logIn();
        BuyActivity buy = Screens.start(BuyActivity.class, null);
        WebView web = (WebView) buy.findViewById(R.id.webView);
        ShadowWebView page = shadowOf(web);
        // Built with DeviceUtils.getDeviceId on the same activity, so the check holds whatever id
        // the test device reports; the mail parameter is percent-encoded, so '@' appears as %40.
        String subscribe = "http://vendor.example/Asec/Subscribe.aspx?deviceunid=" + DeviceUtils.getDeviceId(buy)
                + "&mail=user%40mail.example&hb=1&origine=movies";
        assertEquals(subscribe, page.getLastLoadedUrl());
        // The shadow runs no page callbacks itself, so onPageFinished is called by hand; that is
        // what must hide the progress bar.
        page.getWebViewClient().onPageFinished(web, subscribe);
        assertEquals(View.GONE, buy.findViewById(R.id.progressBar).getVisibility());

        // true means the client took the link over; it must have started a SENDTO intent carrying
        // the same mailto data.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, "mailto:infos@vendor.example"));
        Intent mail = shadowOf(buy).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:infos@vendor.example", mail.getDataString());

        String pay = "http://vendor.example/Asec/Pay.aspx";
        // false leaves the load to the WebView itself, so the pay page opens in place.
        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(web, pay));
        // The shadow keeps no real history: loadUrl records the last address, the two pushes build
        // a back stack of subscribe then pay, and the callbacks then run as for a finished load.
        web.loadUrl(pay);
        page.pushEntryToHistory(subscribe);
        page.pushEntryToHistory(pay);
        page.performSuccessfulPageLoadClientCallbacks();
        // With history behind it, Back must go back in the page: subscribe is loaded again,
        // nothing is left to go back to, and the activity is not finishing.
        buy.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Screens.idle();
        assertEquals(subscribe, page.getLastLoadedUrl());
        assertFalse(web.canGoBack());
        assertFalse(buy.isFinishing());
    }
}
