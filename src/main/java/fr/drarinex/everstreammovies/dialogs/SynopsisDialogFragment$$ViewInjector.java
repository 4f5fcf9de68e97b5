/*
 * Binds and clears the synopsis dialog's text view: inject looks up the required view by its id in
 * the given source and stores it on the target, and reset drops that reference.
 */
package fr.drarinex.everstreammovies.dialogs;

import android.widget.TextView;

import butterknife.ButterKnife;

import fr.drarinex.everstream.movies.R;

public class SynopsisDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final fr.drarinex.everstreammovies.dialogs.SynopsisDialogFragment target, Object source) {
    target.synopsisText = (TextView) finder.findRequiredView(source, R.id.synopsis, "field 'synopsisText'");
  }

  public static void reset(fr.drarinex.everstreammovies.dialogs.SynopsisDialogFragment target) {
    target.synopsisText = null;
  }
}
