/*
 * Tests the business search under Robolectric. Each test first makes verified businesses with
 * chosen type, city and locality codes. search then signs a new asker in, picks the same codes on
 * the Search screen's spinners and opens SearchResultActivity from the intent that screen starts.
 * Rows are singled out by typing a business's unique phone into the result screen's filter, which
 * leaves that business as row 0. Request checks read the asker's requests back through requestsOf.
 * search stores the asker in a field, so it must run before anything reads asker.
 */
package com.privalin;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.privalin.Activity.MainActivity;
import com.privalin.Activity.SearchResultActivity;
import com.privalin.Database.businesstype;
import com.privalin.Database.citytable;
import com.privalin.Database.localitytable;
import com.privalin.Database.phonecode;
import com.privalin.Models.BusinessSearch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import shopbackend.ShopBackend;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Searching businesses, the result list, and asking a business for an amount. */
public class SearchTest extends TestSupport {

    /**
     * Set by search to the user it signs in and null until then; tests use it to check that the
     * asker is not listed and to read the requests it sent.
     */
    private JSONObject asker;

    @Test
    public void searchListsMatchingBusinessesOnlyAndTheFilterNarrowsThem() throws Exception {
        // Only match has type 1, city 1 and locality 1; otherLocality and otherType each differ in
        // one code, and otherCity differs in city and locality.
        JSONObject match = business("1", "1", "1");
        JSONObject otherLocality = business("1", "1", "2");
        JSONObject otherType = business("2", "1", "1");
        JSONObject otherCity = business("1", "2", "0");
        SearchResultActivity result = search(1, 1, 1);

        List<String> listed = names(result);
        assertTrue(listed.contains(match.getString("fullname")));
        // The asker must not appear in the results either.
        for (JSONObject left : new JSONObject[]{asker, otherLocality, otherType, otherCity})
            assertFalse(left.getString("fullname"), listed.contains(left.getString("fullname")));

        // Filtering by match's phone leaves exactly one row, and tapping btn_search afterwards
        // brings the full result count back.
        filter(result, match.getString("phone"));
        assertEquals(1, list(result).getAdapter().getCount());
        result.findViewById(R.id.btn_search).performClick();
        assertEquals(listed.size(), list(result).getAdapter().getCount());
    }

    @Test
    public void refreshKeepsTheLocality() throws Exception {
        business("1", "1", "1");
        SearchResultActivity result = search(1, 1, 1);
        // These two businesses are added after the result screen has loaded, so only the refresh
        // can bring in the same-locality one.
        JSONObject sameLocality = business("1", "1", "1");
        JSONObject otherLocality = business("1", "1", "2");

        SwipeRefreshLayout swipe = result.findViewById(R.id.swipe_refresh_layout);
        // Reaches SwipeRefreshLayout's private listener so the refresh can be triggered without a
        // gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // optString keeps the lambda free of the checked JSONException that getString declares.
        waitUntil(() -> names(result).contains(sameLocality.optString("fullname")));
        // otherLocality staying out shows the refresh reused locality 1, and the indicator must
        // have stopped.
        assertFalse(names(result).contains(otherLocality.getString("fullname")));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void anExpandedRowCallsTheBusiness() throws Exception {
        JSONObject shop = business("1", "1", "1");
        SearchResultActivity result = search(1, 1, 1);
        filter(result, shop.getString("phone"));

        // Tapping lin_main toggles the expanded part: the first tap shows lin_expand and the
        // second hides it, with the looper idled before each check.
        row(result).findViewById(R.id.lin_main).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, row(result).findViewById(R.id.lin_expand).getVisibility());
        row(result).findViewById(R.id.lin_main).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, row(result).findViewById(R.id.lin_expand).getVisibility());

        // With CALL_PHONE granted, tapping the contact must start an ACTION_CALL intent whose data
        // ends with the shop's phone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        row(result).findViewById(R.id.txt_user_contact).performClick();
        Intent call = nextStarted(result);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertTrue(call.getData().toString(), call.getData().toString().endsWith(shop.getString("phone")));
    }

    @Test
    public void aRequestIsRecorded() throws Exception {
        JSONObject shop = business("1", "1", "1");
        SearchResultActivity result = search(1, 1, 1);
        Dialog request = openRequest(result, shop);

        ((EditText) request.findViewById(R.id.amountET)).setText("1200");
        request.findViewById(R.id.sendBT).performClick();
        // The send completes after the click returns, so the test waits for the success message
        // and then checks that the request dialog was dismissed.
        waitUntil(() -> "request sent successfully".equals(latestMessage()));
        assertFalse(request.isShowing());

        JSONArray sent = requestsOf(asker);
        assertEquals(1, sent.length());
        assertEquals("1200", sent.getJSONObject(0).getString("amount"));
        assertEquals(shop.getString("businessid"), sent.getJSONObject(0).getString("businessid"));
        // A newly sent request shows status "0" in the list.
        assertEquals("0", sent.getJSONObject(0).getString("status"));
    }

    @Test
    public void anAmountOverEitherLimitShowsItsErrorAndSendsNothing() throws Exception {
        // the shop sells 30000 to another business first, leaving 20000 of its 50000 sales limit
        JSONObject shop = business("1", "1", "1");
        JSONObject buyer = business("1", "1", "1");
        post("shoppingNotification", "from_id", buyer.getString("id"), "to_id", shop.getString("businessid"), "amount", "30000");
        // The buyer has only this one request, so index 0 gives the id the shop accepts.
        String requestId = requestsOf(buyer).getJSONObject(0).getString("request_id");
        assertTrue(post("accep_decRequest", "request_id", requestId, "user_id", shop.getString("id"), "status", "accepted")
                .getBoolean("ResponseCode"));

        SearchResultActivity result = search(1, 1, 1);
        Dialog request = openRequest(result, shop);
        EditText amount = request.findViewById(R.id.amountET);
        TextInputLayout layout = request.findViewById(R.id.amount_layout);

        amount.setText("60000");
        request.findViewById(R.id.sendBT).performClick();
        // 60000 is over both the asker's 50000 credit and the shop's remaining 20000, and the
        // credit error is the one shown.
        assertEquals("Exceeds your credit limit...", String.valueOf(layout.getError()));
        amount.setText("30000");
        request.findViewById(R.id.sendBT).performClick();
        // 30000 fits the asker's 50000 credit but not the shop's remaining 20000, so the error
        // names the shop's debit limit.
        assertEquals("Exceeds " + shop.getString("fullname") + "'s debit limit", String.valueOf(layout.getError()));
        amount.setText("");
        request.findViewById(R.id.sendBT).performClick();
        // An empty amount gets its own error text.
        assertEquals("Enter Valid Amount", String.valueOf(layout.getError()));

        shadowOf(getMainLooper()).idle();
        assertTrue(request.isShowing());
        // After idling, the dialog is still open and the asker has no requests, so none of the
        // three taps recorded one.
        assertEquals(0, requestsOf(asker).length());
    }

    /** A verified main user of that business type, city and locality. */
    private static JSONObject business(String type, String city, String area) throws Exception {
        // Each business gets a fresh phone, which also makes its full name and shop name distinct
        // and lets filter pick it out.
        String phone = newPhone();
        JSONObject reply = post("signup", "fullname", "Owner " + phone, "email", "", "password", "secret", "fb_id", "",
                "phone", phone, "phonecode", "+91", "signup_type", "email", "business_type", type,
                "business_name", "Shop " + phone, "address", "2 Bazaar Lane", "city", city, "area", area, "token_id", "");
        String id = reply.getJSONObject("GetData").getString("id");
        // Verifies the signup with the code that ShopBackend.lastCode reports for that phone, and
        // ResponseCode must be true.
        assertTrue(post("verify", "user_id", id, "otp", ShopBackend.lastCode(phone)).getBoolean("ResponseCode"));
        return reply.getJSONObject("GetData");
    }

    /** Signs a new asker in, chooses the type, city and locality on the Search screen and opens its result. */
    private SearchResultActivity search(int type, int city, int locality) throws Exception {
        String phone = newPhone();
        asker = registerUser(phone, "secret", "Asker " + phone);
        MainActivity main = signIn(phone, "secret").get();
        // Waits until the phonecode table has rows before the Search view is opened.
        waitUntil(() -> phonecode.listAll(phonecode.class).size() > 0);
        main.searchView();
        shadowOf(getMainLooper()).idle();

        View search = main.fragment.getView();
        // Type, city and locality are chosen in that order, each by matching the item's id; choose
        // idles after each selection, so its listener has run before the next spinner is read.
        choose(search.findViewById(R.id.sp_business), o -> ((businesstype) o).getBusinessid() == type);
        choose(search.findViewById(R.id.spinner_city), o -> ((citytable) o).getcityid() == city);
        choose(search.findViewById(R.id.spinner_locality), o -> ((localitytable) o).getLocalityid() == locality);
        search.findViewById(R.id.btn_search).performClick();
        // The result screen is built from the intent that btn_search started, so it gets the
        // chosen codes.
        return Robolectric.buildActivity(SearchResultActivity.class, nextStarted(main)).setup().get();
    }

    private static void choose(Spinner spinner, Predicate<Object> which) {
        // Scans the items in order and selects the first match; if none matches, for example
        // because the spinner was never filled, fail stops the test.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (which.test(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        fail("no such choice");
    }

    private static Dialog openRequest(SearchResultActivity result, JSONObject shop) throws Exception {
        // Filtering by the shop's unique phone makes it row 0, and the row must be expanded
        // through lin_main before btn_request can be tapped.
        filter(result, shop.getString("phone"));
        row(result).findViewById(R.id.lin_main).performClick();
        shadowOf(getMainLooper()).idle();
        row(result).findViewById(R.id.btn_request).performClick();
        // Whatever dialog was shown last, which is the request dialog if the tap opened one.
        return ShadowDialog.getLatestDialog();
    }

    private static void filter(SearchResultActivity result, String text) {
        ((EditText) result.findViewById(R.id.edt_search)).setText(text);
        // Idling runs whatever the text change posted, so the list is already filtered when a
        // caller reads it.
        shadowOf(getMainLooper()).idle();
    }

    private static ListView list(SearchResultActivity result) {
        return result.findViewById(R.id.business_list);
    }

    private static View row(SearchResultActivity result) {
        // The first row on screen, so callers filter first to make it the wanted business; it is
        // null if the list has no laid-out rows.
        return list(result).getChildAt(0);
    }

    private static List<String> names(SearchResultActivity result) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list(result).getAdapter().getCount(); i++)
            names.add(((BusinessSearch) list(result).getAdapter().getItem(i)).getName());
        return names;
    }

    private static String latestMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when there is no dialog, when it is hidden or when it has no message view, so
        // waitUntil can poll this before any dialog exists.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** The requests that the user's business sent or got, newest first. */
    private static JSONArray requestsOf(JSONObject user) throws Exception {
        // optJSONArray gives null when GetData is missing or not an array; that becomes an empty
        // array, so length 0 means no requests.
        JSONArray all = post("listnotifications", "user_id", user.getString("id")).optJSONArray("GetData");
        return all == null ? new JSONArray() : all;
    }
}
