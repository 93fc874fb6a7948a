package com.norrilin.mobilesdk.util;

import android.widget.Toast;

/**
 * State shared with LongToastTimer; once cancelled is set, the timer neither shows nor hides the
 * toast.
 */
public class LongToast {

    /**
     * The {@link android.widget.Toast} instance containing the showing toast.
     */
    Toast toast = null;
    /**
     * Track cancelled state.
     */
    boolean cancelled;

}
