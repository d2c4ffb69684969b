/*
 * Drives the login, logout, account-type chooser, three registration forms and the older SOAP form
 * under Robolectric, against a LocalServer that is created before each test and closed after it.
 * Each test registers canned replies with reply or soap before the screen that calls the server is
 * opened or clicked, then reads the request that arrived with body. Replies are handled
 * asynchronously, so steps that depend on them wait through LocalServer.until on a toast, on
 * isFinishing or on a loaded adapter instead of asserting at once. Login results are checked in
 * the default SharedPreferences, which the home screen reads to switch between its logged-in and
 * logged-out views.
 */
package com.dorlaren.findatherapist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in, log out, choose an account type, the three forms and the older form. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Two states with Ids 5 and 9; the forms list them after a "Select State" placeholder, so
     * spinner row 1 sends StateId 5, row 2 sends 9 and row 0 sends -1.
     */
    private static final String STATES = "{\"States\":[{\"Id\":5,\"Name\":\"Alabama\"},{\"Id\":9,\"Name\":\"Texas\"}]}";
    /**
     * Each test gets its own server instance, so canned replies and recorded bodies are set up
     * afresh.
     */
    private LocalServer server;

    @Before
    public void start() throws Exception {
        server = new LocalServer();
    }

    @After
    public void stop() throws Exception {
        server.close();
    }

    /**
     * These are the preferences the screens write on login and read on start, so tests both seed
     * and check login state through them.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Clicks the view and builds the activity it starts, from that very intent. */
    private static <T extends Activity> T open(Activity from, int button, Class<T> type) {
        from.findViewById(button).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        // When the click started nothing, next is null and the test fails here rather than later.
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Building from the captured intent carries its extras into the new screen, and setup
        // takes it through create, start and resume.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static void type(Activity a, int field, String text) {
        ((EditText) a.findViewById(field)).setText(text);
    }

    /**
     * Waits until the newest toast equals the expected text; this covers checks made on the spot
     * and ones that need a server reply first, but a stale toast with the same text would end the
     * wait at once.
     */
    private static void click(Activity a, int button, String toast) {
        a.findViewById(button).performClick();
        LocalServer.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private LoginActivity loginFromHome(HomeActivity home) {
        return open(home, R.id.b_login, LoginActivity.class);
    }

    @Test
    public void logInWithCodeThenHomeShowsUser() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        LoginActivity login = loginFromHome(home);
        // pause().stop() sends home to the background, as when login covers it, so that
        // restart().resume() below takes it back through its restart and resume callbacks after
        // the login.
        controller.pause().stop();
        // Both replies exist before any click: the first answers the code request, the second the
        // login with the ids that end up in the preferences.
        server.reply("/api/Login_OTP", "{\"Status\":true}")
                .reply("/api/login", "{\"Status\":true,\"UserId\":7,\"Usertype\":2,\"CompanyId\":42}");
        type(login, R.id.et_mobile, "5551234567");
        click(login, R.id.b_sendotp, "Code sent to your mobile number");
        assertTrue(server.body("/api/Login_OTP").contains("\"Mobile_Number\":\"5551234567\""));
        type(login, R.id.et_otp, "123456");
        login.findViewById(R.id.b_login).performClick();
        // Login finishes itself only after a Status true reply, so waiting on isFinishing also
        // orders the preference checks after that reply was handled.
        LocalServer.until(login::isFinishing);
        assertTrue(server.body("/api/login").contains("\"OTP\":\"123456\""));
        assertTrue(prefs().getBoolean("LOGIN", false));
        assertEquals(7, prefs().getInt("UserId", 0));
        assertEquals(2, prefs().getInt("Usertype", 0));
        // The reply's CompanyId is stored under SafehouseId, here 42.
        assertEquals(42, prefs().getInt("SafehouseId", 0));

        controller.restart().resume();
        assertEquals("Logout", ((Button) home.findViewById(R.id.b_login)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.b_addvictim).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.menu).getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED,
                ((DrawerLayout) home.findViewById(R.id.drawer_layout)).getDrawerLockMode(Gravity.LEFT));
        // Usertype 2 gives the "Safehouse user" description; logOutAfterConfirmation shows that 4
        // gives "Law enforcement user".
        assertEquals("Safehouse user", ((TextView) home.findViewById(R.id.tv_description)).getText().toString());
    }

    @Test
    public void logInRefusesUnknownNumberAndWrongCode() {
        LoginActivity login = loginFromHome(Robolectric.buildActivity(HomeActivity.class).setup().get());
        // Status false for both calls makes each server step fail, so the toasts trace the checks
        // in order: empty number, unregistered number, empty code, wrong code.
        server.reply("/api/Login_OTP", "{\"Status\":false}").reply("/api/login", "{\"Status\":false}");
        click(login, R.id.b_login, "Please enter mobile number");
        type(login, R.id.et_mobile, "5550000000");
        click(login, R.id.b_sendotp, "Mobile number is not registered");
        click(login, R.id.b_login, "Please enter code");
        type(login, R.id.et_otp, "000000");
        click(login, R.id.b_login, "Invalid code");
        // No step succeeded, so login stays open and LOGIN stays unset.
        assertFalse(login.isFinishing());
        assertFalse(prefs().getBoolean("LOGIN", false));
    }

    @Test
    public void logOutAfterConfirmation() {
        // commit writes synchronously, so the home built next already starts as a logged-in user
        // of type 4.
        prefs().edit().putBoolean("LOGIN", true).putInt("Usertype", 4).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("Law enforcement user", ((TextView) home.findViewById(R.id.tv_description)).getText().toString());
        home.findViewById(R.id.b_login).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Logout happens only through the dialog's positive button.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs whatever the click posted to the main looper before the results are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // With a default of true, this passes only if LOGIN was actually stored as false.
        assertFalse(prefs().getBoolean("LOGIN", true));
        assertEquals("Logout Success !!!", ShadowToast.getTextOfLatestToast());
        assertEquals("Login / Register", ((Button) home.findViewById(R.id.b_login)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.b_addvictim).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.menu).getVisibility());
    }

    /**
     * Reaches the chooser the way a user does, from home through login's register link.
     */
    private SelectUsertypeActivity chooser() {
        LoginActivity login = loginFromHome(Robolectric.buildActivity(HomeActivity.class).setup().get());
        return open(login, R.id.tv_register, SelectUsertypeActivity.class);
    }

    @Test
    public void chooserOpensTheThreeForms() {
        SelectUsertypeActivity chooser = chooser();
        open(chooser, R.id.b_registersh, SHRegistrationActivity.class);
        open(chooser, R.id.b_registerfbi, FBIRegistrationActivity.class);
        open(chooser, R.id.b_registerprovider, ProviderRegistrationActivity.class);
        // imageView1 closes the chooser.
        chooser.findViewById(R.id.imageView1).performClick();
        assertTrue(chooser.isFinishing());
    }

    /** Waits for the states, picks a row, sends the form and returns the api/Register body. */
    private String register(SelectUsertypeActivity chooser, Activity form, int row) {
        Spinner state = form.findViewById(R.id.sp_state);
        // The spinner gets its adapter once the states reply is handled, so this waits for it
        // before reading rows.
        LocalServer.until(() -> state.getAdapter() != null);
        // The two states from STATES plus the placeholder give 3 rows.
        assertEquals(3, state.getAdapter().getCount());
        assertEquals("Select State", state.getAdapter().getItem(0));
        state.setSelection(row);
        form.findViewById(R.id.b_register).performClick();
        // A successful registration finishes the form, starts the success screen and also finishes
        // the chooser beneath it.
        LocalServer.until(form::isFinishing);
        assertEquals(SuccessActivity.class.getName(),
                shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertTrue(chooser.isFinishing());
        return server.body("/api/Register");
    }

    private Activity personForm(SelectUsertypeActivity chooser, int button, Class<? extends Activity> type) {
        // The form loads states as it opens, so both replies must exist before open is called.
        server.reply("/api/State", STATES).reply("/api/Register", "{\"Status\":true}");
        Activity form = open(chooser, button, type);
        type(form, R.id.et_name, "Ann Lee");
        type(form, R.id.et_email, "ann@example.org");
        type(form, R.id.et_mobile, "5551234567");
        return form;
    }

    @Test
    public void registerSafehouse() {
        server.reply("/api/State", STATES).reply("/api/Register", "{\"Status\":true}");
        SelectUsertypeActivity chooser = chooser();
        Activity form = open(chooser, R.id.b_registersh, SHRegistrationActivity.class);
        type(form, R.id.et_agencyname, "Hope House");
        type(form, R.id.et_agencyphone, "5551234567");
        type(form, R.id.et_email, "hope@example.org");
        type(form, R.id.et_agencyFEIN, "12-3456789");
        type(form, R.id.et_shid, "77");
        type(form, R.id.et_executive_name, "Dee");
        // Row 2 is Texas, so StateId is "9".
        String body = register(chooser, form, 2);
        // StateId and Id go as strings while Usertype is a number; et_shid becomes Id and the
        // agency fields sit in a nested Safehouse object.
        assertTrue(body, body.contains("\"Usertype\":2") && body.contains("\"StateId\":\"9\"")
                && body.contains("\"Id\":\"77\"") && body.contains("\"Name\":\"Hope House\"")
                && body.contains("\"FEIN_Number\":\"12-3456789\"") && body.contains("\"Safehouse\":{"));
        assertTrue(body, body.contains("\"ExecutiveDirector_Name\":\"Dee\""));
    }

    @Test
    public void registerLawEnforcement() {
        SelectUsertypeActivity chooser = chooser();
        // Row 1 picks Alabama, so StateId is "5", and this form sends Usertype 4.
        String body = register(chooser, personForm(chooser, R.id.b_registerfbi, FBIRegistrationActivity.class), 1);
        assertTrue(body, body.contains("\"Usertype\":4") && body.contains("\"StateId\":\"5\"")
                && body.contains("\"Mobile_Number\":\"5551234567\""));
    }

    @Test
    public void registerProviderWithoutState() {
        SelectUsertypeActivity chooser = chooser();
        // Row 0 is the placeholder, yet the provider form still registers, with StateId "-1" and
        // Usertype 5.
        String body = register(chooser, personForm(chooser, R.id.b_registerprovider, ProviderRegistrationActivity.class), 0);
        assertTrue(body, body.contains("\"Usertype\":5") && body.contains("\"StateId\":\"-1\"")
                && body.contains("\"Email\":\"ann@example.org\""));
    }

    @Test
    public void refusedOrFailedRegistrationKeepsTheForm() {
        // Only the states reply is shared; the register reply is replaced in each pass.
        server.reply("/api/State", STATES);
        for (Class<? extends Activity> type : java.util.Arrays.asList(SHRegistrationActivity.class,
                FBIRegistrationActivity.class, ProviderRegistrationActivity.class)) {
            // Each of the three forms is tried with a null reply and with a Status false reply,
            // six runs in all, and each must end in the same toast.
            for (String reply : new String[]{null, "{\"Status\":false}"}) {
                server.reply("/api/Register", reply);
                // Built directly, without the chooser, so only the form itself is checked for
                // finishing.
                Activity form = Robolectric.buildActivity(type).setup().get();
                // The forms have different fields, so only ids a form has are filled; every field
                // but email gets the ten-digit number, which passes each form's checks.
                for (int field : new int[]{R.id.et_agencyname, R.id.et_name, R.id.et_agencyphone,
                        R.id.et_mobile, R.id.et_email, R.id.et_agencyFEIN}) {
                    if (form.findViewById(field) != null) {
                        type(form, field, field == R.id.et_email ? "ann@example.org" : "5551234567");
                    }
                }
                // Clears the previous pass's "Registration failed" toast, which would otherwise
                // end the wait in click at once.
                ShadowToast.reset();
                click(form, R.id.b_register, "Registration failed");
                assertFalse(form.isFinishing());
                // Failure starts no success screen.
                assertEquals(null, shadowOf(form).getNextStartedActivity());
            }
        }
    }

    @Test
    public void formsRefuseFirstMissingFieldAndNonTenCharacterNumber() {
        Activity sh = Robolectric.buildActivity(SHRegistrationActivity.class).setup().get();
        // On an empty safehouse form, agency name is the first field refused.
        click(sh, R.id.b_register, "Please enter agency name");
        type(sh, R.id.et_agencyname, "Hope House");
        // "555-123-4567" has 12 characters, so it is refused although it holds ten digits.
        type(sh, R.id.et_agencyphone, "555-123-4567");
        click(sh, R.id.b_register, "Please enter 10 digits");
        for (Class<? extends Activity> type : java.util.Arrays.asList(FBIRegistrationActivity.class, ProviderRegistrationActivity.class)) {
            Activity form = Robolectric.buildActivity(type).setup().get();
            click(form, R.id.b_register, "Please enter name");
            type(form, R.id.et_name, "Ann Lee");
            type(form, R.id.et_email, "ann@example.org");
            // Nine digits, one short of the required ten.
            type(form, R.id.et_mobile, "555123456");
            click(form, R.id.b_register, "Please enter 10 digits");
            assertFalse(form.isFinishing());
        }
    }

    private RegistrationActivity olderForm(String reply) {
        // The older form posts the FASH_InsertRegDetails action over SOAP to this path, and the
        // reply text decides the outcome.
        server.soap("/service/service_v1.asmx", "FASH_InsertRegDetails", reply);
        RegistrationActivity form = Robolectric.buildActivity(RegistrationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegistrationActivity.class)).setup().get();
        type(form, R.id.et_userName, "bob");
        type(form, R.id.et_email, "bob@example.org");
        type(form, R.id.et_phone, "5551234567");
        type(form, R.id.et_paswrd, "s3cret");
        // The confirm-password field stays empty so each test sets it itself.
        return form;
    }

    @Test
    public void olderFormRegistersOverSoap() {
        // "Inserted" is the reply that counts as success.
        RegistrationActivity form = olderForm("Inserted");
        type(form, R.id.et_paswrd1, "s3cret");
        click(form, R.id.b_register, "Registered Successfully");
        assertTrue(form.isFinishing());
        assertTrue(WebserviceMethods.URL.startsWith("https://"));
        String body = server.body("/service/service_v1.asmx");
        // The fields go in the order user name, email, phone, password inside the action element.
        assertTrue(body, body.contains("<FASH_InsertRegDetails xmlns=\"http://tempuri.org/\"><UserName>bob</UserName>"
                + "<Email>bob@example.org</Email><Phone>5551234567</Phone><Password>s3cret</Password>"));
    }

    @Test
    public void olderFormRefusesMismatchAndShowsServerMessage() {
        RegistrationActivity form = olderForm("Email already exists");
        // A blank user name is refused before the passwords are compared.
        type(form, R.id.et_userName, "");
        click(form, R.id.b_register, "Enter User Name");
        type(form, R.id.et_userName, "bob");
        type(form, R.id.et_paswrd1, "other");
        click(form, R.id.b_register, "Password does not match");
        type(form, R.id.et_paswrd1, "s3cret");
        // A reply other than "Inserted" is shown as the toast, here "Email already exists", and
        // the form stays open.
        click(form, R.id.b_register, "Email already exists");
        assertFalse(form.isFinishing());
    }
}
