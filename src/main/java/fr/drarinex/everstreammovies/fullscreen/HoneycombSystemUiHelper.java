/*
 * Hides and shows the system bars through View system UI visibility flags on API 11 and later. The
 * constructor turns the flag bits into one set of flags for showing and one for hiding, and hide
 * and show only push these to the view. The listener set by install then reports each change,
 * updates the visible state and, below Jelly Bean, hides or shows the action bar and the window
 * fullscreen flag. install must run before visible can follow changes.
 */
package fr.drarinex.everstreammovies.fullscreen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

@TargetApi(11)
public class HoneycombSystemUiHelper extends LegacySystemUiHelper {

	private boolean visible = true;
	private int showFlags = View.SYSTEM_UI_FLAG_VISIBLE;
	private int hideFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
	private int fullscreenMask = View.SYSTEM_UI_FLAG_LOW_PROFILE;

	protected HoneycombSystemUiHelper(Activity activity, View view, int flags) {
		super(activity, view, flags);

		if ((this.flags & 2) != 0) {
			showFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			hideFlags |= (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
		}

		// Mask 6 matches bit value 2 or 4, so flags 2 also adds the navigation flags: hideFlags
		// then holds low profile plus both fullscreen and both hide-navigation flags.
		if ((this.flags & 6) != 0) {
			showFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
			hideFlags |= (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			fullscreenMask |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}
	}

	private View.OnSystemUiVisibilityChangeListener visibilityListener = new View.OnSystemUiVisibilityChangeListener() {
		@Override
		public void onSystemUiVisibilityChange(int vis) {
			// Any fullscreenMask bit in vis counts as hidden; otherwise the show flags are set
			// again so the layout returns to the shown state.
			if ((fullscreenMask & vis) != 0) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					activity.getActionBar().hide();
					activity.getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
				listener.onVisibilityChanged(false);
				visible = false;
			} else {
				view.setSystemUiVisibility(showFlags);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					activity.getActionBar().show();
					activity.getWindow().setFlags(
							0,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
				listener.onVisibilityChanged(true);
				visible = true;
			}
		}
	};

	@Override
	public void install() {
		view.setOnSystemUiVisibilityChangeListener(visibilityListener);
	}
	@Override
	public boolean isVisible() {
		return visible;
	}
	@Override
	public void hide() {
		view.setSystemUiVisibility(hideFlags);
	}

	@Override
	public void show() {
		view.setSystemUiVisibility(showFlags);
	}
}
