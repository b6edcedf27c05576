/*
 * Shows the signed-in user's account list with opening and closing credit and debit balances, and
 * keeps some locally stored lookup lists current. Opening the view or a refresh goes through
 * CallAPI, which checks the network and then posts the user id in GetMyAccount. The reply fills
 * listdata, myBalance, dateString and dateNDataBase, then redraws the top and bottom balance views
 * and, through getDatabase, may fetch the business type, city and area lists with BusinessTypeAPI.
 * A local broadcast receiver, active only between onResume and onPause, applies pushed balance and
 * approval changes and reloads the list. The progress dialog shown at the start of a load is
 * dismissed on whichever path finishes that load.
 */
package com.privalin.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.privalin.Activity.APICallActivity;
import com.privalin.Activity.MainActivity;
import com.privalin.Adapters.MyAccountAdapter;
import com.privalin.Database.businesstype;
import com.privalin.Database.citytable;
import com.privalin.Database.localitytable;
import com.privalin.Models.DateNDataBase;
import com.privalin.Models.MyAccountData;
import com.privalin.Models.MyBalance;
import com.privalin.R;
import com.privalin.Util.Constants;
import com.privalin.Util.Func;
import com.privalin.Util.NetConnection;
import com.privalin.Util.SharedPref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAccount extends Fragment {

    private View rootView;
    AsyncHttpClient client;
    SharedPref sp;
    ProgressDialog progressDialog;
    ListView listview;
    MyAccountAdapter adapter;
    /**
     * Rows from the last successful reply; it is cleared and refilled on each reply with
     * ResponseCode true, and the adapter is rebuilt over it.
     */
    ArrayList<MyAccountData> listdata;
    TextView txt_nodata, txt_no_auth;
    /**
     * Only one of the data, no-data and no-internet layouts is meant to be visible after a load;
     * each path below sets all that it changes.
     */
    LinearLayout line_no_data, line_data, line_no_internet;
    Button btn_search;
    SwipeRefreshLayout swipe_refresh_layout;
    /**
     * The top_view and bottom_view layouts, which show the opening and closing balances around the
     * list.
     */
    View listHeader, listFooter;
    /**
     * Opening and closing balances from the last reply; it stays null until a reply with
     * ResponseCode true arrives, and setAuthView keeps the header hidden while it is null.
     */
    MyBalance myBalance;
    /**
     * The three update flags from the last successful reply; it stays set between loads, so a
     * later reply with ResponseCode false still reuses these flags in getDatabase.
     */
    DateNDataBase dateNDataBase;
    /**
     * Holds the reply's date only when it contains a space; setUpTopBottomViews splits it on
     * spaces for the header text.
     */
    String dateString = "";
    private BroadcastReceiver receiver;
    private IntentFilter filter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Initialize reads every view from rootView, so the layout must be inflated before it is
        // called.
        rootView = inflater.inflate(R.layout.my_account, container, false);

        Initialize();
        // The request is asynchronous, so when setAuthView runs next myBalance is still null and
        // the header stays hidden until the reply arrives.
        CallAPI();
        setAuthView();

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The top of the first visible row is 0 or more only when the list is scrolled
                // fully to the top; an empty list counts as the top.
                int topRowVerticalPosition =
                        (listview == null || listview.getChildCount() == 0) ?
                                0 : listview.getChildAt(0).getTop();
                // Pull-to-refresh is enabled only at the top, so a downward swipe in a scrolled
                // list scrolls it instead of starting a reload.
                swipe_refresh_layout.setEnabled(topRowVerticalPosition >= 0);

            }
        });

        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                CallAPI();
            }
        });

        rootView.findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallAPI();
            }
        });

        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).searchView();
            }
        });

        filter = new IntentFilter();
        filter.addAction("com.limit.updated");
        // The receiver is only built here; onResume registers it for the com.limit.updated action
        // and onPause unregisters it.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle b = intent.getExtras();
                Log.e("onreceiveeee", "receive_push");
                String action = b.getString("action");
                // A limit update carries a JSON string under details with the new balances; they
                // go to preferences and to myBalance so onResume and later redraws show them too.
                if (action.equalsIgnoreCase("Limit Updated")) {
                    try {
                        // This local SharedPref shadows the field for this branch only; the
                        // approval branches below use the field.
                        SharedPref sp = new SharedPref(context);
                        JSONObject jsonObject = new JSONObject(b.getString("details"));
                        sp.setDebit_balance(jsonObject.getString("debit_balance"));
                        sp.setCredit_balance(jsonObject.getString("credit_balance"));
                        myBalance.setClosing_credit_balance(jsonObject.getString("credit_balance"));
                        myBalance.setClosing_debit_balance(jsonObject.getString("debit_balance"));
                        updateBottomView();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (action.equalsIgnoreCase("Admin Declined you")) {
                    sp.setAdminStatus("Decline");
                    setAuthView();
                } else if (action.equalsIgnoreCase("Admin Approved you")) {
                    sp.setAdminStatus("Accept");
                    setAuthView();
                } else if (intent.getStringExtra("action").equalsIgnoreCase("moneySend")) {
                    String details = intent.getExtras().getString("details");
                    // dialogType 0 is sent for moneySend and 1 for accepted; with request code
                    // Constants.DialogRequest, a RESULT_OK from that screen reloads the list in
                    // onActivityResult.
                    startActivityForResult(new Intent(getActivity(), APICallActivity.class)
                            .putExtra("details", details)
                            .putExtra("dialogType", 0)
                            .putExtra("ActivityType", 0), Constants.DialogRequest);
                } else if (intent.getStringExtra("action").equalsIgnoreCase("accepted")) {
                    String details = intent.getExtras().getString("details");
                    startActivityForResult(new Intent(getActivity(), APICallActivity.class)
                            .putExtra("details", details)
                            .putExtra("dialogType", 1)
                            .putExtra("ActivityType", 0), Constants.DialogRequest);
                }
                // Every received action, matched or not, ends with a fresh load of the account
                // list.
                CallAPI();
            }
        };
        return rootView;
    }

    /**
     * Sets up the preference store, the shared HTTP client, a non-cancelable progress dialog and
     * the view references; it must run before any other method here, since they all use these
     * fields.
     */
    public void Initialize() {
        sp = new SharedPref(getActivity());
        client = Func.getClient();
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Get account list....");
        progressDialog.setCancelable(false);
        listdata = new ArrayList<>();
        swipe_refresh_layout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        btn_search = (Button) rootView.findViewById(R.id.btn_search);
        listview = (ListView) rootView.findViewById(R.id.list_my_account);
        txt_nodata = (TextView) rootView.findViewById(R.id.txt_nodata);
        txt_no_auth = (TextView) rootView.findViewById(R.id.txt_no_auth);
        line_no_data = (LinearLayout) rootView.findViewById(R.id.line_no_data);
        line_data = (LinearLayout) rootView.findViewById(R.id.line_data);
        line_no_internet = (LinearLayout) rootView.findViewById(R.id.line_no_internet);
        listHeader = rootView.findViewById(R.id.top_view);
        listFooter = rootView.findViewById(R.id.bottom_view);
    }


    /**
     * Offline, the load is skipped and the no-internet layout with its try-again button replaces
     * the list, both balance views and the no-data layout; the snackbar is attached to the
     * activity's container_body view.
     */
    private void CallAPI() {
        if (NetConnection.checkInternetConnectionn(getActivity())) {
            line_no_internet.setVisibility(View.GONE);
            GetMyAccount();
        } else {
            Func.showSnackbar(getActivity().findViewById(R.id.container_body), Constants.NO_INTERNET);
            // Clears the spinner that a pull-to-refresh may have started, since no request will
            // finish to clear it.
            swipe_refresh_layout.setRefreshing(false);
            line_no_internet.setVisibility(View.VISIBLE);
            line_data.setVisibility(View.GONE);
            line_no_data.setVisibility(View.GONE);
            listHeader.setVisibility(View.GONE);
            listFooter.setVisibility(View.GONE);
        }
    }

    /**
     * Posts user_id to Constants.MyAccountURL; the handler callbacks run the rest of the load,
     * including the optional lookup list refresh.
     */
    public void GetMyAccount() {
        RequestParams params = new RequestParams();
        params.put("user_id", sp.getUserId());
        Func.LE("URL", params.toString());
        client.post(getActivity(), Constants.MyAccountURL, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                // The dialog is not cancelable, so it blocks the screen until a later step
                // dismisses it.
                super.onStart();
                swipe_refresh_layout.setRefreshing(true);
                progressDialog.setMessage("Getting account list....");
                progressDialog.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Only the spinner stops here; the dialog stays open through the optional
                // BusinessTypeAPI call and is dismissed in getDatabase, in BusinessTypeAPI's
                // onFinish or on a failure path.
                swipe_refresh_layout.setRefreshing(false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                // Any missing key or bad type in the reply throws and reaches the catch below,
                // which shows the no-internet layout with its retry button.
                try {
                    Func.LE("onsuccess_myaccount", json.toString());
                    if (json.getBoolean("ResponseCode")) {
                        listdata.clear();
                        // Closing balances are stored in preferences first, so onResume and the
                        // no-list header still have them even if parsing of the list fails later.
                        sp.setCredit_balance(json.getString("closing_credit_balance"));
                        sp.setDebit_balance(json.getString("closing_debit_balance"));
                        Func.LE("balances", sp.getCredit_balance() + "--" + sp.getDebit_balance());
                        myBalance = new MyBalance(json.getString("opening_credit_balance"), json.getString("opening_debit_balance"),
                                json.getString("closing_debit_balance"), json.getString("closing_credit_balance"));
                        if (!json.getString("date").equalsIgnoreCase(null) && json.getString("date").length() > 0 && json.getString("date").contains(" "))
                            dateString = json.getString("date");
                        else
                            dateString = "";
                        JSONArray ar_getdata = json.getJSONArray("GetData");
                        if (ar_getdata.length() > 0) {
                            line_data.setVisibility(View.VISIBLE);
                            line_no_data.setVisibility(View.GONE);
                            // Each item needs every key read below; one missing key aborts the
                            // whole reply into the catch, with the rows added so far left in
                            // listdata.
                            for (int i = 0; i < ar_getdata.length(); i++) {
                                JSONObject jsonObject = ar_getdata.getJSONObject(i);
                                MyAccountData my_account = new MyAccountData();
                                my_account.setType(jsonObject.getString("type"));
                                my_account.setFullname(jsonObject.getString("fullname"));
                                my_account.setBusiness_name(jsonObject.getString("business_name"));
                                my_account.setBalance(jsonObject.getString("balance"));
                                my_account.setAddress(jsonObject.getString("address"));
                                my_account.setCity(jsonObject.getString("city"));
                                my_account.setArea(jsonObject.getString("area"));
                                my_account.setSubUserName(jsonObject.getString("accepted_user_name"));
                                // The phone code and number are joined with no separator.
                                my_account.setPhoneNumber(jsonObject.getString("phonecode") + jsonObject.getString("phone"));
                                // transDate starts null and keeps that value when date_created
                                // does not parse as yyyy-MM-dd HH:mm:ss, since the parse error is
                                // only logged.
                                my_account.setTransDate(null);
                                my_account.setCurrentdate(Func.CompareAndReturnDateToNotification(jsonObject.getString("date_created")));
                                my_account.setIsShown(false);
                                try {
                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    Date dt1 = formatter.parse(jsonObject.getString("date_created"));
                                    my_account.setTransDate(dt1);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                listdata.add(my_account);
                            }

                            Func.LE("lentharray", listdata.size() + "");

                            // Sorts by MyAccountData's own natural ordering, reversed, so
                            // MyAccountData must be Comparable or this throws.
                            Collections.sort(listdata, Collections.reverseOrder());

                            adapter = new MyAccountAdapter(getActivity(), R.layout.my_account_item, listdata);
                            listview.setAdapter(adapter);
                        } else {
                            line_data.setVisibility(View.GONE);
                            line_no_data.setVisibility(View.VISIBLE);
                        }
                        // Built only for a reply with ResponseCode true; the three integer flags
                        // drive the choice in getDatabase.
                        dateNDataBase = new DateNDataBase(json.getInt("areadatabaseupdate"), json.getInt("citydatabaseupdate"),
                                json.getInt("businessdatabaseupdate"));
                    } else {
                        // For ResponseCode false the dialog is dismissed here, because this path
                        // may not reach getDatabase.
                        line_data.setVisibility(View.GONE);
                        line_no_data.setVisibility(View.VISIBLE);
                        Func.toast(getActivity(), "No Data");
                        progressDialog.dismiss();
                    }
                    setUpTopBottomViews();
                    // When no flags have ever arrived, nothing else here dismisses the dialog on
                    // this path.
                    if (dateNDataBase != null)
                        getDatabase();
                    line_no_internet.setVisibility(View.GONE);
                    setAuthView();
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    // A reply that fails to parse is shown the same way as a lost connection, so
                    // the try-again button can reload it.
                    line_no_internet.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The three failure overloads match the body forms the JSON handler can report:
                // raw text, a JSON object or a JSON array. Each one dismisses the dialog and
                // offers a retry.
                progressDialog.dismiss();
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
                progressDialog.dismiss();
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
                progressDialog.dismiss();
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
     * Picks which lookup lists to reload: a list is needed when its table has no rows or the
     * server flags it as updated, with area or city flags both counting for the city list. For
     * example, stored business types, no stored cities and all flags 0 give business 0 and city 1;
     * the first test fails, the second fails, and the third picks 1.
     */
    private void getDatabase() {
        int business = 0, city = 0;
        if (businesstype.listAll(businesstype.class).size() <= 0)
            business = 1;
        if (citytable.listAll(citytable.class).size() <= 0)
            city = 1;

        // List to refresh: 0 = business types, 1 = cities and areas, 2 = both
        int listToRefresh = -1;

        // With both tables empty, business and city are both 1 and the first test gives 2, so a
        // single request reloads both lists.
        if ((business == 1 || dateNDataBase.getBusinessdatabaseupdate() == 1) &&
                (city == 1 || dateNDataBase.getAreadatabaseupdate() == 1 || dateNDataBase.getCitydatabaseupdate() == 1))
            listToRefresh = 2;
        else if ((business == 1 && city == 0) || (dateNDataBase.getBusinessdatabaseupdate() == 1))
            listToRefresh = 0;
        else if ((city == 1 && business == 0) || (dateNDataBase.getCitydatabaseupdate() == 1) || (dateNDataBase.getAreadatabaseupdate() == 1))
            listToRefresh = 1;

        // When nothing needs reloading the dialog is dismissed here; otherwise BusinessTypeAPI
        // dismisses it when its request finishes.
        if (listToRefresh != -1)
            BusinessTypeAPI(listToRefresh);
        else
            progressDialog.dismiss();
    }

    /**
     * Posts the chosen list code to Constants.BusinessURL and, for a reply with ResponseCode true,
     * replaces the stored rows with the parsed ones; a false code or a failed request leaves the
     * stored rows unchanged.
     */
    protected void BusinessTypeAPI(final int type) {
        RequestParams params = new RequestParams();
        params.put("list", "" + type);
        client.post(getActivity(), Constants.BusinessURL, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                Func.LE("Started api caLL", "");
                // The dialog is usually still open from GetMyAccount; showing it only when hidden
                // avoids a second show.
                if (!progressDialog.isShowing())
                    progressDialog.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                Func.LE("FINISHED  api caLL", "");
                // Dismisses on success and on failure alike, which closes the load begun in
                // GetMyAccount.
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                try {
                    Func.LE("onsuccess", json.toString());
                    if (json.getBoolean("ResponseCode")) {
                        // For code 2 the business list arrives under GetData1 and the cities under
                        // GetData; codes 0 and 1 each send their single list under GetData.
                        if (type == 2) {
                            businesstype.deleteAll(businesstype.class);
                            citytable.deleteAll(citytable.class);
                            // Areas are cleared together with cities in both city branches, so the
                            // area rows are always rebuilt along with the city rows.
                            localitytable.deleteAll(localitytable.class);
                            parseBusinessData(json.getJSONArray("GetData1"));
                            parseCityData(json.getJSONArray("GetData"));
                        } else if (type == 1) {
                            citytable.deleteAll(citytable.class);
                            localitytable.deleteAll(localitytable.class);
                            parseCityData(json.getJSONArray("GetData"));
                        } else if (type == 0) {
                            businesstype.deleteAll(businesstype.class);
                            parseBusinessData(json.getJSONArray("GetData"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Func.LE("onFailure", responseString + "/" + statusCode);
                if (headers != null && headers.length > 0) {
                    for (int i = 0; i < headers.length; i++) {
                        Func.LE("here", headers[i].getName() + "//" + headers[i].getValue());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Func.LE("onFailure", "/" + statusCode);
                if (headers != null && headers.length > 0) {
                    for (int i = 0; i < headers.length; i++) {
                        Func.LE("here", headers[i].getName() + "//" + headers[i].getValue());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                Func.LE("onFailure", "/" + statusCode);
                if (headers != null && headers.length > 0) {
                    for (int i = 0; i < headers.length; i++) {
                        Func.LE("here", headers[i].getName() + "//" + headers[i].getValue());
                    }
                }
            }
        });
    }

    /**
     * Parsing and saving are left to Func; this wrapper only passes the array on.
     */
    private void parseBusinessData(JSONArray getData1) {
        Func.parseBusinessData(getData1);
    }

    private void parseCityData(JSONArray getData) {
        Func.parseCityData(getData);
    }

    /**
     * Header and footer share a layout, so each looks up its own tv_balance_name, tv_credit and
     * tv_debit. When the user type is 2, the debit text and view1 are hidden.
     */
    private void setUpTopBottomViews() {
        TextView tv_balance_name_header = (TextView) listHeader.findViewById(R.id.tv_balance_name);
        TextView tv_credit_header = (TextView) listHeader.findViewById(R.id.tv_credit);
        TextView tv_debit_header = (TextView) listHeader.findViewById(R.id.tv_debit);
        tv_debit_header.setVisibility((sp.getType().equalsIgnoreCase("2") ? View.GONE : View.VISIBLE));
        listHeader.findViewById(R.id.view1).setVisibility((sp.getType().equalsIgnoreCase("2") ? View.GONE : View.VISIBLE));

        TextView tv_balance_name_footer = (TextView) listFooter.findViewById(R.id.tv_balance_name);
        String[] split = dateString.split(" ");
        // A reply without a month and year leaves dateString empty.
        String month = split.length > 1 ? " on 1-" + split[0] + "-" + split[1] : "";
        tv_balance_name_header.setText("Opening Balance" + month + ":");
        tv_balance_name_footer.setText("Closing Balance:");
        // The opening and closing balance layout is used only when a reply was loaded and it has
        // rows; otherwise the header shows the stored closing balances as the current balance and
        // the footer is hidden.
        if (myBalance != null && listdata.size() > 0) {
            listHeader.setVisibility(View.VISIBLE);
            tv_credit_header.setText("Credit: " + myBalance.getOpening_credit_balance());
            tv_debit_header.setText("Debit: " + myBalance.getOpening_debit_balance());
            updateBottomView();
            if (listdata.size() <= 0) {
                tv_balance_name_header.setText("Your Balance" + month + ":");
                listFooter.setVisibility(View.GONE);
            } else {
                listFooter.setVisibility(View.VISIBLE);
            }
        } else {
            listHeader.setVisibility(View.VISIBLE);
            tv_balance_name_header.setText("Your Balance" + month + ":");
            tv_credit_header.setText("Credit: " + sp.getCredit_balance());
            tv_debit_header.setText("Debit: " + sp.getDebit_balance());
            listFooter.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the footer from myBalance, so it needs a loaded myBalance; setUpTopBottomViews and
     * onResume check for one before calling it.
     */
    private void updateBottomView() {
        TextView tv_credit_footer = (TextView) listFooter.findViewById(R.id.tv_credit);
        TextView tv_debit_footer = (TextView) listFooter.findViewById(R.id.tv_debit);
        tv_credit_footer.setText("Credit: " + myBalance.getClosing_credit_balance());
        tv_debit_footer.setText("Debit: " + myBalance.getClosing_debit_balance());
        // The user type 2 rule is applied to the footer here as well, since this also runs outside
        // setUpTopBottomViews.
        listFooter.findViewById(R.id.view1).setVisibility((sp.getType().equalsIgnoreCase("2") ? View.GONE : View.VISIBLE));
        tv_debit_footer.setVisibility((sp.getType().equalsIgnoreCase("2") ? View.GONE : View.VISIBLE));
    }


    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setTitle("MY ACCOUNT");
        // The receiver is created in onCreateView, which runs before onResume, and is paired with
        // the unregister call in onPause.
        if (receiver != null)
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
        // Balances may have changed in preferences while the screen was hidden, so the footer is
        // refreshed from them without a network call.
        if (myBalance != null) {
            myBalance.setClosing_credit_balance(sp.getCredit_balance());
            myBalance.setClosing_debit_balance(sp.getDebit_balance());
            updateBottomView();
        }
        // The notify-open flag is true only between onResume and onPause, which tells other code
        // whether this screen is visible.
        sp.setNotifyOpen(true);
    }

    /**
     * The not-authorised text appears only for a Decline status, and the header is hidden then or
     * before any balance has loaded.
     */
    private void setAuthView() {
        txt_no_auth.setVisibility((sp.getAdminStatus().equalsIgnoreCase("Decline") ? View.VISIBLE : View.GONE));
        listHeader.setVisibility((sp.getAdminStatus().equalsIgnoreCase("Decline") || myBalance == null ? View.GONE : View.VISIBLE));
    }

    @Override
    public void onPause() {
        super.onPause();
        sp.setNotifyOpen(false);
        // Broadcasts are received only while the screen is resumed; the flag and receiver set in
        // onResume are undone here.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("onActivityResult", "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the screen opened with Constants.DialogRequest reloads the list;
        // any other result leaves it unchanged.
        if (requestCode == Constants.DialogRequest && resultCode == Activity.RESULT_OK) {
            CallAPI();
        }
    }
}
