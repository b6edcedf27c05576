/*
 * Takes a free-text message from the signed-in user and posts it with their user id to the contact
 * endpoint. Intialize sets up the toolbar, client, dialog and views, and hides the error label
 * once text is typed. The submit button runs validate_Message, checks the connection, and only
 * then calls ContactUsAPI. A true ResponseCode shows the server's message as a toast and closes
 * the screen. A false one shows that message in a dialog and keeps the typed text.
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

/**
 * Sends the signed-in user's message to the backend (contactURL); the screen closes when the
 * server accepts it.
 */
public class ContactUsActivity extends AppCompatActivity {

    EditText et_message;
    TextView message_errorTV;
    Button btn_submit;
    AsyncHttpClient client;
    /**
     * Has one fixed message and is not cancelable. onStart shows it and onFinish dismisses it.
     */
    ProgressDialog progressDialog;
    SharedPref sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactus);
        Intialize();

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation runs first, so an empty message never reaches the connection check or
                // the network.
                if (validate_Message()) {
                    if (NetConnection.checkInternetConnectionn(ContactUsActivity.this))
                        ContactUsAPI(et_message.getText().toString().trim());
                    else
                        Func.showSnackbar(findViewById(R.id.line1), Constants.NO_INTERNET);
                }
            }
        });
    }

    private void Intialize() {
        Func.set_title_to_actionbarupdate("CONTACT US", ContactUsActivity.this, (Toolbar) findViewById(R.id.toolbar), true);
        client = Func.getClient();
        progressDialog = new ProgressDialog(ContactUsActivity.this);
        progressDialog.setMessage("Sending message....");
        progressDialog.setCancelable(false);
        sp = new SharedPref(ContactUsActivity.this);
        et_message = (EditText) findViewById(R.id.et_message);
        message_errorTV = (TextView) findViewById(R.id.message_errorTV);
        btn_submit = (Button) findViewById(R.id.btn_submit);

        et_message.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only hides the label. Showing it again is left to validate_Message on the next
                // submit.
                if (editable.length() > 0)
                    message_errorTV.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns true only when the message has some non-space text; otherwise it shows the error and
     * focuses the field. For example "   " trims to "" and fails.
     */
    private boolean validate_Message() {
        boolean flag = false;
        if (et_message.getText().toString().trim().isEmpty()) {
            message_errorTV.setVisibility(View.VISIBLE);
            message_errorTV.setText("Please enter your message");
            et_message.requestFocus();
        } else {
            message_errorTV.setVisibility(View.GONE);
            message_errorTV.setText("");
            flag = true;
        }
        return flag;
    }

    private void ContactUsAPI(String message) {
        RequestParams params = new RequestParams();
        // The sender is identified only by the user id from SharedPref; the message is already
        // trimmed by the caller.
        params.put("user_id", sp.getUserId());
        params.put("message", message);
        // Logs the parameters, the message text included.
        Func.LE("URL", params.toString());
        client.post(this, Constants.contactURL, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject responce) {
                try {
                    Func.LE("onsuccess", responce.toString());
                    // On success the toast is shown before finish, and the screen closes. On
                    // refusal the text stays for another try.
                    if (responce.getBoolean("ResponseCode")) {
                        Func.toast(ContactUsActivity.this, responce.getString("MessageWhatHappen"));
                        ContactUsActivity.this.finish();
                    } else {
                        Func.messageDialog(ContactUsActivity.this, responce.getString("MessageWhatHappen"));
                    }
                } catch (Exception e) {
                    // A reply missing ResponseCode or MessageWhatHappen is only logged, and the
                    // screen stays.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Func.LE("", responseString + "/" + statusCode);
                // Each failure logs the status, then every response header as name//value. A null
                // or empty header array logs only the status.
                if (headers != null && headers.length > 0) {
                    for (int i = 0; i < headers.length; i++) {
                        Func.LE("here", headers[i].getName() + "//" + headers[i].getValue());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Func.LE("", "/" + statusCode);
                if (headers != null && headers.length > 0) {
                    for (int i = 0; i < headers.length; i++) {
                        Func.LE("here", headers[i].getName() + "//" + headers[i].getValue());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                Func.LE("", "/" + statusCode);
                if (headers != null && headers.length > 0) {
                    for (int i = 0; i < headers.length; i++) {
                        Func.LE("here", headers[i].getName() + "//" + headers[i].getValue());
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes and reports the item as handled; any other item goes to the
        // superclass.
        boolean flag = true;
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }
}
