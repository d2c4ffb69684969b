/*
 * Shows a contact form and sends its contents to the server as one email request. Sending checks
 * the five fields in a fixed order: name, email, phone, subject, message. The first empty field
 * gets a toast and the focus. Once all are filled and a network is active, sendEmail joins the
 * fields into one labelled text body and posts it through the Retrofit ApiInterface with a fixed
 * subject. A true status shows a toast and closes the form. A false status or a network error
 * shows a failure toast and leaves the form filled.
 */
package com.dorlaren.findatherapist;

import android.app.ProgressDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlaren.findatherapist.model.EmailRequest;
import com.dorlaren.findatherapist.model.GeneralResponse;
import com.dorlaren.findatherapist.rest.ApiClient;
import com.dorlaren.findatherapist.rest.ApiInterface;

import retrofit2.Call;
import retrofit2.Response;

public class EmailActivity extends AppCompatActivity {
    /**
     * imageView1 is the back control and closes the screen.
     */
    ImageView imageView1, iv_profilepic;
    EditText et_yName, et_yEmail, et_yPhone, et_subject, et_message;
    private ProgressDialog pDialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is hidden before the layout is set, so this screen shows no title bar.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_email);

        imageView1 = (ImageView) findViewById(R.id.imageView1);
        iv_profilepic = (ImageView) findViewById(R.id.iv_profilepic);
        et_yName = (EditText) findViewById(R.id.et_yName);
        et_yEmail = (EditText) findViewById(R.id.et_yEmail);
        et_yPhone = (EditText) findViewById(R.id.et_yPhone);
        et_subject = (EditText) findViewById(R.id.et_subject);
        et_message = (EditText) findViewById(R.id.et_message);

        Button b_send = (Button) findViewById(R.id.b_send);

        imageView1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        b_send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Comparing with the empty string catches only truly empty input, so a field
                // holding just spaces counts as filled.
                if(et_yName.getText().toString().equalsIgnoreCase(""))
                {
                    Toast.makeText(EmailActivity.this, "Enter your Name", Toast.LENGTH_SHORT).show();
                    et_yName.requestFocus();
                }
                else if(et_yEmail.getText().toString().equalsIgnoreCase(""))
                {
                    Toast.makeText(EmailActivity.this, "Enter your email", Toast.LENGTH_SHORT).show();
                    et_yEmail.requestFocus();
                }
                else if(et_yPhone.getText().toString().equalsIgnoreCase(""))
                {
                    Toast.makeText(EmailActivity.this, "Enter your phone number", Toast.LENGTH_SHORT).show();
                    et_yPhone.requestFocus();
                }
                else if(et_subject.getText().toString().equalsIgnoreCase(""))
                {
                    Toast.makeText(EmailActivity.this, "Enter Subject", Toast.LENGTH_SHORT).show();
                    et_subject.requestFocus();
                }
                else if(et_message.getText().toString().equalsIgnoreCase(""))
                {
                    Toast.makeText(EmailActivity.this, "Enter your message", Toast.LENGTH_SHORT).show();
                    et_message.requestFocus();
                }
                else
                {
                    // This checks only that a network is up. A reachable network that still fails
                    // is reported through onFailure.
                    if(isInternetOn())
                    {
                        sendEmail();
                    }
                    else {
                        Toast.makeText(EmailActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Each field becomes a "Label : value" line ending in a newline, five lines in the form's
     * order. The user's own subject goes into the body, while the request's subject is the fixed
     * text.
     */
    void sendEmail()
    {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        EmailRequest request = new EmailRequest();

        String Message = "";

        Message += "Name : " + et_yName.getText().toString() + "\n";
        Message += "Email : " + et_yEmail.getText().toString() + "\n";
        Message += "Phone : " + et_yPhone.getText().toString() + "\n";
        Message += "Subject : " + et_subject.getText().toString() + "\n";
        Message += "Content : " + et_message.getText().toString() + "\n";

        request.setMessage(Message);
        request.setSubject("Email from FindASafehouse User");

        Call<GeneralResponse> call = apiService.sendEmail(request);

        // Both callbacks run on the main thread, so they can show toasts and call finish directly.
        call.enqueue(new retrofit2.Callback<GeneralResponse>() {
            @Override
            public void onResponse(Call<GeneralResponse>call, Response<GeneralResponse> response) {
                response.code();
                // A non-success reply has no body and counts as a failed send.
                boolean status = response.body() != null && response.body().isStatus();
                System.out.println("Status - " + status);

                if(status == true)
                {
                    Toast.makeText(EmailActivity.this, "Mail sent Successfully", Toast.LENGTH_LONG).show();
                    finish();
                }
                else
                {
                    Toast.makeText(EmailActivity.this, "Email sending failed", Toast.LENGTH_LONG).show();
                }
            }

            // A network failure is told as a failed send, and the form stays open.
            @Override
            public void onFailure(Call<GeneralResponse>call, Throwable t) {
                Toast.makeText(EmailActivity.this, "Email sending failed", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Returns true when there is an active network that is connected or still connecting, and
     * false when there is none.
     */
    public final boolean isInternetOn() {
        ConnectivityManager connec = (ConnectivityManager) getSystemService(this.CONNECTIVITY_SERVICE);
        // are we connected to the net
        NetworkInfo activeNetwork = connec.getActiveNetworkInfo();
        // A network that is still connecting passes, so a send may begin before the link is fully
        // up.
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting())
            return true;

        return false;
    }

    class Send extends AsyncTask<String, String, String> {
        String Message = "", result;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(EmailActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.show();

            Message += "Name : " + et_yName.getText().toString() + "\n";
            Message += "Email : " + et_yEmail.getText().toString() + "\n";
            Message += "Phone : " + et_yPhone.getText().toString() + "\n";
            Message += "Subject : " + et_subject.getText().toString() + "\n";
            Message += "Content : " + et_message.getText().toString() + "\n";
        }

        protected String doInBackground(String... params) {
            result = WebserviceMethods.FASH_SendEmailMessage(Message, "Email from FindASafehouse User");
            return null;
        }

        protected void onPostExecute(String all) {
            pDialog.dismiss();
            try {
                if (result.equalsIgnoreCase("Success")) {
                    Toast.makeText(EmailActivity.this, "Mail sent Successfully", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(EmailActivity.this, result, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Log.i("Exception", "Exception : " + e.getMessage());
            }
        }
    }
}
