/*
 * Registers an account from a user name, email, password and phone number. The register button
 * copies the fields into static strings, validates them in order, checks connectivity and then
 * runs a new Registration task. That task reads the fields on the main thread, calls
 * WebserviceMethods.FASH_InsertRegDetails in the background, and reports the returned text.
 * "Inserted" returns to the previous screen, and any other text is shown as a toast. onResume
 * clears most fields each time the screen comes to the foreground.
 */
package com.dorlaren.findatherapist;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class RegistrationActivity extends AppCompatActivity {
    /**
     * Set on every register click; inside Registration its own fields of the same names shadow
     * these.
     */
    static String u_name, e_mail, password, password1 ,thesplyty;
    EditText usrName, email, paswrd, paswrd1,et_phone;
    Button register;
    ImageView imageView1;

    // Progress Dialog
    private ProgressDialog pDialog;
    JSONParser jsonParser = new JSONParser();
    private static final String TAG_PID = "pid";
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_NAME = "name";
    private static final String TAG_PRODUCTS = "products";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        setContentView(R.layout.activity_registration);

        usrName = (EditText) findViewById(R.id.et_userName);
        email = (EditText) findViewById(R.id.et_email);
        paswrd = (EditText) findViewById(R.id.et_paswrd);
        paswrd1 = (EditText) findViewById(R.id.et_paswrd1);
        register = (Button) findViewById(R.id.b_register);
        imageView1 = (ImageView) findViewById(R.id.imageView1);

        et_phone = (EditText) findViewById(R.id.et_phone);


        imageView1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        register.setOnClickListener(new View.OnClickListener()

        {

            @Override
            public void onClick(View arg0) {
                u_name = usrName.getText().toString();
                e_mail = email.getText().toString();
                password = paswrd.getText().toString();
                password1 = paswrd1.getText().toString();


                // Only a completely empty field fails; a value of spaces passes.
                if ((usrName.getText().toString()).equalsIgnoreCase("")) {
                    Toast.makeText(RegistrationActivity.this,
                            "Enter User Name", Toast.LENGTH_SHORT).show();
                    usrName.requestFocus();
                } else if ((email.getText().toString()).equalsIgnoreCase("")) {
                    Toast.makeText(RegistrationActivity.this,
                            "Enter your email", Toast.LENGTH_SHORT).show();
                    email.requestFocus();
                } else if ((paswrd.getText().toString()).equalsIgnoreCase("")) {
                    Toast.makeText(RegistrationActivity.this,
                            "Enter Password", Toast.LENGTH_SHORT).show();
                    paswrd.requestFocus();
                } else if ((!password.equals(password1))) {
                    Toast.makeText(RegistrationActivity.this,
                            "Password does not match", Toast.LENGTH_SHORT).show();
                    paswrd1.requestFocus();
                } else if (isInternetOn() == true) {
                    // A new task object is created per click because an AsyncTask instance can be
                    // executed only once.
                    new Registration().execute();
                } else {
                    Toast.makeText(RegistrationActivity.this,
                            "No Internet Connection", Toast.LENGTH_LONG)
                            .show();
                }

            }

        });

    }

    class Registration extends AsyncTask<String, String, String> {

        String u_name, e_mail, password,phone,result;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog before sending http request
            pDialog = new ProgressDialog(
                    RegistrationActivity.this);
            pDialog.setMessage("Registration in progress..");
            pDialog.setIndeterminate(false);
            // Being cancelable lets the user close the dialog with back, but the task keeps
            // running and still reports its result.
            pDialog.setCancelable(true);
            pDialog.show();
            // Values are read here on the main thread before doInBackground, which must not touch
            // views; the phone field is not validated and may be empty.
            u_name = usrName.getText().toString();
            e_mail = email.getText().toString();
            password = paswrd.getText().toString();
            phone = et_phone.getText().toString();
        }

        @Override
        protected String doInBackground(String... args) {

            // The result is kept in a field and null is returned, so onPostExecute reads the field
            // and ignores its parameter.
            result = WebserviceMethods.FASH_InsertRegDetails(u_name, e_mail, phone, password);
            return null;
        }

        @Override
        protected void onPostExecute(String s1) {
            pDialog.dismiss();
            // A null result closes the dialog without any message.
            if (result != null) {
                if (result.equalsIgnoreCase("Inserted")) {
                    Toast.makeText(RegistrationActivity.this,
                            "Registered Successfully", Toast.LENGTH_SHORT)
                            .show();
                    // Leaves this screen after a successful insert, returning to the previous one.
                    onBackPressed();
                } else {
                    Toast.makeText(RegistrationActivity.this,
                            result, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        usrName.setText("");
        email.setText("");
        paswrd.setText("");
        paswrd1.setText("");
        usrName.requestFocus();

    }

    @Override
    protected void onDestroy() {
        // A dialog still showing goes with its window, so a task that ends later has none to close.
        if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
        super.onDestroy();
    }
    /**
     * True when an active network exists and is connected or still connecting.
     */
    public final boolean isInternetOn() {
        ConnectivityManager connec =  (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connec.getActiveNetworkInfo();
        // Check for network connections
        if (networkInfo != null && networkInfo.isConnectedOrConnecting() ) {
            return true;
        } else {
            return false;
        }
    }

}
