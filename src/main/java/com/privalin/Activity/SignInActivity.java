/*
 * Signs a user in with phone and password. onCreate reads the stored login flag before any layout
 * is set and, when it holds, leaves through Home and returns, so the form, its views and the HTTP
 * client are never created. Otherwise Init wires the views, submitForm validates the fields and
 * checks connectivity, and LoginAPI posts the credentials with device identifiers and the stored
 * registration id. A true ResponseCode stores the returned user and routes on through Home; a
 * false one shows the server's message. The activity also watches both fields' text to hide their
 * errors.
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
import com.privalin.Util.ErrorMes;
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
 * The launcher. A signed-in user is sent straight on, as SignUpActivity sends a new one; anyone
 * else gets the sign-in form, with a link to sign-up.
 */
public class SignInActivity extends AppCompatActivity implements TextWatcher {
    /**
     * Views below are assigned only in Init, which runs only when no user is signed in.
     */
    private EditText edt_phone, edt_password;
    private Button btn_signin;
    private TextView txt_signup, txt_phone_error, txt_password_error;
    String TAG = "LoginActivity";
    private SharedPref sp;
    private AsyncHttpClient client;
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = new SharedPref(getApplicationContext());
        // The return stops onCreate here, so setContentView and Init never run for a signed-in
        // user.
        if (sp.getLogin()) {
            Home();
            return;
        }
        setContentView(R.layout.activity_sign_in);
        Init();

        btn_signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });

        txt_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SignUpActivity reads every one of these extras, and calls length() on "email",
                // so none of them may be left null.
                Intent in = new Intent(SignInActivity.this, SignUpActivity.class);
                in.putExtra("sign_up_type", "email");
                in.putExtra("fb_Id", "");
                in.putExtra("regid", sp.getRegId());
                in.putExtra("name", "");
                in.putExtra("email", "");
                startActivity(in);
            }
        });
    }

    public void Init() {
        client = Func.getClient();
        dialog = new ProgressDialog(this);
        // The dialog cannot be dismissed by the user; only onFinish closes it, so it stays up for
        // the whole request.
        dialog.setCancelable(false);

        edt_phone = (EditText) findViewById(R.id.edt_phone);
        edt_password = (EditText) findViewById(R.id.edt_password);
        btn_signin = (Button) findViewById(R.id.btn_signin);
        txt_signup = (TextView) findViewById(R.id.txt_signup);
        txt_phone_error = (TextView) findViewById(R.id.txt_phone_error);
        txt_password_error = (TextView) findViewById(R.id.txt_password_error);

        // One watcher serves both fields; afterTextChanged tells them apart by comparing the
        // Editable it is given with each field's own text.
        edt_phone.addTextChangedListener(this);
        edt_password.addTextChangedListener(this);
    }

    private void submitForm() {
        Func.hideKeyboard(getCurrentFocus(), this);
        // The first empty field shows its error and takes focus; nothing is sent until both are
        // filled.
        if (validatePhone() && validatePassword()) {
            if (NetConnection.checkInternetConnectionn(getApplicationContext()))
                LoginAPI();
            else
                Func.showSnackbar(findViewById(R.id.scroll_signin), Constants.NO_INTERNET);
        }
    }

    private boolean validatePhone() {
        // Trimming makes a field of only spaces count as empty.
        if (edt_phone.getText().toString().trim().isEmpty()) {
            txt_phone_error.setVisibility(View.VISIBLE);
            txt_phone_error.setText(ErrorMes.EPhone);
            edt_phone.requestFocus();
            return false;
        }
        return true;
    }

    private boolean validatePassword() {
        if (edt_password.getText().toString().trim().isEmpty()) {
            txt_password_error.setVisibility(View.VISIBLE);
            txt_password_error.setText(ErrorMes.EPass);
            edt_password.requestFocus();
            return false;
        }
        return true;
    }

    //===============LOGIN API========================================================
    private void LoginAPI() {
        RequestParams params = new RequestParams();
        params.put("phone", edt_phone.getText().toString().trim());
        // The password is sent as typed, without trimming, so leading or trailing spaces stay part
        // of it, although validation has already rejected a password of spaces only.
        params.put("password", edt_password.getText().toString());
        params.put("device_id", Constants.DEVICE_ID);
        params.put("unique_device_id", Func.DeviceId(this));
        params.put("token_id", sp.getRegId());

        // params hold the password, so only the URL is logged
        Func.LE("URL", Constants.LoginURL);
        client.post(SignInActivity.this, Constants.LoginURL, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                dialog.setMessage("Signing in...");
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
                    // The message is read before the code is checked; if either key is missing the
                    // JSON call throws, the catch below swallows it, and the user sees only the
                    // dialog close.
                    String msg = response.getString("MessageWhatHappen");
                    if (response.getBoolean("ResponseCode")) {
                        JSONObject GetData = response.getJSONObject("GetData");

                        // Home reads sp to choose the next screen, so the returned user is stored
                        // before it is called.
                        SignUpActivity.storeUser(sp, GetData);
                        Home();
                    } else {
                        Func.messageDialog(SignInActivity.this, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Each failure overload, whatever the body type, only logs the status and headers;
            // none of them shows anything to the user.
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Func.LE(TAG, res + "/" + statusCode);
                if (headers != null && headers.length > 0)
                    for (int i = 0; i < headers.length; i++) {
                        Func.LE("here", headers[i].getName() + "//" + headers[i].getValue());
                    }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                Func.LE(TAG, "/" + statusCode);
                if (headers != null && headers.length > 0)
                    for (int i = 0; i < headers.length; i++) {
                        Func.LE("here", headers[i].getName() + "//" + headers[i].getValue());
                    }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONArray errorResponse) {
                Func.LE(TAG, "/" + statusCode);
                if (headers != null && headers.length > 0)
                    for (int i = 0; i < headers.length; i++) {
                        Func.LE("here", headers[i].getName() + "//" + headers[i].getValue());
                    }
            }
        });
    }

    private void Home() {
        // As SignUpActivity.Home(): "0" sends the user to code verification, any other value to the
        // main screen. Both paths clear the task, so Back does not return to sign-in.
        Class<?> next = sp.getOTVerified().equalsIgnoreCase("0") ? CodeVerificationActivity.class : MainActivity.class;
        startActivity(new Intent(this, next).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // An error is hidden once its field is non-empty.
        if (edt_phone.getText() == s && s.length() > 0) {
            // INVISIBLE rather than GONE keeps the error's space, so the form does not shift as
            // errors appear and disappear.
            txt_phone_error.setVisibility(View.INVISIBLE);
            txt_phone_error.setText("");
        } else if (edt_password.getText() == s && s.length() > 0) {
            txt_password_error.setVisibility(View.INVISIBLE);
            txt_password_error.setText("");
        }
    }
}
