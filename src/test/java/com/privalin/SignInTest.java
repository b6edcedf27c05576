/*
 * Checks SignInActivity and CodeVerificationActivity. The tests cover where each screen sends the
 * user given the stored login and verification flags, how a server rejection appears as an
 * AlertDialog message, and how local validation stops a submit. Users are created with post, and
 * phone codes are read from ShopBackend.lastCode. Each screen that another activity starts is
 * built from the intent nextStarted returns, which keeps the tests on the app's own navigation
 * path.
 */
package com.privalin;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.privalin.Activity.CodeVerificationActivity;
import com.privalin.Activity.MainActivity;
import com.privalin.Activity.SignInActivity;
import com.privalin.Util.ErrorMes;
import com.privalin.Util.SharedPref;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopbackend.ShopBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opening the app, signing in and checking the phone code. */
public class SignInTest extends TestSupport {

    @Test
    public void openingTheAppSignedInGoesStraightOn() {
        SharedPref sp = new SharedPref(RuntimeEnvironment.getApplication());
        sp.setIsLogin(true);
        // Logged in but with the code not verified, SignInActivity opens the code screen and
        // finishes itself.
        sp.setOtpverified("0");
        SignInActivity first = Robolectric.buildActivity(SignInActivity.class).setup().get();
        assertEquals(CodeVerificationActivity.class.getName(), nextStarted(first).getComponent().getClassName());
        assertTrue(first.isFinishing());

        // With the code marked verified, a new SignInActivity goes straight to MainActivity.
        sp.setOtpverified("1");
        SignInActivity again = Robolectric.buildActivity(SignInActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndTheRightOneOpensTheMainScreen() throws Exception {
        String phone = newPhone();
        JSONObject user = registerUser(phone, "secret1", "Asha");
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();

        submit(signIn, phone, "wrong1");
        // The rejection arrives after the click returns, so the test waits for an AlertDialog
        // before reading its message.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Invalid phone number or password", message(ShadowDialog.getLatestDialog()));

        submit(signIn, phone, "secret1");
        // The right password starts MainActivity and stores the user's id and type "1" in
        // SharedPref.
        assertEquals(MainActivity.class.getName(), nextStarted(signIn).getComponent().getClassName());
        SharedPref sp = new SharedPref(signIn);
        assertEquals(user.getString("id"), sp.getUserId());
        assertEquals("1", sp.getType());
    }

    @Test
    public void anEmptyFieldShowsItsErrorAndSendsNothing() {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // With an empty password the submit stops on the client: the password error shows, and no
        // dialog appears and no activity starts.
        submit(signIn, newPhone(), "");
        TextView error = signIn.findViewById(R.id.txt_password_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(ErrorMes.EPass, error.getText().toString());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(signIn).getNextStartedActivity());
    }

    @Test
    public void anUnverifiedUserSignsInToTheCodeScreenAndTheRightCodeOpensTheMainScreen() throws Exception {
        String phone = newPhone();
        // The user signs up but never verifies, so signing in leads to the code screen.
        signUpUnverified(phone, "secret1");
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        submit(signIn, phone, "secret1");
        CodeVerificationActivity code = Robolectric.buildActivity(CodeVerificationActivity.class, nextStarted(signIn))
                .setup().get();

        ((EditText) code.findViewById(R.id.edt_code)).setText(ShopBackend.lastCode(phone));
        // Entering the last code sent to that phone makes btn_verify open MainActivity and store
        // "1" as verified.
        code.findViewById(R.id.btn_verify).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(code).getComponent().getClassName());
        assertEquals("1", new SharedPref(code).getOTVerified());
    }

    @Test
    public void aWrongCodeShowsTheServerMessageAndResendAsksForANewOne() throws Exception {
        String phone = newPhone();
        // The code screen is built without an intent, so the new user's id is put into SharedPref
        // before the screen is created.
        new SharedPref(RuntimeEnvironment.getApplication()).setUserId(signUpUnverified(phone, "secret1").getString("id"));
        CodeVerificationActivity code = Robolectric.buildActivity(CodeVerificationActivity.class).setup().get();

        ((EditText) code.findViewById(R.id.edt_code)).setText("1234".equals(ShopBackend.lastCode(phone)) ? "4321" : "1234");
        code.findViewById(R.id.btn_verify).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Invalid verification code", message(ShadowDialog.getLatestDialog()));
        // A wrong code keeps the user on the code screen.
        assertNull(shadowOf(code).getNextStartedActivity());

        code.findViewById(R.id.txt_resend).performClick();
        // The resend confirmation comes as a toast once the server replies, so the test waits for
        // any toast text before checking it.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Verification code sent", ShadowToast.getTextOfLatestToast());
    }

    private static void submit(SignInActivity signIn, String phone, String password) {
        ((EditText) signIn.findViewById(R.id.edt_phone)).setText(phone);
        ((EditText) signIn.findViewById(R.id.edt_password)).setText(password);
        signIn.findViewById(R.id.btn_signin).performClick();
    }

    /** A main user registered with the stand-in whose phone code is not yet verified. */
    private static JSONObject signUpUnverified(String phone, String password) throws Exception {
        // A signup with no verify call after it leaves the phone code unverified; GetData carries
        // the new user's id.
        return post("signup", "fullname", "Ravi", "email", "", "password", password, "fb_id", "", "phone", phone,
                "phonecode", "+91", "signup_type", "email", "business_type", "1", "business_name", "Ravi Stores",
                "city", "1", "area", "1", "token_id", "").getJSONObject("GetData");
    }

    static String message(Dialog dialog) {
        // Reads the standard android.R.id.message view, where AlertDialog puts its message text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
