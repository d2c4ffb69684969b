/*
 * Lists the victims linked to the stored user and safehouse and shows how many there are. onCreate
 * binds the views and makes imageView1 close the screen. It then calls getVictimsList, which reads
 * the "UserId" and "SafehouseId" ints from the default SharedPreferences and starts one
 * asynchronous Retrofit call. A progress dialog covers the wait. When a response brings a body,
 * the count goes to tv_search_result_text and the list goes to the inner VictimListAdapter, which
 * builds one row per VictimModel. The other public helpers read stored ints, test connectivity or
 * reshape strings, and keep no state of their own.
 */
package com.dorlaren.findatherapist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorlaren.findatherapist.model.VictimModel;
import com.dorlaren.findatherapist.rest.ApiClient;
import com.dorlaren.findatherapist.rest.ApiInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VictimsRequestedActivity extends Activity {
    /**
     * Shows the victim count, e.g. "3 victims", once a response with a body arrives.
     */
    TextView tv_search_result_text;
    /**
     * imageView1 acts as the back control: its click finishes the activity.
     */
    ImageView imageView1, iv_nodata;
    ImageView iv_active;
    Button b_map;
    ListView lv_list;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden whenever this window gains focus.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Must run before the findViewById calls below, which look up views in this layout.
        setContentView(R.layout.activity_victimsrequested);
        tv_search_result_text = (TextView) findViewById(R.id.tv_search_result_text);
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        iv_nodata = (ImageView) findViewById(R.id.iv_nodata);
        b_map  = (Button) findViewById(R.id.b_map);
        lv_list = (ListView) findViewById(R.id.lv_list);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

            }
        });
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // Runs after every view is bound, because the request callback writes into
        // tv_search_result_text and lv_list.
        getVictimsList();
    }

    /**
     * Reads the user id from the default SharedPreferences and returns 0 if "UserId" was never
     * stored.
     */
    public int getUserID() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
        return prefs.getInt("UserId", 0);

    }
    /**
     * Same lookup for "SafehouseId", also 0 when absent.
     */
    public int getSafehouseId() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
        return prefs.getInt("SafehouseId", 0);

    }

    /**
     * Returns at once. The dialog and list updates happen later, in the callback.
     */
    void getVictimsList() {

        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);

        Map<String, Integer> param = new HashMap<String, Integer>();
        param.put("UserId", getUserID());


        // Both ids are sent as decimal strings, so user 42 and safehouse 7 become "42" and "7". A
        // missing preference sends "0".
        Call<List<VictimModel>> call = apiService.SafehouseRequest_VictimDetailsStatus(getUserID() + "", getSafehouseId() + "");

        final ProgressDialog progressDoalog;
        progressDoalog = new ProgressDialog(VictimsRequestedActivity.this);
        progressDoalog.setMessage("Please wait.");
        // Shown before enqueue so it covers the whole wait. Both callback branches dismiss it
        // first, so it closes on success and on failure alike.
        progressDoalog.show();

        // Retrofit on Android delivers these callbacks on the main thread, so they can touch views
        // directly.
        call.enqueue(new Callback<List<VictimModel>>() {
            @Override
            public void onResponse(Call<List<VictimModel>> call, Response<List<VictimModel>> response) {

                progressDoalog.dismiss();
                int statusCode = response.code();
                System.out.println(response.raw().message());
                System.out.println(new Gson().toJson(response.body()));
                // For a non-2xx reply Retrofit leaves body() null. In that case this branch is
                // skipped, and the screen keeps its earlier text and list without showing a
                // message.
                List<VictimModel> list_victims = response.body();
                if (list_victims != null) {
                    System.out.println("SIZE : " + list_victims.size());
                    tv_search_result_text.setText("" + list_victims.size() + " victims");
                    // A new adapter for each response replaces any earlier list instead of adding
                    // to it.
                    lv_list.setAdapter(new VictimListAdapter(list_victims));
                }
            }

            @Override
            public void onFailure(Call<List<VictimModel>> call, Throwable throwable) {

                progressDoalog.dismiss();
                Toast.makeText(VictimsRequestedActivity.this, "Could not load the victims", Toast.LENGTH_SHORT).show();

            }
        });


    }

    /**
     * General form of the readers above: reads any int key and returns 0 when the key is absent.
     */
    public int getStoredValue(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
        return prefs.getInt(key, 0);
    }

    public int getUsertype() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
        return prefs.getInt("Usertype", 0);

    }

    /**
     * The match ignores case, so "null", "NULL" and "Null" all become "N/A". Any other text comes
     * back unchanged.
     */
    public String replaceNullByNA(String text) {
        if (text.equalsIgnoreCase("NULL"))
            text = "N/A";

        return text;

    }

    /**
     * Returns false when getActiveNetworkInfo gives null because no network is active. Returns
     * true while the network is connected or still connecting.
     */
    public final boolean isInternetOn() {

        ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connec.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes every run of non-digits, so "A-12 b3" becomes "123". A string with no digits gives
     * "".
     */
    static String getNumbersOnly(String str) {
        return str.replaceAll("\\D+", "");
    }

    /**
     * Builds one row per VictimModel from the list passed to the constructor.
     */
    class VictimListAdapter extends BaseAdapter {
        List<VictimModel> list_victims;

        VictimListAdapter(List<VictimModel> list_victims) {
            this.list_victims = list_victims;
        }


        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView shows no rows.
            if (list_victims != null) {
                return list_victims.size();
            } else
                return 0;
        }

        @Override
        public String getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Inflates against the parent with attachToRoot false, so the row gets layout params
            // from the ListView, which adds the row itself.
            View row = getLayoutInflater().inflate(R.layout.listrow_victimsrequested, viewGroup, false);
            TextView tv_name, tv_address, tv_status, tv_Time;
            tv_name = (TextView) row.findViewById(R.id.tv_name);
            tv_address = (TextView) row.findViewById(R.id.tv_address);
            tv_Time = (TextView) row.findViewById(R.id.tv_time);
            tv_status = (TextView) row.findViewById(R.id.status);




            // The row title is "V-" followed by the record's Id_Number, e.g. "V-1007".
            tv_name.setText("V-" + list_victims.get(i).getId_Number());
            tv_address.setText("" + list_victims.get(i).getHometown()+"" );

            // Status is compared as a string: "4" shows Pending, "5" shows Approved, and any other
            // value leaves the status blank.
            if (list_victims.get(i).getStatus().equalsIgnoreCase("4"))
                tv_status.setText("Pending");
            else if (list_victims.get(i).getStatus().equalsIgnoreCase("5"))
                tv_status.setText("Approved");
            else
                tv_status.setText("");

            // The null check uses Victim_CreateTime, the time that the "Added on" text shows.
            if(list_victims.get(i).getVictim_CreateTime()==null)
                tv_Time.setText("");
            else
                tv_Time.setText("Added on " +list_victims.get(i).getVictim_CreateTime());

            return row;
        }
    }
    }
