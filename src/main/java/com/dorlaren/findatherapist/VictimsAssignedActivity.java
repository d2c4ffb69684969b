/*
 * Shows the victims assigned to the current user's safehouse and lets the user accept or reject
 * each one. onCreate sets up the views and calls getVictimsList. That method reads the stored user
 * and safehouse ids, sends them to the server as strings, and installs a VictimListAdapter over
 * the returned list. Each row's accept and reject labels open a Yes/No dialog. Yes calls accept or
 * reject with that row's Vic_Id, which posts User_Id and Vic_Id and closes the screen when the
 * reply's Status reads "true". Every request is enqueued asynchronously, with a ProgressDialog
 * shown before it and dismissed in both callbacks.
 */
package com.dorlaren.findatherapist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

/**
 * The screen keeps no list state of its own; the loaded victims live only inside the adapter
 * installed on lv_list.
 */
public class VictimsAssignedActivity extends Activity {

    /**
     * Shows the count of the last successful load as "<n> victims"; it is left untouched when a
     * load fails.
     */
    TextView tv_search_result_text;
    ListView lv_list;
    ImageView iv_active, imageView1, iv_nodata;
    Button b_map;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard hidden when the screen opens, even if the layout holds a
        // focusable field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_victimsassigned);

        tv_search_result_text = (TextView) findViewById(R.id.tv_search_result_text);
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        iv_nodata = (ImageView) findViewById(R.id.iv_nodata);
        b_map = (Button) findViewById(R.id.b_map);
        lv_list = (ListView) findViewById(R.id.lv_list);

        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            }
        });

        // imageView1 works as a back control: tapping it closes this activity and returns to the
        // previous screen.
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The list is fetched only here, so it loads once per activity creation; this screen has
        // no reload on resume.
        getVictimsList();
    }

    /**
     * Reads the int stored under "UserId" in the default SharedPreferences, or 0 when nothing is
     * stored. A value stored under that key as another type makes getInt throw ClassCastException.
     */
    public int getUserID(){
        int userId = 0;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        userId = sp.getInt("UserId", 0);
        return userId;
    }


    /**
     * Same lookup as getUserID for "SafehouseId", with 0 when the key is absent.
     */
    public int getSafehouseId(){
        int safehouseId = 0;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        safehouseId = sp.getInt("SafehouseId", 0);
        return safehouseId;
    }

    void getVictimsList(){
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        HashMap<String, Object> jsonParams = new HashMap<String, Object>();
        jsonParams.put("UserId", getUserID());

        // Both ids become decimal strings by concatenation with "". For example, user 42 and
        // safehouse 7 are sent as "42" and "7". If neither key is stored, both are sent as "0".
        Call<List<VictimModel>> call = apiService.Safehouse_AssignVictimDetails_ByCustomer(getUserID()+ "", getSafehouseId()+"");

        // The dialog is shown before enqueue so it covers the whole time the request is in flight;
        // each callback below dismisses it first.
        final ProgressDialog progressDoalog;
        progressDoalog = new ProgressDialog(VictimsAssignedActivity.this);
        progressDoalog.setMessage("Please wait.");
        progressDoalog.show();

        // enqueue returns at once. On Android, Retrofit delivers these callbacks on the main
        // thread, which is why they can update views directly.
        call.enqueue(new Callback<List<VictimModel>>() {
            @Override
            public void onResponse(Call<List<VictimModel>>call, retrofit2.Response<List<VictimModel>> response) {
                progressDoalog.dismiss();
                int statusCode = response.code();
                // Logs the HTTP reason phrase and the body re-serialised as JSON to standard
                // output for debugging.
                System.out.println(response.raw().message());
                System.out.println(new Gson().toJson(response.body()));

                // Retrofit gives a null body for a non-2xx response. In that case the dialog
                // closes, no message appears, and the label and list keep their previous content.
                List<VictimModel> result = response.body();
                if(result != null) {
                    System.out.println("SIZE : " + result.size());
                    // For example, a list of 3 gives "3 victims". An empty list gives "0 victims"
                    // and an adapter with no rows.
                    tv_search_result_text.setText(result.size() + " victims");
                    // Each successful load installs a new adapter that replaces the old one, so
                    // rows always reflect the latest response.
                    lv_list.setAdapter(new VictimListAdapter(result));
                }
            }

            public void onFailure(Call<List<VictimModel>>call, Throwable t) {
                // On a transport failure the dialog is closed with a message, and the list stays
                // as it was.
                progressDoalog.dismiss();
                Toast.makeText(getBaseContext(), "Could not load the victims", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Generic int lookup in the default SharedPreferences; any key works, and an absent key yields
     * 0.
     */
    public int getStoredValue(String KEY){
        int value = 0;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        value = sp.getInt(KEY, 0);
        return value;
    }

    /**
     * Reads the int under "Usertype", defaulting to 0.
     */
    public int getUsertype(){
        int usertype = 0;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        usertype = sp.getInt("Usertype", 0);
        return usertype;
    }

    /**
     * The comparison ignores case, so "null", "NULL" or "Null" all become "N/A", and any other
     * string is returned unchanged. str must not be null, because equalsIgnoreCase is called on
     * it.
     */
    public String replaceNullByNA(String str){
        if(str.equalsIgnoreCase("NULL"))
            return "N/A";
        return str;
    }

    /**
     * Returns true only when there is an active network that is connected or connecting. With no
     * active network, getActiveNetworkInfo returns null and the result is false.
     */
    public final boolean isInternetOn() {

        ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connec.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        return isConnected;
    }

    /**
     * Removes every run of non-digit characters. For example, "(12) 3-4" becomes "1234", and a
     * string with no digits becomes empty. str must not be null.
     */
    static String getNumbersOnly(String str){
        str = str.replaceAll("\\D+", "");
        return str;
    }

    /**
     * Adapter that renders one row per VictimModel. Its row buttons call back into the enclosing
     * activity's accept and reject.
     */
    class VictimListAdapter extends BaseAdapter {
        /**
         * Holds the list passed to the constructor by reference; the adapter never changes it.
         */
        List<VictimModel> list_victims;

        VictimListAdapter(List<VictimModel> victims) {
            super();
            list_victims = victims;
        }

        @Override
        public int getCount() {
            // getCount() represents how many items are in the list

            if(list_victims!= null) {
                // A null list is treated as zero rows rather than failing.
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
            // A fresh row is inflated on every call and convertView is not reused. Passing parent
            // with attachToRoot false applies the parent's layout params without adding the row to
            // it.
            view = inflater.inflate(R.layout.listrow_victimsacceptreject, parent, false);

            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            TextView tv_address = (TextView) view.findViewById(R.id.tv_address);
            TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
            TextView accept = (TextView) view.findViewById(R.id.accept);
            TextView reject = (TextView) view.findViewById(R.id.reject);

            // Rows are labelled by id number with a "V-" prefix, for example Id_Number 15 shows as
            // "V-15".
            tv_name.setText("V-" + list_victims.get(position).getId_Number());
            // Concatenating with "" makes a null hometown display as the text "null".
            tv_address.setText(list_victims.get(position).getHometown() + "");
            // A row shows an empty time when getVictim_CreateTime is null; otherwise it prints
            // it after "Added on ".
            if(list_victims.get(position).getVictim_CreateTime() == null)
                tv_time.setText("");
            else
                tv_time.setText("Added on " + list_victims.get(position).getVictim_CreateTime());


            // position is final and captured here, so each dialog acts on the row whose label was
            // tapped.
            accept.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(VictimsAssignedActivity.this);

                    // Setting Dialog Title
                    alertDialog.setTitle("Confirmation");

                    // Setting Dialog Message
                    alertDialog.setMessage("Are you sure to accept?");

                    // Setting Positive "Yes" Button
                    alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int which) {
                            // Only the Yes button sends a request. The dialog closes on its own
                            // when a button is pressed.
                            accept(list_victims.get(position).getVic_Id());
                        }
                    });

                    // Setting Negative "NO" Button
                    alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // No simply closes the dialog; no request is made.
                            dialog.cancel();
                        }
                    });
                    // Showing Alert Message
                    alertDialog.show();

                }
            });

            reject.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(VictimsAssignedActivity.this);

                    // Setting Dialog Title
                    alertDialog.setTitle("Confirmation");

                    // Setting Dialog Message
                    alertDialog.setMessage("Are you sure to reject?");

                    // Setting Positive "Yes" Button
                    alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int which) {
                            // Same flow as accept, but sends the row's Vic_Id to reject.
                            reject(list_victims.get(position).getVic_Id());
                        }
                    });

                    // Setting Negative "NO" Button
                    alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    // Showing Alert Message
                    alertDialog.show();
                }
            });

            return view;
        }

    }

    /**
     * Posts User_Id and Vic_Id as the request map and expects a map reply that carries a "Status"
     * entry.
     */
    void accept(int vicid){
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        HashMap<String, Object> jsonParams = new HashMap<String, Object>();
        jsonParams.put("User_Id", getUserID());
        jsonParams.put("Vic_Id", vicid);

        // Logs the ids being sent so a failed accept can be traced.
        System.out.println("getUserID() - " + getUserID() + ", vicid - " + vicid);
        Call<HashMap> call = apiService.SafehouseApprove(jsonParams);

        final ProgressDialog progressDoalog;
        progressDoalog = new ProgressDialog(VictimsAssignedActivity.this);
        progressDoalog.setMessage("Please wait.");
        progressDoalog.show();

        call.enqueue(new Callback<HashMap>() {
            @Override
            public void onResponse(Call<HashMap>call, retrofit2.Response<HashMap> response) {
                progressDoalog.dismiss();
                int statusCode = response.code();

                HashMap result = response.body();
                // A null body (for example from a non-2xx reply) only closes the dialog: no toast
                // appears and the screen stays open.
                if(result != null) {
                    System.out.println("Status - " + result.get("Status"));
                    // Status is compared through toString, so a Boolean true and the string "TRUE"
                    // both count as success. A non-null body is expected to contain Status, since
                    // toString is called on it directly.
                    if (result.get("Status").toString().equalsIgnoreCase("true")) {
                        // The static flag on SafeHouseVictimsActivity is set before finish, so it
                        // is already true when that activity next reads it.
                        SafeHouseVictimsActivity.refresh = true;
                        Toast.makeText(getBaseContext(), "Accepted", Toast.LENGTH_SHORT).show();
                        // Closing the screen happens only on success. After a "Failed" toast the
                        // list stays, so the user can try again.
                        finish();
                    } else
                        Toast.makeText(getBaseContext(), "Failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<HashMap>call, Throwable t) {
                // Transport errors close the dialog and show the same "Failed" toast as a false
                // Status.
                progressDoalog.dismiss();
                Toast.makeText(getBaseContext(), "Failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Mirrors accept but calls SafehouseReject. It does not set SafeHouseVictimsActivity.refresh,
     * so only an accept raises that flag.
     */
    void reject(int vicid){
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        HashMap<String, Object> jsonParams = new HashMap<String, Object>();
        jsonParams.put("User_Id", getUserID());
        jsonParams.put("Vic_Id", vicid);

        System.out.println("getUserID() - " + getUserID() + ", vicid - " + vicid);
        Call<HashMap> call = apiService.SafehouseReject(jsonParams);

        final ProgressDialog progressDoalog;
        progressDoalog = new ProgressDialog(VictimsAssignedActivity.this);
        progressDoalog.setMessage("Please wait.");
        progressDoalog.show();

        call.enqueue(new Callback<HashMap>() {
            @Override
            public void onResponse(Call<HashMap>call, retrofit2.Response<HashMap> response) {
                progressDoalog.dismiss();
                int statusCode = response.code();

                HashMap result = response.body();
                if(result != null) {
                    System.out.println("Status - " + result.get("Status"));
                    if (result.get("Status").toString().equalsIgnoreCase("true")) {
                        Toast.makeText(getBaseContext(), "Rejected", Toast.LENGTH_SHORT).show();
                        finish();
                    } else
                        Toast.makeText(getBaseContext(), "Failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<HashMap>call, Throwable t) {
                progressDoalog.dismiss();
                Toast.makeText(getBaseContext(), "Failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
