/*
 * Runs a form that either creates a sub user or, when the intent extra "type" is 1, updates one
 * passed in as a serialized SubUserModel. In update mode the phone field is prefilled and locked.
 * Pressing the add button validates the name, phone and limit, checks the limit against the
 * balance kept in SharedPref, then opens a confirmation dialog. Accepting it sends a POST through
 * AsyncHttpClient. A successful reply is turned into a new SubUserModel that is handed back with
 * setResult, together with the incoming position and type, and the activity then finishes.
 */
package com.privalin.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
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

/**
 * Implements TextWatcher and OnFocusChangeListener itself, so one instance serves as the listener
 * for the name, number and limit fields registered in init.
 */
public class AddSubUserActivity extends AppCompatActivity implements TextWatcher, View.OnFocusChangeListener {
    Button btn_add_sub_users, rd_yes, rd_no;
    EditText edt_subuser_mailid, edt_subuser_numbers, edt_subuser_name, edt_max_limit;
    TextView txt_nameerror, txt_numbererror, txt_limiterror;
    /**
     * Holds the limit text. It is refreshed from the field on each add-button click and then read
     * by Yes_No_Dialog and passed to AddSubUserAPI.
     */
    String str_max_limit = "0";
    /**
     * sales_permission is 0 or 1 as chosen by the two toggle buttons. type is 0 for add and 1 for
     * update. pos keeps -1 unless the update intent supplies one, and it is returned unchanged in
     * the result.
     */
    int sales_permission = 0, type = 0, pos = -1;
    private SharedPref sp;
    private ProgressDialog dialog;
    private AsyncHttpClient client;
    ScrollView scroll_view;
    /**
     * Set only in update mode. Every later read of it sits behind a type == 1 check.
     */
    SubUserModel subUserModel1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_subuser);
        // init must run before the type check because it looks up every view used below. It also
        // sets the "Add Subuser" title, which update mode then overwrites.
        init();
        type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            Func.set_title_to_actionbarupdate("Update Subuser", AddSubUserActivity.this, (Toolbar) findViewById(R.id.toolbar), true);
            btn_add_sub_users.setText("Update Subuser");
            pos = getIntent().getIntExtra("pos", -1);
            subUserModel1 = (SubUserModel) getIntent().getSerializableExtra("SubUserData");
            edt_subuser_mailid.setText(subUserModel1.getEmail());
            edt_subuser_numbers.setText(subUserModel1.getNumber());
            // In update mode the phone number can't be edited, so the request resends the original
            // number.
            Func.setEnable(false, edt_subuser_numbers, InputType.TYPE_NULL);
            edt_subuser_name.setText(subUserModel1.getName());

            // The int balance becomes the limit text; a balance of 500 shows as "500".
            str_max_limit = subUserModel1.getCredit_balance() + "";
            edt_max_limit.setText(str_max_limit);
            // The model's debit balance doubles as the sales-permission flag. Any nonzero value
            // selects the "yes" styling below but is kept as is until a button is pressed.
            sales_permission = subUserModel1.getDebit_balance();
        }


        // The selected toggle gets white text on the primary colour. The other gets primary text
        // and no background.
        if (sales_permission == 0) {
            rd_no.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            rd_no.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));

            rd_yes.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
            rd_yes.setBackground(null);
        } else {
            rd_yes.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            rd_yes.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));

            rd_no.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
            rd_no.setBackground(null);
        }

        rd_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing "yes" hides the limit error, because a limit is only required when
                // sales permission is 0.
                txt_limiterror.setVisibility(View.INVISIBLE);
                sales_permission = 1;
                rd_yes.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                rd_yes.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));

                rd_no.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                rd_no.setBackground(null);
            }
        });

        rd_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sales_permission = 0;
                rd_no.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                rd_no.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));

                rd_yes.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                rd_yes.setBackground(null);
            }
        });

        btn_add_sub_users.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-read on every click so the confirmation dialog and the request use what is in
                // the field now.
                str_max_limit = edt_max_limit.getText().toString();
                if (NetConnection.checkInternetConnectionn(AddSubUserActivity.this)) {
                    // Because && binds tighter than ||, the limit test only applies when
                    // sales_permission is 0. For example, name "A", a 10-digit phone, an empty
                    // limit and permission 1 pass on to the else branch. The phone is counted
                    // after trimming and needs at least 10 characters.
                    if (edt_subuser_name.getText().toString().trim().length() <= 0 || edt_subuser_numbers.getText().toString().trim().length() < 10 || (str_max_limit.equalsIgnoreCase("0") || str_max_limit.length() <= 0) && sales_permission == 0) {
                        // Only the first failing check, in the order name, phone, limit, shows its
                        // error and takes focus.
                        if (edt_subuser_name.getText().toString().trim().length() <= 0) {
                            txt_nameerror.setText(ErrorMes.EName);
                            txt_nameerror.setVisibility(View.VISIBLE);
                            edt_subuser_name.requestFocus();
                        } else if (edt_subuser_numbers.getText().toString().trim().length() < 10) {
                            txt_numbererror.setText(ErrorMes.EPhone);
                            txt_numbererror.setVisibility(View.VISIBLE);
                            edt_subuser_numbers.requestFocus();
                        } else if ((str_max_limit.length() <= 0 || str_max_limit.equalsIgnoreCase("0")) && sales_permission == 0) {
                            edt_max_limit.requestFocus();
                            txt_limiterror.setVisibility(View.VISIBLE);
                            txt_limiterror.setText(ErrorMes.EValLimit);
                        }
                    } else {
                        // With an empty limit the && stops before parsing, so the balance check is
                        // skipped. For example, a limit of 1500 against a stored balance of "1000"
                        // shows the credit-limit message instead of the dialog.
                        if (str_max_limit.length() > 0 && Long.parseLong(edt_max_limit.getText().toString()) > Long.parseLong(sp.getCredit_balance())) {
                            Func.messageDialog(AddSubUserActivity.this, "Exceeds your Credit Limit.");
                        } else {
                            Yes_No_Dialog();
                        }
                    }
                } else {
                    Func.showSnackbar(findViewById(R.id.scroll_view), Constants.NO_INTERNET);
                }
            }
        });
    }

    public void Yes_No_Dialog() {
        // The default wording names the amount and the typed name. It is replaced just below when
        // no limit was entered.
        String message = "Do you really want to transfer " + str_max_limit + " to " + edt_subuser_name.getText().toString() + "'s account";
        // Validation lets an empty limit through only with sales permission 1, so this wording
        // covers that case.
        if (str_max_limit.length() <= 0) {
            message = "Do you really want to create sub user with Sales Right only?";
        }
        final Dialog AcceptDecline_dialog = new Dialog(this);
        AcceptDecline_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        AcceptDecline_dialog.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // An alpha of 0 makes the window background fully transparent, so only the dialog_yes_no
        // layout itself is visible.
        Drawable d = new ColorDrawable(Color.BLACK);
        d.setAlpha(0);
        AcceptDecline_dialog.getWindow().setBackgroundDrawable(d);
        AcceptDecline_dialog.setContentView(R.layout.dialog_yes_no);
        AcceptDecline_dialog.setCancelable(true);
        AcceptDecline_dialog.setCanceledOnTouchOutside(true);
        final Button btn_accept = (Button) AcceptDecline_dialog.findViewById(R.id.btn_accept);
        final Button btn_decline = (Button) AcceptDecline_dialog.findViewById(R.id.btn_decline);
        final TextView tv_amount = (TextView) AcceptDecline_dialog.findViewById(R.id.tv_amount);
        final TextView tv_message = (TextView) AcceptDecline_dialog.findViewById(R.id.tv_message);
        tv_message.setText(message);
        // The amount label is filled only when a limit was typed. It is prefixed with the rupee
        // sign.
        if (str_max_limit.length() > 0) {
            tv_amount.setText("\u20B9 " + str_max_limit);
        }

        btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, so it closes whether or not the connection check
                // passes.
                AcceptDecline_dialog.dismiss();
                if (NetConnection.checkInternetConnectionn(AddSubUserActivity.this)) {
                    // Sends the field contents as they are at the moment of accepting, along with
                    // the business id from SharedPref.
                    AddSubUserAPI(edt_subuser_name.getText().toString(), edt_subuser_numbers.getText().toString(), sp.getBusinessid(), sales_permission, str_max_limit);
                } else {
                    Func.showSnackbar(findViewById(R.id.line1), Constants.NO_INTERNET);
                }
            }
        });

        /*cancel button click of custom layout*/
        btn_decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AcceptDecline_dialog.dismiss();
            }
        });

        AcceptDecline_dialog.show();
    }

    /**
     * Sets up the title, preferences, HTTP client and progress dialog, then binds the views and
     * listeners. The progress dialog can't be cancelled, so it stays until the request's onFinish
     * dismisses it.
     */
    private void init() {
        Func.set_title_to_actionbarupdate("Add Subuser", AddSubUserActivity.this, (Toolbar) findViewById(R.id.toolbar), true);
        sp = new SharedPref(getApplicationContext());
        client = Func.getClient();
        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading...");
        dialog.setCancelable(false);

        scroll_view = (ScrollView) findViewById(R.id.scroll_view);
        btn_add_sub_users = (Button) findViewById(R.id.btn_add_sub_users);
        edt_subuser_mailid = (EditText) findViewById(R.id.edt_subuser_mailid);
        edt_subuser_numbers = (EditText) findViewById(R.id.edt_subuser_numbers);
        edt_subuser_name = (EditText) findViewById(R.id.edt_subuser_name);
        edt_max_limit = (EditText) findViewById(R.id.et_max_purchase_limit);
        rd_yes = (Button) findViewById(R.id.rd_yes);
        rd_no = (Button) findViewById(R.id.rd_no);
        txt_numbererror = (TextView) findViewById(R.id.txt_numbererror);
        txt_nameerror = (TextView) findViewById(R.id.txt_nameerror);
        txt_limiterror = (TextView) findViewById(R.id.txt_limiterror);
        // The mail field gets no listeners and has no error label of its own.
        edt_subuser_name.addTextChangedListener(this);
        edt_subuser_numbers.addTextChangedListener(this);
        edt_max_limit.addTextChangedListener(this);
        edt_subuser_name.setOnFocusChangeListener(this);
        edt_subuser_numbers.setOnFocusChangeListener(this);
        edt_max_limit.setOnFocusChangeListener(this);
    }

    /**
     * Builds the form parameters, then posts them. The progress dialog is shown in onStart and
     * hidden in onFinish. onSuccess either returns the result to the caller or shows the server
     * message, and each onFailure shows a generic error.
     */
    public void AddSubUserAPI(final String fullname, final String phone, final String businessid, final int sales_permission, final String str_max_limit) {
        String url = Constants.SubUserURL;
        RequestParams params = new RequestParams();

        // Update mode adds the existing user id and switches to the update URL. Add mode posts to
        // the sub-user URL without an id.
        if (type == 1) {
            params.put("user_id", subUserModel1.getUserId());
            url = Constants.updateSubuserURL;
        }
        params.put("fullname", fullname);
        params.put("phone", phone);
        params.put("phonecode", sp.getPhonecode());
        params.put("businessid", businessid);
        // An empty limit is sent as "0", so the server always receives a numeric credit_balance
        // string.
        if (str_max_limit.length() <= 0) {
            params.put("credit_balance", "0");
        } else {
            params.put("credit_balance", str_max_limit);
        }
        // The permission flag goes out as the string "0" or "1" under debit_balance.
        params.put("debit_balance", sales_permission + "");
        Func.LE("URL", params.toString());

        client.post(AddSubUserActivity.this, url, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The progress text depends on the mode: "Adding" for type 0 and "Updating"
                // otherwise.
                if (type == 0) {
                    dialog.setMessage("Adding SubUser...");
                } else {
                    dialog.setMessage("Updating SubUser...");
                }
                dialog.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success and after failure alike, so the progress dialog never stays
                // up after a reply.
                dialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                try {
                    Func.LE("onsuccess", json.toString());
                    // The reply must have ResponseCode true and a non-empty GetData object.
                    // Otherwise MessageWhatHappen is shown and the activity stays open.
                    if (json.getBoolean("ResponseCode")) {
                        JSONObject object = json.getJSONObject("GetData");
                        if (object.length() > 0) {
                            Func.toast(AddSubUserActivity.this, json.getString("MessageWhatHappen"));
                            Func.LE("Lenthsubuser", object.length() + "");
                            SubUserModel subUserModel = new SubUserModel();
                            // In update mode the id, business id and profile image come from the
                            // model passed in. In add mode the id and business id are read from
                            // GetData and the image is blank.
                            if (type == 1) {
                                subUserModel.setUserId(subUserModel1.getUserId());
                            } else {
                                subUserModel.setUserId(object.getString("id"));
                            }
                            subUserModel.setEmail("");
                            subUserModel.setName(fullname);
                            subUserModel.setNumber(phone);
                            if (type == 1) {
                                subUserModel.setBusinessid(subUserModel1.getBusinessid());
                            } else {
                                subUserModel.setBusinessid(object.getString("businessid"));
                            }
                            if (type == 1) {
                                subUserModel.setProfileImage(subUserModel1.getProfileImage());
                            } else {
                                // A new sub user has no profile image yet.
                                subUserModel.setProfileImage("");
                            }
                            // credit_balance is read from the reply in both modes, not from what
                            // was typed.
                            subUserModel.setCredit_balance(object.getInt("credit_balance"));

                            // The permission flag comes back as debit_flag on update and as
                            // debit_balance on add.
                            if (type == 1) {
                                subUserModel.setDebit_balance(object.getInt("debit_flag"));
                            } else {
                                subUserModel.setDebit_balance(object.getInt("debit_balance"));
                            }
                            // The caller receives the model plus pos and type, which tell it which
                            // entry to replace (pos is -1 when adding).
                            Intent intent = new Intent();
                            intent.putExtra("SubUserData", subUserModel);
                            intent.putExtra("pos", pos);
                            intent.putExtra("type", type);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            Func.messageDialog(AddSubUserActivity.this, json.getString("MessageWhatHappen"));
                        }
                    } else {
                        Func.messageDialog(AddSubUserActivity.this, json.getString("MessageWhatHappen"));
                    }
                } catch (Exception e) {
                    // A missing or mistyped JSON key lands here and is only printed. No message is
                    // shown and the activity stays open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Func.LE("", responseString + "/" + statusCode);
                Func.messageDialog(AddSubUserActivity.this, "Something went Wrong!!");
                if (headers != null && headers.length > 0) {
                    for (int i = 0; i < headers.length; i++) {
                        Func.LE("here", headers[i].getName() + "//" + headers[i].getValue());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Func.LE("", "/" + statusCode);
                Func.messageDialog(AddSubUserActivity.this, "Something went Wrong!!");
                if (headers != null && headers.length > 0) {
                    for (int i = 0; i < headers.length; i++) {
                        Func.LE("here", headers[i].getName() + "//" + headers[i].getValue());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                Func.LE("", "/" + statusCode);
                Func.messageDialog(AddSubUserActivity.this, "Something went Wrong!!");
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
        // The toolbar home arrow finishes without setting a result. Other items go to the
        // superclass.
        boolean returnVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                returnVal = super.onOptionsItemSelected(item);
                break;
        }

        return returnVal;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // Clearing a field to empty leaves its error label as it is.
        if (s.length() > 0) {

            // Find which field was edited and hide its error label
            if (s.hashCode() == edt_subuser_name.getText().hashCode()) {
                txt_nameerror.setVisibility(View.INVISIBLE);
            } else if (s.hashCode() == edt_subuser_numbers.getText().hashCode()) {
                txt_numbererror.setVisibility(View.INVISIBLE);
            } else if (s.hashCode() == edt_max_limit.getText().hashCode()) {
                txt_limiterror.setVisibility(View.INVISIBLE);
            }
        }

    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        Func.LE("onFocusChange", hasFocus + "-");
        // When a field gains focus, it is scrolled to the top if its bottom edge, in its parent's
        // coordinates, lies below a third of the scroll view's height. For example, with a height
        // of 900 the threshold is 300, so a field whose bottom is at 450 is scrolled to its top.
        if (hasFocus) {
            int bottomYAxis = view.getBottom(), conversionYaxis;
            conversionYaxis = scroll_view.getHeight() / 3;
            Func.LE("onFocusChange", bottomYAxis + "-" + conversionYaxis);
            if (bottomYAxis > conversionYaxis) {
                scroll_view.smoothScrollTo(0, view.getTop());
            }
        }
    }
}
