/*
 * Builds and submits the user registration form, fed by lookup lists loaded from the server. On
 * creation it clears the local business-type, city, locality and phone-code tables and refills
 * them from one lookup request, then builds the spinners from those tables. Picking a city
 * rebuilds the locality spinner from the stored localities for that city. Submitting runs the
 * field checks in a fixed order, asks the user to confirm the phone number, posts the form, and on
 * success saves the returned user in the session and opens either code verification or the main
 * screen. Field errors are shown in separate text views and cleared as the user types or picks a
 * value.
 */
package com.privalin.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.privalin.Adapters.AreaAdapter;
import com.privalin.Adapters.BusinessTypeAdapter;
import com.privalin.Adapters.CityAdapter;
import com.privalin.Adapters.PhonecodeAdapter;
import com.privalin.Database.businesstype;
import com.privalin.Database.citytable;
import com.privalin.Database.localitytable;
import com.privalin.Database.phonecode;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the text watcher and focus listener for all six edit fields, so the afterTextChanged
 * and onFocusChange overrides below must work out for themselves which field changed.
 */
public class SignUpActivity extends AppCompatActivity implements TextWatcher, View.OnFocusChangeListener {
    private EditText edt_business_name, edt_mob_no, edt_emaiId, edt_address, edt_password, edt_fullname;
    private Button btn_signup;
    String TAG = "LoginActivity";
    private TextView txt_signin;
    private SharedPref sp;
    String password;

    /**
     * Each lookup list that gets a placeholder has it at index 0 with id 0, so spinner positions
     * match list indexes one to one; the phone-code list gets no placeholder.
     */
    List<citytable> cityArrayList;
    List<localitytable> localityArrayList;
    List<businesstype> businesstypeArrayList;

    List<phonecode> phonecodeArrayList;

    TextView txt_business_type_error, txt_name_error, txt_password_error, txt_business_name;
    Spinner spinner_user_type, spinner_city, spinner_locality, spinner_phonecode;
    LinearLayout line_locality;

    TextView txt_eamilerror, txt_number_error;
    private AsyncHttpClient client;
    TextInputLayout full_name_layout, Business_name_layout, Business_type_layout,
            EmailId_layout, Address_layout, Mobile_no_layout;
    ProgressDialog dialog;
    TextView txt_city_error, txt_locality_error;
    /**
     * localityId is reset to "0" whenever the locality list is rebuilt and is updated by the
     * locality spinner; it is what the request sends as "area".
     */
    String regid, localityId, fb_id = "";
    String str_name, str_busines_name, str_business_type, str_email, str_address, str_city, str_locality,
            str_number, signuptype;
    ScrollView scroll_view;

    /**
     * Init must run before anything else here, because the sign-up type, Facebook id and
     * registration id it reads from the intent are used straight away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        Init();
        // A Facebook sign-up hides the password field and its error, and validatePassword skips
        // the check for the same type.
        if (signuptype.equalsIgnoreCase("facebook")) {
            findViewById(R.id.password_layout).setVisibility(View.GONE);
            txt_password_error.setVisibility(View.GONE);
        }

        // Without a connection the lookup lists are never loaded and no spinner gets an adapter,
        // so selections stay at -1 and validation rejects the business type.
        if (NetConnection.checkInternetConnectionn(this))
            BusinessTypeAPI();
        else
            Func.showSnackbar(findViewById(R.id.scroll_register), Constants.NO_INTERNET);

        edt_fullname.setText(getIntent().getStringExtra("name"));
        String email = getIntent().getStringExtra("email");
        // A pre-filled email is locked against focus, clicks and long clicks so the user cannot
        // edit it.
        if (email.length() > 0) {
            edt_emaiId.setText(email);
            edt_emaiId.setFocusable(false);
            edt_emaiId.setFocusableInTouchMode(false);
            edt_emaiId.setLongClickable(false);
            edt_emaiId.setClickable(false);
        }


        btn_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });

        txt_signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only clears the business-type error once a real type is picked; position 0 is the
        // placeholder.
        spinner_user_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    txt_business_type_error.setVisibility(View.INVISIBLE);
                    txt_business_type_error.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Rebuilds the localities for the newly chosen city. Picking the placeholder (id 0)
        // empties the locality list, which hides the locality row.
        spinner_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setLocalityAdapter(cityArrayList.get(position).getcityid());
                txt_city_error.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Keeps localityId in step with the chosen locality; the placeholder gives "0".
        spinner_locality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                localityId = "" + localityArrayList.get(position).getLocalityid();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner_phonecode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    /**
     * Reads the intent extras, creates empty lookup lists and the shared HTTP client and progress
     * dialog, binds the views, and registers this activity as the text and focus listener on every
     * edit field.
     */
    public void Init() {
        signuptype = getIntent().getStringExtra("sign_up_type");
        fb_id = getIntent().getStringExtra("fb_Id");
        regid = getIntent().getStringExtra("regid");
        sp = new SharedPref(getApplicationContext());
        cityArrayList = new ArrayList<>();
        localityArrayList = new ArrayList<>();
        businesstypeArrayList = new ArrayList<>();
        phonecodeArrayList = new ArrayList<>();

        // The progress dialog is shared by the lookup and sign-up requests and cannot be cancelled
        // by the user.
        client = Func.getClient();
        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);

        scroll_view = findViewById(R.id.scroll_register);
        full_name_layout = (TextInputLayout) findViewById(R.id.full_name_layout);
        Business_name_layout = (TextInputLayout) findViewById(R.id.Business_name_layout);
        Business_type_layout = (TextInputLayout) findViewById(R.id.email_layout);
        EmailId_layout = (TextInputLayout) findViewById(R.id.EmailId_layout);
        Address_layout = (TextInputLayout) findViewById(R.id.Address_layout);
        Mobile_no_layout = (TextInputLayout) findViewById(R.id.Mobile_no_layout);

        edt_fullname = (EditText) findViewById(R.id.edt_fullname);
        edt_business_name = (EditText) findViewById(R.id.edt_business_name);
        edt_mob_no = (EditText) findViewById(R.id.edt_mob_no);
        edt_emaiId = (EditText) findViewById(R.id.edt_emaiId);
        edt_address = (EditText) findViewById(R.id.edt_address);
        edt_password = (EditText) findViewById(R.id.edt_password);

        line_locality = (LinearLayout) findViewById(R.id.line_locality);
        spinner_user_type = (Spinner) findViewById(R.id.spinner_user_type);
        spinner_locality = (Spinner) findViewById(R.id.spinner_locality);
        spinner_city = (Spinner) findViewById(R.id.spinner_city);
        spinner_phonecode = findViewById(R.id.spinner_phonecode);
        txt_signin = (TextView) findViewById(R.id.txt_signin);
        btn_signup = (Button) findViewById(R.id.btn_signup);

        txt_eamilerror = (TextView) findViewById(R.id.txt_eamilerror);
        txt_password_error = (TextView) findViewById(R.id.txt_password_error);
        txt_name_error = (TextView) findViewById(R.id.txt_name_error);
        txt_business_type_error = (TextView) findViewById(R.id.txt_business_type_error);
        txt_business_name = (TextView) findViewById(R.id.txt_business_name);
        txt_number_error = (TextView) findViewById(R.id.txt_number_error);
        txt_city_error = (TextView) findViewById(R.id.txt_city_error);
        txt_locality_error = (TextView) findViewById(R.id.txt_locality_error);

        edt_fullname.addTextChangedListener(this);
        edt_business_name.addTextChangedListener(this);
        edt_mob_no.addTextChangedListener(this);
        edt_emaiId.addTextChangedListener(this);
        edt_address.addTextChangedListener(this);
        edt_password.addTextChangedListener(this);
        edt_fullname.setOnFocusChangeListener(this);
        edt_business_name.setOnFocusChangeListener(this);
        edt_mob_no.setOnFocusChangeListener(this);
        edt_emaiId.setOnFocusChangeListener(this);
        edt_address.setOnFocusChangeListener(this);
        edt_password.setOnFocusChangeListener(this);

    }

    /**
     * Runs when the sign-up button is pressed. The checks are joined with short-circuit &&, so
     * they stop at the first failing field, which shows its error and takes focus; later fields
     * are not checked until it passes.
     */
    private void submitForm() {
        Func.hideKeyboard(getCurrentFocus(), this);
        // These checks also set str_business_type and the other str_ fields, and SignUpAPI reads
        // str_business_type, so the request must only be sent after this chain has run.
        if (validateName() &&
                validateBusinessName() &&
                validateBusinessType() &&
                validateNumber() &&
                validatePassword() &&
                validateEmail() &&
                validateCity() &&
                validateArea()) {
            // The connection is checked again here because it may have dropped since the lookup
            // lists were loaded.
            if (NetConnection.checkInternetConnectionn(getApplicationContext()))
                ConfirmationDialog();
            else
                Func.showSnackbar(findViewById(R.id.scroll_register), Constants.NO_INTERNET);
        }
    }

    /**
     * Shows a non-cancellable Yes/No dialog, so the user must pick one; only Yes sends the
     * request.
     */
    public void ConfirmationDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // The selected phone code and the typed number are joined with no separator, so the user
        // sees the full number the server will receive.
        String str = edt_fullname.getText() + ", Are you sure you want to complete your registration using phone number: "
                + phonecodeArrayList.get(spinner_phonecode.getSelectedItemPosition()).getPhonecode() +
                edt_mob_no.getText() + "?";

        alertDialogBuilder.setMessage(str)
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // Dismisses the confirmation before the request starts, leaving the
                        // progress dialog as the only visible dialog.
                        dialog.cancel();
                        SignUpAPI();
                    }
                });

        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }


    private boolean validateName() {
        str_name = edt_fullname.getText().toString().trim();

        if (str_name.isEmpty()) {
            txt_name_error.setVisibility(View.VISIBLE);
            txt_name_error.setText(ErrorMes.EName);
            requestFocus(edt_fullname);
            return false;
        }
        return true;
    }

    private boolean validateBusinessName() {
        str_busines_name = edt_business_name.getText().toString().trim();

        if (str_busines_name.isEmpty()) {
            txt_business_name.setVisibility(View.VISIBLE);
            txt_business_name.setText(ErrorMes.EBusName);
            requestFocus(edt_business_name);
            return false;
        }
        return true;
    }

    /**
     * Reads the business id of the selected spinner row into str_business_type and fails on an
     * empty selection, the placeholder position or an id of "0".
     */
    private boolean validateBusinessType() {
        // Position 0 is the placeholder business type with id 0. Either check rejects it.
        // With no lookup lists loaded nothing is selected (position -1).
        str_business_type = spinner_user_type.getSelectedItemPosition() < 0 ? "" : "" + businesstypeArrayList.get(spinner_user_type.getSelectedItemPosition()).getBusinessid();
        if (str_business_type.isEmpty() || str_business_type.equalsIgnoreCase("0") || spinner_user_type.getSelectedItemPosition() == 0) {
            txt_business_type_error.setVisibility(View.VISIBLE);
            txt_business_type_error.setText(ErrorMes.EBusType);

            requestFocus(spinner_user_type);
            return false;
        }
        return true;
    }

    /**
     * The city placeholder has id 0, so leaving "Select your city" selected fails the check, as
     * does having no adapter (position -1).
     */
    private boolean validateCity() {
        str_city = spinner_city.getSelectedItemPosition() < 0 ? "" : "" + cityArrayList.get(spinner_city.getSelectedItemPosition()).getcityid();
        if (str_city.isEmpty() || str_city.equalsIgnoreCase("0")) {
            txt_city_error.setVisibility(View.VISIBLE);
            txt_city_error.setText(ErrorMes.ECity);
            requestFocus(spinner_city);
            return false;
        }
        return true;
    }

    /**
     * Only checks a locality when the chosen city has localities; when the list is empty the
     * locality row is hidden and the check passes, leaving localityId as "0".
     */
    private boolean validateArea() {
        if (localityArrayList.size() > 0) {
            // The locality placeholder at index 0 has id 0, so keeping it selected produces "0"
            // and fails the check.
            str_locality = "" + localityArrayList.get(spinner_locality.getSelectedItemPosition()).getLocalityid();
            if (str_locality.isEmpty() || str_locality.equalsIgnoreCase("0")) {
                txt_locality_error.setVisibility(View.VISIBLE);
                txt_locality_error.setText(ErrorMes.ELoc);
                requestFocus(spinner_locality);
                return false;
            }
        }
        return true;
    }


    /**
     * Checks only that the number is present and at least 10 characters after trimming; for
     * example "98765" has 5 characters and gets the invalid-phone error. The shown code sets no
     * upper limit and does not check for digits only.
     */
    private boolean validateNumber() {

        str_number = edt_mob_no.getText().toString().trim();

        if (str_number.isEmpty()) {
            txt_number_error.setVisibility(View.VISIBLE);
            txt_number_error.setText(ErrorMes.EPhone);
            requestFocus(edt_mob_no);
            return false;
        } else if (str_number.length() < 10) {
            txt_number_error.setVisibility(View.VISIBLE);
            txt_number_error.setText(ErrorMes.EValPhone);
            requestFocus(edt_mob_no);
            return false;
        }
        return true;
    }

    /**
     * Email is optional: an empty field passes, and a non-empty one must match the platform email
     * pattern. On success any earlier email error is cleared.
     */
    private boolean validateEmail() {

        str_email = edt_emaiId.getText().toString().trim();

        if (!str_email.isEmpty() && !isValidEmail(str_email)) {
            txt_eamilerror.setVisibility(View.VISIBLE);
            txt_eamilerror.setText(ErrorMes.EValEmail);
            requestFocus(edt_emaiId);
            return false;
        }

        txt_eamilerror.setVisibility(View.INVISIBLE);
        txt_eamilerror.setText("");
        return true;
    }

    /**
     * Skipped for Facebook sign-ups. Otherwise the trimmed password must have at least 6
     * characters; "abc12" has 5 and fails with the invalid-password error.
     */
    private boolean validatePassword() {
        if (!signuptype.equalsIgnoreCase("facebook")) {
            password = edt_password.getText().toString().trim();
            if (password.isEmpty()) {
                txt_password_error.setVisibility(View.VISIBLE);
                txt_password_error.setText(ErrorMes.EPass);
                requestFocus(edt_password);
                return false;
            } else if (password.length() < 6) {
                txt_password_error.setVisibility(View.VISIBLE);
                txt_password_error.setText(ErrorMes.EValPass);
                requestFocus(edt_password);
                return false;
            }
            txt_password_error.setVisibility(View.INVISIBLE);
            txt_password_error.setText("");
        }
        return true;
    }


    /**
     * The isEmpty test comes first so the pattern matcher only runs on non-empty text.
     */
    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Forces the soft keyboard to stay visible only when the view actually took focus; if
     * requestFocus returns false the input mode is left unchanged.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    //===============SIGNUP API========================================================
    private void SignUpAPI() {
        // Builds the sign-up form from the current field and spinner state; apart from
        // str_business_type, most values are read straight from the widgets rather than from the
        // validated str_ copies.
        RequestParams params = new RequestParams();

        params.put("fullname", edt_fullname.getText().toString());
        params.put("email", edt_emaiId.getText().toString());
        params.put("password", edt_password.getText().toString());
        // The Facebook id is read from the intent again rather than from the fb_id field.
        params.put("fb_id", getIntent().getStringExtra("fb_Id"));
        params.put("phone", edt_mob_no.getText().toString());
        params.put("phonecode", ""
                + phonecodeArrayList.get(spinner_phonecode.getSelectedItemPosition()).getPhonecode());
        // Latitude and longitude are always sent as empty strings.
        params.put("latitude", "");
        params.put("longitude", "");
        params.put("device_id", Constants.DEVICE_ID);
        params.put("unique_device_id", Func.DeviceId(this));
        params.put("signup_type", signuptype);
        params.put("business_type", str_business_type);
        params.put("business_name", edt_business_name.getText().toString());
        // Address is optional and is left out of the form entirely when the field is empty.
        if (edt_address.getText().toString().length() > 0) params.put("address", edt_address.getText().toString());
        params.put("city", "" + cityArrayList.get(spinner_city.getSelectedItemPosition()).getcityid());
        // The area id comes from localityId, which stays "0" when the chosen city has no
        // localities.
        params.put("area", localityId);
        params.put("token_id", regid);

        // params hold the password, so only the URL is logged
        Func.LE("URL", Constants.SignupURL);
        // The progress dialog is shown in onStart and dismissed in onFinish, so it covers both the
        // success and failure paths.
        client.post(SignUpActivity.this, Constants.SignupURL, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                dialog.setMessage("Registering...");
                dialog.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dialog.dismiss();
            }

            // A reply is handled as JSON; a true ResponseCode means the user was created and
            // GetData holds the stored user.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Func.LE("onsuccess", response.toString());
                    // The message is read before ResponseCode is checked, so a reply without
                    // MessageWhatHappen throws and lands in the catch, even when the sign-up
                    // worked.
                    String msg = response.getString("MessageWhatHappen");
                    if (response.getBoolean("ResponseCode")) {
                        JSONObject GetData = response.getJSONObject("GetData");

                        // The session is written before navigation; if any expected key is
                        // missing, storeUser throws and Home is never reached.
                        storeUser(sp, GetData);
                        Home();
                    } else {
                        Func.messageDialog(SignUpActivity.this, msg);
                    }
                } catch (Exception e) {
                    // A parse failure is only printed to the log; the user sees no message and
                    // stays on the form.
                    e.printStackTrace();
                }
            }

            // The failure overloads log the status code and response headers only; no error is
            // shown to the user, and the form stays filled so it can be sent again.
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


    //   businesstype API============================================================================================
    protected void BusinessTypeAPI() {
        // Clears all four local lookup tables before the request, so until a reply is stored they
        // stay empty, and a failed request leaves them empty.
        businesstype.deleteAll(businesstype.class);
        citytable.deleteAll(citytable.class);
        localitytable.deleteAll(localitytable.class);
        phonecode.deleteAll(phonecode.class);

        RequestParams params = new RequestParams();
        params.put("list", "2");
        // The reply carries business types in GetData1, cities in GetData with their localities
        // nested under "area", and phone codes in Countriescode.
        client.post(SignUpActivity.this, Constants.BusinessURL, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        dialog.setMessage("Getting Business List...");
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
                            // When ResponseCode is false nothing is stored, but setSpinnerAdapters
                            // still runs, so the spinners show only their placeholders and the
                            // phone-code spinner is empty.
                            if (response.getBoolean("ResponseCode")) {
                                JSONArray getData1 = response.getJSONArray("GetData1");
                                for (int i = 0; i < getData1.length(); i++) {
                                    JSONObject getObj = getData1.getJSONObject(i);
                                    new businesstype(getObj.getInt("id"), getObj.getString("name")).save();
                                }


                                // Each city row is saved, then each of its areas is saved as a
                                // locality tagged with that city's id, which is what
                                // setLocalityAdapter later queries by.
                                JSONArray getData = response.getJSONArray("GetData");
                                for (int i = 0; i < getData.length(); i++) {
                                    JSONObject getObj = getData.getJSONObject(i);
                                    new citytable(getObj.getInt("cityid"), getObj.getString("cityname")).save();

                                    JSONArray area = getObj.getJSONArray("area");
                                    if (area.length() > 0) {
                                        for (int j = 0; j < area.length(); j++) {
                                            JSONObject getAreaobj = area.getJSONObject(j);
                                            // Each locality stores its parent's cityid from the
                                            // outer object, not a value from the area object.
                                            new localitytable(
                                                    getAreaobj.getInt("id"),
                                                    getAreaobj.getString("area"),
                                                    getObj.getInt("cityid")
                                            ).save();
                                        }
                                    }
                                }

                                // Phone codes are saved in reply order and are later listed with
                                // no placeholder, so the first stored code is selected by default.
                                JSONArray getCountryCode = response.getJSONArray("Countriescode");
                                for (int i = 0; i < getCountryCode.length(); i++) {
                                    JSONObject getObj = getCountryCode.getJSONObject(i);
                                    new phonecode(getObj.getInt("id"),
                                            getObj.getString("name"),
                                            getObj.getString("iso"),
                                            getObj.getString("phonecode")).save();
                                }

                            }
                            // Runs inside the try, so a parse error part-way through skips the
                            // spinner setup and shows the error dialog instead, leaving any rows
                            // already saved in the tables.
                            setSpinnerAdapters();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any JSON or storage error while parsing ends up here.
                            Func.messageDialog(SignUpActivity.this, "Something went wrong!!");
                        }
                    }

                    // As in SignUpAPI, failures are only logged; the spinners keep no adapter and
                    // the lookup tables stay empty.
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

    /**
     * Rebuilds the city, phone-code, locality and business-type spinners from the local tables,
     * adding a placeholder with id 0 at index 0 to the city and business-type lists.
     */
    private void setSpinnerAdapters() {
        // The lists are cleared, then replaced by fresh query results; the placeholders are added
        // only to those new lists.
        cityArrayList.clear();
        businesstypeArrayList.clear();
        phonecodeArrayList.clear();
        //==== City Spinner =====
        cityArrayList = citytable.listAll(citytable.class);
        // With the placeholder at index 0, for example two stored cities become three rows, and
        // position 0 maps to id 0, which validateCity rejects.
        cityArrayList.add(0, new citytable(0, "Select your city"));
        CityAdapter cityAdapter =
                new CityAdapter(SignUpActivity.this, R.layout.businesstype_data, cityArrayList);
        cityAdapter.setDropDownViewResource(R.layout.businesstype_data);
        spinner_city.setAdapter(cityAdapter);

        //==== Phone Code Spinner =====
        phonecodeArrayList = phonecode.listAll(phonecode.class);
        // No placeholder here, so the phone-code position used by the confirmation dialog and the
        // request points straight at a stored code.
        PhonecodeAdapter phonecodeAdapter = new PhonecodeAdapter(SignUpActivity.this, R.layout.businesstype_data,
                phonecodeArrayList);
        phonecodeAdapter.setDropDownViewResource(R.layout.businesstype_data);
        spinner_phonecode.setAdapter(phonecodeAdapter);

        //==== Locality Spinner =====
        setLocalityAdapter(0);

        //==== Business Type Spinner =====
        businesstypeArrayList = businesstype.listAll(businesstype.class);
        // The placeholder makes spinner position 0 the "not chosen" state that
        // validateBusinessType and the type spinner listener test for.
        businesstypeArrayList.add(0, new businesstype(0, "Select your business type"));
        BusinessTypeAdapter adapter =
                new BusinessTypeAdapter(SignUpActivity.this, R.layout.businesstype_data, businesstypeArrayList);
        adapter.setDropDownViewResource(R.layout.businesstype_data);
        spinner_user_type.setAdapter(adapter);


    }

    /**
     * Loads the stored localities for one city, adds a placeholder with id 0 when any exist, and
     * shows the row only in that case. With cityId 0 the list stays empty, so the row is hidden
     * and the old adapter is left unchanged.
     */
    private void setLocalityAdapter(int cityId) {
        localityId = "0";
        localityArrayList.clear();
        // The query filters on the cityid column saved with each locality when the lookup reply
        // was stored.
        if (cityId != 0)
            localityArrayList = localitytable.find(localitytable.class, "cityid=" + cityId);
        if (localityArrayList.size() <= 0) {
            line_locality.setVisibility(View.GONE);
        } else {
            // The placeholder is added only after the size check, so a city with no localities is
            // not made to look as if it had one.
            localityArrayList.add(0, new localitytable(0, "Select your locality", 0));
            line_locality.setVisibility(View.VISIBLE);
            AreaAdapter areaAdapter =
                    new AreaAdapter(SignUpActivity.this, R.layout.businesstype_data, localityArrayList);
            areaAdapter.setDropDownViewResource(R.layout.businesstype_data);
            spinner_locality.setAdapter(areaAdapter);
        }
    }

    /**
     * Stores a signed-in user, the GetData of a sign-up or sign-in reply, in the session.
     */
    static void storeUser(SharedPref sp, JSONObject GetData) throws Exception {
        // All stored session data is cleared first, so nothing from an earlier user outlives the
        // new values.
        sp.ClearAllData();
        sp.setUserId(GetData.getString("id"));
        sp.setBusinessId(GetData.getString("businessid"));
        sp.setFullName(GetData.getString("fullname"));
        sp.setEmail(GetData.getString("email"));
        sp.setPhonecode(GetData.getString("phonecode"));
        sp.setPhone(GetData.getString("phone"));
        sp.setSignup_via_email(GetData.getString("signup_via_email"));
        sp.setSignup_via_fb(GetData.getString("signup_via_fb"));
        sp.setFb_id(GetData.getString("fb_id"));
        sp.setProfilePic(GetData.getString("profile_pic"));
        sp.setBusinesstype(GetData.getString("business_type"));
        sp.setBusinessName(GetData.getString("business_name"));
        sp.setCredit_balance(GetData.getString("credit_balance"));
        sp.setDebit_balance(GetData.getString("debit_balance"));
        sp.setAddress(GetData.getString("address"));
        sp.setCity(GetData.getString("city"));
        sp.setArea(GetData.getString("area"));
        sp.setType(GetData.getString("type"));
        sp.setBusinesslogo(GetData.getString("business_logo"));
        sp.setOtpverified(GetData.getString("otpverified"));
        sp.setIsLogin(true);
        sp.setAdminStatus(GetData.getString("admin_status"));
        // debit_flag is read as an int while every other value is read as a string, so the reply
        // must carry a number there or getInt throws.
        sp.setDebitFlag(GetData.getInt("debit_flag"));
    }

    /**
     * Routes by the stored OTP flag: "0" opens code verification, any other value opens the main
     * screen.
     */
    private void Home() {

        if (sp.getOTVerified().equalsIgnoreCase("0")) {
            Intent in = new Intent(SignUpActivity.this, CodeVerificationActivity.class);
            // NEW_TASK with CLEAR_TASK clears the existing task, so pressing back cannot return to
            // the sign-up screen.
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(in);
            finish();
        } else {
            Intent in = new Intent(SignUpActivity.this, MainActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(in);
            finish();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Clears the error of the edited field as soon as it holds text. The field is found by
     * comparing hash codes of its text with s, checked in the order name, password, business name,
     * number, email; address has no error and is not matched.
     */
    @Override
    public void afterTextChanged(Editable s) {

        if (edt_fullname.getText().hashCode() == s.hashCode() && s.length() > 0) {
            txt_name_error.setVisibility(View.INVISIBLE);
            txt_name_error.setText("");
        } else if (edt_password.getText().hashCode() == s.hashCode() && s.length() > 0) {
            txt_password_error.setVisibility(View.INVISIBLE);
            txt_password_error.setText("");
        } else if (edt_business_name.getText().hashCode() == s.hashCode() && s.length() > 0) {
            txt_business_name.setVisibility(View.INVISIBLE);
            txt_business_name.setText("");
        } else if (edt_mob_no.getText().hashCode() == s.hashCode() && s.length() > 0) {
            txt_number_error.setVisibility(View.INVISIBLE);
            txt_number_error.setText("");
        } else if (edt_emaiId.getText().hashCode() == s.hashCode() && s.length() > 0) {
            txt_eamilerror.setVisibility(View.INVISIBLE);
            txt_eamilerror.setText("");
        }
    }

    /**
     * On gaining focus, a field scrolls into view when its bottom lies below the first third of
     * the scroll view's height. For example, with a height of 1200, y is 400; a field with bottom
     * 650 is scrolled to its top, while one with bottom 300 is left alone.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // getBottom is measured in the parent's coordinates, so for fields nested inside other
            // layouts it is not an absolute scroll position.
            int scrollViewLoc = v.getBottom();
            int y = scroll_view.getHeight() / 3;
            if (scrollViewLoc > y) {
                scroll_view.smoothScrollTo(0, v.getTop());
            }
        }
    }
}
