/*
 * Tests the login library's own screen and resources, started with the extras it reads: the server
 * address, a device id and the version label and code. submit fills email and password, presses a
 * button and waits until the request overlay is gone and either the screen is finishing or an
 * error shows. The tests cover sign-in, each error message, registering, the forgotten-password
 * flow and a stopped server.
 */
package fr.drarinex.everstreammovies;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import fr.drarinex.login.LoginActivity;
import fr.drarinex.login.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LibraryLoginTest extends ServerTest {

    /**
     * Set by start; submit always acts on the screen started last.
     */
    LoginActivity login;

    LoginActivity start() {
        // Every extra is passed as a string, the version code included.
        return login = Screens.start(LoginActivity.class, new Intent()
                .putExtra("serverurl", AppConfig.buildUrl("/EverStream/")).putExtra("device", "d1")
                .putExtra("versionname", AppConfig.getVersionLabel()).putExtra("versioncode", "37"));
    }

    /** Fills the form, clicks the button and gives the error shown once the answer came (or ""). */
    String submit(String email, String password, int button) {
        ((TextView) login.findViewById(R.id.editText)).setText(email);
        ((TextView) login.findViewById(R.id.editText2)).setText(password);
        login.findViewById(button).performClick();
        final View overlay = login.findViewById(R.id.ui_overlay);
        final View error = login.findViewById(R.id.ui_error);
        // The overlay must be hidden and one outcome reached, finishing or an error, before the
        // result is read.
        Screens.waitUntil(() -> overlay.getVisibility() != View.VISIBLE && (login.isFinishing() || error.getVisibility() == View.VISIBLE));
        // "" means the request succeeded and no error is showing.
        return error.getVisibility() == View.VISIBLE ? ((TextView) error).getText().toString() : "";
    }

    @Test
    public void signIn() {
        start();
        assertEquals("", ((TextView) login.findViewById(R.id.editText)).getText().toString());
        assertEquals("", ((TextView) login.findViewById(R.id.editText2)).getText().toString());
        assertEquals("", submit("user@mail.example", "test", R.id.ui_btn_login));
        assertTrue(login.isFinishing());
        // Success returns RESULT_OK with the email used in the result intent.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("user@mail.example", shadowOf(login).getResultIntent().getStringExtra("email"));
    }

    @Test
    public void loginErrors() {
        start();
        assertEquals("Email ou mot de passe invalide !", submit("user@mail.example", "tost", R.id.ui_btn_login));
        assertEquals("Veuillez saisir un mail valide !", submit("user@", "test", R.id.ui_btn_login));
        assertEquals("Mot de passe incorrecte !", submit("user@mail.example", "", R.id.ui_btn_login));
        // Once the server is stopped, the same valid sign-in gives the connection error.
        server.stop();
        assertEquals("Pb de connexion, veuillez ré-essayer ultérieurement !", submit("user@mail.example", "test", R.id.ui_btn_login));
    }

    @Test
    public void registerAndForgotPassword() {
        // Switches the form to register mode; the same two fields are filled by submit.
        start().findViewById(R.id.ui_btn_to_register).performClick();
        // Registering an address the server already knows fails, while a new address succeeds and
        // closes the screen.
        assertEquals("! Email ou mot de passe invalide !", submit("user@mail.example", "neuf", R.id.ui_btn_register));
        assertEquals("", submit("lea@mail.example", "neuf", R.id.ui_btn_register));
        assertTrue(login.isFinishing());

        // A fresh screen for the forgotten-password cases; its last step signs in with the
        // password just registered.
        start();
        assertEquals("! Email ou mot de passe invalide !", submit("nobody@mail.example", "", R.id.ui_btn_pwd_forgotten));
        assertEquals("Veuillez saisir un email valide !", submit("lea", "", R.id.ui_btn_pwd_forgotten));
        assertEquals("Un email de réinitialisation du mot de passe à été envoyé à l'adresse indiquée",
                submit("lea@mail.example", "", R.id.ui_btn_pwd_forgotten));
        assertEquals("", submit("lea@mail.example", "neuf", R.id.ui_btn_login));
    }
}
