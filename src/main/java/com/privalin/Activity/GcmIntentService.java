/*
 * Turns each incoming push message into either a system notification or a forced sign-out,
 * depending on its "action" extra. onHandleIntent logs the extras and passes any message that has
 * a "message" string to generateNotification. generateNotification picks the activity to open from
 * the stored login state, updates the stored balances or admin status for some actions, and
 * broadcasts the payload locally on "com.limit.updated". It then either posts the notification or,
 * for deleted accounts, clears preferences through clearpref and opens sign-in.
 */
package com.privalin.Activity;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.privalin.R;
import com.privalin.Util.Func;
import com.privalin.Util.SharedPref;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONObject;

public class GcmIntentService extends IntentService {

    private static final String TAG = "GcmIntentService";

    public GcmIntentService() {
        super("YOUR_GCM_SENDER_ID");
        Func.LE("GcmIntentService", "GcmIntentService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            Func.LE(TAG, "push log onHandleIntent......" + intent.toString());
            Bundle extras = intent.getExtras();
            for (String key : extras.keySet()) {
                Func.LE("ok", key + "//" + extras.get(key));
            }
            GoogleCloudMessaging.getInstance(this);
            // A push with no "message" string produces no notification and no local broadcast; it
            // is only logged.
            if (!extras.isEmpty() && extras.getString("message") != null) {
                generateNotification(this, extras.getString("message"), extras);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sits after the catch, so it runs even when handling throws.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void generateNotification(Context context, String msg, Bundle extras) {

        SharedPref sp = new SharedPref(context);
        Class clickClass;
        // Picks the tap target: signed out goes to SignInActivity, signed in with OT status "0"
        // goes to CodeVerificationActivity, and any other signed-in state goes to
        // NotificationActivity.
        if (sp.getLogin()) {
            if (sp.getOTVerified().equalsIgnoreCase("0")) {
                clickClass = CodeVerificationActivity.class;
            } else {
                clickClass = NotificationActivity.class;
            }
        } else {
            clickClass = SignInActivity.class;
        }

        Intent notificationIntent = new Intent(context, clickClass);
        Notification.Builder builder = new Notification.Builder(context);

        // A push without "action" makes the equalsIgnoreCase calls below throw; the catch in
        // onHandleIntent absorbs this, so nothing is posted or broadcast.
        String action = extras.getString("action");
        notificationIntent.putExtra("action", action);
        notificationIntent.putExtra("type", 1);

        // These four actions send the tap to MainActivity and copy debit_balance and
        // credit_balance from the "details" JSON into preferences. A bad details string only skips
        // the balance update. The new intent does not carry the action and type extras set above.
        if (action.equalsIgnoreCase("Admin status") || action.equalsIgnoreCase("Admin has Approve you.") || action.equalsIgnoreCase("You have been approved by Admin.") || action.equalsIgnoreCase("Limit Updated")) {
            notificationIntent = new Intent(context, MainActivity.class);
            SharedPref sharedPref = new SharedPref(context);
            try {
                JSONObject jsonObject = new JSONObject(extras.getString("details"));
                sharedPref.setDebit_balance(jsonObject.getString("debit_balance"));
                sharedPref.setCredit_balance(jsonObject.getString("credit_balance"));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (action.equalsIgnoreCase("Admin Declined you")) {
            notificationIntent = new Intent(context, MainActivity.class);
            sp.setAdminStatus("Decline");
        } else if (action.equalsIgnoreCase("Admin Approved you")) {
            notificationIntent = new Intent(context, MainActivity.class);
            sp.setAdminStatus("Accept");
        }

        notificationIntent.putExtra("details", extras.getString("details"));
        notificationIntent.putExtra("msg", msg);
        // Local listeners get every extra of the tap intent, plus "action", whether or not a
        // notification is posted afterwards.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.limit.updated").putExtras(notificationIntent).putExtra("action", action));
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and overwrites its
        // extras, so only the newest push's data reaches the opened screen.
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        builder.setContentIntent(intent).setContentTitle(context.getString(R.string.app_name))
                .setStyle(new Notification.BigTextStyle().bigText(msg)).setContentText(msg).setSmallIcon(R.drawable.notificationicon).setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.appicon));

        Notification mNotification = builder.build();
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotification.defaults |= Notification.DEFAULT_SOUND;
        mNotification.defaults |= Notification.DEFAULT_VIBRATE;

        // For deleted users or subusers, stored data is wiped and sign-in is opened on a fresh
        // task. No notification is shown.
        if (action.equalsIgnoreCase("User deleted") || action.equalsIgnoreCase("Subuser deleted")) {
            clearpref(context);
            startActivity(new Intent(this, SignInActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        } else {
            // The fixed id 0 replaces any earlier notification, so at most one of these is visible
            // at a time.
            mNotificationManager.notify(0, mNotification);
        }
    }

    /**
     * Wipes all stored preferences; any exception is only printed.
     */
    public void clearpref(Context ctx) {
        try {

            SharedPref sp = new SharedPref(ctx);
            sp.ClearAllData();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
