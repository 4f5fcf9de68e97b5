/*
 * Binds MediaContainerFragment's pager, tab strip and ad panel from a source through ButterKnife's
 * Finder; each is required, so an absent id fails with the field named in the message. It also
 * finds the showcase text view and routes its clicks to onShowcaseTextClick. reset clears only the
 * three fields and leaves the click listener on the view.
 */
package fr.drarinex.everstreammovies.fragments;

import android.view.View;

import butterknife.ButterKnife;

import fr.drarinex.everstream.movies.R;

public class MediaContainerFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final fr.drarinex.everstreammovies.fragments.MediaContainerFragment target, Object source) {
    target._viewPager = (android.support.v4.view.ViewPager) finder.findRequiredView(source, R.id.pager, "field '_viewPager'");
    target._pagerTabs = (com.astuetz.PagerSlidingTabStrip) finder.findRequiredView(source, R.id.tabs, "field '_pagerTabs'");
    target._uiPanelAds = (android.widget.FrameLayout) finder.findRequiredView(source, R.id.panel_ads, "field '_uiPanelAds'");
    View view;
    view = finder.findRequiredView(source, R.id.ui_showcasetext, "method 'onShowcaseTextClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(android.view.View v) {
          target.onShowcaseTextClick(v);
        }
      });
  }

  public static void reset(fr.drarinex.everstreammovies.fragments.MediaContainerFragment target) {
    target._viewPager = null;
    target._pagerTabs = null;
    target._uiPanelAds = null;
  }
}
