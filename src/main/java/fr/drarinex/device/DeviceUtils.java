/*
 * Provides static helpers for screen size, string preferences and a persistent device identifier.
 * getScreenSize returns the size and also stores it in the shared static fields dpWidth and
 * dpHeight. getDeviceId reads and writes the default shared preferences through getPreference and
 * setPreference, so an identifier computed once is reused on every later call.
 */
package fr.drarinex.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.util.UUID;

public class DeviceUtils {
    /**
     * Last size computed by getScreenSize, in dp and in landscape order; these stay zero until
     * that method has run.
     */
    public static int dpWidth;
    public static int dpHeight;
    public static Point getScreenSize(Context context){
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // Pixels are divided by density, rounded up, then one is added: 1080 px at density 2.625
        // gives 411.43, ceil 412, stored 413.
        dpWidth = (int) Math.ceil(display.getWidth() / displayMetrics.density)+1;
        dpHeight = (int) Math.ceil(display.getHeight() / displayMetrics.density)+1;
        // always report the size in landscape orientation
        if( dpHeight > dpWidth ) {
            int tmp = dpWidth;
            dpWidth = dpHeight;
            dpHeight = tmp;
        }
        return new Point(dpWidth,dpHeight);
    }
    /**
     * commit writes synchronously before returning, so a following getPreference already sees the
     * value.
     */
    public static void setPreference(Context context, String name, String value){
        SharedPreferences settings = getPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(name, value);
        editor.commit();
    }
    public static String getPreference(Context context, String name, String def){
        return getPreferences(context).getString(name, def);
    }
    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getDeviceId(Context context)
    {
        // An empty stored value, including the empty default when nothing is stored yet, triggers
        // generation; otherwise the cached value is returned unchanged.
        String uid = getPreference(context,"device","");
        if( uid.isEmpty() ) {
            try {
                final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Concatenating with an empty string turns a null result into the text null, so
                // the hashCode calls below never receive null.
                final String deviceId = "" + tm.getDeviceId();
                final String simSerialNumber = "" + tm.getSimSerialNumber();
                final String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // The Android ID hash forms the high 64 bits; the device ID hash shifted left 32
                // bits, ORed with the SIM serial hash, forms the low 64 bits.
                final UUID deviceUuid = new UUID(androidId.hashCode(), ((long) deviceId.hashCode() << 32) | simSerialNumber.hashCode());
                uid = deviceUuid.toString();
            } catch (Exception e) {
                // If any of the lookups throws, a random UUID with a gen- prefix is used instead
                // and is stored the same way as a derived one.
                uid = "gen-" + UUID.randomUUID().toString();
            }
            uid = uid.replace(' ', '_');
            setPreference(context,"device",uid);
        }
        return uid;
    }
}
