/*
 * Exercises MainActivity's main screen under Robolectric: the My Account list and balances, the
 * empty and unknown-account states, the drawer items, sync of the lookup tables and log out. Tests
 * create data through registerUser and post, sign in, then poll with waitUntil on settled, which
 * treats the screen as ready once no dialog is showing, the top balance view is visible and the
 * phonecode table has rows. The main field holds the current test's activity and is reassigned in
 * each test. Drawer picks go through the list's own item click and then drain the main looper so
 * the resulting fragment or Intent can be checked.
 */
package com.privalin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privalin.Activity.MainActivity;
import com.privalin.Activity.NotificationActivity;
import com.privalin.Activity.SignInActivity;
import com.privalin.Database.businesstype;
import com.privalin.Database.citytable;
import com.privalin.Database.localitytable;
import com.privalin.Database.phonecode;
import com.privalin.Fragments.MyAccount;
import com.privalin.Fragments.Search;
import com.privalin.Fragments.SubUser;
import com.privalin.Util.SharedPref;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen with its drawer, My Account, sync and log out. */
public class MainScreenTest extends TestSupport {

    private MainActivity main;

    private void signInNew(String name) throws Exception {
        String phone = newPhone();
        registerUser(phone, "secret1", name);
        main = signIn(phone, "secret1").get();
        waitUntil(this::settled);
    }

    /** My Account has its reply, the lookup tables are filled and no sync or load is running. */
    private boolean settled() {
        // Any dialog still showing means the screen is not settled yet.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing())
                return false;
        View top = main.findViewById(R.id.top_view);
        // Phonecode rows stand for the lookup tables being filled. The sync test empties that
        // table, so this also waits for the sync to refill it.
        return top != null && top.getVisibility() == View.VISIBLE && phonecode.count(phonecode.class) > 0;
    }

    private ListView drawerList() {
        return (ListView) main.findViewById(R.id.list_drawer);
    }

    private void pick(int position) {
        ListView list = drawerList();
        // getView builds a fresh row to pass as the clicked view, so the click reaches the list's
        // item listener with a matching position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Idling the main looper runs posted fragment transactions and menu updates before the
        // caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean menuShows(int id) {
        MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(id);
        // A missing item and a hidden item both count as not shown.
        return item != null && item.isVisible();
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void myAccountShowsTheDaysSalesAndBothBalances() throws Exception {
        // Bala's account is the other party, and the first row is expected to show its shop name,
        // "Bala Traders".
        JSONObject seller = registerUser(newPhone(), "secret1", "Asha"), buyer = registerUser(newPhone(), "secret1", "Bala");
        for (String amount : new String[]{"1200", "300"}) {
            // Each request goes from the buyer's user id to the seller's business id and is then
            // accepted by the seller's user. The result is two completed sales, of 1200 and 300.
            JSONObject sent = post("shoppingNotification", "from_id", buyer.getString("id"),
                    "to_id", seller.getString("businessid"), "amount", amount);
            post("accep_decRequest", "request_id", sent.getJSONObject("GetData").getString("request_id"),
                    "user_id", seller.getString("id"), "status", "accepted");
        }
        main = signIn(seller.getString("phone"), "secret1").get();
        waitUntil(this::settled);

        assertEquals("MY ACCOUNT", text(main.findViewById(R.id.toolbar), R.id.toolbar_title));
        ListView list = (ListView) main.findViewById(R.id.list_my_account);
        ListAdapter rows = list.getAdapter();
        // One row for each accepted request.
        assertEquals(2, rows.getCount());
        View first = rows.getView(0, null, list), second = rows.getView(1, null, list);
        assertEquals("Bala Traders", text(first, R.id.txt_shope_name));
        assertEquals("Sale", text(first, R.id.txt_type));
        assertEquals("Today", text(first, R.id.txt_date));
        // Both rows fall on today, so only the first shows the date header and the second hides
        // it.
        assertEquals(View.VISIBLE, first.findViewById(R.id.line_date).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.line_date).getVisibility());

        View top = main.findViewById(R.id.top_view), bottom = main.findViewById(R.id.bottom_view);
        String month = new SimpleDateFormat("MMM-yyyy", Locale.ENGLISH).format(new Date());
        // The opening balance is dated the first of the current month; the month label here is
        // built with Locale.ENGLISH.
        assertEquals("Opening Balance on 1-" + month + ":", text(top, R.id.tv_balance_name));
        // Worked figures: the opening debit of 50000 minus the two sales (1200 + 300 = 1500) gives
        // the closing debit of 48500, while credit stays at 50000.
        assertEquals("Debit: 50000", text(top, R.id.tv_debit));
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals("Credit: 50000", text(bottom, R.id.tv_credit));
        assertEquals("Debit: 48500", text(bottom, R.id.tv_debit));
    }

    @Test
    public void withoutTransactionsTheBalanceShowsAndSearchOpensUntilBack() throws Exception {
        signInNew("Chitra");
        // An account with no transactions shows the no-data view and hides the closing balance,
        // yet the opening credit of 50000 still shows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.line_no_data).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.bottom_view).getVisibility());
        assertEquals("Credit: 50000", text(main.findViewById(R.id.top_view), R.id.tv_credit));

        main.findViewById(R.id.btn_search).performClick();
        waitUntil(() -> shown() instanceof Search);
        // Pressing back from Search must return to My Account rather than leave the activity.
        main.onBackPressed();
        waitUntil(() -> shown() instanceof MyAccount);
    }

    @Test
    public void anAccountTheServerNoLongerKnowsShowsNoDataAndNoSpinner() {
        SharedPref sp = new SharedPref(RuntimeEnvironment.getApplication());
        // Builds a signed-in, OTP-verified session for a user id the backend has not registered,
        // without going through sign-in.
        sp.setIsLogin(true);
        sp.setOtpverified("1");
        sp.setUserId("999999");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The unknown id shows up as a "No Data" toast.
        waitUntil(() -> "No Data".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(View.VISIBLE, main.findViewById(R.id.line_no_data).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.line_no_internet).getVisibility());
        // After the failed reply, no dialog is left showing and the no-internet view stays hidden.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));
    }

    @Test
    public void drawerListsItsItemsAndSwitchesTheScreen() throws Exception {
        signInNew("Deepa");
        // This order fixes the drawer indexes used below: 1 sub user, 2 notifications, 3 search, 4
        // sync, 5 change password, 6 FAQ, 8 contact and 9 log out.
        int[] titles = {R.string.nav_item_my_account, R.string.nav_item_add_sub_user, R.string.nav_item_notifications,
                R.string.nav_item_search, R.string.nav_item_sync, R.string.nav_item_changepassword, R.string.nav_item_faq,
                R.string.nav_item_terms, R.string.nav_item_contact, R.string.nav_item_logout};
        assertEquals(titles.length, drawerList().getAdapter().getCount());
        for (int i = 0; i < titles.length; i++)
            assertEquals(main.getString(titles[i]), drawerList().getAdapter().getItem(i));

        pick(1);
        // Sub user shows the add action in the toolbar menu; switching to Search must hide it and
        // show sync instead.
        waitUntil(() -> shown() instanceof SubUser && menuShows(R.id.btn_add));
        pick(3);
        waitUntil(() -> shown() instanceof Search && menuShows(R.id.btn_sync) && !menuShows(R.id.btn_add));
        pick(2);
        // Notifications starts a separate activity rather than swapping the fragment.
        assertEquals(NotificationActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void drawerSyncReplacesTheLookupTables() throws Exception {
        signInNew("Eshan");
        // The extra business type must disappear after the sync, and with the phonecode table
        // empty, settled waits until the sync has refilled it.
        new businesstype(99, "Stale").save();
        phonecode.deleteAll(phonecode.class);

        pick(4);
        waitUntil(this::settled);

        // The backend's own lookup reply supplies the expected counts.
        JSONObject reply = post("getBusinessTypes", "list", "2");
        // Equal counts, together with the absence of any "Stale" row, show the table was replaced
        // rather than appended to.
        assertEquals(reply.getJSONArray("GetData1").length(), businesstype.count(businesstype.class));
        for (businesstype type : businesstype.listAll(businesstype.class))
            assertFalse(type.getBusinessname().equals("Stale"));
        assertEquals(reply.getJSONArray("GetData").length(), citytable.count(citytable.class));
        assertTrue(localitytable.count(localitytable.class) > 0);
        assertEquals(reply.getJSONArray("Countriescode").length(), phonecode.count(phonecode.class));
    }

    @Test
    public void logoutEndsOnSignInWithTheSessionCleared() throws Exception {
        signInNew("Farah");
        SharedPref sp = new SharedPref(main);
        assertTrue(sp.getLogin());

        // Log out asks for confirmation before it acts.
        pick(9);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(main::isFinishing);

        assertEquals(SignInActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertFalse(sp.getLogin());
        // After log out the stored user id reads as empty and getLogin is false.
        assertEquals("", sp.getUserId());
    }
}
