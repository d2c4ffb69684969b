package com.dorlaren.findatherapist;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlaren.findatherapist.rest.ApiClient;
import com.dorlaren.findatherapist.rest.ApiInterface;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Adds a victim for the logged-in user. "ID" is the String id of the chosen safehouse, or "0" when
 * the victim goes to the unassigned queue.
 */
public class AddVictimActivity extends AppCompatActivity {
    EditText et_name, et_age, et_gender, et_height, et_weight, et_hometown;
    Button b_save;
    String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_addvictim);

        id = getIntent().getStringExtra("ID");

        et_name = (EditText) findViewById(R.id.et_name);
        et_age = (EditText) findViewById(R.id.et_age);
        et_gender = (EditText) findViewById(R.id.et_gender);
        et_height = (EditText) findViewById(R.id.et_height);
        et_weight = (EditText) findViewById(R.id.et_weight);
        et_hometown = (EditText) findViewById(R.id.et_hometown);

        b_save = (Button) findViewById(R.id.b_save);
        b_save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Name and age are required; the other fields may be blank.
                if(et_name.getText().toString().isEmpty())
                {
                    Toast.makeText(AddVictimActivity.this, "Please enter name", Toast.LENGTH_SHORT).show();
                    et_name.requestFocus();
                }
                else if(et_age.getText().toString().isEmpty())
                {
                    Toast.makeText(AddVictimActivity.this, "Please enter age", Toast.LENGTH_SHORT).show();
                    et_age.requestFocus();
                }
                else if(WebserviceMethods.isInternetOn(AddVictimActivity.this))
                {
                    saveVictim();
                }
                else
                {
                    Toast.makeText(AddVictimActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
                }
            }
        });

        ((ImageView) findViewById(R.id.imageView1)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    void saveVictim()
    {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        // A missing or non-numeric ID sends 0, the unassigned queue.
        int shId = 0;
        try { shId = Integer.parseInt(id); } catch (Exception e) {}

        HashMap<String, Object> jsonParams = new HashMap<String, Object>();
        jsonParams.put("User_Id", PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getInt("UserId", 0));
        jsonParams.put("SH_Id", shId);
        jsonParams.put("Name", et_name.getText().toString());
        jsonParams.put("Age", Integer.parseInt(et_age.getText().toString()));
        jsonParams.put("Gender", et_gender.getText().toString());
        jsonParams.put("Height", et_height.getText().toString());
        jsonParams.put("Weight", et_weight.getText().toString());
        jsonParams.put("Hometown", et_hometown.getText().toString());

        Call<HashMap> call = apiService.SaveVictimDetails(jsonParams);

        final ProgressDialog progressDoalog;
        progressDoalog = new ProgressDialog(this);
        progressDoalog.setMessage("Please wait.");
        progressDoalog.show();

        call.enqueue(new retrofit2.Callback<HashMap>() {
            @Override
            public void onResponse(Call<HashMap> call, Response<HashMap> response) {
                progressDoalog.dismiss();

                HashMap result = response.body();
                if(result != null && String.valueOf(result.get("Status")).equalsIgnoreCase("true"))
                {
                    Toast.makeText(AddVictimActivity.this, "Victim added successfully", Toast.LENGTH_SHORT).show();
                    // VictimsListActivity reloads its list once when it next resumes.
                    VictimsListActivity.refresh_on_resume = true;
                    finish();
                }
                else
                {
                    Toast.makeText(AddVictimActivity.this, "Failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<HashMap> call, Throwable t) {
                progressDoalog.dismiss();
                Toast.makeText(AddVictimActivity.this, "Failed", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
