/*
 * Wraps Robolectric's activity controllers and main looper so tests can start screens in the usual
 * lifecycle order, follow the intent one screen started into the next, wait for background work
 * and read the visible texts of a view tree. The waits poll in real time while the main looper is
 * run on each pass, since the app's network work runs on other threads.
 */
package fr.drarinex.everstreammovies;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts activities the way Android does and reads what they show.
 */
public class Screens {

    /** Creates the activity and, unless it finished while being created, shows it. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        // An activity that finishes inside onCreate, as when it sends the user elsewhere, is not
        // started or resumed. Its caller can then use next.
        if (!controller.get().isFinishing())
            controller.start().postCreate(null).resume().visible();
        // Runs whatever the lifecycle posted, so the returned activity has finished its set-up.
        idle();
        return controller.get();
    }

    /** Starts the activity that the given one asked for last. */
    public static Activity next(Activity from) throws ClassNotFoundException {
        // Takes the intent off Robolectric's queue, so each recorded start can be followed only
        // once, and an empty queue gives null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return start(type, intent);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while background work goes on, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        // The limit is 15 seconds, polled every 20 ms. Idling before each check runs posted
        // callbacks first, and the condition is checked at least once even when the time is
        // already up.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("condition not met in time");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper for a while, letting background work land. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // For example, settle(300) keeps running the main looper for about 300 ms of wall time and
        // then returns. It never fails, because the condition always comes true.
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** The texts of the visible text views under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not visible is skipped together with all its children, and empty texts
        // are left out. The walk is depth-first, with each parent before its children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
