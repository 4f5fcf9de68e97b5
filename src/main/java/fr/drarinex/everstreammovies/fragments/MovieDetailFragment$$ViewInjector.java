/*
 * Binds the detail screen's layout views to MovieDetailFragment fields and wires their clicks to
 * the fragment's handler methods. inject looks up each id in source through the ButterKnife
 * Finder, casts the view to the field's type and stores it on the target. reset later clears the
 * same fields. The fragment calls ButterKnife.inject right after inflating its layout, so the
 * fields below are set before its other code reads them.
 */
package fr.drarinex.everstreammovies.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.devspark.robototextview.widget.RobotoCheckBox;

import fr.drarinex.everstream.movies.R;

public class MovieDetailFragment$$ViewInjector {
  /**
   * Required lookups fail with the quoted description, which names the field or method, when the
   * id is missing. findOptionalView may return null, so each optional view that has a handler gets
   * its listener only inside a null check. The anonymous listeners capture target, so a click
   * reaches the fragment instance passed here.
   */
  public static void inject(ButterKnife.Finder finder, final MovieDetailFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.play_button, "field 'mPlayButton' and method 'onPlayClick'");
    target.mPlayButton = (ImageButton) view;
    // Play clicks call onPlayClick without an argument, while the other handlers receive the
    // clicked view as p0.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onPlayClick();
        }
      });
    // Left null when the layout has no VR checkbox, and the fragment checks for null before
    // reading it.
    target._playWithSamsung = (RobotoCheckBox) finder.findOptionalView(source, R.id.cb_samsung_vr);
    // Clicks on sync_button go through onSyncButtonClick, which forwards to onSynchronizeClick.
    view = finder.findRequiredView(source, R.id.sync_button, "field 'mSyncButton'");
    target.mSyncButton = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onSyncButtonClick(p0);
        }
      });
    // The three synchronisation status views are optional, so any of them may stay null, and
    // refreshSynchroUi checks each one before use.
    target._uiSynchroProgressText = (TextView) finder.findOptionalView(source, R.id.synchro_progress_text);
    target._uiImgSynchroStatus = (ImageView) finder.findOptionalView(source, R.id.synchro_status);
    target._uiSynchroProgressBar = (ProgressBar) finder.findOptionalView(source, R.id.synchro_progress);
    target._uiTitle = (TextView) finder.findRequiredView(source, R.id.title, "field '_uiTitle'");
    target._uiSynopsis = (TextView) finder.findRequiredView(source, R.id.synopsis, "field '_uiSynopsis'");
    target._uiMeta = (TextView) finder.findRequiredView(source, R.id.meta, "field '_uiMeta'");
    target._uiMeta2 = (TextView) finder.findRequiredView(source, R.id.meta_2, "field '_uiMeta2'");
    target._uiMeta3 = (TextView) finder.findRequiredView(source, R.id.meta_3, "field '_uiMeta3'");
    view = finder.findRequiredView(source, R.id.watch_trailer, "field '_uiBtnTrailer' and method 'onOpenTrailerClick'");
    target._uiBtnTrailer = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onOpenTrailerClick(p0);
        }
      });
    // When the layout lacks btn_synchro, the field is null and no listener is set.
    view = finder.findOptionalView(source, R.id.btn_synchro);
    target._uiBtnSynchro = (Button) view;
    if (view != null) {
      view.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(
            View p0
          ) {
            target.onSynchronizeClick(p0);
          }
        });
    }
    // The wishlist icon and the mark_favorite button below both end in onTogleWishListClick.
    view = finder.findOptionalView(source, R.id.wishlist_indicator);
    target._uiWishlistIndicator = (ImageView) view;
    if (view != null) {
      view.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(
            View p0
          ) {
            target.onTogleWishListClick(p0);
          }
        });
    }
    view = finder.findOptionalView(source, R.id.mark_favorite);
    target._uiBtnWishlist = (Button) view;
    if (view != null) {
      view.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(
            View p0
          ) {
            target.onMarkFavoriteClick(p0);
          }
        });
    }
    target._uiWatchedIndicator = (ImageView) finder.findOptionalView(source, R.id.watched_indicator);
    target._uiCoverImage = (ImageView) finder.findOptionalView(source, R.id.cover_image);
    view = finder.findOptionalView(source, R.id.mark_viewed);
    target._uiBtnMarkViewed = (Button) view;
    if (view != null) {
      view.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(
            View p0
          ) {
            target.onTogleMarkViewedClick(p0);
          }
        });
    }
    target._uiLogo3D = (ImageView) finder.findOptionalView(source, R.id.img_3d);
    target._uiLogoVR = (ImageView) finder.findOptionalView(source, R.id.img_vr);
    target._uiCbSelectLink = (CheckBox) finder.findRequiredView(source, R.id.cb_select_link, "field '_uiCbSelectLink'");
    target._uiRattingBar = (RatingBar) finder.findOptionalView(source, R.id.rating);
    target._uiRattingValue = (TextView) finder.findOptionalView(source, R.id.rating_value);
    target._crewRecyclerView = (RecyclerView) finder.findRequiredView(source, R.id.crew_recycler_view, "field '_crewRecyclerView'");
    // read_more has no field; only its click handler is bound, so reset has nothing to clear for
    // it.
    view = finder.findRequiredView(source, R.id.read_more, "method 'onBtnMoreClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onBtnMoreClick(p0);
        }
      });
  }

  /**
   * Nulls every field that inject set, in the same order, so the fragment holds no view
   * references. Listeners already attached to the views are not removed.
   */
  public static void reset(MovieDetailFragment target) {
    target.mPlayButton = null;
    target._playWithSamsung = null;
    target.mSyncButton = null;
    target._uiSynchroProgressText = null;
    target._uiImgSynchroStatus = null;
    target._uiSynchroProgressBar = null;
    target._uiTitle = null;
    target._uiSynopsis = null;
    target._uiMeta = null;
    target._uiMeta2 = null;
    target._uiMeta3 = null;
    target._uiBtnTrailer = null;
    target._uiBtnSynchro = null;
    target._uiWishlistIndicator = null;
    target._uiBtnWishlist = null;
    target._uiWatchedIndicator = null;
    target._uiCoverImage = null;
    target._uiBtnMarkViewed = null;
    target._uiLogo3D = null;
    target._uiLogoVR = null;
    target._uiCbSelectLink = null;
    target._uiRattingBar = null;
    target._uiRattingValue = null;
    target._crewRecyclerView = null;
  }
}
