/*
 * Fills a profile screen with the user's name and role and offers photo capture, gallery pick and
 * a link to MyVictimsActivity. onCreate wires the buttons and calls getMyInfo, which sends UserId
 * and Usertype from the default shared preferences to the API through Retrofit behind a progress
 * dialog. The name is filled in when the reply arrives. The camera button checks the camera
 * permission first and the storage permission second, and opens the photo chooser only when both
 * are granted.
 */
package com.dorlaren.findatherapist;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dorlaren.findatherapist.model.UserDetailsResponse;
import com.dorlaren.findatherapist.rest.ApiClient;
import com.dorlaren.findatherapist.rest.ApiInterface;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyProfileActivity extends AppCompatActivity {

    TextView user_profile_name, user_profile_short_bio;
    /**
     * Request codes that tag the permission requests made from this screen.
     */
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 11, MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE = 12, MY_PERMISSIONS_REQUEST_MICROPHONE = 13;

    FloatingActionButton iv_camera;
    CircleImageView user_profile_photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_myprofile);


        user_profile_name = (TextView) findViewById(R.id.user_profile_name);
        user_profile_short_bio = (TextView) findViewById(R.id.user_profile_short_bio);

        ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_camera = (FloatingActionButton) findViewById(R.id.iv_camera);

        iv_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("ddddddddddd");
                // Each tap asks for at most one permission. A user with neither permission grants
                // the camera on the first tap and storage on the second, and sees the chooser on
                // the third.
                if (ContextCompat.checkSelfPermission(MyProfileActivity.this,
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MyProfileActivity.this, new String[]{Manifest.permission.CAMERA},
                            MY_PERMISSIONS_REQUEST_CAMERA);
                } else if (ContextCompat.checkSelfPermission(MyProfileActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MyProfileActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE);
                } else {
                    selectImage();
                }
            }
        });
        user_profile_photo = (CircleImageView) findViewById(R.id.user_profile_photo);
        // Called only from onCreate, so the profile is fetched once per creation and not again
        // when returning from another screen.
        getMyInfo();
        TextView tv_yourvictims = (TextView) findViewById(R.id.tv_yourvictims);
        tv_yourvictims.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent _ei = new Intent(MyProfileActivity.this, MyVictimsActivity.class);
                startActivity(_ei);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    /**
     * Gives 0 when no id was saved, and that 0 is sent to the API as is.
     */
    public int getUserID() {
        return PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getInt("UserId", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // These Glide options set the placeholder and error icon and turn off both the memory and
        // disk caches, so a photo loaded with them is fetched fresh each time.
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.propicicon_g);
        options.error(R.drawable.propicicon_g);
        options.skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);

    }

    private void selectImage() {
        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(MyProfileActivity.this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {
                // Choices are dispatched by comparing label text, so these strings must match the
                // entries in items.
                if (items[item].equals("Take Photo")) {

                    Intent _ei = new Intent(MyProfileActivity.this, CameraActivity.class);
                    startActivity(_ei);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                } else if (items[item].equals("Choose from Library")) {

                    Intent _ei = new Intent(MyProfileActivity.this, GalleryActivity.class);
                    startActivity(_ei);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);


                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    public int getUsertype() {
        return PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getInt("Usertype", 0);
    }

    void getMyInfo() {


        // The request body is a map with UserId, Usertype and an empty UserImage.
        ApiInterface ai = ApiClient.getClient().create(ApiInterface.class);
        HashMap<String, Object> user = new HashMap<>();
        user.put("UserId", getUserID());
        user.put("Usertype", getUsertype());
        user.put("UserImage", "");
        Call<UserDetailsResponse> call = ai.GetUserDetails(user);
        final ProgressDialog progressDoalog;

        progressDoalog = new ProgressDialog(this);
        progressDoalog.setMessage("Please wait.");
        // The dialog is shown before enqueue, and both callbacks dismiss it, so it closes whether
        // the call succeeds or fails.
        progressDoalog.show();
        call.enqueue(new Callback<UserDetailsResponse>() {
            @Override
            public void onResponse(Call<UserDetailsResponse> call, Response<UserDetailsResponse> response) {
                progressDoalog.dismiss();
                UserDetailsResponse user = response.body();
                // A non-success reply has no body, and the profile stays as it is.
                if (user == null) {
                    Toast.makeText(MyProfileActivity.this, "Could not load your profile", Toast.LENGTH_SHORT).show();
                    return;
                }
                System.out.println(user.getUserName());
                user_profile_name.setText(user.getUserName());
                // Usertype 4 gets the "Law Enforcement" label; any other type leaves the bio text
                // as the layout set it.
                if (getUsertype() == 4)
                    user_profile_short_bio.setText("Law Enforcement");


            }

            @Override
            public void onFailure(Call<UserDetailsResponse> call, Throwable t) {
                progressDoalog.dismiss();
                Log.e("dd", t.toString());
                Toast.makeText(MyProfileActivity.this, "Could not load your profile", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
