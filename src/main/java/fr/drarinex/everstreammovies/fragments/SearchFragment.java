package fr.drarinex.everstreammovies.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import fr.drarinex.everstreammovies.models.Media;
import fr.drarinex.everstreammovies.network.hosts.ApiClient;
import fr.drarinex.everstreammovies.network.ApiRequest.MediaListCallback;
import fr.drarinex.everstreammovies.preferences.ThreadUtils;

import java.util.ArrayList;

/**
 * Shows search results with the query as the title.
 */
public class SearchFragment extends BaseListFragment {

   private static String QUERY_KEY = "query";
   CharSequence savedTitle;
   private String query = null;

   public static SearchFragment newInstance(String query) {
      SearchFragment fragment = new SearchFragment();
      Bundle args = new Bundle();
      args.putString(QUERY_KEY, query);
      fragment.setArguments(args);
      return fragment;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (getArguments() != null) {
         query = getArguments().getString(QUERY_KEY);
      }
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // The title shown before the first query is saved for onPause() to restore.
      savedTitle = ((AppCompatActivity) getActivity()).getSupportActionBar().getTitle();
      // The first query comes from the arguments; search can also be called directly to run a new
      // one.
      search(query);
   }

   /**
    * The title and state change before the request. Results reach showMedia on the UI thread, and
    * a failure shows the no-data state.
    */
   public void search(String query) {
      ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(query);
      setState(State.LOADING);
      this.query = query;
      new ApiClient(null).searchMovies(searchParams, this.query, new MediaListCallback() {
         @Override
         public void onError(Exception e) {
            setState(State.NODATA);
         }

         @Override
         public void onSuccess(final ArrayList<Media> result) {
            ThreadUtils.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  showMedia(result);
               }
            });
         }
      });
   }

   @Override
   public void onResume() {
      super.onResume();
      // The query title comes back after a pause; onPause() restores the title saved in onViewCreated.
      ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(query);
   }

   @Override
   public void onPause() {
      super.onPause();
      ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(savedTitle);
   }
}
