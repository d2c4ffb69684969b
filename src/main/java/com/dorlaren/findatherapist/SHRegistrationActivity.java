/*
 * Registration form for a safe-house agency. onCreate binds every input field, starts loadStates
 * and wires the register and back buttons. loadStates fetches the state list in the background,
 * keeps it in the states field and fills the state spinner with a "Select State" placeholder
 * followed by the state names. clickRegister checks a few required fields, copies the form into a
 * RegistrationRequest with a nested SafeHouse, and posts it. A selected spinner position is mapped
 * back into states, so the spinner entries and the list must stay in the same order.
 */
package com.dorlaren.findatherapist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;

import com.dorlaren.findatherapist.model.GeneralResponse;
import com.dorlaren.findatherapist.model.RegistrationRequest;
import com.dorlaren.findatherapist.model.SafeHouse;
import com.dorlaren.findatherapist.model.StateResponse;
import com.dorlaren.findatherapist.model.States;
import com.dorlaren.findatherapist.rest.ApiClient;
import com.dorlaren.findatherapist.rest.ApiInterface;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SHRegistrationActivity extends AppCompatActivity {

    Button b_register;
    /**
     * Null until the first states reply with a body arrives. Entry i of this list is shown at
     * spinner position i + 1, because position 0 holds the placeholder.
     */
    List<States> states;
    AppCompatSpinner sp_state, sp_country;
    EditText et_agencyname,et_agencyaddress,et_city,et_zip,et_agencycounty,et_agencyphone,et_agencyfax,et_agencywebsite,et_agencyFEIN;
    EditText et_email,et_executive_name,et_executive_mobile,et_executive_email,et_ages_served,et_gender_served;
    EditText et_shid,et_shaddress,et_shphone,et_shfax,et_shcontactname,et_shcontactnumber,et_listingagencyname,et_listingagencywebsite;
    EditText et_adminphone,et_adminemail,et_adminaddress,et_description;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_shregistration);

        et_agencyname=findViewById(R.id.et_agencyname);
        et_agencyaddress=findViewById(R.id.et_agencyaddress);
        et_city=findViewById(R.id.et_city);
        et_zip=findViewById(R.id.et_zip);
        et_agencycounty=findViewById(R.id.et_agencycounty);
        et_agencyphone=findViewById(R.id.et_agencyphone);
        et_agencyfax=findViewById(R.id.et_agencyfax);
        et_agencywebsite=findViewById(R.id.et_agencywebsite);
        et_agencyFEIN=findViewById(R.id.et_agencyFEIN);
        et_email=findViewById(R.id.et_email);
        et_executive_name=findViewById(R.id.et_executive_name);
        et_executive_mobile=findViewById(R.id.et_executive_mobile);
        et_executive_email=findViewById(R.id.et_executive_email);
        et_ages_served=findViewById(R.id.et_ages_served);
        et_gender_served=findViewById(R.id.et_gender_served);
        et_shid=findViewById(R.id.et_shid);
        et_shaddress=findViewById(R.id.et_shaddress);
        et_shphone=findViewById(R.id.et_shphone);
        et_shfax=findViewById(R.id.et_shfax);
        et_shcontactname=findViewById(R.id.et_shcontactname);
        et_shcontactnumber=findViewById(R.id.et_shcontactnumber);
        et_listingagencyname=findViewById(R.id.et_listingagencyname);
        et_listingagencywebsite=findViewById(R.id.et_listingagencywebsite);
        et_adminphone=findViewById(R.id.et_adminphone);
        et_adminemail=findViewById(R.id.et_adminemail);
        et_adminaddress=findViewById(R.id.et_adminaddress);
        et_description=findViewById(R.id.et_description);

        // The country listener's callbacks are empty, so choosing a country has no effect on the
        // state list or on the request.
        sp_country=(AppCompatSpinner)findViewById(R.id.sp_country);
        sp_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        sp_state=(AppCompatSpinner)findViewById(R.id.sp_state);
        // The request runs in the background. The state spinner has no adapter until the reply
        // arrives, so a register tap before then hits the catch in clickRegister and leaves the
        // state id unset.
        loadStates();

        b_register=findViewById(R.id.b_register);
        b_register.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            clickRegister();
        }
        });

        // The back image only closes this screen, so nothing typed into the form is kept.
        ImageView imageView1=findViewById(R.id.imageView1);
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    void loadStates(){

        // A new ApiInterface is created for each call. The "1" argument is passed through to
        // getStates exactly as written.
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<StateResponse> call = apiInterface.getStates("1");
        call.enqueue(new Callback<StateResponse>() {
            @Override
            public void onResponse(Call<StateResponse> call, Response<StateResponse> response) {
                int statusCode = response.code();
                StateResponse stateResponse = response.body();

                // A reply without a body leaves states as it was. If no earlier reply filled it,
                // states stays null and the spinner is not filled.
                if(stateResponse!=null)
                    states = stateResponse.getStates();

                if(states!=null)
                {
                    System.out.println("SIZE : "+states.size());

                    for(int i=0;i<states.size();i++){
                    }

                    // The placeholder shifts every state down one position. For example, states
                    // [A, B] gives the spinner ["Select State", "A", "B"], and picking "B" at
                    // position 2 maps back to states.get(1).
                    final List<String> strArray = new ArrayList<>();
                    strArray.add("Select State");
                    for (int i = 0; i < states.size(); i++) {
                        strArray.add(states.get(i).getName());
                    }

                    ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(SHRegistrationActivity.this,
                            android.R.layout.simple_spinner_item, strArray);
                    stringArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // Setting the adapter replaces whatever the spinner showed before. Position 0,
                    // the placeholder, is selected by default.
                    sp_state.setAdapter(stringArrayAdapter);
                }


            }

            @Override
            public void onFailure(Call<StateResponse> call, Throwable t) {
                // On failure only a toast is shown. The spinner keeps no adapter, and states keeps
                // its previous value.
                Toast.makeText(SHRegistrationActivity.this, "Could not load the states", Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * The checks run top to bottom, and the first failure shows a toast, moves focus to that field
     * and returns before any request is built. Only agency name, phone, email and FEIN are
     * required. The phone check counts all characters of the raw text, so exactly ten characters
     * pass whatever they are.
     */
    void clickRegister(){

        if(et_agencyname.getText().toString().isEmpty()){
            Toast.makeText(getBaseContext(),"Please enter agency name",Toast.LENGTH_SHORT).show();
            et_agencyname.requestFocus();
            return;
        }

        if(et_agencyphone.getText().toString().isEmpty()){
            Toast.makeText(getBaseContext(),"Please enter mobile number",Toast.LENGTH_SHORT).show();
            et_agencyphone.requestFocus();
            return;
        }

        if(et_agencyphone.getText().toString().length()!=10){
            Toast.makeText(getBaseContext(),"Please enter 10 digits",Toast.LENGTH_SHORT).show();
            et_agencyphone.requestFocus();
            return;
        }

        if(et_email.getText().toString().isEmpty()){
            Toast.makeText(getBaseContext(),"Please enter email address",Toast.LENGTH_SHORT).show();
            et_email.requestFocus();
            return;
        }

        if(et_agencyFEIN.getText().toString().isEmpty()){
            Toast.makeText(getBaseContext(),"Please enter FEIN (non-profit) number",Toast.LENGTH_SHORT).show();
            et_agencyFEIN.requestFocus();
            return;
        }


        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        RegistrationRequest registrationRequest = new RegistrationRequest();
        // This form always sends usertype 2 for the registration.
        registrationRequest.setUsertype(2);
        registrationRequest.setId(et_shid.getText().toString());
        registrationRequest.setName(et_agencyname.getText().toString());
        registrationRequest.setAddress(et_agencyaddress.getText().toString());
        registrationRequest.setCity(et_city.getText().toString());
        // The selected position is converted to a states index by subtracting one for the
        // placeholder. If the spinner has no selection or states is null, the lookup throws, the
        // exception is swallowed, and the request is sent with no state id set.
        try {
            // Position 0 is the "Select State" placeholder
            if (sp_state.getSelectedItemPosition() == 0) {
                // "-1" is sent when the placeholder is still selected, so an unchosen state
                // reaches the server as an explicit value rather than being left out.
                registrationRequest.setStateId("-1");

            } else {
                registrationRequest.setStateId("" + states.get(sp_state.getSelectedItemPosition() - 1).getId());
            }
        }catch (Exception ex){

        }
        registrationRequest.setZip(et_zip.getText().toString());
        registrationRequest.setCounty(et_agencycounty.getText().toString());
        registrationRequest.setMobile_Number(et_agencyphone.getText().toString());
        registrationRequest.setFax_Number(et_agencyfax.getText().toString());
        registrationRequest.setEmail(et_email.getText().toString());
        registrationRequest.setWebsite_Address(et_agencywebsite.getText().toString());
        registrationRequest.setFEIN_Number(et_agencyFEIN.getText().toString());

        // The safe-house details travel nested inside the same request. They are attached through
        // setSafehouse below, so a single call registers both the agency and the house.
        SafeHouse safeHouse=new SafeHouse();
        safeHouse.setExecutiveDirector_Name(et_executive_name.getText().toString());
        safeHouse.setExecutiveDirector_MobileNumber(et_executive_mobile.getText().toString());
        safeHouse.setExecutiveDirector_Email(et_executive_email.getText().toString());
        safeHouse.setAgeserved(et_ages_served.getText().toString());
        safeHouse.setGenderserved(et_gender_served.getText().toString());
        safeHouse.setAddress(et_shaddress.getText().toString());
        safeHouse.setPhoneno(et_shphone.getText().toString());
        safeHouse.setEmergency_Contact_Name(et_shcontactname.getText().toString());
        safeHouse.setEmergency_Contact_PhoneNumber(et_shcontactnumber.getText().toString());
        safeHouse.setSafehouseName(et_listingagencyname.getText().toString());
        safeHouse.setAdministrative_PhoneNumber(et_adminphone.getText().toString());
        safeHouse.setAdministrative_Email(et_adminemail.getText().toString());
        safeHouse.setAdministrative_Address(et_adminaddress.getText().toString());
        safeHouse.setDescription_for_service(et_description.getText().toString());

        registrationRequest.setSafehouse(safeHouse);

        Call<GeneralResponse> call = apiInterface.register(registrationRequest);

        // The dialog is shown before enqueue and closed in both callbacks. Every way the call can
        // end therefore dismisses it.
        final ProgressDialog progressDoalog = new ProgressDialog(this);
        progressDoalog.setMessage("Please wait.");
        progressDoalog.show();

        call.enqueue(new Callback<GeneralResponse>() {
            @Override
            public void onResponse(Call<GeneralResponse> call, Response<GeneralResponse> response) {
                progressDoalog.dismiss();
                int statusCode = response.code();
                System.out.println(response.message());
                // Only a true status leads to the success screen; a false one or a reply without a
                // body keeps the form for another try.
                boolean status = response.body() != null && response.body().isStatus();
                System.out.println("Status - "+status);

                if (status) {
                    // The success screen is opened and this form finished, so Back from the
                    // success screen does not return to the filled form.
                    Intent intent=new Intent(SHRegistrationActivity.this,SuccessActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();

                    // The user-type chooser stores itself in a static field while it is alive, and
                    // clears that field when it is destroyed. The null check covers the case where
                    // the chooser is already gone.
                    if (SelectUsertypeActivity.context != null)
                        ((Activity) SelectUsertypeActivity.context).finish();
                } else
                    Toast.makeText(SHRegistrationActivity.this, "Registration failed", Toast.LENGTH_SHORT).show();



            }

            @Override
            public void onFailure(Call<GeneralResponse> call, Throwable t) {
                progressDoalog.dismiss();
                // A network failure shows the same message as a rejected registration. The form
                // stays filled in, so the user can submit again.
                Toast.makeText(SHRegistrationActivity.this, "Registration failed", Toast.LENGTH_SHORT).show();
            }
        });


    }
}
