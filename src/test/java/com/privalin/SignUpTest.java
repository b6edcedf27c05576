/*
 * Checks the sign-up screen end to end under Robolectric, against the backend that TestSupport
 * runs in the same JVM. Each test reaches the screen through the sign-in link with openSignUp,
 * which waits for the cities to load, and fills it through fill and pick. It then presses sign up
 * and checks the field errors, the confirming dialog, the next screen started and what SharedPref
 * holds. pick runs the main looper after each selection, so each spinner change takes effect
 * before the next field is read or set.
 */
package com.privalin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.privalin.Activity.CodeVerificationActivity;
import com.privalin.Activity.SignInActivity;
import com.privalin.Activity.SignUpActivity;
import com.privalin.Database.citytable;
import com.privalin.Database.localitytable;
import com.privalin.Util.ErrorMes;
import com.privalin.Util.SharedPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing up from the sign-in screen's link. */
public class SignUpTest extends TestSupport {

    @Test
    public void aValidFormRegistersAndOpensTheCodeScreen() {
        // A fresh number each time, because the backend keeps its users for the whole run and
        // refuses a phone it already holds.
        String phone = newPhone();
        SignUpActivity signUp = openSignUp();
        fill(signUp, phone, "secret1");
        // a phone code picked after the locality leaves the locality chosen
        pick(signUp.findViewById(R.id.spinner_phonecode), 1);
        signUp.findViewById(R.id.btn_signup).performClick();
        // The confirming dialog must name the entered number before anything is posted; only its
        // positive button sends the form.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(SignInTest.message(confirm).contains(phone));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // nextStarted keeps running the main looper for up to 20 seconds, giving the signup reply
        // time to arrive and open the code screen.
        assertEquals(CodeVerificationActivity.class.getName(), nextStarted(signUp).getComponent().getClassName());
        SharedPref sp = new SharedPref(signUp);
        assertTrue(sp.getLogin());
        assertEquals(phone, sp.getPhone());
        // "0" because the backend reports otpverified as 0 until a verify call, which this flow
        // never makes.
        assertEquals("0", sp.getOTVerified());
        // "1" is the locality picked in fill, which the phone code picked afterwards must not have
        // reset.
        assertEquals("1", sp.getArea());
    }

    @Test
    public void theFirstWrongFieldShowsItsErrorAndNothingIsSent() {
        SignUpActivity signUp = openSignUp();
        // Five digits and an empty password are both wrong, but only the number's error is
        // expected, so checking stops at the first bad field.
        fill(signUp, "98765", "");
        signUp.findViewById(R.id.btn_signup).performClick();

        TextView number = signUp.findViewById(R.id.txt_number_error);
        assertEquals(View.VISIBLE, number.getVisibility());
        assertEquals(ErrorMes.EValPhone, number.getText().toString());
        assertFalse(signUp.findViewById(R.id.txt_password_error).isShown());
        // No confirming dialog is showing, so the form was never offered for sending.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPhoneAlreadyRegisteredShowsTheServerMessage() throws Exception {
        String phone = newPhone();
        // Registered straight through the backend, so the same number typed on the screen is a
        // duplicate.
        registerUser(phone, "secret1", "Meera");
        SignUpActivity signUp = openSignUp();
        fill(signUp, phone, "secret2");
        signUp.findViewById(R.id.btn_signup).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Waiting on the message text, and not only on a showing dialog, keeps the wait from
        // ending on another dialog that is still the latest one.
        waitUntil(() -> ShadowDialog.getLatestDialog().isShowing()
                && SignInTest.message(ShadowDialog.getLatestDialog()).startsWith("Phone"));
        assertEquals("Phone number already registered", SignInTest.message(ShadowDialog.getLatestDialog()));
        assertFalse(new SharedPref(signUp).getLogin());
    }

    @Test
    public void withoutTheLookupListsTheBusinessTypeIsAskedFor() {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.txt_signup).performClick();
        // Taking the network away before the sign-up screen is built means its lookup lists cannot
        // load, so no business type can be chosen.
        shadowOf((ConnectivityManager) signIn.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, shadowOf(signIn).getNextStartedActivity()).setup().get();
        ((EditText) signUp.findViewById(R.id.edt_fullname)).setText("Kiran");
        ((EditText) signUp.findViewById(R.id.edt_business_name)).setText("Kiran Foods");
        signUp.findViewById(R.id.btn_signup).performClick();

        assertEquals(ErrorMes.EBusType, ((TextView) signUp.findViewById(R.id.txt_business_type_error)).getText().toString());
    }

    /** Opens sign-up through the sign-in screen's link and waits for the lookup lists. */
    private static SignUpActivity openSignUp() {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.txt_signup).performClick();
        Intent intent = shadowOf(signIn).getNextStartedActivity();
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();
        // fill looks up city id 1 among this spinner's items, so the cities must have arrived
        // first.
        waitUntil(() -> ((Spinner) signUp.findViewById(R.id.spinner_city)).getCount() > 1);
        return signUp;
    }

    /** Fills the form for business type 1 in city 1, locality 1. */
    private static void fill(SignUpActivity signUp, String phone, String password) {
        ((EditText) signUp.findViewById(R.id.edt_fullname)).setText("Kiran");
        ((EditText) signUp.findViewById(R.id.edt_business_name)).setText("Kiran Foods");
        pick(signUp.findViewById(R.id.spinner_user_type), 1);
        ((EditText) signUp.findViewById(R.id.edt_mob_no)).setText(phone);
        ((EditText) signUp.findViewById(R.id.edt_password)).setText(password);
        Spinner city = signUp.findViewById(R.id.spinner_city);
        // Cities are matched by id rather than by position, so the order the list arrives in does
        // not matter; id 1 occurs once in the backend's seed list.
        for (int i = 0; i < city.getCount(); i++)
            if (((citytable) city.getItemAtPosition(i)).getcityid() == 1)
                pick(city, i);
        Spinner locality = signUp.findViewById(R.id.spinner_locality);
        // The localities listed depend on the chosen city, which pick has already applied; id 1 is
        // a locality of city 1 in the seed list.
        for (int i = 0; i < locality.getCount(); i++)
            if (((localitytable) locality.getItemAtPosition(i)).getLocalityid() == 1)
                pick(locality, i);
    }

    private static void pick(Spinner spinner, int position) {
        // setSelection leaves the selection callbacks queued on the main looper; idling runs them
        // before the test goes on.
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
