/*
 * Lets any thread hand work to the UI thread: a caller already on it gets the work run before
 * returning, and other callers return at once.
 */
package fr.drarinex.everstreammovies.preferences;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {

	public static void runOnUiThread(Runnable r) {
		// Post to the main looper unless already on the UI thread
		Thread mainThread = Looper.getMainLooper().getThread();
		if(Thread.currentThread() != mainThread) {	
			new Handler(Looper.getMainLooper()).post(r);    	
		} else {
			r.run();
		}
	}
}
