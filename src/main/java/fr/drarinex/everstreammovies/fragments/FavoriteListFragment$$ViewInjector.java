/*
 * Binds FavoriteListFragment's recycler view, progress overlay and no-data text view from the
 * inflated layout. All three are required lookups, so inject fails if any id is absent and names
 * the field in the message. reset sets the three fields back to null.
 */
package fr.drarinex.everstreammovies.fragments;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.ButterKnife;

import fr.drarinex.everstream.movies.R;

/**
 * A class that initializes views annotated with the {@link butterknife.InjectView} annotation.
 */
public class FavoriteListFragment$$ViewInjector {
    public static void inject(final ButterKnife.Finder finder, final FavoriteListFragment target, Object source) {
        target._recyclerView = (RecyclerView) finder.findRequiredView(source, R.id.my_recycler_view, "field '_recyclerView'");
        target._progressOverlay = finder.findRequiredView(source, R.id.progressOverlay, "field '_progressOverlay'");
        target._uiNoData = (TextView) finder.findRequiredView(source, R.id.no_data, "field '_uiNoData'");
    }

    public static void reset(FavoriteListFragment target) {
        target._recyclerView = null;
        target._progressOverlay = null;
        target._uiNoData = null;
    }
}
