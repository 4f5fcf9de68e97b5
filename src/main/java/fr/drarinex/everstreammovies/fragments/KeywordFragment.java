package fr.drarinex.everstreammovies.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import fr.drarinex.everstreammovies.models.Media;
import fr.drarinex.everstreammovies.network.hosts.ApiClient;
import fr.drarinex.everstreammovies.network.ApiRequest.MediaListCallback;

import java.util.ArrayList;

/**
 * Lists movies for one keyword and shows its name in place of the current title between onResume() and
 * onPause().
 */
public class KeywordFragment extends BaseListFragment {
   /**
    * Bundle keys that newInstance writes and onCreate() reads back.
    */
   private static String KEYWORD_KEY = "keyword";
   private static String NAME_KEY = "name";
   private String keyword;
   private String name;
   CharSequence savedTitle;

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
            // Same wait check as the other lists: a list grown past lastLoadedCount ends the wait for
            // the pending page.
            lastLoadedCount = itemCount = layoutManager.getItemCount();
            setState(State.LOADED);
         }
         //============================================================================

         if (!endReached && state != State.LOADING
               && (itemCount - firstVisible) <= (visibleCount + prefetchDistance)) {
            // searchParams.page is advanced, but the keyword request passes it explicitly. loadMovies
            // always starts at page 0.
            searchParams.page++;
            lastLoadedCount = itemCount = layoutManager.getItemCount();
            setState(State.LOADING);
            new ApiClient(null).fetchKeywordMovies(keyword, searchParams.page, new
                  MediaListCallback() {
                     // A failed page is asked again at the next scroll near the end.
                     @Override
                     public void onError(Exception e) {
                        searchParams.page--;
                        setState(State.LOADED);
                     }

                     @Override
                     public void onSuccess(ArrayList<Media> result) {
                        // An empty page sets endReached, which stops all further page requests here.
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

   public static KeywordFragment newInstance(String keyword, String name) {
      KeywordFragment fragment = new KeywordFragment();
      Bundle args = new Bundle();
      args.putString(KEYWORD_KEY, keyword);
      args.putString(NAME_KEY, name);
      fragment.setArguments(args);
      return fragment;
   }

   /**
    * Fetches page 0 and appends it to mediaList. A failure shows the no-data view.
    */
   void loadMovies() {
      new ApiClient(null).fetchKeywordMovies(keyword, 0, new MediaListCallback() {
         @Override
         public void onError(Exception e) {
            setState(State.NODATA);
         }

         @Override
         public void onSuccess(ArrayList<Media> result) {
            mediaList.addAll(result);
            adapter.setMedias(mediaList.toArray(new Media[]{}));
            setState(State.LOADED);
         }
      });
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (getArguments() != null) {
         keyword = getArguments().getString(KEYWORD_KEY);
         name = getArguments().getString(NAME_KEY);
      }
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      _recyclerView.setOnScrollListener(scrollListener);

      loadMovies();
   }

   @Override
   public void onResume() {
      super.onResume();
      // Saves the current title before putting name in its place. onPause() restores it, so the two must
      // stay paired.
      savedTitle = ((AppCompatActivity) getActivity()).getSupportActionBar().getTitle();
      ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(name);
   }

   @Override
   public void onPause() {
      super.onPause();
      ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(savedTitle);
   }
}
