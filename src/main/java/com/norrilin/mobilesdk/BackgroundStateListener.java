/*
 * Flags the app as backgrounded once 1.5 seconds pass without stopTimer cancelling the pending
 * task. A single shared instance is reached through getInstance.
 */
package com.norrilin.mobilesdk;

import java.util.Timer;
import java.util.TimerTask;

public class BackgroundStateListener
{

    private static BackgroundStateListener backgroundListener;

    private Timer timer;
    private TimerTask timerTask;
    /**
     * Only the timer task sets this to true; stopTimer does not reset it.
     */
    public boolean backgrounded;

    private BackgroundStateListener() { }

    public static BackgroundStateListener getInstance() {

        if (backgroundListener == null) {
            backgroundListener = new BackgroundStateListener();
        }

        return backgroundListener;

    }

    /**
     * Each call creates a fresh Timer and task and replaces the earlier references. After 1500 ms,
     * backgrounded is set to true.
     */
    public void startTimer() {
         timer = new Timer();
         timerTask = new TimerTask() {
            @Override
            public void run() {
                backgrounded = true;
            }
        };
        timer.schedule(timerTask, 1500);
    }

    /**
     * Null checks cover calls made before startTimer has ever run.
     */
    public void stopTimer() {
        if (timerTask != null)
            timerTask.cancel();
        if (timer != null)
            timer.cancel();
    }
}
