/*
 * Shows a countdown to the next 12:00 in a square clock card and asks the application to
 * synchronize data when noon arrives. A Timer started in onResume runs a task every second, and
 * the task moves to the UI thread to compute the time left and write it as HH:mm:ss into the clock
 * TextView. onPause and onSaveInstanceState both cancel the timer and the task. The timer and task
 * are static, so all instances of this fragment share them, and starting the clock in one instance
 * cancels whatever another had scheduled.
 */
package co.bririnix.fragment.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import co.bririnix.AppApplication;
import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.utils.text.DateUtil;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class CardClockFragment extends Fragment {

    private static final int TIME_CLOCK_PERIOD = 1000;
    /**
     * Static and shared across instances; initClock and stopClock are the only places that replace
     * or clear it.
     */
    private static Timer mTimer;
    private static CountTimeTask mTimeTask;
    private TextView mHomeScreenClock;
    /**
     * Holds the last formatted countdown text written to the clock view.
     */
    private String time = null;

    /**
     * Cancels the task and the timer, then nulls both, so calling this again does nothing and a
     * later initClock starts from an empty state.
     */
    private void stopClock() {
        if (mTimeTask != null) {
            mTimeTask.cancel();
            mTimeTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    protected void initViews(View v) {
        // set layout clock width
        RelativeLayout layout_clock = (RelativeLayout) v.findViewById(R.id.layout_clock);
        mHomeScreenClock = (TextView) v.findViewById(R.id.screenClock);
        // Makes the clock area square, with its side 200 px less than the screen width: for
        // example, a 1080 px wide screen gives 880 x 880.
        layout_clock.setLayoutParams(new LinearLayout.LayoutParams(UserSession.screenWidth - 200, UserSession.screenWidth - 200));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.card_clock, container, false);
        initViews(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        initClock();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopClock();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        stopClock();
    }

    private void initClock() {
        // Cancels any earlier timer before creating a new one, so repeated onResume calls do not
        // leave two timers ticking.
        if (mTimer != null) mTimer.cancel();
        mTimer = new Timer();
        if (mTimeTask != null) {
            mTimeTask.cancel();
        }
        mTimeTask = new CountTimeTask();
        // A delay of 0 shows the countdown at once, and it then refreshes every 1000 ms.
        mTimer.schedule(mTimeTask, 0, TIME_CLOCK_PERIOD);
    }

    // Counts down to the next 12:00 and triggers a data sync when it is reached
    private class CountTimeTask extends TimerTask {

        @Override
        public void run() {
            try {
                // If the fragment is detached, getActivity() returns null and the resulting
                // exception is caught below, so that tick is skipped.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Calendar noon = Calendar.getInstance();
                        Calendar now = Calendar.getInstance();

                        noon.set(Calendar.HOUR_OF_DAY, 12);
                        noon.set(Calendar.MINUTE, 0);
                        noon.set(Calendar.SECOND, 0);
                        // Once today's noon has passed, the target moves to tomorrow's noon: at
                        // 15:30 the gap becomes 20 h 30 min.
                        if(now.after(noon)) {
                            noon.add(Calendar.DAY_OF_MONTH,1);
                        }
                        long diff = noon.getTimeInMillis() - now.getTimeInMillis();
                        // The sync call happens only in the tick that falls within the last second
                        // before noon, so with a one-second period it runs about once a day; the
                        // clock text is not updated on that tick.
                        if(diff <= TIME_CLOCK_PERIOD && diff > 0) {
                            AppApplication.get().callSynchronizeDataService(3);
                        } else {
                            // Splits the gap into hours, minutes and seconds. For diff = 3,725,000
                            // ms there are 3725 s, which gives 5 s, 62 % 60 = 2 min and 1 h, shown
                            // as 01:02:05.
                            int iSecond = (int) (Math.round((double) (diff / 1000)) % 60L);
                            int iMinute = (int) (Math.round((double) ((diff / 1000) / 60)) % 60L);
                            int iHour = (int) (Math.round((double) (((diff / 1000) / 60) / 60)) % 24L);

                            // Reuses the Calendar only as a holder for a time of day, so that
                            // DateUtil can format the remaining time.
                            now.set(Calendar.HOUR_OF_DAY, iHour);
                            now.set(Calendar.MINUTE, iMinute);
                            now.set(Calendar.SECOND, iSecond);

                            time = DateUtil.convertDateToString(now.getTime(), "HH:mm:ss");
                            mHomeScreenClock.setText(time);
                        }
                    }
                });
            } catch (Exception ex){}
        }
    }
}
