/*
 * Lets the user set a purchase limit for a sub-user passed in through the intent, showing that
 * sub-user's name and number read-only. A button click validates the typed limit against the
 * credit balance stored in SharedPref, then Yes_No_Dialog asks for confirmation, then
 * UpdateLimitAPI posts the sub-user's details with the new limit. On a positive response with a
 * non-empty GetData, the returned credit_balance is copied into the model and sent back to the
 * caller with its list position as RESULT_OK. One ProgressDialog is shared by the startup flash
 * and the network request.
 */
package com.privalin.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.privalin.Models.SubUserModel;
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

public class AddLimitSubuserActivity extends AppCompatActivity {
    EditText edt_subuser_name, edt_subuser_numbers, et_max_purchase_limit;
    TextView txt_limiterror;
    Button btn_add_sub_users;
    ScrollView scroll_view;
    /**
     * Created in InitAndSetText and reused for both the startup flash and request progress; only
     * its message changes between uses.
     */
    private ProgressDialog dialog;
    private AsyncHttpClient client;
    /**
     * Read from the "SubUserData" extra, updated with the server's credit_balance, and returned to
     * the caller as the result.
     */
    SubUserModel subUserModel;
    /**
     * List position from the "pos" extra (0 if absent); it is not used here and is echoed back
     * unchanged so the caller can update the right row.
     */
    int pos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_subuser);
        // Must run before dialog.show(), because it creates the dialog and binds every view the
        // listeners below use.
        InitAndSetText();
        dialog.show();
        // The progress dialog is dismissed after a fixed 200 ms, whatever else is happening at the
        // time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 200);

        // The listener is never removed, so it runs on every layout pass, including when the
        // keyboard resizes the window, and each time scrolls the limit field into view.
        scroll_view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int screenheight = scroll_view.getHeight();
                // A height of zero means the scroll view has not been measured yet, so scrolling
                // is skipped for that pass.
                if (screenheight != 0) {
                    scroll_view.smoothScrollTo(0, et_max_purchase_limit.getTop());
                }
            }
        });

        et_max_purchase_limit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing hides the error, but clearing the field does not show it again; only the
                // button click shows it.
                if (s.length() > 0)
                    txt_limiterror.setVisibility(View.INVISIBLE);
            }
        });

        btn_add_sub_users.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs only when a connection is present; offline, the snackbar is
                // shown and the typed limit is left untouched.
                if (NetConnection.checkInternetConnectionn(AddLimitSubuserActivity.this)) {
                    final String limit = et_max_purchase_limit.getText().toString();
                    // The stored balance must not be null, because isEmpty() is called on it
                    // below.
                    final String credit = new SharedPref(AddLimitSubuserActivity.this).getCredit_balance();
                    // The limit must be a whole number above zero and no larger than the stored
                    // credit balance, which may carry decimals; an empty balance allows nothing.
                    final boolean validLimit = limit != null && limit.matches("[0-9]{1,18}") && Long.parseLong(limit) > 0;
                    // The 18-digit cap keeps Long.parseLong within the range of long. For example,
                    // limit "500" with credit "1200.50" passes (500 <= 1200.5) and opens the
                    // dialog, while "1500" with the same credit fails.
                    if (validLimit && !credit.isEmpty() && Long.parseLong(limit) <= Double.parseDouble(credit)) {
                        Yes_No_Dialog(Long.parseLong(limit));
                    } else {
                        txt_limiterror.setVisibility(View.VISIBLE);
                        // A malformed or zero limit gets ELimit; a well-formed limit gets
                        // EExceedLimit, whether it exceeds the balance or the balance is empty.
                        if (!validLimit)
                            txt_limiterror.setText(ErrorMes.ELimit);
                        else
                            txt_limiterror.setText(ErrorMes.EExceedLimit);
                    }
                } else {
                    Func.showSnackbar(findViewById(R.id.scroll_view), Constants.NO_INTERNET);
                }
            }
        });
    }

    /**
     * The intent must carry "SubUserData", since its name and number are read straight away. The
     * HTTP client comes from Func.getClient() and is used only by UpdateLimitAPI.
     */
    private void InitAndSetText() {
        Func.set_title_to_actionbarupdate("ADD LIMIT", AddLimitSubuserActivity.this, (Toolbar) findViewById(R.id.toolbar), true);
        client = Func.getClient();
        dialog = new ProgressDialog(this);
        dialog.setMessage("Getting Details...");
        dialog.setCancelable(false);

        subUserModel = (SubUserModel) getIntent().getSerializableExtra("SubUserData");
        pos = getIntent().getIntExtra("pos", 0);

        edt_subuser_name = findViewById(R.id.edt_subuser_name);
        edt_subuser_numbers = findViewById(R.id.edt_subuser_numbers);
        et_max_purchase_limit = findViewById(R.id.et_max_purchase_limit);
        txt_limiterror = findViewById(R.id.txt_limiterror);
        btn_add_sub_users = findViewById(R.id.btn_add_sub_users);
        scroll_view = findViewById(R.id.scroll_view);

        // The add-sub-user layout is reused: the max-limit row is hidden and the hint and button
        // are relabelled. Name and number are disabled with TYPE_NULL, so only the limit can be
        // edited.
        findViewById(R.id.ll_max_limit).setVisibility(View.GONE);
        edt_subuser_name.setText(subUserModel.getName());
        edt_subuser_numbers.setText(subUserModel.getNumber());
        et_max_purchase_limit.setHint("Enter Limit");
        btn_add_sub_users.setText("Add limit");
        Func.setEnable(false, edt_subuser_name, InputType.TYPE_NULL);
        Func.setEnable(false, edt_subuser_numbers, InputType.TYPE_NULL);
    }

    /**
     * Builds a confirmation dialog for the validated limit; only its accept button leads on to
     * UpdateLimitAPI.
     */
    public void Yes_No_Dialog(final long limit) {

        String str_title = "Do you really want to transfer " + limit + " to " + subUserModel.getName() + "'s" + " account";
        final Dialog AcceptDecline_dialog = new Dialog(AddLimitSubuserActivity.this);
        AcceptDecline_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        AcceptDecline_dialog.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        ColorDrawable back = new ColorDrawable(Color.BLACK);
        // A fully transparent black background lets the dialog_yes_no layout draw its own shape
        // without the default window frame.
        back.setAlpha(0);
        AcceptDecline_dialog.getWindow().setBackgroundDrawable(back);
        AcceptDecline_dialog.setContentView(R.layout.dialog_yes_no);
        // Back press or a touch outside closes the dialog the same way decline does, with no
        // request sent.
        AcceptDecline_dialog.setCancelable(true);
        AcceptDecline_dialog.setCanceledOnTouchOutside(true);

        Button btn_accept = AcceptDecline_dialog.findViewById(R.id.btn_accept);
        Button btn_decline = AcceptDecline_dialog.findViewById(R.id.btn_decline);
        TextView tv_amount = AcceptDecline_dialog.findViewById(R.id.tv_amount);
        TextView tv_message = AcceptDecline_dialog.findViewById(R.id.tv_message);
        tv_message.setText(str_title);

        // The rupee sign is prefixed, so a limit of 500 shows as "₹ 500".
        tv_amount.setText("\u20b9 " + limit);


        btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the connection check, so it is gone whether or not the
                // request is sent.
                AcceptDecline_dialog.dismiss();

                if (NetConnection.checkInternetConnectionn(AddLimitSubuserActivity.this)) {
                    UpdateLimitAPI(limit);
                } else {

                    Func.showSnackbar(findViewById(R.id.line1), Constants.NO_INTERNET);
                }
            }
        });
        btn_decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AcceptDecline_dialog.dismiss();
            }
        });

        AcceptDecline_dialog.show();
    }

    /**
     * Sends credit_balance as the typed limit itself, not added to the current balance on this
     * side. debit_balance is resent from the model unchanged, and phonecode comes from the stored
     * preferences, not from the sub-user.
     */
    public void UpdateLimitAPI(long addedLimit) {
        RequestParams params = new RequestParams();
        params.put("user_id", subUserModel.getUserId());
        params.put("fullname", subUserModel.getName());
        params.put("phone", subUserModel.getNumber());
        params.put("phonecode", new SharedPref(AddLimitSubuserActivity.this).getPhonecode());
        params.put("businessid", subUserModel.getBusinessid());
        params.put("credit_balance", addedLimit);
        params.put("debit_balance", subUserModel.getDebit_balance());

        Func.LE("URL", params.toString());
        client.post(AddLimitSubuserActivity.this, Constants.updateSubuserURL, params, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // The shared dialog gets a new message and stays up until onFinish, which runs
                // after both success and failure.
                dialog.setMessage("Adding more limit to subUser...");
                dialog.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                try {
                    Func.LE("onsuccess", json.toString());
                    // Success needs both ResponseCode true and a non-empty GetData. Otherwise the
                    // server's MessageWhatHappen is shown in a dialog and the activity stays open
                    // for another try.
                    if (json.getBoolean("ResponseCode")) {
                        JSONObject object = json.getJSONObject("GetData");
                        if (object.length() > 0) {
                            Func.toast(AddLimitSubuserActivity.this, json.getString("MessageWhatHappen"));
                            Func.LE("Lenthsubuser", "" + object.length());
                            // The server's credit_balance, read with getInt, replaces the model's
                            // value, so the caller sees the balance the server reports.
                            subUserModel.setCredit_balance(object.getInt("credit_balance"));
                            Intent intent = new Intent();
                            intent.putExtra("SubUserData", subUserModel);
                            intent.putExtra("pos", pos);
                            intent.putExtra("type", 1);
                            // "type" 1 lets the caller tell a limit update apart from other
                            // results that share the same extras.
                            setResult(RESULT_OK, intent);
                            // Finishing here returns the result set above to the caller.
                            finish();
                        } else {
                            Func.messageDialog(AddLimitSubuserActivity.this, json.getString("MessageWhatHappen"));
                        }
                    } else {
                        Func.messageDialog(AddLimitSubuserActivity.this, json.getString("MessageWhatHappen"));

                    }
                } catch (Exception e) {
                    // Missing keys or wrong types in the response land here and are only printed,
                    // with no message to the user; the progress dialog is still closed by
                    // onFinish.
                    e.printStackTrace();
                }
            }

            // The three failure overloads cover text, JSON object and JSON array error bodies;
            // each logs the status and headers and tells the user that the request failed.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The response body and status are logged before the generic error dialog is
                // shown.
                Func.LE("", responseString + "/" + statusCode);
                Func.messageDialog(AddLimitSubuserActivity.this, "Something went Wrong!!");
                if (headers != null && headers.length > 0) {
                    for (int i = 0; i < headers.length; i++) {
                        Func.LE("here", headers[i].getName() + "//" + headers[i].getValue());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // The JSON error body is not logged or shown; only the status code is.
                Func.LE("", "/" + statusCode);
                Func.messageDialog(AddLimitSubuserActivity.this, "Something went Wrong!!");
                if (headers != null && headers.length > 0) {
                    for (int i = 0; i < headers.length; i++) {
                        Func.LE("here", headers[i].getName() + "//" + headers[i].getValue());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                // As with the JSON object case, the array body is ignored and only the status code
                // is logged.
                Func.LE("", "/" + statusCode);
                Func.messageDialog(AddLimitSubuserActivity.this, "Something went Wrong!!");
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
        // flag starts true so the home case reports the item as handled; other items defer to the
        // superclass.
        boolean flag = true;
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The toolbar's up arrow finishes without calling setResult, so the caller receives
            // RESULT_CANCELED and no updated model.
            finish();
        } else {
            flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }


}
