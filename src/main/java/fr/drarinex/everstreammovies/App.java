/*
 * Application subclass that holds process-wide state: a static reference to itself, a shared
 * OkHttpClient built on demand, title strings, a navigation stack, and the FavoriteStore singleton
 * it creates at startup. It also offers a helper that shows a synopsis in a modal dialog.
 */
package fr.drarinex.everstreammovies;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.squareup.okhttp.OkHttpClient;

import fr.drarinex.ads.AdRegistry;
import fr.drarinex.everstream.movies.R;
import fr.drarinex.everstreammovies.storage.FavoriteStore;

import java.util.Stack;

public class App extends Application {
	
	public String listTitle;
	public String homeTitle; 
	private static App instance;
	private static OkHttpClient httpClient;
	public Stack<String> navigationHistory = new Stack<String>();

	public static Context getAppContext() {
		// Null until onCreate runs.
		return App.instance;
	}

	public static void showSynopsis(Activity activity, String message) {
		View synopsisView = activity.getLayoutInflater().inflate(R.layout.fragment_synopsis, null, false);
		TextView tv = ((TextView) synopsisView.findViewById(R.id.synopsis));
		tv.setText(message);
		// The dialog is not cancelable, so only the Close button dismisses it.
		AlertDialog alert = new AlertDialog.Builder(activity).setView(synopsisView).setCancelable(false).setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
		alert.show();
	}

	public static App getInstance() {
		return instance;
	}

	public static OkHttpClient getHttpClient() {
		// The client is built on the first call and reused afterwards.
		if( httpClient == null ) {
			httpClient = new OkHttpClient();
		}
		return httpClient;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AdRegistry.debugMode = false;
		// The static reference and the store are set here, before any activity starts, so other
		// code can rely on them being present.
		instance = this;
		FavoriteStore.instance = new FavoriteStore(getApplicationContext());
	}
}
