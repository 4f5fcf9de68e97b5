/*
 * Finds the ui_text view in a source object and stores it in SampleFragment's _text; reset sets
 * that field back to null.
 */
package fr.drarinex.everstreammovies.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import fr.drarinex.everstream.movies.R;

// Generated code from Butter Knife. Do not modify!
public class SampleFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final fr.drarinex.everstreammovies.fragments.SampleFragment target, Object source) {
    View view;
    // Fails, rather than storing null, when ui_text is absent.
    view = finder.findRequiredView(source, R.id.ui_text, "field '_text'");
    target._text = (TextView) view;
  }

  public static void reset(fr.drarinex.everstreammovies.fragments.SampleFragment target) {
    target._text = null;
  }
}
