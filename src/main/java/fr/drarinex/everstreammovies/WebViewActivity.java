/*
 * Shows a web page in a WebView for the URL given to start. start puts the title and URL into the
 * intent, and onCreate reads them back, enables JavaScript before loading, and hides the progress
 * view when a page finishes.
 */
package fr.drarinex.everstreammovies;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.drarinex.everstream.movies.R;

public class WebViewActivity extends Activity
{
  private WebView webView;
  private String title;
  private String url;
  private View progressView;

  public static void start(Context context, String title, String url)
  {
    Intent intent = new Intent(context.getApplicationContext(), WebViewActivity.class);
    intent.putExtra("title", title);
    intent.putExtra("url", url);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstance)
  {
    super.onCreate(savedInstance);
    setContentView(R.layout.activity_web);
    webView = (WebView) findViewById(R.id.webView);
    progressView = findViewById(R.id.progressBar);

    title = getIntent().getStringExtra("title");
    url = getIntent().getStringExtra("url");

    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url)
      {
        // Runs after every finished page load, including later navigations. Once the progress view
        // is hidden, nothing shows it again.
        progressView.setVisibility(View.GONE);
        super.onPageFinished(view, url);
      }
    });

    webView.getSettings().setJavaScriptEnabled(true);
    webView.loadUrl(url);
  }
}
