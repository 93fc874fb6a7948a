package com.norrilin.mobilesdk.util;

import android.os.CountDownTimer;

// Shows the toast again on every tick and hides it when finished, unless cancelled.
final class LongToastTimer extends CountDownTimer {
    /**
     * Keeps the toast up for millisInFuture, showing it again every countDownInterval. longToast
     * must be assigned before start(), because both callbacks read it.
     */
    protected LongToastTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
    @Override
    public void onFinish() {
        // Nothing to do once cancelled.
        if (longToast.cancelled) {
            return;
        }
        // Hide it.
        longToast.toast.cancel();
    }
    @Override
    public void onTick(long l) {
        // Nothing to do once cancelled.
        if (longToast.cancelled) {
            return;
        }
        // Show it.
        longToast.toast.show();
    }
    LongToast longToast;
}
