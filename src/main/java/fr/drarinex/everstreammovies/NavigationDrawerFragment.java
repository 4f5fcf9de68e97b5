/*
 * A drawer fragment whose list holds three section titles. A tap checks the row, closes the drawer
 * if setUp gave one and passes the position to the host activity through DrawerListener. The host
 * must implement DrawerListener, because onAttach casts it. It must also call setUp once its views
 * exist, because toggleDrawer uses the layout and drawer view that setUp stores.
 */
package fr.drarinex.everstreammovies;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import fr.drarinex.everstream.movies.R;

/**
 * The drawer listing the sections of the main screen; the activity shows the chosen one.
 */
public class NavigationDrawerFragment extends Fragment {

    public interface DrawerListener {
        void onNavigationItemSelected(int position);
    }

    /**
     * Set in onAttach and cleared in onDetach, so selectItem must only run while attached.
     */
    private DrawerListener listener;
    private DrawerLayout drawerLayout;
    private View drawerView;
    private ListView drawerListView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException when the host activity does not implement DrawerListener.
        listener = (DrawerListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is the ListView itself, so it is cast and returned as the fragment's
        // view.
        drawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // The activated row style highlights the row selectItem checks. Positions 0 to 2 are these
        // three titles in order.
        drawerListView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_activated_1,
                new String[]{getString(R.string.title_section1), getString(R.string.title_section2), getString(R.string.title_section3)}));
        drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        return drawerListView;
    }

    /**
     * fragmentId is the id of the drawer's own view in the activity layout, the view that open and
     * close act on.
     */
    public void setUp(int fragmentId, DrawerLayout layout) {
        drawerView = getActivity().findViewById(fragmentId);
        drawerLayout = layout;
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void selectItem(int position) {
        drawerListView.setItemChecked(position, true);
        // Before setUp there is no layout, so a selection still reaches the listener with nothing
        // to close; toggleDrawer has no such check and needs setUp first.
        if (drawerLayout != null)
            drawerLayout.closeDrawer(drawerView);
        listener.onNavigationItemSelected(position);
    }

    public void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(drawerView))
            drawerLayout.closeDrawer(drawerView);
        else
            drawerLayout.openDrawer(drawerView);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
