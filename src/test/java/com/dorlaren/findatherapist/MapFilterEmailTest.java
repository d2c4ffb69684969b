/*
 * Drives a city search through the map screen, the filter screens and the email form under
 * Robolectric, with LocalServer answering the backend calls. setUp serves a three-house reply for
 * the city search and gives the app a GPS fix. Each test starts at Home through searchDallas. It
 * then follows every screen change with next, which builds the started activity from the exact
 * Intent so its extras arrive. Replies come back asynchronously, so waits go through
 * LocalServer.until, which idles the main looper. tearDown closes the server, which also clears
 * the server.url property before the next test.
 */
package com.dorlaren.findatherapist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The results on a map, the filter, the email form. */
@RunWith(RobolectricTestRunner.class)
public class MapFilterEmailTest {

    /**
     * Robolectric's application, used here to grant permissions and to reach the location service.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built fresh in setUp with the search reply already registered; tests add further paths to it
     * before the screens that call them.
     */
    private LocalServer server;
    /**
     * Set by searchDallas, so that map() and the tests can read the activities the result list
     * starts.
     */
    private TherapistListActivity list;

    /**
     * SafehouseID is id + 100, so house(7, ...) carries "107", which the map shows as "SH-107
     * (7)". Latitude and Longitude are inserted unquoted, so a caller passes either a number or a
     * quoted "NULL" string.
     */
    private static String house(int id, String lat, String lng, String phone) {
        return "{\"ID\":" + id + ",\"SafehouseID\":\"" + (id + 100) + "\",\"City\":\"Dallas\",\"State\":\"Texas\","
                + "\"County\":\"Dallas\",\"Zip\":\"75201\",\"NoOfbeds\":\"4\",\"BedsAvailability\":\"Yes\","
                + "\"AgesServed\":\"18+\",\"GenderServed\":\"Female\",\"ServiceType\":\"Residential\","
                + "\"Latitude\":" + lat + ",\"Longitude\":" + lng + ",\"Phoneno\":\"" + phone + "\"}";
    }

    @Before
    public void setUp() throws Exception {
        // The mix is deliberate: house 7 has coordinates and a phone, house 8 has coordinates but
        // a "NULL" phone, and house 9 has "NULL" coordinates. The map tests depend on this to get
        // two markers, one of them with no phone.
        server = new LocalServer().reply("/api/SearchBySafehouseCityCounty", "{\"SearchDetails\":["
                + house(7, "32.7767", "-96.797", "(214) 555-0101") + "," + house(8, "32.75", "-97.33", "NULL")
                + "," + house(9, "\"NULL\"", "\"NULL\"", "817-555-0103") + "]}");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The fix at 32.5, -96.5 becomes the saddr of the route URL checked in the map test.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.5);
        fix.setLongitude(-96.5);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The provider must be enabled as well as given a last known fix.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /**
     * Takes the Intent that from started last and checks it targets type. It then builds and sets
     * up type with that Intent. If nothing was started, getComponent on the null Intent throws,
     * failing the test.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Home, a city search for Dallas, and the result list once the reply is shown. */
    private TherapistListActivity searchDallas() {
        // The tab is left as it is, so the search runs as a city or county search against the
        // registered path.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((EditText) home.findViewById(R.id.et_hSearch)).setText("Dallas");
        home.findViewById(R.id.b_hSearch).performClick();
        list = next(home, TherapistListActivity.class);
        ListView rows = list.findViewById(R.id.lv_therapistlist);
        // The adapter is only set once the reply has been parsed, so the wait ends when the rows
        // exist.
        LocalServer.until(() -> rows.getAdapter() != null);
        return list;
    }

    /**
     * Searches first, because the map button lives on the result list.
     */
    private MultiTherapistsMapActivity map() {
        searchDallas().findViewById(R.id.b_map).performClick();
        return next(list, MultiTherapistsMapActivity.class);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String subtitle(ListView rows, int position) {
        // The row view is built straight from the adapter, so this works even when the ListView
        // has not been laid out.
        return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(R.id.subtitle)).getText().toString();
    }

    @Test
    public void mapButtonPlotsTheResultsWithTheirActions() {
        MultiTherapistsMapActivity map = map();
        assertEquals("Search results for 'Dallas'", text(map, R.id.tv_search_result_text));
        LinearLayout markers = map.findViewById(R.id.map);
        // House 9's quoted "NULL" coordinates leave it off the map, so only houses 7 and 8 become
        // markers.
        assertEquals(2, markers.getChildCount()); // SH-109 has no coordinates
        assertEquals("SH-107 (7)", ((TextView) markers.getChildAt(0)).getText().toString());
        assertEquals("SH-108 (8)", ((TextView) markers.getChildAt(1)).getText().toString());

        // Tapping a marker selects that house and makes the action panel visible. The call, email
        // and route buttons below act on house 7.
        markers.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, map.findViewById(R.id.relativeLayout3).getVisibility());
        map.findViewById(R.id.b_call).performClick();
        // The dialog shows house 7's phone with its spaces, brackets and dash removed.
        assertEquals("Calling 2145550101", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        map.findViewById(R.id.b_email).performClick();
        next(map, EmailActivity.class);
        map.findViewById(R.id.b_route).performClick();
        // The route URL uses the GPS fix from setUp as the start and house 7's coordinates as the
        // destination.
        assertEquals("http://maps.google.com/maps?saddr=32.5,-96.5&daddr=32.7767,-96.797&mode=driving",
                shadowOf(map).getNextStartedActivity().getDataString());

        // The back image closes both the map and the result list under it.
        map.findViewById(R.id.imageView1).performClick();
        assertTrue(map.isFinishing());
        assertTrue(list.isFinishing());
    }

    @Test
    public void mapWithoutPhoneOrRouteSaysSo() {
        MultiTherapistsMapActivity map = map();
        ((LinearLayout) map.findViewById(R.id.map)).getChildAt(1).performClick();
        map.findViewById(R.id.b_call).performClick();
        assertEquals("Sorry, Phone number is not available.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // With activity checking on, Robolectric throws ActivityNotFoundException for an Intent no
        // activity resolves, so the route start fails and a toast appears instead.
        shadowOf(app).checkActivities(true); // no maps app to take the route
        map.findViewById(R.id.b_route).performClick();
        assertEquals("Route is not available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filterRowShowsTheChoiceAndClearFiltersResetsIt() {
        searchDallas().findViewById(R.id.iv_filter).performClick();
        FilterActivity filter = next(list, FilterActivity.class);
        ListView rows = filter.findViewById(R.id.listview);
        // There are four filter rows, each showing "All" until something is chosen.
        assertEquals(4, rows.getAdapter().getCount());
        assertEquals("All", subtitle(rows, 0));

        // Row 0 starts the chooser for a result. Robolectric does not run it by itself, so the
        // test builds it from the started Intent.
        rows.performItemClick(null, 0, 0);
        Intent opened = shadowOf(filter).getNextStartedActivityForResult().intent;
        CheckBoxListActivity choose = Robolectric.buildActivity(CheckBoxListActivity.class, opened).setup().get();
        assertEquals("Treatment Programs", text(choose, R.id.tv_title));
        ListView items = choose.findViewById(R.id.listView);
        items.performItemClick(null, 1, 1);
        items.performItemClick(null, 4, 4);
        // Two items are ticked (positions 1 and 4); the test then clears them and ticks them again
        // to show that clearing resets the count.
        assertEquals("2 selected", text(choose, R.id.tv_selectedcount));
        choose.findViewById(R.id.b_clear).performClick();
        assertEquals("0 selected", text(choose, R.id.tv_selectedcount));
        items.performItemClick(null, 1, 1);
        items.performItemClick(null, 4, 4);
        choose.findViewById(R.id.b_done).performClick();
        assertTrue(choose.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        // The chooser's result is handed back by hand, since the two activities are separate
        // Robolectric builds.
        shadowOf(filter).receiveResult(opened, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        // The chosen labels are joined with ", " on the row they belong to; row 1 keeps "All".
        assertEquals("Addiction, Christian Rehab", subtitle(rows, 0));
        assertEquals("All", subtitle(rows, 1));

        filter.findViewById(R.id.b_clear).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to clear the filters?", shadowOf(confirm).getMessage().toString());
        // Dialog button clicks are delivered through the main looper, so the looper is idled
        // before the row is read again.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("All", subtitle(rows, 0));
    }

    /**
     * Sets name and email as given and fixed values for phone, subject and message, then presses
     * send. It returns the form so a test can chain calls.
     */
    private static EmailActivity fill(EmailActivity form, String name, String email) {
        ((EditText) form.findViewById(R.id.et_yName)).setText(name);
        ((EditText) form.findViewById(R.id.et_yEmail)).setText(email);
        ((EditText) form.findViewById(R.id.et_yPhone)).setText("555");
        ((EditText) form.findViewById(R.id.et_subject)).setText("Beds");
        ((EditText) form.findViewById(R.id.et_message)).setText("Any free?");
        form.findViewById(R.id.b_send).performClick();
        return form;
    }

    @Test
    public void detailsEmailIconSendsTheForm() {
        // The email reply is registered before the search so that the send succeeds.
        server.reply("/api/Email", "{\"Status\":true}");
        ((ListView) searchDallas().findViewById(R.id.lv_therapistlist)).performItemClick(null, 0, 0);
        TherapistDetailsActivity details = next(list, TherapistDetailsActivity.class);
        details.findViewById(R.id.b_email).performClick();
        EmailActivity form = fill(next(details, EmailActivity.class), "Ann", "ann@example.org");
        // The body carries each field as a "Label : value" line. The \\n in the Java literal
        // matches a backslash followed by n, the newline as it is escaped inside JSON text.
        assertTrue(server.body("/api/Email").contains(
                "Name : Ann\\nEmail : ann@example.org\\nPhone : 555\\nSubject : Beds\\nContent : Any free?\\n"));
        // The form closes only after the success reply, so the test waits for that.
        LocalServer.until(form::isFinishing);
        assertEquals("Mail sent Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emailFormStopsAtTheFirstEmptyFieldAndReportsAFailure() {
        EmailActivity form = fill(Robolectric.buildActivity(EmailActivity.class).setup().get(), "Ann", "");
        // Validation stops at the empty email field, shows its toast and moves focus to that
        // field.
        assertEquals("Enter your email", ShadowToast.getTextOfLatestToast());
        assertTrue(form.findViewById(R.id.et_yEmail).isFocused());

        // An error reply (404 here) has no body; then a false status.
        fill(form, "Ann", "ann@example.org");
        // No /api/Email reply is registered yet, so the server answers 404.
        LocalServer.until(() -> "Email sending failed".equals(ShadowToast.getTextOfLatestToast()));
        // Clears the earlier toast so the next wait cannot pass on the first failure.
        ShadowToast.reset();
        server.reply("/api/Email", "{\"Status\":false}");
        fill(form, "Ann", "ann@example.org");
        LocalServer.until(() -> "Email sending failed".equals(ShadowToast.getTextOfLatestToast()));
        // After a false status the form stays open.
        assertFalse(form.isFinishing());
    }
}
