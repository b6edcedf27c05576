/*
 * Gathers static helpers that screens call directly: a logger, a configured AsyncHttpClient, the
 * device id, toasts, snackbars and dialogs, keyboard and field toggles, toolbar setup, parsers
 * that save lookup rows into the local database, and date labels for list headers. The date
 * helpers work as a chain: returnDate wraps the label from CompareAndReturnDateToNotification,
 * which parses the server text and uses sameDay to test it against today and then yesterday. The
 * parsers write each entry with save() as they go.
 */
package com.privalin.Util;

import android.content.Context;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.privalin.Database.businesstype;
import com.privalin.Database.citytable;
import com.privalin.Database.localitytable;
import com.loopj.android.http.AsyncHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the screens: logging, the HTTP client, dialogs and messages, the toolbar,
 * the lookup tables and the date labels of the lists.
 */
public class Func {

    /**
     * A new SimpleDateFormat is built from this pattern on each call, so no instance of that
     * non-thread-safe class is shared.
     */
    private static final String SERVER_DATE = "yyyy-MM-dd HH:mm:ss";

    public static void LE(String tag, String message) {
        // String concatenation turns a null message into the text "null" before it reaches Log.e.
        Log.e(tag, "" + message);
    }

    public static AsyncHttpClient getClient() {
        AsyncHttpClient client = new AsyncHttpClient();
        // Each call returns a new client with the app-wide timeout from Constants, so settings
        // made on one client do not carry over to another.
        client.setTimeout(Constants.connection_timeout);
        return client;
    }

    public static String DeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showSnackbar(View view, String message) {
        // A null view is ignored because Snackbar.make needs a view to find its parent.
        if (view != null)
            Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    public static void messageDialog(Context context, String message) {
        // With a null listener, OK simply dismisses the dialog.
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton("OK", null).show();
    }

    public static void alertDialog(String title, String message, Context context) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
    }

    public static void hideKeyboard(View view, Context context) {
        // Hiding uses the view's window token, so the view should be attached; a null view does
        // nothing.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Makes a field editable or read-only; inputType is the input type it takes (InputType.TYPE_NULL
     * for none).
     */
    public static void setEnable(boolean enable, EditText editText, int inputType) {
        editText.setEnabled(enable);
        editText.setFocusable(enable);
        editText.setFocusableInTouchMode(enable);
        // Disabling also removes focusability, so a read-only field cannot take focus by touch
        // either.
        editText.setInputType(inputType);
    }

    /**
     * Makes the screen's toolbar its action bar, with the title and, when back is true, the up arrow.
     */
    public static void set_title_to_actionbarupdate(String title, AppCompatActivity activity, Toolbar toolbar, boolean back) {
        activity.setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar has run, so these
        // lines must stay in this order.
        activity.getSupportActionBar().setTitle(title);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(back);
    }

    public static void parseBusinessData(JSONArray getData1) {
        // The first bad entry throws and ends the loop. Rows saved before it stay saved, the rest
        // are skipped, and only a stack trace records what happened.
        try {
            for (int i = 0; i < getData1.length(); i++) {
                JSONObject jsonObject = getData1.getJSONObject(i);
                businesstype businesstype = new businesstype(jsonObject.getInt("id"), jsonObject.getString("name"));
                businesstype.save();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void parseCityData(JSONArray getData) {
        try {
            for (int i = 0; i < getData.length(); i++) {
                JSONObject jsonObject = getData.getJSONObject(i);
                citytable citytable = new citytable(jsonObject.getInt("cityid"), jsonObject.getString("cityname"));
                citytable.save();
                // getJSONArray throws when a city has no "area" key. That jumps to the catch and
                // stops all later cities as well.
                JSONArray area = jsonObject.getJSONArray("area");
                if (area.length() > 0) {
                    for (int j = 0; j < area.length(); j++) {
                        JSONObject jsonObject1 = area.getJSONObject(j);
                        // Each locality stores its parent city's id, read again from the outer
                        // object, which links it to the city saved above.
                        localitytable localitytable = new localitytable(jsonObject1.getInt("id"),
                                jsonObject1.getString("area"), jsonObject.getInt("cityid"));
                        localitytable.save();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The day a server date ("yyyy-MM-dd HH:mm:ss") falls on, as the lists head it: "Today",
     * "Yesterday" or "18 Dec 2026"; a date that does not parse comes back as it is.
     */
    public static String CompareAndReturnDateToNotification(String date) {
        try {
            // A null date makes parse throw, and the catch then returns null. Parsing uses
            // Locale.US so the result does not depend on the device's locale.
            Date day = new SimpleDateFormat(SERVER_DATE, Locale.US).parse(date);
            Calendar then = Calendar.getInstance();
            then.setTime(day);
            Calendar now = Calendar.getInstance();
            if (sameDay(then, now))
                return "Today";
            // Calendar.add carries the change across years, so when the date being checked is 1
            // Jan, a date of 31 Dec of the year before counts as Yesterday.
            now.add(Calendar.DAY_OF_YEAR, -1);
            if (sameDay(then, now))
                return "Yesterday";
            // Every other date, including future ones, gets the day, short month and year form.
            return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(day);
        } catch (Exception e) {
            return date;
        }
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        // Compares the year and the day of the year, so two instants on the same calendar day
        // match whatever their times.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The day of a server date, under which the lists group their rows.
     */
    public static DayName returnDate(String date) {
        // A new DayName is built on every call. DayName does not override equals, so checking
        // whether two rows share a day means comparing their getName() strings.
        return new DayName(CompareAndReturnDateToNotification(date));
    }

    public static class DayName {
        private final String name;

        /**
         * The constructor is package-private, so only code in com.privalin.Util can create a
         * DayName.
         */
        DayName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
