/*
 * Checks the screen that shows one place. open fills a MyTherapistDetails with a fixed name, id,
 * coordinates and email, plus the city, state, zip, phone and profile each test chooses. It adds
 * company and address extras and starts SingleMarkerActivity through Robolectric's full setup. The
 * tests then read its TextViews and the children of its map container, and click its buttons to
 * check the dialogs, toasts and started intents that result.
 */
package com.dorlaren.findatherapist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SingleMarkerTest {

    private static SingleMarkerActivity open(String city, String state, String zip, String phone,
            String profile) {
        MyTherapistDetails place = new MyTherapistDetails();
        place.setTherapistName("SH-12");
        place.setMyTherapistID("12");
        place.setLatitude("30.27");
        place.setLongitude("-97.74");
        place.setPhone(phone);
        place.setEmail("help@hope.org");
        place.setProfileID(profile);
        place.setMobileAvatar("");
        place.setCity(city);
        place.setState(state);
        place.setZip(zip);
        // The extra keys must match the ones the screen reads; renaming one makes the matching
        // assert in the first test fail.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleMarkerActivity.class)
                .putExtra("THERAPIST_DETAILS", place).putExtra("COMPANY_NAME", "Hope House")
                .putExtra("ADDRESS1", "1 Main St").putExtra("ADDRESS2", "Suite 2");
        return Robolectric.buildActivity(SingleMarkerActivity.class, intent).setup().get();
    }

    private static String text(SingleMarkerActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsThePlaceItsMarkerAndItsActions() {
        SingleMarkerActivity map = open("Austin", "TX", "78701", "(555) 555-0100", "42");
        // These are parallel arrays: the expected text at index i belongs to the view id at index
        // i. The address row is city, state and zip joined with a comma and a space.
        int[] ids = {R.id.tv_therapistname, R.id.tv_address, R.id.tv_phone, R.id.tv_email,
                R.id.tv_company, R.id.tv_add1, R.id.tv_add2};
        String[] shown = {"SH-12", "Austin, TX, 78701", "(555) 555-0100", "help@hope.org",
                "Hope House", "1 Main St", "Suite 2"};
        for (int i = 0; i < ids.length; i++) assertEquals(shown[i], text(map, ids[i]));
        // The map container is a LinearLayout here, and exactly one child is expected: a TextView
        // labelled with the place's name.
        LinearLayout markers = map.findViewById(R.id.map);
        assertEquals(1, markers.getChildCount());
        assertEquals("SH-12", ((TextView) markers.getChildAt(0)).getText().toString());

        // Calling goes through a confirm dialog whose message and tel: URI use only the phone's
        // digits, with brackets, space and dash removed. The main looper is idled after the
        // positive click so that work posted by the click runs before the started intent is read.
        map.findViewById(R.id.b_call).performClick();
        AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Calling 5555550100", shadowOf(call).getMessage().toString());
        call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals(Uri.parse("tel:5555550100"), dial.getData());

        // getNextStartedActivity hands back intents in the order they were started, so each
        // click's intent is read before the next click.
        map.findViewById(R.id.b_email).performClick();
        Intent email = shadowOf(map).getNextStartedActivity();
        assertEquals(EmailActivity.class.getName(), email.getComponent().getClassName());
        assertEquals("12", email.getStringExtra("THERAPIST_ID"));

        map.findViewById(R.id.b_details).performClick();
        Intent details = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, details.getAction());
        assertEquals("42", details.getData().getQueryParameter("profid"));
    }

    @Test
    public void leavesNullPartsOutAndHasNoProfileForZero() {
        // NULL and null both count as missing, whatever their case. The address keeps only TX with
        // no separators, and the phone text is empty. A profile of 0 means there is no details
        // page, so neither click may queue an intent.
        SingleMarkerActivity map = open("NULL", "TX", "null", "NULL", "0");
        assertEquals("TX", text(map, R.id.tv_address));
        assertEquals("", text(map, R.id.tv_phone));
        map.findViewById(R.id.b_call).performClick();
        assertEquals("Sorry, Phone number is not available.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        map.findViewById(R.id.b_details).performClick();
        assertEquals("No Details Found", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(map).getNextStartedActivity());
    }
}
