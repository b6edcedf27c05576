package com.privalin;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.privalin.Activity.MainActivity;
import com.privalin.Activity.SignInActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import shopbackend.ShopBackend;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the screen tests share: the backend stand-in (stubs/backend) started in this JVM on the port
 * that the app's shop.host names, a wait that runs the main looper until the HTTP replies arrive,
 * and a signed-in user made through the stand-in and the sign-in screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {

    protected static final String API = System.getProperty("shop.host") + "admin/index.php/api/user/";
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.currentTimeMillis() % 100000) * 1000);

    @Before
    public void startBackend() throws Exception {
        // LocalBroadcastManager keeps one instance per process; each test has a new application.
        Field localBroadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        localBroadcasts.setAccessible(true);
        localBroadcasts.set(null, null);
        try {
            ShopBackend.start(Integer.getInteger("backend.port"));
        } catch (BindException alreadyRunning) {
            // started by an earlier test
        }
    }

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting");
    }

    /** A ten-digit phone number that no other test has used. */
    protected static String newPhone() {
        return String.valueOf(9000000000L + PHONES.incrementAndGet());
    }

    /** Posts a form to a stand-in endpoint, as the app does, and returns its JSON reply. */
    protected static JSONObject post(String method, String... keysAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (body.length() > 0)
                body.append('&');
            body.append(URLEncoder.encode(keysAndValues[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(API + method).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }

    /**
     * Registers a main user of business type 1 in city 1, locality 1, with the stand-in and verifies
     * its phone code; returns the user (the reply's GetData).
     */
    protected static JSONObject registerUser(String phone, String password, String name) throws Exception {
        JSONObject reply = post("signup", "fullname", name, "email", "", "password", password, "fb_id", "",
                "phone", phone, "phonecode", "+91", "signup_type", "email", "business_type", "1",
                "business_name", name + " Traders", "address", "1 Market Road", "city", "1", "area", "1", "token_id", "");
        assertTrue(reply.toString(), reply.getBoolean("ResponseCode"));
        String id = reply.getJSONObject("GetData").getString("id");
        JSONObject verified = post("verify", "user_id", id, "otp", ShopBackend.lastCode(phone));
        assertTrue(verified.toString(), verified.getBoolean("ResponseCode"));
        return reply.getJSONObject("GetData");
    }

    /** Signs in through the sign-in screen and returns the main screen that it opens. */
    protected static ActivityController<MainActivity> signIn(String phone, String password) {
        Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) signIn.findViewById(R.id.edt_phone)).setText(phone);
        ((EditText) signIn.findViewById(R.id.edt_password)).setText(password);
        signIn.findViewById(R.id.btn_signin).performClick();
        waitUntil(() -> shadowOf(signIn).getNextStartedActivity() != null || signIn.isFinishing());
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The intent of the next activity that this one started, waiting for it. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
