/*
 * Drives the app's home screen: the user picks one of three search modes, types a query and is
 * sent to TherapistListActivity with the text and mode as extras. The static SearchId field links
 * the mode buttons to the search button. In distance mode the search also needs a GPSTracker,
 * loaded through the permission check, loadLocation and a reverse-geocoding AsyncTask. Login state
 * and user type are read from default SharedPreferences on every resume and decide which buttons,
 * drawer entries and labels appear. At creation a background thread also probes a fixed web
 * address.
 */
package com.dorlaren.findatherapist;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Locale;

public class HomeActivity extends Activity {
    /**
     * View references are bound once in onCreate; the remaining fields carry search and location
     * state between the listeners.
     */
    Button b_login, b_donate;
    TextView tv_description;
    Button b_register, b_city_zip, b_h_safehouseid, b_dis, b_addvictim;
    DrawerLayout drawer_layout;
    ImageView b_search, iv;
    ListView lv_menu;
    EditText et_search;
    TextView tv_location, tv_location1;
    String GPS_ZIPCODE = "";
    LinearLayout locationlayout;
    /**
     * Search mode shared by the three mode buttons and the search button: 0 is city or county
     * text, 1 is a numeric SafeHouse ID, 2 is a distance in miles around the device. Being static,
     * it outlives one activity instance, which is why onCreate resets it to 0.
     */
    static int SearchId;
    String serState;
    ImageView menu;

    /**
     * Last coordinates read from gps by a distance search. They start at 0.0 and keep their old
     * values if a later read throws. A latitude of exactly 0 is taken to mean no location.
     */
    double latit = 0.0, longi = 0.0;
    /**
     * Created only by loadLocation, so it is null until distance mode has been chosen with
     * location permission granted.
     */
    GPSTracker gps;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult;
     * any other code is ignored there.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    /**
     * Set to true just before the activity finishes on a double back press; nothing in this class
     * reads it.
     */
    static boolean REFRESH = true;
    /**
     * Time of the previous back press in milliseconds; being static, it is kept across instances
     * of this screen.
     */
    private static long back_pressed;
    /**
     * Window in milliseconds within which a second back press exits.
     */
    private static final int TIME_DELAY = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // The soft keyboard stays hidden when the screen opens, even though the search field is on
        // it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        drawer_layout = findViewById(R.id.drawer_layout);
        lv_menu = findViewById(R.id.lv_menu);
        // The adapter supplies three fixed drawer rows whose positions the item click listener
        // below relies on.
        MenuAdapter adapter = new MenuAdapter();
        lv_menu.setAdapter(adapter);

        et_search = (EditText) findViewById(R.id.et_hSearch);
        b_search = (ImageView) findViewById(R.id.b_hSearch);
        b_register = (Button) findViewById(R.id.b_register);

        b_donate = (Button) findViewById(R.id.b_donate);

        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_location1 = (TextView) findViewById(R.id.tv_location1);
        b_city_zip = (Button) findViewById(R.id.b_h_city_zip);
        b_h_safehouseid = (Button) findViewById(R.id.b_h_safehouseid);
        b_dis = (Button) findViewById(R.id.b_h_distance);
        locationlayout = (LinearLayout) findViewById(R.id.locationlayout);
        tv_description = (TextView) findViewById(R.id.tv_description);

        // Resets to city mode each time the screen is created; the lines that follow set the
        // matching 20-character text field and highlight, so the field and SearchId agree.
        SearchId = 0;
        // City names get up to 20 characters; the ID and distance modes later cut this to 8
        // digits.
        et_search.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        et_search.setHint("City or County");
        et_search.setText("");
        et_search.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

        // butshape2 with white text marks the selected mode and butshape1 with black text the
        // others. Each mode listener repaints all three buttons, so exactly one shows as selected.
        b_city_zip.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.butshape2));

        b_h_safehouseid.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.butshape1));

        b_dis.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.butshape1));

        b_city_zip.setTextColor(Color.parseColor("#ffffff"));
        b_h_safehouseid.setTextColor(Color.parseColor("#000000"));
        b_dis.setTextColor(Color.parseColor("#000000"));


        // The location row is only shown in distance mode.
        locationlayout.setVisibility(View.INVISIBLE);

        TextView tv_version = (TextView) findViewById(R.id.tv_version);
        // If the package lookup fails, the exception is swallowed and the version label keeps its
        // layout text.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            Log.i("XX", "versionName - " + version);
            tv_version.setText("version - " + version);
        } catch (Exception e) {

        }

        b_city_zip.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The reset to city mode is posted to the button's queue, so it runs on the main
                // thread after the current click has been dispatched.
                b_city_zip.post(new Runnable() {

                    @Override
                    public void run() {
                        SearchId = 0;
                        et_search.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                        et_search.setHint("City or County");
                        et_search.setText("");
                        et_search.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

                        b_city_zip.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.butshape2));

                        b_h_safehouseid.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.butshape1));

                        b_dis.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.butshape1));

                        b_city_zip.setTextColor(Color.parseColor("#ffffff"));
                        b_h_safehouseid.setTextColor(Color.parseColor("#000000"));
                        b_dis.setTextColor(Color.parseColor("#000000"));

                        locationlayout.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });

        b_h_safehouseid.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // ID mode uses a numeric keyboard, at most 8 digits and a hidden location row.
                SearchId = 1;

                et_search.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                et_search.setHint("SafeHouse ID");
                et_search.setText("");
                et_search.setInputType(InputType.TYPE_CLASS_NUMBER);

                b_h_safehouseid.setTextColor(0x00FFFFFF);

                b_h_safehouseid.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.butshape2));

                b_city_zip.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.butshape1));

                b_dis.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.butshape1));

                b_city_zip.setTextColor(Color.parseColor("#000000"));
                b_h_safehouseid.setTextColor(Color.parseColor("#ffffff"));
                b_dis.setTextColor(Color.parseColor("#000000"));

                locationlayout.setVisibility(View.INVISIBLE);
            }
        });

        b_dis.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Distance mode: the field takes the radius in miles as digits, and the device
                // position is needed as well.
                SearchId = 2;

                et_search.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                et_search.setHint("Enter Distance in Miles");
                et_search.setText("");
                et_search.setInputType(InputType.TYPE_CLASS_NUMBER);

                b_dis.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.butshape2));

                b_city_zip.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.butshape1));

                b_h_safehouseid.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.butshape1));

                b_city_zip.setTextColor(Color.parseColor("#000000"));
                b_h_safehouseid.setTextColor(Color.parseColor("#000000"));
                b_dis.setTextColor(Color.parseColor("#ffffff"));

                // Shows the row where LoadingAddress writes the looked-up address.
                locationlayout.setVisibility(View.VISIBLE);

                // Each press asks for permission. If it is already granted, this goes straight to
                // loadLocation; otherwise the answer arrives in onRequestPermissionsResult, which
                // clicks this button again.
                checkLocationPermission();
            }
        });

        // After the reset above, SearchId is 0 here, so this block always runs and repeats the
        // city-mode setup.
        if (SearchId == 0) {
            et_search.setText("");
            et_search.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

            b_city_zip.setTextColor(Color.parseColor("#ffffff"));

            b_city_zip.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.butshape2));

            locationlayout.setVisibility(View.INVISIBLE);
        }

        b_search.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order: a network is present, the field is not empty, then for
                // distance mode a usable location exists. Each failure shows a toast and starts
                // nothing.
                if (isInternetOn()) {
                    if (et_search.getText().toString()
                            .equalsIgnoreCase("")) {
                        Toast.makeText(HomeActivity.this,
                                "Search Field is empty",
                                Toast.LENGTH_LONG).show();
                    } else {
                        if (SearchId == 2) {

                            try {
                                // If no location was loaded, gps is null and the
                                // NullPointerException is caught. latit and longi then keep their
                                // earlier values, 0.0 on the first search, and the check below
                                // decides.
                                latit = gps.getLatitude();
                                longi = gps.getLongitude();
                            } catch (Exception e) {
                                Log.i("Exception", "Exception : "
                                        + e.getMessage());
                            }

                            // A latitude of exactly 0 is read as no fix. Example: a first distance
                            // search with gps still null leaves latit at 0.0, so the toast shows
                            // and no list opens.
                            if (latit == 0) {
                                Toast.makeText(HomeActivity.this, "Unable to access your current location", Toast.LENGTH_LONG).show();
                            } else {
                                Intent i = new Intent(HomeActivity.this,
                                        TherapistListActivity.class);

                                // SEARCH_TEXT holds the raw field text and SEARCH_ID the mode. In
                                // distance mode the text is the mile radius, and LAT and LNG are
                                // read again from gps rather than taken from latit and longi.
                                i.putExtra("SEARCH_TEXT", et_search.getText()
                                        .toString());

                                i.putExtra("SEARCH_ID", SearchId);
                                i.putExtra("LAT", gps.getLatitude());
                                i.putExtra("LNG", gps.getLongitude());

                                startActivity(i);
                                overridePendingTransition(
                                        R.anim.slide_in_right,
                                        R.anim.slide_out_left);
                            }
                        } else {
                            // Modes 0 and 1 send only the text and the mode, with no coordinates.
                            Intent i = new Intent(HomeActivity.this,
                                    TherapistListActivity.class);

                            i.putExtra("SEARCH_TEXT", et_search.getText()
                                    .toString());

                            i.putExtra("SEARCH_ID", SearchId);
                            startActivity(i);
                            overridePendingTransition(
                                    R.anim.slide_in_right,
                                    R.anim.slide_out_left);
                        }
                    }
                } else {
                    Toast.makeText(HomeActivity.this,
                            "No Internet Connection", Toast.LENGTH_LONG)
                            .show();
                }
            }
        });

        b_donate.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hands a fixed web address to the system with ACTION_VIEW, so whichever app
                // handles it opens the page.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://payments.example/Payment/MobilePayment"));
                startActivity(i);
            }
        });

        b_login = (Button) findViewById(R.id.b_login);

        b_login.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The LOGIN flag defaults to false when it has never been stored.
                if (getStoredValue("LOGIN") == false) {
                    Intent i = new Intent(HomeActivity.this, LoginActivity.class);
                    startActivity(i);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                    builder.setTitle("Confirmation");
                    builder.setMessage("Are you sure you want to logout?");

                    builder.setPositiveButton("Logout", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // commit writes synchronously, so the logincheck call right after it
                            // reads the new false value and switches the screen back to
                            // logged-out.
                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                            SharedPreferences.Editor edit = sp.edit();
                            edit.putBoolean("LOGIN", false);
                            edit.commit();
                            logincheck();

                            Toast.makeText(getBaseContext(), "Logout Success !!!", Toast.LENGTH_SHORT).show();
                        }
                    });

                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
            }
        });

        iv = (ImageView) findViewById(R.id.iv);
        iv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(HomeActivity.this, MyProfileActivity.class);
                startActivity(i);

            }
        });

        b_addvictim = (Button) findViewById(R.id.b_addvictim);
        b_addvictim.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(HomeActivity.this, AddVictimActivity.class);
                // The ID extra is passed as the string "0", as in the drawer entries below.
                i.putExtra("ID", "0");
                startActivity(i);
            }
        });

        // The drawer starts locked shut. logincheck unlocks it only for a logged-in user and
        // otherwise hides the menu icon that opens it.
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        lv_menu.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawer_layout.closeDrawers();
                // Position is the row index in MenuAdapter. Row 0 opens MyVictimsActivity for any
                // user, while rows 1 and 2 open VictimsQueueActivity and SafeHouseVictimsActivity
                // only when the stored user type is 2; otherwise a toast refuses.
                if (position == 0) {
                    Intent i = new Intent(HomeActivity.this, MyVictimsActivity.class);
                    i.putExtra("ID", "0");
                    startActivity(i);
                } else if (position == 1) {
                    if (getUserType() == 2) {
                        Intent i = new Intent(HomeActivity.this, VictimsQueueActivity.class);
                        i.putExtra("ID", "0");
                        startActivity(i);
                    } else {
                        Toast.makeText(HomeActivity.this, "Sorry! Access is not given to this user.", Toast.LENGTH_SHORT).show();
                    }
                } else if (position == 2) {
                    if (getUserType() == 2) {
                        Intent i = new Intent(HomeActivity.this, SafeHouseVictimsActivity.class);
                        i.putExtra("ID", "0");
                        startActivity(i);
                    } else {
                        Toast.makeText(HomeActivity.this, "Sorry! Access is not given to this user.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        menu = (ImageView) findViewById(R.id.menu);
        menu.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                drawer_layout.openDrawer(Gravity.LEFT);
            }
        });

        // Create a new thread
        Thread siteCheckThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread because Android forbids network calls there; the
                // boolean result is discarded.
                isSiteBlocked();
            }
        });
        // Start the thread
        siteCheckThread.start();
    }


    /**
     * Syncs the screen with the stored LOGIN flag. Logged out shows "Login / Register" and hides
     * the add button, the menu icon and the drawer. Logged in shows "Logout" and the add button
     * and menu, and unlocks the drawer. Called from onResume and right after logout.
     */
    void logincheck() {
        if (getStoredValue("LOGIN") == false) {
            b_login.setText("Login / Register");

            iv.setVisibility(View.INVISIBLE);
            b_addvictim.setVisibility(View.GONE);
            drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            menu.setVisibility(View.GONE);
        } else {
            b_login.setText("Logout");
            // The profile image is set invisible in both branches.
            iv.setVisibility(View.INVISIBLE);
            Log.i("ID", "USER ID : " + getUserID());
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.propicicon_g);
            options.error(R.drawable.propicicon_g);
            options.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);

            b_addvictim.setVisibility(View.VISIBLE);
            drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            menu.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // gps stays null until a distance search loads a location. Updates stop
        // whenever the screen leaves the foreground.
        if (gps != null) {
            gps.stopUsingGPS();
        }

    }

    @Override
    protected void onResume() {
        // Runs logincheck on every return, so coming back from LoginActivity updates the buttons
        // without a restart. User types 2 and 4 set the label; any other value, including the
        // default 0, leaves it unchanged.
        super.onResume();
        logincheck();
        if (getUserType() == 2) {
            tv_description.setText("Safehouse user");
        } else if (getUserType() == 4) {
            tv_description.setText("Law enforcement user");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tracker is stopped here as well as in onPause, guarded by the same null check.
        if (gps != null) {
            gps.stopUsingGPS();
        }
    }

    /**
     * Builds a new GPSTracker on each call and picks one of three outcomes. If a location is
     * available, LoadingAddress looks up its address; if the GPS provider is on but has no
     * location yet, a toast shows; if GPS is off, a dialog offers the location settings.
     */
    void loadLocation() {
        gps = new GPSTracker(HomeActivity.this);
        if (gps.canGetLocation()) {
            new LoadingAddress().execute();

        } else if (((LocationManager) getSystemService(Context.LOCATION_SERVICE))
                .isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            Toast.makeText(HomeActivity.this,
                    "Couldn't find location",
                    Toast.LENGTH_LONG).show();
        } else {
            showGPSDisabledAlertToUser();
        }
    }

    /**
     * Reverse-geocodes the tracker's position off the main thread and writes the result to
     * tv_location1. The addresses field carries the lookup from doInBackground to onPostExecute.
     */
    private class LoadingAddress extends AsyncTask<Void, Void, Void> {
        List<Address> addresses = null;
        Geocoder geocoder;

        @Override
        protected void onPreExecute() {
            // Placeholder text that stays in place if the lookup finds nothing.
            tv_location1.setText("Finding your Location");
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // Any failure, or a device without a geocoder, leaves addresses null, and
                // onPostExecute then keeps the placeholder.
                geocoder = new Geocoder(HomeActivity.this, Locale.ENGLISH);
                if (Geocoder.isPresent()) {

                    // Only the single best match is requested.
                    addresses = geocoder.getFromLocation(
                            gps.getLatitude(), gps.getLongitude(), 1);
                }
            } catch (Exception ex) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Builds "zip, city, state" from whichever parts are non-null. Example: zip 12345,
            // city Town, state State gives "12345, Town, State"; with no zip the text starts with
            // ", Town".
            String currentLoc = "";
            if (addresses != null && addresses.size() > 0) {

                try {
                    Address returnAddress = addresses.get(0);

                    if (returnAddress != null) {
                        String localityString = returnAddress
                                .getSubThoroughfare()
                                + " "
                                + returnAddress
                                .getThoroughfare();
                        String city = returnAddress.getLocality();

                        String zipcode = returnAddress.getPostalCode();
                        String state = returnAddress.getAdminArea();

                        // serState and GPS_ZIPCODE keep the state and zip on the activity after
                        // the task ends.
                        serState = returnAddress.getAdminArea();
                        String country = returnAddress
                                .getCountryName();

                        Log.i("ADDRESS", localityString);
                        Log.i("ZIP", "" + zipcode);
                        Log.i("CITY", "" + city);
                        Log.i("STATE", "" + state);

                        if (zipcode != null) {
                            currentLoc = currentLoc + zipcode;
                            GPS_ZIPCODE = zipcode;
                        }

                        if (city != null) {
                            currentLoc = currentLoc + ", " + city;
                        }

                        if (state != null) {
                            currentLoc = currentLoc + ", " + state;
                        }

                        tv_location1.setText("Your Location is "
                                + currentLoc);
                    }
                } catch (Exception e) {
                    // Exceptions while reading the address are printed, and the location text then
                    // keeps the placeholder.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Non-cancelable dialog: Enable GPS opens the system location settings and Cancel just closes
     * it. Nothing here reloads the location when the settings screen returns, so the distance
     * button must be pressed again.
     */
    private void showGPSDisabledAlertToUser() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder
                .setMessage(
                        "GPS is disabled in your device. Would you like to enable it?")
                .setCancelable(false)
                .setPositiveButton("Enable GPS",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int id) {
                                Intent callGPSSettingIntent = new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(callGPSSettingIntent);
                            }
                        });
        alertDialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    public final boolean isInternetOn() {

        @SuppressWarnings("static-access")
        ConnectivityManager connec = (ConnectivityManager) getSystemService(getBaseContext().CONNECTIVITY_SERVICE);
        // Returns true only when an active network exists and is connected or connecting. With no
        // active network, getActiveNetworkInfo returns null and the result is false.
        if (connec.getActiveNetworkInfo() != null &&
                connec.getActiveNetworkInfo().isConnectedOrConnecting()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // Exit needs two presses within TIME_DELAY. Example: a press at 10000 ms with back_pressed
        // 0 fails 0 + 2000 > 10000 and shows a toast; a press at 11500 passes 10000 + 2000 > 11500
        // and exits.
        if (back_pressed + TIME_DELAY > System.currentTimeMillis()) {
            REFRESH = true;

            super.onBackPressed();
        } else {
            Toast.makeText(getBaseContext(), "Press once again to exit!",
                    Toast.LENGTH_SHORT).show();
        }
        // The time is stored on both paths, so every press restarts the window.
        back_pressed = System.currentTimeMillis();
    }

    /**
     * check location permission
     */
    public void checkLocationPermission() {
        // Asks for fine location only when it is not yet granted. The request is asynchronous, so
        // loadLocation then runs only through onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
        } else {
            loadLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION:
                // On a grant, the distance button is clicked again, which reapplies distance mode
                // and calls checkLocationPermission, now reaching loadLocation. A denial or an
                // empty result array does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        b_dis.performClick();
                    }
                }
                return;
        }
    }

    /**
     * Reads a boolean from default SharedPreferences, false when the key is absent; LOGIN is the
     * only key passed here.
     */
    public boolean getStoredValue(String s) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        return sp.getBoolean(s, false);
    }

    /**
     * Stored user id, 0 when none is saved; here it is only logged.
     */
    public int getUserID() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        return sp.getInt("UserId", 0);
    }


    /**
     * Drawer rows come from two parallel arrays indexed by position. getCount follows the titles,
     * so menu_icon needs at least as many entries, and the order must match the position checks in
     * the item click listener.
     */
    public class MenuAdapter extends BaseAdapter {
        String[] menu_title = {"My Referrals", "Victims Queue", "My Victims"};
        int[] menu_icon = {R.drawable.ic_listicon, R.drawable.ic_listicon, R.drawable.ic_listicon};

        @Override
        public String getItem(int position) {
            // The click listener uses only the position, so no item object is returned.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return menu_title.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on every call without reusing convertView.
            View view = getLayoutInflater().inflate(R.layout.row_menu, parent, false);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            TextView title = (TextView) view.findViewById(R.id.title);

            icon.setImageResource(menu_icon[position]);
            title.setText(menu_title[position]);
            return view;
        }
    }

    /**
     * Stored user type, 0 when absent. Type 2 enables drawer rows 1 and 2 and the safehouse label;
     * type 4 gives the law enforcement label.
     */
    public int getUserType() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        return sp.getInt("Usertype", 0);
    }

    // Probes a fixed site; true only when it answers with HTTP 200
    public boolean isSiteBlocked() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Tries only when the active network is connected; otherwise it returns false at once.
        if (netInfo != null && netInfo.isConnected()) {
            try {
                URL url = new URL("http://tamilrockers.gr/");

                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                // Only the connect phase is limited to 3 seconds; no read timeout is set.
                urlc.setConnectTimeout(3000);
                urlc.connect();

                // getResponseCode sends the request if needed; the connection is then released.
                int code = urlc.getResponseCode();
                // The connection is released before the code is examined.
                urlc.disconnect();
                if (code == HttpURLConnection.HTTP_OK) {
                    return true;
                } else if (code == 521)
                {
                    // Codes 521 and 451 only print a message. Any other code besides 200 falls
                    // through to false, as do IO failures, whose stack traces are printed.
                    System.out.println("Web server down");
                    return false;
                } else if (code == 451)
                {
                    System.out.println("Blocked by ISP");
                    return false;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
