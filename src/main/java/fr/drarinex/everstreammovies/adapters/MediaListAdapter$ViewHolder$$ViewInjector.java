/*
 * Assigns the cover, title, year and five indicator views of a MediaListAdapter.ViewHolder by id,
 * and reset sets all eight back to null.
 */
package fr.drarinex.everstreammovies.adapters;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import fr.drarinex.everstream.movies.R;

public class MediaListAdapter$ViewHolder$$ViewInjector {
  /**
   * Every lookup is required: a missing id makes findRequiredView fail, and the quoted field name
   * appears in the error.
   */
  public static void inject(ButterKnife.Finder finder, final MediaListAdapter.ViewHolder target, Object source) {
    target.coverImage = (ImageView) finder.findRequiredView(source, R.id.cover_image, "field 'coverImage'");
    target.mTitle = (TextView) finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mYear = (TextView) finder.findRequiredView(source, R.id.year, "field 'mYear'");
    target._uiFavIndicator = (ImageView) finder.findRequiredView(source, R.id.fav_indicator, "field '_uiFavIndicator'");
    target._ui3DIndicator = (ImageView) finder.findRequiredView(source, R.id.ic_3d, "field '_ui3DIndicator'");
    target._uiVRIndicator = (ImageView) finder.findRequiredView(source, R.id.ic_vr, "field '_uiVRIndicator'");
    target._uiSynchroIndicator = (ImageView) finder.findRequiredView(source, R.id.ic_synchronised, "field '_uiSynchroIndicator'");
    target._uiWatchedIndicator = (ImageView) finder.findRequiredView(source, R.id.watched_indicator, "field '_uiWatchedIndicator'");
  }

  /**
   * Nulling the fields drops the holder's references to the views of the item layout.
   */
  public static void reset(MediaListAdapter.ViewHolder target) {
    target.coverImage = null;
    target.mTitle = null;
    target.mYear = null;
    target._uiFavIndicator = null;
    target._ui3DIndicator = null;
    target._uiVRIndicator = null;
    target._uiSynchroIndicator = null;
    target._uiWatchedIndicator = null;
  }
}
