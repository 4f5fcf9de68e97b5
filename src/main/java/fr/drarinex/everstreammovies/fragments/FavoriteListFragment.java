/*
 * Lists the user's favorites in a grid, with a progress overlay and an empty-list message driven
 * by a four-state machine. onViewCreated binds the views, shows the overlay, passes a title to the
 * hosting MainActivity and builds the grid and adapter. onStart then copies the store into
 * mediaList, gives the adapter an array copy and sets LOADED or NO_FAVORITES. Every state change
 * goes through setState into updateState, which redraws the overlay and the message on the UI
 * thread.
 */
package fr.drarinex.everstreammovies.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import fr.drarinex.everstream.movies.R;
import fr.drarinex.everstreammovies.AppConfig;
import fr.drarinex.everstreammovies.MainActivity;
import fr.drarinex.everstreammovies.MediaDetailActivity2;
import fr.drarinex.everstreammovies.adapters.MediaListAdapter;
import fr.drarinex.everstreammovies.dialogs.SynopsisDialogFragment;
import fr.drarinex.everstreammovies.network.hosts.ApiClient;
import fr.drarinex.everstreammovies.network.ApiRequest;
import fr.drarinex.everstreammovies.preferences.NetworkUtils;
import fr.drarinex.everstreammovies.preferences.ThreadUtils;
import fr.drarinex.everstreammovies.models.Media;
import fr.drarinex.everstreammovies.storage.FavoriteStore;

import java.util.ArrayList;

/**
 * Shows the favorites from FavoriteStore in a grid. onStart() rebuilds the list from the store every
 * time it runs. A tap refreshes the details from the network when connected.
 */
public class FavoriteListFragment extends Fragment {


    public interface ListCallback {
    }

    private enum State { UNINITIALISED, LOADING, LOADED, NO_FAVORITES }

    @InjectView(R.id.progressOverlay)
    View _progressOverlay;
    @InjectView(R.id.no_data)
    TextView _uiNoData;
    @InjectView(R.id.my_recycler_view)
    RecyclerView _recyclerView;

    private ListCallback  listener;
    private Context context;
    private MediaListAdapter adapter;
    private GridLayoutManager layoutManager;
    private int columnCount = 3;
    /**
     * Starts at 3 * 3 = 9 and is recomputed in onViewCreated from the real column count.
     */
    private int pageSize = columnCount * 3;

    /**
     * UNINITIALISED at first, so the first setState(LOADING) counts as a change and shows the
     * overlay.
     */
    private State state = State.UNINITIALISED;
    /**
     * Shared by all taps: each online tap overwrites is3d from the tapped media before its
     * request.
     */
    ApiRequest.RequestState searchParams= new ApiRequest.RequestState();
    boolean refreshing = false;
    int pageIndex = 0;
    int totalCount = 0;
    int offset = 0;
    int lastPosition = 0;

    /**
     * Skipped when isAdded() is false. Otherwise the change is posted to the UI thread, because setState
     * is also called from network callbacks. NO_FAVORITES clears mediaList and notifies the
     * adapter before revealing the message.
     */
    private void updateState() {
        if (!isAdded()) return;

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The overlay shows only for UNINITIALISED and LOADING. The no-data text is hidden
                // on LOADED and shown on NO_FAVORITES, and LOADING leaves it as it was.
                switch (state){
                    case UNINITIALISED:
                    case LOADING:
                        _progressOverlay.setVisibility(View.VISIBLE);
                        break;
                    case LOADED:
                        _uiNoData.setVisibility(View.GONE);
                        _progressOverlay.setVisibility(View.GONE);
                        break;
                    case NO_FAVORITES:
                        _progressOverlay.setVisibility(View.GONE);
                        _uiNoData.setText("Vous n'avez aucun favoris\npour le moment !");
                        mediaList.clear();
                        adapter.notifyDataSetChanged();
                        _uiNoData.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }

    /**
     * Refilled on every onStart from FavoriteStore; it is also cleared when the state becomes
     * NO_FAVORITES.
     */
    private ArrayList<Media> mediaList = new ArrayList<>();

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
        }
    };

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment FavoriteListFragment.
     */
    public static FavoriteListFragment newInstance() {
        FavoriteListFragment fragment = new FavoriteListFragment();
        return fragment;
    }
    // Required empty public constructor
    public FavoriteListFragment() { }


    /**
     * Same-state calls are ignored, so a second LOADED from a later onStart posts no extra UI
     * work.
     */
    private void setState(State s) {
        if (state!=s) {
            state = s;
            updateState();
        }
    }

    /**
     * The dialog cannot be cancelled, so only the close button dismisses it; with a null
     * closeListener that button just dismisses.
     */
    private void showSynopsis(String synopsis, final SynopsisDialogFragment.SynopsisCloseListener closeListener){
        // getActivity() must be non-null here; the network callbacks check it before they reach
        // this method.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView =inflater.inflate(R.layout.fragment_synopsis, null, false);
        TextView synopsisView =((TextView)dialogView.findViewById(R.id.synopsis));
        synopsisView.setText(synopsis);
        AlertDialog.Builder builder =  new AlertDialog.Builder(getActivity());
        builder.setView(dialogView)
                .setCancelable(false)
                .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (closeListener!=null)
                            closeListener.onClose();
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    private MediaListAdapter.MediaClickListener mediaClickListener = new MediaListAdapter.MediaClickListener() {
        @Override
        public void onMediaClick(final View view, final Media media, int position) {
            // Without a connection the stored favorite is opened as is
            if (!NetworkUtils.isConnected(context)) {
                MediaDetailActivity2.start(getActivity(), media);
            } else {
                // The overlay stays up until a callback sets LOADED. is3d is copied into the
                // shared request state so the fetch uses the tapped item's value.
                setState(State.LOADING);
                searchParams.is3d = media.is3d;
                new ApiClient(null).fetchMovieDetails(
                        searchParams,
                        media,
                        new ApiRequest.MediaListCallback() {
                            @Override
                            public void onError(final Exception error) {
                                // LOADED is set before the dialog so the overlay hides even when
                                // the screen is already gone.
                                setState(State.LOADED);
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Nothing to tell once the screen is gone.
                                        if (getActivity() == null) return;
                                        showSynopsis("Un problème technique est survenus lors de l'exécution de cette demande !\n\nLes causes possibles sont :\n- pb réseau : vérifiez votre connexion\n- pb serveur : veuillez réessayer ultérieurement", null);
                                        if (!AppConfig.verboseErrors)
                                            Toast.makeText(context, "QUERY DETAIL EXCEPTION:"+error.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                });
                            }

                            @Override
                            public void onSuccess(ArrayList<Media> mediaList) {
                                setState(State.LOADED);
                                // A detached fragment opens nothing and shows no dialog.
                                if (getActivity() == null) return;
                                // Example: a reply with two items opens the first one; an empty
                                // reply shows a no-longer-available dialog on the UI thread.
                                if (mediaList.size() > 0)
                                    MediaDetailActivity2.start(getActivity(), mediaList.get(0));
                                else {
                                    ThreadUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showSynopsis("Ce contenu n'est plus disponible pour le moment !", null);

                                            if (!AppConfig.verboseErrors)
                                                Toast.makeText(context, "DETAIL NOT FOUND!", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                        }
                );
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // context is read here, before onViewCreated uses it for the layout manager and adapter,
        // and before taps use it for the connection check.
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

        // The overlay shows until onStart() sets a final state. The cast below fails unless the object
        // from getActivity() is a MainActivity.
        setState(State.LOADING);
        ((MainActivity)getActivity()).onMediaSelected("My Wishlist");

        // Example: an overview_cols value of 2 gives a 2-span grid and a pageSize of 6.
        columnCount = getResources().getInteger(R.integer.overview_cols);
        pageSize = columnCount * 3;

        _recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(context, columnCount);
        _recyclerView.setLayoutManager(layoutManager);
        _recyclerView.setOnScrollListener(scrollListener);

        // A positive rank makes an item span rank columns, and anything else spans one. adapter is
        // set just below, before layout asks for spans.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                Media media = adapter.getMedia(i);
                if (media.rank <= 0) { return 1; }
                else  { return media.rank; }
            }
        });

        // No media yet; onStart supplies the favorites through setMedias.
        adapter = new MediaListAdapter( context, null, columnCount);
        adapter.setListener(mediaClickListener);
        _recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }


    @Override
    public void onStart() {
        super.onStart();

        // Rebuilt from scratch on each start, so favorites removed from the store elsewhere
        // disappear when the user comes back.
        mediaList.clear();
        // Non-empty store: copy the favorites, hand the adapter an array copy, and hide the
        // overlay and message through LOADED.
        if (FavoriteStore.instance.getFavorites().size() >0 ) {
            mediaList.addAll(FavoriteStore.instance.getFavorites());
            adapter.setMedias(mediaList.toArray(new Media[0]));
            setState(State.LOADED);
        } else {
            mediaList.clear();
            adapter.setMedias(mediaList.toArray(new Media[0]));
            setState(State.NO_FAVORITES);
        }
        // Runs after setMedias in both branches, so the grid redraws from the new array.
        adapter.notifyDataSetChanged();
    }
}
