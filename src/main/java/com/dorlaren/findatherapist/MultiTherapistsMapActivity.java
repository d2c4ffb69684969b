/*
 * Shows the therapists handed in by the launching intent as green markers on a map and lets the
 * user call, email or get a route to one of them. onCreate reads the extras, installs the map
 * listeners, plots the markers and then hides the action panel (relativeLayout3). Tapping a
 * therapist's info window stores that marker in selected_marker and shows the panel. The panel's
 * buttons then find the matching details by the id in parentheses at the end of the marker title,
 * so the title format built in plotAllTherapists and the parsing in getID must stay in step.
 * ReadTask and ParserTask form a chain: download route JSON, parse it into paths, and draw the
 * last path as a red polyline.
 */
package com.dorlaren.findatherapist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MultiTherapistsMapActivity extends FragmentActivity
{

	TextView tv_search_result_text;
	ImageView imageView1;
	ImageView b_call;
	ImageView b_email;
	ImageView b_route;
	GoogleMap googleMap;
	GPSTracker gps;
	RelativeLayout relativeLayout3;
	/**
	 * Set only when the info window of a marker not titled "My Location" is tapped, the same tap
	 * that makes the panel visible, so the call, email and route buttons always find it set.
	 */
	Marker selected_marker;

	/**
	 * Stays null when the extras are missing or the cast fails; plotAllTherapists then adds no
	 * markers.
	 */
	ArrayList<MyTherapistDetails> al_mytherapistdetails = null;
	Button b_list;
	String searchtext=null;
	String searchstate=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.therapist_map_screen);
		
		// A failure here, such as a null extras bundle, is only printed; the fields keep their
		// null defaults and the screen is still built.
		try
		{
			Bundle extras = getIntent().getExtras();
			searchtext = getIntent().getExtras().getString("SEARCH_TEXT");
			searchstate = getIntent().getExtras().getString("SEARCH_STATE");
			al_mytherapistdetails = (ArrayList<MyTherapistDetails>) extras.get("LIST_OF_THERAPISTS");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		tv_search_result_text = (TextView)findViewById(R.id.tv_search_result_text);
		imageView1 = (ImageView)findViewById(R.id.imageView1);

		b_call = (ImageView)findViewById(R.id.b_call);
		b_route = (ImageView)findViewById(R.id.b_route);
		b_email = (ImageView)findViewById(R.id.b_email);

		relativeLayout3 = (RelativeLayout)findViewById(R.id.relativeLayout3);

		googleMap = ((SupportMapFragment) getSupportFragmentManager().
				findFragmentById(R.id.map)).getMap();

		googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

			@Override
			public void onCameraChange(CameraPosition arg0) {
			}
		});
		// Only listeners are installed here; the markers themselves are added later by
		// plotAllTherapists.
		addMarkers();

		imageView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Also finishes the list screen held in the static TherapistListActivity.CONTEXT,
				// so this button leaves both screens, while b_list below closes only this one and
				// returns to the list.
				if(TherapistListActivity.CONTEXT!=null)
				{
					((Activity)TherapistListActivity.CONTEXT).finish();
				}
				finish();
			}
		});

		b_list=(Button)findViewById(R.id.b_list);
		b_list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		b_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The lookup matches the id parsed from the selected marker's title against each
				// therapist's MyTherapistID.
				MyTherapistDetails mtd = getMyTherapistDetailsofMarker();

				callMyTherapistPhone(mtd);
			}
		});

		b_email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final MyTherapistDetails mtd = getMyTherapistDetailsofMarker();

				Intent _ei = new Intent(MultiTherapistsMapActivity.this, EmailActivity.class);
				_ei.putExtra("THERAPIST_ID",mtd.getProfileID());
				_ei.putExtra("THERAPIST_NAME",mtd.getTherapistName());
				_ei.putExtra("MOBILE_AVATAR",mtd.getMobileAvatar());
				startActivity(_ei);
			}
		});

		b_route.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A new tracker is built on every tap of the route button.
				gps = new GPSTracker(MultiTherapistsMapActivity.this);

				double latitude = 0;
				double longitude = 0;
				LatLng latLng = null;
				// check if GPS enabled 
				if(gps.canGetLocation() ){

					latitude = gps.getLatitude();
					longitude = gps.getLongitude();

					// A reading of exactly 0.0 on either axis counts as no fix, so no route is
					// opened; plotAllTherapists uses the same rule for therapist coordinates.
					if(latitude!=0.0 && longitude!=0.0)
					{
						latLng = new LatLng(latitude, longitude);
					}

				}else{
					// can't get location
					// GPS or Network is not enabled
					// Ask user to enable GPS/network in settings
					Toast.makeText(getBaseContext(), "Please turn on your GPS.", Toast.LENGTH_SHORT).show();
				}

				// Coordinates are turned into decimal strings by concatenation, for example 40.7
				// becomes "40.7", before route builds the maps URL.
				if(latLng!=null)
					route(""+gps.getLatitude(),""+gps.getLongitude(),""+selected_marker.getPosition().latitude,""+selected_marker.getPosition().longitude);
			}
		});

		tv_search_result_text.setText("Search results for '"+searchtext+"'");

		plotAllTherapists();

		// Hidden last, after plotting, so the panel stays out of view until an info window is
		// tapped.
		relativeLayout3.setVisibility(View.GONE);

	}
	
	/**
	 * Tapping a marker or empty map hides the panel. The marker listener returns false, so the map
	 * still does its default of centering on the marker and opening its info window. Tapping an
	 * info window selects the marker and shows the panel, unless the marker's title is "My
	 * Location" (case ignored).
	 */
	private void addMarkers() {
		if (googleMap != null) {
			googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

				@Override
				public boolean onMarkerClick(Marker _marker) {
					relativeLayout3.setVisibility(View.GONE);
					return false;
				}
			});
			googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

				public void onMapClick(LatLng pontoClicado) {
					relativeLayout3.setVisibility(View.GONE);
				}
			});
			googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

				@Override
				public void onInfoWindowClick(Marker _marker) {

					if(!_marker.getTitle().equalsIgnoreCase("My Location"))
					{relativeLayout3.setVisibility(View.VISIBLE);
					selected_marker = _marker;
					}
				}
			});

			// Setting a custom info window adapter for the google map
			googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

				// Use default InfoWindow frame
				@Override
				public View getInfoWindow(Marker _marker) {
					// Returning null here makes the map call getInfoContents below for the inner
					// view.
					return null;
				}

				// Defines the contents of the InfoWindow
				@Override
				public View getInfoContents(Marker _marker) {

					// Getting view from the layout file info_window_layout
					View v = getLayoutInflater().inflate(R.layout.info_window_layout, null);

					// Getting the position from the marker
					LatLng latLng = _marker.getPosition();

					// Getting reference to the TextView to set latitude
					TextView tvLat = (TextView) v.findViewById(R.id.tv_lat);

					// Getting reference to the TextView to set longitude
					TextView tvLng = (TextView) v.findViewById(R.id.tv_lng);

					// Setting the latitude
					tvLat.setText("Latitude:" + latLng.latitude);

					// Setting the longitude
					tvLng.setText("Longitude:"+ latLng.longitude);

					// For therapist markers the title is "Name (id)", as set in plotAllTherapists.
					TextView tv_name = (TextView) v.findViewById(R.id.tv_text);
					tv_name.setText(_marker.getTitle());

					// Returning the view containing InfoWindow contents
					return v;

				}
			});
		}
	}
	/**
	 * Removes every non-digit, for example "(555) 123-4567" becomes "5551234567".
	 */
	static String getNumbersOnly(String s){
		return s.replaceAll("\\D+","");
	}
	/**
	 * commit writes to the default shared preferences synchronously before returning; getKEY reads
	 * the same "KEY" entry.
	 */
	public void saveKEY(String str)
	{
		SharedPreferences.Editor prefsEditor;

		prefsEditor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
		prefsEditor.putString("KEY",str);
		prefsEditor.commit();
	}
	public String getKEY()
	{
		return PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("KEY","");
	}
	/**
	 * Takes the text from the last "(" onward and drops its first and last characters, for example
	 * "Clinic (42)" gives "(42)" and then "42". With no "(" in the string, lastIndexOf gives -1
	 * and substring throws.
	 */
	static String getID(String str)
	{
		return str.substring(str.lastIndexOf("(")).substring(1,str.substring(str.lastIndexOf("(")).length()-1);
	}
	/**
	 * Puts origin and destination into the waypoints parameter, joined by "||", and asks for a
	 * JSON reply.
	 */
	private String getRouteUrl(LatLng origin , LatLng dest)
	{
		String str_origin = "waypoints=optimize:true|" + origin.latitude+","+origin.longitude+"||"+dest.latitude+","+dest.longitude;
		String	parameters = str_origin + "&sensor=false";
		String output = "json";
		String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;
		return url;
	}
	/**
	 * Coordinates that fail to parse fall back to 0.0 and are skipped together with real zeros.
	 * For each plotted therapist the camera moves to that marker, and the 3.5 zoom is replaced at
	 * once by 10.5. With three therapists the view therefore ends centered on the third at zoom
	 * 10.5.
	 */
	public void plotAllTherapists()
	{
		if(al_mytherapistdetails!=null)
		{
			for(int i=0;i<al_mytherapistdetails.size();i++)
			{
				double _lat=0.0;
				double _lng=0.0;
				try
				{
					_lat=Double.parseDouble(al_mytherapistdetails.get(i).getLatitude());
					_lng=Double.parseDouble(al_mytherapistdetails.get(i).getLongitude());
				}
				catch(Exception e)
				{
					_lat=0.0;
					_lng=0.0;
				}
				if(_lat!=0.0 && _lng!=0.0)
				{
					LatLng _latlng = new LatLng(_lat, _lng);
					//Creating a marker
					MarkerOptions markerOptions = new MarkerOptions();
					//Settings latitude and longitude for the marker
					markerOptions.position(_latlng);
					markerOptions.title(al_mytherapistdetails.get(i).getTherapistName()+" ("+al_mytherapistdetails.get(i).getMyTherapistID()+")");
					markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_green));
					googleMap.addMarker(markerOptions);

					googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(_latlng, 3.5f));
					googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(_latlng, 10.5f));
				}
			}
		}

		LatLng latLng = new LatLng(39.436193, -100.026398);
	}
	/**
	 * Scans the whole list without stopping at a match, so if two entries share an id the later
	 * one wins; returns null when none match. Case is ignored in the comparison.
	 */
	private MyTherapistDetails getMyTherapistDetailsofMarker()
	{
		MyTherapistDetails mtd=null;

		for(int i=0;i<al_mytherapistdetails.size();i++)
		{
			if(getID(selected_marker.getTitle()).equalsIgnoreCase(al_mytherapistdetails.get(i).getMyTherapistID()))
			{
				mtd=al_mytherapistdetails.get(i);
			}
		}
		return mtd;
	}
	private void callMyTherapistPhone(MyTherapistDetails mtd)
	{
		final String _phno;
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MultiTherapistsMapActivity.this);

		// The literal text "NULL" (case ignored) is treated as no phone number.
		if(mtd.getPhone().equalsIgnoreCase("NULL"))
		{
			alertDialogBuilder.setTitle("Information");
			alertDialogBuilder.setMessage("Sorry, Phone number is not available.");
			alertDialogBuilder.setPositiveButton("OK",null);
		}
		else
		{
			// Only the digits are kept for the tel: URI, and the variable is final so the dialog
			// listener can capture it.
			_phno=getNumbersOnly(mtd.getPhone());

			alertDialogBuilder.setTitle("Information");
			alertDialogBuilder.setMessage("Calling "+_phno);
			alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog,int id) {

					String uri = "tel:"+_phno;

					try{
						// ACTION_CALL needs the CALL_PHONE permission, and startActivity throws
						// without it or without a handler. Such failures are logged and told.
						startActivity(new Intent(android.content.Intent.ACTION_CALL, Uri.parse(uri)));}
					catch(Exception ex){ex.printStackTrace();
						Toast.makeText(getBaseContext(), "Could not start the call", Toast.LENGTH_SHORT).show();}
				}
			});
			alertDialogBuilder.setNegativeButton("CANCEL",null);
		}

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}
	/**
	 * Three cases: an email of "NULL" with profile id "0" shows a notice; an email of "NULL" with
	 * any other profile id opens a web page for the profile; a real address asks for confirmation
	 * and then offers a chooser of apps that can send it.
	 */
	private void emailMyTherapistEmail(final MyTherapistDetails mtd)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MultiTherapistsMapActivity.this);

		if(mtd.getEmail().equalsIgnoreCase("NULL"))
		{

			if(mtd.getProfileID().equalsIgnoreCase("0"))
			{
				alertDialogBuilder.setTitle("Information");
				alertDialogBuilder.setMessage("Sorry, Email is not available.");
				alertDialogBuilder.setPositiveButton("OK",null);
			}
			else
			{
				String url = "http://m.therapists.psychologytoday.com/rms/email_prof.php?profid="+mtd.getProfileID()+"&tr=Btn_Email";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}

		}
		else
		{
			alertDialogBuilder.setTitle("Information");
			alertDialogBuilder.setMessage("Do you want to send E-Mail to "+mtd.getEmail());
			alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog,int id) {
					try {
						final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
						emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						emailIntent.setType("vnd.android.cursor.item/email");
						emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[] { mtd.getEmail()});
						emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"Referral from Find a Therapist mobile app");
						emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
						startActivity(Intent.createChooser(emailIntent, "Send Email using..."));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			alertDialogBuilder.setNegativeButton("CANCEL",null);
		}

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}
	/**
	 * Shows an indeterminate, non-cancelable progress dialog while parsing. doInBackground turns
	 * the JSON text into a list of paths, each a list of maps with "lat" and "lng" strings, and
	 * returns null if parsing fails.
	 */
	private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>> > {
		ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(MultiTherapistsMapActivity.this, "", "Please Wait", true,false, null);
		}
		@Override
		protected List<List<HashMap<String, String>>> doInBackground(
				String... jsonData) {

			JSONObject jObject;
			List<List<HashMap<String, String>>> routes = null;

			try{
				jObject = new JSONObject(jsonData[0]);
				PathJSONParser parser = new PathJSONParser();

				routes = parser.parse(jObject);
			}
			catch(Exception e){  
				e.printStackTrace();
			}

			return routes;
		}

		@Override
		protected void onPostExecute(List<List<HashMap<String, String>>> result) {

			dialog.dismiss();
			PolylineOptions lineOptions = null;

			// A null result from a failed parse skips drawing entirely.
			if(result!=null)
			{

				ArrayList<LatLng> points = null;

				// Each pass starts new points and new options, so after the loop lineOptions holds
				// only the final path.
				for(int i=0;i<result.size();i++){
					points = new ArrayList<LatLng>();
					lineOptions = new PolylineOptions();

					List<HashMap<String, String>> path = result.get(i);

					for(int j=0;j<path.size();j++){
						HashMap<String,String> point = path.get(j);

						// Point values arrive as strings and are parsed back to doubles here.
						double lat = Double.parseDouble(point.get("lat"));
						double lng = Double.parseDouble(point.get("lng"));
						LatLng position = new LatLng(lat, lng);
						points.add(position);
					}

					lineOptions.addAll(points);
					lineOptions.width(4);
					lineOptions.color(Color.RED);
				}

				try {
					// Drawing polyline in the Google Map for the last route
					googleMap.addPolyline(lineOptions);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Downloads the URL's text off the main thread. On any exception it logs and returns "", and
	 * the JSONObject in ParserTask then fails on that text, so routes stay null and nothing is
	 * drawn.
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

			// Invokes the thread for parsing the JSON data
			new ParserTask().execute(result);
		}        
	}
	/**
	 * Builds a driving-directions URL from source and destination and pins the intent to the
	 * Google Maps app's component. If that app is not installed, startActivity throws
	 * ActivityNotFoundException and the toast is shown.
	 */
	void route(String src_lat,String src_lng,String dest_lat,String dest_lng)
	{
		try
		{
			String compltdestaddr = "http://maps.google.com/maps?saddr=" +src_lat+","+src_lng+"&daddr="+dest_lat+","+dest_lng+"&mode=driving";
			Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(compltdestaddr));
			i.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
			startActivity(i);
		}
		catch(Exception e)
		{
			Toast.makeText(this, "Route is not available", Toast.LENGTH_LONG).show();
		}
	}
}
