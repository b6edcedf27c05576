/*
 * Shows a list of businesses handed in through the launching intent and lets the user filter it,
 * refresh it from the server, call a business and send it a money request. The intent's
 * "business_search" list becomes the master list business_search, and every display change goes
 * through setListAdapter, which builds a new MyAdapter around whatever list it is given. Typing in
 * edt_search builds a filtered list from the master list, while a pull-to-refresh runs
 * SearchBusiness, which clears and refills the master list in place. Tapping a contact stores the
 * row in businessToCall so the number is still there after the asynchronous CALL_PHONE permission
 * prompt returns. The request button opens RequestPopup, which validates the amount and hands it
 * to SentMoneyRequest, whose callbacks close both the progress dialog and the popup.
 */
package com.privalin.Activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.privalin.Models.BusinessSearch;
import com.privalin.R;
import com.privalin.Util.CircleTransform;
import com.privalin.Util.Constants;
import com.privalin.Util.Func;
import com.privalin.Util.NetConnection;
import com.privalin.Util.SharedPref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultActivity extends AppCompatActivity {
    /**
     * Shared HTTP client from Func.getClient(), assigned in initialize and used by both POST
     * requests below.
     */
    private AsyncHttpClient client;
    /**
     * One progress dialog serves both requests; each request sets its own message ("Searching..."
     * or "Requesting...") in onStart before showing it.
     */
    private ProgressDialog dialog;
    private SharedPref sp;
    MyAdapter mAdapter;
    /**
     * Master list of results that filtering reads from and that SearchBusiness refills; initialize
     * replaces this empty initial list with the intent extra.
     */
    ArrayList<BusinessSearch> business_search =new ArrayList<>();
    ArrayList<BusinessSearch> searchList =new ArrayList<>();
    ListView businessLV;
    Dialog request_dialog;
    EditText edt_search;
    LinearLayout line_no_data;
    SwipeRefreshLayout swipe_refresh_layout;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult to recognise
     * the CALL_PHONE answer.
     */
    public static final int PERMISSION_REQUEST_CODE = 100;
    /**
     * Row whose contact was tapped, kept in a field because the permission result arrives in a
     * separate callback; it stays null until a contact is tapped, and ConfirmDialog and
     * onRequestPermissionsResult read it.
     */
    BusinessSearch businessToCall=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initialize, because initialize looks views up with
        // findViewById.
        setContentView(R.layout.activity_search_result);
        sp=new SharedPref(getApplicationContext());
        Func.set_title_to_actionbarupdate("Business List", SearchResultActivity.this, (Toolbar) findViewById(R.id.toolbar), true);
        // Must run before the listeners below, since it assigns businessLV, swipe_refresh_layout
        // and edt_search; registering listeners on them earlier would dereference null.
        initialize();

        businessLV.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is only allowed while the list is scrolled to the top
                int topRowVerticalPosition =
                        (businessLV == null || businessLV.getChildCount() == 0) ?
                                0 : businessLV.getChildAt(0).getTop();
                // The top of the first visible child is 0 when the list rests at the top and turns
                // negative once it scrolls, e.g. -20 after a 20 px scroll, which disables the
                // refresh gesture; an empty list gives 0 and keeps refresh enabled.
                swipe_refresh_layout.setEnabled(topRowVerticalPosition >= 0);
            }
        });
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads results from the server using the criteria the activity was launched
                // with.
                SearchBusiness();
            }
        });
        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters case-insensitively by substring over name, business name, address and
                // phone; e.g. typing "Ra" becomes "ra" and matches a name "Rahul" or an address
                // "Park Road".
                ArrayList<BusinessSearch> businessSearchesNew=new ArrayList<>();
                if(s.length()>0 && business_search.size()>0) {
                    for (int i=0; i<business_search.size();i++) {
                        BusinessSearch businessSearch = business_search.get(i);
                        String enter = s.toString().toLowerCase();
                        if (businessSearch.getName().toLowerCase().contains(enter) ||
                                businessSearch.getBus_name().toLowerCase().contains(enter) ||
                                businessSearch.getAddress().toLowerCase().contains(enter) ||
                                businessSearch.getPhone().toLowerCase().contains(enter)
                                ) {
                            businessSearchesNew.add(businessSearch);
                        }
                    }
                }else{
                    // Empty search text, or an empty master list, shows everything; the copy holds
                    // the same BusinessSearch objects, so expanded flags set in one view carry
                    // over to the other.
                    businessSearchesNew=new ArrayList<>(business_search);
                }
                // A fresh adapter is built on every keystroke rather than updating the existing
                // one.
                setListAdapter(businessSearchesNew);
            }
        });
    }
    private void initialize() {
        client = Func.getClient();
        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading...");
        dialog.setCancelable(false);

        // The launching intent must supply a serializable ArrayList of BusinessSearch under
        // "business_search"; setListAdapter reads its size at once.
        business_search =(ArrayList<BusinessSearch>)getIntent().getSerializableExtra("business_search");
        searchList =(ArrayList<BusinessSearch>)getIntent().getSerializableExtra("business_search");

        businessLV=(ListView)findViewById(R.id.business_list);
        edt_search=(EditText)findViewById(R.id.edt_search);
        line_no_data=(LinearLayout)findViewById(R.id.line_no_data);
        swipe_refresh_layout = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout);
        // Initial display of the full list passed in.
        setListAdapter(business_search);

        // Clearing the text already triggers afterTextChanged, which shows the full list; the
        // explicit setListAdapter then rebuilds it once more.
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edt_search.setText("");
                setListAdapter(business_search);
            }
        });

    }
    /**
     * The parameter shadows the field, so this shows exactly the list passed in (filtered or
     * full). An empty list shows line_no_data and hides the list and swipe layout; a new adapter
     * is attached only when there is at least one item.
     */
    private void setListAdapter(ArrayList<BusinessSearch> business_search) {
        line_no_data.setVisibility(business_search.size()>0 ? View.GONE : View.VISIBLE);
        businessLV.setVisibility(business_search.size()>0 ? View.VISIBLE : View.GONE);
        swipe_refresh_layout.setVisibility(business_search.size()>0 ? View.VISIBLE : View.GONE);
        if(business_search.size()>0){
            mAdapter = new MyAdapter(business_search);
            businessLV.setAdapter(mAdapter);
        }
    }
    /**
     * Builds a money request dialog for one business; the black drawable with alpha 0 makes the
     * window background fully transparent so only the dialog_money_request layout is drawn.
     */
    private void RequestPopup( final BusinessSearch businessSearch) {
        request_dialog = new Dialog(this);
        request_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        request_dialog.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        Drawable d = new ColorDrawable(Color.BLACK);
        d.setAlpha(0);
        request_dialog.getWindow().setBackgroundDrawable(d);
        request_dialog.setContentView(R.layout.dialog_money_request);
        request_dialog.setCancelable(true);
        request_dialog.setCanceledOnTouchOutside(true);
        Button sendBT = (Button)request_dialog.findViewById(R.id.sendBT);
        TextView txt_request = (TextView)request_dialog.findViewById(R.id.txt_request);
        TextView person_limit = (TextView)request_dialog.findViewById(R.id.person_limit);
        final EditText amountET = (EditText)request_dialog.findViewById(R.id.amountET);
        final TextInputLayout amount_layout = (TextInputLayout)request_dialog.findViewById(R.id.amount_layout);
        txt_request.setText("Enter amount you want to request from "+businessSearch.getBus_name());
        // The business's debit_balance is shown as its remaining sales limit and is the upper
        // bound checked on send.
        person_limit.setText("Remaining sales limit is "+businessSearch.getDebit_balance());
        // Checks run in order: account status, amount format, the user's own credit balance, the
        // business's debit balance, then connectivity. The first failing check sets an error and
        // stops, e.g. "1500" with a credit balance of "1000" shows the credit limit error.
        sendBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amount = amountET.getText().toString().trim();
                // An account with admin status "Decline" closes the popup and shows the activation
                // notice on line1 without sending anything.
                if (sp.getAdminStatus().equalsIgnoreCase("Decline")) {
                    request_dialog.dismiss();
                    Func.showSnackbar(findViewById(R.id.line1), "Your account is not activated yet. Our team will contact you within 48 hours for verification of your Business. Usually we do it same day of registration.");
                }
                else if(!amount.matches("[0-9]{1,9}") || Integer.parseInt(amount) <= 0)
                {
                    // Amounts must be 1 to 9 digits and greater than zero; nine digits allow at
                    // most 999,999,999, which stays below Integer.MAX_VALUE, so the parseInt calls
                    // cannot overflow. "0" and "12.5" are both rejected here.
                    amount_layout.setError("Enter Valid Amount");
                }else if (Integer.parseInt(amount) > Integer.parseInt(sp.getCredit_balance()))
                {
                    // The stored credit balance and the business's debit balance must be integer
                    // strings, because they are compared through Integer.parseInt.
                    amount_layout.setError("Exceeds your credit limit...");
                }
                else if(Integer.parseInt(amount) > Integer.parseInt(businessSearch.getDebit_balance()))
                {
                    amount_layout.setError("Exceeds "+businessSearch.getName()+"'s debit limit");
                }
                else if (NetConnection.checkInternetConnectionn(getApplicationContext())){
                    if (NetConnection.checkInternetConnectionn(SearchResultActivity.this))
                    {
                        // The popup stays open during the request; the handler's onFinish closes
                        // it.
                        SentMoneyRequest(businessSearch.getBusinessid(),amount);
                    }
                    else {
                        request_dialog.dismiss();
                        Func.messageDialog(SearchResultActivity.this, Constants.NO_INTERNET);
                    }
                }
                else
                {
                    Func.messageDialog(SearchResultActivity.this, Constants.NO_INTERNET);
                }
            }
        });
        // Any non-empty input clears an earlier validation error so the user is not left looking
        // at a stale message.
        amountET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length()>0){
                    amount_layout.setError(null);
                }
            }
        });

        request_dialog.show();
    }
    /**
     * Posts from_id (the signed-in user), to_id (the business id) and the amount. The progress
     * dialog opens in onStart, and onFinish closes both it and the request popup whatever the
     * outcome.
     */
    private void SentMoneyRequest(String id,String amount) {
        RequestParams params = new RequestParams();
        params.put("from_id", sp.getUserId());
        params.put("to_id", id);
        params.put("amount", amount);
        // Logs the outgoing parameters through Func.LE.
        Func.LE("URL", params.toString());
        client.post(this, Constants.SendMoneyRequestURL, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                dialog.setMessage("Requesting...");
                dialog.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dialog.dismiss();
                request_dialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                try {
                    Func.LE("onsuccess",json.toString());
                    String msg = json.getString("MessageWhatHappen");
                    // Every branch shows the server's MessageWhatHappen text, so the user always
                    // sees the server's own wording; a missing key or a non-JSON body reaches the
                    // catch and shows a generic message.
                    if (json.getBoolean("ResponseCode")) {
                        if (msg.equalsIgnoreCase("request sent successfully")) {
                            Func.messageDialog(SearchResultActivity.this, msg);
                        }else {
                            Func.messageDialog(SearchResultActivity.this, msg);
                        }
                    } else {
                        Func.messageDialog(SearchResultActivity.this, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Func.messageDialog(SearchResultActivity.this, "Something went Wrong!!");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // loopj calls one of these onFailure overloads depending on whether the error body
                // parsed as text, a JSON object or a JSON array; each one only logs the status and
                // headers.
                Func.LE("", responseString + "/" + statusCode);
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
    //MENU ITEM
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow behaves like the back button; other items go to the default
        // handling.
        boolean handled;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    /**
     * Re-runs the search with the user id plus business_type, city (int extras defaulting to 0)
     * and area from the launching intent, then rebuilds the master list from the "GetData" array.
     */
    public void SearchBusiness() {
        RequestParams params = new RequestParams();
        params.put("user_id", sp.getUserId());
        params.put("business_type", getIntent().getIntExtra("business_type", 0));
        params.put("city", getIntent().getIntExtra("city", 0));
        params.put("area", getIntent().getStringExtra("area"));
        Func.LE("URL", params.toString());
        client.post(this, Constants.SearchBusinessURL, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Both the swipe spinner and the progress dialog show while the request runs, and
                // onFinish stops both.
                swipe_refresh_layout.setRefreshing(true);
                dialog.setMessage("Searching...");
                dialog.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                swipe_refresh_layout.setRefreshing(false);
                dialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                try {
                    Func.LE("onsuccessSearchBusiness",json.toString());
                    // The master list is cleared before ResponseCode is checked, so a false
                    // response leaves it empty and setListAdapter then shows the no-data view.
                    business_search.clear();
                    if (json.getBoolean("ResponseCode")) {
                        JSONArray ar = json.getJSONArray("GetData");
                        for (int i = 0; i < ar.length(); i++) {
                            JSONObject jsonObject = ar.getJSONObject(i);
                            BusinessSearch st = new BusinessSearch();
                            st.setId(jsonObject.getString("id"));
                            st.setBusinessid(jsonObject.getString("businessid"));
                            st.setName(jsonObject.getString("fullname"));
                            st.setEmail(jsonObject.getString("email"));
                            st.setProfile_pic(jsonObject.getString("profile_pic"));
                            // An empty business_logo is replaced by the text "image" so the
                            // adapter's length check passes and Picasso is called, with its
                            // placeholder and error drawables covering a path it cannot load.
                            String image = "image";
                            if(jsonObject.getString("business_logo").length()>0){
                                image = jsonObject.getString("business_logo");
                            }
                            st.setBusiness_logo(image);
                            st.setBus_type(jsonObject.getString("business_type"));
                            st.setBus_name(jsonObject.getString("business_name"));
                            st.setPhone(jsonObject.getString("phone"));
                            st.setAddress(jsonObject.getString("address"));
                            Func.LE("rating",jsonObject.optString("avg_rating")+"---");
                            // org.json's getString returns the text "null" for a JSON null, so a
                            // missing or null avg_rating is stored as "0".
                            if(jsonObject.has("avg_rating")&&
                                    !jsonObject.getString("avg_rating").equalsIgnoreCase("null")&&
                                    !jsonObject.getString("avg_rating").equalsIgnoreCase(null)){
                                st.setRating(jsonObject.getString("avg_rating"));
                            }else {
                                st.setRating("0");
                            }
                            st.setCredit_balance(jsonObject.getString("credit_balance"));
                            st.setDebit_balance(jsonObject.getString("debit_balance"));
                            // A contact number is kept only when present, not "null", not "0" and
                            // not blank; otherwise it is set to null so the adapter shows the
                            // phone number instead.
                            if (jsonObject.has("contact_number")&&
                                    !jsonObject.getString("contact_number").equalsIgnoreCase("null")&&
                                    !jsonObject.getString("contact_number").equalsIgnoreCase("0")&&
                                    jsonObject.getString("contact_number").trim().length()>0) {
                                st.setContactNumber(jsonObject.getString("contact_number"));
                            }
                            else {
                                st.setContactNumber(null);
                            }
                            business_search.add(st);
                        }
                    }
                    // The search text is cleared first so a previous filter does not hide the new
                    // results; clearing it fires afterTextChanged, and the explicit setListAdapter
                    // then shows the refreshed list.
                    edt_search.setText("");
                    setListAdapter(business_search);
                } catch (Exception e) {
                    e.printStackTrace();
                    Func.messageDialog(SearchResultActivity.this, "Something went Wrong!!");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Failures are only logged; onFinish still stops the spinner and closes the
                // progress dialog.
                Func.LE("here",responseString+"/"+statusCode);
                if(headers!=null&&headers.length>0){
                    for(int i = 0; i< headers.length;i++){
                        Func.LE("here",headers[i].getName()+"//"+headers[i].getValue());
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Func.LE("here", "/" + statusCode);
                if (headers != null && headers.length > 0) {
                    for (int i = 0; i < headers.length; i++) {
                        Func.LE("here", headers[i].getName() + "//" + headers[i].getValue());
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                Func.LE("here", "/" + statusCode);
                if (headers != null && headers.length > 0) {
                    for (int i = 0; i < headers.length; i++) {
                        Func.LE("here", headers[i].getName() + "//" + headers[i].getValue());
                    }
                }
            }
        });
    }

    /**
     * Adapter over the list it is given (held by reference) that binds rows through a ViewHolder
     * and keeps an accordion-style expanded flag on each BusinessSearch.
     */
    class MyAdapter extends BaseAdapter{
        LayoutInflater mInflater = null;
        ArrayList<BusinessSearch> MyList ;
        public MyAdapter(ArrayList<BusinessSearch> list) {
            mInflater = LayoutInflater.from(SearchResultActivity.this);
            this.MyList = list;
        }
        @Override
        public int getCount() {
            return MyList.size();
        }
        @Override
        public Object getItem(int position) {
            return MyList.get(position);
        }
        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A new row is inflated only when there is no recycled view; the holder travels on the
            // view's tag so later binds skip the findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.business_list_item, null);
                holder.shopname =(TextView)convertView.findViewById(R.id.tv_shop_name);
                holder.personname =(TextView)convertView.findViewById(R.id.tv_person_name);
                holder.txt_user_contact =(TextView)convertView.findViewById(R.id.txt_user_contact);
                holder.txt_address = (TextView)convertView.findViewById(R.id.txt_address);
                holder.iv_pic =(ImageView)convertView.findViewById(R.id.iv_pic);
                holder.request =(Button)convertView.findViewById(R.id.btn_request);
                holder.lin_main =(LinearLayout)convertView.findViewById(R.id.lin_main);
                holder.lin_expand =(LinearLayout)convertView.findViewById(R.id.lin_expand);
                holder.rating =(RatingBar)convertView.findViewById(R.id.rating);
                holder.tv_person_limit =(TextView)convertView.findViewById(R.id.tv_person_limit);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Positions are stored as tags so the click handlers read the row that is currently
            // bound rather than the one the recycled view first showed.
            holder.lin_main.setTag(position);
            holder.lin_expand.setTag(position);
            holder.txt_user_contact.setTag(position);
            holder.txt_user_contact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped business is stored before the permission check so
                    // onRequestPermissionsResult can dial it after the system prompt; with
                    // permission already granted it dials at once.
                    businessToCall = MyList.get((Integer) v.getTag());
                    if (checkPermission()) {
                        openDialer(businessToCall.getContactNumber());
                    }
                    else
                        requestPermission();
                }
            });
            // Accordion toggle: the tapped row's flag is inverted and every other row is
            // collapsed. E.g. with row 2 open, tapping row 4 sets row 2 false and row 4 true, and
            // tapping row 4 again sets all false; notifyDataSetChanged then rebinds every visible
            // row.
            holder.lin_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    boolean value = false;
                    if(MyList.get(pos).isShown()){
                        holder.lin_expand.setVisibility(View.GONE);
                    }else {
                        value = true;
                    }
                    for(int i=0;i<MyList.size();i++){
                        BusinessSearch businessSearch = MyList.get(i);
                        if(pos==i){
                            businessSearch.setIsShown(value);
                        }else{
                            businessSearch.setIsShown(false);
                        }
                        MyList.set(i,businessSearch);
                    }
                    notifyDataSetChanged();
                }
            });

            BusinessSearch businessSearch = MyList.get(position);
            holder.shopname.setText(businessSearch.getBus_name());
            holder.personname.setText(businessSearch.getName());
            holder.personname.setVisibility((businessSearch.getName())!=null?View.VISIBLE:View.GONE);
            // Shows the contact number unless it is null or "0", otherwise the phone, otherwise an
            // empty string; the line is visible when either value is non-null.
            holder.txt_user_contact.setText(businessSearch.getContactNumber()!=null&&!businessSearch.getContactNumber().equalsIgnoreCase("0")?
                    businessSearch.getContactNumber():
                    businessSearch.getPhone()!=null?businessSearch.getPhone():"");
            holder.txt_user_contact.setVisibility((businessSearch.getContactNumber()!=null)||(businessSearch.getPhone())!=null?View.VISIBLE:View.GONE);
            // The address line is hidden when the address is null or empty.
            holder.txt_address.setVisibility((businessSearch.getAddress())!=null&&(businessSearch.getAddress()).length()>0?View.VISIBLE:View.GONE);
            holder.txt_address.setText(businessSearch.getAddress());
            holder.request.setTag(position);
            // The row's limit is the business's debit balance, the same value RequestPopup checks
            // against.
            holder.tv_person_limit.setText("Limit: "+businessSearch.getDebit_balance());

            // Only the exact text "0.0000" hides the rating bar; any other value must parse as a
            // float, e.g. "3.5000" shows 3.5 stars.
            if(businessSearch.getRating().equalsIgnoreCase("0.0000")){
                holder.rating.setVisibility(View.GONE);
            }else {
                holder.rating.setRating(Float.parseFloat(MyList.get(position).getRating()));
                holder.rating.setVisibility(View.VISIBLE);
            }


            // The expanded state is reapplied on every bind, because a recycled view keeps
            // whatever visibility its previous row left.
            if (businessSearch.isShown()){
                holder.lin_expand.setVisibility(View.VISIBLE);
            }else {
                holder.lin_expand.setVisibility(View.GONE);
            }
            // Opens the request popup for the business at the button's tagged position.
            holder.request.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RequestPopup(MyList.get((Integer) view.getTag()));
                }
            });

            String image = businessSearch.getBusiness_logo();
            // The logo loads only for a non-empty path. Picasso shows the profile drawable while
            // loading and on error, crops the image to a circle and fits it to the ImageView's
            // size.
            if(image.length()>0)
                Picasso.with(SearchResultActivity.this).load(image)
                        .placeholder(R.drawable.profile)
                        .error(R.drawable.profile)
                        .transform(new CircleTransform())
                        .fit()
                        .into(holder.iv_pic);
            return convertView;
        }
        /**
         * Caches the row's child views so getView does not repeat findViewById on recycled rows.
         */
        public class ViewHolder {
            TextView personname,shopname,txt_user_contact,tv_person_limit,txt_address;
            ImageView iv_pic;
            Button request;
            LinearLayout lin_main,lin_expand;
            RatingBar rating;
        }
    }
    private boolean checkPermission() {
        // Returns true only when CALL_PHONE is already granted.
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        return result == PackageManager.PERMISSION_GRANTED;
    }
    private void requestPermission() {
        // Asks for CALL_PHONE; the answer comes back in onRequestPermissionsResult with
        // PERMISSION_REQUEST_CODE.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CALL_PHONE},
                PERMISSION_REQUEST_CODE);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Only the first result is checked because a single permission was requested; a
                // denial or an empty result, such as a cancelled prompt, does nothing.
                // businessToCall was set before the request was made.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openDialer(businessToCall.getContactNumber());
                }
                break;
        }
    }
    private void openDialer(String number) {
        // ACTION_CALL places the call directly instead of opening the dialer for confirmation,
        // which is why CALL_PHONE is required.
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + number));
        // The permission is checked again here, since startActivity with ACTION_CALL throws a
        // SecurityException without it.
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)) {
            startActivity(callIntent);
        }
    }

    /**
     * Asks the user to confirm a call to businessToCall, which must be non-null here; "Yes" closes
     * the dialog and shows the no-internet snackbar on container_body when offline, and "No" only
     * closes it.
     */
    public void ConfirmDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Do you really want to call" + businessToCall.getBus_name() + "(" + businessToCall.getContactNumber() + ")?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (!NetConnection.checkInternetConnectionn(SearchResultActivity.this))
                            Func.showSnackbar(findViewById(R.id.container_body), Constants.NO_INTERNET);
                    }
                });
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }
}
