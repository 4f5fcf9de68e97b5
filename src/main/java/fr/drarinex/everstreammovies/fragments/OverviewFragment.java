/*
 * Shows a paged grid of movies requested with is3d set, plus a help button, using the list state,
 * searchParams, paging counters, adapter and layout manager inherited from BaseListFragment.
 * onViewCreated attaches the scroll listener and then calls reloadMovies, which fetches page 0 and
 * replaces the list. After that, each scroll near the end raises searchParams.page and fetches one
 * more page, appending it to mediaList until an empty page sets endReached. setUserVisibleHint
 * separately hides or shows an ads panel that belongs to the host activity.
 */
package fr.drarinex.everstreammovies.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import fr.drarinex.everstream.movies.R;
import fr.drarinex.everstreammovies.WebViewActivity;
import fr.drarinex.everstreammovies.models.Media;
import fr.drarinex.everstreammovies.network.hosts.ApiClient;
import fr.drarinex.everstreammovies.network.ApiRequest.MediaListCallback;

import java.util.ArrayList;

/**
 * Movie list with a help button. panel_ads is hidden while setUserVisibleHint() reports the list as visible.
 */
public class OverviewFragment extends BaseListFragment {

   /**
    * Holds every page received so far; the adapter is always handed a full array copy of it, never
    * just the newest page.
    */
   private ArrayList<Media> mediaList = new ArrayList<>();
   private RecyclerView.OnScrollListener scrollListener = new RecyclerView
         .OnScrollListener() {

      @Override
      public void onScrolled(RecyclerView recyclerView, final int dx, final
      int dy) {
         // Example with prefetchDistance 9: itemCount 30, firstVisible 15 and visibleCount 9 give
         // 30 - 15 = 15, which is at most 9 + 9 = 18, so the next page is requested if nothing is
         // loading.
         firstVisible = layoutManager.findFirstVisibleItemPosition();
         itemCount = layoutManager.getItemCount();
         visibleCount = layoutManager.getChildCount();

         //============================================================================
         // Waiting for data if any
         if (state == State.LOADING && itemCount > lastLoadedCount) {
            // The new count becomes the base that the next growth check compares against.
            lastLoadedCount = itemCount = layoutManager.getItemCount();
            setState(State.LOADED);
         }
         //============================================================================

         if (!endReached && state != State.LOADING
               && (itemCount - firstVisible) <= (visibleCount + prefetchDistance)) {
            // Unlike KeywordFragment, the page travels inside searchParams, so this increment alone
            // selects the next page.
            searchParams.page++;
            // The count is recorded before the state turns to LOADING, so the wait check above
            // only ends on items added after this request.
            lastLoadedCount = itemCount = layoutManager.getItemCount();
            setState(State.LOADING);
            new ApiClient(null).fetchMovieList(searchParams, new
                  MediaListCallback() {
                     // A failed page is asked again at the next scroll near the end.
                     @Override
                     public void onError(Exception e) {
                        searchParams.page--;
                        // Returning to LOADED re-enables the near-end check, which is what lets
                        // the rolled-back page be tried again.
                        setState(State.LOADED);
                     }

                     @Override
                     public void onSuccess(ArrayList<Media> result) {
                        // An empty page sets endReached and stops further paging.
                        if (result.size() == 0) {
                           endReached = true;
                        } else {
                           mediaList.addAll(result);
                           // setMedias receives the whole accumulated list, so the adapter content
                           // always matches mediaList.
                           adapter.setMedias(mediaList.toArray(new Media[]{}));
                        }
                        setState(State.LOADED);
                     }
                  }
            );
         }
      }

   };

   public static Fragment newInstance() {
      return new
            OverviewFragment();
   }

   /**
    * Resets to page 0 so the scroll listener's next increment asks for page 1.
    */
   void reloadMovies() {
      searchParams.page = 0;
      searchParams.is3d = true;
      new ApiClient(null).fetchMovieList(searchParams, new MediaListCallback() {
         @Override
         public void onError(Exception e) {
            // On failure the no-data view is shown, and mediaList keeps whatever it held.
            setState(State.NODATA);
         }

         @Override
         public void onSuccess(ArrayList<Media> result) {
            // Clearing first makes a reload replace the list; without it, page 0 would be appended
            // after the old items.
            mediaList.clear();
            mediaList.addAll(result);
            adapter.setMedias(mediaList.toArray(new Media[]{}));
            setState(State.LOADED);
         }
      });
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      view.findViewById(R.id.ui_btn_help3d).setVisibility(View.VISIBLE);
      view.findViewById(R.id.ui_btn_help3d).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            WebViewActivity.start(getActivity(), "Aide", "http://app-dev.example/asec/help3d.aspx");
         }
      });
      // The listener is attached before the first load, so it sees the items as soon as they
      // arrive.
      _recyclerView.setOnScrollListener(scrollListener);
      searchParams.is3d = true;
      reloadMovies();
   }

   @Override
   public void setUserVisibleHint(boolean isVisibleToUser) {
      super.setUserVisibleHint(isVisibleToUser);
      // getActivity() can be null when the hint arrives before attach, so the lookup is guarded
      // and any exception is swallowed.
      try {
         View panelAds = getActivity() != null
               ? getActivity().findViewById(R.id.panel_ads)
               : null;
         // INVISIBLE keeps the panel's layout space while the list is visible, unlike GONE.
         if (panelAds != null)
            panelAds.setVisibility(isVisibleToUser ? View.INVISIBLE : View.VISIBLE);
      } catch (Exception ignored) {
      }
   }
}
