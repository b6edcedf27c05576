/*
 * Two calls set the drawer up: onCreateView builds the list of titles, and the host's call to
 * setUp attaches the DrawerLayout and the toolbar toggle. Until setUp runs the layout is null, so
 * isDrawerOpen returns false and closeDrawer does nothing. The selected position is shared with
 * the inner adapter, which colours the matching row when it draws; a click updates it, closes the
 * drawer and then passes the row's view, position and title to the listener. resetSelectedPosition
 * lets the host mark a row without a click.
 */
package com.privalin.Fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privalin.R;

/**
 * The navigation drawer of the main screen: lists the nav_item_* titles, marks the selected row,
 * and on a pick closes the drawer and tells the listener the position and title picked.
 */
public class FragmentDrawer extends Fragment {

    /** Row titles in the order MainActivity uses the positions: 0 My Account, 1 Add Sub User, 2 Notifications, 3 Search. */
    private static final int[] TITLES = {R.string.nav_item_my_account, R.string.nav_item_add_sub_user,
            R.string.nav_item_notifications, R.string.nav_item_search, R.string.nav_item_sync,
            R.string.nav_item_changepassword, R.string.nav_item_faq, R.string.nav_item_terms,
            R.string.nav_item_contact, R.string.nav_item_logout};

    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    /**
     * The drawer's own view, found in the activity by the id given to setUp; the layout opens,
     * closes and queries the drawer by it.
     */
    private View containerView;
    private ListView listView;
    private DrawerAdapter adapter;
    /**
     * May stay null; a click then still marks the row and closes the drawer but reports nothing.
     */
    private FragmentDrawerListener drawerListener;
    /**
     * Starts at 0, so the first row is highlighted before any pick.
     */
    private int selectedPosition = 0;

    public interface FragmentDrawerListener {
        void onDrawerItemSelected(View view, int position, String title);
    }

    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // Titles are resolved from resources each time the view is created, in the same order as
        // TITLES.
        String[] titles = new String[TITLES.length];
        for (int i = 0; i < TITLES.length; i++)
            titles[i] = getString(TITLES[i]);
        listView = (ListView) rootView.findViewById(R.id.list_drawer);
        adapter = new DrawerAdapter(getActivity(), titles);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is marked before the listener runs, so the listener sees the new
                // highlight already in place.
                resetSelectedPosition(position);
                closeDrawer();
                if (drawerListener != null)
                    drawerListener.onDrawerItemSelected(view, position, adapter.getItem(position));
            }
        });
        return rootView;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // syncState is posted to run after the current work on the layout, so the toggle's icon
        // matches the drawer's state once the layout is ready.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }

    /** Marks the row of the screen now shown. */
    public void resetSelectedPosition(int position) {
        selectedPosition = position;
        // Before onCreateView there is no adapter; the position is still kept and applied when the
        // rows are first drawn.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(containerView);
    }

    public void closeDrawer() {
        if (mDrawerLayout != null)
            mDrawerLayout.closeDrawer(containerView);
    }

    private class DrawerAdapter extends ArrayAdapter<String> {

        DrawerAdapter(Context context, String[] titles) {
            super(context, R.layout.nav_drawer_row, R.id.txt_title, titles);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Colours are set in both branches because a recycled row may carry the selected
            // colours of another position.
            TextView row = (TextView) super.getView(position, convertView, parent);
            boolean selected = position == selectedPosition;
            row.setBackgroundColor(selected ? ContextCompat.getColor(getContext(), R.color.colorPrimary) : Color.TRANSPARENT);
            row.setTextColor(selected ? Color.WHITE : Color.BLACK);
            return row;
        }
    }
}
