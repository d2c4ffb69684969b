/*
 * Tests the three Home searches (city or county, safehouse id and distance), how the result rows
 * render, the details screen and the call buttons. FixedGeocoder replaces every Geocoder with one
 * that answers a fixed address list, which setUp resets so one test's address cannot leak into the
 * next. The search helper picks a tab, types the text and taps search. It then builds the list
 * from the started Intent and waits until rows or the no-data image appear. LocalServer answers
 * each request path. Most tests use TWO, whose second record carries "NULL" values that the
 * screens show as N/A.
 */
package com.dorlaren.findatherapist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The three searches from Home, the result list, the details screen and the call. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchTest.FixedGeocoder.class)
public class SearchTest {

    /** The app builds its own Geocoder, so the reverse-geocoded address is set for every one. */
    @Implements(Geocoder.class)
    public static class FixedGeocoder {
        /**
         * The field is static, so it is shared by every shadowed Geocoder. Tests set it before the
         * screen asks for an address.
         */
        static List<Address> result = Collections.emptyList();

        /**
         * Reports a geocoder as available.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Ignores the coordinates and the limit; every lookup answers the same list.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            return result;
        }
    }

    /**
     * Two records. The second has "NULL" State and GenderServed, which rows and details show as
     * "N/A", and it has no Latitude or Longitude.
     */
    private static final String TWO = "{\"SearchDetails\":["
            + "{\"ID\":101,\"SafehouseID\":101,\"City\":\"Dallas\",\"County\":\"Dallas\",\"State\":\"Texas\","
            + "\"Zip\":\"75201\",\"NoOfbeds\":\"12\",\"BedsAvailability\":\"Yes\",\"AgesServed\":\"12-17\","
            + "\"GenderServed\":\"Female\",\"ServiceType\":\"Residential\"},"
            + "{\"ID\":102,\"SafehouseID\":102,\"City\":\"Fort Worth\",\"County\":\"Tarrant\",\"State\":\"NULL\","
            + "\"Zip\":\"76102\",\"NoOfbeds\":\"8\",\"BedsAvailability\":\"No\",\"AgesServed\":\"18-24\","
            + "\"GenderServed\":\"NULL\",\"ServiceType\":\"Transitional\"}]}";

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        // Resets the shared geocoder answer so it does not carry over from an earlier test.
        FixedGeocoder.result = Collections.emptyList();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Picks a tab (0: as it is), types the text, taps the search icon; null when nothing started. */
    private static TherapistListActivity search(HomeActivity home, int tab, String text) {
        // Tab 0 keeps the current tab; the distance test uses it after the distance tab is already
        // chosen.
        if (tab != 0) {
            home.findViewById(tab).performClick();
        }
        // Runs anything the tab click posted before the text is typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) home.findViewById(R.id.et_hSearch)).setText(text);
        home.findViewById(R.id.b_hSearch).performClick();
        // A null Intent means Home refused to search, for example because the field was empty,
        // there was no network or there was no fix.
        Intent next = shadowOf(home).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        TherapistListActivity list = Robolectric.buildActivity(TherapistListActivity.class, next).setup().get();
        ListView rows = list.findViewById(R.id.lv_therapistlist);
        // The wait ends on either outcome: at least one laid-out row, or the visible no-data image
        // for an empty reply.
        LocalServer.until(() -> rows.getChildCount() > 0
                || list.findViewById(R.id.iv_nodata).getVisibility() == View.VISIBLE);
        return list;
    }

    /**
     * The View overload reads a field inside a row; the Activity overload below searches the whole
     * window.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static View row(TherapistListActivity list, int i) {
        // getChildAt returns only laid-out children, so the helper is used after the wait in
        // search.
        return ((ListView) list.findViewById(R.id.lv_therapistlist)).getChildAt(i);
    }

    /**
     * Stores only the login flag and the user type; the tests below show type 2 and type 4
     * behaving differently.
     */
    private void login(int usertype) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("LOGIN", true).putInt("Usertype", usertype).commit();
    }

    @Test
    public void cityOrCountySearchListsEveryMatch() {
        server.reply("/api/SearchBySafehouseCityCounty", TWO);
        TherapistListActivity list = search(home(), R.id.b_h_city_zip, "Tarrant");
        // request matches the path without its query, so the full path can then be compared, query
        // included.
        assertEquals("/api/SearchBySafehouseCityCounty?SearchText=Tarrant",
                server.request("/api/SearchBySafehouseCityCounty").getPath());
        assertEquals("SafeHouses in 'Tarrant'", text(list, R.id.tv_search_result_text));
        assertEquals(2, ((ListView) list.findViewById(R.id.lv_therapistlist)).getCount());
        assertEquals("SH-101", text(row(list, 0), R.id.tv_therapistname));
        // The address reads City, State, County; the zip is added only for a logged-in type 4
        // user.
        assertEquals("Dallas, Texas, Dallas", text(row(list, 0), R.id.tv_address));
        assertEquals("No. of beds : 12, Gender : Female", text(row(list, 0), R.id.tv_description));
        assertEquals("Availability : Yes", text(row(list, 0), R.id.tv_availability));
        assertEquals("SH-102", text(row(list, 1), R.id.tv_therapistname));
        // The "NULL" State is shown as N/A in its place.
        assertEquals("Fort Worth, N/A, Tarrant", text(row(list, 1), R.id.tv_address));
        assertEquals("No. of beds : 8, Gender : N/A", text(row(list, 1), R.id.tv_description));
    }

    @Test
    public void emptyFieldNoMatchAndNoNetwork() {
        HomeActivity home = home();
        // An empty field starts nothing, so search returns null and only the toast remains.
        assertNull(search(home, R.id.b_h_city_zip, ""));
        assertEquals("Search Field is empty", ShadowToast.getTextOfLatestToast());

        // An empty SearchDetails array leads to the no-data image rather than rows.
        server.reply("/api/SearchBySafehouseCityCounty", "{\"SearchDetails\":[]}");
        TherapistListActivity list = search(home, R.id.b_h_city_zip, "Nowhere");
        assertEquals(View.VISIBLE, list.findViewById(R.id.iv_nodata).getVisibility());

        // A null active network makes Home stop before searching.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(search(home, R.id.b_h_city_zip, "Dallas"));
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void zipShownOnlyToLoggedInLawEnforcement() {
        server.reply("/api/SearchBySafehouseCityCounty", TWO);
        login(2);
        assertEquals("Dallas, Texas, Dallas", text(row(search(home(), R.id.b_h_city_zip, "Dallas"), 0), R.id.tv_address));
        login(4);
        // Type 4 gets the zip appended, e.g. "..., 75201"; type 2 above does not.
        assertEquals("Dallas, Texas, Dallas, 75201", text(row(search(home(), R.id.b_h_city_zip, "Dallas"), 0), R.id.tv_address));
    }

    @Test
    public void safehouseIdSearchListsTheServersMatch() {
        // The greedy pattern matches from the second record's opening through the last "]" and
        // replaces it with "]". This leaves a one-record array followed by the closing "}".
        server.reply("/api/SearchBySafehouseId", TWO.replaceFirst(",\\{\"ID\":102.*]", "]"));
        TherapistListActivity list = search(home(), R.id.b_h_safehouseid, "101");
        assertEquals("/api/SearchBySafehouseId?SafehouseId=101", server.request("/api/SearchBySafehouseId").getPath());
        // The double space is part of the expected title.
        assertEquals("SafeHouses ID  '101'", text(list, R.id.tv_search_result_text));
        assertEquals(1, ((ListView) list.findViewById(R.id.lv_therapistlist)).getCount());
        assertEquals("SH-101", text(row(list, 0), R.id.tv_therapistname));
    }

    @Test
    public void distanceSearchSendsTheFixAndMiles() {
        // The fix at 32.75, -97.25 must reach the request unchanged, as the path check below
        // shows.
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.75);
        fix.setLongitude(-97.25);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.ENGLISH);
        address.setPostalCode("76102");
        address.setLocality("Fort Worth");
        address.setAdminArea("Texas");
        // The geocoder's postal code, locality and admin area make up the location label.
        FixedGeocoder.result = Collections.singletonList(address);
        server.reply("/api/SearchBySafehouseLat/Lon", TWO);

        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        home.findViewById(R.id.b_h_distance).performClick();
        // Without the permission, the distance tab asks for fine location first.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant is made in the shadow, and then the result callback is called by hand, since
        // nothing else delivers it here.
        home.onRequestPermissionsResult(HomeActivity.MY_PERMISSIONS_REQUEST_LOCATION,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The label changes once the fix has been reverse-geocoded, so the test waits for its
        // "Your" prefix.
        LocalServer.until(() -> text(home, R.id.tv_location1).startsWith("Your"));
        assertEquals("Your Location is 76102, Fort Worth, Texas", text(home, R.id.tv_location1));

        // The typed "25" is the mile radius and is sent as Miles.
        TherapistListActivity list = search(home, 0, "25");
        assertEquals("/api/SearchBySafehouseLat/Lon?Latitude=32.75&Longitude=-97.25&Miles=25",
                server.request("/api/SearchBySafehouseLat/Lon").getPath());
        assertEquals("SafeHouses around  '25' Miles", text(list, R.id.tv_search_result_text));
        assertEquals(2, ((ListView) list.findViewById(R.id.lv_therapistlist)).getCount());

        // Pausing must remove every location update listener Home registered.
        controller.pause();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void distanceWithoutFixOrWithGpsOff() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        HomeActivity home = home();
        // The permission is granted but there is no last known fix, so no search starts.
        assertNull(search(home, R.id.b_h_distance, "25"));
        assertEquals("Unable to access your current location", ShadowToast.getTextOfLatestToast());

        // With location off, the distance tab offers a dialog to turn GPS on.
        shadowOf(lm).setLocationEnabled(false);
        home.findViewById(R.id.b_h_distance).performClick();
        assertEquals("GPS is disabled in your device. Would you like to enable it?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void rowOpensDetails() {
        server.reply("/api/SearchBySafehouseCityCounty", TWO);
        TherapistListActivity list = search(home(), R.id.b_h_city_zip, "Tarrant");
        ListView rows = list.findViewById(R.id.lv_therapistlist);
        // Row 1 is the second record, so the details below show SH-102 with its N/A fields.
        rows.performItemClick(row(list, 1), 1, 1);
        Intent next = shadowOf(list).getNextStartedActivity();

        TherapistDetailsActivity details = Robolectric.buildActivity(TherapistDetailsActivity.class, next).setup().get();
        assertEquals("SH-102", text(details, R.id.lv_line1));
        assertEquals("Fort Worth, N/A, Tarrant", text(details, R.id.lv_line2));
        assertEquals("No", text(details, R.id.tv_bedavailability));
        assertEquals("8", text(details, R.id.tv_numberofbeds));
        assertEquals("18-24", text(details, R.id.tv_agesserved));
        assertEquals("N/A", text(details, R.id.tv_genderserved));
        assertEquals("Transitional", text(details, R.id.tv_servicetype));
        // Add victim is hidden for a visitor who is not logged in.
        assertEquals(View.INVISIBLE, details.findViewById(R.id.b_addvictim).getVisibility());
        details.findViewById(R.id.b_email).performClick();
        assertEquals(EmailActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());

        login(4);
        // Rebuilt from the same Intent after login(4); add victim is now visible.
        details = Robolectric.buildActivity(TherapistDetailsActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, details.findViewById(R.id.b_addvictim).getVisibility());
    }

    @Test
    public void phoneIconsAskForCallPermissionThenCall() {
        server.reply("/api/SearchBySafehouseCityCounty", TWO);
        TherapistListActivity list = search(home(), R.id.b_h_city_zip, "Dallas");
        row(list, 0).findViewById(R.id.iv_call).performClick();
        // Without CALL_PHONE, a tap requests it instead of dialing.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(list).getLastRequestedPermission().requestedPermissions[0]);
        // Clears the queue so the later getNextStartedActivity sees only starts from after the
        // grant.
        shadowOf(list).clearNextStartedActivities();

        ((ListView) list.findViewById(R.id.lv_therapistlist)).performItemClick(row(list, 0), 0, 0);
        TherapistDetailsActivity details = Robolectric.buildActivity(TherapistDetailsActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        details.findViewById(R.id.b_call).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(details).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(details).clearNextStartedActivities();

        // Once the permission is granted, both icons start ACTION_CALL at once. The row and the
        // details screen dial the different tel Uris asserted below.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        row(list, 0).findViewById(R.id.iv_call).performClick();
        Intent call = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:5550100199"), call.getData());
        details.findViewById(R.id.b_call).performClick();
        call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:15555550100"), call.getData());
    }
}
