/*
 * Exercises the victim screens against a LocalServer that is given canned replies per API path and
 * reports the requests it received. setUp stores a logged-in user 11 of type 2 in safehouse 7 and
 * clears the two static refresh flags. Each test registers replies and opens a screen, either
 * directly or through Home's button or drawer. It then waits for the count text and checks request
 * bodies or query strings, row texts, and what a click starts, toasts or finishes. Two tests keep
 * an ActivityController so that pause and resume can trigger the reload a finished child screen
 * asks for.
 */
package com.dorlaren.findatherapist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** Victims, from Home's add button and drawer (logged-in safehouse user 11 of SH 7). */
@RunWith(RobolectricTestRunner.class)
public class VictimsTest {
    private LocalServer server;
    private SharedPreferences prefs;

    /**
     * commit, not apply, so the values are written before any screen is built. Usertype 2 is what
     * lets drawer rows 1 and 2 open, as the access test shows by switching it to 4.
     */
    @Before
    public void setUp() throws IOException {
        server = new LocalServer();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putBoolean("LOGIN", true).putInt("UserId", 11).putInt("Usertype", 2)
                .putInt("SafehouseId", 7).commit();
        // Both flags are static and are set by screens that finish, so they are cleared here to
        // stop one test's value reaching the next.
        VictimsListActivity.refresh_on_resume = false;
        SafeHouseVictimsActivity.refresh = false;
    }

    @After
    public void tearDown() throws IOException {
        server.close();
    }

    /** Victims with Vic_Id 1, 2, ... ("V-1001", ...) in the given statuses, as the backend lists them. */
    private static String list(String... statuses) {
        // For example, list("0", "2") gives two objects with Vic_Id 1 and 2, names N1 and N2,
        // Id_Number 1001 and 1002, and statuses "0" and "2" as strings. list() with no arguments
        // gives an empty array.
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < statuses.length; i++) {
            json.append(i > 0 ? "," : "").append("{\"Vic_Id\":").append(i + 1).append(",\"Name\":\"N")
                    .append(i + 1).append("\",\"Hometown\":\"Dallas\",\"Id_Number\":\"").append(1001 + i)
                    .append("\",\"Create_Time\":\"t\",\"Victim_CreateTime\":\"2024-05-01\",\"Status\":\"")
                    .append(statuses[i]).append("\"}");
        }
        return json.append("]").toString();
    }

    /**
     * Runs the screen through Robolectric's setup, up to resumed and visible, with the given
     * intent, which may be one that a click queued.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Clicks the drawer at the given row, passing a row view built from the adapter and using the
     * row for both position and id. Returns the intent the click started, or null if it started
     * none; the access test relies on that null.
     */
    private static Intent drawer(HomeActivity home, int row) {
        ListView menu = home.findViewById(R.id.lv_menu);
        menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Builds row i's view anew from the adapter on each call, so a click acts on that fresh view
     * rather than on one laid out in the list.
     */
    private static View row(Activity screen, int i) {
        ListView list = screen.findViewById(R.id.lv_list);
        return list.getAdapter().getView(i, null, list);
    }

    private static String rowText(Activity screen, int i, int id) {
        return ((TextView) row(screen, i).findViewById(id)).getText().toString();
    }

    /**
     * The count text has no singular form, so a single row is awaited as "1 victims". The check is
     * handed to LocalServer.until rather than asserted once, since the count follows the server's
     * list reply.
     */
    private static void shows(Activity screen, String count) {
        TextView text = screen.findViewById(R.id.tv_search_result_text);
        LocalServer.until(() -> text.getText().toString().equals(count));
    }

    private static void fillAndSave(AddVictimActivity add) {
        ((EditText) add.findViewById(R.id.et_name)).setText("Jane");
        ((EditText) add.findViewById(R.id.et_age)).setText("16");
        ((EditText) add.findViewById(R.id.et_hometown)).setText("Dallas");
        add.findViewById(R.id.b_save).performClick();
    }

    /**
     * Asserts the latest AlertDialog's message, then presses its positive button.
     */
    private static void confirm(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void addVictimFromHome() {
        server.reply("/api/SaveVictimDetails", "{\"Status\":true}");
        HomeActivity home = home();
        home.findViewById(R.id.b_addvictim).performClick();
        AddVictimActivity add = open(AddVictimActivity.class, shadowOf(home).getNextStartedActivity());
        fillAndSave(add);
        String body = server.body("/api/SaveVictimDetails");
        // The add form sends SH_Id 0 even though the prefs hold safehouse 7, and it sends age as
        // the number 16, not as a string.
        for (String part : new String[]{"\"SH_Id\":0", "\"User_Id\":11", "\"Age\":16", "\"Name\":\"Jane\"", "\"Hometown\":\"Dallas\""}) {
            assertTrue(body, body.contains(part));
        }
        // The toast is checked only after the screen finishes. A true Status also sets
        // VictimsListActivity.refresh_on_resume, so the list reloads when it is next resumed.
        LocalServer.until(add::isFinishing);
        assertEquals("Victim added successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(VictimsListActivity.refresh_on_resume);
    }

    @Test
    public void addFormNeedsNameThenAge() {
        // ID "0" is the extra that the list screen's add button sends, as
        // victimsListAddsThenReloadsOnce checks.
        AddVictimActivity add = open(AddVictimActivity.class, new Intent().putExtra("ID", "0"));
        // Validation stops at the first empty field: name is checked before age, each failure
        // moves focus to its own field, and the screen stays open.
        add.findViewById(R.id.b_save).performClick();
        assertEquals("Please enter name", ShadowToast.getTextOfLatestToast());
        assertTrue(add.findViewById(R.id.et_name).hasFocus());
        ((EditText) add.findViewById(R.id.et_name)).setText("Jane");
        add.findViewById(R.id.b_save).performClick();
        assertEquals("Please enter age", ShadowToast.getTextOfLatestToast());
        assertTrue(add.findViewById(R.id.et_age).hasFocus());
        assertFalse(add.isFinishing());
    }

    @Test
    public void myReferralsShowEveryStatusLabel() {
        // Seven rows map status to label: statuses 0 to 5 each have a label, while 9 has none and
        // leaves the last row's text empty.
        server.reply("/api/GetVictimDetailsByUserID", list("0", "1", "2", "3", "4", "5", "9"));
        MyVictimsActivity mine = open(MyVictimsActivity.class, drawer(home(), 0));
        shows(mine, "7 victims");
        // This list request sends the key UserId, while the save and request calls send User_Id.
        assertTrue(server.body("/api/GetVictimDetailsByUserID").contains("\"UserId\":11"));
        assertEquals("N1", rowText(mine, 0, R.id.tv_name));
        assertEquals("Dallas", rowText(mine, 0, R.id.tv_address));
        String[] labels = {"In Progress", "Waiting for Safehouse approval", "Approved by Safehouse",
                "Rejected by Safehouse", "Requested by Safehouse", "Approved by SafeCHR", ""};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], rowText(mine, i, R.id.tv_time));
        }
    }

    @Test
    public void drawerQueueAndVictimsOnlyForSafehouseUsers() {
        // Usertype 4 refuses drawer rows 1 and 2, each with the same toast and no intent, while
        // row 0 still opens MyVictimsActivity.
        prefs.edit().putInt("Usertype", 4).commit();
        HomeActivity home = home();
        assertNull(drawer(home, 1));
        assertNull(drawer(home, 2));
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Sorry! Access is not given to this user.", ShadowToast.getTextOfLatestToast());
        assertEquals(MyVictimsActivity.class.getName(), drawer(home, 0).getComponent().getClassName());
    }

    @Test
    public void victimsListAddsThenReloadsOnce() {
        // Status 2 reads Approved on this screen, where MyVictimsActivity shows Approved by
        // Safehouse for the same value.
        server.reply("/api/GetVictimDetailsByUserID", list("0", "1", "2"));
        ActivityController<VictimsListActivity> controller = Robolectric.buildActivity(VictimsListActivity.class).setup();
        VictimsListActivity victims = controller.get();
        shows(victims, "3 victims");
        assertEquals("In Progress", rowText(victims, 0, R.id.tv_time));
        assertEquals("Waiting for Safehouse approval", rowText(victims, 1, R.id.tv_time));
        assertEquals("Approved", rowText(victims, 2, R.id.tv_time));

        victims.findViewById(R.id.add).performClick();
        Intent intent = shadowOf(victims).getNextStartedActivity();
        assertEquals("0", intent.getStringExtra("ID"));
        // reply returns the server, so calls chain. The later reply for the list path is what the
        // reload receives, which is why four rows are expected after resume.
        server.reply("/api/SaveVictimDetails", "{\"Status\":true}")
                .reply("/api/GetVictimDetailsByUserID", list("0", "1", "2", "0"));
        AddVictimActivity add = open(AddVictimActivity.class, intent);
        fillAndSave(add);
        LocalServer.until(add::isFinishing);

        // The first pause and resume reload the list because the successful save set
        // refresh_on_resume. The second must not reload, which is checked through the latest
        // dialog no longer showing.
        controller.pause().resume();
        shows(victims, "4 victims");
        controller.pause().resume();
        assertFalse("no second reload", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void queueRequestsAVictim() {
        server.reply("/api/GetUnAssigned_VictimDetails", list("0"))
                .reply("/api/SafehouseRequest_VictimDetails", "{\"Status\":true}");
        VictimsQueueActivity queue = open(VictimsQueueActivity.class, drawer(home(), 1));
        shows(queue, "1 victims");
        // Queue rows put V- before Id_Number and Added on before Victim_CreateTime. Clicking
        // Request posts the row's Vic_Id with User_Id 11, and a true Status finishes the queue
        // with a toast.
        assertEquals("V-1001", rowText(queue, 0, R.id.tv_name));
        assertEquals("Added on 2024-05-01", rowText(queue, 0, R.id.tv_time));
        row(queue, 0).findViewById(R.id.request).performClick();
        String body = server.body("/api/SafehouseRequest_VictimDetails");
        assertTrue(body, body.contains("\"Vic_Id\":1") && body.contains("\"User_Id\":11"));
        LocalServer.until(queue::isFinishing);
        assertEquals("Your request has been sent to SafeCHR.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void requestedVictimsFromQueueLink() {
        server.reply("/api/SafehouseRequest_VictimDetailsStatus", list("4", "5"));
        VictimsQueueActivity queue = Robolectric.buildActivity(VictimsQueueActivity.class).setup().get();
        queue.findViewById(R.id.tv_requested).performClick();
        VictimsRequestedActivity requested = open(VictimsRequestedActivity.class, shadowOf(queue).getNextStartedActivity());
        shows(requested, "2 victims");
        // These lists carry UserId and ShId from the prefs, 11 and 7, in the query string. Status
        // 4 shows Pending and status 5 shows Approved on this screen.
        assertTrue(server.request("/api/SafehouseRequest_VictimDetailsStatus").getPath().endsWith("?UserId=11&ShId=7"));
        assertEquals("V-1001", rowText(requested, 0, R.id.tv_name));
        assertEquals("Pending", rowText(requested, 0, R.id.status));
        assertEquals("Approved", rowText(requested, 1, R.id.status));
    }

    @Test
    public void safehouseVictimsFromDrawer() {
        server.reply("/api/Safehouse_ApprovedVictimDetails", list("2"));
        // Drawer row 2 opens the approved list, and its tv_requested link opens
        // VictimsAssignedActivity.
        SafeHouseVictimsActivity approved = open(SafeHouseVictimsActivity.class, drawer(home(), 2));
        shows(approved, "1 victims");
        assertTrue(server.request("/api/Safehouse_ApprovedVictimDetails").getPath().endsWith("?UserId=11&ShId=7"));
        assertEquals("V-1001", rowText(approved, 0, R.id.tv_name));
        approved.findViewById(R.id.tv_requested).performClick();
        assertEquals(VictimsAssignedActivity.class.getName(),
                shadowOf(approved).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void acceptAssignedVictimReloadsSafehouseListOnce() {
        server.reply("/api/Safehouse_ApprovedVictimDetails", list("2"))
                .reply("/api/Safehouse_AssignVictimDetails_ByCustomer", list("1", "1"))
                .reply("/api/SafehouseApprove", "{\"Status\":true}");
        ActivityController<SafeHouseVictimsActivity> controller = Robolectric.buildActivity(SafeHouseVictimsActivity.class).setup();
        shows(controller.get(), "1 victims");
        controller.get().findViewById(R.id.tv_requested).performClick();
        VictimsAssignedActivity assigned = open(VictimsAssignedActivity.class, shadowOf(controller.get()).getNextStartedActivity());
        shows(assigned, "2 victims");
        assertTrue(server.request("/api/Safehouse_AssignVictimDetails_ByCustomer").getPath().endsWith("?UserId=11&ShId=7"));

        // Accept on row 1 sends the second victim's Vic_Id, 2, once the confirm dialog is
        // accepted. A true Status then finishes the screen with an Accepted toast.
        row(assigned, 1).findViewById(R.id.accept).performClick();
        confirm("Are you sure to accept?");
        String body = server.body("/api/SafehouseApprove");
        assertTrue(body, body.contains("\"Vic_Id\":2") && body.contains("\"User_Id\":11"));
        LocalServer.until(assigned::isFinishing);
        assertEquals("Accepted", ShadowToast.getTextOfLatestToast());

        // A new approved list with two rows, so the reload on resume shows as "2 victims".
        // Accepting set SafeHouseVictimsActivity.refresh, and again only one reload may follow.
        server.reply("/api/Safehouse_ApprovedVictimDetails", list("2", "2"));
        controller.pause().resume();
        shows(controller.get(), "2 victims");
        controller.pause().resume();
        assertFalse("no second reload", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void falseStatusKeepsTheScreenOpen() {
        // Every action here gets Status false, so each screen shows a failure toast and stays
        // open.
        server.reply("/api/GetUnAssigned_VictimDetails", list("0"))
                .reply("/api/SafehouseRequest_VictimDetails", "{\"Status\":false}")
                .reply("/api/Safehouse_AssignVictimDetails_ByCustomer", list("1"))
                .reply("/api/SafehouseReject", "{\"Status\":false}")
                .reply("/api/SaveVictimDetails", "{\"Status\":false}");
        VictimsQueueActivity queue = Robolectric.buildActivity(VictimsQueueActivity.class).setup().get();
        shows(queue, "1 victims");
        row(queue, 0).findViewById(R.id.request).performClick();
        LocalServer.until(() -> "Request failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(queue.isFinishing());

        VictimsAssignedActivity assigned = Robolectric.buildActivity(VictimsAssignedActivity.class).setup().get();
        shows(assigned, "1 victims");
        row(assigned, 0).findViewById(R.id.reject).performClick();
        confirm("Are you sure to reject?");
        assertTrue(server.body("/api/SafehouseReject").contains("\"Vic_Id\":1"));
        LocalServer.until(() -> "Failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(assigned.isFinishing());

        AddVictimActivity add = open(AddVictimActivity.class, new Intent().putExtra("ID", "0"));
        // The reject step already left Failed as the latest toast, so waiting on the text alone
        // would pass at once. The count taken before saving makes the wait require a new toast.
        int toasts = ShadowToast.shownToastCount();
        fillAndSave(add);
        LocalServer.until(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }
}
