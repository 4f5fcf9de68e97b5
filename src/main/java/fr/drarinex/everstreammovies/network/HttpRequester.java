/*
 * Shares one OkHttpClient across all instances, created on first use. execute builds a new Call,
 * keeps it as this instance's latest call, and enqueues it asynchronously when a callback is
 * given. With a null callback, the caller must run the returned Call itself.
 */
package fr.drarinex.everstreammovies.network;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

public class HttpRequester {

    private static OkHttpClient client;
    private Call call;

    public OkHttpClient getClient() {
        if (client == null)
            client = new OkHttpClient();
        return client;
    }

    protected Call execute(Request request, Callback callback) {
        this.call = this.getClient().newCall(request);
        if (callback != null) this.call.enqueue(callback);
        return this.call;
    }
}
