/*
 * Exercises the older home screen's search and donate flow and the card payment screen under
 * Robolectric, with a LocalServer per test and a granted GPS last-known fix of 30.27, -97.74. A
 * payment needs two replies: a JSON merchant record from api/TSPPmtDetails, whose ids, password
 * and device key reappear in the SOAP payment request, and a gateway reply for the PayNowCardKeyed
 * action built by gateway. The gateway's Status and Message decide the outcome: a declined payment
 * is shown in a dialog and the screen stays, an approved one sends a receipt request and opens the
 * thank-you screen. FIELDS and VALUES drive both filling the form and the order of its field
 * checks.
 */
package com.dorlaren.findatherapist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DonateTest {
    /**
     * The payment and the receipt SOAP calls both go to this one path.
     */
    private static final String PAY = "/service/pay_v7.asmx";
    /**
     * Companyid 3, Userid 7, CreditMerchantID 1001, Password and Devicekey show up as CompanyID,
     * UserID, MerchantID, Password and MobileDeviceKey in the requests.
     */
    private static final String MERCHANT = "{\"Companyid\":3,\"Userid\":7,\"CreditMerchantID\":1001,"
            + "\"eCheckMerchantID\":1002,\"Password\":\"pw\",\"Devicekey\":\"DK\"}";
    /**
     * Listed in the order the pay button checks them; the cvv field is not among them.
     */
    private static final int[] FIELDS = {R.id.et_amount, R.id.et_email, R.id.et_phone, R.id.et_fname,
            R.id.et_address, R.id.et_city, R.id.et_state, R.id.et_zip, R.id.et_cardname,
            R.id.et_cardnumber, R.id.et_expirydate};
    /**
     * Parallel to FIELDS, index for index; the expiry "1228" is sent as month 12 and year 28.
     */
    private static final String[] VALUES = {"50.00", "d@x.org", "5550100", "Ann", "1 Main St",
            "Austin", "TX", "78701", "Ann Lee", "4111111111111111", "1228"};

    private LocalServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        server = new LocalServer();
        // Permission and a last-known GPS fix are set before any screen starts, so both the older
        // home and the payment screen find this location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.27);
        fix.setLongitude(-97.74);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @After
    public void stop() throws Exception {
        server.close();
    }

    /**
     * Builds the inner elements of a gateway reply; only Message, Status and TranID vary, and on
     * approval TranID becomes the receipt's PaymentId.
     */
    private static String gateway(String message, String status, String tranId) {
        return "<Message>" + message + "</Message><Status>" + status + "</Status><TranID>" + tranId
                + "</TranID><ReceiptLink>r</ReceiptLink><RefNum>9</RefNum><AuthCode>A1</AuthCode>";
    }

    private static EditText field(DonateActivity d, int id) {
        return d.findViewById(id);
    }

    private static void fill(DonateActivity d) {
        for (int i = 0; i < FIELDS.length; i++) field(d, FIELDS[i]).setText(VALUES[i]);
    }

    /**
     * Reads the top-left pixel of the card icon; the cast fails unless the icon is a
     * BitmapDrawable.
     */
    private static int cardColor(DonateActivity d) {
        return ((BitmapDrawable) ((ImageView) d.findViewById(R.id.iv_cardtype)).getDrawable())
                .getBitmap().getPixel(0, 0);
    }

    @Test
    public void olderHomeSearchesInThreeModesAndOpensLogin() {
        HomeActivityBKP home = Robolectric.buildActivity(HomeActivityBKP.class,
                new Intent(app, HomeActivityBKP.class)).setup().get();
        EditText search = home.findViewById(R.id.et_hSearch);
        int[] tabs = {R.id.b_h_city_zip, R.id.b_h_safehouseid, R.id.b_h_distance};
        String[] texts = {"Austin", "12", "25"};
        Intent list = null;
        // mode is both the tab index and the expected SEARCH_ID, so city or zip is 0, safehouse id
        // 1 and distance 2.
        for (int mode = 0; mode < 3; mode++) {
            home.findViewById(tabs[mode]).performClick();
            // Lets anything the tab click posted to the main looper run before the search text is
            // typed.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            search.setText(texts[mode]);
            home.findViewById(R.id.b_hSearch).performClick();
            // getNextStartedActivity consumes the intent, so the later login check sees only the
            // login screen's intent.
            list = shadowOf(home).getNextStartedActivity();
            assertEquals(TherapistListActivity.class.getName(), list.getComponent().getClassName());
            assertEquals(texts[mode], list.getStringExtra("SEARCH_TEXT"));
            assertEquals(mode, list.getIntExtra("SEARCH_ID", -1));
        }
        // list holds the distance-mode intent from the last pass, which carries the fixed
        // location.
        assertEquals(30.27, list.getDoubleExtra("LAT", 0), 1e-9);
        assertEquals(-97.74, list.getDoubleExtra("LNG", 0), 1e-9);
        home.findViewById(R.id.b_login).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void donateFromOlderHomeIsDeclinedWithTheGatewaysStatusAndMessage() {
        server.reply("/api/TSPPmtDetails", MERCHANT)
                .soap(PAY, "PayNowCardKeyed", gateway("Card declined", "Declined", "0"));
        HomeActivityBKP home = Robolectric.buildActivity(HomeActivityBKP.class,
                new Intent(app, HomeActivityBKP.class)).setup().get();
        home.findViewById(R.id.b_donate).performClick();
        // Built from the intent home started, so it gets whatever extras home put there.
        DonateActivity donate = Robolectric.buildActivity(DonateActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        EditText amount = field(donate, R.id.et_amount);
        int[] presets = {R.id.b_25, R.id.b_50, R.id.b_100, R.id.b_500};
        String[] sums = {"25.00", "50.00", "100.00", "500.00"};
        // Each preset button writes its sum with two decimals.
        for (int i = 0; i < presets.length; i++) {
            donate.findViewById(presets[i]).performClick();
            assertEquals(sums[i], amount.getText().toString());
        }
        amount.setText("1000.01");
        // 1000.01 is one cent over the limit, so the field shows an error as soon as it is typed.
        assertEquals("Max $1000.00", amount.getError().toString());
        // fill overwrites the amount with 50.00, which is what goes out as PayAmount.
        fill(donate);
        donate.findViewById(R.id.b_pay).performClick();

        String pay = server.body(PAY);
        for (String part : new String[]{"<CardNumber>4111111111111111</CardNumber>",
                "<CardExpMonth>12</CardExpMonth><CardExpYear>28</CardExpYear><PayAmount>50.00</PayAmount>",
                "<MerchantID>1001</MerchantID><Password>pw</Password>", "<UserID>7</UserID><CompanyID>3</CompanyID>",
                "<Latitude>30.27</Latitude><Longitude>-97.74</Longitude><MobileDeviceKey>DK</MobileDeviceKey>"}) {
            assertTrue(part, pay.contains(part));
        }
        // ProgressDialog is itself an AlertDialog, so the wait must skip it and end only on the
        // result dialog.
        LocalServer.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        // The title is the gateway's Status and the message its Message.
        assertEquals("Declined", shadowOf(failed).getTitle().toString());
        assertEquals("Card declined", shadowOf(failed).getMessage().toString());
        assertFalse(donate.isFinishing());
    }

    @Test
    public void checksFieldsInOrderExpiryLengthCardIconsAndClear() {
        DonateActivity donate = Robolectric.buildActivity(DonateActivity.class).setup().get();
        String[] toasts = {"Enter Amount", "Enter your email", "Enter your phone", "Enter your name",
                "Enter your address", "Enter your city", "Enter your state", "Enter your zip",
                "Enter Cardholder Name", "Enter Card Number", "Enter Card Expiry"};
        // Each pass clicks pay with fields i onward still empty; the toast and focus must name
        // field i, which is then filled, so the checks run in FIELDS order.
        for (int i = 0; i < FIELDS.length; i++) {
            donate.findViewById(R.id.b_pay).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertTrue(toasts[i], field(donate, FIELDS[i]).isFocused());
            field(donate, FIELDS[i]).setText(VALUES[i]);
        }
        // "128" has three characters and is refused although every other field is valid.
        field(donate, R.id.et_expirydate).setText("128");
        donate.findViewById(R.id.b_pay).performClick();
        assertEquals("Invalid Card Expiry Date", ShadowToast.getTextOfLatestToast());
        field(donate, R.id.et_expirydate).setText("1228");
        // With the expiry valid again, an amount over $1000.00 is refused and focus returns to the
        // amount.
        field(donate, R.id.et_amount).setText("1000.01");
        donate.findViewById(R.id.b_pay).performClick();
        assertEquals("Enter an amount up to $1000.00", ShadowToast.getTextOfLatestToast());
        assertTrue(field(donate, R.id.et_amount).isFocused());
        field(donate, R.id.et_amount).setText("50.00");

        // Number prefixes paired with the expected icon colour: 5 and 2 share one, as do 34 and
        // 37, and 30 and 6, while 4 and 9 each have their own.
        String[] starts = {"4", "5", "2", "34", "37", "30", "6", "9"};
        int[] colors = {0xFF1565C0, 0xFFEF6C00, 0xFFEF6C00, 0xFF2E7D32, 0xFF2E7D32, 0xFF6A1B9A,
                0xFF6A1B9A, 0xFF757575};
        for (int i = 0; i < starts.length; i++) {
            field(donate, R.id.et_cardnumber).setText(starts[i] + "111");
            assertEquals(starts[i], colors[i], cardColor(donate));
        }
        // Clearing empties only the card name, number, expiry and cvv; the amount stays 50.00.
        donate.findViewById(R.id.tv_clearcard).performClick();
        for (int id : new int[]{R.id.et_cardname, R.id.et_cardnumber, R.id.et_expirydate, R.id.et_cvv}) {
            assertEquals("", field(donate, id).getText().toString());
        }
        assertEquals("50.00", field(donate, R.id.et_amount).getText().toString());
    }

    @Test
    public void approvedPaymentSendsTheReceiptAndThanks() {
        server.reply("/api/TSPPmtDetails", MERCHANT)
                .soap(PAY, "PayNowCardKeyed", gateway("Success", "Approved", "T77"));
        DonateActivity donate = Robolectric.buildActivity(DonateActivity.class).setup().get();
        fill(donate);
        donate.findViewById(R.id.b_pay).performClick();
        // peek leaves the intent in place so it can be taken on the next line.
        LocalServer.until(() -> shadowOf(donate).peekNextStartedActivity() != null);
        Intent next = shadowOf(donate).getNextStartedActivity();
        assertEquals(ThankYouActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("PAYMENT SUCCESS", ShadowToast.getTextOfLatestToast());
        assertTrue(donate.isFinishing());
        // After approval the latest request on PAY is SendReceipt, with TranID T77 as PaymentId
        // and the email field as ToAddress.
        String receipt = server.body(PAY);
        assertTrue(receipt, receipt.contains("<SendReceipt xmlns=\"https://pay.example/\"><PaymentId>T77</PaymentId>"
                + "<UserID>7</UserID><Password>pw</Password><MobileDeviceKey>DK</MobileDeviceKey>"
                + "<ToAddress>d@x.org</ToAddress>"));
        ThankYouActivity thanks = Robolectric.buildActivity(ThankYouActivity.class, next).setup().get();
        // imageView1 closes the thank-you screen.
        thanks.findViewById(R.id.imageView1).performClick();
        assertTrue(thanks.isFinishing());
    }
}
