/*
 * Lets the user choose a city, an optional locality and a business type from locally stored
 * tables, then posts that choice to the business search endpoint and opens SearchResultActivity
 * with the matches. setSpinnerAdapters loads cities and business types, each list with a
 * placeholder at index 0. Choosing a city reloads the localities through setLocalityAdpater, and
 * each spinner listener copies the chosen id and name into fields. submit checks the placeholders
 * and connectivity, then SearchBusiness sends those fields and parses the JSON reply into
 * business_search. One ProgressDialog is shown for as long as the request runs.
 */
package com.privalin.Fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.privalin.Activity.MainActivity;
import com.privalin.Activity.SearchResultActivity;
import com.privalin.Adapters.AreaAdapter;
import com.privalin.Adapters.BusinessTypeAdapter;
import com.privalin.Adapters.CityAdapter;
import com.privalin.Database.businesstype;
import com.privalin.Database.citytable;
import com.privalin.Database.localitytable;
import com.privalin.Models.BusinessSearch;
import com.privalin.R;
import com.privalin.Util.Constants;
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

public class Search extends Fragment {

    Spinner spinner_locality, spinner_city, spinner_business_type;
    LinearLayout line_locality;
    private View rootView;
    private Button searchBT;
    private AsyncHttpClient client;
    private ProgressDialog dialog;

    /**
     * Filled by SearchBusiness's success handler and passed whole to the results screen. It is
     * cleared before each request, so results never pile up across searches.
     */
    ArrayList<BusinessSearch> business_search = new ArrayList<>();
    List<citytable> cityArrayList;
    List<localitytable> localityArrayList;
    List<businesstype> businesstypeArrayList;
    String str_city_name, str_locality_name, str_business_name;
    SharedPref sharedPref;
    /**
     * Sent as the "area" parameter. setLocalityAdpater resets it to "0" on every city change, so
     * it stays "0" whenever the chosen city has no localities.
     */
    String localityId = "0";
    int city_id, business_id;
    String TAG = "SearchActivity";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search, container, false);
        sharedPref = new SharedPref(getActivity());
        Initialize();
        setSpinnerAdapters();

        spinner_business_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Index 0 is the "Select business type" placeholder, so choosing it still stores
                // an id here; submit rejects it by spinner position, not by this id.
                business_id = businesstypeArrayList.get(position).getBusinessid();
                str_business_name = businesstypeArrayList.get(position).getBusinessname();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        searchBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        spinner_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reloading the localities also resets localityId to "0", so a locality picked
                // under the previous city is not sent with the new one.
                setLocalityAdpater(cityArrayList.get(position).getcityid());
                str_city_name = cityArrayList.get(position).getCityName();
                city_id = cityArrayList.get(position).getcityid();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinner_locality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Kept as a string because it goes out unchanged as the "area" request parameter
                // and as the "area" extra.
                localityId = "" + localityArrayList.get(position).getLocalityid();
                str_locality_name = localityArrayList.get(position).getLocalityname();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        return rootView;
    }

    public void Initialize() {
        // The dialog cannot be cancelled, so it stays up until onFinish dismisses it; onStart
        // changes its text to "Searching...".
        client = Func.getClient();
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading...");
        dialog.setCancelable(false);

        searchBT = (Button) rootView.findViewById(R.id.btn_search);

        spinner_business_type = (Spinner) rootView.findViewById(R.id.sp_business);
        spinner_locality = (Spinner) rootView.findViewById(R.id.spinner_locality);
        spinner_city = (Spinner) rootView.findViewById(R.id.spinner_city);

        line_locality = (LinearLayout) rootView.findViewById(R.id.line_locality);
        cityArrayList = new ArrayList<>();
        localityArrayList = new ArrayList<>();
        businesstypeArrayList = new ArrayList<>();
    }

    /**
     * Checks run in order: city first, then business type, both by position, because index 0 of
     * each spinner holds its placeholder. Locality is optional. Connectivity is checked only after
     * both pass; when offline, a snackbar appears on the activity's container_body view instead of
     * a request.
     */
    private void submit() {
        if (spinner_city.getSelectedItemPosition() == 0) {
            Func.alertDialog("Something Missing!!", "Please select city first", getActivity());
        } else if (spinner_business_type.getSelectedItemPosition() == 0) {
            Func.alertDialog("Something Missing!!", "Please select business type first", getActivity());
        } else {
            if (NetConnection.checkInternetConnectionn(getActivity()))
                SearchBusiness();
            else
                Func.showSnackbar(getActivity().findViewById(R.id.container_body), Constants.NO_INTERNET);
        }
    }

    public void SearchBusiness() {
        // Cleared again inside onSuccess; this earlier clear keeps an old result set out of the
        // list if the reply fails or reports no data.
        business_search.clear();

        RequestParams params = new RequestParams();
        params.put("user_id", sharedPref.getUserId());
        params.put("business_type", business_id);
        params.put("city", city_id);
        params.put("area", localityId);

        Func.LE("URL", params.toString());

        // onStart shows the dialog before the request is sent, and onFinish dismisses it after
        // success or failure.
        client.post(getActivity(), Constants.SearchBusinessURL, params, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                dialog.setMessage("Searching...");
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
                    Func.LE("onsuccessSearchBusiness", json.toString());
                    // When "ResponseCode" is false, parsing is skipped. business_search stays
                    // empty, so the server's "MessageWhatHappen" text is shown below.
                    boolean ResponseCode = json.getBoolean("ResponseCode");
                    if (ResponseCode) {
                        business_search.clear();
                        JSONArray ar = json.getJSONArray("GetData");
                        for (int i = 0; i < ar.length(); i++) {
                            JSONObject jsonObject = ar.getJSONObject(i);
                            BusinessSearch st = new BusinessSearch();
                            st.setId(jsonObject.getString("id"));
                            st.setBusinessid(jsonObject.getString("businessid"));
                            st.setName(jsonObject.getString("fullname"));
                            st.setEmail(jsonObject.getString("email"));
                            st.setProfile_pic(jsonObject.getString("profile_pic"));
                            // A blank business_logo is replaced by the literal "image": for
                            // example "" becomes "image", while "logo.png" passes through
                            // unchanged.
                            String image = "image";
                            if (jsonObject.getString("business_logo").length() > 0) {
                                image = jsonObject.getString("business_logo");
                            }
                            st.setBusiness_logo(image);

                            // A contact number that is missing, the text "null" in any case, or
                            // only whitespace is stored as null. For example "   " becomes null,
                            // while a real number is kept as sent.
                            if (!jsonObject.has("contact_number") || jsonObject.getString("contact_number").equalsIgnoreCase("null") || jsonObject.getString("contact_number").trim().length() <= 0) {
                                st.setContactNumber(null);
                            } else {
                                st.setContactNumber(jsonObject.getString("contact_number"));
                            }

                            st.setBus_type(jsonObject.getString("business_type"));
                            st.setBus_name(jsonObject.getString("business_name"));
                            st.setPhone(jsonObject.getString("phone"));
                            st.setAddress(jsonObject.getString("address"));

                            Func.LE("rating", jsonObject.optString("avg_rating") + "---");
                            // A missing avg_rating, or one equal to the text "null", is stored as
                            // "0", so the rating is never left as the word null.
                            if (!jsonObject.has("avg_rating") || jsonObject.getString("avg_rating").equalsIgnoreCase("null") || jsonObject.getString("avg_rating").equalsIgnoreCase(null)) {
                                st.setRating("0");
                            } else {
                                st.setRating(jsonObject.getString("avg_rating"));
                            }

                            st.setCredit_balance(jsonObject.getString("credit_balance"));
                            st.setDebit_balance(jsonObject.getString("debit_balance"));
                            business_search.add(st);
                        }


                    }
                    // The results screen opens only when at least one business was parsed. An
                    // empty result or a false ResponseCode shows the server's message instead; if
                    // that key is missing, getString throws and the catch shows the generic error.
                    if (business_search.size() > 0) {
                        Intent in = new Intent(getActivity(), SearchResultActivity.class);
                        in.putExtra("business_search", business_search);
                        // The search criteria are sent along with the results, so the next screen
                        // gets the same business type, city and area that produced them.
                        in.putExtra("business_type", business_id);
                        in.putExtra("city", city_id);
                        in.putExtra("area", localityId);
                        startActivity(in);
                    } else {
                        Func.messageDialog(getActivity(), json.getString("MessageWhatHappen"));
                    }

                } catch (Exception e) {
                    // Any required key missing from any entry (for example "email") throws, which
                    // drops the whole result list and shows the generic error.
                    e.printStackTrace();
                    Func.messageDialog(getActivity(), "Something went Wrong!!");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Func.LE(TAG, responseString + "/" + statusCode);
                Func.messageDialog(getActivity(), "Something went Wrong!!");
                if (headers != null && headers.length > 0) {
                    for (int i = 0; i < headers.length; i++) {
                        Func.LE("here", headers[i].getName() + "//" + headers[i].getValue());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Func.LE(TAG, "/" + statusCode);
                Func.messageDialog(getActivity(), "Something went Wrong!!");
                if (headers != null && headers.length > 0) {
                    for (int i = 0; i < headers.length; i++) {
                        Func.LE("here", headers[i].getName() + "//" + headers[i].getValue());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                Func.LE(TAG, "/" + statusCode);
                Func.messageDialog(getActivity(), "Something went Wrong!!");
                if (headers != null && headers.length > 0) {
                    for (int i = 0; i < headers.length; i++) {
                        Func.LE("here", headers[i].getName() + "//" + headers[i].getValue());
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        // The cast requires the host activity to be MainActivity.
        super.onResume();
        ((MainActivity) getActivity()).setTitle("SEARCH BUSINESS");
    }

    private void setSpinnerAdapters() {
        cityArrayList.clear();
        businesstypeArrayList.clear();


        // The placeholder at index 0 moves every stored city up one position, which is why submit
        // treats position 0 as no city chosen.
        cityArrayList = citytable.listAll(citytable.class);
        cityArrayList.add(0, new citytable(0, "Select city"));
        CityAdapter cityAdapter = new CityAdapter(getActivity().getApplicationContext(), R.layout.businesstype_data, cityArrayList);
        cityAdapter.setDropDownViewResource(R.layout.businesstype_data);
        spinner_city.setAdapter(cityAdapter);
        // With city id 0 no localities are looked up, so the locality row starts hidden until a
        // real city is chosen.
        setLocalityAdpater(0);

        businesstypeArrayList = businesstype.listAll(businesstype.class);
        businesstypeArrayList.add(0, new businesstype(0, "Select business type"));
        BusinessTypeAdapter adapter = new BusinessTypeAdapter(getActivity().getApplicationContext(), R.layout.businesstype_data, businesstypeArrayList);
        adapter.setDropDownViewResource(R.layout.businesstype_data);
        spinner_business_type.setAdapter(adapter);
    }

    /**
     * Looks up the localities whose cityid equals cityId. If there are none, or cityId is 0, the
     * locality row is hidden and the locality spinner is left as it was. Otherwise a placeholder
     * goes in at index 0 and a new AreaAdapter is set; for example, a city with 3 stored
     * localities gives a spinner of 4 entries.
     */
    private void setLocalityAdpater(int cityId) {
        localityId = "0";
        localityArrayList.clear();
        if (cityId != 0) {
            // The city id is concatenated directly into the where clause.
            localityArrayList = localitytable.find(localitytable.class, "cityid=" + cityId);
        }
        if (localityArrayList.size() <= 0) {
            line_locality.setVisibility(View.GONE);

        } else {
            localityArrayList.add(0, new localitytable(0, "Select your locality", 0));
            line_locality.setVisibility(View.VISIBLE);
            AreaAdapter areaAdapter = new AreaAdapter(getActivity(), R.layout.businesstype_data, localityArrayList);
            areaAdapter.setDropDownViewResource(R.layout.businesstype_data);
            spinner_locality.setAdapter(areaAdapter);
        }
    }
}
