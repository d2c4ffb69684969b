/*
 * Checks the newer home screen's logged-out start, its three search tabs, the donate link, the
 * double back press to exit, and a timer screen, all under Robolectric without a server. The tab
 * tests read the search field's hint, input type and first input filter after each click. The
 * timer test sleeps in real time for just over a second and then idles the main looper, so updates
 * due by then can run.
 */
package com.dorlaren.findatherapist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private HomeActivity launch() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static int maxLength(EditText field) {
        // Assumes the length limit is the first filter; any other filter in that slot fails the
        // cast.
        return ((InputFilter.LengthFilter) field.getFilters()[0]).getMax();
    }

    @Test
    public void homeStartsInCityModeLoggedOut() {
        HomeActivity home = launch();
        EditText search = home.findViewById(R.id.et_hSearch);
        assertEquals("City or County", search.getHint().toString());
        // City mode allows up to 20 characters.
        assertEquals(20, maxLength(search));
        assertEquals("version - 1.0", ((TextView) home.findViewById(R.id.tv_version)).getText().toString());
        assertEquals("Login / Register", ((Button) home.findViewById(R.id.b_login)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.b_addvictim).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.menu).getVisibility());
        // While logged out the drawer stays locked closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                ((DrawerLayout) home.findViewById(R.id.drawer_layout)).getDrawerLockMode(android.view.Gravity.LEFT));
    }

    @Test
    public void tabsSetHintsDigitsAndLimits() {
        HomeActivity home = launch();
        EditText search = home.findViewById(R.id.et_hSearch);

        home.findViewById(R.id.b_h_safehouseid).performClick();
        assertEquals("SafeHouse ID", search.getHint().toString());
        assertEquals(InputType.TYPE_CLASS_NUMBER, search.getInputType());
        // Safehouse ids take digits only, at most 8.
        assertEquals(8, maxLength(search));

        home.findViewById(R.id.b_h_distance).performClick();
        assertEquals("Enter Distance in Miles", search.getHint().toString());
        assertEquals(InputType.TYPE_CLASS_NUMBER, search.getInputType());
        // Only distance mode shows the location row.
        assertEquals(View.VISIBLE, home.findViewById(R.id.locationlayout).getVisibility());

        // Text typed in one mode is cleared on switching back to city mode.
        search.setText("123");
        home.findViewById(R.id.b_h_city_zip).performClick();
        // Runs what the click posted before the field is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("City or County", search.getHint().toString());
        assertEquals("", search.getText().toString());
        assertEquals(20, maxLength(search));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.locationlayout).getVisibility());
    }

    @Test
    public void donateOpensThePaymentPage() {
        HomeActivity home = launch();
        home.findViewById(R.id.b_donate).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        // Donate opens a web page through a view intent rather than a screen of the app.
        assertEquals(Uri.parse("http://payments.example/Payment/MobilePayment"), next.getData());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        HomeActivity home = launch();
        // The first press only warns; the second, right after it, finishes the screen.
        home.onBackPressed();
        assertEquals("Press once again to exit!", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void timerShowsElapsedTimeEverySecond() throws Exception {
        TimerActivity timer = Robolectric.buildActivity(TimerActivity.class).setup().get();
        TextView shown = timer.findViewById(R.id.TextView01);
        // Waits up to three seconds of real time for the first tick, idling the looper every 10
        // ms.
        long deadline = System.currentTimeMillis() + 3000;
        while (shown.getText().length() == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String first = shown.getText().toString();
        // The seconds are cut off before comparing with calculateTime, since one may pass between
        // the tick and this call; "0:00:01" and "0:00:02" both give "0:00".
        assertEquals(timer.calculateTime().substring(0, first.length() - 3), first.substring(0, first.length() - 3));
        assertTrue(first.matches("\\d+:\\d\\d:\\d\\d"));
        // Sleeping just over a second, then idling 10 ms, lets the next tick run, so the text must
        // differ.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertFalse(first.equals(shown.getText().toString()));

        timer.findViewById(R.id.btnStop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String stopped = shown.getText().toString();
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // Once stopped, no tick changes the text over the same interval.
        assertEquals(stopped, shown.getText().toString());
        timer.findViewById(R.id.btnStart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String started = shown.getText().toString();
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // Start resumes the ticks, so the text changes again.
        assertFalse(started.equals(shown.getText().toString()));
    }
}
