/*
 * Shows the current business's sub users in a pull-to-refresh list, loaded by a POST keyed on the
 * stored business id. onCreateView must call Intialize first, since every later step uses the
 * views, client, dialog and list it sets up, then loads once through CallAPI. The shared list
 * field is replaced by the network callback and edited one entry at a time by onActivityResult
 * when AddSubUserActivity returns under request code 100. setData switches between the list and
 * the no-data panel.
 */
package com.privalin.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.privalin.Activity.AddSubUserActivity;
import com.privalin.Activity.MainActivity;
import com.privalin.Adapters.SubUserListAdapter;
import com.privalin.Models.SubUserModel;
import com.privalin.R;
import com.privalin.Util.Constants;
import com.privalin.Util.Func;
import com.privalin.Util.NetConnection;
import com.privalin.Util.SharedPref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubUser extends Fragment {

    ListView add_subuserlist;
    /**
     * Backing list for the adapter: cleared and refilled on each successful load and edited in
     * place by onActivityResult, so the adapter must be notified after any change.
     */
    ArrayList<SubUserModel> list;
    private View rootView;
    SwipeRefreshLayout swipe_refresh_layout;
    LinearLayout line_no_data_subuser, line_no_internet;
    /**
     * Null until the first non-empty load or the first returned sub user, which is why
     * onActivityResult checks it before use.
     */
    SubUserListAdapter subUserListAdapter;
    private ProgressDialog dialog;
    private SharedPref sp;
    private AsyncHttpClient client;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sub_user, container, false);
        setHasOptionsMenu(true);

        // Must run before CallAPI and the listeners below, which dereference the views and client
        // it assigns.
        Intialize();
        CallAPI();
        // Opens AddSubUserActivity in add mode: type 0 and pos -1, and onActivityResult reads pos
        // back to append rather than replace.
        rootView.findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentSubuser = new Intent(getActivity(), AddSubUserActivity.class);
                intentSubuser.putExtra("type", 0);
                intentSubuser.putExtra("pos", -1);
                startActivityForResult(intentSubuser, 100);
            }
        });

        rootView.findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallAPI();
            }
        });
        add_subuserlist.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is only enabled while the list is scrolled to the top
                int topRowVerticalPosition =
                        (add_subuserlist == null || add_subuserlist.getChildCount() == 0) ?
                                0 : add_subuserlist.getChildAt(0).getTop();
                // A top of 0 or more means the first row is fully in view; after a small scroll
                // the top is negative, for example -12, and the gesture is disabled so dragging
                // down scrolls the list instead.
                swipe_refresh_layout.setEnabled(topRowVerticalPosition >= 0);
            }
        });
        // A swipe reloads the whole list; the spinner is switched off in the request's onFinish.
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                CallAPI();
            }
        });

        return rootView;
    }

    /**
     * Looks up views from rootView, so it depends on onCreateView having inflated it first.
     */
    public void Intialize() {
        sp = new SharedPref(getActivity());
        client = Func.getClient();
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading...");
        dialog.setCancelable(false);
        list = new ArrayList<>();
        swipe_refresh_layout = rootView.findViewById(R.id.swipe_refresh_layout);
        line_no_data_subuser = rootView.findViewById(R.id.line_no_data_subuser);
        line_no_internet = rootView.findViewById(R.id.line_no_internet);
        add_subuserlist = rootView.findViewById(R.id.add_subuserlist);
    }

    /**
     * Checks connectivity before each load; when offline it hides both the list and the no-data
     * panel, shows the no-internet panel and a snackbar, and leaves the list contents untouched.
     */
    private void CallAPI() {
        if (NetConnection.checkInternetConnectionn(getActivity())) {
            line_no_internet.setVisibility(View.GONE);
            GetSubUserListAPI();
        } else {
            setData(View.GONE, View.GONE);
            line_no_internet.setVisibility(View.VISIBLE);
            Func.showSnackbar(getActivity().findViewById(R.id.container_body), Constants.NO_INTERNET);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setTitle("SUB USER");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the add menu item the same way as the btn_search button; returning false leaves
        // the item unconsumed.
        switch (item.getItemId()) {
            case R.id.btn_add:
                Intent intentSubuser = new Intent(getActivity(), AddSubUserActivity.class);
                intentSubuser.putExtra("type", 0);
                intentSubuser.putExtra("pos", -1);
                startActivityForResult(intentSubuser, 100);
                break;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result from the add or edit screen is applied; a cancel leaves the list
        // as it was.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // pos -1 means a new sub user to append; any other value is the index of the edited
            // row, so pos 2 replaces the third entry.
            int pos = data.getIntExtra("pos", -1);
            Func.LE("pos", pos + "-");
            SubUserModel subUser = (SubUserModel) data.getSerializableExtra("SubUserData");
            if (pos == -1) {
                list.add(subUser);
            } else {
                list.set(pos, subUser);
            }
            // The adapter does not exist yet if no load has produced rows, so it is created here
            // on first use.
            if (subUserListAdapter == null) {
                subUserListAdapter = new SubUserListAdapter(getActivity(), R.layout.custom_subuser_item, list, SubUser.this);
                add_subuserlist.setAdapter(subUserListAdapter);
                subUserListAdapter.notifyDataSetChanged();
            } else {
                subUserListAdapter.notifyDataSetChanged();
            }
            // After an add or edit the list has at least one entry, so the list is shown and the
            // no-data panel hidden.
            setData(View.VISIBLE, View.GONE);
        }
    }

    /**
     * Posts the business id from SharedPref and lets the handler drive the UI: onStart shows the
     * spinner and dialog, onFinish clears both, and onSuccess or an onFailure overload decides
     * which panel is visible.
     */
    public void GetSubUserListAPI() {
        RequestParams params = new RequestParams();
        params.put("bussiness_id", sp.getBusinessid());
        Func.LE("URL", params.toString());
        client.post(getActivity(), Constants.listSubuserURL, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                swipe_refresh_layout.setRefreshing(true);
                dialog.setMessage("Getting SubUser...");
                dialog.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                swipe_refresh_layout.setRefreshing(false);
                dialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                try {
                    Func.LE("onsuccess", json.toString());
                    // A false ResponseCode is treated the same as an empty GetData array and shows
                    // the no-data panel.
                    if (json.getBoolean("ResponseCode")) {
                        list.clear();
                        JSONArray subUsers = json.getJSONArray("GetData");
                        if (subUsers.length() > 0) {
                            for (int i = 0; i < subUsers.length(); i++) {
                                JSONObject jsonObject = subUsers.getJSONObject(i);
                                SubUserModel subUserModel = new SubUserModel();
                                subUserModel.setUserId(jsonObject.getString("id"));
                                subUserModel.setEmail("");
                                subUserModel.setName(jsonObject.getString("fullname"));
                                subUserModel.setNumber(jsonObject.getString("phone"));
                                // A missing or non-numeric field throws a JSONException, which the
                                // catch below turns into the no-internet panel; a list already on
                                // screen is refreshed to the rows parsed so far.
                                subUserModel.setCredit_balance(jsonObject.getInt("credit_balance"));
                                subUserModel.setDebit_balance(jsonObject.getInt("debit_flag"));
                                subUserModel.setBusinessid(jsonObject.getString("businessid"));
                                subUserModel.setProfileImage(jsonObject.getString("profile_pic"));

                                list.add(subUserModel);
                            }
                            // A new adapter is bound on every non-empty load, replacing any one
                            // that onActivityResult created.
                            subUserListAdapter = new SubUserListAdapter(getActivity(), R.layout.custom_subuser_item, list, SubUser.this);
                            add_subuserlist.setAdapter(subUserListAdapter);
                            subUserListAdapter.notifyDataSetChanged();
                            setData(View.VISIBLE, View.GONE);
                        } else {
                            setData(View.GONE, View.VISIBLE);
                        }
                    } else {
                        setData(View.GONE, View.VISIBLE);
                    }
                    // Reached on every parsed reply, empty or not, so an earlier offline or error
                    // panel is cleared.
                    line_no_internet.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (subUserListAdapter != null)
                        subUserListAdapter.notifyDataSetChanged();
                    line_no_internet.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The three onFailure overloads handle a text, JSON-object or JSON-array error
                // body alike: each shows the no-internet panel and logs the status and headers,
                // leaving the list and its visibility unchanged.
                line_no_internet.setVisibility(View.VISIBLE);
                Func.LE("", responseString + "/" + statusCode);
                if (headers != null && headers.length > 0) {
                    for (int i = 0; i < headers.length; i++) {
                        Func.LE("here", headers[i].getName() + "//" + headers[i].getValue());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                line_no_internet.setVisibility(View.VISIBLE);
                Func.LE("", "/" + statusCode);
                if (headers != null && headers.length > 0) {
                    for (int i = 0; i < headers.length; i++) {
                        Func.LE("here", headers[i].getName() + "//" + headers[i].getValue());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                line_no_internet.setVisibility(View.VISIBLE);
                Func.LE("", "/" + statusCode);
                if (headers != null && headers.length > 0) {
                    for (int i = 0; i < headers.length; i++) {
                        Func.LE("here", headers[i].getName() + "//" + headers[i].getValue());
                    }
                }
            }
        });
    }

    /**
     * Takes View visibility constants for the list area and the no-data panel; callers pass
     * (VISIBLE, GONE) or (GONE, VISIBLE), and (GONE, GONE) while offline.
     */
    public void setData(int setDataTo, int setNoDataTo) {
        // The swipe layout is hidden along with the list, so pull-to-refresh cannot be used while
        // the list is hidden.
        swipe_refresh_layout.setVisibility(setDataTo);
        add_subuserlist.setVisibility(setDataTo);
        line_no_data_subuser.setVisibility(setNoDataTo);
    }
}
