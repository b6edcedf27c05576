/*
 * Shows a list of offers with pull-to-refresh and a dialog that shows an offer's message when its
 * row is tapped. onCreateView takes the list from the "offer_list" argument, then replaces it with
 * the host NotificationActivity's list when that cast and call succeed. Intialize binds the views
 * and passes the list to setListData. setListData shows the list through a new OfferAdapter, or
 * the no-data layout when the list is null or empty. Refreshing is left to the host activity,
 * which is given the SwipeRefreshLayout so it can stop the spinner itself.
 */
package com.privalin.Fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.privalin.Activity.NotificationActivity;
import com.privalin.Adapters.OfferAdapter;
import com.privalin.Models.Offerdata;
import com.privalin.R;
import com.privalin.Util.SharedPref;

import java.util.ArrayList;

public class OffersFragment extends Fragment {
    private View rootView;
    ArrayList<Offerdata> listdata;
    OfferAdapter adapter;
    ListView listview;
    SwipeRefreshLayout swipe_refresh_layout;
    View listHeader;
    View listFooter;
    LinearLayout line_no_data_receive;
    SharedPref sp;

    public OffersFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recieve_notif, container, false);
        Bundle bundle = getArguments();
        // The argument list is only a fallback: if the cast to NotificationActivity or getListdata
        // throws, the exception is printed and this value is kept.
        listdata = (ArrayList<Offerdata>) bundle.getSerializable("offer_list");
        try {
            listdata = ((NotificationActivity) getActivity()).getListdata();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must run before the listeners below are attached, because it is what assigns listview
        // and swipe_refresh_layout.
        Intialize();

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Refresh is enabled only while the first visible row's top is at or below the
                // list's top edge. After scrolling down, that top goes negative (for example -40),
                // which disables the swipe so an upward drag scrolls the list instead. An empty
                // list counts as 0, so refresh stays available.
                int topRowVerticalPosition =
                        (listview == null || listview.getChildCount() == 0) ? 0 : listview.getChildAt(0).getTop();
                swipe_refresh_layout.setEnabled(topRowVerticalPosition >= 0);
            }
        });

        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((NotificationActivity) getActivity()).GetSentReceiveNoficationData(swipe_refresh_layout, 2, 1);
            }
        });

        return rootView;
    }

    private void Intialize() {
        sp = new SharedPref(getActivity());
        listview = (ListView) rootView.findViewById(R.id.receive_notif_list);
        listHeader = rootView.findViewById(R.id.top_view);
        listFooter = rootView.findViewById(R.id.bottom_view);
        line_no_data_receive = (LinearLayout) rootView.findViewById(R.id.line_no_data_receive);
        swipe_refresh_layout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the field listdata, the same list that Intialize hands to
                // setListData and so to the adapter.
                alertDialog(listdata.get(position).getMessage());
            }
        });
        setListData(listdata);
    }

    /**
     * Builds a new OfferAdapter on every call rather than updating an existing one; null is
     * handled the same as an empty list.
     */
    public void setListData(ArrayList<Offerdata> listdata) {
        if (listdata != null && listdata.size() > 0) {
            listview.setVisibility(View.VISIBLE);
            line_no_data_receive.setVisibility(View.GONE);
            adapter = new OfferAdapter(getActivity(), R.layout.offer_adapter, listdata);
            listview.setAdapter(adapter);
        } else {
            line_no_data_receive.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
        }
    }

    public void alertDialog(String message) {
        // The positive button's listener does nothing, so pressing it only closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle("Offer")
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }
}
