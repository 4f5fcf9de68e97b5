/*
 * Downloads an APK through the system DownloadManager into the public Downloads folder. When that
 * download completes it opens the package installer on the file and finishes the activity. The
 * receiver registered after enqueueing matches on the download id, so other completions are
 * ignored, and it unregisters itself after its one use.
 */
package fr.drarinex.everstreammovies.preferences;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class ApkDownloader {

	private Activity activity; 
	
	public ApkDownloader(Activity activity) {
		this.activity = activity;
	}
	public void downloadApk(String url, String filename, String title, String description) {
		
		String destination = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DOWNLOADS)+"/";

		destination += filename;
		final Uri uri = Uri.parse("file://" + destination);

		// Delete update file if exists
		File file = new File(destination);
		// Removed first so the new download takes the same path that the install intent points at.
		if (file.exists()) file.delete();

		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setDescription(description);
		request.setTitle(title);
		request.setDestinationUri(uri);

		// get download service and enqueue file
		DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		final long downloadId = manager.enqueue(request);

		// set BroadcastReceiver to install APK when finished
		BroadcastReceiver onComplete = new BroadcastReceiver() {
			public void onReceive(Context ctxt, Intent intent) {
				// another download finished: the APK is still on its way
				if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId)
					return;
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				install.setDataAndType(uri, "application/vnd.android.package-archive");
				activity.startActivity(install);

				activity.unregisterReceiver(this);
				activity.finish();
			}
		};

		// register receiver for when the download is complete
		activity.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

}
