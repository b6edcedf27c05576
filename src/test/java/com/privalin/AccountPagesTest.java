/*
 * Drives change password, the FAQ page and contact us under Robolectric, using TestSupport helpers
 * such as registerUser, signIn, post, nextStarted and waitUntil. Each test registers a fresh phone
 * number so accounts do not collide. It then reaches its screen either through MainActivity's
 * drawer handler or by building the activity directly, fills the fields and clicks. Because the
 * requests are asynchronous, it waits before asserting on toasts, dialogs and finishing state. It
 * also checks the backend's own state through post and ShopBackend.
 */
package com.privalin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.privalin.Activity.ChangePasswordActivity;
import com.privalin.Activity.ContactUsActivity;
import com.privalin.Activity.MainActivity;
import com.privalin.Activity.PolicyActivity;
import com.privalin.Util.Constants;
import com.privalin.Util.SharedPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopbackend.ShopBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Change password, the FAQ page and contact us, opened from the drawer. */
public class AccountPagesTest extends TestSupport {

    /** Picks a drawer item as the drawer does and builds the screen it starts. */
    private static <T extends Activity> T openFromDrawer(MainActivity main, int position, int title, Class<T> screen) {
        // The view argument is passed as null; only the drawer position and the resolved title
        // string are supplied.
        main.onDrawerItemSelected(null, position, main.getString(title));
        Intent intent = nextStarted(main);
        // Checking the target class before building means a wrong drawer index fails here, with
        // both class names in the message.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() runs the create, start, resume and visible steps, so the screen's views can be
        // looked up straight afterwards.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Fills confirm with the same value as the new password, so only the old-password check or the
     * server reply can fail. The same screen is returned for chaining.
     */
    private static ChangePasswordActivity submitChange(ChangePasswordActivity screen, String old, String next) {
        ((EditText) screen.findViewById(R.id.et_old)).setText(old);
        ((EditText) screen.findViewById(R.id.et_new)).setText(next);
        ((EditText) screen.findViewById(R.id.et_confirm)).setText(next);
        screen.findViewById(R.id.btn_submit).performClick();
        return screen;
    }

    @Test
    public void changePasswordLetsTheNewOneSignIn() throws Exception {
        String phone = newPhone();
        registerUser(phone, "first1", "Meera");
        MainActivity main = signIn(phone, "first1").get();
        ChangePasswordActivity screen = submitChange(openFromDrawer(main, 5, R.string.nav_item_changepassword,
                ChangePasswordActivity.class), "first1", "second2");
        // The screen finishing is the signal that the server's reply arrived and was handled.
        waitUntil(screen::isFinishing);
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
        // Logging in with the new password and getting ResponseCode true shows the change reached
        // the backend, not just the UI.
        assertTrue(post("login", "phone", phone, "password", "second2").getBoolean("ResponseCode"));
    }

    @Test
    public void wrongOldPasswordShowsTheServersMessage() throws Exception {
        String phone = newPhone();
        String id = registerUser(phone, "first1", "Ravi").getString("id");
        // Sets only the stored user id and skips sign-in; the screen is then built directly rather
        // than from the drawer.
        new SharedPref(RuntimeEnvironment.getApplication()).setUserId(id);
        ChangePasswordActivity screen = submitChange(Robolectric.buildActivity(ChangePasswordActivity.class).setup().get(),
                "wrong1", "second2");
        // Polls until the latest dialog is a support AlertDialog, the kind that messageDialog and
        // alertDialog build.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // android.R.id.message is the text view in which AlertDialog shows its message.
        assertEquals("Old password is incorrect", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // A rejected change leaves the screen open.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void faqItemOpensTheFaqPage() throws Exception {
        String phone = newPhone();
        registerUser(phone, "first1", "Kiran");
        MainActivity main = signIn(phone, "first1").get();
        PolicyActivity page = openFromDrawer(main, 6, R.string.nav_item_faq, PolicyActivity.class);
        assertEquals(main.getString(R.string.nav_item_faq), page.getSupportActionBar().getTitle().toString());
        // Robolectric's WebView shadow records the last URL it was asked to load instead of
        // fetching it.
        assertEquals(Constants.FAQURL, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        // android.R.id.home is the up arrow; clicking it must finish the page.
        shadowOf(page).clickMenuItem(android.R.id.home);
        assertTrue(page.isFinishing());
    }

    @Test
    public void contactMessageReachesTheBackend() throws Exception {
        String phone = newPhone();
        registerUser(phone, "first1", "Anita");
        MainActivity main = signIn(phone, "first1").get();
        ContactUsActivity screen = openFromDrawer(main, 8, R.string.nav_item_contact, ContactUsActivity.class);
        // Including the phone number makes the message unique, so the anyMatch check below cannot
        // match a message left by another test.
        String message = "Please call me back on " + phone;
        ((EditText) screen.findViewById(R.id.et_message)).setText(message);
        screen.findViewById(R.id.btn_submit).performClick();
        waitUntil(screen::isFinishing);
        assertEquals("Thank you, we will contact you soon", ShadowToast.getTextOfLatestToast());
        // This passes if any stored message contains the text that was typed.
        assertTrue(ShopBackend.contactMessages().stream().anyMatch(m -> m.contains(message)));
    }

    @Test
    public void emptyContactMessageSendsNothing() throws Exception {
        // Counted before the test acts, since earlier tests may already have stored messages.
        int before = ShopBackend.contactMessages().size();
        ContactUsActivity screen = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        screen.findViewById(R.id.btn_submit).performClick();
        TextView error = screen.findViewById(R.id.message_errorTV);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Please enter your message", error.getText().toString());
        // A short real sleep followed by draining the main looper gives a request, had one been
        // sent, time to show a dialog or reach the backend before the negative assertions run.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(before, ShopBackend.contactMessages().size());
        assertFalse(screen.isFinishing());
    }
}
