/*
 * Base for the system UI helpers: create picks the Honeycomb helper on API 11 and later and the
 * legacy one otherwise. Callers then install the helper and use hide, show or toggle. Subclasses
 * share the activity, view, flags and listener fields.
 */
package fr.drarinex.everstreammovies.fullscreen;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public abstract class SystemUiHelper {

	protected Activity activity;
	protected int flags;
	protected View view;
	/**
	 * Never null, because setListener puts the no-op default back for null, so subclasses call it
	 * without checks.
	 */
	protected VisibilityListener listener = defaultListener;

	private static VisibilityListener defaultListener = new VisibilityListener() {
		@Override
		public void onVisibilityChanged(boolean visible) {

		}
	};

	protected SystemUiHelper(Activity activity, View view, int flags) {
		this.activity = activity;
		this.view = view;
		this.flags = flags;
	}
	public static SystemUiHelper create(Activity activity, View view, int flags) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return new HoneycombSystemUiHelper(activity, view, flags);
		}
		return new LegacySystemUiHelper(activity, view, flags);
	}
	public abstract void install();
	public void setListener(VisibilityListener listener) {
		this.listener = (listener == null) ? defaultListener : listener;
	}

	public abstract boolean isVisible();

	public abstract void hide();

	public abstract void show();

	public void toggle() {
		if (isVisible()) {
			hide();
		} else {
			show();
		}
	}

	public interface VisibilityListener {
		public void onVisibilityChanged(boolean visible);
	}
}
