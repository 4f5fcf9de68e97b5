/*
 * Runs a local HTTP proxy on AppConfig.serverPort inside an Android service and keeps a
 * notification showing its status. Callers use the static helpers, which send start or stop
 * intents. Each onStartCommand updates the notification, stops any running proxy and starts a new
 * one. The new proxy is tied to a stream URL and referer when the intent carries a URL, and has no
 * URL otherwise. onDestroy stops the proxy and removes the notification.
 */
package fr.drarinex.everstreammovies.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import fi.iki.elonen.HttpProxy;
import fr.drarinex.everstream.movies.R;
import fr.drarinex.everstreammovies.AppConfig;
import fr.drarinex.everstreammovies.MainActivity;

public class ProxyService extends Service {
    static String TAG = "ProxyService";

    HttpProxy httpProxy = null;
    /**
     * The notification text used when a start intent carries no "message" extra.
     */
    String statusMessage = "Pas diffusion en cours";
    IBinder binder = new LocalBinder();

    public ProxyService() {
        logDebug("constructor");
    }

    public static void stopProxy(Context context) {
        logDebug("stop");
        Intent svc = new Intent(context, ProxyService.class);
        context.stopService(svc);
    }

    /**
     * Raccourci pour changer juste le message affiche dans l'entree de notification
     */
    public static void startWithMessage(Context context, String message) {
        // Because no URL is passed, onStartCommand replaces a running proxy with one that has no
        // stream URL, in addition to changing the text.
        startProxy(context, message, null, null);
    }

    /**
     * Lance le service diffusion des flux
     */
    public static void startProxy(Context context, String message, String streamUrl, String referer) {
        Intent svc = new Intent(context, ProxyService.class);

        if (message != null) {
            svc.putExtra("message", message);
        }
        // The referer extra is added only alongside a URL. It is put even when null, and
        // getStringExtra then returns null to HttpProxy.
        if (streamUrl != null) {
            svc.putExtra("url", streamUrl);
            svc.putExtra("referer", referer);
        }
        context.startService(svc);
    }

    private static void logDebug(String message) {
        Log.d(TAG, message);
    }

    private void showNotification(String text) {
        logDebug("showNotification");
        // Tapping the notification opens MainActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(this,
                0, new Intent(this, MainActivity.class), 0);

        Notification notification = new Notification(
                R.drawable.svc_icon, text,
                System.currentTimeMillis());

        notification.setLatestEventInfo(this, "EverStream-movies",
                text, contentIntent);
        NotificationManager notMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // onDestroy cancels with the same id, and repeated calls replace this single entry instead
        // of adding new ones.
        notMgr.notify(12345, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        logDebug("onBind");
        return binder;
    }

    @Override
    public void onCreate() {
        logDebug("onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        logDebug("onDestroy");
        if (httpProxy != null) {
            httpProxy.stop();
        }
        NotificationManager notMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notMgr.cancel(12345);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logDebug("onStart : flags=" + flags + " startid=" + startId);
        // A null intent or one without a message falls back to statusMessage.
        if (intent != null && intent.hasExtra("message")) {
            showNotification(intent.getStringExtra("message"));
        } else {
            showNotification(statusMessage);
        }

        // a new start replaces the proxy already running on the port
        if (httpProxy != null) {
            httpProxy.stop();
        }
        if (intent != null && intent.hasExtra("url")) {
            logDebug(" width url");
            // instancie un proxy HTTP
            httpProxy = new HttpProxy(AppConfig.serverPort,
                    intent.getStringExtra("url"),
                    intent.getStringExtra("referer"));
        } else {
            logDebug(" no url");
            // instancie un proxy HTTP
            httpProxy = new HttpProxy(AppConfig.serverPort);
        }
        // lancer le proxy
        httpProxy.start();

        // With START_NOT_STICKY, a service killed by the system is not recreated until the next
        // startService call.
        return START_NOT_STICKY;
    }

    /**
     * Exposes no methods, so binding only yields this object.
     */
    public class LocalBinder extends Binder {
    }
}
