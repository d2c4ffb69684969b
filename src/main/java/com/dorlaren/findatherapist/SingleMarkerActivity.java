/*
 * Shows one therapist's details beside a Google map, using a MyTherapistDetails object and three
 * address strings taken from the launching intent's extras. onCreate binds the views and buttons,
 * then addMarkers places a green marker and centres the camera, and loadData fills the text views
 * and loads the avatar with Picasso. The call button shows a confirmation dialog before dialling,
 * the email button opens EmailActivity, and the details button opens the therapist's profile page
 * in a browser. drawRoute reads the device location from GPSTracker, and a ReadTask followed by a
 * ParserTask downloads a directions JSON and draws it as a polyline; onPause stops the GPSTracker
 * if drawRoute created one.
 */
package com.dorlaren.findatherapist;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SingleMarkerActivity extends FragmentActivity {

	/**
	 * Set from the map fragment in onCreate and may be null; addMarkers checks for that before
	 * touching it.
	 */
	GoogleMap googleMap;
	/**
	 * Holds the therapist sent under "THERAPIST_DETAILS". loadData and the button handlers read it
	 * without a null check, so that extra must be present.
	 */
	MyTherapistDetails mytherapistdetails;
	ImageView imageView1;

	TextView tv_therapistname, tv_address, tv_phone, tv_email, tv_company,
			tv_add1, tv_add2;
	ImageView iv_profilepic;
	ImageView b_call, b_email, b_details;
	String company, add1, add2;
	/**
	 * Created only inside drawRoute, so it stays null until a route is requested.
	 */
	GPSTracker gps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_marker_map);
		// A missing extras bundle or a wrong type is caught and only printed, which leaves these
		// fields null. A null company or address line then shows as empty text, because setText
		// treats null as empty.
		try {
			mytherapistdetails = (MyTherapistDetails) getIntent().getExtras()
					.get("THERAPIST_DETAILS");
			company = getIntent().getExtras().getString("COMPANY_NAME");
			add1 = getIntent().getExtras().getString("ADDRESS1");

			add2 = getIntent().getExtras().getString("ADDRESS2");
			Log.i("ADDRESS1", "add2 : " + add2);
			Log.i("ADDRESS1", "add1 : " + add1);
			Log.i("ADDRESS1", "company : " + company);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// getMap can return null while the map is not ready, and addMarkers then skips all map
		// work.
		googleMap = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMap();

		imageView1 = (ImageView) findViewById(R.id.imageView1);
		tv_therapistname = (TextView) findViewById(R.id.tv_therapistname);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_email = (TextView) findViewById(R.id.tv_email);
		tv_company = (TextView) findViewById(R.id.tv_company);
		tv_add1 = (TextView) findViewById(R.id.tv_add1);
		tv_add2 = (TextView) findViewById(R.id.tv_add2);
		iv_profilepic = (ImageView) findViewById(R.id.iv_profilepic);

		imageView1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		b_call = (ImageView) findViewById(R.id.b_call);
		b_email = (ImageView) findViewById(R.id.b_email);
		b_details = (ImageView) findViewById(R.id.b_details);
		b_call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callMyTherapistPhone(mytherapistdetails);

			}
		});
		b_email.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the ID, name and avatar URL go to EmailActivity. The email address itself
				// is not passed.
				Intent a = new Intent(SingleMarkerActivity.this,
						EmailActivity.class);
				a.putExtra("THERAPIST_ID",
						mytherapistdetails.getMyTherapistID());
				a.putExtra("THERAPIST_NAME",
						mytherapistdetails.getTherapistName());
				a.putExtra("MOBILE_AVATAR",
						mytherapistdetails.getMobileAvatar());
				startActivity(a);

			}
		});
		b_details.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The code treats a profile ID of "0" as having no details. Any other ID is
				// appended to the profile URL, and the page opens in whichever app handles
				// ACTION_VIEW.
				if (!mytherapistdetails.getProfileID().equalsIgnoreCase("0")) {
					String url = "http://m.therapists.psychologytoday.com/rms/prof_detail.php?profid="
							+ mytherapistdetails.getProfileID();
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
				} else {
					Toast.makeText(SingleMarkerActivity.this,
							"No Details Found", Toast.LENGTH_LONG).show();
				}
			}
		});

		// Both calls dereference mytherapistdetails. The marker is placed before the text is
		// filled, and neither call uses the other's result.
		addMarkers();
		loadData();

	}

	/**
	 * A field holding the literal text "NULL", in any case, counts as missing. The address joins
	 * city, state and zip with ", " and then drops the last two characters. For example, city
	 * "Austin", state "NULL" and zip "78701" give "Austin, 78701, ", which becomes "Austin,
	 * 78701". When all three are missing the string stays empty, and the length check skips the
	 * cut.
	 */
	void loadData() {
		tv_therapistname.setText(mytherapistdetails.getTherapistName());

		String address = "";
		if (!mytherapistdetails.getCity().equalsIgnoreCase("NULL")) {
			address = address + mytherapistdetails.getCity() + ", ";
		}
		if (!mytherapistdetails.getState().equalsIgnoreCase("NULL")) {
			address = address + mytherapistdetails.getState() + ", ";
		}
		if (!mytherapistdetails.getZip().equalsIgnoreCase("NULL")) {
			address = address + mytherapistdetails.getZip() + ", ";
		}
		if (address.length() >= 2) {
			address = address.substring(0, address.length() - 2);
		}
		tv_address.setText(address);
		// The phone is trimmed before the "NULL" test, so " NULL " also becomes blank.
		tv_phone.setText(replaceNullByBlank(mytherapistdetails.getPhone()
				.trim()));
		tv_email
				.setText(replaceNullByBlank((mytherapistdetails.getEmail())));
		tv_company.setText(company);
		tv_add1.setText(add1);
		tv_add2.setText(add2);

		if (!mytherapistdetails.getMobileAvatar().equalsIgnoreCase("")
				&& !mytherapistdetails.getMobileAvatar().equalsIgnoreCase(
						"Null")) {
			try {
				mytherapistdetails.getMobileAvatar();
				String mobileAvatar = "";
				if (mytherapistdetails.getMobileAvatar().startsWith("https")) {
					mobileAvatar = mytherapistdetails.getMobileAvatar();
				} else {
					mobileAvatar = mytherapistdetails.getMobileAvatar()
							.replace("http", "https");
				}
				Picasso.with(getBaseContext()).load(mobileAvatar)
						.error(R.drawable.propicicon_g).into(iv_profilepic);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Turns the literal "NULL", in any case, into an empty string and returns any other text
	 * unchanged. str must be non-null, because equalsIgnoreCase is called on it.
	 */
	public String replaceNullByBlank(String str) {
		if (str.equalsIgnoreCase("NULL")) {
			str = "";
		}
		return str;
	}

	/**
	 * Coordinates that fail to parse stay at 0. A 0 in either one means no marker and no camera
	 * move, so a point exactly on the equator or the prime meridian is skipped as well. Otherwise
	 * the camera jumps to the marker at zoom 11.5.
	 */
	private void addMarkers() {
		if (googleMap != null) {
			double lat = 0;
			double lng = 0;
			try {
				lat = Double.parseDouble(mytherapistdetails.getLatitude());
				lng = Double.parseDouble(mytherapistdetails.getLongitude());
			} catch (Exception e) {
			}
			if (lat != 0 && lng != 0) {
				LatLng latLng = new LatLng(lat, lng);
				MarkerOptions markerOptions = new MarkerOptions();
				markerOptions.position(latLng);
				markerOptions.title(mytherapistdetails.getTherapistName());
				markerOptions.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.marker_green));
				googleMap.addMarker(markerOptions);
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,
						(float) 11.5));
			}

			// Returning false keeps the map's default behaviour, so the marker's info window opens
			// with its title and the camera centres on it.
			googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker marker) {

					return false;
				}
			});

			googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

				@Override
				public void onMapClick(LatLng point) {
				}
			});

			googleMap
					.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

						@Override
						public void onInfoWindowClick(Marker marker) {
							if (marker.getTitle().equalsIgnoreCase(
									"My Location")) {

							}
						}
					});
		}
	}

	/**
	 * Removes every non-digit character, so "(12) 34-5" becomes "12345". callMyTherapistPhone
	 * dials the result.
	 */
	static String getNumbersOnly(String str) {

		return str.replaceAll("\\D+", "");
	}

	/**
	 * Stores the value under "KEY" in the default preferences. commit writes synchronously and
	 * returns only when the write is done.
	 */
	public void saveKEY(String key) {

		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		SharedPreferences.Editor e = sharedPref.edit();
		e.putString("KEY", key);
		e.commit();
	}

	/**
	 * Returns "" when nothing has been saved under "KEY".
	 */
	public String getKEY() {

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		return preferences.getString("KEY", "");
	}

	// Returns the text between the last "(" and the final character
	static String getID(String text) {

		// Throws StringIndexOutOfBoundsException when text has no "(", because lastIndexOf then
		// returns -1. For example, "Clinic (42)" gives the tail "(42)" and the result "42".
		String tail = text.substring(text.lastIndexOf("("));
		return tail.substring(1, tail.length() - 1);
	}

	/**
	 * For example, source (1.5, 2.0) and dest (3.0, 4.25) produce
	 * ".../directions/json?origin=1.5,2.0&destination=3.0,4.25&sensor=false".
	 */
	private String getRouteUrl(LatLng source, LatLng dest) {

		// The points go in the origin and destination parameters. Coordinates use Double's
		// default string form.
		String str_origin = "origin=" + source.latitude + ","
				+ source.longitude + "&destination=" + dest.latitude + ","
				+ dest.longitude;
		String sensor = "sensor=false";
		String parameters = str_origin + "&" + sensor;
		String output = "json";
		String url = "https://maps.googleapis.com/maps/api/directions/"
				+ output + "?" + parameters;
		return url;
	}

	/**
	 * A route is requested only when a current location was found and the therapist's
	 * coordinates parse.
	 */
	void drawRoute() {
		// Each call creates a new GPSTracker and replaces the one that onPause would stop.
		gps = new GPSTracker(SingleMarkerActivity.this);
		LatLng from = null;
		LatLng to = null;
		double sourceLatitude = 0;
		double sourceLongitude = 0;
		// A parse failure leaves to null. That blocks the route request below, but the location
		// marker can still be placed.
		try {
			double destLatitude = Double.parseDouble(mytherapistdetails
					.getLatitude());
			double destLongitude = Double.parseDouble(mytherapistdetails
					.getLongitude());
			to = new LatLng(destLatitude, destLongitude);
		} catch (Exception exception) {

		}
		// check location service
		if (gps.canGetLocation()) {
			sourceLatitude = gps.getLatitude();
			sourceLongitude = gps.getLongitude();
			// A 0 in either coordinate is treated as having no fix, the same rule addMarkers uses.
			if (sourceLatitude != 0 && sourceLongitude != 0) {
				from = new LatLng(sourceLatitude, sourceLongitude);
				MarkerOptions markerOptions = new MarkerOptions();
				markerOptions.position(from);
				markerOptions.title("MY LOCATION");
				markerOptions.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.marker_blue));
				googleMap.addMarker(markerOptions);
			} else {
				Toast.makeText(getBaseContext(),
						"Couldn't find your location.", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			Toast.makeText(getBaseContext(), "Please turn on your GPS.",
					Toast.LENGTH_SHORT).show();
		}
		// The request runs as a chain: ReadTask downloads the text, and its onPostExecute starts
		// ParserTask, whose onPostExecute draws on the main thread.
		if (from != null && to != null) {
			Toast.makeText(getBaseContext(), "Drawing route",
					Toast.LENGTH_SHORT).show();
			String url = getRouteUrl(from, to);
			ReadTask downloadTask = new ReadTask();
			downloadTask.execute(url);
		}
	}

	/**
	 * Downloads the directions response off the main thread through HttpConnection.readUrl. Any
	 * failure is logged and returns "". ParserTask then cannot parse it, so nothing is drawn.
	 */
	private class ReadTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... url) {

			String data = "";
			try {
				HttpConnection http = new HttpConnection();
				data = http.readUrl(url[0]);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			new ParserTask().execute(result);
		}
	}

	/**
	 * Parses the directions JSON with PathJSONParser into routes, each a list of points stored as
	 * maps with "lat" and "lng" strings. A progress dialog that cannot be cancelled stays up from
	 * onPreExecute until onPostExecute dismisses it.
	 */
	private class ParserTask extends
			AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(SingleMarkerActivity.this, "",
                    "Please Wait", true, false, null);

		}

		@Override
		protected List<List<HashMap<String, String>>> doInBackground(
				String... jsonData) {

			JSONObject jObject;
			// routes stays null when the JSON is empty or malformed, and onPostExecute then draws
			// nothing.
			List<List<HashMap<String, String>>> routes = null;
			try {
				jObject = new JSONObject(jsonData[0]);
				PathJSONParser parser = new PathJSONParser();
				routes = parser.parse(jObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return routes;
		}

		@Override
		protected void onPostExecute(List<List<HashMap<String, String>>> routes) {
			dialog.dismiss();
			ArrayList<LatLng> points = null;
			PolylineOptions polyLineOptions = null;
			if (routes != null) {
				for (int i = 0; i < routes.size(); i++) {
					points = new ArrayList<LatLng>();
					polyLineOptions = new PolylineOptions();
					List<HashMap<String, String>> path = routes.get(i);
					for (int j = 0; j < path.size(); j++) {
						HashMap<String, String> point = path.get(j);
						// Points arrive as strings and are parsed back into doubles in path order,
						// and that order sets how the polyline is drawn.
						double lat = Double.parseDouble(point.get("lat"));
						double lng = Double.parseDouble(point.get("lng"));
						LatLng position = new LatLng(lat, lng);
						points.add(position);
					}
					polyLineOptions.addAll(points);
					polyLineOptions.width(4);
					polyLineOptions.color(Color.RED);
				}
				// A failure in addPolyline shows the toast "No route could be found" and is not
				// rethrown.
				try {
					googleMap.addPolyline(polyLineOptions);
				} catch (Exception exception) {
					Toast.makeText(getBaseContext(),
							"No route could be found", Toast.LENGTH_SHORT)
							.show();
				}

			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// gps exists only after drawRoute has run, which is why it is checked for null here.
		if (gps != null)
			gps.stopUsingGPS();
	}

	/**
	 * Downloads a bitmap from urls[0] and sets it on the view given to the constructor. On failure
	 * it returns null, and setImageBitmap(null) clears the view.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap icon = null;
			// On API levels above Gingerbread, this replaces the current thread's StrictMode
			// policy with one that permits everything, including network access.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}
			try {
				InputStream in = new URL(urldisplay).openStream();
				icon = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				Log.e("Error", String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
			return icon;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			bmImage.setImageBitmap(result);
		}
	}

	/**
	 * Without an email address (empty or "NULL"), a profile ID of "0" produces an information
	 * dialog, and any other ID opens the profile's email page in a browser. With an address, OK
	 * sends an ACTION_SEND through a chooser, with that recipient and a fixed subject.
	 */
	private void emailMyTherapistEmail(final MyTherapistDetails mtd) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		if (mtd.getEmail().equalsIgnoreCase("NULL")
				|| mtd.getEmail().equalsIgnoreCase("")) {
			if (mtd.getProfileID().equalsIgnoreCase("0")) {
				builder.setTitle("Information");
				builder.setMessage("Sorry, Email is not available.");
				builder.setPositiveButton("OK", null);
			} else {
				String url = "http://m.therapists.psychologytoday.com/rms/email_prof.php?profid="
						+ mytherapistdetails.getProfileID()
						+ "&tr=Btn_Email";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}

		} else {
			builder.setTitle("Information");
			builder.setMessage("Do you want to send E-Mail to " + mtd.getEmail());
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						sendIntent.setType("vnd.android.cursor.item/email");

						sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {mtd.getEmail()} );
						sendIntent.putExtra(Intent.EXTRA_SUBJECT,"Referral from Find a Therapist mobile app");

						sendIntent.putExtra(Intent.EXTRA_TEXT, "");
						startActivity(Intent.createChooser(sendIntent,"Send Email using..."));
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			});
			builder.setNegativeButton("CANCEL",null);
		}
		builder.show();
	}

	/**
	 * The parameter shadows the field with the same name. A missing phone (empty or "NULL")
	 * produces an information dialog. Otherwise the dialog shows the digits-only number and OK
	 * dials it, so "+1 (2) 3" becomes "tel:123".
	 */
	private void callMyTherapistPhone(MyTherapistDetails mytherapistdetails) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		if (mytherapistdetails.getPhone().equalsIgnoreCase("NULL")
				|| mytherapistdetails.getPhone().equalsIgnoreCase("")) {
			builder.setTitle("Information");
			builder.setMessage("Sorry, Phone number is not available.");
			builder.setPositiveButton("OK", null);
		} else {
			// Declared final so the OK listener can capture it.
			final String _phno=getNumbersOnly(mytherapistdetails.getPhone());
			builder.setTitle("Information");
			builder.setMessage("Calling " + _phno);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String telUri="tel:" + _phno;
					try {
						// ACTION_CALL dials without confirmation. Without CALL_PHONE it throws,
						// and the catch prints it and tells the user.
						Intent callIntent = new Intent(Intent.ACTION_CALL,Uri.parse(telUri));
						startActivity(callIntent);
					} catch(Exception e) {
						e.printStackTrace();
						Toast.makeText(getBaseContext(), "Could not start the call", Toast.LENGTH_SHORT).show();
					}
				}
			});
			builder.setNegativeButton("CANCEL",null);
		}
		builder.show();
	}
}
