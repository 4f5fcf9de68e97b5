/*
 * Gives each Robolectric test its own media server, started before the test and stopped after it,
 * and set as the JVM's proxy so the app's requests reach it. Also supplies the application
 * context, and preferences that look as if the user had logged in.
 */
package fr.drarinex.everstreammovies;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.MediaServer;

/**
 * Base of the tests that talk to the server stand-in: a fresh server for each test, reached through
 * the JVM proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected MediaServer server;

    @Before
    public void startServer() throws Exception {
        server = new MediaServer();
        server.start();
        server.useAsProxy();
    }

    @After
    public void stopServer() {
        // Runs even when the test has already stopped the server itself, which the failure-path
        // tests do.
        server.stop();
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** As after a successful login. */
    protected void logIn() {
        // commit writes synchronously, so an activity started right after already sees the
        // logged-in state.
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putInt("logged", 1).putString("email", "user@mail.example").putInt("version", 37).commit();
    }
}
