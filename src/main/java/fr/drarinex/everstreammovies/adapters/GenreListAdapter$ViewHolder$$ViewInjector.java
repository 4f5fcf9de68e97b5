/*
 * Copies the genre label and background image views into a GenreListAdapter.ViewHolder by id, and
 * reset clears them; findRequiredView fails on a missing id, quoting the field in its message.
 */
package fr.drarinex.everstreammovies.adapters;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import fr.drarinex.everstream.movies.R;

public class GenreListAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final GenreListAdapter.ViewHolder target, Object source) {
    target.name = (TextView) finder.findRequiredView(source, R.id.genre, "field 'name'");
    target.imgBg = (ImageView) finder.findRequiredView(source, R.id.ui_img_genre, "field 'imgBg'");
  }

  public static void reset(GenreListAdapter.ViewHolder target) {
    target.name = null;
    target.imgBg = null;
  }
}
