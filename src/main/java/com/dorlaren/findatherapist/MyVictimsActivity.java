/*
 * Shows the list of records fetched from the server for the user id saved in the default shared
 * preferences. onCreate binds the views, makes the back image finish the screen and then calls
 * getVictimsList. That method sends the id through Retrofit and shows a progress dialog until a
 * callback arrives. A non-null reply fills the count text and hands the list to VictimListAdapter,
 * which builds one row per record and turns the status code into a label. The other public helpers
 * only read preferences, check connectivity or transform strings, and keep no state.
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

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyVictimsActivity extends Activity {

    ListView lv_list;
    TextView tv_search_result_text;
    ImageView imageView1,iv_nodata,iv_active;
    Button b_map;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The soft keyboard stays hidden whenever this window takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_myvictims);

        tv_search_result_text = (TextView) findViewById(R.id.tv_search_result_text);
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        iv_nodata = (ImageView) findViewById(R.id.iv_nodata);
        b_map = (Button) findViewById(R.id.b_map);

        lv_list = (ListView) findViewById(R.id.lv_list);

        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });

        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The fetch starts on every creation, so a recreated activity (for example after rotation)
        // requests again and shows a new dialog.
        getVictimsList();

    }

    /**
     * Reads the saved "UserId" int; when none was ever saved it returns 0 and the request goes out
     * with UserId 0.
     */
    public int getUserID() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        return prefs.getInt("UserId", 0);
    }

    /**
     * Builds a fresh service and a single-entry body map {"UserId": id}, then enqueues the call so
     * the network work runs off the main thread; Retrofit on Android delivers both callbacks on
     * the main thread, which is why they may touch views.
     */
    void getVictimsList(){

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);


        HashMap<String, Object> map = new HashMap<>();
        map.put("UserId",getUserID());

        Call<List<VictimModel>> call = apiService.GetVictimDetailsByUserID(map);

        // The dialog is shown before enqueueing, and each of the two callbacks dismisses it, so it
        // never outlives the request.
        final ProgressDialog progressDoalog;
        progressDoalog = new ProgressDialog(MyVictimsActivity.this);
        progressDoalog.setMessage("Please wait.");
        progressDoalog.show();

        call.enqueue(new Callback<List<VictimModel>>() {
            @Override
            public void onResponse(Call<List<VictimModel>> call, final Response<List<VictimModel>> response) {

                // Dismissed for every HTTP status, error codes included, before the body is
                // examined.
                progressDoalog.dismiss();

                String status_code = String.valueOf(response.code());
                System.out.println(response.raw().message());



                Gson gson = new Gson();
                // The body is serialised here only so it can be printed.
                String json = gson.toJson(response.body());

                System.out.println(json);


                final List<VictimModel> list_victims = response.body();
                // The body is null for error responses, and then the count text and list keep what
                // the layout set; with three records the text becomes "3 victims".
                if (list_victims != null) {

                    System.out.println("SIZE : " + list_victims.size());

                    tv_search_result_text.setText(list_victims.size() + " victims");
                    VictimListAdapter victimListAdapter = new VictimListAdapter(list_victims);
                    lv_list.setAdapter(victimListAdapter);
                }

            }

            @Override
            public void onFailure(Call<List<VictimModel>> call, Throwable t) {
                // A network or parsing failure only closes the dialog; no message is shown and the
                // list stays empty.
                progressDoalog.dismiss();
            }
        });
    }

    /**
     * Returns false for any key that was never stored.
     */
    public boolean getStoredValue(String name) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        return prefs.getBoolean(name, false);

    }

    /**
     * Returns 0 when "Usertype" was never stored.
     */
    public int getUsertype() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        return prefs.getInt("Usertype", 0);
    }
    /**
     * Only the literal text "NULL", in any letter case, becomes "N/A"; "null" gives "N/A" while
     * "Dallas" is returned unchanged.
     */
    public String replaceNullByNA(String snull_str){
        String str = "";
        if(snull_str.equalsIgnoreCase("NULL"))
        {
            str = "N/A";
        }
        else
        {
            str = snull_str;
        }

        return  str;
    }
    /**
     * Keeps the list reference it is given and reads rows from it by position.
     */
    class VictimListAdapter extends BaseAdapter {
        List<VictimModel> list_victims;
        VictimListAdapter(List<VictimModel> list_victims){
            this.list_victims=list_victims;
        }
        @Override
        public int getCount() {

            // A null list gives zero rows, so the ListView shows nothing instead of failing.
            if(list_victims != null) {
                return list_victims.size();
            }
            return 0;
        }

        /**
         * No item object is exposed; the position itself serves as the row id.
         */
        @Override
        public String getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A new row is inflated on every call, and convertView is not reused.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View row = null;
            row = inflater.inflate(R.layout.listrow_victims, parent, false);

            TextView tv_name = (TextView) row.findViewById(R.id.tv_name);
            TextView tv_address = (TextView) row.findViewById(R.id.tv_address);
            TextView tv_time = (TextView) row.findViewById(R.id.tv_time);


            // Appending "" turns a null name or hometown into the text "null" instead of throwing
            // inside setText.
            tv_name.setText(list_victims.get(position).getName() + "");
            tv_address.setText(list_victims.get(position).getHometown() + "");

            String time = list_victims.get(position).getCreate_Time();

            // Status "0" through "5" each map to a fixed label; any other value, such as "6",
            // leaves the status text empty.
            if(list_victims.get(position).getStatus().equalsIgnoreCase("0"))
            {
                tv_time.setText("In Progress");
            }
            else if(list_victims.get(position).getStatus().equalsIgnoreCase("1"))
            {
                tv_time.setText("Waiting for Safehouse approval");
            }
            else if(list_victims.get(position).getStatus().equalsIgnoreCase("2"))
            {
                tv_time.setText("Approved by Safehouse");
            }
            else if(list_victims.get(position).getStatus().equalsIgnoreCase("3"))
            {
                tv_time.setText("Rejected by Safehouse");
            }
            else if(list_victims.get(position).getStatus().equalsIgnoreCase("4"))
            {
                tv_time.setText("Requested by Safehouse");
            }
            else if(list_victims.get(position).getStatus().equalsIgnoreCase("5"))
            {
                tv_time.setText("Approved by SafeCHR");
            }
            else
            {
                tv_time.setText("");
            }

            return row;
        }
    }

    /**
     * True when an active network exists and is connected or still connecting.
     */
    public final boolean isInternetOn() {
        ConnectivityManager connec =  (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connec.getActiveNetworkInfo();
        // Check for network connections
        if (networkInfo != null && networkInfo.isConnectedOrConnecting() ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes every run of non-digit characters, so "(12) 34-56" becomes "123456" and a string
     * without digits becomes empty.
     */
    static String getNumbersOnly(String s) {
        return s.replaceAll("\\D+", "");
    }
}
