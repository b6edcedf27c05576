/*
 * Shows one request and sends the user's answer to it: accept or decline, or a star rating with a
 * review. onCreate reads the request from the intent, either a NotificationModel or a push's JSON,
 * fills the two labels and shows one of the two button rows. The buttons call AcceptDeclineAPI or
 * RatingAPI, and both build form parameters and hand them to post. post shows the progress dialog
 * while the call runs. When ResponseCode is true it replaces notify with the server's copy and
 * finishes, returning that copy as the result.
 */
package com.privalin.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.privalin.Models.NotificationModel;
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
 * Answers one request. dialogType 0: accept or decline a pending request made to the user
 * (AcceptDeclineURL); dialogType 1: rate a completed purchase (addratingURL). ActivityType 1 comes
 * from the requests list (extras Notify and position), ActivityType 0 from a push (extra details, a
 * request entry as a JSON string). On success it returns RESULT_OK with the updated Notify and the
 * position (-1 from a push); a refusal shows the server's message and the screen stays.
 */
public class APICallActivity extends AppCompatActivity {
    private AsyncHttpClient client;
    private ProgressDialog dialog;
    private SharedPref sp;
    /**
     * The request on screen. It is set in onCreate, and post replaces it with the server's reply
     * before it goes back to the caller.
     */
    NotificationModel notify;
    /**
     * dialogType picks the mode (0 answer, 1 rate). position is the caller's list index, echoed
     * back in the result so the caller can update that row.
     */
    int dialogType, position;
    TextView txt_request, txt_amount;
    LinearLayout line_accept_decline, line_rating;
    RatingBar rating_bar;
    EditText edt_review;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_api_call);
        // Read before the title and the row choice, since both depend on it; a missing extra means
        // answer mode.
        dialogType = getIntent().getIntExtra("dialogType", 0);
        Func.set_title_to_actionbarupdate(dialogType == 0 ? "Request" : "Rate Purchase", APICallActivity.this, (Toolbar) findViewById(R.id.toolbar), true);
        initialize();

        // A missing ActivityType counts as 1, the list case, so Notify must then be present.
        if (getIntent().getIntExtra("ActivityType", 1) == 1) {
            notify = (NotificationModel) getIntent().getSerializableExtra("Notify");
            position = getIntent().getIntExtra("position", -1);
        } else {
            // A push has no list row, so the result carries -1.
            position = -1;
            try {
                notify = NotificationActivity.parseNotification(new JSONObject(getIntent().getStringExtra("details")));
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while parsing details closes the screen before a view is filled,
                // so the code below never runs with a null notify.
                finish();
                return;
            }
        }

        // The amount string is shown as the server sent it, after a rupee sign.
        txt_amount.setText("\u20b9 " + notify.getAmount());
        if (dialogType == 0) {
            txt_request.setText(notify.getName() + " of " + notify.getShopeName() + " requests");
            line_accept_decline.setVisibility(View.VISIBLE);
            line_rating.setVisibility(View.GONE);
        } else {
            txt_request.setText("Rate your purchase from " + notify.getShopeName());
            line_accept_decline.setVisibility(View.GONE);
            line_rating.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AcceptDeclineAPI(Constants.accept);
            }
        });
        findViewById(R.id.btn_decline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AcceptDeclineAPI(Constants.decline);
            }
        });
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getRating is 0 when no star is chosen, and then nothing is sent.
                if (rating_bar.getRating() <= 0) {
                    Func.showSnackbar(findViewById(R.id.line1), "Please select a rating");
                } else {
                    // The cast drops any fraction, so 3.5 is sent as 3. The trimmed review may be
                    // empty.
                    RatingAPI((int) rating_bar.getRating(), edt_review.getText().toString().trim());
                }
            }
        });
    }

    /**
     * Must run after setContentView, because it looks up views, and before onCreate fills them.
     */
    private void initialize() {
        client = Func.getClient();
        sp = new SharedPref(this);
        // One dialog is reused for every call; post sets its text each time.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Please wait....");
        dialog.setCancelable(false);
        txt_request = (TextView) findViewById(R.id.txt_request);
        txt_amount = (TextView) findViewById(R.id.txt_amount);
        line_accept_decline = (LinearLayout) findViewById(R.id.line_accept_decline);
        line_rating = (LinearLayout) findViewById(R.id.line_rating);
        rating_bar = (RatingBar) findViewById(R.id.rating_bar);
        edt_review = (EditText) findViewById(R.id.edt_review);
    }

    /** status: Constants.accept or Constants.decline. */
    public void AcceptDeclineAPI(String status) {
        RequestParams params = new RequestParams();
        // Both the answer and the rating are keyed by the request id and the signed-in user's id
        // from SharedPref.
        params.put("request_id", notify.getRequestID());
        params.put("user_id", sp.getUserId());
        params.put("status", status);
        post(Constants.AcceptDeclineURL, params, status.equals(Constants.accept) ? "Accepting request...." : "Declining request....");
    }

    public void RatingAPI(int rating, String review) {
        RequestParams params = new RequestParams();
        params.put("request_id", notify.getRequestID());
        params.put("user_id", sp.getUserId());
        // Sent as text, so a rating of 4 becomes "4".
        params.put("rating", "" + rating);
        params.put("review", review);
        post(Constants.addratingURL, params, "Sending rating....");
    }

    /** Posts the answer; the reply's GetData is the updated request, handed back to the caller. */
    private void post(String url, RequestParams params, final String message) {
        // Without a connection only a snackbar shows and no request is made.
        if (!NetConnection.checkInternetConnectionn(APICallActivity.this)) {
            Func.showSnackbar(findViewById(R.id.line1), Constants.NO_INTERNET);
            return;
        }
        Func.LE("URL", url + "?" + params.toString());
        client.post(APICallActivity.this, url, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The shared dialog gets its text per call, so accepting, declining and rating
                // each show their own message.
                dialog.setMessage(message);
                dialog.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish follows success and failure alike, so the dialog is dismissed in both
                // cases.
                dialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                try {
                    Func.LE("onsuccess", json.toString());
                    // A false ResponseCode means the server refused: its message shows in a dialog
                    // and the screen stays for another try.
                    if (json.getBoolean("ResponseCode")) {
                        Func.toast(APICallActivity.this, json.getString("MessageWhatHappen"));
                        // The reply's GetData replaces notify, so the caller receives the status
                        // the server now holds rather than the one sent.
                        notify = NotificationActivity.parseNotification(json.getJSONObject("GetData"));
                        Intent intent = new Intent();
                        intent.putExtra("Notify", notify);
                        // The caller finds the row by position; -1 marks a request opened from a
                        // push.
                        intent.putExtra("position", position);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Func.messageDialog(APICallActivity.this, json.getString("MessageWhatHappen"));
                    }
                } catch (Exception e) {
                    // A reply with a missing key or a wrong type is only logged, and the screen
                    // stays open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Failures only log the status code, and the user sees no message. The dialog was
                // already dismissed in onFinish, so the buttons can be tapped again.
                Func.LE("", responseString + "/" + statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Func.LE("", "/" + statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                Func.LE("", "/" + statusCode);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes without setResult, so the caller gets RESULT_CANCELED and no data.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
