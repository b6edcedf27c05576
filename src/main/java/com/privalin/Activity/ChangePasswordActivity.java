/*
 * Lets the user change their password on a form with three fields (old, new and confirm). On
 * submit, the new and confirm fields must match before three validators run, and each validator
 * shows inline error text for its field. The request goes out only if there is a connection: it
 * posts the stored user id and both passwords to the change-password endpoint. A progress dialog
 * covers the request. A true ResponseCode closes the screen with a toast, and any other outcome
 * shows a dialog. Text watchers hide a field's error as soon as that field has text again.
 */
package com.privalin.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.privalin.R;
import com.privalin.Util.Constants;
import com.privalin.Util.Func;
import com.privalin.Util.NetConnection;
import com.privalin.Util.SharedPref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {

    EditText et_old, et_new, et_confirm;
    TextView old_password_errorTV, new_password_errorTV, confirm_password_errorTV;
    Button btn_submit;
    AsyncHttpClient client;
    ProgressDialog progressDialog;
    SharedPref sp;
    /**
     * The validators store trimmed values here, and the submit handler then overwrites oldpassword
     * and newpassword with the raw field text; confirmpassword is read only by its validator.
     */
    String oldpassword, newpassword, confirmpassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before Intialize, because Intialize looks up every view by id and
        // the click listener below relies on btn_submit being assigned there.
        setContentView(R.layout.activity_changepassword);
        Intialize();

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Compares the untrimmed text, so "abc123 " and "abc123" count as a mismatch even
                // though the validators trim; two empty fields match and fall through to the
                // validators.
                if (!et_new.getText().toString().equals(et_confirm.getText().toString()))
                    Func.messageDialog(ChangePasswordActivity.this, "New password and confirm password does not match");

                else if (validate_old_Password() && validate_New_Password() && validate_confirm_Password()) {
                    // Reached only when all three validators pass; because && short-circuits, only
                    // the first failing field showed its error and took focus. These reads replace
                    // the trimmed values, so any surrounding spaces are sent to the server.
                    oldpassword = et_old.getText().toString();
                    newpassword = et_new.getText().toString();

                    // When offline, a snackbar is shown on the line1 view and no request is made.
                    if (NetConnection.checkInternetConnectionn(ChangePasswordActivity.this))
                        ChangePasswordAPI(oldpassword, newpassword);
                    else
                        Func.showSnackbar(findViewById(R.id.line1), Constants.NO_INTERNET);
                }
            }
        });
    }

    private void Intialize() {
        Func.set_title_to_actionbarupdate("CHANGE PASSWORD", ChangePasswordActivity.this, (Toolbar) findViewById(R.id.toolbar), true);
        client = Func.getClient();
        progressDialog = new ProgressDialog(ChangePasswordActivity.this);
        // This message is never seen as set, because onStart replaces it before showing the
        // dialog.
        progressDialog.setMessage("Get Notification list....");
        progressDialog.setCancelable(false);
        sp = new SharedPref(ChangePasswordActivity.this);
        et_old = (EditText) findViewById(R.id.et_old);
        et_new = (EditText) findViewById(R.id.et_new);
        et_confirm = (EditText) findViewById(R.id.et_confirm);
        old_password_errorTV = (TextView) findViewById(R.id.old_password_errorTV);
        new_password_errorTV = (TextView) findViewById(R.id.new_password_errorTV);
        confirm_password_errorTV = (TextView) findViewById(R.id.confirm_password_errorTV);
        btn_submit = (Button) findViewById(R.id.btn_submit);

        // Each watcher is given its own field so that afterTextChanged can tell, by view id, which
        // error label to hide.
        et_old.addTextChangedListener(new MyTextWatcher(et_old));
        et_new.addTextChangedListener(new MyTextWatcher(et_new));
        et_confirm.addTextChangedListener(new MyTextWatcher(et_confirm));

    }

    /**
     * Fails on empty input or fewer than 6 characters after trimming; for example "  ab12  " trims
     * to "ab12" (4 characters) and shows the length error. On success the label is hidden with
     * GONE and cleared.
     */
    private boolean validate_New_Password() {
        newpassword = et_new.getText().toString().trim();
        boolean flag = false;
        if (newpassword.isEmpty()) {
            new_password_errorTV.setVisibility(View.VISIBLE);
            new_password_errorTV.setText("Please enter new password");
            et_new.requestFocus();
        } else if (newpassword.length() < 6) {
            new_password_errorTV.setVisibility(View.VISIBLE);
            new_password_errorTV.setText("Password must contains 6 characters");
            et_new.requestFocus();
        } else {
            new_password_errorTV.setVisibility(View.GONE);
            new_password_errorTV.setText("");
            flag = true;
        }
        return flag;
    }

    /**
     * Checks only that the field is not empty; whether it matches the new password was already
     * checked in the click handler.
     */
    private boolean validate_confirm_Password() {
        confirmpassword = et_confirm.getText().toString().trim();
        boolean flag = false;
        if (confirmpassword.isEmpty()) {
            confirm_password_errorTV.setVisibility(View.VISIBLE);
            confirm_password_errorTV.setText("Please enter confirm password");
            et_confirm.requestFocus();
        } else {
            confirm_password_errorTV.setVisibility(View.GONE);
            confirm_password_errorTV.setText("");
            flag = true;
        }
        return flag;
    }

    /**
     * Same pattern as the other validators: empty after trimming shows the message and takes
     * focus, otherwise the error label is removed and true is returned.
     */
    private boolean validate_old_Password() {
        oldpassword = et_old.getText().toString().trim();
        boolean flag = false;
        if (oldpassword.isEmpty()) {
            old_password_errorTV.setVisibility(View.VISIBLE);
            old_password_errorTV.setText("Please enter old password");
            et_old.requestFocus();
        } else {
            old_password_errorTV.setVisibility(View.GONE);
            old_password_errorTV.setText("");
            flag = true;
        }
        return flag;

    }

    /**
     * Sends user_Id, oldpassword and newpassword as form parameters; every visible result (dialog,
     * toast, finish) happens in the handler callbacks below, not in this method.
     */
    private void ChangePasswordAPI(String oldp, String newp) {
        RequestParams params = new RequestParams();
        params.put("user_Id", sp.getUserId());
        params.put("oldpassword", oldp);
        params.put("newpassword", newp);
        client.post(this, Constants.changepasswordURL, params, new JsonHttpResponseHandler() {
             @Override
            public void onStart() {
                super.onStart();
                // Sets the request-specific text just before showing, replacing the message set in
                // Intialize.
                progressDialog.setMessage("Changing Password....");
                progressDialog.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, so the non-cancelable dialog is always
                // closed.
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject responce) {
                try {
                    Func.LE("onsuccess", responce.toString());

                    // getBoolean throws if the key is missing or not a boolean, and getString
                    // throws if the message key is missing. Either one lands in the catch, which
                    // only prints the trace, so the user sees no dialog.
                    if (responce.getBoolean("ResponseCode")) {
                        Func.toast(ChangePasswordActivity.this, responce.getString("MessageWhatHappen"));
                        // Closing the activity is the only success feedback apart from the toast
                        // showing the server's message.
                        ChangePasswordActivity.this.finish();
                    } else {
                        Func.alertDialog("Something went wrong!!", responce.getString("MessageWhatHappen"), ChangePasswordActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Func.LE("", responseString + "/" + statusCode);
                Func.messageDialog(ChangePasswordActivity.this, "Something went Wrong!!");
                if (headers != null && headers.length > 0) {
                    for (int i = 0; i < headers.length; i++) {
                        Func.LE("here", headers[i].getName() + "//" + headers[i].getValue());
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Unlike the string overload, the error body is not logged here; only the status
                // code and headers are.
                Func.LE("", "/" + statusCode);
                Func.messageDialog(ChangePasswordActivity.this, "Something went Wrong!!");
                if (headers != null && headers.length > 0) {
                    for (int i = 0; i < headers.length; i++) {
                        Func.LE("here", headers[i].getName() + "//" + headers[i].getValue());
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                Func.LE("", "/" + statusCode);
                Func.messageDialog(ChangePasswordActivity.this, "Something went Wrong!!");
                if (headers != null && headers.length > 0) {
                    for (int i = 0; i < headers.length; i++) {
                        Func.LE("here", headers[i].getName() + "//" + headers[i].getValue());
                    }
                }
            }
        });
    }

    /**
     * Only hides error labels and never shows them; errors reappear only when a validator runs on
     * the next submit.
     */
    private class MyTextWatcher implements TextWatcher {
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.et_old:
                    // Uses INVISIBLE, which keeps the label's space in the layout, whereas the
                    // validators use GONE. Clearing the field again does not bring the error back.
                    if (editable.length() > 0)
                        old_password_errorTV.setVisibility(View.INVISIBLE);
                    break;
                case R.id.et_new:
                    if (editable.length() > 0)
                        new_password_errorTV.setVisibility(View.INVISIBLE);
                    break;
                case R.id.et_confirm:
                    if (editable.length() > 0)
                        confirm_password_errorTV.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean b;
        // The toolbar's home item behaves like the back button; every other item goes to the
        // default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            b = true;
        } else
            b = super.onOptionsItemSelected(item);
        return b;
    }
}
