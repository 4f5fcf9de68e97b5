/*
 * Binds the genre grid fragment's views from a source through ButterKnife's Finder: the recycler
 * view and the progress overlay are both required, so a missing id fails with the field named in
 * the message, and reset sets both fields back to null.
 */
package fr.drarinex.everstreammovies.fragments;

import butterknife.ButterKnife;

import fr.drarinex.everstream.movies.R;

public class GenreSelectionFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final fr.drarinex.everstreammovies.fragments.GenreSelectionFragment target, Object source) {
    target._recyclerView = (android.support.v7.widget.RecyclerView) finder.findRequiredView(source, R.id.my_recycler_view, "field '_recyclerView'");
    target._progressOverlay = finder.findRequiredView(source, R.id.progressOverlay, "field '_progressOverlay'");
  }

  public static void reset(fr.drarinex.everstreammovies.fragments.GenreSelectionFragment target) {
    target._recyclerView = null;
    target._progressOverlay = null;
  }
}
