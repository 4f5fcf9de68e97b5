/*
 * Fallback system UI helper that works only with window flags. install may make the window lay out
 * over the whole screen, and hide and show toggle the fullscreen window flag, tell the listener
 * and keep the visible state themselves, because no system callback reports changes here.
 */
package fr.drarinex.everstreammovies.fullscreen;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

public class LegacySystemUiHelper extends SystemUiHelper {
	/**
	 * Starts true, so the first toggle hides.
	 */
	private boolean visible = true;

	protected LegacySystemUiHelper(Activity activity, View view, int flags) {
		super(activity, view, flags);
	}
	@Override
	public void install() {
		// Lay out over the whole screen unless flag bit 1 is set
		if ((flags & 1) == 0) {
			activity.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
					WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public void hide() {
		// Flag bit 2 toggles the window fullscreen flag
		if ((flags & 2) != 0) {
			activity.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// The listener is told even when bit 2 is clear and no window flag changed.
		listener.onVisibilityChanged(false);
		visible = false;
	}

	@Override
	public void show() {
		if ((flags & 2) != 0) {
			activity.getWindow().setFlags(0,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		listener.onVisibilityChanged(true);
		visible = true;
	}
}
