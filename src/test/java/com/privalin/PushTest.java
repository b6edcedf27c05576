/*
 * Simulates pushes by broadcasting the GCM receive intent, then running the service that the
 * receiver started, and checks what each action leads to. Depending on the action, that means
 * stored balances, a local broadcast, posted notifications, changes to an open MainActivity, or a
 * cleared session. push is the single entry point for every test. It idles the main looper only
 * before the service runs, so anything the service posts later needs another idle or a waitUntil.
 * The request test borrows NotificationTest's helpers to follow a pushed request from the
 * notification into the answer screen and back.
 */
package com.privalin;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privalin.Activity.APICallActivity;
import com.privalin.Activity.GcmIntentService;
import com.privalin.Activity.MainActivity;
import com.privalin.Activity.NotificationActivity;
import com.privalin.Activity.SignInActivity;
import com.privalin.Util.SharedPref;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push reaches GcmBroadcastReceiver, which hands it to GcmIntentService. */
public class PushTest extends TestSupport {

    /**
     * The Robolectric application, through which broadcasts, started services, shared preferences
     * and the notification manager are all reached.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Broadcasts the push as GCM does and runs the service that the receiver started. */
    private void push(String action, String message, String details) {
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message", message).putExtra("action", action).putExtra("details", details));
        // The broadcast is delivered on the main looper, so idling it runs the receiver before the
        // test looks for the started service.
        shadowOf(Looper.getMainLooper()).idle();
        // If the receiver started nothing this is null and the next line throws; otherwise the
        // started class must be GcmIntentService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run a started service by itself; create followed by handleIntent
        // runs the service's intent handling synchronously on the test thread.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
    }

    private List<Notification> notifications() {
        // Every notification posted so far in this test, as recorded by the shadow
        // NotificationManager.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void limitUpdatedStoresTheBalancesAndNotifies() {
        SharedPref sp = new SharedPref(app);
        sp.setIsLogin(true);
        // The starting value that the push must overwrite with 65000.
        sp.setCredit_balance("50000");
        List<Intent> updates = new ArrayList<>();
        // Collects the local "com.limit.updated" broadcasts so the test can count them.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates.add(intent);
            }
        }, new IntentFilter("com.limit.updated"));
        // The details extra carries the new balances as a JSON object of strings.
        push("Limit Updated", "Your limit has been updated", "{\"credit_balance\":\"65000\",\"debit_balance\":\"40000\"}");

        assertEquals("65000", sp.getCredit_balance());
        assertEquals("40000", sp.getDebit_balance());
        assertEquals(1, notifications().size());
        assertEquals("Your limit has been updated", shadowOf(notifications().get(0)).getContentText().toString());
        // LocalBroadcastManager delivers through the main looper, so the count is read only after
        // idling it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, updates.size());
    }

    @Test
    public void limitAndAdminPushesUpdateTheOpenMyAccount() throws Exception {
        String phone = newPhone();
        registerUser(phone, "secret1", "Uma");
        MainActivity main = signIn(phone, "secret1").get();
        // The screen counts as settled when no dialog is still showing and top_view is visible;
        // each push that changes MainActivity is followed by waiting for this again.
        BooleanSupplier settled = () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing)
                && main.findViewById(R.id.top_view).getVisibility() == View.VISIBLE;
        waitUntil(settled);

        push("Limit Updated", "Your limit has been updated", "{\"credit_balance\":\"61000\",\"debit_balance\":\"52000\"}");
        waitUntil(settled);
        View bottom = main.findViewById(R.id.bottom_view);
        // The bottom view shows the pushed balances behind "Credit: " and "Debit: " labels.
        assertEquals("Credit: 61000", ((TextView) bottom.findViewById(R.id.tv_credit)).getText().toString());
        assertEquals("Debit: 52000", ((TextView) bottom.findViewById(R.id.tv_debit)).getText().toString());

        push("Admin Declined you", "The admin declined you", "");
        // After the decline, idling the looper is enough before checking txt_no_auth, while the
        // approval waits for the screen to settle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.txt_no_auth).getVisibility());
        push("Admin Approved you", "The admin approved you", "");
        waitUntil(settled);
        assertEquals(View.GONE, main.findViewById(R.id.txt_no_auth).getVisibility());
    }

    @Test
    public void userDeletedClearsTheSession() {
        SharedPref sp = new SharedPref(app);
        sp.setIsLogin(true);
        // Any non-empty id works here; the check is that it becomes empty.
        sp.setUserId("77");
        push("User deleted", "Your account has been deleted", "");

        assertFalse(sp.getLogin());
        assertEquals("", sp.getUserId());
        // This action posts no notification and sends the user to SignInActivity instead.
        assertTrue(notifications().isEmpty());
        assertEquals(SignInActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void requestPushOpensTheAnswerFromTheNotification() throws Exception {
        String phone = newPhone();
        JSONObject me = registerUser(phone, "secret1", "Vera");
        JSONObject buyer = registerUser(newPhone(), "secret1", "Wim");
        NotificationTest.request(buyer, me, "250");
        signIn(phone, "secret1");
        // The pushed details are the server's own list entry for the new request, serialised as
        // JSON.
        JSONObject entry = post("listnotifications", "user_id", me.getString("id")).getJSONArray("GetData").getJSONObject(0);
        push("moneySend", "Wim requests 250", entry.toString());

        // The notification's content PendingIntent keeps the intent it would start, and building
        // NotificationActivity from it is what a tap on the notification would do.
        Intent tapped = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, tapped).setup().get();
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The screen must pass ActivityType 0 to the answer screen it starts, which here offers
        // btn_decline.
        assertEquals(0, asked.getIntExtra("ActivityType", -1));
        APICallActivity answer = Robolectric.buildActivity(APICallActivity.class, asked).setup().get();
        answer.findViewById(R.id.btn_decline).performClick();
        waitUntil(answer::isFinishing);
        ListView list = NotificationTest.requests(screen);
        // The list must have loaded before the result is handed back and its first row is read.
        waitUntil(() -> list.getAdapter() != null);
        NotificationTest.handBack(screen, answer);

        assertEquals("Wim Traders|Sale|Declined", NotificationTest.rows(list).get(0));
    }
}
