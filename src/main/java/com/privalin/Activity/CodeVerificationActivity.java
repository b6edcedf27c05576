/*
 * Lets a newly registered user enter the code sent to their phone, or ask for a new one. Init
 * binds the views, shows the number the code went to, and hides the error label as soon as text is
 * typed. The verify button checks the field and the connection; VerifyAPI then posts the user id
 * and the code. On success it stores the verified flag and replaces the task with MainActivity.
 * The resend link posts only the user id through ResendAPI, which reports the server's message.
 * Both calls share one progress dialog and each sets its text.
 */
package com.privalin.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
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
 * Checks the code sent by SMS to a newly registered phone. The signed-in user's id comes from
 * SharedPref; a right code marks the user verified and opens the main screen.
 */
public class CodeVerificationActivity extends AppCompatActivity {
    private EditText edt_code;
    private Button btn_verify;
    private TextView txt_resend, txt_code_error, txt_sent_to;
    String TAG = "CodeVerificationActivity";
    /**
     * Source of the user id and of the phone code and number shown here, and where the verified
     * flag is written on success.
     */
    private SharedPref sp;
    private AsyncHttpClient client;
    /**
     * Shared by the verify and resend calls, and not cancelable, so the user waits for the reply.
     */
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_verification);
        Init();

        btn_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before any branch, so it closes whether or not a request
                // follows.
                Func.hideKeyboard(getCurrentFocus(), CodeVerificationActivity.this);
                // Trimmed, so a code of only spaces counts as empty.
                String code = edt_code.getText().toString().trim();
                // An empty code shows its error and nothing is sent.
                if (code.isEmpty()) {
                    txt_code_error.setVisibility(View.VISIBLE);
                    txt_code_error.setText(R.string.verify_empty);
                    edt_code.requestFocus();
                } else if (NetConnection.checkInternetConnectionn(getApplicationContext()))
                    VerifyAPI(code);
                else
                    Func.showSnackbar(findViewById(R.id.scroll_verify), Constants.NO_INTERNET);
            }
        });

        txt_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resend needs no input, only a connection, and each tap sends a new request.
                if (NetConnection.checkInternetConnectionn(getApplicationContext()))
                    ResendAPI();
                else
                    Func.showSnackbar(findViewById(R.id.scroll_verify), Constants.NO_INTERNET);
            }
        });
    }

    public void Init() {
        // Built on the application context, so it holds no reference to this activity.
        sp = new SharedPref(getApplicationContext());
        client = Func.getClient();
        dialog = new ProgressDialog(this);
        // Not cancelable, so it cannot be dismissed while a call is running; onFinish closes it.
        dialog.setCancelable(false);

        edt_code = (EditText) findViewById(R.id.edt_code);
        btn_verify = (Button) findViewById(R.id.btn_verify);
        txt_resend = (TextView) findViewById(R.id.txt_resend);
        txt_code_error = (TextView) findViewById(R.id.txt_code_error);
        txt_sent_to = (TextView) findViewById(R.id.txt_sent_to);
        // The phone code and number are joined with a space and put into verify_sent_to; for
        // example "91" and "12345" give "91 12345".
        txt_sent_to.setText(getString(R.string.verify_sent_to, sp.getPhonecode() + " " + sp.getPhone()));

        edt_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only typing clears the error. INVISIBLE keeps the label's space, so the layout
                // does not shift, and deleting back to empty does not show it again until the next
                // verify tap.
                if (s.length() > 0) {
                    txt_code_error.setVisibility(View.INVISIBLE);
                    txt_code_error.setText("");
                }
            }
        });
    }

    //===============VERIFY API========================================================
    private void VerifyAPI(String code) {
        RequestParams params = new RequestParams();
        // The server checks the code against the user id taken from SharedPref.
        params.put("user_id", sp.getUserId());
        params.put("otp", code);

        // Only the URL is logged, not the code.
        Func.LE("URL", Constants.VerifyOTPURL);
        client.post(CodeVerificationActivity.this, Constants.VerifyOTPURL, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                dialog.setMessage("Verifying...");
                dialog.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Func.LE("onsuccess", response.toString());
                    // Read before ResponseCode, so a reply without MessageWhatHappen goes to the
                    // catch, and nothing happens even if it succeeded.
                    String msg = response.getString("MessageWhatHappen");
                    if (response.getBoolean("ResponseCode")) {
                        // Stored as the string "1" before MainActivity is started, so the flag is
                        // already set when that screen opens.
                        sp.setOtpverified("1");
                        // The task is cleared, so Back does not return to the code screen.
                        Intent in = new Intent(CodeVerificationActivity.this, MainActivity.class);
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(in);
                        finish();
                    } else {
                        // A refused code shows the server's message, and the field keeps its text
                        // for correction.
                        Func.messageDialog(CodeVerificationActivity.this, msg);
                    }
                } catch (Exception e) {
                    // A reply missing a key is only logged, and the user stays on this screen.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                // Failures only log the status code with TAG; onFinish has already dismissed the
                // dialog, so the user can tap again.
                Func.LE(TAG, res + "/" + statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                Func.LE(TAG, "/" + statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONArray errorResponse) {
                Func.LE(TAG, "/" + statusCode);
            }
        });
    }

    //===============RESEND API========================================================
    private void ResendAPI() {
        RequestParams params = new RequestParams();
        // Only the user id is needed; the server decides where the new code goes.
        params.put("user_id", sp.getUserId());

        Func.LE("URL", Constants.ResendOTPURL);
        client.post(CodeVerificationActivity.this, Constants.ResendOTPURL, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                dialog.setMessage("Sending code...");
                dialog.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Func.LE("onsuccess", response.toString());
                    String msg = response.getString("MessageWhatHappen");
                    // Success shows the server's message as a short toast; a refusal shows it in a
                    // dialog that must be dismissed.
                    if (response.getBoolean("ResponseCode"))
                        Func.toast(CodeVerificationActivity.this, msg);
                    else
                        Func.messageDialog(CodeVerificationActivity.this, msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Func.LE(TAG, res + "/" + statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                Func.LE(TAG, "/" + statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONArray errorResponse) {
                Func.LE(TAG, "/" + statusCode);
            }
        });
    }
}
