/*
 * Shows the user's requests and offers in a two-tab pager. initialize creates the two fragments,
 * passes each its list in the arguments and attaches the pager. onCreate then loads the lists
 * through GetSentReceiveNoficationData. When the screen is opened from a push about a new or
 * accepted request, it also starts APICallActivity on that request. A reload clears and refills
 * the lists and asks a fragment to redraw only when that fragment has a view. Results from
 * APICallActivity go on to the requests fragment.
 */
package com.privalin.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.privalin.Fragments.OffersFragment;
import com.privalin.Fragments.SentNotificationsFragment;
import com.privalin.Models.NotificationModel;
import com.privalin.Models.Offerdata;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The notifications screen: two tabs, the requests (sent by the user's business and made to it,
 * SentNotificationsFragment) and the offers (OffersFragment). It holds both lists; the tabs show
 * these same list objects, so a reload refills them in place and redraws the tab.
 * Extras: type 0 from the drawer, 1 from a push, with the push's action, details and msg; a push of
 * a request made to the user (moneySend) or of an accepted one (accepted) opens APICallActivity to
 * answer or rate it.
 */
public class NotificationActivity extends AppCompatActivity {
    private AsyncHttpClient client;
    private ProgressDialog dialog;
    private SharedPref sp;
    /**
     * Created with the field, so the object exists before initialize puts it into sentFragment's
     * arguments.
     */
    ArrayList<NotificationModel> listdata_sent = new ArrayList<>();
    ArrayList<Offerdata> listdata = new ArrayList<>();
    ViewPager viewpager;
    TabLayout tabs;
    SentNotificationsFragment sentFragment;
    OffersFragment offersFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        Func.set_title_to_actionbarupdate("Notifications", NotificationActivity.this, (Toolbar) findViewById(R.id.toolbar), true);
        initialize();

        // The first load refills both lists (list -1) and uses the progress dialog (refresh 0, no
        // layout).
        if (NetConnection.checkInternetConnectionn(NotificationActivity.this)) {
            GetSentReceiveNoficationData(null, -1, 0);
        } else {
            Func.showSnackbar(findViewById(R.id.viewpager), Constants.NO_INTERNET);
        }

        Intent intent = getIntent();
        String action = intent.getStringExtra("action");
        Func.LE("notification extras", intent.getIntExtra("type", 0) + "/" + action + "/" + intent.getStringExtra("msg"));
        // Only a push (type 1) with an action can open APICallActivity. From the drawer, with no
        // action or with any other action, only the lists load.
        if (intent.getIntExtra("type", 0) == 1 && action != null) {
            if (action.equalsIgnoreCase(Constants.moneySend)) {
                // Answer mode for a request made to the user. details goes on as the raw JSON
                // string, and ActivityType 0 makes APICallActivity parse it and return position
                // -1.
                startActivityForResult(new Intent(NotificationActivity.this, APICallActivity.class).putExtra("details", intent.getStringExtra("details"))
                        .putExtra("dialogType", 0).putExtra("ActivityType", 0), Constants.DialogRequest);
            } else if (action.equalsIgnoreCase(Constants.accept)) {
                // Rate mode for a request that was accepted, on the same push path.
                startActivityForResult(new Intent(NotificationActivity.this, APICallActivity.class).putExtra("details", intent.getStringExtra("details"))
                        .putExtra("dialogType", 1).putExtra("ActivityType", 0), Constants.DialogRequest);
            }
        }
    }

    private void initialize() {
        client = Func.getClient();
        sp = new SharedPref(this);
        dialog = new ProgressDialog(this);
        dialog.setMessage("Getting notifications....");
        dialog.setCancelable(false);

        // Both fragments are created here and returned by PagerAdapter, so this activity holds the
        // instances it later calls setListData and onActivityResult on.
        sentFragment = new SentNotificationsFragment();
        Bundle sent = new Bundle();
        sent.putSerializable("sent_list", listdata_sent);
        sentFragment.setArguments(sent);
        offersFragment = new OffersFragment();
        Bundle offers = new Bundle();
        offers.putSerializable("offer_list", listdata);
        offersFragment.setArguments(offers);

        viewpager = (ViewPager) findViewById(R.id.viewpager);
        tabs = (TabLayout) findViewById(R.id.tabs);
        // The adapter is set before setupWithViewPager, so the tabs take their titles from
        // getPageTitle.
        viewpager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        tabs.setupWithViewPager(viewpager);
    }

    public ArrayList<Offerdata> getListdata() {
        return listdata;
    }

    public ArrayList<NotificationModel> getListdata_sent() {
        return listdata_sent;
    }

    /**
     * Loads the requests and the offers (NotificationListURL) and refills the list named.
     * list: 0 the requests, 2 the offers (the numbers their tabs pass), any other value both.
     * refresh: 1 when a tab's pull to refresh asks (its refresh_layout spins), 0 for the first load
     * (the progress dialog shows; refresh_layout may be null).
     */
    public void GetSentReceiveNoficationData(final SwipeRefreshLayout refresh_layout, final int list, final int refresh) {
        RequestParams params = new RequestParams();
        params.put("user_id", sp.getUserId());
        Func.LE("URL", params.toString());
        client.post(NotificationActivity.this, Constants.NotificationListURL, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // A pull to refresh spins its own layout. The first load, or a refresh without a
                // layout, shows the dialog.
                if (refresh == 1 && refresh_layout != null)
                    refresh_layout.setRefreshing(true);
                else
                    dialog.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Both indicators are stopped, since either one may have been started in onStart.
                if (refresh_layout != null)
                    refresh_layout.setRefreshing(false);
                dialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                try {
                    Func.LE("onsuccess_notifications", json.toString());
                    if (json.getBoolean("ResponseCode")) {
                        // list 2 means offers only, so the requests are left as they are. For
                        // example list 0 refills the requests and skips the offers, and list -1
                        // refills both.
                        if (list != 2) {
                            // Cleared before parsing. A bad entry throws to the catch, so the
                            // entries before it stay and the later ones are dropped.
                            listdata_sent.clear();
                            JSONArray ar_getdata = json.getJSONArray("GetData");
                            for (int i = 0; i < ar_getdata.length(); i++) {
                                listdata_sent.add(parseNotification(ar_getdata.getJSONObject(i)));
                            }
                            // A fragment without a view is not called, so setListData only reaches
                            // a tab whose view exists.
                            if (sentFragment.getView() != null)
                                sentFragment.setListData(listdata_sent);
                        }
                        if (list != 0) {
                            listdata.clear();
                            // Offers is required whenever list is not 0. A reply without it throws
                            // after the requests were already refilled.
                            JSONArray ar_offers = json.getJSONArray("Offers");
                            for (int i = 0; i < ar_offers.length(); i++) {
                                JSONObject jsonObject = ar_offers.getJSONObject(i);
                                Offerdata offer = new Offerdata();
                                offer.setTitle(jsonObject.getString("title"));
                                offer.setMessage(jsonObject.getString("message"));
                                offer.setImage(jsonObject.getString("image"));
                                offer.setDate_created(jsonObject.getString("date_created"));
                                listdata.add(offer);
                            }
                            if (offersFragment.getView() != null)
                                offersFragment.setListData(listdata);
                        }
                    } else {
                        // A refusal leaves both lists unchanged and shows the server's message as
                        // a toast.
                        Func.toast(NotificationActivity.this, json.getString("MessageWhatHappen"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Func.LE("", responseString + "/" + statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Func.LE("", "/" + statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                Func.LE("", "/" + statusCode);
            }
        });
    }

    /**
     * A request entry of listnotifications, accep_decRequest or addrating, or the details of a push.
     */
    public static NotificationModel parseNotification(JSONObject jsonObject) throws JSONException {
        // request_id, amount, status, type and date_created are required, and a missing one throws
        // JSONException. The optString fields become an empty string when absent, except rating,
        // which becomes "0".
        NotificationModel notify = new NotificationModel();
        notify.setRequestID(jsonObject.getString("request_id"));
        notify.setBusinessid(jsonObject.optString("businessid"));
        notify.setName(jsonObject.optString("fullname"));
        notify.setShopeName(jsonObject.optString("business_name"));
        notify.setBusiness_logo(jsonObject.optString("business_logo"));
        notify.setAmount(jsonObject.getString("amount"));
        notify.setStatus(jsonObject.getString("status"));
        notify.setType(jsonObject.getInt("type"));
        notify.setRating(jsonObject.optString("rating", "0"));
        notify.setReview(jsonObject.optString("review"));
        notify.setAccepted_user_id(jsonObject.optString("accepted_user_id"));
        notify.setAcceptusername(jsonObject.optString("accepted_user_name"));
        notify.setDate_created(jsonObject.getString("date_created"));
        return notify;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The answer to a push's request goes to the requests tab, as its own answers do.
        if (requestCode == Constants.DialogRequest && sentFragment.getView() != null)
            sentFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    class PagerAdapter extends FragmentPagerAdapter {

        PagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the requests tab, and any other position is the offers tab.
            return position == 0 ? sentFragment : offersFragment;
        }

        @Override
        public int getCount() {
            // Matches the two fragments that getItem returns.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "Requests" : "Offers";
        }
    }
}
