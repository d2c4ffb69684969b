/*
 * Captures a photo with the system camera into one fixed temporary JPEG on external storage, shows
 * a reduced decode of it, and uploads it to the server as Base64 text along with the user's stored
 * id and type. The camera opens as soon as the screen is created. onActivityResult fills mPhoto,
 * which the preview tap, Save and Retake handlers all check or replace. A reply whose Status reads
 * true closes the screen; a failed call shows a toast and leaves the photo in place for another
 * try.
 */
package com.dorlaren.findatherapist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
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
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CameraActivity extends Activity {
    /**
     * Request code passed with the camera intent and matched in onActivityResult, so only this
     * capture's result is handled.
     */
    private static final int CAMERA_REQUEST = 188;
    /**
     * The decoded photo now shown. It is null until a capture decodes, so the preview tap and Save
     * both test it.
     */
    Bitmap mPhoto = null;
    String root = Environment.getExternalStorageDirectory().toString();
    /**
     * Built once from root when the activity is constructed. openCamera writes temp.jpg here and
     * onActivityResult reads temp.jpg from here, so both use the same file.
     */
    String imgpath = root + "/Findasafehouse/temp";
    int position;

    ImageView imageView;
    Button b_save, b_retake, b_back;
    /**
     * URI of the file handed to the camera, kept so onActivityResult can announce a change to it.
     */
    private Uri mUri;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                builder.detectFileUriExposure();
            }
        }

        ((ImageView)findViewById(R.id.imageView1)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        imageView = (ImageView)findViewById(R.id.iv_captured);

        // The user lands straight in the camera, and the preview stays empty until a result comes
        // back.
        openCamera();

        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A tap reopens the camera only while no photo is loaded; once a photo shows, the
                // tap does nothing.
                if(mPhoto == null)
                {
                    Toast.makeText(CameraActivity.this, "Please Wait", Toast.LENGTH_SHORT).show();
                    openCamera();
                }
            }
        });

        b_save = (Button)findViewById(R.id.b_save);
        b_save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Save does nothing until a photo has decoded, so uploadImage can rely on mPhoto
                // being set.
                if(mPhoto != null) uploadImage();
            }
        });

        b_retake = (Button)findViewById(R.id.b_retake);
        b_retake.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openCamera();
            }
        });
    }

    /**
     * Each call points the camera at the same temp.jpg, so a retake overwrites the last capture
     * and no older photos pile up.
     */
    void openCamera()
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        root = Environment.getExternalStorageDirectory().toString();
        (new File(root + "/Findasafehouse/temp")).mkdirs();

        File photo = new File(imgpath, "temp.jpg");
        // With EXTRA_OUTPUT set, the camera writes the full image to the file, so the result is
        // read from the file and not from the returned intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        this.mUri = Uri.fromFile(photo);
        startActivityForResult(intent, CAMERA_REQUEST);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture leaves the current photo as it is.
        if ((requestCode == CAMERA_REQUEST) && (resultCode == RESULT_OK)) {
            getContentResolver().notifyChange(this.mUri, null);

            if (this.mPhoto != null) {
                // The old bitmap's memory is freed before the new decode, and nothing keeps it.
                imageView.setImageBitmap(null);
                this.mPhoto.recycle();
                this.mPhoto = null;
            }
            try
            {
                this.mPhoto = decodeFile(new File(imgpath, "temp.jpg"), 1280, 960);
                // If decodeFile returns null, the preview is cleared and mPhoto stays null, so a
                // tap reopens the camera and Save stays inert.
                imageView.setImageBitmap(mPhoto);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Toast.makeText(CameraActivity.this, "Could not load the photo", Toast.LENGTH_SHORT).show();
            }
            catch (Error e)
            {
                // Error includes OutOfMemoryError from a large decode, so the user gets a toast
                // and the activity keeps running.
                e.printStackTrace();
                Toast.makeText(CameraActivity.this, "Could not load the photo", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Decodes the image at a power-of-two reduction that keeps both sides at least width by
     * height. Returns null if the file is missing or cannot be read.
     */
    public static Bitmap decodeFile(File f, int width, int height)
    {
        try
        {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // Only the image size is read on this pass, and no pixels are allocated, so the scale
            // can be chosen before the real decode.
            o.inJustDecodeBounds = true;
            FileInputStream in = new FileInputStream(f);
            BitmapFactory.decodeStream(in, null, o);
            in.close();

            int scale = 1;
            // Example with a 4000x3000 photo against 1280x960: at scale 1 the halves are
            // 2000x1500, which is big enough, so scale becomes 2. At scale 2 the halves are
            // 1000x750, which is too small, so the loop stops and the decode is 2000x1500.
            while (o.outWidth / scale / 2 >= width && o.outHeight / scale / 2 >= height) {
                scale *= 2;
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // inSampleSize makes the decoder skip pixels, so the full-size bitmap is never held in
            // memory.
            o2.inSampleSize = scale;

            in = new FileInputStream(f);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, o2);
            in.close();
            return bitmap;
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Compresses the current bitmap to JPEG at quality 60, Base64-encodes the bytes and posts them
     * with the stored user fields. The progress dialog is shown before the call is queued, and
     * each callback dismisses it.
     */
    void uploadImage()
    {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        mPhoto.compress(Bitmap.CompressFormat.JPEG, 60, baos);
        byte[] byteArrayImage = baos.toByteArray();

        // Base64.DEFAULT breaks the output into lines, so the encoded string contains newlines.
        String encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);

        HashMap<String, Object> jsonParams = new HashMap<String, Object>();

        // Both ids are read as ints from default preferences, so they go into the map as Integer
        // values.
        jsonParams.put("UserId", getStoredValue("UserId"));
        jsonParams.put("Usertype", getStoredValue("Usertype"));
        jsonParams.put("UserImage", encodedImage);

        Call<HashMap> call = apiService.Update_ImageRegister(jsonParams);

        final ProgressDialog progressDoalog;
        progressDoalog = new ProgressDialog(CameraActivity.this);
        progressDoalog.setMessage("Please wait.");
        progressDoalog.show();

        call.enqueue(new Callback<HashMap>() {
            @Override
            public void onResponse(Call<HashMap>call, Response<HashMap> response) {
                progressDoalog.dismiss();

                response.code();

                HashMap result = response.body();
                if(result != null)
                {
                    System.out.println("Status - " + result.get("Status"));
                    // Status is compared through its string form, ignoring case, so a Boolean true
                    // and the text "true" both count. Any other value leaves the screen open with
                    // no message.
                    if(result.get("Status").toString().equalsIgnoreCase("true"))
                    {
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<HashMap>call, Throwable t) {
                progressDoalog.dismiss();
                Toast.makeText(CameraActivity.this, "Upload failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads an int stored under the given key in the app's default shared preferences.
     */
    public int getStoredValue(String key)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        return prefs.getInt(key, 0);  // 0 is the default value
    }
}
