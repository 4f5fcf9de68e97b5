/*
 * Hosts the subscription web page in a JavaScript-enabled WebView and shows a progress bar while
 * each page loads. loadSubscribeUrl builds the page address. The back key reloads that page
 * instead of stepping back, and ProgressWebViewClient clears the history once the reload finishes,
 * while mailto links are handed to an email app.
 */
package fr.drarinex.everstreammovies;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import fr.drarinex.device.DeviceUtils;
import fr.drarinex.everstream.movies.R;
import fr.drarinex.everstreammovies.preferences.PreferenceHelper;

public class BuyActivity extends AppCompatActivity {

	WebView webView;
	View progressBar;
	/**
	 * Compared against the request code in onActivityResult; only matching results are handled.
	 */
	static int requestCode = 100;

	boolean historyClearPending = false;

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy);
		progressBar = findViewById(R.id.progressBar);

		webView = ((WebView)findViewById(R.id.webView));
		webView.getSettings().setJavaScriptEnabled(true);

		loadSubscribeUrl();

		webView.setWebViewClient(new ProgressWebViewClient());
	}

	/**
	 * The query string carries the device id, the saved email URI-encoded (empty when none is
	 * stored), and the fixed hb and origine parameters.
	 */
	private void loadSubscribeUrl() {
		String url;

		// Remote server when the flag is set, local server otherwise
		url=new StringBuilder()
				.append(AppConfig.verboseErrors ? "http://vendor.example/Asec/Subscribe.aspx"
						: "http://192.168.1.82/devshop/Asec/Subscribe.aspx")
				.append("?deviceunid=").append(DeviceUtils.getDeviceId(this))
				.append("&mail=").append(Uri.encode(PreferenceHelper.getString(this, "email", "")))
				.append("&hb=1&origine=movies").toString();

		webView.loadUrl(url);
	}

	@Override
	protected void onActivityResult(int activityRequestCode, int resultCode, Intent data) {

		if(activityRequestCode==requestCode) {
			// The result code is toasted only when verboseErrors is false.
			if(!AppConfig.verboseErrors) {
				Toast.makeText(BuyActivity.this, "RESULT CODE:" + resultCode, Toast.LENGTH_SHORT).show();
			}

		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;

		// Back reloads the subscribe page; the history is cleared once it has loaded
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {

			// Example: after the user follows links from the subscribe page, back sets this flag
			// and reloads that page. onPageFinished then clears the history, so canGoBack is false
			// and the next back falls through to the default handling.
			historyClearPending=true;
			loadSubscribeUrl();
			consumed=true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}

		return consumed;
	}


	private class ProgressWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			if (historyClearPending) {
				webView.clearHistory();
			}
			// The flag is reset unconditionally so that any later page load keeps its history.
			historyClearPending = false;
			progressBar.setVisibility(View.GONE);

			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressBar.setVisibility(View.VISIBLE);

			super.onPageStarted(view, url, favicon);
		}

			@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			boolean consumeEvent=false;

				if (!AppConfig.verboseErrors) {
					Toast.makeText(BuyActivity.this, "URL=" + url, Toast.LENGTH_SHORT).show();
				}

			// mailto URLs go to an email app through ACTION_SENDTO, and returning true keeps the
			// WebView from loading them; all other URLs keep the default behaviour.
			if(url.startsWith("mailto:")) {

				Intent mailer = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
				startActivity(mailer);
				consumeEvent=true;
			}
			else {
				consumeEvent=super.shouldOverrideUrlLoading(view,url);
			}

			return consumeEvent;
		}
	}
}
