/*
 * Robolectric test of the about screen opened from the main menu. It checks the version label, the
 * contact mail text, the web link and two settings toggles. Logout clears the login and showcase
 * preferences, and once the about screen's result arrives the main screen turns to login.
 */
package fr.drarinex.everstreammovies;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

import fr.drarinex.device.DeviceUtils;
import fr.drarinex.everstream.movies.R;
import fr.drarinex.everstreammovies.preferences.PreferenceHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AboutTest extends OtherScreensTest {

    @Test
    public void aboutFromMenu() throws Exception {
        MainActivity main = mainScreen();
        shadowOf(main).clickMenuItem(R.id.action_about);
        // Kept so the cancelled result can be delivered back to the main screen at the end, as if
        // the about screen had returned.
        Intent asked = shadowOf(main).peekNextStartedActivity();
        Activity about = Screens.next(main);
        assertEquals("EverStream movies Version : 1.6.14.free", text(about, R.id.tv_app_version));

        about.findViewById(R.id.btn_contact).performClick();
        assertEquals("\nMes références:\nandroid." + DeviceUtils.getDeviceId(about) + "\nMon compte: user@mail.example\nv 1.6.14.free\n\n",
                chosen(about).getStringExtra(Intent.EXTRA_TEXT));
        about.findViewById(R.id.btn_web).performClick();
        assertEquals("http://vendor.example", shadowOf(about).getNextStartedActivity().getDataString());

        about.findViewById(R.id.ui_extern_player).performClick();
        about.findViewById(R.id.ui_box).performClick();
        // The box option is clicked twice and ends off, while the extern player, clicked once,
        // stays on.
        about.findViewById(R.id.ui_box).performClick();
        assertEquals(1, pref("p_extern_player"));
        assertEquals(0, pref("p_box_install"));

        // Set to 1 first, so the check after logout shows that logout resets it.
        PreferenceHelper.putInt(context(), "showcase_2", 1);
        about.findViewById(R.id.btn_logout).performClick();
        assertTrue(about.isFinishing());
        assertEquals(0, pref("logged"));
        assertEquals(0, pref("showcase_2"));
        // Delivering RESULT_CANCELED for the kept intent makes the main screen start
        // LoginActivity.
        shadowOf(main).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
