/*
 * Drives the login and sign-up forms against the test server. Each failure shows its error: a
 * wrong password, a malformed email, a password reset for a known and for an unknown address,
 * mismatched passwords and an existing account. A valid submit finishes the screen, starts the
 * main screen and stores the email.
 */
package fr.drarinex.everstreammovies;

import android.app.Activity;
import android.preference.PreferenceManager;

import org.junit.Test;

import fr.drarinex.everstream.movies.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 and 3: log in and sign up. */
public class AccountTest extends JobTest {

    /**
     * Waits until the request is over. The screen either finishes on success or enables its button
     * again after a failure.
     */
    private void submit(Activity a, int button, String email, String password) {
        type(a, R.id.input_email, email);
        type(a, R.id.input_password, password);
        click(a, button);
        Screens.waitUntil(() -> a.isFinishing() || a.findViewById(button).isEnabled());
    }

    private void assertMainScreenFor(Activity a, String email) throws Exception {
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(email, PreferenceManager.getDefaultSharedPreferences(context()).getString("email", null));
    }

    @Test
    public void login() throws Exception {
        LoginActivity login = loginScreen();
        submit(login, R.id.btn_login, "user@mail.example", "wrong");
        // Only the alert's opening word is compared, so the rest of its wording can change.
        assertEquals("Vérifiez", alert().substring(0, 8));

        // An address without a dotted domain gets an error on the email field itself.
        submit(login, R.id.btn_login, "user@mail", "test");
        assertEquals("enter a valid email address", field(login, R.id.input_email).getError());

        type(login, R.id.input_email, "user@mail.example");
        click(login, R.id.link_forgot_password);
        // A known address is sent the reset mail; an unknown one gets a failure alert.
        waitAlert("Un email de réinitialisation");
        type(login, R.id.input_email, "nobody@mail.example");
        click(login, R.id.link_forgot_password);
        waitAlert("Echec de réinitialisation");

        submit(login, R.id.btn_login, "user@mail.example", "test");
        assertMainScreenFor(login, "user@mail.example");
    }

    @Test
    public void signUp() throws Exception {
        LoginActivity login = loginScreen();
        click(login, R.id.link_signup);
        Activity signup = Screens.next(login);

        type(signup, R.id.input_reEnterPassword, "other");
        // A mismatched confirmation is flagged on the confirmation field.
        submit(signup, R.id.btn_signup, "new@mail.example", "secret");
        assertEquals("Password Do not match", field(signup, R.id.input_reEnterPassword).getError());

        type(signup, R.id.input_reEnterPassword, "secret");
        // An address that already has an account gets an alert instead of an account.
        submit(signup, R.id.btn_signup, "user@mail.example", "secret");
        assertEquals("Pour vous connecter", alert().substring(0, 19));

        submit(signup, R.id.btn_signup, "new@mail.example", "secret");
        assertMainScreenFor(signup, "new@mail.example");

        click(signup, R.id.link_login);
        // The login link starts LoginActivity for a result.
        assertEquals(LoginActivity.class.getName(), shadowOf(signup).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
