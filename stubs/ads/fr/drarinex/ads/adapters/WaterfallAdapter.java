/*
 * Stand-in for the ad network library (not rebuilt here): a banner slot that stays empty.
 */
package fr.drarinex.ads.adapters;

import android.content.Context;
import android.widget.FrameLayout;

import fr.drarinex.ads.BannerAdapter;

public class WaterfallAdapter implements BannerAdapter {

    public WaterfallAdapter(Context context, String placement, FrameLayout panel, NoOpStatusListener listener) {
    }

    public void load() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }

    public void setTopMargin(int margin) {
    }
}
