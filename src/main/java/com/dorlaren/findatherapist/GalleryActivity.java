/*
 * Lets the user pick an image through a content chooser, previews it, and uploads it as a Base64
 * JPEG together with the stored user id and type. onCreate opens the chooser on first creation,
 * and onActivityResult loads the chosen image into mPhoto. Save runs uploadImage only when mPhoto
 * is set; Retake, or tapping an empty preview, opens the chooser again. The upload runs
 * asynchronously through Retrofit behind a progress dialog, and the screen closes once the server
 * reports Status true.
 */
package com.dorlaren.findatherapist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorlaren.findatherapist.rest.ApiClient;
import com.dorlaren.findatherapist.rest.ApiInterface;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GalleryActivity extends Activity
{
	

	/**
	 * Request code that onActivityResult matches to recognise the chooser's reply.
	 */
	private static final int GALLERY_REQUEST = 1888;
	ImageView imageView;
	Button b_save, b_retake, b_back;
	
	int position;
	/**
	 * The loaded picture; null until a load succeeds. It decides whether Save uploads and whether
	 * a preview tap reopens the chooser.
	 */
	Bitmap mPhoto = null;
	
	private Uri mUri;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_gallery);
	    
	    
	    ((ImageView) findViewById(R.id.imageView1)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Closes the screen without uploading anything.
				finish();
			}
		});
	    
	    imageView = (ImageView) findViewById(R.id.iv_captured);
	    // The picker opens immediately, so the preview starts empty; a recreated screen does not
	    // open it again.
	    if(savedInstanceState == null) openGallery();
	    
	    imageView.setOnClickListener(new View.OnClickListener()
	    {			
			@Override
			public void onClick(View view)
			{	
				// Only an empty preview reopens the chooser; once a picture is shown, taps on it
				// do nothing.
				if(mPhoto == null)
				{
					Toast.makeText(GalleryActivity.this, "Please Wait", Toast.LENGTH_SHORT).show();
					openGallery();
				}
			}
		});
	    
	    
	    
	    b_save = (Button) findViewById(R.id.b_save);	    
	    b_save.setOnClickListener(new View.OnClickListener()
	    {			
			@Override
			public void onClick(View view)
			{				
				if(mPhoto != null)	uploadImage();
			}
		});
	    
	    
	    
	    
	    b_retake = (Button) findViewById(R.id.b_retake);
	    b_retake.setOnClickListener(new View.OnClickListener()
	    {			
			@Override
			public void onClick(View view)
			{				
				openGallery();
			}
		});
	    
	}
	
	
	void openGallery()
	{
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "Select Image From Gallery"),
				GALLERY_REQUEST);
	}
	
	
	
	@Override
	protected void onDestroy()
	{			
		super.onDestroy();		
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == GALLERY_REQUEST && resultCode == RESULT_OK)
		{
			// Frees the previous bitmap's pixels before a new one is loaded, and nothing keeps it.
			if(mPhoto != null)
			{
				imageView.setImageBitmap(null);
				mPhoto.recycle();
				mPhoto = null;
			}
			
			// With RESULT_OK the chooser returns the picked item's content URI in data.
			Uri selectedImageUri = data.getData();
			
			try
			{
				// A failed load is logged and told to the user; the preview stays empty.
				mPhoto = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImageUri);
				imageView.setImageBitmap(mPhoto);
			}
			catch (Exception e)
			{				
				e.printStackTrace();
				Toast.makeText(GalleryActivity.this, "Could not load the photo", Toast.LENGTH_SHORT).show();
			}
			
		}
	}
	
	
	/**
	 * Compresses the bitmap to JPEG at quality 70 and returns it as a single-line Base64 string
	 * (NO_WRAP).
	 */
	public String getEncoded64ImageStringFromBitmap(Bitmap bitmap)
	{
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
		byte[] byteFormat = stream.toByteArray();

		return Base64.encodeToString(byteFormat, Base64.NO_WRAP);
	}
	

	void uploadImage()
	{			
		ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class); 	  
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// The upload uses JPEG quality 60 and Base64.DEFAULT, which splits the encoded text into
		// lines.
		mPhoto.compress(Bitmap.CompressFormat.JPEG, 60, stream);
		byte[] byteArray = stream.toByteArray();
		String encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);	
		
		 
		  HashMap<String, Object> map = new HashMap<String, Object>();
		  // UserId and Usertype are read as ints from default SharedPreferences; a missing key
		  // sends 0.
		  map.put("UserId", getStoredValue("UserId"));
		  map.put("Usertype", getStoredValue("Usertype"));
		  map.put("UserImage", encoded);

		  
	    Call<HashMap> call = apiService.Update_ImageRegister(map);		   
	    
	    
	    
	    final ProgressDialog progressDoalog;
	    progressDoalog = new ProgressDialog(GalleryActivity.this);	    
	    progressDoalog.setMessage("Please wait.");
	    progressDoalog.show();
	    
	    
	    call.enqueue(new Callback<HashMap>() 
	    {
	    	@Override
	    	public void onResponse(Call<HashMap>call, Response<HashMap> response) 
	    	{
	    		progressDoalog.dismiss();
	    	int statusCode = response.code();
	    	
	    	
	    	HashMap hm = response.body();
	    	
	    	// A null body, as on a non-2xx response, returns with the dialog already closed, the
	    	// screen still open and no message.
	    	if(hm == null)	return;
	    	
	    	System.out.println("Status - "+hm.get("Status") );
	    	
	    	// Only a Status whose text equals "true", ignoring case, closes the screen; any other
	    	// value leaves it open so Save can be pressed again.
	    	if(hm.get("Status").toString().equalsIgnoreCase("true"))
	    	{
	    		finish();
	    	}
	    	}

	    	
	    	@Override
	    	public void onFailure(Call<HashMap>call, Throwable t) 
	    	{
	    		// On a network failure the dialog closes with a message, so Save can be pressed again.
	    		progressDoalog.dismiss();
	    		Toast.makeText(GalleryActivity.this, "Upload failed", Toast.LENGTH_SHORT).show();
	    	}
	    	});
	    
	}

	
	/**
	 * Returns the int stored under key in the default preferences, or 0 when the key is absent.
	 */
	public int getStoredValue(String key) 
	{
		SharedPreferences sharedPreferences = PreferenceManager.
    			getDefaultSharedPreferences(getBaseContext());
		
		return sharedPreferences.getInt(key, 0);
	}
}
