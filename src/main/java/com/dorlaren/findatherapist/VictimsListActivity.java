/*
 * Lists the victims recorded for the current user, shows each one's status, and offers an add
 * button that opens AddVictimActivity. getVictimsList posts the stored UserId and fills the list
 * through VictimListAdapter. It runs in onCreate, and again in onResume whenever the static
 * refresh_on_resume flag is true; onResume clears the flag before reloading. Because the flag is
 * static and package-visible, any class in this package can request a reload for the next time the
 * screen resumes.
 */
package com.dorlaren.findatherapist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorlaren.findatherapist.model.VictimModel;
import com.dorlaren.findatherapist.rest.ApiClient;
import com.dorlaren.findatherapist.rest.ApiInterface;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

public class VictimsListActivity extends Activity {

    TextView tv_search_result_text;
    ListView lv_list;
    ImageView iv_active, imageView1, iv_nodata, add;
    Button b_map;

    /**
     * Static, so it is shared by every instance and outlives a single activity. It starts false,
     * and one setting to true triggers exactly one reload in onResume.
     */
    static boolean refresh_on_resume = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_listvictims);

        tv_search_result_text = (TextView) findViewById(R.id.tv_search_result_text);
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        add = (ImageView) findViewById(R.id.add);
        iv_nodata = (ImageView) findViewById(R.id.iv_nodata);
        b_map = (Button) findViewById(R.id.b_map);
        lv_list = (ListView) findViewById(R.id.lv_list);

        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            }
        });

        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The add icon opens AddVictimActivity on top of this screen, so this screen resumes when
        // that one finishes.
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(VictimsListActivity.this, AddVictimActivity.class);
                // The id is passed as the String "0", not an int, so the receiver must read it
                // with getStringExtra.
                i.putExtra("ID", "0");
                startActivity(i);
            }
        });

        getVictimsList();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs right after onCreate. Clearing the flag before the call means one
        // request to refresh causes one reload, not a reload on every later resume.
        if(refresh_on_resume){
            refresh_on_resume = false;
            getVictimsList();
        }
    }

    /**
     * Reads the int stored under "UserId" in the default SharedPreferences, or 0 when absent.
     */
    public int getUserID(){
        int userId = 0;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        userId = sp.getInt("UserId", 0);
        return userId;
    }

    void getVictimsList(){
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        HashMap<String, Object> jsonParams = new HashMap<String, Object>();
        jsonParams.put("UserId", getUserID());

        // Unlike the other victim screens, this request sends the map itself, holding only UserId.
        Call<List<VictimModel>> call = apiService.GetVictimDetailsByUserID(jsonParams);

        final ProgressDialog progressDoalog;
        progressDoalog = new ProgressDialog(VictimsListActivity.this);
        progressDoalog.setMessage("Please wait.");
        progressDoalog.show();

        call.enqueue(new Callback<List<VictimModel>>() {
            @Override
            public void onResponse(Call<List<VictimModel>>call, retrofit2.Response<List<VictimModel>> response) {
                progressDoalog.dismiss();
                int statusCode = response.code();
                System.out.println(response.raw().message());
                System.out.println(new Gson().toJson(response.body()));

                List<VictimModel> result = response.body();
                // A null body (non-2xx reply) leaves the label and list as they were, with no
                // message.
                if(result != null) {
                    System.out.println("SIZE : " + result.size());
                    tv_search_result_text.setText(result.size() + " victims");
                    // Each successful load replaces the adapter, which is how a refresh from
                    // onResume shows the new data.
                    lv_list.setAdapter(new VictimListAdapter(result));
                }
            }

            public void onFailure(Call<List<VictimModel>>call, Throwable t) {
                progressDoalog.dismiss();
                // A transport failure closes the dialog and shows a toast; the current list stays.
                Toast.makeText(VictimsListActivity.this, "Could not load the victims", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Unlike the int variant on the other victim screens, this one reads a boolean and returns
     * false when the key is absent.
     */
    public boolean getStoredValue(String KEY){
        boolean status = false;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        status = sp.getBoolean(KEY, false);
        return status;
    }

    public int getUsertype(){
        int usertype = 0;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        usertype = sp.getInt("Usertype", 0);
        return usertype;
    }

    /**
     * Case-insensitive match on "NULL" returns "N/A"; anything else is returned as is. str must be
     * non-null.
     */
    public String replaceNullByNA(String str){
        if(str.equalsIgnoreCase("NULL"))
            return "N/A";
        return str;
    }

    /**
     * True only when an active network exists and is connected or connecting; no active network
     * gives false.
     */
    public final boolean isInternetOn() {

        ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connec.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        return isConnected;
    }

    /**
     * Strips every non-digit character, so "(12) 3-4" gives "1234".
     */
    static String getNumbersOnly(String str){
        str = str.replaceAll("\\D+", "");
        return str;
    }

    class VictimListAdapter extends BaseAdapter {
        List<VictimModel> list_victims;

        VictimListAdapter(List<VictimModel> victims) {
            super();
            list_victims = victims;
        }

        @Override
        public int getCount() {
            // getCount() represents how many items are in the list

            if(list_victims!= null) {
                // A null list yields zero rows.
                return list_victims.size();
            }else
                return 0;
        }

        @Override
        public String getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            //get the row id associated with a certain position
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view;
            LayoutInflater inflater = getLayoutInflater();
            // Each call inflates a new row and ignores convertView, so rows are never recycled.
            view = inflater.inflate(R.layout.listrow_victims, parent, false);

            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            TextView tv_address = (TextView) view.findViewById(R.id.tv_address);
            TextView tv_time = (TextView) view.findViewById(R.id.tv_time);

            // Concatenation with "" shows a null name as "null".
            tv_name.setText("" + list_victims.get(position).getName());
            tv_address.setText(list_victims.get(position).getHometown() + "");
            list_victims.get(position).getCreate_Time();

            // Status must be non-null, because equalsIgnoreCase is called on it. "0", "1" and "2"
            // map to the three labels below; any other value leaves tv_time with whatever text the
            // layout gives it.
            if(list_victims.get(position).getStatus().equalsIgnoreCase("0"))
                tv_time.setText("In Progress");
            else if(list_victims.get(position).getStatus().equalsIgnoreCase("1"))
                tv_time.setText("Waiting for Safehouse approval");
            else if(list_victims.get(position).getStatus().equalsIgnoreCase("2"))
                tv_time.setText("Approved");

            return view;
        }

    }

}
