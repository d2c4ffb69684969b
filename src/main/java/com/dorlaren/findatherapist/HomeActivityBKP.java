/*
 * A home screen offers three search modes: city or county, SafeHouse ID, and distance. Each mode
 * button sets the static SearchId, the input length limit, the hint, the input type and the button
 * highlight. The search button checks connectivity and empty input, then starts
 * TherapistListActivity with the text and mode as extras; distance mode also adds coordinates read
 * from the GPSTracker. Distance mode first checks location permission, then creates the tracker
 * and runs LoadingAddress to reverse-geocode and show the current location. The tracker is stopped
 * on pause and destroy, and leaving by the back button takes two presses within two seconds.
 */
package com.dorlaren.findatherapist;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivityBKP extends Activity{

	Button b_city_zip, b_h_safehouseid, b_dis, b_register, b_donate;
	ImageView b_search;
	EditText et_search;
	LinearLayout locationlayout;
	TextView tv_location, tv_location1;
	/**
	 * Created only in loadLocation, so it stays null until a distance search has loaded
	 * a location; onPause and onDestroy check for null before stopping it.
	 */
	GPSTracker gps;
	/**
	 * Set to the admin area (state) of the last reverse-geocoded address.
	 */
	String serState;

	/**
	 * Holds the postal code from the last geocode; stays empty until an address with a non-null
	 * postal code arrives.
	 */
	String GPS_ZIPCODE = "";
	/**
	 * Filled from gps when a distance search is submitted; a latitude of exactly 0 is treated as
	 * having no location.
	 */
	double latit = 0, longi = 0;
	/**
	 * Static, so the time of the last back press is shared by every instance of this activity.
	 */
	private static long back_pressed;
	private static final int TIME_DELAY = 2000;
	/**
	 * Search mode sent as SEARCH_ID: 0 for city or county, 1 for SafeHouse ID, 2 for distance.
	 */
	static int SearchId;
	/**
	 * Set to true when the activity is left through a confirmed double back press.
	 */
	static boolean REFRESH = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_home_full);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Initialize All resources to load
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
		// SearchId is static, so it is reset here or a new instance would inherit the last mode;
		// as a result the check further down always sees 0.
		SearchId = 0;
		// perform set of operations on above resources

		et_search.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				20) });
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

		b_city_zip.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This listener applies its changes in a Runnable posted to the button, which runs
				// on the UI thread after the current event; the other two mode buttons apply
				// theirs directly.
				b_city_zip.post(new Runnable() {
					@Override
					public void run() {
						SearchId = 0;
						et_search.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
								20) });
						et_search.setHint("City or County");
						et_search.setText("");
						et_search.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
						b_city_zip
								.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.butshape2));
						b_h_safehouseid.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.butshape1));
						b_dis.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.butshape1));
						b_city_zip.setTextColor(Color.parseColor("#ffffff"));
						b_h_safehouseid
								.setTextColor(Color.parseColor("#000000"));
						b_dis.setTextColor(Color.parseColor("#000000"));
						locationlayout.setVisibility(View.INVISIBLE);
					}
				});
			}

		});
		b_h_safehouseid.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SearchId = 1;
				// SafeHouse IDs are numeric and at most 8 digits.
				et_search.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						8) });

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
				SearchId = 2;
				et_search.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						8) });
				et_search.setHint("Enter Distance in Miles");
				et_search.setText("");
				et_search.setInputType(InputType.TYPE_CLASS_NUMBER);

				b_dis.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.butshape2));
				b_city_zip.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.butshape1));
				b_h_safehouseid.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.butshape1));
				b_city_zip.setTextColor(Color.parseColor("#000000"));
				b_h_safehouseid.setTextColor(Color.parseColor("#000000"));
				b_dis.setTextColor(Color.parseColor("#ffffff"));
				// Only distance mode shows the location layout and goes on to check permission and
				// load the location.
				locationlayout.setVisibility(View.VISIBLE);
				checkLocationPermission();
			}
		});

		// Repeats the city or county defaults for the initial state, since SearchId was set to 0
		// above.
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

				// Check for internet connection
				if (isInternetOn()) {
					// An empty field stops the search in every mode; no other validation is done
					// on the text.
					if (et_search.getText().toString()
							.equalsIgnoreCase("")) {
						Toast.makeText(HomeActivityBKP.this,
								"Search Field is empty", Toast.LENGTH_LONG)
								.show();
					} else if (SearchId == 2) {
						// gps is assigned only in loadLocation, so if no location was loaded the
						// call throws, the exception is logged, and latit and longi keep their
						// earlier values.
						try {
							latit = gps.getLatitude();
							longi = gps.getLongitude();

						} catch (Exception e) {
							Log.i("Exception", "Exception : " + e.getMessage());
						}

						// For example, if no fix has ever been read, latit is still 0, so a toast
						// is shown instead of starting the list. LAT and LNG are read from gps
						// again rather than from latit and longi.
						if (latit == 0)
							Toast.makeText(HomeActivityBKP.this,
									"Unable to access your current location",
									Toast.LENGTH_LONG).show();
						else {
							Intent intent = new Intent(HomeActivityBKP.this,
									TherapistListActivity.class);
							intent.putExtra("SEARCH_TEXT", et_search.getText()
									.toString());
							intent.putExtra("SEARCH_ID", SearchId);
							intent.putExtra("LAT", gps.getLatitude());
							intent.putExtra("LNG", gps.getLongitude());
							startActivity(intent);
							overridePendingTransition(R.anim.slide_in_right,
									R.anim.slide_out_left);
						}

						
					} else {
						// City and ID searches pass only the text and the mode; the list screen
						// gets no coordinates.
						Intent intent = new Intent(HomeActivityBKP.this,
								TherapistListActivity.class);
						intent.putExtra("SEARCH_TEXT", et_search.getText()
								.toString());
						intent.putExtra("SEARCH_ID", SearchId);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_right,
								R.anim.slide_out_left);
					}
				} else {
					Toast.makeText(HomeActivityBKP.this,
							"No Internet Connection", Toast.LENGTH_LONG).show();
				}
			}
		});

		b_donate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivityBKP.this,
						DonateActivity.class);
				startActivity(intent);
			}
		});

		((Button) findViewById(R.id.b_login)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivityBKP.this,
						LoginActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (null != gps) {
			gps.stopUsingGPS();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != gps) {
			gps.stopUsingGPS();
		}
	}

	void loadLocation() {
		// A new tracker replaces the field on every call, and onPause and onDestroy stop whichever
		// tracker is current.
		gps = new GPSTracker(this);
		// check if GPS enabled
		if (gps.canGetLocation()) {
			new LoadingAddress().execute();
		} else {
			final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				Toast.makeText(this, "Couldn't find location",
						Toast.LENGTH_LONG).show();
			} else {
				showGPSDisabledAlertToUser();
			}
		}
	}

	private void showGPSDisabledAlertToUser() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// The dialog cannot be dismissed by tapping outside it; Enable GPS opens the system
		// location settings and Cancel just closes it.
		alertDialogBuilder
				.setMessage("GPS is disabled in your device. Would you like to enable it?")
				.setCancelable(false)
				.setPositiveButton("Enable GPS",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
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

	/**
	 * Reverse-geocodes the tracker's coordinates off the UI thread, then writes a readable
	 * location into tv_location1 on the UI thread.
	 */
	private class LoadingAddress extends AsyncTask<Void, Void, Void> {

		List<Address> addresses = null;
		Geocoder geocoder;

		protected void onPreExecute() {
			tv_location1.setText("Finding your Location");
		}

		protected Void doInBackground(Void... params) {

			try {
				// Any failure, including a missing geocoder service, is swallowed and leaves
				// addresses null.
				geocoder = new Geocoder(HomeActivityBKP.this, Locale.ENGLISH);

				if (Geocoder.isPresent()) {
					// At most one address is requested, and only the first is used.
					addresses = geocoder.getFromLocation(gps.getLatitude(),
							gps.getLongitude(), 1);
				}

			} catch (Exception e) {

			}
			return null;
		}

		protected void onPostExecute(Void res) {

			String address = "";
			String postalCode = "";
			String state = "";
			String city = "";

			// With no result the label keeps the text "Finding your Location" set in onPreExecute.
			if (addresses != null && addresses.size() > 0) {

				try {

					Address returnAddress = addresses.get(0);

					if (returnAddress != null) {
						address = returnAddress.getSubThoroughfare() + " "
								+ returnAddress.getThoroughfare();
						city = returnAddress.getLocality();
						postalCode = returnAddress.getPostalCode();
						state = returnAddress.getAdminArea();
						serState = returnAddress.getAdminArea();
						returnAddress.getCountryName();
						Log.i("ADDRESS", address);
						Log.i("ZIP", "" + postalCode);
						Log.i("CITY", "" + city);
						Log.i("STATE", "" + state);

						// Built from the non-null parts in the order postal code, city, state; for
						// example 90210, Beverly Hills and California give "90210, Beverly Hills,
						// California". If the postal code is null, the text starts with ", ".
						String postalcodeANDcity = "";

						if (postalCode != null) {

							postalcodeANDcity = postalcodeANDcity
									+ postalCode;
							// GPS_ZIPCODE changes only when the geocoder supplies a postal code.
							GPS_ZIPCODE = postalCode;
						}

						if (city != null) {

							postalcodeANDcity = postalcodeANDcity + ", "
									+ city;

						}

						if (state != null) {

							postalcodeANDcity = postalcodeANDcity + ", "
									+ state;

						}

						tv_location1.setText("Your Location is "
								+ postalcodeANDcity);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// Check Internet Connectivity
	public final boolean isInternetOn() {
		// get Connectivity Manager object to check connection
		ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, and a network that is still
		// connecting counts as online.
		NetworkInfo activeNetwork = connec.getActiveNetworkInfo();

		// Check for network connections
		return activeNetwork != null
				&& activeNetwork.isConnectedOrConnecting();
	}

	// when Back Button pressed
	@Override
	public void onBackPressed() {
		// The first press at t=1000 shows the toast and stores 1000; a second press at 2500 exits
		// because 1000+2000 > 2500, while a press at 3500 would only show the toast again. The
		// time is stored in both cases.
		if (back_pressed + TIME_DELAY > System.currentTimeMillis()) {
			REFRESH = true;
			super.onBackPressed();
		} else {
			Toast.makeText(getBaseContext(), "Press once again to exit!",
					Toast.LENGTH_SHORT).show();
		}
		back_pressed = System.currentTimeMillis();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Request code passed to requestPermissions for the fine location request.
	 */
	public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

	public void checkLocationPermission() {

		// If permission is already granted, the location loads right away; otherwise the system
		// permission dialog is shown and this call returns without loading.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {

				ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
						MY_PERMISSIONS_REQUEST_LOCATION);
		} else {

			loadLocation();
			
		}

	}

	/**
	 * Calls makeRequest with an empty body on a background thread and prints the result to
	 * standard output.
	 */
	private class Dummy extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			System.out.println(makeRequest(""));
			return null;
		}

		@Override
		protected void onPreExecute() {
		}
		
	}
	/**
	 * Posts body to a fixed endpoint and returns the raw response text, or null
	 * if connecting or reading fails. A JSON error after reading still returns the text. An empty
	 * array also ends up in the JSONException handler, because get(0) throws.
	 */
	public static String makeRequest(String body) {
		// Stays null unless the whole response body has been read.
		String temp=null;
		try {
			URL url = new URL("http://attendance-service.example/ea/EmployeeAttendance.aspx?serviceid=4&servicename=User_Login&inputdata={\"LoginName\":\"demo_user\",\"Password\":\"YOUR_PASSWORD\"}");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// setDoOutput must be set before getOutputStream to send a request body; the body is
			// written as UTF-8.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Accept", "application/json");

			conn.setRequestMethod("POST");
			conn.connect();
			OutputStream os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(os, "UTF-8"));
			writer.write(body);
			writer.close();
			os.close();

			BufferedReader in = new BufferedReader(
					new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line = null;
			
			// readLine drops line breaks, so the response lines are joined with no separator.
			while ((line = in.readLine()) != null) { 
			  sb.append(line);
			}
			in.close();
			temp = sb.toString();
			// The parse only logs ResponseCode from the first array element; temp is already set,
			// so a parse failure still returns the raw text.
			JSONArray array = new JSONArray(temp);
			JSONObject obj = (JSONObject) array.get(0);
			System.out.println("ResponseCode"+obj.getString("ResponseCode"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return temp;
	}
	
	/**
	 * Empty override, so a grant from the dialog triggers nothing here; the location loads only
	 * when checkLocationPermission finds the permission already granted.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
	}
	
}
