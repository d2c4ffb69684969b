/*
 * Runs a donation form that collects an amount, contact details and card details, checks them, and
 * submits a keyed card payment. On the pay button, the checks run in a fixed order; if they all
 * pass, getPaymentInfo fetches merchant credentials over Retrofit. It then starts PaymentNew,
 * which copies the form into strings on the UI thread and calls the SOAP payment method in the
 * background. If the result is approved, it sends a receipt and opens ThankYouActivity; otherwise
 * it shows the returned status and message. A location lookup started in onCreate fills LAT and
 * LNG, which go with every payment request, and the shared pDialog field belongs to whichever task
 * started last.
 */
package com.dorlaren.findatherapist;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorlaren.findatherapist.rest.ApiClient;
import com.dorlaren.findatherapist.rest.ApiInterface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A single activity holds the form views, the location strings and the progress dialog, and all of
 * them are shared by the inner AsyncTask classes.
 */
public class DonateActivity extends AppCompatActivity {
    Button b_25, b_50, b_100, b_500, b_pay;
    ImageView iv_cardtype,imageView1;
    EditText et_amount, et_email, et_phone, et_fname, et_lname, et_address, et_city,
            et_state, et_zip, et_cardname, et_cardnumber, et_expirydate, et_cvv;
    /**
     * Kept as text because they are passed straight to the SOAP call; they stay "0.0" unless
     * loadLocation obtains a fix.
     */
    String LAT="0.0",LNG="0.0";
    /**
     * Each task's onPreExecute replaces this field with a new dialog, and its onPostExecute
     * dismisses whatever the field holds at that moment.
     */
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        // Keeps the keyboard closed when the screen opens, so the preset amount buttons are
        // visible first.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_donate);
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_cardtype = (ImageView) findViewById(R.id.iv_cardtype);

        et_amount = (EditText) findViewById(R.id.et_amount);
        et_email = (EditText) findViewById(R.id.et_email);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_fname = (EditText) findViewById(R.id.et_fname);
        et_lname = (EditText) findViewById(R.id.et_lname);
        et_address = (EditText) findViewById(R.id.et_address);
        et_city = (EditText) findViewById(R.id.et_city);
        et_state = (EditText) findViewById(R.id.et_state);
        et_zip = (EditText) findViewById(R.id.et_zip);
        et_cardname = (EditText) findViewById(R.id.et_cardname);
        et_cardnumber = (EditText) findViewById(R.id.et_cardnumber);
        et_expirydate = (EditText) findViewById(R.id.et_expirydate);
        et_cvv = (EditText) findViewById(R.id.et_cvv);

        // Only marks the field with an error and never blocks typing. The pay button's own range
        // check is what stops a payment, so "1500" shows "Max $1000.00" here and is also rejected
        // there.
        et_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Parses the whole field on each keystroke. Partial text such as "." throws
                    // and is caught, leaving no error; "1000" shows none because the test is
                    // strictly greater than 1000.
                    double d = Double.parseDouble(et_amount.getText().toString());
                    if (d > 1000) et_amount.setError("Max $1000.00");
                } catch (Exception e) {
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Each preset writes fixed text into the amount field, which fires the watcher above; all
        // four presets are at or under 1000, so none raises the error.
        b_25 = (Button) findViewById(R.id.b_25);
        b_25.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_amount.setText("25.00");
            }
        });
        b_50 = (Button) findViewById(R.id.b_50);
        b_50.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_amount.setText("50.00");
            }
        });
        b_100 = (Button) findViewById(R.id.b_100);
        b_100.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_amount.setText("100.00");
            }
        });
        b_500 = (Button) findViewById(R.id.b_500);
        b_500.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_amount.setText("500.00");
            }
        });

        b_pay = (Button) findViewById(R.id.b_pay);
        b_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run top to bottom and stop at the first failure, which shows a toast
                // and usually moves focus to that field. For example, an empty email with a valid
                // amount stops at the email check even if the later fields are blank too.
                if (et_amount.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(DonateActivity.this, "Enter Amount", Toast.LENGTH_SHORT).show();
                    et_amount.requestFocus();
                } else if (!(getAmount() > 0 && getAmount() <= 1000)) {
                    Toast.makeText(DonateActivity.this, "Enter an amount up to $1000.00", Toast.LENGTH_SHORT).show();
                    et_amount.requestFocus();
                } else if (et_email.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(DonateActivity.this, "Enter your email", Toast.LENGTH_SHORT).show();
                    et_email.requestFocus();
                } else if (et_phone.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(DonateActivity.this, "Enter your phone", Toast.LENGTH_SHORT).show();
                    et_phone.requestFocus();
                } else if (et_fname.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(DonateActivity.this, "Enter your name", Toast.LENGTH_SHORT).show();
                    et_fname.requestFocus();
                } else if (et_address.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(DonateActivity.this, "Enter your address", Toast.LENGTH_SHORT).show();
                    et_address.requestFocus();
                } else if (et_city.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(DonateActivity.this, "Enter your city", Toast.LENGTH_SHORT).show();
                    et_city.requestFocus();
                } else if (et_state.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(DonateActivity.this, "Enter your state", Toast.LENGTH_SHORT).show();
                    et_state.requestFocus();
                } else if (et_zip.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(DonateActivity.this, "Enter your zip", Toast.LENGTH_SHORT).show();
                    et_zip.requestFocus();
                } else if (et_cardname.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(DonateActivity.this, "Enter Cardholder Name", Toast.LENGTH_SHORT).show();
                    et_cardname.requestFocus();
                } else if (et_cardnumber.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(DonateActivity.this, "Enter Card Number", Toast.LENGTH_SHORT).show();
                    et_cardnumber.requestFocus();
                } else if (et_expirydate.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(DonateActivity.this, "Enter Card Expiry", Toast.LENGTH_SHORT).show();
                    et_expirydate.requestFocus();
                } else if (et_expirydate.getText().toString().length() != 4) {
                    Toast.makeText(DonateActivity.this, "Invalid Card Expiry Date", Toast.LENGTH_SHORT).show();
                } else if (!isInternetOn()){
                    Toast.makeText(DonateActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
                else {
                    // Starts the two-step submit: first fetch credentials, then run PaymentNew
                    // with them.
                    getPaymentInfo();
                }
            }
        });

        // Recomputes the brand icon on every edit, including when the clear link empties the
        // field.
        et_cardnumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Uses the whole current text as a prefix, so "37" selects card_a right after the
                // second digit is typed.
                iv_cardtype.setImageResource(getCreditCardTypeForImageView(et_cardnumber.getText().toString()));

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }


            // Support functions
            private boolean isInputCorrect(Editable s, int size, int dividerPosition, char divider) {
                boolean isCorrect = s.length() <= size;
                for (int i = 0; i < s.length(); i++) {
                    if (i > 0 && (i + 1) % dividerPosition == 0) {
                        isCorrect &= divider == s.charAt(i);
                    } else {
                        isCorrect &= Character.isDigit(s.charAt(i));
                    }
                }
                return isCorrect;
            }

            // Appends the filled slots in order and adds the divider after index i when (i + 1) %
            // dividerPosition == 0, but never after the last slot. With dividerPosition 4 and
            // digits "12345" in a 16-slot array, index 3 adds a dash, giving "1234-5". The empty
            // slots hold char 0, not the digit '0', so they are skipped.
            private String buildCorrecntString(char[] digits, int dividerPosition, char divider) {
                final StringBuilder formatted = new StringBuilder();

                for (int i = 0; i < digits.length; i++) {
                    if (digits[i] != 0) {
                        formatted.append(digits[i]);
                        if ((i > 0) && (i < (digits.length - 1)) && (((i + 1) % dividerPosition) == 0)) {
                            formatted.append(divider);
                        }
                    }
                }

                return formatted.toString();
            }

            // Copies up to size digits in order and drops every other character. Unused slots keep
            // the char default of 0, so "12-34" with size 16 yields '1','2','3','4' followed by
            // twelve empty slots.
            private char[] getDigitArray(final Editable s, final int size) {
                char[] digits = new char[size];
                int index = 0;
                for (int i = 0; i < s.length() && index < size; i++) {
                    char current = s.charAt(i);
                    if (Character.isDigit(current)) {
                        digits[index] = current;
                        index++;
                    }
                }
                return digits;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            // 19 is 16 digits plus three dividers, one after each group of four except the last.
            private static final int TOTAL_SYMBOLS = 19; // size of pattern 0000-0000-0000-0000
            private static final int TOTAL_DIGITS = 16; // max numbers of digits in pattern: 0000 x 4
            private static final int DIVIDER_MODULO = 5; // means divider position is every 5th symbol beginning with 1
            private static final int DIVIDER_POSITION = DIVIDER_MODULO - 1; // means divider position is every 4th symbol beginning with 0
            private static final char DIVIDER = '-';
        });

        // Either loads the location now or defers it to onRequestPermissionsResult once the user
        // answers the permission prompt.
        checkLocationPermission();

        // Clears only the four card fields and leaves the amount and contact details in place; the
        // empty number resets the brand icon to card_u.
        TextView tv_clearcard=(TextView)findViewById(R.id.tv_clearcard);
        tv_clearcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_cardname.setText("");
                et_cardnumber.setText("");
                et_expirydate.setText("");
                et_cvv.setText("");
            }
        });
    }

    //Credit card starting digits: Card type identifier
//Visa
//Starting digit 4
//
//Master card
//Starting digit 5
//
//American Express
//Starting digits 34,37
//
//Dinner’s Card
//Starting digit 3
//
//Discover Card
//Starting digit 6
//
    /** The typed amount, or 0 when it is not a number. */
    double getAmount() {
        // An empty field also throws NumberFormatException, so both blank and non-numeric text
        // return 0.
        try {
            return Double.parseDouble(et_amount.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Prefixes are tested in order: "4" gives card_v, "5" or "2" gives card_m, "34" or "37" gives
     * card_a, any other "3" and any "6" give card_d, and anything else, including an empty string,
     * gives card_u. For example, "36" falls through the American Express test to card_d.
     */
    public int getCreditCardTypeForImageView(String cardNumber) {
        if (cardNumber.startsWith("4")) {
            return R.drawable.card_v;
        } else if (cardNumber.startsWith("5") || cardNumber.startsWith("2")) {
            return R.drawable.card_m;
        } else if (cardNumber.startsWith("3")) {
            if (cardNumber.startsWith("34") || cardNumber.startsWith("37")) {
                return R.drawable.card_a;
            } else
                return R.drawable.card_d;
        } else if (cardNumber.startsWith("6")) {
            return R.drawable.card_d;
        } else {
            return R.drawable.card_u;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


    }


    /**
     * Receives the merchant credentials through its constructor and reads the form itself. Because
     * onPreExecute runs on the UI thread, the view text is copied into plain strings there, and
     * doInBackground uses only those strings. CardType and RefNo are never assigned, so they are
     * sent as empty strings.
     */
    class PaymentNew extends AsyncTask<String, String, String> {
        SoapObject result;
        String Address = "", ZipCode = "", CardHolderName = "", CardNumber = "",
                CardType = "", CardExpMonth = "", CardExpYear = "", PayAmount = "", PaymentDate = "", RefNo = "",
                Name = "", City = "", State = "", Phone = "", Email = ""
                ,Companyid,Userid,CreditMerchantID,Password,Devicekey;

       /**
        * Stores the values from getPaymentInfo as text; the numeric ids arrive already converted
        * to decimal strings.
        */
       PaymentNew(String Companyid,String Userid,String CreditMerchantID,String Password,String Devicekey){
           this.Companyid=Companyid;
           this.Userid=Userid;
           this.CreditMerchantID=CreditMerchantID;
           this.Password=Password;
           this.Devicekey=Devicekey;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Overwrites the shared dialog field, so this task's onPostExecute dismisses the
            // dialog created here.
            pDialog = new ProgressDialog(DonateActivity.this);
            pDialog.setMessage("Please wait..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
            PayAmount = et_amount.getText().toString();
            Email = et_email.getText().toString();
            Phone = et_phone.getText().toString();
            Name = et_fname.getText().toString();
            Address = et_address.getText().toString();
            City = et_city.getText().toString();
            State = et_state.getText().toString();
            ZipCode = et_zip.getText().toString();
            PayAmount = et_amount.getText().toString();


            String ExpiryDate = et_expirydate.getText().toString();
            // The pay button guarantees a length of exactly four, so both substrings are in range.
            CardExpMonth = ExpiryDate.substring(0, 2);
            CardExpYear = ExpiryDate.substring(2, 4);
            CardHolderName = et_cardname.getText().toString();
            CardNumber = et_cardnumber.getText().toString();

            Date date = new Date();
            // Formats the device's current date in its default time zone as year-month-day with
            // dashes.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            PaymentDate = sdf.format(date);
        }


        @Override
        protected String doInBackground(String... params) {

             // The whole gateway response is kept in the result field, because onPostExecute reads
             // it again from there rather than from the return value.
             result = WebserviceMethods.PayNowCardKeyed(Address,
                    ZipCode, CardHolderName,
                    CardNumber, CardType,
                    CardExpMonth, CardExpYear,
                    PayAmount, PaymentDate,
                    RefNo, CreditMerchantID,
                    Password, Name, City,
                     State, Phone, Email,
                     Userid,    Companyid,
                    Devicekey, LAT, LNG);
            if (result != null) {
                try {
                    // The first property is expected to be a SoapObject with six positional
                    // values: message, status, transaction id, receipt link, reference number and
                    // authorisation code. Any missing index or failed cast throws and is caught
                    // below.
                    SoapObject c = (SoapObject) result.getProperty(0);
                    String Message = c.getProperty(0).toString();
                    String Status =c.getProperty(1).toString();
                    String vTranID =c.getProperty(2).toString();
                    String ReceiptLink = c.getProperty(3).toString();
                    String vRefNum = c.getProperty(4).toString();
                    String vAuthCode = c.getProperty(5).toString();

                    // A receipt is requested on the same two conditions onPostExecute treats as
                    // success: status "approved", or otherwise message "success", both ignoring
                    // case.
                    if (Status.equalsIgnoreCase("approved")) {

                       WebserviceMethods.SendReceipt(vTranID,
                                Userid, Password,
                                Devicekey, Email);

                    } else if (Message.equalsIgnoreCase("success")) {
                        WebserviceMethods.SendReceipt(vTranID,
                                Userid, Password,
                                Devicekey, Email);
                    }

                } catch (Exception e) {
                }
            }
            // The outcome travels in the result field; this return value reaches onPostExecute
            // only as its shadowed parameter.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();
            // this.result is the SOAP field; the bare name result here means the parameter, which
            // is always null.
            if (this.result != null) {

                try {
                    SoapObject c = (SoapObject) this.result.getProperty(0);
                    String Message = c.getProperty(0).toString();
                    String Status = c.getProperty(1).toString();
                    String vTranID = c.getProperty(2).toString();
                    String ReceiptLink = c.getProperty(3).toString();
                    String vRefNum = c.getProperty(4).toString();
                    String vAuthCode = c.getProperty(5).toString();

                    // Calling finish before startActivity still launches the thank-you screen, and
                    // it takes the form out of the back stack, so pressing back does not return to
                    // it.
                    if (Status.equalsIgnoreCase("approved")) {
                        Toast.makeText(DonateActivity.this, "PAYMENT SUCCESS", Toast.LENGTH_SHORT).show();
                        finish();
                        Intent i = new Intent(DonateActivity.this, ThankYouActivity.class);
                        startActivity(i);
                    } else if (Message.equalsIgnoreCase("success")) {
                        Toast.makeText(DonateActivity.this, "PAYMENT SUCCESS", Toast.LENGTH_SHORT).show();
                        finish();
                        Intent i = new Intent(DonateActivity.this, ThankYouActivity.class);
                        startActivity(i);
                    } else {
                        // The literal text anyType{} is shown as blank, so a status "declined"
                        // with message anyType{} gives a dialog titled "declined" with no body.
                        if (Message.equalsIgnoreCase("anyType{}")) Message = "";
                        if (Status.equalsIgnoreCase("anyType{}")) Status = "";
                        alertPaymentFailed(Status, Message);


                    }
                } catch (Exception e) {
                    // A response that cannot be read in the six-field layout gets the same toast
                    // as no response at all.
                    Toast.makeText(DonateActivity.this, "Payment failed", Toast.LENGTH_SHORT).show();
                 }
            } else {

                Toast.makeText(DonateActivity.this, "Payment failed", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Works like PaymentNew but fetches its credentials inside doInBackground with a first SOAP
     * call, Get_TSPPmtDetails, and then pays with them. Both network calls therefore run off the
     * main thread in one task.
     */
    class Payment extends AsyncTask<String, String, String> {
        SoapObject result;
        String Address = "", ZipCode = "", CardHolderName = "", CardNumber = "",
                CardType = "", CardExpMonth = "", CardExpYear = "", PayAmount = "", PaymentDate = "", RefNo = "",
                Name = "", City = "", State = "", Phone = "", Email = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(DonateActivity.this);
            pDialog.setMessage("Please wait..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
            PayAmount = et_amount.getText().toString();
            Email = et_email.getText().toString();
            Phone = et_phone.getText().toString();
            Name = et_fname.getText().toString();
            Address = et_address.getText().toString();
            City = et_city.getText().toString();
            State = et_state.getText().toString();
            ZipCode = et_zip.getText().toString();
            PayAmount = et_amount.getText().toString();


            String ExpiryDate = et_expirydate.getText().toString();
            CardExpMonth = ExpiryDate.substring(0, 2);
            CardExpYear = ExpiryDate.substring(2, 4);
            CardHolderName = et_cardname.getText().toString();
            CardNumber = et_cardnumber.getText().toString();

            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            PaymentDate = sdf.format(date);
        }


        @Override
        protected String doInBackground(String... params) {

            // The credentials response is read positionally as company id, password, device key,
            // payment method, credit merchant id and merchant id.
            result = WebserviceMethods.Get_TSPPmtDetails();
            if (result != null) {
                try {
                    SoapObject c = (SoapObject) result.getProperty(0);
                    String CompanyID = c.getProperty(0).toString();
                    String Password = c.getProperty(1).toString();
                    String Devicekey = c.getProperty(2).toString();
                    String PaymentMethod = c.getProperty(3).toString();
                    String CreditMID = c.getProperty(4).toString();
                    String MID = c.getProperty(5).toString();
                    result = WebserviceMethods.PayNowCardKeyed(Address,
                            ZipCode, CardHolderName,
                            CardNumber, CardType,
                            CardExpMonth, CardExpYear,
                            PayAmount, PaymentDate,
                            RefNo, Devicekey,
                            CreditMID, Name, City,
                            State, Phone, Email,
                            Password, CompanyID, MID, LAT, LNG);
                    // result now holds the payment response, not the credentials, so onPostExecute
                    // reads the gateway fields. A null payment response leaves result null, which
                    // leads to the failure toast.
                    if (result != null) {

                        c = (SoapObject) result.getProperty(0);

                        String Message = c.getProperty(0).toString();
                        String Status = c.getProperty(1).toString();
                        String vTranID = c.getProperty(2).toString();
                        String ReceiptLink = c.getProperty(3).toString();
                        String vRefNum = c.getProperty(4).toString();
                        String vAuthCode = c.getProperty(5).toString();

                        if (Status.equalsIgnoreCase("approved")) {

                            WebserviceMethods.SendReceipt(vTranID,
                                    Password, CreditMID,
                                     MID, Email);

                        } else if (Message.equalsIgnoreCase("success")) {
                            WebserviceMethods.SendReceipt(vTranID,
                                    Password, CreditMID,
                                     MID, Email);
                        }
                    }

                } catch (Exception e) {
                  }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Handles success, failure and a missing response the same way as
            // PaymentNew.onPostExecute.
            pDialog.dismiss();
            if (this.result != null) {

                try {
                    SoapObject c = (SoapObject) this.result.getProperty(0);
                    String Message = c.getProperty(0).toString();
                    String Status = c.getProperty(1).toString();
                    String vTranID = c.getProperty(2).toString();
                    String ReceiptLink = c.getProperty(3).toString();
                    String vRefNum = c.getProperty(4).toString();
                    String vAuthCode = c.getProperty(5).toString();

                    if (Status.equalsIgnoreCase("approved")) {
                        Toast.makeText(DonateActivity.this, "PAYMENT SUCCESS", Toast.LENGTH_SHORT).show();
                        finish();
                        Intent i = new Intent(DonateActivity.this, ThankYouActivity.class);
                        startActivity(i);
                    } else if (Message.equalsIgnoreCase("success")) {
                        Toast.makeText(DonateActivity.this, "PAYMENT SUCCESS", Toast.LENGTH_SHORT).show();
                        finish();
                        Intent i = new Intent(DonateActivity.this, ThankYouActivity.class);
                        startActivity(i);
                    } else {
                        if (Message.equalsIgnoreCase("anyType{}")) Message = "";
                        if (Status.equalsIgnoreCase("anyType{}")) Status = "";
                        alertPaymentFailed(Status, Message);


                    }
                } catch (Exception e) {

                 }
            } else {

                Toast.makeText(DonateActivity.this, "Payment failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns false when there is no active network, for example in airplane mode. A network that
     * is still connecting counts as online.
     */
    public final boolean isInternetOn() {
        ConnectivityManager connMgr =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Check for network connections
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }


    void getPaymentInfo(){
        // Retrofit's enqueue runs the request off the main thread and delivers both callbacks on
        // the main thread, so the callbacks can touch views and dialogs directly.
        Call<HashMap> paymentInfoCall = ApiClient.getClient().create(ApiInterface.class).getPaymentInfo();
        final ProgressDialog progressDoalog = new ProgressDialog(DonateActivity.this);
        progressDoalog.setMessage("Please wait.");
        // This dialog is local to the request and is dismissed in both callbacks, separate from
        // the shared pDialog that PaymentNew creates next.
        progressDoalog.show();
        paymentInfoCall.enqueue(new Callback<HashMap>() {
            @Override
            public void onResponse(Call<HashMap> call, Response<HashMap> response) {
                progressDoalog.dismiss();
                int code = response.code();
                HashMap hashMap = response.body();
                // A non-2xx response or an empty body gives a null body, which ends in the failure
                // toast without starting a payment.
                if(hashMap!=null){
                   // Each numeric key is cast to Double and truncated with intValue, so a value of
                   // 42.0 becomes 42 and then "42" in the constructor call. Each key must be
                   // present, because the casts and toString calls do not check for null.
                   int Companyid=((Double)hashMap.get("Companyid")).intValue();
                    int Userid=((Double)hashMap.get("Userid")).intValue();
                    int CreditMerchantID=((Double)hashMap.get("CreditMerchantID")).intValue();
                    int eCheckMerchantID=((Double)hashMap.get("eCheckMerchantID")).intValue();
                    String Password=hashMap.get("Password").toString();
                    String Devicekey=hashMap.get("Devicekey").toString();
                    System.out.println("Companyid : "+ Companyid);
                    System.out.println("Userid : "+ Userid);
                    System.out.println("creditMerchantID : "+ CreditMerchantID);
                    System.out.println("eCheckMerchantID : "+ eCheckMerchantID);
                    // PaymentNew is created and started from the main-thread callback, as
                    // AsyncTask.execute requires.
                    PaymentNew payment = new PaymentNew(Companyid+"",Userid+"",CreditMerchantID+"",Password,Devicekey);
                    payment.execute();

                } else {
                    Toast.makeText(DonateActivity.this, "Payment failed", Toast.LENGTH_SHORT).show();
                }

            }
            @Override
            public void onFailure(Call<HashMap> call, Throwable t) {
                progressDoalog.dismiss();
                Toast.makeText(DonateActivity.this, "Payment failed", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Shows the gateway's status as the title and its message as the body. Either can be blank
     * after the anyType{} replacement, and the OK button only closes the dialog.
     */
    void alertPaymentFailed(String Title, String Msg) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(DonateActivity.this);
        builder1.setTitle(Title);
        builder1.setMessage(Msg);
        builder1.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    @Override
    protected void onPause() {
        // gps stays null until loadLocation runs, for example while the permission prompt is still
        // open, hence the null check. onResume does not restart tracking, so LAT and LNG keep
        // their last values.
        super.onPause();
        if(gps!=null)
            gps.stopUsingGPS();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Repeats the stop on destroy, since the activity can be destroyed after finish without a
        // useful pause.
        if(gps!=null)
            gps.stopUsingGPS();

    }

    public void checkLocationPermission() {
        // If the permission is already granted, the location loads at once; otherwise the request
        // uses code 99, and loading happens in the result callback.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_LOCATION);
        } else loadLocation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is not read, so loadLocation runs for request code 99 whether the user
        // allowed or denied access; canGetLocation then decides what happens.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                loadLocation();
            }

        }
    }

    /**
     * Ties the permission request in checkLocationPermission to the case handled in
     * onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    GPSTracker gps;

    void loadLocation() {
        // Each call makes a new tracker and replaces the field, so onPause and onDestroy stop only
        // the latest one.
        gps = new GPSTracker(DonateActivity.this);
        // check if GPS enabled
        if (gps.canGetLocation()) {
            double latitude = gps.getLatitude();
            double longitude = gps.getLongitude();
            // String concatenation keeps the full double text, so a latitude of 40.5 becomes
            // "40.5" and replaces the "0.0" default.
            LAT = latitude + "";
            LNG = longitude + "";
            Log.i("LAT,LNG", LAT + "," + LNG);
        } else {
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // If the GPS provider is on but no fix came back, only a toast is shown. If the
            // provider is off, the user is offered the settings screen; in both cases LAT and LNG
            // keep their previous values.
            boolean isEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (isEnabled)
                Toast.makeText(this, "Couldn't find location", Toast.LENGTH_LONG).show();
            else showGPSDisabledAlertToUser();
        }
    }

    /**
     * setCancelable(false) means the dialog can only be closed with one of its two buttons. Enable
     * GPS opens the system location settings, and nothing here reloads the location when the user
     * comes back.
     */
    private void showGPSDisabledAlertToUser() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("GPS is disabled in your device. Would you like to enable it?")
                .setCancelable(false)
                .setPositiveButton("Enable GPS",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent callGPSSettingIntent = new Intent(
                                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(callGPSSettingIntent);
                            }
                        });
        alertDialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Shows a "Registration in progress.." dialog through the shared pDialog field. It does no
     * background work and returns null, and onPostExecute dismisses the dialog and copies the
     * never-assigned result field into a local variable.
     */
    class Test extends AsyncTask<String, String, String> {

        String result;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(DonateActivity.this);
            pDialog.setMessage("Registration in progress..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        protected String doInBackground(String... args) {

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();
            String stored = this.result;
        }
    }
}
