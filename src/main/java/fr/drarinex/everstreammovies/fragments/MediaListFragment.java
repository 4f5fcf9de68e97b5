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
import fr.drarinex.everstreammovies.AppConfig;
import fr.drarinex.everstreammovies.MainActivity;
import fr.drarinex.everstreammovies.MediaDetailActivity2;
import fr.drarinex.everstreammovies.adapters.MediaListAdapter;
import fr.drarinex.everstreammovies.models.Media;
import fr.drarinex.everstreammovies.network.hosts.ApiClient;
import fr.drarinex.everstreammovies.network.ApiRequest.MediaListCallback;
import fr.drarinex.everstreammovies.network.ApiRequest.RequestState;
import fr.drarinex.everstreammovies.preferences.ThreadUtils;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link MediaListFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class MediaListFragment extends Fragment {
   /**
    * Bundle keys that newInstance writes and the create callback reads back; the sort key travels
    * under ARG_SORT.
    */
   private static final String ARG_SORT = "param1";
   private static final String ARG_PARAM2 = "param2";
   private String sortKey;
   private String extraParam;

   /**
    * Load state of the grid. setState ignores repeats, and updateProgressOverlay turns each value
    * into overlay visibility.
    */
   private enum State {
      UNINITIALISED,
      LOADING,
      LOADED,
      NODATA
   }

   private Context context;

   @InjectView(R.id.my_recycler_view) RecyclerView _recyclerView;

   @InjectView(R.id.progressOverlay) View _progressOverlay;
   @InjectView(R.id.no_data) View _uiNoData;

   private OnFragmentInteractionListener listener;
   private MediaListAdapter adapter;
   private GridLayoutManager layoutManager;

   /**
    * Default column count. onViewCreated replaces it with the overview_cols resource.
    */
   private int spanCount = 3;

   /**
    * Look-ahead before the next page is requested, in items: three rows, so 3 columns gives 9.
    * This initialiser runs only once, so onViewCreated recomputes it after changing spanCount.
    */
   private int prefetchDistance = spanCount * 3;

   private State state = State.UNINITIALISED;

   RequestState searchParams = new RequestState();

   private Media[] sampleMedia = new Media[]{
         new Media().setTitle("aaaaaaa").setGenre("http://fr.web.img6" +
               ".acsta.net/r_160_240/b_1_d6d6d6/pictures/14/07/07/12/02/320290.jpg"),
         new Media().setTitle("bbbbbbb").setGenre("http://fr.web.img5" +
               ".acsta.net/r_160_240/b_1_d6d6d6/pictures/14/12/03/12/47/285269.jpg "),
         new Media().setTitle("ccccccc").setGenre("http://fr.web.img5" +
               ".acsta.net/r_160_240/b_1_d6d6d6/pictures/14/12/03/12/47/285269.jpg"),
         new Media().setTitle("ddddddd").setGenre("http://fr.web.img5.acsta" +
               ".net/r_160_240/b_1_d6d6d6/pictures/15/02/09/15/57/551764.jpg"),
         new Media().setTitle("eeeeeee").setGenre("http://fr.web.img4.acsta" +
               ".net/r_160_240/b_1_d6d6d6/pictures/14/12/15/11/17/096683" +
               ".jpg"),
         new Media().setTitle("fffffff").setGenre("http://fr.web.img2.acsta" +
               ".net/r_160_240/b_1_d6d6d6/pictures/15/01/08/15/02/290347.jpg")
   };

   /**
    * Paging state for the scroll listener. Once endReached is set by an empty page, no more pages
    * are requested. itemCount is the number of items in the list, and lastLoadedCount holds the
    * itemCount recorded when the last request was sent.
    */
   boolean endReached = false;
   int firstVisible = 0;
   int itemCount = 0;
   int visibleCount = 0;
   int lastLoadedCount = 0;

   /**
    * Use this factory method to create a new instance of
    * this fragment using the provided parameters.
    *
    * @param sort   Parameter 1.
    * @param param2 Parameter 2.
    * @return A new instance of fragment MediaListFragment.
    */
   public static MediaListFragment newInstance(String sort, String param2) {
      MediaListFragment fragment = new MediaListFragment();
      Bundle args = new Bundle();
      args.putString(ARG_SORT, sort);
      args.putString(ARG_PARAM2, param2);
      fragment.setArguments(args);
      return fragment;
   }

   /**
    * setState is called from provider callbacks, so the view change is posted to the UI thread,
    * and only when isAdded() holds.
    */
   private void updateProgressOverlay() {
      if (isAdded()) {
         ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               switch (state) {
                  case UNINITIALISED:
                  case LOADING:
                     _progressOverlay.setVisibility(View.VISIBLE);
                     break;
                  case LOADED:
                     _progressOverlay.setVisibility(View.GONE);
                     _uiNoData.setVisibility(View.GONE);
                     break;
                  case NODATA:
                     _progressOverlay.setVisibility(View.GONE);
                     _uiNoData.setVisibility(View.VISIBLE);
                     break;
               }
            }
         });
      }
   }

   /**
    * Setting the current state again does nothing, so the overlay is posted only on real
    * transitions.
    */
   private void setState(State state) {
      if (this.state != state) {
         this.state = state;
         updateProgressOverlay();
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater,
                            ViewGroup container,
                            Bundle savedInstanceState) {
      // The activity is kept as the context for the layout manager, the adapter and the toasts.
      context = getActivity();
      // Inflate the layout for this fragment
      return inflater.inflate(R.layout.fragment_media_list,
            container,
            false);
   }

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      ((MainActivity) activity).setSectionTitle(getArguments().getInt("section_number"));
      try {
         // Rethrown with the activity name so that a host without the interface fails at attach
         // time.
         listener = (OnFragmentInteractionListener) activity;
      } catch (ClassCastException e) {
         throw new ClassCastException(activity.toString()
               + " must implement OnFragmentInteractionListener");
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (getArguments() != null) {
         sortKey = getArguments().getString(ARG_SORT);
         extraParam = getArguments().getString(ARG_PARAM2);
      }

      // The sort key becomes request flags: "bypop" sets byPopularity, "bydate" sets byDate, and
      // anything else clears both.
      switch (sortKey) {
         case "bypop":
            searchParams.byPopularity = true;
            break;
         case "bydate":
            searchParams.byDate = true;
            break;
         default:
            searchParams.byDate = searchParams.byPopularity = false;
      }

   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      ButterKnife.inject(this, view);
      setState(State.LOADING);

      ((MainActivity) getActivity()).onMediaSelected("All movies");

      // The column count comes from resources, so it can differ per configuration.
      // prefetchDistance must follow it.
      spanCount = getResources().getInteger(R.integer.overview_cols);
      prefetchDistance = spanCount * 3;

      _recyclerView.setHasFixedSize(true);

      layoutManager = new GridLayoutManager(context, spanCount);
      _recyclerView.setLayoutManager(layoutManager);

      _recyclerView.setOnScrollListener(scrollListener);

      // An item with a positive rank spans that many columns, any other item one column. rank must
      // not exceed spanCount. The adapter it reads is assigned below, before layout asks for
      // spans.
      layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
         @Override
         public int getSpanSize(int position) {
            Media media = adapter.getMedia(position);
            return media.rank <= 0
                  ? 1
                  : media.rank;
         }
      });

      adapter = new MediaListAdapter(context, null, spanCount);
      adapter.setListener(itemClickListener);
      _recyclerView.setAdapter(adapter);

      // mediaList outlives the view. If it already holds items, they are shown again and no first
      // request is sent.
      if (mediaList.size() != 0) {
         // Resume paging after the items already loaded: page is the last page loaded, as the
         // scroll listener advances it before each request
         searchParams.page = (mediaList.size() - 1) / 30;
         adapter.setMedias(mediaList.toArray(new Media[]{}));
         setState(State.LOADED);
      } else
         new ApiClient(null).fetchMovieList(searchParams, new
               MediaListCallback() {
                  @Override
                  public void onError(Exception e) {
                     // A failed first load shows the no-data view.
                     setState(State.NODATA);
                  }

                  @Override
                  public void onSuccess(ArrayList<Media> result) {
                     // Items are appended, and the adapter gets a new array holding the whole
                     // list.
                     mediaList.addAll(result);
                     adapter.setMedias(mediaList.toArray(new Media[]{}));
                     setState(State.LOADED);
                  }
               }
         );

   }

   @Override
   public void onDetach() {
      super.onDetach();
      // Drops the host reference taken in onAttach.
      listener = null;
   }

   private ArrayList<Media> mediaList = new ArrayList<>();
   private RecyclerView.OnScrollListener scrollListener = new RecyclerView
         .OnScrollListener() {

      @Override
      public void onScrolled(RecyclerView recyclerView, final int dx, final int
            dy) {
         firstVisible = layoutManager.findFirstVisibleItemPosition();
         itemCount = layoutManager.getItemCount();
         visibleCount = layoutManager.getChildCount();

         //============================================================================
         // Waiting for data if any
         if (state == State.LOADING && itemCount > lastLoadedCount) {
            // While a page is pending, a list grown past the recorded count ends the wait and
            // marks the list loaded again.
            lastLoadedCount = itemCount = layoutManager.getItemCount();
            setState(State.LOADED);
         }
         //============================================================================

         // Load the next page when the end of the list gets close
         if (!endReached && state != State.LOADING
               && (itemCount - firstVisible) <= (visibleCount + prefetchDistance)) {
            // The page is advanced before the request, so the request sees the incremented value.
            searchParams.page++;
            // Records the item count at request time; the wait check above compares against it. The
            // list is marked loading first, so an answer that comes back at once is not undone.
            lastLoadedCount = itemCount = layoutManager.getItemCount();
            setState(State.LOADING);
            new ApiClient(null).fetchMovieList(searchParams, new
                  MediaListCallback() {
                     // A failed page is asked again at the next scroll near the end.
                     @Override
                     public void onError(Exception e) {
                        searchParams.page--;
                        setState(State.LOADED);
                     }

                     @Override
                     public void onSuccess(ArrayList<Media> result) {
                        // An empty page ends paging for good; nothing here resets endReached.
                        if (result.size() == 0) {
                           endReached = true;
                        } else {
                           mediaList.addAll(result);
                           adapter.setMedias(mediaList.toArray(new Media[]{}));
                        }
                        setState(State.LOADED);
                     }
                  }
            );
         }
      }

   };

   private MediaListAdapter.MediaClickListener itemClickListener = new MediaListAdapter.MediaClickListener() {
      @Override
      public void onMediaClick(View v, Media media, int position) {
         // The overlay shows while details load, and both callbacks return to LOADED.
         setState(State.LOADING);

         new ApiClient(null).fetchMovieDetails(searchParams, media, new
               MediaListCallback() {
                  @Override
                  public void onError(final Exception e) {
                     setState(State.LOADED);
                     ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                           // Nothing to tell once the screen is gone.
                           if (getActivity() == null) return;
                           App.showSynopsis(getActivity(), "Ce contenu n'est pas disponible pour le moment !");
                           if (!AppConfig.verboseErrors)
                              Toast.makeText(context, "QUERY DETAIL EXCEPTION:" + e.getMessage(), Toast
                                    .LENGTH_LONG).show();
                        }
                     });
                  }

                  @Override
                  public void onSuccess(ArrayList<Media> result) {
                     setState(State.LOADED);
                     if (getActivity() == null) return;
                     // Only the first result is opened. An empty result shows the unavailable
                     // message instead.
                     if (result.size() > 0)
                        MediaDetailActivity2.start(getActivity(), result.get(0));
                     else ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                           App.showSynopsis(getActivity(), "Ce contenu n'est plus disponible pour le moment !");
                        }
                     });
                  }
               }

         );
      }
   };

   @Override
   public void onDestroy() {
      super.onDestroy();
   }

   /**
    * This interface must be implemented by activities that contain this fragment to allow an
    * interaction in this fragment to be communicated to the activity and potentially other fragments
    * contained in that activity.
    */

   public interface OnFragmentInteractionListener {

   }

}
