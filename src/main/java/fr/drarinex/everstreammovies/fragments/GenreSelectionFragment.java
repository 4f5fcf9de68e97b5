/*
 * Shows a fixed set of movie genres as a grid of tiles. On a tap, it asks the API client for that
 * genre's movies and then adds a list fragment over the grid. The grid is built in onViewCreated
 * once ButterKnife has bound the recycler view and overlay, and this fragment is the adapter's
 * click listener. Both network callbacks post their work through ThreadUtils before they touch
 * dialogs, fragments or the shared App state. The genreLoading flag is the state a tap shares with
 * its callbacks: it is raised before the request and lowered first thing in either callback.
 */
package fr.drarinex.everstreammovies.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import fr.drarinex.everstream.movies.R;
import fr.drarinex.everstreammovies.App;
import fr.drarinex.everstreammovies.MainActivity;
import fr.drarinex.everstreammovies.adapters.GenreListAdapter;
import fr.drarinex.everstreammovies.dialogs.SynopsisDialogFragment;
import fr.drarinex.everstreammovies.network.hosts.ApiClient;
import fr.drarinex.everstreammovies.network.ApiRequest;
import fr.drarinex.everstreammovies.preferences.ThreadUtils;
import fr.drarinex.everstreammovies.models.Genre;
import fr.drarinex.everstreammovies.models.Media;

import java.util.ArrayList;

public class GenreSelectionFragment extends Fragment implements GenreListAdapter.GenreClickListener {

    /**
     * Filled by ButterKnife.inject in onViewCreated and null before that.
     */
    @InjectView(R.id.my_recycler_view) RecyclerView _recyclerView;
    @InjectView(R.id.progressOverlay) View _progressOverlay;

    /**
     * The hosting activity, captured in onCreateView and used afterwards to build the layout
     * manager and the adapter.
     */
    private Context context;

    private GridLayoutManager layoutManager;
    private GenreListAdapter adapter;
    /**
     * Default only: onViewCreated replaces it with the overview_cols integer resource and passes
     * the same value to both the GridLayoutManager and the adapter.
     */
    private int columns = 2;

    /**
     * Set while a genre's movies are on their way; taps on other tiles are ignored until then.
     */
    private boolean genreLoading = false;

    /**
     * Grid contents. Each entry holds the id string sent with fetchMoviesByGenre, the label later
     * put into the list title, and the tile drawable. The array is handed to the adapter in
     * onViewCreated.
     */
    private Genre[] genres = {
            new Genre("28",   "Action", R.drawable.genre_action),
            new Genre("12",   "Aventure", R.drawable.genre_adventure),
            new Genre("16",   "Animation", R.drawable.genre_anime),
            new Genre("35",   "Comédie", R.drawable.genre_comedy),
            new Genre("80",   "Crime", R.drawable.genre_crime),
            new Genre("99",   "Documentaire", R.drawable.genre_documentary),
            new Genre("18",   "Drame", R.drawable.genre_drama),
            new Genre("10751","Familial", R.drawable.genre_family),
            new Genre("14",   "Fantastique", R.drawable.genre_fantastic),
            new Genre("10769","Étranger", R.drawable.genre_foreign),
            new Genre("36",   "Histoire", R.drawable.genre_history),
            new Genre("27",   "Horreur", R.drawable.genre_horror),
            new Genre("10402","Musique", R.drawable.genre_musical),
            new Genre("9648", "Mystère", R.drawable.genre_mystery),
            new Genre("10749","Romance", R.drawable.genre_romance),
            new Genre("878",  "Science-Fiction", R.drawable.genre_scifi),
            new Genre("10770","Téléfilm", R.drawable.genre_tv),
            new Genre("53",   "Thriller", R.drawable.genre_thriller),
            new Genre("10752","Guerre", R.drawable.genre_war),
            new Genre("37",   "Western", R.drawable.genre_westrern)
    };

    /**
     * Takes no arguments, because everything this screen needs is built when its view is created.
     */
    public static GenreSelectionFragment newInstance() {
        GenreSelectionFragment fragment = new GenreSelectionFragment();
        return fragment;
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so this one has to
     * stay.
     */
    public GenreSelectionFragment() {
    }

    /**
     * Lance le fragment overlay pour afficher un message
     */
    private void showSynopsis(String text) {
        // The tag check stops a second error from stacking another dialog while one under
        // "overlay_fragment" is still showing. The message reaches the dialog under the "text"
        // argument key.
        if (getFragmentManager().findFragmentByTag("overlay_fragment") == null) {
            SynopsisDialogFragment dialog = new SynopsisDialogFragment();
            Bundle arg = new Bundle();
            arg.putString("text", text);
            dialog.setArguments(arg);
            dialog.show(getFragmentManager(), "overlay_fragment");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept for the grid setup in onViewCreated, which runs after this method.
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_media_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before any use of _recyclerView or _progressOverlay below.
        ButterKnife.inject(this, view);

        // Hidden at once because the grid itself has nothing to load, and work only starts when a
        // genre is tapped.
        _progressOverlay.setVisibility(View.GONE);

        ((MainActivity)getActivity()).onMediaSelected("Genres");

        // The column count comes from resources, so it can vary by configuration. For example, a
        // value of 3 lays the 20 genres out in seven rows, and the last row holds two.
        columns = getResources().getInteger(R.integer.overview_cols);
        // The grid's own size does not depend on its contents, so RecyclerView can skip
        // re-measuring itself when items change.
        _recyclerView.setHasFixedSize(true);

        layoutManager = new GridLayoutManager(context, columns);
        _recyclerView.setLayoutManager(layoutManager);

        adapter = new GenreListAdapter(context, genres, columns);
        // Taps come back to this fragment through onGenreClick.
        adapter.setListener(GenreSelectionFragment.this);
        _recyclerView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Click sur un genre
     */
    @Override
    public void onGenreClick(View view, final Genre genre, int position) {
        // One request at a time, so quick repeated taps open one list.
        if (genreLoading)
            return;
        genreLoading = true;
        ApiClient provider = new ApiClient(null);
        // The genre's id string and 0 are sent. Both branches post through
        // ThreadUtils.runOnUiThread, so the fragment and view calls inside them run on the main
        // thread.
        provider.fetchMoviesByGenre(genre.id, 0, new ApiRequest.MediaListCallback() {

            @Override
            public void onError(final Exception e) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before the attached check, so an answer that lands after the
                        // screen has left still lets the next tap through.
                        genreLoading = false;
                        // The screen may be gone or stopped when the answer lands.
                        if (!isAdded() || isStateSaved()) return;
                        // The state-saved check above matters here because showing a dialog
                        // commits a fragment transaction, and that commit is rejected once state
                        // has been saved.
                        showSynopsis(e.getMessage());
                    }
                });
            }

            @Override
            public void onSuccess(ArrayList<Media> mediaList) {
                ThreadUtils.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        genreLoading = false;
                        // The cast needs the value from getActivity() to be an AppCompatActivity at the time the callback
                        // runs; it is null once the screen is gone.
                        final AppCompatActivity activity = (AppCompatActivity) getActivity();
                        if (activity == null) return;

                        // Sets the shared title, for example "Par genre : Western" for the last
                        // tile, and pushes that title onto the navigation history stack.
                        App.getInstance().listTitle = "Par genre : "+genre.name;
                        App.getInstance().navigationHistory.push(App.getInstance().listTitle);

                        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        // A list already registered under "kindlist" is reused and told to update
                        // its progress overlay. Otherwise a new KeywordFragment is made from the
                        // genre's id and label.
                        Fragment fragment = fragmentManager.findFragmentByTag("kindlist");
                        if (fragment==null)
                            fragment = KeywordFragment.newInstance(genre.id, genre.name);
                        else
                            ((KeywordFragment)fragment).updateProgressOverlay();
                        // The null back-stack name lets back return to the genre grid. The list
                        // also opens when the answer lands while the screen is stopped.
                        fragmentManager.beginTransaction()
                                .add(R.id.container, fragment, "kindlist")
                                .addToBackStack(null)
                                .commitAllowingStateLoss();
                    }
                });

            }
        });
    }
}
