/*
 * Runs the signed-in home screen: a navigation drawer that swaps fragments into container_body,
 * launches other screens, syncs local lookup tables and logs out. The fragment field tracks the
 * shown fragment, which back handling and duplicate-replace checks use. The position field drives
 * which toolbar buttons onCreateOptionsMenu shows. initialize must run before any request, because
 * BusinessTypeAPI and Logout_API use its HTTP client and progress dialog. BusinessTypeAPI replaces
 * the business type, city, locality and phone code tables with server data. Logout clears
 * preferences and returns to sign-in.
 */
package com.privalin.Activity;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.privalin.Database.businesstype;
import com.privalin.Database.citytable;
import com.privalin.Database.localitytable;
import com.privalin.Database.phonecode;
import com.privalin.Fragments.FragmentDrawer;
import com.privalin.Fragments.MyAccount;
import com.privalin.Fragments.Search;
import com.privalin.Fragments.SubUser;
import com.privalin.R;
import com.privalin.Util.Constants;
import com.privalin.Util.Func;
import com.privalin.Util.NetConnection;
import com.privalin.Util.SharedPref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener {

    /**
     * Holds the fragment now in container_body. onBackPressed and displayView compare class names
     * against it, so every replace must update it.
     */
    public Fragment fragment;
    private FragmentDrawer drawerFragment;

    private Toolbar mToolbar;
    private TextView mTitle;
    private ProgressDialog dialog;
    private AsyncHttpClient client;
    private SharedPref sp;
    /**
     * Drawer index of the current screen. 1 can show the add button, 3 shows the sync button, and
     * other values show neither.
     */
    int position = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        sp = new SharedPref(this);
        Func.LE("sp", sp.getToken_id() != null ? "token present" : "no token");
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(mToolbar);
        // The default title is hidden; titles go to the custom toolbar TextView through
        // setTitle(String).
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Log.i("bundle extras==", "" + getIntent().getExtras());


        Func.LE("HOME", "" + sp.getLogin());

        drawerFragment = (FragmentDrawer) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), mToolbar);
        drawerFragment.setDrawerListener(this);

        // Must come before iniTView and the sync check, because BusinessTypeAPI needs the client
        // and dialog created here.
        initialize();

        iniTView();
        // Sync the local lookup tables when any of them is empty
        if (businesstype.listAll(businesstype.class).size() <= 0 || citytable.listAll(citytable.class).size() <= 0 || localitytable.listAll(localitytable.class).size() <= 0 || phonecode.listAll(phonecode.class).size() <= 0) {
            BusinessTypeAPI();
        }


    }

    private void initialize() {
        client = Func.getClient();
        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading...");
        // The dialog cannot be dismissed by the user; only the request callbacks close it.
        dialog.setCancelable(false);
    }


    public void searchView() {
        // Set before invalidateOptionsMenu so the rebuilt menu shows the sync button. Resetting
        // the drawer keeps its highlight on item 3.
        position = 3;
        fragment = new Search();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container_body, fragment, fragment.getClass().getSimpleName());
        fragmentTransaction.commit();
        invalidateOptionsMenu();
        drawerFragment.resetSelectedPosition(3);
    }

    public void iniTView() {
        // Shows MyAccount as position 0. It does not touch the drawer highlight; onBackPressed
        // resets it separately.
        position = 0;
        fragment = new MyAccount();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container_body, fragment, fragment.getClass().getSimpleName());
        fragmentTransaction.commit();
        invalidateOptionsMenu();

    }


    /**
     * A String overload writing to the custom toolbar label, separate from Activity's own setTitle
     * methods.
     */
    public void setTitle(String title) {
        mTitle.setText(title);
    }

    @Override
    public void onDrawerItemSelected(View view, int position, String title) {
        // Stored before displayView so that the invalidateOptionsMenu calls there rebuild the menu
        // from the new position.
        this.position = position;
        displayView(title);
    }

    private void displayView(String title) {
        // Stays null for items that open an activity, sync, or log out, so the current fragment is
        // kept for them.
        Fragment fragment = null;

        if (title.equalsIgnoreCase(getString(R.string.nav_item_my_account))) {
            fragment = new MyAccount();
            invalidateOptionsMenu();
        } else if (title.equalsIgnoreCase(getString(R.string.nav_item_add_sub_user))) {

            // Users of type "2" get no SubUser screen; the item then does nothing.
            if (!"2".equals(sp.getType())) {
                fragment = new SubUser();
                invalidateOptionsMenu();
            }
        } else if (title.equalsIgnoreCase(getString(R.string.nav_item_notifications))) {
            Intent not = new Intent(MainActivity.this, NotificationActivity.class);
            not.putExtra("type", 0);
            not.putExtra("action", "NoAction");
            not.putExtra("details", "");
            startActivity(not);

        } else if (title.equalsIgnoreCase(getString(R.string.nav_item_search))) {
            fragment = new Search();
            invalidateOptionsMenu();
        } else if (title.equalsIgnoreCase(getString(R.string.nav_item_sync))) {
            if (NetConnection.checkInternetConnectionn(MainActivity.this)) {
                BusinessTypeAPI();
            } else {
                Func.showSnackbar(findViewById(R.id.container_body), Constants.NO_INTERNET);
            }
        } else if (title.equalsIgnoreCase(getString(R.string.nav_item_changepassword))) {

            Intent intt = new Intent(MainActivity.this, ChangePasswordActivity.class);
            startActivity(intt);

        } else if (title.equalsIgnoreCase(getString(R.string.nav_item_faq))) {
            Intent intt = new Intent(MainActivity.this, PolicyActivity.class);
            intt.putExtra("Heading", getString(R.string.nav_item_faq));
            intt.putExtra("url", Constants.FAQURL);
            startActivity(intt);
        } else if (title.equalsIgnoreCase(getString(R.string.nav_item_terms))) {
            Intent intt = new Intent(MainActivity.this, PolicyActivity.class);
            intt.putExtra("Heading", getString(R.string.nav_item_terms));
            intt.putExtra("url", Constants.PrivacyURL);
            startActivity(intt);
        } else if (title.equalsIgnoreCase(getString(R.string.nav_item_contact))) {
            startActivity(new Intent(MainActivity.this, ContactUsActivity.class));
        } else if (title.equalsIgnoreCase(getString(R.string.nav_item_logout))) {
            LogoutDialog();
        }

        try {
            // Skips the replace when the chosen fragment is the same class as the one shown, for
            // example choosing My Account while MyAccount is displayed.
            if (fragment != null && !fragment.getClass().getSimpleName().equalsIgnoreCase(this.fragment.getClass().getSimpleName())) {
                this.fragment = fragment;
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container_body, fragment, fragment.getClass().getSimpleName());
                fragmentTransaction.commit();
            }
        } catch (Exception e) {
            // If the comparison above throws, the replace is done without the same-class check.
            this.fragment = fragment;
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container_body, fragment, fragment.getClass().getSimpleName());
            fragmentTransaction.commit();
        }

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. From any other fragment it returns to MyAccount and
        // highlights item 0. Only from MyAccount does it leave the activity.
        if (drawerFragment != null && drawerFragment.isDrawerOpen())
            drawerFragment.closeDrawer();
        else if (!fragment.getClass().getSimpleName().equals(MyAccount.class.getSimpleName())) {
            iniTView();
            drawerFragment.resetSelectedPosition(0);
        } else
            super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hides the soft keyboard on every touch while a view has focus, then dispatches the event
        // as usual.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        return super.dispatchTouchEvent(ev);
    }

    public void LogoutDialog() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                MainActivity.this);
        // The dialog cannot be cancelled from outside; Yes calls the logout API only when a
        // connection is present, and shows a snackbar otherwise.
        alertDialogBuilder.setMessage("Do you really want to Logout?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                if (NetConnection.checkInternetConnectionn(MainActivity.this)) {
                    Logout_API();
                } else {
                    Func.showSnackbar(findViewById(R.id.container_body), Constants.NO_INTERNET);
                }
            }
        });
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();

    }

    private void Logout_API() {
        try {
            RequestParams params = new RequestParams();
            // The server is given the user id and this device's id.
            params.put("user_Id", sp.getUserId());
            params.put("unique_device_id", Func.DeviceId(MainActivity.this));
            Func.LE("URL", params.toString());

            client.post(MainActivity.this, Constants.LogoutURL, params, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    // called before request is started
                    super.onStart();
                    dialog.setMessage("Logging out...");
                    dialog.show();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    dialog.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                    Func.LE("Logout Response", json.toString());
                    try {
                        // ResponseCode true wipes preferences, which also opens sign-in through
                        // clearpref. All notifications are then cancelled. False shows the
                        // server's MessageWhatHappen text.
                        if (json.getBoolean("ResponseCode")) {
                            clearpref();
                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.cancelAll();

                        } else {
                            Func.messageDialog(MainActivity.this, json.getString("MessageWhatHappen"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Dismissed here as well as in onFinish, so the progress dialog closes on
                    // failure.
                    dialog.dismiss();
                    Func.LE("responseString", responseString);
                    Func.LE("ERROR", throwable.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void Login() {
        Intent in = new Intent(MainActivity.this, SignInActivity.class);
        // CLEAR_TOP plus finish removes this screen, so back from sign-in does not return to it.
        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(in);
        finish();
    }

    public void BusinessTypeAPI() {
        RequestParams params = new RequestParams();
        // The request always sends list=2.
        params.put("list", "2");
        client.post(MainActivity.this, Constants.BusinessURL, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                super.onStart();
                dialog.setMessage("Syncing local database with live data....");
                dialog.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                Func.LE("FINISHED  api caLL", "");
                dialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {

                try {
                    Func.LE("onsuccess", json.toString());

                    if (json.getBoolean("ResponseCode")) {

                        // All four tables are emptied before any row is written. If parsing throws
                        // partway, the catch leaves the tables partly filled until the next sync.
                        businesstype.deleteAll(businesstype.class);
                        citytable.deleteAll(citytable.class);
                        localitytable.deleteAll(localitytable.class);
                        phonecode.deleteAll(phonecode.class);

                        // GetData1 feeds the business types and GetData the city data. Each
                        // Countriescode entry becomes one phonecode row from its id, name, iso and
                        // phonecode fields.
                        Func.parseBusinessData(json.getJSONArray("GetData1"));

                        Func.parseCityData(json.getJSONArray("GetData"));

                        JSONArray Countriescode = json.getJSONArray("Countriescode");
                        for (int i = 0; i < Countriescode.length(); i++) {
                            JSONObject jsonObject = Countriescode.getJSONObject(i);
                            new phonecode(jsonObject.getInt("id"), jsonObject.getString("name"), jsonObject.getString("iso"), jsonObject.getString("phonecode")).save();
                        }
                        Func.showSnackbar(findViewById(R.id.container_body), "Database Synced Successfully!!");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The three failure overloads handle plain-text, JSON object and JSON array error
                // bodies. Each one only logs the status and headers, and onFinish still closes the
                // dialog.
                Func.LE("onFailure", responseString + "/" + statusCode);
                if (headers != null && headers.length > 0)
                    for (int i = 0; i < headers.length; i++)
                        Func.LE("here", headers[i].getName() + "//" + headers[i].getValue());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Func.LE("onFailure", "/" + statusCode);
                if (headers != null && headers.length > 0)
                    for (int i = 0; i < headers.length; i++)
                        Func.LE("here", headers[i].getName() + "//" + headers[i].getValue());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                Func.LE("onFailure", "/" + statusCode);
                if (headers != null && headers.length > 0)
                    for (int i = 0; i < headers.length; i++)
                        Func.LE("here", headers[i].getName() + "//" + headers[i].getValue());
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        final MenuItem btn_sync = menu.findItem(R.id.btn_sync);
        final MenuItem btn_add = menu.findItem(R.id.btn_add);
        // Both buttons start hidden and at most one is shown. For example, position 1 with type
        // "1" shows add, position 1 with type "2" shows nothing, and position 3 shows sync.
        btn_sync.setVisible(false);
        btn_add.setVisible(false);
        if (position == 1 && !sp.getType().equalsIgnoreCase("2")) {
            btn_add.setVisible(true);
        } else if (position == 3) {
            btn_sync.setVisible(true);
        } else {
            btn_add.setVisible(false);
            btn_sync.setVisible(false);
        }
        return true;
    }

    public void clearpref() {
        try {
            sp.ClearAllData();
            // Login finishes this activity only when clearing did not throw first.
            Login();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.btn_sync:
                BusinessTypeAPI();
                break;
        }
        // Only the sync button is handled here; false is returned for every item.
        return false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The appOpen flag is true from each resume until destroy; pausing does not clear it.
        sp = new SharedPref(this);
        if (sp != null)
            sp.setAppOpen(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sp = new SharedPref(this);
        sp.setAppOpen(true);
    }

}
