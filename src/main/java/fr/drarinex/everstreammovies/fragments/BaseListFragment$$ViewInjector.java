/*
 * Binds BaseListFragment's recycler view and progress overlay from the inflated layout. Both
 * lookups are required, so inject fails when either id is absent. reset sets both fields back to
 * null.
 */
package fr.drarinex.everstreammovies.fragments;

import android.support.v7.widget.RecyclerView;

import butterknife.ButterKnife;

import fr.drarinex.everstream.movies.R;

/**
 * A class that initializes views annotated with the {@link butterknife.InjectView} annotation.
 */
public class BaseListFragment$$ViewInjector {
    public static void inject(final ButterKnife.Finder finder, final BaseListFragment target, Object source) {
        target._recyclerView = (RecyclerView) finder.findRequiredView(source, R.id.my_recycler_view, "field '_recyclerView'");
        target._progressOverlay = finder.findRequiredView(source, R.id.progressOverlay, "field '_progressOverlay'");
    }

    public static void reset(BaseListFragment target) {
        target._recyclerView = null;
        target._progressOverlay = null;
    }
}
