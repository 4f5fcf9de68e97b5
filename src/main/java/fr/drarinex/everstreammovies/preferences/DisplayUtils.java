/*
 * Static helpers that read sizes from the context's current display metrics and tint drawables.
 * Nothing is cached, so each call reflects the current metrics.
 */
package fr.drarinex.everstreammovies.preferences;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

/**
 * Screen measures in pixels, and the tinted round background of the detail screen's buttons.
 */
public class DisplayUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The screens' content spans the whole width of the display.
     */
    public static int getContentWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int dpToPx(Context context, int dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // dp times density, rounded to nearest: 10 dp at density 1.5 gives 15 px, and 3 dp gives
        // 4.5, rounded to 5.
        return Math.round(dp * metrics.density);
    }

    /**
     * A copy of the given drawable painted in the given colour.
     */
    public static Drawable createCircleBackground(Context context, int drawableRes, int color) {
        // mutate gives this drawable its own state, so the colour filter does not tint other
        // drawables loaded from the same resource.
        Drawable drawable = context.getResources().getDrawable(drawableRes).mutate();
        // SRC_IN keeps the drawable's shape and alpha and replaces its colour with the given one.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }
}
