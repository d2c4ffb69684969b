/*
 * Registers a user of type 4 through a form with a state picker. onCreate asks the server for the
 * states and, when they arrive, fills the spinner with a "Select State" placeholder followed by
 * the state names. Register checks name, email and mobile in that order; the mobile must be
 * exactly 10 characters. It then builds a RegistrationRequest, mapping the spinner position back
 * to a state id, and posts it. A true status opens SuccessActivity with a slide animation and
 * closes both this screen and the user-type screen held in SelectUsertypeActivity.context.
 */
package com.dorlaren.findatherapist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;

import com.dorlaren.findatherapist.model.GeneralResponse;
import com.dorlaren.findatherapist.model.RegistrationRequest;
import com.dorlaren.findatherapist.model.StateResponse;
import com.dorlaren.findatherapist.model.States;
import com.dorlaren.findatherapist.rest.ApiClient;
import com.dorlaren.findatherapist.rest.ApiInterface;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class FBIRegistrationActivity extends AppCompatActivity {
    EditText et_id, et_name, et_address, et_city, et_zip, et_agency, et_email, et_phone, et_mobile;
    AppCompatSpinner sp_state;
    Button b_register;

    /**
     * The server's state list, in the same order as the spinner entries after the placeholder. It
     * stays null until loadStates gets a reply with a body.
     */
    List<States> states;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_fbiregistration);

        et_id = (EditText)findViewById(R.id.et_id);
        et_name = (EditText)findViewById(R.id.et_name);
        et_address = (EditText)findViewById(R.id.et_address);
        et_city = (EditText)findViewById(R.id.et_city);
        sp_state = (AppCompatSpinner)findViewById(R.id.sp_state);
        et_zip = (EditText)findViewById(R.id.et_zip);
        et_agency = (EditText)findViewById(R.id.et_agency);
        et_email = (EditText)findViewById(R.id.et_email);
        et_phone = (EditText)findViewById(R.id.et_phone);
        et_mobile = (EditText)findViewById(R.id.et_mobile);

        b_register = (Button) findViewById(R.id.b_register);
        b_register.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clickRegister();
            }
        });

        // Loading runs in the background, so the spinner stays empty until the reply arrives and
        // the user can fill the form in the meantime.
        loadStates();

        ((ImageView)findViewById(R.id.imageView1)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    void loadStates()
    {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        Call<StateResponse> call = apiService.getStates("1");

        call.enqueue(new retrofit2.Callback<StateResponse>() {
            @Override
            public void onResponse(Call<StateResponse>call, Response<StateResponse> response) {
                response.code();

                StateResponse result = response.body();
                if(result != null)
                {
                    // A reply without a body leaves states as it was.
                    states = result.getStates();
                }

                if(states != null)
                {
                    System.out.println("SIZE : " + states.size());
                    for(int i=0; i<states.size(); i++)
                    {
                    }

                    List<String> list = new ArrayList<String>();
                    // The placeholder takes index 0 and moves every state down by one;
                    // clickRegister subtracts 1 to find the matching entry.
                    list.add("Select State");
                    for(int j=0; j<states.size(); j++)
                    {
                        list.add(states.get(j).getName());
                    }

                    ArrayAdapter adapter = new ArrayAdapter(FBIRegistrationActivity.this, android.R.layout.simple_spinner_item, list);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    sp_state.setAdapter(adapter);
                }
            }

            @Override
            public void onFailure(Call<StateResponse>call, Throwable t) {
                Toast.makeText(FBIRegistrationActivity.this, "Could not load the states", Toast.LENGTH_SHORT).show();
            }
        });
    }

    void clickRegister()
    {
        // Only name, email and mobile are required; the other fields may be empty and are sent as
        // they are.
        if(et_name.getText().toString().isEmpty())
        {
            Toast.makeText(getBaseContext(), "Please enter name", Toast.LENGTH_SHORT).show();
        }
        else if(et_email.getText().toString().isEmpty())
        {
            Toast.makeText(getBaseContext(), "Please enter email address", Toast.LENGTH_SHORT).show();
        }
        else if(et_mobile.getText().toString().isEmpty())
        {
            Toast.makeText(getBaseContext(), "Please enter mobile number", Toast.LENGTH_SHORT).show();
        }
        else if(et_mobile.getText().toString().length() != 10)
        {
            Toast.makeText(getBaseContext(), "Please enter 10 digits", Toast.LENGTH_SHORT).show();
            et_mobile.requestFocus();
            return;
        }
        else
        {
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

            RegistrationRequest request = new RegistrationRequest();

            request.setUsertype(4);
            request.setId(et_id.getText().toString());
            request.setName(et_name.getText().toString());
            request.setAddress(et_address.getText().toString());
            request.setCity(et_city.getText().toString());
            try {
                // Example: position 3 picks states.get(2), the third state. If the states never
                // loaded, the lookup throws, the exception is caught, and the state id is left
                // unset.
                if(sp_state.getSelectedItemPosition() == 0)
                    request.setStateId("-1");
                else
                    request.setStateId(""+states.get(sp_state.getSelectedItemPosition() - 1).getId());
            }
            catch (Exception e){}
            request.setZip(et_zip.getText().toString());
            request.setAgency(et_agency.getText().toString());
            request.setEmail(et_email.getText().toString());
            request.setPhone_Number(et_phone.getText().toString());
            request.setMobile_Number(et_mobile.getText().toString());

            Call<GeneralResponse> call = apiService.register(request);

            final ProgressDialog progressDoalog;
            progressDoalog = new ProgressDialog(this);
            progressDoalog.setMessage("Please wait.");
            // The dialog stays up until either callback dismisses it, which keeps the user from
            // sending the form twice.
            progressDoalog.show();

            call.enqueue(new retrofit2.Callback<GeneralResponse>() {
                @Override
                public void onResponse(Call<GeneralResponse>call, Response<GeneralResponse> response) {
                    progressDoalog.dismiss();
                    response.code();
                    System.out.println(response.message());
                    // A true status leads to SuccessActivity; a false one or a reply without a body
                    // keeps the form filled for another try.
                    boolean status = response.body() != null && response.body().isStatus();
                    System.out.println("Status - " + status);
                    if (!status) {
                        Toast.makeText(FBIRegistrationActivity.this, "Registration failed", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent(FBIRegistrationActivity.this, SuccessActivity.class);
                    startActivity(intent);
                    // The slide animation applies to the switch into SuccessActivity just started.
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                    finish();
                    // The user-type chooser is also closed through its static reference when it is
                    // set, so neither form screen remains behind SuccessActivity.
                    if(SelectUsertypeActivity.context != null) ((Activity) SelectUsertypeActivity.context).finish();
                }

                @Override
                public void onFailure(Call<GeneralResponse>call, Throwable t) {
                    progressDoalog.dismiss();
                    Toast.makeText(FBIRegistrationActivity.this, "Registration failed", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
