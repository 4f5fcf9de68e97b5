/*
 * A start command more than a check: it starts the local media server, launches MainActivity, logs
 * in when the account property is given, and for each screen prints its visible texts and saves a
 * PNG of it. Native graphics mode and a fixed phone-size configuration make the drawn screenshots
 * look like a real device. Nothing is asserted, so a failure shows up only as a timeout in
 * Screens.waitUntil or an exception.
 */
package fr.drarinex.everstreammovies;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import fr.drarinex.everstream.movies.R;
import stub.server.MediaServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the server stand-in and the launcher activity as Android
 * does, logs in with -Daccount=email:password when given, and prints and photographs each screen
 * into target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        MediaServer server = new MediaServer();
        System.out.println("server stand-in on port " + server.start());
        server.useAsProxy();

        Activity screen = Screens.start(MainActivity.class, null);
        // Without a login, MainActivity finishes at once, so the screen it started, the login, is
        // the one shown.
        if (screen.isFinishing())
            screen = Screens.next(screen);
        show(screen, "start");

        String account = System.getProperty("account");
        if (account != null && screen instanceof LoginActivity) {
            // The limit of 2 keeps any ':' in the password inside the password.
            String[] parts = account.split(":", 2);
            ((EditText) screen.findViewById(R.id.input_email)).setText(parts[0]);
            ((EditText) screen.findViewById(R.id.input_password)).setText(parts[1]);
            screen.findViewById(R.id.btn_login).performClick();
            final Activity login = screen;
            // Waits for either outcome: the login screen finishes on success, or its button is
            // enabled again after a refusal.
            Screens.waitUntil(() -> login.isFinishing() || login.findViewById(R.id.btn_login).isEnabled());
            if (login.isFinishing()) {
                final Activity main = Screens.next(login);
                Screens.waitUntil(() -> main.findViewById(R.id.pager) != null);
                // Two seconds of running lets the tabs fill before the screenshot.
                Screens.settle(2000);
                show(main, "main");
            } else {
                show(login, "login-refused");
            }
        }
        server.stop();
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        for (String text : Screens.texts(root))
            System.out.println(text);
        // The bitmap takes the decor view's laid-out size, so the screen must have been shown and
        // laid out before this call.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getPath());
    }
}
