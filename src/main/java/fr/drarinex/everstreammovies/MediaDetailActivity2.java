/*
 * Shows one movie's detail fragment and acts as its PlayerBridge. Loading and progress calls may
 * come from any thread and are moved to the UI thread, where they set the panel's text and show
 * it; onReady hides it. The movie is read from BrowseHistory's current media, which start sets
 * before launching. onDestroy restores the history only when the activity is really finishing, so
 * a rotation keeps the current movie.
 */
package fr.drarinex.everstreammovies;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import fr.drarinex.everstream.movies.R;
import fr.drarinex.everstreammovies.fragments.MovieDetailFragment;
import fr.drarinex.everstreammovies.models.BrowseHistory;
import fr.drarinex.everstreammovies.models.Media;
import fr.drarinex.everstreammovies.network.PlayerBridge;

/**
 * Detail screen of one movie. It hosts MovieDetailFragment and covers it with a loading panel
 * while links are searched, showing the messages the fragment sends.
 */
public class MediaDetailActivity2 extends AppCompatActivity implements PlayerBridge {

    /**
     * Replaced on recreation by the instance the fragment manager restored, so onBackPressed
     * queries the fragment actually on screen.
     */
    private MovieDetailFragment fragment;
    private View loadingPanel;
    private TextView loadingMessage;

    /**
     * The movie becomes the current one of BrowseHistory, where the fragment reads it; leaving the
     * screen gives the previous one back.
     */
    public static void start(Context context, Media media) {
        BrowseHistory.instance.currentMedia = media;
        BrowseHistory.instance.saveState();
        context.startActivity(new Intent(context, MediaDetailActivity2.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_detail);
        loadingPanel = findViewById(R.id.progressOverlay);
        loadingMessage = (TextView) findViewById(R.id.ui_loading_message);
        // currentMedia must be non-null here; start sets it before the activity is launched.
        setTitle(BrowseHistory.instance.currentMedia.title);

        // A new instance is built on every creation but added only on the first one. After a
        // configuration change the manager has already re-added the old fragment, and that one is
        // looked up instead.
        fragment = MovieDetailFragment.newInstance(BrowseHistory.instance.currentMedia, this);
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        else
            fragment = (MovieDetailFragment) getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * The messages are joined one per line, so ("Extraction", "50%") shows two lines.
     * runOnUiThread lets background callbacks drive the panel.
     */
    private void showMessages(final String... messages) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingMessage.setText(TextUtils.join("\n", messages));
                loadingPanel.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * showLoading and showProgress behave the same here: each replaces the text and shows the
     * panel.
     */
    @Override
    public void showLoading(String... messages) {
        showMessages(messages);
    }

    @Override
    public void showProgress(String... messages) {
        showMessages(messages);
    }

    @Override
    public void onReady() {
        // Hides the panel only. The fragment and any search it runs are left as they are.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingPanel.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Back during a link search only hides the loading panel (the search itself goes on); otherwise
     * it leaves the screen.
     */
    @Override
    public void onBackPressed() {
        // Both conditions are needed: the panel can stay visible with no search running, and then
        // back leaves the screen.
        if (loadingPanel.getVisibility() == View.VISIBLE && fragment.isResolving())
            onReady();
        else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // isFinishing is false when the activity is destroyed only to be recreated, so the history
        // is restored once, on real exit.
        if (isFinishing())
            BrowseHistory.instance.restoreState();
        super.onDestroy();
    }
}
