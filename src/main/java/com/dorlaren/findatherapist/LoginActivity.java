package com.dorlaren.findatherapist;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlaren.findatherapist.model.LoginRequest;
import com.dorlaren.findatherapist.model.LoginResponse;
import com.dorlaren.findatherapist.rest.ApiClient;
import com.dorlaren.findatherapist.rest.ApiInterface;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

/**
 * One-time-code login: the server sends a code to a registered mobile number, and the number with
 * that code logs the user in.
 */
public class LoginActivity extends AppCompatActivity {
    EditText et_mobile, et_otp;
    Button b_sendotp, b_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_login);

        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_otp = (EditText) findViewById(R.id.et_otp);

        b_sendotp = (Button) findViewById(R.id.b_sendotp);
        b_sendotp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(et_mobile.getText().toString().isEmpty())
                {
                    Toast.makeText(LoginActivity.this, "Please enter mobile number", Toast.LENGTH_SHORT).show();
                    et_mobile.requestFocus();
                }
                else if(WebserviceMethods.isInternetOn(LoginActivity.this))
                {
                    sendOTP();
                }
                else
                {
                    Toast.makeText(LoginActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
                }
            }
        });

        b_login = (Button) findViewById(R.id.b_login);
        b_login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(et_mobile.getText().toString().isEmpty())
                {
                    Toast.makeText(LoginActivity.this, "Please enter mobile number", Toast.LENGTH_SHORT).show();
                    et_mobile.requestFocus();
                }
                else if(et_otp.getText().toString().isEmpty())
                {
                    Toast.makeText(LoginActivity.this, "Please enter code", Toast.LENGTH_SHORT).show();
                    et_otp.requestFocus();
                }
                else if(WebserviceMethods.isInternetOn(LoginActivity.this))
                {
                    login();
                }
                else
                {
                    Toast.makeText(LoginActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
                }
            }
        });

        ((TextView) findViewById(R.id.tv_register)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, SelectUsertypeActivity.class);
                startActivity(intent);
            }
        });

        ((ImageView) findViewById(R.id.imageView1)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Asks the server to send a code to the number. The reply map's "Status" tells whether the
     * number is registered.
     */
    void sendOTP()
    {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        HashMap<String, Object> jsonParams = new HashMap<String, Object>();
        jsonParams.put("Mobile_Number", et_mobile.getText().toString());

        Call<HashMap> call = apiService.loginOTP(jsonParams);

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
                    Toast.makeText(LoginActivity.this, "Code sent to your mobile number", Toast.LENGTH_LONG).show();
                    et_otp.requestFocus();
                }
                else
                {
                    Toast.makeText(LoginActivity.this, "Mobile number is not registered", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<HashMap> call, Throwable t) {
                progressDoalog.dismiss();
            }
        });
    }

    /**
     * Logs in with the number and code. On success the user's ids are stored in the default
     * preferences, where the other screens read them as ints (LOGIN as a boolean).
     */
    void login()
    {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        LoginRequest request = new LoginRequest();
        request.setMobile_Number(et_mobile.getText().toString());
        request.setOTP(et_otp.getText().toString());

        Call<LoginResponse> call = apiService.getLoginDetails(request);

        final ProgressDialog progressDoalog;
        progressDoalog = new ProgressDialog(this);
        progressDoalog.setMessage("Please wait.");
        progressDoalog.show();

        call.enqueue(new retrofit2.Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                progressDoalog.dismiss();

                LoginResponse result = response.body();
                if(result != null && result.isStatus())
                {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putBoolean("LOGIN", true);
                    edit.putInt("UserId", result.getUserId());
                    edit.putInt("Usertype", result.getUsertype());
                    edit.putInt("SafehouseId", result.getCompanyId());
                    edit.commit();

                    Toast.makeText(LoginActivity.this, "Login Success !!!", Toast.LENGTH_SHORT).show();
                    finish();
                }
                else
                {
                    Toast.makeText(LoginActivity.this, "Invalid code", Toast.LENGTH_SHORT).show();
                    et_otp.requestFocus();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                progressDoalog.dismiss();
            }
        });
    }
}
