/*
 * Lists the victims returned by GetUnAssigned_VictimDetails and lets the user send a request for
 * any one of them. onCreate sets up the views, starts getVictimsList, and makes tv_requested open
 * VictimsRequestedActivity. Each row's request label calls request with that row's Vic_Id. request
 * posts the stored User_Id with the Vic_Id, and closes the screen with a confirmation toast when
 * the reply's Status reads "true". Both requests run through Retrofit's enqueue with a
 * ProgressDialog that each callback dismisses. A transport failure only closes that dialog,
 * without any message.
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
import android.util.Log;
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

public class VictimsQueueActivity extends Activity {

    TextView tv_search_result_text;
    ListView lv_list;
    ImageView iv_active, imageView1, iv_nodata;
    Button b_map;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_victimsqueue);

        tv_search_result_text = (TextView) findViewById(R.id.tv_search_result_text);
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        iv_nodata = (ImageView) findViewById(R.id.iv_nodata);
        b_map = (Button) findViewById(R.id.b_map);
        lv_list = (ListView) findViewById(R.id.lv_list);

        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            }
        });

        // imageView1 acts as a back control that finishes this activity.
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The fetch is asynchronous and its callbacks run on the main thread, so they cannot fire
        // before onCreate finishes setting up tv_requested below.
        getVictimsList();

        TextView tv_requested = (TextView) findViewById(R.id.tv_requested);
        // tv_requested opens VictimsRequestedActivity on top of this screen. That screen is only
        // started here; no result is read back.
        tv_requested.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(VictimsQueueActivity.this, VictimsRequestedActivity.class);
                startActivity(i);
            }
        });
    }

    /**
     * Reads the int under "UserId" in the default SharedPreferences, or 0 when absent.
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

        // The list request takes no arguments, so every user gets the same list from this call.
        Call<List<VictimModel>> call = apiService.GetUnAssigned_VictimDetails();

        final ProgressDialog progressDoalog;
        progressDoalog = new ProgressDialog(VictimsQueueActivity.this);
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
                // A null body leaves the label and list unchanged and shows no message.
                if(result != null) {
                    System.out.println("SIZE : " + result.size());
                    // For example, 5 items produce "5 victims" and 0 produce "0 victims".
                    tv_search_result_text.setText(result.size() + " victims");
                    lv_list.setAdapter(new VictimListAdapter(result));
                }
            }

            // A transport failure only closes the dialog; the list keeps its previous content and
            // no toast appears.
            public void onFailure(Call<List<VictimModel>>call, Throwable t) {
                progressDoalog.dismiss();
            }
        });
    }

    /**
     * Int lookup for any key in the default SharedPreferences, with 0 when the key is absent.
     */
    public int getStoredValue(String KEY){
        int value = 0;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        value = sp.getInt(KEY, 0);
        return value;
    }

    public int getUsertype(){
        int usertype = 0;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        usertype = sp.getInt("Usertype", 0);
        return usertype;
    }

    /**
     * Returns "N/A" for any casing of "NULL" and the input otherwise. str must be non-null.
     */
    public String replaceNullByNA(String str){
        if(str.equalsIgnoreCase("NULL"))
            return "N/A";
        return str;
    }

    /**
     * True only when an active network exists and is connected or connecting.
     */
    public final boolean isInternetOn() {

        ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connec.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        return isConnected;
    }

    /**
     * Removes all non-digits, for example "(12) 3-4" gives "1234".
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
                // A null list is shown as zero rows.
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
            // A new row is inflated on every call and convertView is not reused.
            view = inflater.inflate(R.layout.listrow_victimsqueue, parent, false);

            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            TextView tv_address = (TextView) view.findViewById(R.id.tv_address);
            TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
            TextView request = (TextView) view.findViewById(R.id.request);

            // Rows show "V-" followed by the id number, for example Id_Number 8 gives "V-8". An
            // empty time is shown when the create time is null.
            tv_name.setText("V-" + list_victims.get(position).getId_Number());
            tv_address.setText(list_victims.get(position).getHometown() + "");
            // An empty time is shown when getVictim_CreateTime is null; otherwise it is printed.
            if(list_victims.get(position).getVictim_CreateTime() == null)
                tv_time.setText("");
            else
                tv_time.setText("Added on " + list_victims.get(position).getVictim_CreateTime());

            // Unlike the accept and reject labels on the assigned screen, tapping request sends
            // the request at once, with no confirmation dialog. position is final so the tap acts
            // on this row.
            request.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    Log.i("ss", "ss");
                    request(list_victims.get(position).getVic_Id());
                }
            });

            return view;
        }

    }

    /**
     * Posts User_Id and Vic_Id to SafehouseRequest_VictimDetails and reads a map reply with a
     * "Status" entry.
     */
    void request(int vicid){
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        HashMap<String, Object> jsonParams = new HashMap<String, Object>();
        jsonParams.put("User_Id", getUserID());
        jsonParams.put("Vic_Id", vicid);

        // Logs the ids being sent for tracing.
        System.out.println("getUserID() - " + getUserID() + ", vicid - " + vicid);
        Call<HashMap> call = apiService.SafehouseRequest_VictimDetails(jsonParams);

        final ProgressDialog progressDoalog;
        progressDoalog = new ProgressDialog(VictimsQueueActivity.this);
        progressDoalog.setMessage("Please wait.");
        progressDoalog.show();

        call.enqueue(new Callback<HashMap>() {
            @Override
            public void onResponse(Call<HashMap>call, retrofit2.Response<HashMap> response) {
                progressDoalog.dismiss();
                int statusCode = response.code();

                HashMap result = response.body();
                // A null body only closes the dialog. No toast appears and the screen stays open.
                if(result != null) {
                    System.out.println("Status - " + result.get("Status"));
                    // Status is compared through toString, so a Boolean true or the string "true"
                    // in any case counts as success. A non-null body is expected to contain
                    // Status.
                    if (result.get("Status").toString().equalsIgnoreCase("true")) {
                        Toast.makeText(getBaseContext(), "Your request has been sent to SafeCHR.", Toast.LENGTH_SHORT).show();
                        // The screen closes only after success. On "Request failed" it stays open
                        // so another row can be tried.
                        finish();
                    } else
                        Toast.makeText(getBaseContext(), "Request failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<HashMap>call, Throwable t) {
                // On a transport failure the dialog closes with no message and the screen stays as
                // it was.
                progressDoalog.dismiss();
            }
        });
    }

}
