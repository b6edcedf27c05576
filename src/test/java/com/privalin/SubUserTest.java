/*
 * Exercises the sub-user list and the add, edit and top-up screens it opens, against the backend
 * running in the same JVM. openSubUsers must run first: it registers a fresh main user, optionally
 * posts one sub user straight to the backend, signs in and opens the list from the drawer, filling
 * the shared fields phone, user and main. A button on the list then asks main to open a screen for
 * a result. started builds that screen from the recorded intent and keeps the request, which
 * acceptAndReturn uses to hand the screen's result back to main. Each test ends by reading the
 * list rows and asking the backend directly for credits and stored sub users.
 */
package com.privalin;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privalin.Activity.AddLimitSubuserActivity;
import com.privalin.Activity.AddSubUserActivity;
import com.privalin.Activity.MainActivity;
import com.privalin.Fragments.SubUser;
import com.privalin.Util.ErrorMes;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sub-user list, and adding, editing and topping up sub users from it. */
public class SubUserTest extends TestSupport {

    /**
     * The main user's number; mainCredit signs in with it and "secret1" to read the current
     * credit.
     */
    private String phone;
    /**
     * The signup reply's GetData, whose businessid selects this business's sub users at the
     * backend.
     */
    private JSONObject user;
    private MainActivity main;
    /** What the main screen was last asked to open for a result. */
    private ShadowActivity.IntentForResult request;

    /** A signed-in main user (credit 50000) with the sub-user screen open from the drawer. */
    private void openSubUsers(String... subUser) throws Exception {
        // Every new main user starts at the backend with 50000 credit, which the credit checks
        // below count from.
        phone = newPhone();
        user = registerUser(phone, "secret1", "Meera");
        if (subUser.length > 0) {
            // subUser holds a name, then an amount; the amount comes out of the main user's
            // credit, and debit_balance "0" leaves the sub user without the sales right.
            JSONObject reply = post("subusersSignup", "fullname", subUser[0], "phone", newPhone(), "phonecode", "+91",
                    "businessid", user.getString("businessid"), "credit_balance", subUser[1], "debit_balance", "0");
            // The reply is the assertion message, so a refused seed shows the backend's reason.
            assertTrue(reply.toString(), reply.getBoolean("ResponseCode"));
        }
        main = signIn(phone, "secret1").get();
        // Drawer position 1, with the label of the add-sub-user item, selects the sub-user screen.
        main.onDrawerItemSelected(null, 1, main.getString(R.string.nav_item_add_sub_user));
        // The list counts as loaded once it has an adapter or the no-data line shows; the backend
        // answers an empty list as success, so either outcome is normal.
        waitUntil(() -> main.fragment instanceof SubUser && main.findViewById(R.id.add_subuserlist) != null
                && (list().getAdapter() != null || main.findViewById(R.id.line_no_data_subuser).getVisibility() == View.VISIBLE));
    }

    private ListView list() {
        return main.findViewById(R.id.add_subuserlist);
    }

    private View row(int i) {
        return list().getAdapter().getView(i, null, list());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /** Starts the screen that the main screen was asked to open for a result. */
    private <T extends Activity> T started(Class<T> type) {
        // This consumes the recorded request, so each call sees the next screen main asked for.
        request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        // A request made from a support Fragment carries the fragment's index in its upper 16
        // bits, so only the low 16 bits are compared with 100.
        assertEquals(100, request.requestCode & 0xffff);
        // Built from the very intent main sent, so whatever extras it carried reach the screen.
        return Robolectric.buildActivity(type, request.intent).setup().get();
    }

    /** Accepts the yes/no dialog, waits for the screen to finish and hands its result back. */
    private void acceptAndReturn(Activity screen) {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_accept).performClick();
        // The wait runs the main looper, giving the backend's reply time to arrive before the
        // screen finishes.
        waitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Robolectric does not link separately built activities, so the result is handed to main
        // by hand; the checks that follow expect main to have refreshed its list from it.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
    }

    private long mainCredit() throws Exception {
        // A fresh login reply carries the main user's credit_balance as the backend holds it now,
        // apart from anything the screen shows.
        return post("login", "phone", phone, "password", "secret1").getJSONObject("GetData").getLong("credit_balance");
    }

    @Test
    public void addsASubUserWithPartOfTheCredit() throws Exception {
        openSubUsers();
        // A fresh business has no sub users, so the no-data line shows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.line_no_data_subuser).getVisibility());
        main.findViewById(R.id.btn_search).performClick();
        AddSubUserActivity add = started(AddSubUserActivity.class);
        String subPhone = newPhone();
        type(add, R.id.edt_subuser_name, "Ravi");
        type(add, R.id.edt_subuser_numbers, subPhone);
        type(add, R.id.et_max_purchase_limit, "1200");
        add.findViewById(R.id.btn_add_sub_users).performClick();
        // The confirming dialog shows the amount with the rupee sign before anything is sent.
        assertEquals("\u20B9 1200", dialogText(R.id.tv_amount));
        acceptAndReturn(add);

        assertEquals(1, list().getAdapter().getCount());
        assertEquals(View.VISIBLE, list().getVisibility());
        assertEquals("Ravi", text(row(0), R.id.txt_subuser_name));
        assertEquals(subPhone, text(row(0), R.id.txt_subuser_number));
        assertEquals("\u20B9 1200", text(row(0), R.id.txt_subuser_limit));
        // rd_yes was never pressed, so the sub user has no sales right.
        assertEquals("No", text(row(0), R.id.txt_sales_right));
        // 50000 less the 1200 handed to Ravi leaves 48800.
        assertEquals(48800, mainCredit());
    }

    @Test
    public void addRefusesAnAmountOverTheCreditAndAMissingLimitOrRight() throws Exception {
        openSubUsers();
        main.findViewById(R.id.btn_search).performClick();
        AddSubUserActivity add = started(AddSubUserActivity.class);
        type(add, R.id.edt_subuser_name, "Asha");
        type(add, R.id.edt_subuser_numbers, newPhone());
        add.findViewById(R.id.btn_add_sub_users).performClick();
        assertEquals(ErrorMes.EValLimit, text(add, R.id.txt_limiterror));
        assertEquals(View.VISIBLE, add.findViewById(R.id.txt_limiterror).getVisibility());

        // 50001 is one more than the 50000 credit.
        type(add, R.id.et_max_purchase_limit, "50001");
        add.findViewById(R.id.btn_add_sub_users).performClick();
        // The expected text differs in case from the backend's own "Exceeds your credit limit.",
        // so the dialog is not showing that reply as sent.
        assertEquals("Exceeds your Credit Limit.", dialogText(android.R.id.message));
        assertEquals(50000, mainCredit());
        assertEquals(0, post("listSubuser", "bussiness_id", user.getString("businessid")).getJSONArray("GetData").length());
    }

    @Test
    public void editGivesTheSalesRightWithoutMovingCredit() throws Exception {
        // Seeds Kiran with 1000, leaving the main user 49000.
        openSubUsers("Kiran", "1000");
        assertEquals("\u20B9 1000", text(row(0), R.id.txt_subuser_limit));
        row(0).findViewById(R.id.btn_edit).performClick();
        AddSubUserActivity edit = started(AddSubUserActivity.class);
        assertEquals("Kiran", text(edit, R.id.edt_subuser_name));
        assertEquals("1000", text(edit, R.id.et_max_purchase_limit));
        assertFalse(edit.findViewById(R.id.edt_subuser_numbers).isEnabled());

        type(edit, R.id.edt_subuser_name, "Kiran Rao");
        // An emptied limit together with the sales right leads to the question about creating the
        // sub user with the sales right only.
        type(edit, R.id.et_max_purchase_limit, "");
        edit.findViewById(R.id.rd_yes).performClick();
        edit.findViewById(R.id.btn_add_sub_users).performClick();
        assertEquals("Do you really want to create sub user with Sales Right only?",
                dialogText(R.id.tv_message));
        acceptAndReturn(edit);

        assertEquals(1, list().getAdapter().getCount());
        assertEquals("Kiran Rao", text(row(0), R.id.txt_subuser_name));
        assertEquals("Yes", text(row(0), R.id.txt_sales_right));
        // The limit stays at 1000 because the backend moves credit only when an update carries an
        // amount above 0.
        assertEquals("\u20B9 1000", text(row(0), R.id.txt_subuser_limit));
        JSONObject stored = post("listSubuser", "bussiness_id", user.getString("businessid")).getJSONArray("GetData").getJSONObject(0);
        assertEquals("Kiran Rao", stored.getString("fullname"));
        // debit_flag 1 is the sales right given by rd_yes.
        assertEquals(1, stored.getInt("debit_flag"));
        // 50000 less the 1000 at set-up; the edit moved nothing.
        assertEquals(49000, mainCredit());
    }

    @Test
    public void addLimitRefusesMoreThanTheCreditThenTopsUp() throws Exception {
        // Seeds Sunil with 1000, leaving 49000 to give.
        openSubUsers("Sunil", "1000");
        row(0).findViewById(R.id.btn_add_limit).performClick();
        AddLimitSubuserActivity addLimit = started(AddLimitSubuserActivity.class);
        assertEquals(View.GONE, addLimit.findViewById(R.id.ll_max_limit).getVisibility());
        assertEquals("Sunil", text(addLimit, R.id.edt_subuser_name));

        // Keeping the latest dialog lets the refusals below prove, through assertSame, that no
        // confirming dialog opened.
        Dialog before = ShadowDialog.getLatestDialog();
        // 60000 is more than the 49000 left, so the screen refuses with EExceedLimit and the
        // credit stays put.
        type(addLimit, R.id.et_max_purchase_limit, "60000");
        addLimit.findViewById(R.id.btn_add_sub_users).performClick();
        assertEquals(ErrorMes.EExceedLimit, text(addLimit, R.id.txt_limiterror));
        assertEquals(View.VISIBLE, addLimit.findViewById(R.id.txt_limiterror).getVisibility());
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals(49000, mainCredit());

        // "00" is zero, which is refused as ELimit rather than as an amount over the credit.
        type(addLimit, R.id.et_max_purchase_limit, "00");
        addLimit.findViewById(R.id.btn_add_sub_users).performClick();
        assertEquals(ErrorMes.ELimit, text(addLimit, R.id.txt_limiterror));
        assertSame(before, ShadowDialog.getLatestDialog());

        type(addLimit, R.id.et_max_purchase_limit, "500");
        // 500 fits within the 49000, so the confirming dialog opens this time.
        addLimit.findViewById(R.id.btn_add_sub_users).performClick();
        acceptAndReturn(addLimit);
        // updateSubuser moves the amount from main to sub user: 1000 + 500 = 1500 on the row, and
        // 49000 − 500 = 48500 left for the main user.
        assertEquals("\u20B9 1500", text(row(0), R.id.txt_subuser_limit));
        assertEquals(48500, mainCredit());
        JSONArray stored = post("listSubuser", "bussiness_id", user.getString("businessid")).getJSONArray("GetData");
        // The credit stored at the backend agrees with the row.
        assertEquals(1500, stored.getJSONObject(0).getInt("credit_balance"));
    }
}
