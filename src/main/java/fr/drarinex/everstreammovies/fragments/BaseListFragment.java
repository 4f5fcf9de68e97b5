/*
 * Shows Media items in a RecyclerView grid and opens a detail screen when one is tapped.
 * onViewCreated binds the views, sets LOADING and builds the grid layout manager and the adapter.
 * showMedia then replaces the grid contents and sets LOADED. A tap sets LOADING while ApiClient
 * fetches details, and either callback sets LOADED again. Every state change goes through
 * setState, which posts the overlay update to the UI thread.
 */
package fr.drarinex.everstreammovies.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import fr.drarinex.everstream.movies.R;
import fr.drarinex.everstreammovies.App;
import fr.drarinex.everstreammovies.MediaDetailActivity2;
import fr.drarinex.everstreammovies.AppConfig;
import fr.drarinex.everstreammovies.adapters.MediaListAdapter;
import fr.drarinex.everstreammovies.network.hosts.ApiClient;
import fr.drarinex.everstreammovies.network.ApiRequest;
import fr.drarinex.everstreammovies.preferences.ThreadUtils;
import fr.drarinex.everstreammovies.models.Media;

import java.util.ArrayList;
import java.util.Collection;

public class BaseListFragment extends Fragment  {

    public interface ListCallback {
    }

    @InjectView(R.id.progressOverlay)
    View _progressOverlay;
    @InjectView(R.id.my_recycler_view)
    RecyclerView _recyclerView;

    private ListCallback  listener;
    private Context context;
    protected MediaListAdapter adapter;
    protected GridLayoutManager layoutManager;
    private int columnCount = 3;
    /**
     * Derived at construction as 3 * 3 = 9, then recomputed in onViewCreated once the real column
     * count is known.
     */
    protected int prefetchDistance = columnCount * 3;

    /**
     * Skipped when isAdded() is false. Otherwise the change is posted to the UI thread, because setState
     * is also called from network callbacks.
     */
    public void updateProgressOverlay(){
        if (!isAdded()) return;

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // NODATA hides the overlay just as LOADED does; this class shows no separate empty
                // message.
                switch (state){
                    case UNINITIALISED:
                    case LOADING:
                        _progressOverlay.setVisibility(View.VISIBLE);
                        break;
                    case LOADED:
                    case NODATA:
                        _progressOverlay.setVisibility(View.GONE);
                        break;
                }
            }
        });
    }

    protected enum State { UNINITIALISED, LOADING, LOADED , NODATA}
    /**
     * Starting at UNINITIALISED makes the first setState(LOADING) in onViewCreated count as a
     * change, so the overlay is shown.
     */
    protected State state = State.UNINITIALISED;
    ApiRequest.RequestState searchParams= new ApiRequest.RequestState();
    boolean endReached = false;
    int firstVisible = 0;
    int itemCount = 0;
    int visibleCount = 0;
    int lastLoadedCount = 0;

    /**
     * The fragment's own list of items; showMedia clears and refills it, then gives the adapter an
     * array copy.
     */
    private ArrayList<Media> mediaList = new ArrayList<>();

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
        }
    };

    /**
     * Setting the current state again does nothing, so repeated calls post no extra UI work.
     */
    protected void setState(State s) {
        if (state!=s) {
            state = s;
            updateProgressOverlay();
        }
    }


    private MediaListAdapter.MediaClickListener mediaClickListener = new MediaListAdapter.MediaClickListener() {
        @Override
        public void onMediaClick(final View view, final Media media, int position) {
            // The overlay stays up until a callback arrives; both callbacks set LOADED first, so
            // it hides even when nothing else runs.
            setState(State.LOADING);
            new ApiClient(null).fetchMovieDetails(
                    searchParams,
                    media,
                    new ApiRequest.MediaListCallback() {
                        @Override
                        public void onError(final Exception error) {
                            setState(State.LOADED);
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Nothing to tell once the screen is gone.
                                    if (getActivity() == null) return;
                                    App.showSynopsis(getActivity(), "Ce contenu n'est pas disponible pour le moment !");
                                    if (!AppConfig.verboseErrors)
                                        Toast.makeText(context, "QUERY DETAIL EXCEPTION:"+error.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        @Override
                        public void onSuccess(ArrayList<Media> mediaList) {
                            setState(State.LOADED);
                            // The fragment may be detached by the time the reply arrives; in that
                            // case nothing is opened.
                            if (getActivity() == null) return;
                            // Only the first result is opened, so two results open item 0. An
                            // empty list shows a not-available message on the UI thread.
                            if (mediaList.size()>0 )
                                MediaDetailActivity2.start(getActivity(), mediaList.get(0));
                            else {

                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        App.showSynopsis(getActivity(), "Ce contenu n'est plus disponible pour le moment !");
                                    }
                                });
                            }
                        }
                    }
            );
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // context is captured here because onViewCreated, which runs after this, passes it to the
        // layout manager and the adapter.
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_media_list, container, false);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.inject(this, view);

        setState(State.LOADING);

        // Example: an overview_cols value of 4 gives a 4-span grid and a prefetchDistance of 12.
        columnCount = getResources().getInteger(R.integer.overview_cols);
        prefetchDistance = columnCount * 3;

        _recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(context, columnCount);
        _recyclerView.setLayoutManager(layoutManager);
        _recyclerView.setOnScrollListener(scrollListener);

        // Span per position: a rank of 0 or less takes one column, and a positive rank takes rank
        // columns. adapter is assigned below, before setAdapter, so it exists by the time layout
        // asks for spans.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                Media media = adapter.getMedia(i);
                if (media.rank <= 0) { return 1; }
                else  { return media.rank; }
            }
        });

        // Created with no media array; showMedia later supplies one through setMedias.
        adapter = new MediaListAdapter( context, null, columnCount);
        adapter.setListener(mediaClickListener);
        _recyclerView.setAdapter(adapter);
    }


    protected void showMedia(Collection<Media> medias) {
        mediaList.clear();
        mediaList.addAll(medias);
        // toArray hands the adapter a new array, so later changes to mediaList are not shown until
        // setMedias runs again.
        adapter.setMedias(mediaList.toArray(new Media[0]));
        setState(State.LOADED);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }


    @Override
    public void onStart() {
        super.onStart();
    }
}
