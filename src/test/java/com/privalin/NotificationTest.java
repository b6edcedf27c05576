/*
 * Drives the requests screen under Robolectric. Each test registers users, creates requests
 * between them with post, opens NotificationActivity and checks the SentNotificationsFragment list
 * against what the server reports. Answering or rating goes through clickRow, which builds the
 * APICallActivity that a row tap started for a result. handBack then delivers that activity's
 * result back to the screen. Rows are compared as "shop name|type|status" strings, and waitUntil
 * covers the loads that finish after a call returns. request, requests, rows and handBack are
 * package-visible and PushTest reuses them.
 */
package com.privalin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.privalin.Activity.APICallActivity;
import com.privalin.Activity.MainActivity;
import com.privalin.Activity.NotificationActivity;
import com.privalin.Fragments.SentNotificationsFragment;
import com.privalin.Models.NotificationModel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The requests list, answering and rating a request. */
public class NotificationTest extends TestSupport {

    @Test
    public void listShowsSentAndReceivedRequestsAndRefreshes() throws Exception {
        String phone = newPhone();
        JSONObject me = registerUser(phone, "secret1", "Mira");
        JSONObject seller = registerUser(newPhone(), "secret1", "Sol");
        JSONObject buyer = registerUser(newPhone(), "secret1", "Bela");
        // Mira sends 700 to Sol's business and Bela sends 300 to Mira's, so Mira's list should
        // hold one Purchase and one Sale, both Pending.
        request(me, seller, "700");
        request(buyer, me, "300");

        MainActivity main = signIn(phone, "secret1").get();
        // Drawer position 2 with the notifications title starts the requests screen, and the
        // screen is built from the intent main actually started, so the real navigation path is
        // exercised.
        main.onDrawerItemSelected(null, 2, main.getString(R.string.nav_item_notifications));
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, nextStarted(main)).setup().get();
        ListView list = requests(screen);
        // The adapter stays null until the first load returns, so both conditions are checked; a
        // count of 2 means both requests arrived.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertTrue(rows(list).contains("Sol Traders|Purchase|Pending"));
        assertTrue(rows(list).contains("Bela Traders|Sale|Pending"));

        // This third request is created after the list has loaded, so only a refresh can bring it
        // in.
        request(registerUser(newPhone(), "secret1", "Dev"), me, "50");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) fragment(screen).getView().findViewById(R.id.swipe_refresh_layout);
        // mListener is SwipeRefreshLayout's private listener field; calling its onRefresh directly
        // does what a pull gesture would, and getDeclaredField throws NoSuchFieldException if the
        // support library names the field differently.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The test also waits for the refresh indicator to stop, which checks that the fragment
        // ends the refresh once the reload is in.
        waitUntil(() -> list.getAdapter().getCount() == 3 && !swipe.isRefreshing());
        // The newest request comes first, so Dev's Sale takes row 0.
        assertEquals("Dev Traders|Sale|Pending", rows(list).get(0));
    }

    @Test
    public void acceptingARequestCompletesItAndMovesTheAmount() throws Exception {
        String phone = newPhone();
        JSONObject me = registerUser(phone, "secret1", "Omar");
        JSONObject buyer = registerUser(newPhone(), "secret1", "Pia");
        request(buyer, me, "1000");

        NotificationActivity screen = open(phone);
        ListView list = requests(screen);
        APICallActivity answer = clickRow(screen, list, 0);
        answer.findViewById(R.id.btn_accept).performClick();
        // The answer screen finishes only after the accept succeeds, and only then is its result
        // ready to hand back.
        waitUntil(answer::isFinishing);
        handBack(screen, answer);

        assertEquals("Pia Traders|Sale|Completed", rows(list).get(0));
        // Pia asked Omar's business for 1000, so Omar's debit balance and Pia's credit balance
        // each fall from 50000 to 49000.
        assertEquals("49000", post("myaccount", "user_id", me.getString("id")).getString("closing_debit_balance"));
        assertEquals("49000", post("myaccount", "user_id", buyer.getString("id")).getString("closing_credit_balance"));
    }

    @Test
    public void answeringARequestNoLongerPendingShowsTheRefusal() throws Exception {
        String phone = newPhone();
        JSONObject me = registerUser(phone, "secret1", "Ravi");
        JSONObject buyer = registerUser(newPhone(), "secret1", "Sara");
        String id = request(buyer, me, "200");

        NotificationActivity screen = open(phone);
        ListView list = requests(screen);
        APICallActivity answer = clickRow(screen, list, 0);
        // The request is declined directly through post after the answer screen opened, so the
        // later accept tap meets a request that is no longer pending.
        post("accep_decRequest", "request_id", id, "user_id", me.getString("id"), "status", "decline");
        answer.findViewById(R.id.btn_accept).performClick();
        // The refusal shows as a dialog once the server answers; checking isShowing avoids reading
        // a stale dialog from earlier.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        Dialog refusal = ShadowDialog.getLatestDialog();
        assertEquals("This request has already been answered", ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
        assertFalse(answer.isFinishing());
        // The answer screen stays open and Sara's credit balance keeps its 50000, so no amount
        // moved.
        assertEquals("50000", post("myaccount", "user_id", buyer.getString("id")).getString("closing_credit_balance"));
    }

    @Test
    public void ratingACompletedPurchaseStoresTheRating() throws Exception {
        String phone = newPhone();
        JSONObject me = registerUser(phone, "secret1", "Tara");
        JSONObject seller = registerUser(newPhone(), "secret1", "Umar");
        String id = request(me, seller, "400");
        // The seller accepts first, so Tara's row is a completed purchase and tapping it opens the
        // rating form.
        post("accep_decRequest", "request_id", id, "user_id", seller.getString("id"), "status", "accepted");

        NotificationActivity screen = open(phone);
        ListView list = requests(screen);
        APICallActivity rate = clickRow(screen, list, 0);
        ((RatingBar) rate.findViewById(R.id.rating_bar)).setRating(4);
        ((TextView) rate.findViewById(R.id.edt_review)).setText("Quick delivery");
        rate.findViewById(R.id.btn_submit).performClick();
        waitUntil(rate::isFinishing);
        handBack(screen, rate);

        // Tara has only this one request, so entry 0 is it; the server returns the rating as the
        // string "4".
        JSONObject entry = post("listnotifications", "user_id", me.getString("id")).getJSONArray("GetData").getJSONObject(0);
        assertEquals("4", entry.getString("rating"));
        assertEquals("Quick delivery", entry.getString("review"));
        // A fresh row view from the adapter must show the same rating and review after the result
        // has been handed back.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(4f, ((RatingBar) row.findViewById(R.id.rating)).getRating(), 0f);
        assertEquals("Quick delivery", ((TextView) row.findViewById(R.id.txt_review)).getText().toString());
    }

    /** Sends a request from one user to another's business through the stand-in; returns its id. */
    static String request(JSONObject from, JSONObject to, String amount) throws Exception {
        // from_id is the sender's user id but to_id is the receiver's business id; a false
        // ResponseCode fails the test with the whole reply as its message.
        JSONObject reply = post("shoppingNotification", "from_id", from.getString("id"), "to_id", to.getString("businessid"), "amount", amount);
        assertTrue(reply.toString(), reply.getBoolean("ResponseCode"));
        return reply.getJSONObject("GetData").getString("request_id");
    }

    /** Signs in and opens the notifications screen as the drawer does; waits for its first load. */
    static NotificationActivity open(String phone) {
        // Only the signed-in session is needed here; the activity that signIn builds is not used.
        signIn(phone, "secret1");
        // These extras match the drawer-opened case, whereas PushTest's tapped notification
        // carries the pushed request instead.
        Intent intent = new Intent().putExtra("type", 0).putExtra("action", "NoAction").putExtra("details", "");
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        ListView list = requests(screen);
        // A non-null adapter marks the first load as done, so callers can read or click rows.
        waitUntil(() -> list.getAdapter() != null);
        return screen;
    }

    static SentNotificationsFragment fragment(NotificationActivity screen) {
        // Looks through the attached fragments for the requests tab; if the screen has none, it
        // fails with an AssertionError instead of returning null.
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (f instanceof SentNotificationsFragment)
                return (SentNotificationsFragment) f;
        throw new AssertionError("no requests tab");
    }

    static ListView requests(NotificationActivity screen) {
        // This needs the fragment's view, so it works only after the activity has been set up.
        return (ListView) fragment(screen).getView().findViewById(R.id.receive_notif_list);
    }

    /** Each row as "shop name|type|status". */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // getView with a null convertView inflates a new row each time, so the texts reflect the
        // adapter's current data rather than a recycled view.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.txt_shope_name) + "|" + text(row, R.id.txt_type) + "|" + text(row, R.id.txt_status));
        }
        return rows;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps a row and opens the APICallActivity that it asks for. */
    static APICallActivity clickRow(NotificationActivity screen, ListView list, int position) {
        // The view, the position and an id (here the position again) are what the list's item
        // click listener receives.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Robolectric only records the intent the tap started for a result; building
        // APICallActivity from that same intent lets handBack match it to its request later.
        return Robolectric.buildActivity(APICallActivity.class, shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
    }

    /** Gives the answer screen's result to the screen that asked for it. */
    static void handBack(Activity screen, APICallActivity answer) {
        // An answer screen must finish with RESULT_OK and a NotificationModel under "Notify";
        // anything else fails the test here.
        assertEquals(Activity.RESULT_OK, shadowOf(answer).getResultCode());
        Intent result = shadowOf(answer).getResultIntent();
        assertTrue(result.getSerializableExtra("Notify") instanceof NotificationModel);
        // receiveResult finds the request code that screen used when it started this intent, so
        // answer.getIntent() must be that started intent itself.
        shadowOf(screen).receiveResult(answer.getIntent(), shadowOf(answer).getResultCode(), result);
    }
}
