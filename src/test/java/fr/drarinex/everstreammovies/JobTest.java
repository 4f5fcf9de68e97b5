package fr.drarinex.everstreammovies;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;

import fr.drarinex.everstream.movies.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the job tests: typing into fields, clicking, reading dialogs.
 */
public abstract class JobTest extends ServerTest {

    static EditText field(Activity a, int id) {
        return (EditText) a.findViewById(id);
    }

    static void type(Activity a, int id, String text) {
        field(a, id).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        Screens.idle();
    }

    /** Clicks a button of the dialog (DialogInterface.BUTTON_...). */
    static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        Screens.idle();
    }

    /** The dialog's message or, for one built on the synopsis view, its text. */
    static String text(Dialog dialog) {
        TextView view = (TextView) dialog.findViewById(R.id.synopsis);
        return view != null ? view.getText().toString() : String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
    }

    /** The text of the latest alert, or "" when none. */
    static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : text(dialog);
    }

    /** Waits until the latest alert reads something containing the text. */
    static void waitAlert(String text) {
        Screens.waitUntil(() -> alert().contains(text));
    }

    /** The login screen as MainActivity opens it for a user not logged in. */
    LoginActivity loginScreen() throws Exception {
        return (LoginActivity) Screens.next(Screens.start(MainActivity.class, null));
    }

    /** The main screen of a logged-in user, once its tabs are built. */
    MainActivity mainScreen() {
        logIn();
        MainActivity main = Screens.start(MainActivity.class, null);
        Screens.waitUntil(() -> main.findViewById(R.id.pager) != null);
        return main;
    }
}
