/*
 * Shows one listing's details from string extras, displays "NULL" values as "N/A", and offers
 * back, call, email and add-victim buttons. The add-victim button is visible only when the boolean
 * "LOGIN" is true in the default shared preferences, and it passes the listing's ID on. Calling
 * first checks the CALL_PHONE permission, requests it when it is missing, and dials a fixed number
 * only when it is already granted.
 */
package com.dorlaren.findatherapist;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class TherapistDetailsActivity extends Activity {
	ImageView imageView1;
	ImageView b_call, b_email;
	TextView lv_line1, lv_line2, lv_line3;
	TextView tv_bedavailability, tv_numberofbeds, tv_agesserved,
			tv_genderserved, tv_servicetype;
	String id, safehouseid, city, state, zip, county, bedavailability,
			numberofbeds, agesserved, genderserved, servicetype;
	/**
	 * Request code given to requestPermissions so that a result callback can tell this request
	 * apart from others.
	 */
	public static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 99;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_therapist_details);

		// Any exception here is printed, and every field not yet read stays null. replaceNullByNA
		// below needs non-null strings, so each displayed extra must be present.
		try {
			Bundle bundle = getIntent().getExtras();
			id = bundle.getString("ID");
			safehouseid = bundle.getString("SAFEHOUSEID");
			city = bundle.getString("CITY");
			state = bundle.getString("STATE");
			zip = bundle.getString("ZIP");
			county = bundle.getString("COUNTY");

			// The keys, including the spelling "BEDS_AVAILABILTY", must match the ones the sender
			// uses.
			bedavailability = bundle.getString("BEDS_AVAILABILTY");
			numberofbeds = bundle.getString("NO_OF_BEDS");
			agesserved = bundle.getString("AGES_SERVED");
			genderserved = bundle.getString("GENDER_SERVED");
			servicetype = bundle.getString("SERVICE_TYPE");
		} catch (Exception e) {
			e.printStackTrace();
		}

		imageView1 = (ImageView) findViewById(R.id.imageView1);
		b_call = (ImageView) findViewById(R.id.b_call);
		b_email = (ImageView) findViewById(R.id.b_email);
		lv_line1 = (TextView) findViewById(R.id.lv_line1);
		lv_line2 = (TextView) findViewById(R.id.lv_line2);
		lv_line3 = (TextView) findViewById(R.id.lv_line3);

		tv_bedavailability = (TextView) findViewById(R.id.tv_bedavailability);
		tv_numberofbeds = (TextView) findViewById(R.id.tv_numberofbeds);
		tv_agesserved = (TextView) findViewById(R.id.tv_agesserved);
		tv_genderserved = (TextView) findViewById(R.id.tv_genderserved);
		tv_servicetype = (TextView) findViewById(R.id.tv_servicetype);

		tv_bedavailability.setText(replaceNullByNA(bedavailability));
		tv_numberofbeds.setText(replaceNullByNA(numberofbeds));
		tv_agesserved.setText(replaceNullByNA(agesserved));
		tv_genderserved.setText(replaceNullByNA(genderserved));
		tv_servicetype.setText(replaceNullByNA(servicetype));

		// safehouseid does not go through replaceNullByNA, so a missing value shows as "SH-null".
		lv_line1.setText("SH-" + safehouseid);
		// For example, city "A", state "NULL" and county "C" give "A, N/A, C".
		String ln2 = replaceNullByNA(city) + ", " + replaceNullByNA(state)
				+ ", " + replaceNullByNA(county);
		lv_line2.setText(ln2);

		imageView1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		b_call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//call phone number

				checkCallPermission();
			}
		});
		b_email.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts EmailActivity without any extras.
				Intent i = new Intent(TherapistDetailsActivity.this,
						EmailActivity.class);
				startActivity(i);
			}
		});
		Button addvictimbtn = (Button) findViewById(R.id.b_addvictim);
		addvictimbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TherapistDetailsActivity.this,AddVictimActivity.class);
				intent.putExtra("ID", id);
				startActivity(intent);
			}
		});
		// INVISIBLE keeps the button's space in the layout, unlike GONE.
		if (!getStoredValue("LOGIN")) {
			addvictimbtn.setVisibility(View.INVISIBLE);
		} else {
			addvictimbtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns false when param has never been stored.
	 */
	public boolean getStoredValue(String param) {
		boolean value = false;
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		value = preferences.getBoolean(param, false);
		return value;
	}

	/**
	 * Turns the literal "NULL", in any case, into "N/A". Any other text, including "", passes
	 * through unchanged. str must not be null.
	 */
	public String replaceNullByNA(String str) {
		if (str.equalsIgnoreCase("NULL")) {
			str = "N/A";
		}
		return str;
	}

	/**
	 * Dials right away only when CALL_PHONE is already granted. Otherwise it asks for the
	 * permission with request code 99.
	 */
	public void checkCallPermission() {
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.CALL_PHONE)
				!= PackageManager.PERMISSION_GRANTED) {

			// Permission is not granted
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.CALL_PHONE},
					MY_PERMISSIONS_REQUEST_CALL_PHONE);
		} else {
			callPhone();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
	}

	/**
	 * Checks the permission again because ACTION_CALL needs CALL_PHONE, then dials a fixed number.
	 * A denied permission shows a toast, and any exception is printed.
	 */
	private void callPhone() {
		try {
			int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
			if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
				Intent callIntent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+ "15555550100"));
				startActivity(callIntent);
			} else {
				Toast.makeText(this, "Permission denied by user", Toast.LENGTH_SHORT).show();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
