/*
 * Shows the notifications the user has sent, opens a dialog in APICallActivity for certain rows,
 * and applies that activity's result back to the list. The list comes from the "sent_list"
 * argument and is then replaced by the host NotificationActivity's getListdata_sent when that call
 * succeeds. Local broadcasts with action "com.limit.updated" also open APICallActivity.
 * onActivityResult matches the returned NotificationModel by request id and then replaces, removes
 * or inserts a row. The receiver is registered in onResume and unregistered in onPause, and a
 * SharedPref flag marks the screen as open from onResume until onDestroy.
 */
package com.privalin.Fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.privalin.Activity.APICallActivity;
import com.privalin.Activity.NotificationActivity;
import com.privalin.Adapters.SendNotificationAdapter;
import com.privalin.Models.NotificationModel;
import com.privalin.R;
import com.privalin.Util.Constants;
import com.privalin.Util.Func;
import com.privalin.Util.SharedPref;

import java.util.ArrayList;

public class SentNotificationsFragment extends Fragment {
    private View rootView;
    Bundle bundle;
    ArrayList<NotificationModel> listdata;
    private SendNotificationAdapter adapter;
    ListView sent_notif_list;
    SwipeRefreshLayout swipe_refresh_layout;
    LinearLayout line_no_data_sent;
    SharedPref sp;
    private BroadcastReceiver receiver;
    private IntentFilter filter;

    public SentNotificationsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recieve_notif, container, false);
        bundle = getArguments();
        listdata = (ArrayList<NotificationModel>) bundle.getSerializable("sent_list");
        try {
            // If the cast or getListdata_sent throws, the exception is printed and the argument
            // list is kept.
            listdata = ((NotificationActivity) getActivity()).getListdata_sent();

        } catch (Exception e) {
            e.printStackTrace();
        }
        Func.LE("listsentdata", "" + listdata.size());
        Initialize();
        sent_notif_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Func.LE("status", listdata.get(position).getStatus());
                NotificationModel nModel = listdata.get(position);
                // Only two row states open a dialog: status "0" with type 0 opens dialog type 0,
                // and status "3" with type 1 and rating "0" opens dialog type 1. Taps on any other
                // row do nothing.
                if (nModel.getStatus().equalsIgnoreCase("0") && nModel.getType() == 0) {
                    showDialog(position, 0);
                } else if (listdata.get(position).getStatus().equalsIgnoreCase("3") && nModel.getType() == 1 && nModel.getRating().equalsIgnoreCase("0")) {
                    showDialog(position, 1);
                }
            }
        });
        sent_notif_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Refresh is allowed only while the first row's top is not above the list's top
                // edge, or when the list has no rows.
                int topRowVerticalPosition =
                        (sent_notif_list == null || sent_notif_list.getChildCount() == 0) ? 0 : sent_notif_list.getChildAt(0).getTop();
                swipe_refresh_layout.setEnabled(topRowVerticalPosition >= 0);
            }
        });

        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((NotificationActivity) getActivity()).GetSentReceiveNoficationData(swipe_refresh_layout, 0, 1);
            }
        });

        filter = new IntentFilter();
        filter.addAction("com.limit.updated");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("onReceive", "onReceive");
                // The "action" extra picks the dialog: "moneySend" opens type 0 and "accepted"
                // opens type 1, both with ActivityType 0 and the "details" string. Any other
                // action is ignored. Both use DialogRequest, so their results reach
                // onActivityResult.
                if (intent.getStringExtra("action").equalsIgnoreCase("moneySend")) {
                    startActivityForResult(new Intent(getActivity(), APICallActivity.class).putExtra("details", intent.getExtras().getString("details")).putExtra("dialogType", 0)
                            .putExtra("ActivityType", 0), Constants.DialogRequest);
                } else if (intent.getStringExtra("action").equalsIgnoreCase("accepted")) {
                    startActivityForResult(new Intent(getActivity(), APICallActivity.class).putExtra("details", intent.getExtras().getString("details")).putExtra("dialogType", 1)
                            .putExtra("ActivityType", 0), Constants.DialogRequest);
                }
            }
        };

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set on every resume but cleared only in onDestroy, so it stays true while
        // the fragment is paused.
        sp.setNotifyOpen(true);
        if (receiver != null)
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so broadcasts are handled only between resume
        // and pause.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sp.setNotifyOpen(false);
    }

    public void Initialize() {
        sp = new SharedPref(getActivity());
        sent_notif_list = (ListView) rootView.findViewById(R.id.receive_notif_list);
        line_no_data_sent = (LinearLayout) rootView.findViewById(R.id.line_no_data_receive);
        swipe_refresh_layout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);

        // Runs before onCreateView attaches its listeners, which need sent_notif_list and
        // swipe_refresh_layout assigned here.
        setListData(listdata);
    }

    public void showDialog(int position, int type) {
        // Sends the row's model and its position with ActivityType 1. onActivityResult later
        // matches the result by request id, not by this position.
        startActivityForResult(new Intent(getActivity(), APICallActivity.class).putExtra("dialogType", type).putExtra("ActivityType", 1)
                .putExtra("Notify", listdata.get(position)).putExtra("position", position), Constants.DialogRequest);
    }

    public void setListData(ArrayList<NotificationModel> listdata) {
        // Builds a new adapter on every call. A null or empty list hides the list and shows the
        // no-data layout.
        if (listdata != null && listdata.size() > 0) {
            sent_notif_list.setVisibility(View.VISIBLE);
            line_no_data_sent.setVisibility(View.GONE);
            adapter = new SendNotificationAdapter(listdata, getActivity());
            sent_notif_list.setAdapter(adapter);
        } else {
            sent_notif_list.setVisibility(View.GONE);
            line_no_data_sent.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("onActivityResult", "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results for DialogRequest are applied; any other result leaves the list
        // unchanged.
        if (requestCode == Constants.DialogRequest && resultCode == Activity.RESULT_OK) {
            NotificationModel notify = (NotificationModel) data.getSerializableExtra("Notify");
            Log.e("onActivityResult", "onActivityResult-" + notify.getRequestID());
            int posNew = -1;
            // Finds the first row whose request id matches the returned one, ignoring case; -1
            // means there is no such row.
            for (int i = 0; i < listdata.size(); i++) {
                if (listdata.get(i).getRequestID().equalsIgnoreCase(notify.getRequestID())) {
                    posNew = i;
                    break;
                }
            }
            if (posNew != -1) {
                // For example, with 3 rows and a match at index 1: for any user type other than
                // "2", row 1 is replaced. For type "2", a returned type 0 removes the row, leaving
                // 2. A match means the list was non-empty, so setListData already created the
                // adapter that is notified below.
                if (!sp.getType().equalsIgnoreCase("2")) {
                    listdata.set(posNew, notify);
                } else {
                    if (notify.getType() == 0)
                        listdata.remove(posNew);
                    else
                        listdata.set(posNew, notify);
                }
                adapter.notifyDataSetChanged();
            } else {
                // A new row goes first. setListData is used instead of notify because the list may
                // have been empty, with no adapter set and the no-data layout showing. For user
                // type "2", the row is added only when it has type 1 and the debit flag is 1.
                if (!sp.getType().equalsIgnoreCase("2")) {
                    listdata.add(0, notify);
                    setListData(listdata);
                } else {
                    if (notify.getType() == 1 && sp.getDebitFlag() == 1) {
                        listdata.add(0, notify);
                        setListData(listdata);
                    }
                }
            }
        }
    }

}
