/*
 * Receives the outcome of one provider run: the media URL on success, or a bare failure signal.
 */
package fr.drarinex.stream;

/**
 * Listener notified about stream resolution.
 */
public interface StreamListener {
    void onSuccess(String mediaUrl);
    void onFailure();
}
