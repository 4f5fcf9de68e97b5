/*
 * Binds the player activity's views and click handlers from its layout. inject looks up each
 * required view by resource id, casts it into the activity's matching field, and attaches
 * listeners that forward clicks to the activity's handler methods. reset later clears the same
 * fields. The activity passes itself as both target and source, so every lookup runs against its
 * own content view, which must already be set.
 */
package fr.drarinex.everstreammovies;

import android.view.View;

import butterknife.ButterKnife;

public class VideoPlayerActivity$$ViewInjector {
  /**
   * target is final so the anonymous listeners below can capture it. Each lookup goes through
   * findRequiredView, which fails when the id is absent from the layout. The third argument is
   * only the description used to name the failed binding. A view whose type differs from the field
   * fails at the cast instead.
   */
  public static void inject(ButterKnife.Finder finder, final fr.drarinex.everstreammovies.VideoPlayerActivity target, Object source) {
    // Reused by the bindings that need both a field and a listener, so each of those views is
    // looked up only once.
    View view;
    target._videoView = (android.widget.VideoView) finder.findRequiredView(source, fr.drarinex.everstream.movies.R.id.video_view, "field '_videoView'");
    target._controlPanel = finder.findRequiredView(source, fr.drarinex.everstream.movies.R.id.control_layout, "field '_controlPanel'");
    target.mPlayerInfo = (android.widget.TextView) finder.findRequiredView(source, fr.drarinex.everstream.movies.R.id.player_info, "field 'mPlayerInfo'");
    target._seekBar = (fr.drarinex.everstreammovies.widgets.SeekBar) finder.findRequiredView(source, fr.drarinex.everstream.movies.R.id.control_bar, "field '_seekBar'");
    view = finder.findRequiredView(source, fr.drarinex.everstream.movies.R.id.play_button, "field '_playButton' and method 'onPlayPauseClick'");
    target._playButton = (android.widget.ImageButton) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(android.view.View p0) {
          target.onPlayPauseClick();
        }
      });
    target._currentTime = (android.widget.TextView) finder.findRequiredView(source, fr.drarinex.everstream.movies.R.id.current_time, "field '_currentTime'");
    target._totalTime = (android.widget.TextView) finder.findRequiredView(source, fr.drarinex.everstream.movies.R.id.length_time, "field '_totalTime'");
    target._uiPanelLoading = finder.findRequiredView(source, fr.drarinex.everstream.movies.R.id.ui_panel_loading, "field '_uiPanelLoading'");
    target._uiPanelRecovery = finder.findRequiredView(source, fr.drarinex.everstream.movies.R.id.ui_panel_recovery, "field '_uiPanelRecovery'");
    target._uiRecoveryNo = (android.widget.Button) finder.findRequiredView(source, fr.drarinex.everstream.movies.R.id.ui_recovery_no, "field '_uiRecoveryNo'");
    target._uiRecoveryYes = (android.widget.Button) finder.findRequiredView(source, fr.drarinex.everstream.movies.R.id.ui_recovery_yes, "field '_uiRecoveryYes'");
    target._uiLoadingMessage = (android.widget.TextView) finder.findRequiredView(source, fr.drarinex.everstream.movies.R.id.ui_loading_message, "field '_uiLoadingMessage'");
    target._bg = (android.widget.ImageView) finder.findRequiredView(source, fr.drarinex.everstream.movies.R.id.bg, "field '_bg'");
    target._uiVideoTitle = (android.widget.TextView) finder.findRequiredView(source, fr.drarinex.everstream.movies.R.id.title, "field '_uiVideoTitle'");
    target._uiPanelHeader = finder.findRequiredView(source, fr.drarinex.everstream.movies.R.id.panel_header, "field '_uiPanelHeader'");
    // The next-stream and sync handlers take the clicked view, so these two listeners pass p0
    // through; the other handlers take no argument.
    view = finder.findRequiredView(source, fr.drarinex.everstream.movies.R.id.next_stream, "field '_uiBtnChangeStream' and method 'onNextStreamClick'");
    target._uiBtnChangeStream = (android.widget.Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onNextStreamClick(p0);
        }
      });
    view = finder.findRequiredView(source, fr.drarinex.everstream.movies.R.id.sync_stream, "field '_uiBtnSyncStream' and method 'onSynchroThisStreamClick'");
    target._uiBtnSyncStream = (android.widget.Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onSynchroThisStreamClick(p0);
        }
      });
    view = finder.findRequiredView(source, fr.drarinex.everstream.movies.R.id.scale_button, "field '_uiScale' and method 'onRotateScreenLeftClick'");
    // _uiScale is declared as a plain View, so it needs no cast.
    target._uiScale = view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(android.view.View p0) {
          target.onRotateScreenLeftClick();
        }
      });
    // Three of the seven listeners bind no field. The rotate-right, forward and rewind buttons are
    // reached only through their clicks, which is why their descriptions name only a method.
    view = finder.findRequiredView(source, fr.drarinex.everstream.movies.R.id.btn_rotate_right, "method 'onRotateScreenRightClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(android.view.View p0) {
          target.onRotateScreenRightClick();
        }
      });
    view = finder.findRequiredView(source, fr.drarinex.everstream.movies.R.id.forward_button, "method 'onForwardClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(android.view.View p0) {
          target.onForwardClick();
        }
      });
    view = finder.findRequiredView(source, fr.drarinex.everstream.movies.R.id.rewind_button, "method 'onRewindClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(android.view.View p0) {
          target.onRewindClick();
        }
      });
  }

  /**
   * Nulls the eighteen fields inject assigned, so the activity no longer refers to those views.
   * Listeners already set on the views stay attached, since reset never touches them.
   */
  public static void reset(fr.drarinex.everstreammovies.VideoPlayerActivity target) {
    target._videoView = null;
    target._controlPanel = null;
    target.mPlayerInfo = null;
    target._seekBar = null;
    target._playButton = null;
    target._currentTime = null;
    target._totalTime = null;
    target._uiPanelLoading = null;
    target._uiPanelRecovery = null;
    target._uiRecoveryNo = null;
    target._uiRecoveryYes = null;
    target._uiLoadingMessage = null;
    target._bg = null;
    target._uiVideoTitle = null;
    target._uiPanelHeader = null;
    target._uiBtnChangeStream = null;
    target._uiBtnSyncStream = null;
    target._uiScale = null;
  }
}
