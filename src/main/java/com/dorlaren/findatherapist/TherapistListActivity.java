/*
 * Reads the search text, a search kind and an optional position from the launching intent, sends
 * one of three Retrofit searches, and lists the safehouses that come back. Each search callback
 * stores its reply in the shared safehouses field, which the row click, the map button and the
 * list adapter all read by position. A row tap sends that safehouse's fields as string extras to
 * the details screen, and the map button copies the current results into a list of places for the
 * map screen. A row's call icon asks for the phone permission before it dials a fixed number.
 */
package com.dorlaren.findatherapist;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.dorlaren.findatherapist.model.SafeHouseModel;
import com.dorlaren.findatherapist.model.SearchResponse;
import com.dorlaren.findatherapist.rest.ApiClient;
import com.dorlaren.findatherapist.rest.ApiInterface;

import java.util.List;

import org.ksoap2.serialization.SoapObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists safehouses from one of three searches, picked by the SEARCH_ID extra. Tapping a row opens
 * its details, and the map button hands the search text and the results to the multi-map screen.
 */
public class TherapistListActivity extends Activity {

    Button b_map;
    ListView lv_therapistlist;
    /**
     * 0 runs the city search, 1 the safehouse ID search and 2 the radius search around lat and
     * lng; any other value also runs the radius search.
     */
    int searchid;
    TextView tv_search_result_text;
    ImageView imageView1, iv_nodata, iv_active;
    /**
     * Null until a reply with a body arrives, then replaced by each such reply; the click handlers
     * index it by list position, so it must match the list the adapter was built from.
     */
    List<SafeHouseModel> safehouses = null;
    /**
     * Stay 0.0 when the intent carries no LAT or LNG; only the radius search sends them.
     */
    double lat, lng;
    /**
     * Request code that ties the CALL_PHONE permission request to onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 99;
    String searchtext = null;
    /**
     * Static handle to the live instance, set at the end of onCreate and cleared in onDestroy only
     * while it still points at that instance, so a newer instance's value is kept.
     */
    static Context CONTEXT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.therapist_listing_screen);


        // With no extras, getExtras() returns null and the call throws; the catch leaves
        // searchtext null and searchid 0, so the city search runs with a null query.
        try {
            Bundle bundle = getIntent().getExtras();
            searchtext = getIntent().getExtras().getString("SEARCH_TEXT");
            searchid = getIntent().getExtras().getInt("SEARCH_ID");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A separate try, so a failure here cannot undo the search fields read above; on failure
        // lat and lng keep their 0.0 default.
        try {
            lat = getIntent().getExtras().getDouble("LAT");
            lng = getIntent().getExtras().getDouble("LNG");
        } catch (Exception e) {

        }
        tv_search_result_text = (TextView) findViewById(R.id.tv_search_result_text);
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        iv_nodata = (ImageView) findViewById(R.id.iv_nodata);

        b_map = (Button) findViewById(R.id.b_map);

        lv_therapistlist = (ListView) findViewById(R.id.lv_therapistlist);
        lv_therapistlist
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The position indexes safehouses directly; the adapter is built from the
                        // same list object, so rows and entries line up.
                        Intent i = new Intent(TherapistListActivity.this,
                                TherapistDetailsActivity.class);

                        // Both IDs are sent as strings, so the details screen reads them with
                        // getString rather than getInt.
                        i.putExtra("ID", "" + safehouses.get(position).getID());
                        i.putExtra("SAFEHOUSEID", "" + safehouses.get(position).getSafehouseID());
                        i.putExtra("CITY", safehouses.get(position).getCity());
                        i.putExtra("STATE", safehouses.get(position).getState());
                        i.putExtra("ZIP", safehouses.get(position).getZip());
                        i.putExtra("COUNTY", safehouses.get(position).getCounty());
                        i.putExtra("BEDS_AVAILABILTY", safehouses.get(position).getBedsAvailability());
                        i.putExtra("NO_OF_BEDS", safehouses.get(position).getNoOfbeds());
                        i.putExtra("AGES_SERVED", safehouses.get(position).getAgesServed());
                        i.putExtra("GENDER_SERVED", safehouses.get(position).getGenderServed());
                        i.putExtra("SERVICE_TYPE", safehouses.get(position).getServiceType());
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_in_right,
                                R.anim.slide_out_left);

                    }
                });
        b_map.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent i = new Intent(TherapistListActivity.this,
                        MultiTherapistsMapActivity.class);
                i.putExtra("SEARCH_TEXT", searchtext);
                // The results go on as the map's places; a press before the reply hands on none.
                java.util.ArrayList<MyTherapistDetails> places = new java.util.ArrayList<MyTherapistDetails>();
                for (int n = 0; safehouses != null && n < safehouses.size(); n++) {
                    MyTherapistDetails place = new MyTherapistDetails();
                    // Map labels use the same SH- prefix as the list rows, so a place and its row
                    // carry the same name.
                    place.setTherapistName("SH-" + safehouses.get(n).getSafehouseID());
                    place.setMyTherapistID("" + safehouses.get(n).getID());
                    place.setLatitude(safehouses.get(n).getLatitude());
                    place.setLongitude(safehouses.get(n).getLongitude());
                    place.setPhone(safehouses.get(n).getPhoneno());
                    places.add(place);
                }
                i.putExtra("LIST_OF_THERAPISTS", places);
                startActivity(i);
            }
        });

        ImageView iv_filter = (ImageView) findViewById(R.id.iv_filter);
        iv_filter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only opens the filter screen; no result is read back here, and the current list
                // stays as it is.
                Intent intent = new Intent(TherapistListActivity.this, FilterActivity.class);
                startActivity(intent);
            }
        });
        imageView1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // This image acts as a back button: finishing returns to the screen that started
                // the search.
                finish();

            }
        });

        // The header text and the request both follow searchid. For example, SEARCH_ID 2 with
        // SEARCH_TEXT "10" shows "SafeHouses around '10' Miles" and sends a radius search of 10
        // around lat and lng.
        if (searchid == 0) {
            tv_search_result_text.setText("SafeHouses in '" + searchtext + "'");
            searchByCity();
        } else if (searchid == 1) {
            tv_search_result_text.setText("SafeHouses ID  '" + searchtext + "'");
            searchBySafehouseID();

        } else if (searchid == 2) {
            tv_search_result_text.setText("SafeHouses around  '" + searchtext
                    + "' Miles");
            searchByMiles();
        } else {
            tv_search_result_text.setText("SafeHouses around  '" + searchtext
                    + "' Miles");
            searchByMiles();
        }
        // Holds this activity instance in a static field until it is destroyed. It is set after
        // the search request is queued.
        CONTEXT = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (CONTEXT == this) CONTEXT = null;
    }

    void searchBySafehouseID() {
        // enqueue runs the request off the main thread; Retrofit on Android delivers onResponse
        // and onFailure on the main thread, which is why the callbacks can touch views directly.
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        Call<SearchResponse> call = apiService.searchByID(searchtext);
        call.enqueue(new Callback<SearchResponse>() {
            @Override
            public void onResponse(Call<SearchResponse> call, Response<SearchResponse> response) {
                int statusCode = response.code();
                System.out.println(new Gson().toJson(response.body()));
                // body() is null for a reply that is not a success, and then safehouses keeps its
                // previous value, so the list keeps showing the earlier results.
                SearchResponse searchResponse = response.body();
                if (searchResponse != null) {
                    safehouses = searchResponse.getSearchDetails();
                }
                if (safehouses != null) {
                    System.out.println("SIZE : " + safehouses.size());

                    // An empty list only shows the no-data image and keeps the current adapter; a
                    // non-empty list hides the image and builds a new adapter over the reply.
                    if (safehouses.size() > 0) {
                        iv_nodata.setVisibility(View.INVISIBLE);
                        lv_therapistlist
                                .setAdapter(new SafeHouseListAdapter(safehouses));
                    } else {
                        iv_nodata.setVisibility(View.VISIBLE);
                    }
                }

            }

            // A failed request leaves the list and the no-data image as they were, and says so.
            @Override
            public void onFailure(Call<SearchResponse> call, Throwable t) {
                Toast.makeText(getBaseContext(), "Search failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    void searchByCity() {
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        // Same flow as searchBySafehouseID; the search text goes to the server as the city query.
        Call<SearchResponse> call = apiService.searchByCity(searchtext);
        call.enqueue(new Callback<SearchResponse>() {
            @Override
            public void onResponse(Call<SearchResponse> call, Response<SearchResponse> response) {
                int statusCode = response.code();
                System.out.println(new Gson().toJson(response.body()));
                SearchResponse searchResponse = response.body();
                if (searchResponse != null) {
                    safehouses = searchResponse.getSearchDetails();
                }
                if (safehouses != null) {
                    System.out.println("SIZE : " + safehouses.size());

                    if (safehouses.size() > 0) {
                        iv_nodata.setVisibility(View.INVISIBLE);
                        lv_therapistlist
                                .setAdapter(new SafeHouseListAdapter(safehouses));
                    } else {
                        iv_nodata.setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override
            public void onFailure(Call<SearchResponse> call, Throwable t) {
                Toast.makeText(getBaseContext(), "Search failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    void searchByMiles() {
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        // The coordinates are sent as decimal strings, so lat 40.5 becomes "40.5", and searchtext
        // is sent as the radius in miles.
        Call<SearchResponse> call = apiService.searchByMiles(lat + "", lng + "", searchtext);
        call.enqueue(new Callback<SearchResponse>() {
            @Override
            public void onResponse(Call<SearchResponse> call, Response<SearchResponse> response) {
                int statusCode = response.code();
                System.out.println(new Gson().toJson(response.body()));
                SearchResponse searchResponse = response.body();
                if (searchResponse != null) {
                    safehouses = searchResponse.getSearchDetails();
                }
                if (safehouses != null) {
                    System.out.println("SIZE : " + safehouses.size());

                    if (safehouses.size() > 0) {
                        iv_nodata.setVisibility(View.INVISIBLE);
                        lv_therapistlist
                                .setAdapter(new SafeHouseListAdapter(safehouses));
                    } else {
                        iv_nodata.setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override
            public void onFailure(Call<SearchResponse> call, Throwable t) {
                Toast.makeText(getBaseContext(), "Search failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds a fresh row for every position without reusing convertView. Whether rows show the zip
     * is decided once, when the adapter is created.
     */
    class SafeHouseListAdapter extends BaseAdapter {

        List<SafeHouseModel> safehouses;
        boolean showZip = false;

        SafeHouseListAdapter(List<SafeHouseModel> safehouses) {
            this.safehouses = safehouses;
            // Both values come from default shared preferences. LOGIN defaults to false and
            // Usertype to 0, so the zip shows only for a stored login with Usertype 4.
            if (getStoredValue("LOGIN")) {
                if (getUsertype() == 4) {
                    showZip = true;
                }
            }
        }

        @Override
        public int getCount() {
            if (safehouses != null) {
                return safehouses.size();
            } else {
                return 0;
            }
        }

        @Override
        public String getItem(int arg0) {
            // Returns no item; rows and clicks read the safehouse list by position instead.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = getLayoutInflater().inflate(R.layout.list_row, parent, false);

            RelativeLayout rl_row = (RelativeLayout) row
                    .findViewById(R.id.rl_row);
            TextView tv_therapistname = (TextView) row
                    .findViewById(R.id.tv_therapistname);
            TextView tv_address = (TextView) row.findViewById(R.id.tv_address);
            TextView tv_phone = (TextView) row.findViewById(R.id.tv_phone);
            TextView tv_description = (TextView) row
                    .findViewById(R.id.tv_description);
            ImageView iv_profilepic = (ImageView) row
                    .findViewById(R.id.iv_profilepic);
            TextView tv_availability = (TextView) row
                    .findViewById(R.id.tv_availability);
            final ImageView iv_call = (ImageView) row.findViewById(R.id.iv_call);

            tv_therapistname.setText("SH-" + safehouses.get(position).getSafehouseID());

            // Each part goes through replaceNullByNA, so city "Springfield", state "IL" and county
            // "NULL" give "Springfield, IL, N/A", with ", " and the zip appended when showZip is
            // set.
            String address = replaceNullByNA(safehouses.get(position).getCity()) + ", " +
                    replaceNullByNA(safehouses.get(position).getState()) + ", " +
                    replaceNullByNA(safehouses.get(position).getCounty());

            if (showZip)
                address = address + ", " +
                        replaceNullByNA(safehouses.get(position).getZip());
            tv_address.setText(address);
            tv_description.setText("No. of beds : " + replaceNullByNA(safehouses.get(position).getNoOfbeds())
                    + ", Gender : " + replaceNullByNA(safehouses.get(position).getGenderServed()));
            tv_availability.setText("Availability : " + replaceNullByNA(safehouses.get(position).getBedsAvailability()));
            // The handler does not read the row's position; every call icon leads to the same
            // permission check.
            iv_call.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    checkCallPermission();
                }
            });

            return row;
        }
    }


    /**
     * Runs one of three SOAP web-service calls on a worker thread while a progress dialog shows,
     * then updates the list on the main thread.
     */
    class Search extends AsyncTask<String, String, String> {
        ProgressDialog pDialog;
        SoapObject result = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(TherapistListActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.show();
            iv_nodata.setVisibility(View.INVISIBLE);
        }

        @Override
        protected String doInBackground(String... arg0) {

            // Uses the same searchid values as the Retrofit dispatch in onCreate; any value above
            // 2 leaves result null.
            if (searchid == 0) {
                result = WebserviceMethods.FASH_BySafeHouseCityZip(searchtext);

            } else if (searchid == 1) {
                result = WebserviceMethods.FASH_BySafeHouseID(searchtext);
            } else if (searchid == 2) {
                result = WebserviceMethods.FASH_BySafeHouseLatLong(lat + "", lng + "", searchtext);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // The dialog is closed before any check, so it closes even when result is null.
            pDialog.dismiss();
            if (result != null) {
                if (safehouses != null) {
                    Log.i("SEARCH COUNT",
                            "SEARCH COUNT : " + safehouses.size());

                    if (safehouses.size() > 0) {
                        iv_nodata.setVisibility(View.INVISIBLE);
                        lv_therapistlist
                                .setAdapter(new SafeHouseListAdapter(safehouses));
                    } else {
                        iv_nodata.setVisibility(View.VISIBLE);
                    }
                } else {
                    Log.i("SEARCH COUNT", "all_safehouses is null.");
                    iv_nodata.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public boolean getStoredValue(String key) {

        // Returns false when the key was never stored.
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(getBaseContext());
        return pref.getBoolean(key, false);
    }

    public int getUsertype() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());

        return pref.getInt("Usertype", 0);
    }


    public String replaceNullByNA(String str) {
        // The comparison ignores case, so "null", "Null" and "NULL" all become "N/A". str must not
        // be null, because equalsIgnoreCase is called on it.
        if (str.equalsIgnoreCase("NULL")) {
            str = "N/A";
        }
        return str;
    }

    public final boolean isInternetOn() {

        // Returns true while the active network is connected or connecting, and false when there
        // is no active network.
        ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connec.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        } else {
            return false;
        }

    }

    static String getNumbersOnly(String string) {
        // Removes every run of non-digits, so "(12) 3-4" gives "1234", and a string with no digits
        // gives an empty result.
        return string.replaceAll("\\D+", "");

    }

    public void checkCallPermission() {
        // Check whether the permission is already granted or not.

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    MY_PERMISSIONS_REQUEST_CALL_PHONE);
        } else {
            callPhone();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The answer to the CALL_PHONE request only breaks out of the switch, so nothing is dialed
        // until the call icon is tapped again.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALL_PHONE: {
                break;
            }
        }
    }

    private void callPhone() {
        try {
            // Checks again because ACTION_CALL without CALL_PHONE throws a SecurityException; any
            // exception from starting the call is printed and dropped.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {

                // ACTION_CALL dials the fixed number straight away, without first showing the
                // dialer.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:5550100199"));
                startActivity(intent);
            } else {
                Toast.makeText(TherapistListActivity.this, "Permission denied by user", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
