/*
 * Drives a WebView through a streaming page until a media URL is found or the run fails. load
 * records the page URL, arms a timeout and starts loading; the WebViewClient then passes every
 * finished page to the subclass's handlePage and every requested resource to accepts. A match in
 * accepts, or a script call to setStreamUrl through the AndroidCB bridge, ends in onStreamFound,
 * while the timeout or the bridge error calls end in fail. The finished flag makes the first
 * outcome the only one reported, and both outcomes blank the WebView.
 */
package fr.drarinex.stream.site;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.drarinex.stream.StreamListener;
import fr.drarinex.stream.StreamProvider;
import fr.drarinex.videotools.stream.util.UrlUtils;

/**
 * Base implementation shared by all website-specific providers.
 * It encapsulates:
 *  - WebView configuration and JS bridge
 *  - Timeout management
 *  - Common failure/success handling
 *
 * Subclasses only implement page/resource logic specific to their site.
 */
public abstract class BaseProvider implements StreamProvider {

    private static String logTag = "videotools.BaseProvider";

    // Injected dependencies
    private boolean    debug = false;
    /**
     * Cleared by load and set by the first success or failure; every callback checks it, so the
     * listener hears at most once per load.
     */
    private boolean    finished = false; // result ( success / failure ) has been sent
    private WebView    webView;
    private StreamListener listener;

    // Helpers
    private Handler handler;
    /**
     * Null until the first load creates it; cancelTimeout uses it, so the success and failure
     * paths rely on load having run first.
     */
    private Handler timeoutHandler;

    // To keep track of current url
    String url = "";

    // Timeout protection for the whole provider process
    protected long timeoutMs = 30_000L;

    // Base constructor
    public BaseProvider(WebView webView, StreamListener listener, boolean debug) {
        this.debug = debug;
        this.webView = webView;
        this.listener = listener;
        this.finished = false;
        // Bound to the main looper, so runnables posted from the JavaScript bridge thread run on
        // the UI thread.
        handler = new Handler( webView.getContext().getMainLooper() );
        // Configuring here, before any load, replaces clients left on the same WebView by an
        // earlier provider.
        setupWebView();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void setupWebView() {
        if (webView == null) return;

        webView.getSettings().setJavaScriptEnabled(true);
        // Injected page scripts reach the Java side under the name AndroidCB; only the JsBridge
        // methods annotated with JavascriptInterface are callable.
        webView.addJavascriptInterface(new JsBridge(), "AndroidCB");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        // Starts from a blank page; its page-finished event is ignored because the tracked url is
        // still empty.
        webView.loadUrl("about:blank");
        // Pages opened with window.open, as the injected openload-style scripts do, get a fresh
        // child WebView attached to this one.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(final WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {
                WebView webView = new WebView(view.getContext());
                webView.setLayoutParams(new ViewGroup.LayoutParams(400, 400));
                view.addView(webView);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setSupportZoom(true);
                webView.getSettings().setBuiltInZoomControls(true);
                webView.getSettings().setPluginState(WebSettings.PluginState.ON);
                webView.getSettings().setSupportMultipleWindows(true);
                ((WebView.WebViewTransport) resultMsg.obj).setWebView(webView);
                // Hands the new WebView back to the engine so the requested window loads into it.
                resultMsg.sendToTarget();
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onLoadResource(WebView view, String url) {
                        super.onLoadResource(view, url);
                    }
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        log(logTag, "popupwindow.shouldOverrideUrlLoading:" + url);
                        // Follows every redirect inside the popup itself rather than letting the
                        // engine decide.
                        view.loadUrl(url);
                        return true;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        log(logTag, "popupwindow.onPageFinished:" + url);
                        // A finished popup page is replaced with a blank page; the check keeps the
                        // blank page from reloading itself in a loop.
                        if( !url.equals("about:blank")) {
                            view.loadUrl("about:blank");
                        }
                    }
                });
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                // Resources requested after an outcome has been reported are ignored.
                if( !finished ) {
                    log(logTag, "onLoadResource:" + url);
                    if (accepts(url))
                        onStreamFound(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Skips events once finished, for blank URLs, and before load has set the tracked
                // url.
                if( !finished && !UrlUtils.isBlank(url) && !UrlUtils.isBlank(BaseProvider.this.url)) {
                    log(logTag, "WebViewClient.onPageFinished:" + url);
                    // Tells the subclass whether this page is the one passed to load, as decided
                    // by UrlUtils.matches.
                    boolean matchesStreamingUrl = UrlUtils.matches(url, BaseProvider.this.url);
                    // The default handling runs only when the subclass returns false.
                    if ( !handlePage(view, url, matchesStreamingUrl) )
                        super.onPageFinished(view, url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                log(logTag, "WebViewClient.shouldOverrideUrlLoading:" + url);
                // Returning true cancels navigations started by the page, keeping the WebView on
                // the streaming page; only a tracked url containing doodstream lets them proceed.
                if( BaseProvider.this.url != null && BaseProvider.this.url.contains("doodstream") )
                    return false;
                return true;
            }
        });

    }

    /**
     * Called when the final media URL has been found.
     */
    private void onStreamFound(String mediaUrl) {
        // The guard keeps a second match, such as a second .mp4 resource, from notifying again.
        if ( !finished) {
            finished = true;
            log(logTag, "success: " + mediaUrl);
            // Cancelling first stops the timeout from reporting a failure after this success.
            cancelTimeout();
            resetWebView();
            if (listener != null) {
                // Called directly on the current thread, unlike fail, which posts the notification
                // to the main handler.
                listener.onSuccess(mediaUrl);
            }
        }
    }

    private void startTimeout() {
        // a new load replaces the timeout of the previous one
        if (timeoutHandler != null)
            cancelTimeout();
        // new Handler() binds to the calling thread's looper, so load must run on a thread that
        // has one, normally the UI thread.
        timeoutHandler = new Handler();
        // timeoutMs is read here, so a subclass that changes it in its constructor gets its own
        // value on every load.
        timeoutHandler.postDelayed(timeoutRunnable, timeoutMs);
    }
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Fires timeoutMs after the latest load unless a success or failure has cancelled it.
            fail("timeout");
        }
    };

    /**
     * Mark provider as failed and notify listener.
     */
    private void fail(String reason) {
        // Same single-outcome rule as onStreamFound; errors the page reports later are dropped.
        if (!finished) {
            finished = true;
            log(logTag, "failure: " + reason);
            cancelTimeout();
            resetWebView();
            // The listener is notified through a post, so it runs after the current callback
            // returns.
            if (listener != null && handler != null ) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure();
                    }
                });
            }
        }
    }

    private void cancelTimeout() {
        timeoutHandler.removeCallbacks(timeoutRunnable);
    }

    /**
     * safe cleanup of WebView.
     */
    void resetWebView() {
        // Posted to the main thread so it can be called from any thread; the blank page it loads
        // is ignored because finished is already true.
        handler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("about:blank");
            }
        });
    }

    @Override
    public void load(String streamingUrl) {
        // Resetting lets the same provider be reused for another URL; startTimeout replaces any
        // pending timeout.
        this.finished = false;
        this.url = streamingUrl;
        startTimeout();
        webView.loadUrl(streamingUrl);
    }

    /**
     * Messages are logged only when the debug flag given at construction is true.
     */
    void log(String tag,String message) {
        if( this.debug ) Log.d(tag,message);
    }

    /**
     * JavaScript <-> Java Bridge. Its methods run on a background thread: results are handed to
     * the main thread, where the finished flag and the listener live.
     */
    class JsBridge {

        private JsBridge() {
        }

        @JavascriptInterface
        public void load(String url) {
            log("SSJSI", "load: " + url);
            webView.loadUrl(url);
        }

        @JavascriptInterface
        public void showToast(String toast) {
            log("SSJSI", "showToast=" + toast);
        }

        @JavascriptInterface
        public void setStreamUrl(final String mediaUrl) {
            log("SSJSI", "setStreamUrl " + mediaUrl);
            // Handed to the main handler so finished is read and changed on the UI thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BaseProvider.this.onStreamFound(mediaUrl);
                }
            });
        }

        @JavascriptInterface
        public void onError(final String msg) {
            log("SSJSI", "onError: " + msg);
            // The page's message becomes the logged failure reason; the listener receives only
            // onFailure.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BaseProvider.this.fail(msg);
                }
            });
        }

        @JavascriptInterface
        public void onContinue(String msg) {
            // Scripts call this when the page is not ready; it only logs, and the run continues
            // until another event or the timeout.
            log("SSJSI", "onContinue: " + msg);
        }

        @JavascriptInterface
        public void logError(final String msg) {
            log("SSJSI", "logError: " + msg);
            // A script exception ends the run as a failure, exactly like onError.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BaseProvider.this.fail(msg);
                }
            });
        }
    }
}
