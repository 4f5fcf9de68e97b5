/*
 * Serves pages from a list of TabEntry items, each carrying a ready-made fragment and a title; a
 * null list yields zero pages, a null fragment and a "?" title.
 */
package fr.drarinex.everstreammovies.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import fr.drarinex.everstreammovies.ui.TabEntry;

import java.util.List;

public class MainPagerAdapter extends FragmentPagerAdapter {

	List<TabEntry> items;

	public MainPagerAdapter(FragmentManager fm, List<TabEntry> items) {
		super(fm);
		this.items = items;
	}

	@Override
	public Fragment getItem(int position) {
		return items == null ? null : items.get(position).fragment;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return items == null ? "?" : items.get(position).title;
	}
}
