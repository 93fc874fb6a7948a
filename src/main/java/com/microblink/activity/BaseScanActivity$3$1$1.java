/*
 * Applies the outcome of a torch toggle to the scan activity. The result is logged, and only when
 * the toggle succeeded is torchOn flipped and the torch button's text and left-hand icon switched
 * to the matching on or off variant; a failure leaves both untouched.
 */
package com.microblink.activity;

import com.microblink.library.R;
import com.microblink.util.Log;

class BaseScanActivity$3$1$1 implements Runnable {
    final BaseScanActivity$3$1 this$2;
    final boolean val$success;

    BaseScanActivity$3$1$1(BaseScanActivity$3$1 baseScanActivity$3$1, boolean flag) {
        this$2 = baseScanActivity$3$1;
        val$success = flag;
    }

    @Override
    public void run() {
        BaseScanActivity activity = this$2.this$1.this$0;
        // !torchOn is the requested state here, since the flag is flipped only afterwards.
        Log.d(activity, "Setting torch to {}. Success: {}", !activity.torchOn, val$success);
        if (val$success) {
            activity.torchOn = !activity.torchOn;
            if (activity.torchOn) {
                activity.mTorchButton.setText(R.string.mbLightOn);
                activity.mTorchButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lighton, 0, 0, 0);
            } else {
                activity.mTorchButton.setText(R.string.mbLightOff);
                activity.mTorchButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lightoff, 0, 0, 0);
            }
        }
    }
}
