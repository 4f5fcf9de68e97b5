/*
 * Stand-in for the ad network library (not rebuilt here): a banner that shows nothing.
 */
package fr.drarinex.ads;

public interface BannerAdapter {
    void load();

    void pause();

    void resume();

    void destroy();

    void setTopMargin(int margin);
}
