package fr.drarinex.everstreammovies.network;

public interface PlayerBridge {

    void setVideo(String... urls);

    void setError(String... messages);

    void onReady();
}
