/*
 * Shows a countdown to the next 12:00 local time in a text view supplied by the caller, refreshed
 * once a second. initClock starts a java.util.Timer whose task hops onto the activity's UI thread,
 * works out the time left and writes it as "Next Match: HH:mm:ss". In the last second before noon
 * it asks the application to synchronize data instead of updating the text. stopClock must be
 * called to end the timer thread, since nothing else here cancels it.
 */
package co.bririnix.gui.customviews;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import co.bririnix.AppApplication;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.utils.text.DateUtil;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("all")
public class CountDownTimer extends FrameLayout {

    private static final int TIME_CLOCK_PERIOD = 1000;

    private String fixedTitle = "Next Match: ";
    private Timer mTimer;
    private CountTimeTask mTimeTask;

    private CustomTextView countDownTime;
    private Activity mainActivity;

    public CountDownTimer(Context context, Activity Main, CustomTextView countDownTime) {
        super(context);
        this.mainActivity = Main;
        this.countDownTime = countDownTime;
    }

    /**
     * Cancels any earlier timer and task before making new ones, so calling this twice leaves only
     * one ticking clock; the first tick comes after one second, not at once.
     */
    public void initClock() {
        if (mTimer != null) mTimer.cancel();
        mTimer = new Timer();
        if (mTimeTask != null) mTimeTask.cancel();
        mTimeTask = new CountTimeTask();
        mTimer.schedule(mTimeTask, TIME_CLOCK_PERIOD, TIME_CLOCK_PERIOD);
    }

    public void stopClock() {
        if (mTimeTask != null) {
            mTimeTask.cancel();
            mTimeTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Keeps the external text view's visibility in step with this layout, since the text lives
     * outside it.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        countDownTime.setVisibility(visibility);
    }

    private class CountTimeTask extends TimerTask {
        @Override
        public void run() {
            try {
                // Timer tasks run on the timer's own thread, so the view update is posted to the
                // activity's UI thread.
                CountDownTimer.this.mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Calendar calNow = Calendar.getInstance();
                        Calendar calSet = Calendar.getInstance();

                        // Count down to the next 12:00
                        calSet.set(Calendar.HOUR_OF_DAY, 12);
                        calSet.set(Calendar.MINUTE, 0);
                        calSet.set(Calendar.SECOND, 0);

                        // Past today's noon the target moves to tomorrow's noon.
                        if (calNow.after(calSet)) {
                            calSet.add(Calendar.DATE, 1);
                        }

                        long diff = calSet.getTimeInMillis() - calNow.getTimeInMillis();

                        // A tick landing within one period before noon triggers the sync instead
                        // of drawing the time.
                        if(diff <= TIME_CLOCK_PERIOD && diff > 0) {
                            AppApplication.get().callSynchronizeDataService(3);
                        } else {
                            // Example: diff 3,723,500 ms gives 3723 whole seconds, so sec 3723 %
                            // 60 = 3, min 62 % 60 = 2, hour 1 % 24 = 1, shown as 01:02:03.
                            int sec = (int) (Math.round(new Double(diff / 1000)) % 60);
                            int min = (int) (Math.round(new Double(diff / 1000 / 60)) % 60);
                            int hour = (int) (Math.round(new Double(diff / 1000 / 60 / 60)) % 24);

                            // The current calendar is reused only as a holder so the formatter can
                            // print the remaining hours, minutes and seconds as a clock time.
                            calNow.set(Calendar.HOUR_OF_DAY, hour);
                            calNow.set(Calendar.MINUTE, min);
                            calNow.set(Calendar.SECOND, sec);

                            String time = DateUtil.convertDateToString(calNow.getTime(), "HH:mm:ss");
                            countDownTime.setText(fixedTitle + time);

                        }
                    }
                });
            } catch (Exception e) {

            }

        }
    }
}
