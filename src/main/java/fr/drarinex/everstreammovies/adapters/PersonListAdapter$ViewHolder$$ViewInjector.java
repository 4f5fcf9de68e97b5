/*
 * Binds the name, character and photo views of a PersonListAdapter.ViewHolder by id through
 * findRequiredView, which fails on a missing id; reset clears the same three fields.
 */
package fr.drarinex.everstreammovies.adapters;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import fr.drarinex.everstream.movies.R;

public class PersonListAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PersonListAdapter.ViewHolder target, Object source) {
    target.name = (TextView) finder.findRequiredView(source, R.id.crew, "field 'name'");
    target.character = (TextView) finder.findRequiredView(source, R.id.character, "field 'character'");
    target.imgBg = (ImageView) finder.findRequiredView(source, R.id.ui_img_crew, "field 'imgBg'");
  }

  public static void reset(PersonListAdapter.ViewHolder target) {
    target.name = null;
    target.character = null;
    target.imgBg = null;
  }
}
