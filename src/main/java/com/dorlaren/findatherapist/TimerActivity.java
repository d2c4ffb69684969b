/*
 * Shows, as HH:MM:SS, the time elapsed since a fixed calendar moment, refreshed once a second. A
 * java.util.Timer task runs on a background thread and only posts START to a Handler on the main
 * thread; the Handler turns START into UPDATE, and UPDATE recomputes the time and sets the text.
 * onResume creates and starts the Timer and onPause cancels it, the Start button replaces it, and
 * Stop cancels it and drops the pending messages.
 */
package com.dorlaren.findatherapist;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows the time elapsed since a fixed moment, refreshed once a second while the activity is
 * resumed. Stop halts the refresh and Start brings it back.
 */
public class TimerActivity extends Activity implements View.OnClickListener
{
    /**
     * Message codes handled by mHandler.
     */
    final int MSG_START_TIMER = 0;
    final int MSG_STOP_TIMER = 1;
    final int MSG_UPDATE_TIMER = 2;
    /**
     * Interval between ticks, in milliseconds.
     */
    final int REFRESH_RATE = 1000;

    Button btnStart, btnStop;
    TextView tvTextView;

    /**
     * Replaced on each resume and each Start press; onResume must run first, because onClick and
     * onPause call cancel on it.
     */
    Timer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        tvTextView = (TextView)findViewById(R.id.TextView01);
        btnStart = (Button)findViewById(R.id.btnStart);
        btnStart.setOnClickListener(this);
        btnStop = (Button)findViewById(R.id.btnStop);
        btnStop.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(btnStart == v)
        {
            // A stopped Timer cannot run again, so start schedules a new one that ticks from the
            // next second on.
            timer.cancel();
            timer = new Timer();
            timer.schedule(new RemindTask(), REFRESH_RATE, REFRESH_RATE);
            mHandler.sendEmptyMessage(MSG_START_TIMER);
        }
        else if(btnStop == v)
        {
            mHandler.sendEmptyMessage(MSG_STOP_TIMER);
        }
    }

    public String calculateTime() {
        // Only the date and time fields below are set; the milliseconds keep the current value.
        Calendar oldcal = Calendar.getInstance();
        oldcal.set(Calendar.DATE, 28);
        oldcal.set(Calendar.MONTH, 07);
        oldcal.set(Calendar.YEAR, 2017);
        oldcal.set(Calendar.HOUR_OF_DAY, 9);
        oldcal.set(Calendar.MINUTE, 30);
        oldcal.set(Calendar.SECOND, 00);
        System.out.println(oldcal.getTime());

        Calendar cal = Calendar.getInstance();
        System.out.println(cal.getTime());

        // Worked example: a difference of 3,725,000 ms gives 1 hour, 62 % 60 = 2 minutes and 3725
        // % 60 = 5 seconds, shown as "01:02:05". Hours do not wrap at 24.
        long oldTime = cal.getTimeInMillis() - oldcal.getTimeInMillis();

        int hours = (int) (oldTime / (1000 * 60 * 60));
        int minutes = (int) (oldTime / (1000 * 60)) % 60;
        int seconds = (int) (oldTime / 1000) % 60;
        System.out.println("DIFFERENCE - " + hours + ":" + minutes + ":" + seconds);
        return String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
    }

    /**
     * Created while the activity is built on the main thread, so its messages run there and may
     * set tvTextView.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch(msg.what)
            {
                case MSG_START_TIMER:
                    mHandler.sendEmptyMessage(MSG_UPDATE_TIMER);
                    break;

                case MSG_UPDATE_TIMER:
                    tvTextView.setText(calculateTime());
                    break;

                case MSG_STOP_TIMER:
                    // The Timer is cancelled too, or its next tick would post START again.
                    timer.cancel();
                    mHandler.removeMessages(MSG_START_TIMER);
                    mHandler.removeMessages(MSG_UPDATE_TIMER);
                    break;
            }
        }
    };

    /**
     * Runs on the Timer's own thread, so it only posts a message and leaves the views alone.
     */
    public class RemindTask extends TimerTask {

        @Override
        public void run() {
            System.out.println(" Hello World!");
            mHandler.sendEmptyMessage(MSG_START_TIMER);
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        timer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        timer = new Timer();
        // The first tick runs at once, then one runs every REFRESH_RATE milliseconds until the
        // activity pauses.
        timer.schedule(new RemindTask(), 0, REFRESH_RATE);
    }
}
