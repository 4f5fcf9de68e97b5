/*
 * Pairs a tab title with the fragment shown for it. Both fields are public and may stay null.
 */
package fr.drarinex.everstreammovies.ui;

import android.support.v4.app.Fragment;

public class TabEntry {

    public String title;
    public Fragment fragment;

    public TabEntry() {

    }

    public TabEntry(String title, Fragment fragment) {
        this.title = title;
        this.fragment = fragment;
    }
}
