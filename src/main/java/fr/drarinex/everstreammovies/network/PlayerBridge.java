/*
 * Callbacks a player screen exposes for loading text, progress text and readiness.
 */
package fr.drarinex.everstreammovies.network;

public interface PlayerBridge {

    void showLoading(String... messages);

    void showProgress(String... messages);

    void onReady();
}
