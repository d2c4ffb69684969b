/*
 * Collects a provider's registration details and posts them to the server. onCreate binds the
 * form, wires the register button to clickRegister and the back image to finish, and starts
 * loadStates. loadStates fills the state spinner with a "Select State" placeholder followed by the
 * fetched state names and stores them in the shared states field. clickRegister validates the
 * form, maps the spinner position back into that list, and sends a RegistrationRequest. A true
 * status opens SuccessActivity and closes both this screen and the activity held by
 * SelectUsertypeActivity.context.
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
import retrofit2.Callback;
import retrofit2.Response;

public class ProviderRegistrationActivity extends AppCompatActivity {

    EditText et_id,et_name,et_address,et_city,et_zip,et_agency,et_email,et_phone,et_mobile;

    Button b_register;
    AppCompatSpinner sp_state;
    /**
     * Null until the states request answers with a body; entry i is shown at spinner position i +
     * 1 because of the placeholder.
     */
    List<States> states;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();

        setContentView(R.layout.activity_providerregistration);

        et_id = (EditText) findViewById(R.id.et_id);
        et_name = (EditText) findViewById(R.id.et_name);
        et_address = (EditText) findViewById(R.id.et_address);
        et_city = (EditText) findViewById(R.id.et_city);
        sp_state = (AppCompatSpinner) findViewById(R.id.sp_state);
        et_zip = (EditText) findViewById(R.id.et_zip);
        et_agency = (EditText) findViewById(R.id.et_agency);
        et_email = (EditText) findViewById(R.id.et_email);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_mobile = (EditText) findViewById(R.id.et_mobile);

        b_register = (Button) findViewById(R.id.b_register);
        b_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                clickRegister();
            }
        });


        // Runs asynchronously, so until it answers the spinner has no adapter and no entries.
        loadStates();

        ImageView backButton = (ImageView) findViewById(R.id.imageView1);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    void loadStates(){
        ApiInterface apiservice = ApiClient.getClient().create(ApiInterface.class);
        Call<StateResponse> call = apiservice.getStates("1");
        call.enqueue(new Callback<StateResponse>() {
            @Override
            public void onResponse(Call<StateResponse> call, final Response<StateResponse> response) {

                String status_code = String.valueOf(response.code());
                StateResponse stateResponse = response.body();

                // When the body is null, states keeps its previous value (null on first load) and
                // the spinner is left unchanged.
                if (stateResponse != null ) {
                    states = stateResponse.getStates();
                }

                if(states != null) {

                    System.out.println("SIZE : " + states.size());
                    for (int i = 0; i < states.size(); i++) {

                    }


                    List<String> spinnerArray =  new ArrayList<String>();
                    // The placeholder takes position 0, so three fetched states give a spinner
                    // with four entries.
                    spinnerArray.add("Select State");
                    for(int i=0;i<states.size();i++)
                    {
                        spinnerArray.add(states.get(i).getName());
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(ProviderRegistrationActivity.this, android.R.layout.simple_spinner_item, spinnerArray);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    sp_state.setAdapter(adapter);
                }

            }
            @Override
            public void onFailure(Call<StateResponse> call, Throwable t) {
                // On failure states stays as it was and the spinner stays empty, which leaves
                // clickRegister without a state to map.
                Toast.makeText(ProviderRegistrationActivity.this, "Could not load the states", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Checks run in order and the first failure shows its toast and stops; only the mobile length
     * check also moves focus to its field.
     */
    void clickRegister(){

        if(et_name.getText().toString().isEmpty()){
            Toast.makeText(getBaseContext(),"Please enter name",Toast.LENGTH_SHORT).show();
        }
        else if(et_email.getText().toString().isEmpty()){
            Toast.makeText(getBaseContext(),"Please enter email address",Toast.LENGTH_SHORT).show();
        }
        else if(et_mobile.getText().toString().isEmpty()){
            Toast.makeText(getBaseContext(),"Please enter mobile number",Toast.LENGTH_SHORT).show();
        }
        else if(et_mobile.getText().toString().length() != 10){
            Toast.makeText(getBaseContext(),"Please enter 10 digits",Toast.LENGTH_SHORT).show();
            et_mobile.requestFocus();
        }
        else {

            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            RegistrationRequest request = new RegistrationRequest();
            // Every request sent from this screen carries user type 5.
            request.setUsertype(5);
            request.setId(et_id.getText().toString());
            request.setName(et_name.getText().toString());
            request.setAddress(et_address.getText().toString());
            request.setCity(et_city.getText().toString());

            // Position 0 (the placeholder) sends "-1"; any other position p sends the id of
            // states.get(p - 1), so position 2 uses the second state.
            try {

                if (sp_state.getSelectedItemPosition() == 0) {
                    request.setStateId("-1");
                } else {
                    request.setStateId(states.get(sp_state.getSelectedItemPosition() - 1).getId() + "");
                }
            }catch (Exception e){

            }
            request.setZip(et_zip.getText().toString());
            request.setAgency(et_agency.getText().toString());
            request.setEmail(et_email.getText().toString());
            request.setPhone_Number(et_phone.getText().toString());
            request.setMobile_Number(et_mobile.getText().toString());

            // Empty optional fields such as address, zip or phone are sent as empty strings.
            Call<GeneralResponse> call = apiService.register(request);

            // The dialog is shown before enqueueing and closes in either callback.
            final ProgressDialog progressDoalog;
            progressDoalog = new ProgressDialog(ProviderRegistrationActivity.this);
            progressDoalog.setMessage("Please wait.");
            progressDoalog.show();

            call.enqueue(new Callback<GeneralResponse>() {
                @Override
                public void onResponse(Call<GeneralResponse> call, final Response<GeneralResponse> response) {

                    progressDoalog.dismiss();

                    String status_code = String.valueOf(response.code());
                    System.out.println(response.message());

                    // The success screen below opens only for a true status; a false one or a
                    // reply without a body keeps the form for another attempt.
                    boolean status = response.body() != null && response.body().isStatus();
                    System.out.println("Status - " + status);
                    if (!status) {
                        Toast.makeText(ProviderRegistrationActivity.this, "Registration failed", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // On success the next screen opens with a slide animation and this form
                    // finishes, so back does not return to it.
                    Intent oIntent = new Intent(ProviderRegistrationActivity.this, SuccessActivity.class);
                    ProviderRegistrationActivity.this.startActivity(oIntent);
                    ProviderRegistrationActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    ProviderRegistrationActivity.this.finish();

                    // The stored context is cast to Activity and finished as well, removing the
                    // earlier screen from the back stack; a null context skips that step.
                    if(SelectUsertypeActivity.context != null){
                        ((Activity) SelectUsertypeActivity.context).finish();
                    }

                }

                @Override
                public void onFailure(Call<GeneralResponse> call, Throwable t) {
                    // On failure the dialog closes with a message; the form keeps its input for
                    // another attempt.
                    progressDoalog.dismiss();
                    Toast.makeText(ProviderRegistrationActivity.this, "Registration failed", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

}
