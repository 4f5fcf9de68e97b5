/*
 * Binds the three view fields of MediaListFragment to views looked up by id in a source object,
 * and clears them again. inject must run once the layout exists; after reset, each field is null
 * until inject runs again.
 */
package fr.drarinex.everstreammovies.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import fr.drarinex.everstream.movies.R;

// Generated code from Butter Knife. Do not modify!
public class MediaListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final fr.drarinex.everstreammovies.fragments.MediaListFragment target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is missing, and the quoted
    // field name goes into that failure message.
    view = finder.findRequiredView(source, R.id.my_recycler_view, "field '_recyclerView'");
    target._recyclerView = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.progressOverlay, "field '_progressOverlay'");
    target._progressOverlay = view;
    view = finder.findRequiredView(source, R.id.no_data, "field '_uiNoData'");
    target._uiNoData = view;
  }

  public static void reset(fr.drarinex.everstreammovies.fragments.MediaListFragment target) {
    // Dropping the references lets the views be freed; any use of these fields before the next
    // inject finds null.
    target._recyclerView = null;
    target._progressOverlay = null;
    target._uiNoData = null;
  }
}
