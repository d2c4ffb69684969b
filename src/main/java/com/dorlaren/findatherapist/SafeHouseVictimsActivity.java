/*
 * Shows the victims approved for the signed-in safe house. onCreate wires the views and calls
 * getVictimsList. getVictimsList reads UserId and SafehouseId from the default shared preferences,
 * with 0 when a key is missing, requests the approved list, and on a reply with a body shows the
 * count and binds a VictimListAdapter. The static refresh flag lets a reload be requested from
 * outside: onResume clears it and fetches again. The "requested" label opens
 * VictimsAssignedActivity.
 */
package com.dorlaren.findatherapist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorlaren.findatherapist.model.VictimModel;
import com.dorlaren.findatherapist.rest.ApiClient;
import com.dorlaren.findatherapist.rest.ApiInterface;

import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SafeHouseVictimsActivity extends Activity {

    ListView lv_list;
    ImageView iv_nodata,imageView1,iv_active;
    TextView tv_search_result_text;
    Button b_map;
    /**
     * Static, so it is shared by every instance of this screen. Nothing in this class sets it to
     * true; onResume only reads and clears it.
     */
    static boolean refresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Date myDate = new Date();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_safehousevictims);

        tv_search_result_text = findViewById(R.id.tv_search_result_text);
        imageView1 = findViewById(R.id.imageView1);
        iv_nodata = findViewById(R.id.iv_nodata);
        b_map = findViewById(R.id.b_map);

        lv_list = findViewById(R.id.lv_list);
        // Row clicks are handled by an empty listener, so tapping a victim does nothing.
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Runs once per creation. Later reloads happen only through the refresh flag in onResume.
        getVictimsList();

        TextView tv_requested = findViewById(R.id.tv_requested);
        tv_requested.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SafeHouseVictimsActivity.this, VictimsAssignedActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before fetching, so each request to refresh causes exactly one
        // reload.
        if (refresh) {
            refresh = false;
            getVictimsList();
        }
    }

    public int getUserID() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Returns 0 when no user id has been stored, and that 0 is then sent to the server as "0".
        return prefs.getInt("UserId", 0);
    }

    public int getSafehouseId() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        return prefs.getInt("SafehouseId", 0);
    }

    void getVictimsList() {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        System.out.println("UserId : " + getUserID());
        System.out.println("SafehouseId : " + getSafehouseId());

        // Both ids are turned into strings with "" + int, so a missing preference is sent as "0".
        Call<List<VictimModel>> call = apiInterface.Safehouse_ApprovedVictimDetails("" + getUserID(), "" + getSafehouseId());

        final ProgressDialog progressDoalog = new ProgressDialog(this);
        progressDoalog.setMessage("Please wait.");
        progressDoalog.show();

        call.enqueue(new Callback<List<VictimModel>>() {
            @Override
            public void onResponse(Call<List<VictimModel>> call, Response<List<VictimModel>> response) {
                progressDoalog.dismiss();
                int statusCode = response.code();

                System.out.println(response.raw().message());
                Gson gson = new Gson();
                String json = gson.toJson(response.body());
                System.out.println(json);


                final List<VictimModel> list_victims = response.body();
                // A reply without a body leaves the count text and the current adapter as they
                // were.
                if (list_victims != null) {
                    System.out.println("SIZE : " + list_victims.size());
                    // The count comes from the list size, so a list of 3 shows "3 victims" and an
                    // empty list shows "0 victims".
                    tv_search_result_text.setText(list_victims.size() + " victims");
                    lv_list.setAdapter(new VictimListAdapter(list_victims));
                }
            }

            @Override
            public void onFailure(Call<List<VictimModel>> call, Throwable t) {
                // On failure the dialog is closed and nothing else changes, with no message shown.
                progressDoalog.dismiss();
            }
        });
    }

    public int getStoredValue(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        return prefs.getInt(key, 0);
    }

    public int getUsertype() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        return prefs.getInt("Usertype", 0);
    }

    /**
     * The value must not be null, because equalsIgnoreCase is called on it. The match is
     * case-insensitive on the text, so "null" and "Null" both become "N/A".
     */
    public String replaceNullByNA(String value) {
        if (value.equalsIgnoreCase("NULL"))
            return "N/A";
        else
            return value;
    }

    /**
     * Wraps the list it is given without copying it. The row count follows that list's size.
     */
    class VictimListAdapter extends BaseAdapter {
        List<VictimModel> list_victims;

        VictimListAdapter(List<VictimModel> victims) {
            this.list_victims = victims;
        }

        @Override
        public int getCount() {
            // A null list gives zero rows instead of throwing.
            if (list_victims != null) {
                return list_victims.size();
            } else {
                return 0;
            }
        }

        @Override
        public String getItem(int position) {
            // Always returns null, so callers cannot get a victim back through the adapter and
            // must use list_victims directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            LayoutInflater vi = getLayoutInflater();
            // A new row is inflated on every call, and the recycled view passed in is not used.
            View v = vi.inflate(R.layout.listrow_safehousevictims, viewGroup, false);
            TextView tv_name = v.findViewById(R.id.tv_name);
            TextView tv_address = v.findViewById(R.id.tv_address);
            TextView tv_time = v.findViewById(R.id.tv_time);
            TextView tv_status = v.findViewById(R.id.status);

            // The id is prefixed with "V-", so id number 17 displays as "V-17".
            tv_name.setText("V-" + list_victims.get(position).getId_Number());
            // Concatenating with "" turns a null hometown into the text "null" rather than an
            // empty label.
            tv_address.setText("" + list_victims.get(position).getHometown());

            // A missing create time gives an empty label. Otherwise the stored text is shown after
            // "Added on " exactly as received.
            if (list_victims.get(position).getVictim_CreateTime() == null)
                tv_time.setText("");
            else
                tv_time.setText("Added on " + list_victims.get(position).getVictim_CreateTime());

            return v;
        }
    }

    static String getNumbersOnly(String text) {
        // Removes every run of non-digit characters. For example, "(555) 123-4567" becomes
        // "5551234567", and text with no digits becomes "".
        return text.replaceAll("\\D+", "");
    }

    public final boolean isInternetOn() {

        ConnectivityManager connec = (ConnectivityManager) getSystemService(getBaseContext().CONNECTIVITY_SERVICE);

        // ARE WE CONNECTED TO THE NET
        NetworkInfo activeNetworkInfo = connec.getActiveNetworkInfo();
        // Counts a network that is only connecting as online. No active network gives false.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
            return true;
        } else
            return false;
    }

}
