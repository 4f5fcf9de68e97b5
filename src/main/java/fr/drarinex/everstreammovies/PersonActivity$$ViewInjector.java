/*
 * Binds PersonActivity's view fields to views in source by resource id and wires the profile
 * button's click to the activity; reset later drops those references. The parallax frame is looked
 * up as optional, so a layout without it leaves the field null. Every other lookup is required and
 * names its field in the finder's error text. reset clears the fields but leaves the click
 * listener on the button.
 */
package fr.drarinex.everstreammovies;

import butterknife.ButterKnife;

import fr.drarinex.everstream.movies.R;

/** Injector for PersonActivity */
public class PersonActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PersonActivity target, Object source) {
    target.mParallaxLayout = (android.widget.FrameLayout) finder.findOptionalView(source, R.id.parallax);
    target._uiBg = (android.widget.ImageView) finder.findRequiredView(source, R.id.bg_image, "field '_uiBg'");
    target._uiPanelContent = (android.widget.RelativeLayout) finder.findRequiredView(source, R.id.content, "field '_uiPanelContent'");
    target._uiPersonName = (android.widget.TextView) finder.findRequiredView(source, R.id.title, "field '_uiPersonName'");
    target._recyclerView = (android.support.v7.widget.RecyclerView) finder.findRequiredView(source, R.id.movies_recycler_view, "field '_recyclerView'");
    // The button itself is never stored in a field. Only its listener, which captures target,
    // links it to the activity.
    finder.findRequiredView(source, R.id.btn_open_tmdb_profile, "method 'onOpenTmdbProfileClick'").setOnClickListener(
        new android.view.View.OnClickListener() {
          @Override public void onClick(
            android.view.View view
          ) {
            target.onOpenTmdbProfileClick(view);
          }
        });
  }

  public static void reset(PersonActivity target) {
    target.mParallaxLayout = null;
    target._uiBg = null;
    target._uiPanelContent = null;
    target._uiPersonName = null;
    target._recyclerView = null;
  }
}
