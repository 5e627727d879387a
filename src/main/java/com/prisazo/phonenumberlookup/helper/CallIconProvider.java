/*
 * Maps call-log type codes to drawables and exposes SIM icon resource ids through one lazily
 * created shared instance. getIcon resolves the resource through ContextCompat on every call, so
 * the drawable comes from the given context's resources.
 */
package com.prisazo.phonenumberlookup.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.provider.CallLog;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.prisazo.phonenumberlookup.R;

// Singleton
public class CallIconProvider {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static CallIconProvider instance;

    private int incomingIconRes = R.drawable.ic_call_incoming_grey_24dp;
    private int outgoingIconRes = R.drawable.ic_call_out_grey_24dp;
    private int missedIconRes = R.drawable.ic_call_missed_grey_24dp;
    private int blockedIconRes = R.drawable.ic_call_blocked_12dp;
    private int silenceIconRes = R.drawable.ic_call_silence_12dp;

    private int sim1IconRes = R.drawable.sim_icon_1;
    private int sim2IconRes = R.drawable.sim_icon_2;

    private CallIconProvider() {

    }

    /**
     * synchronized makes concurrent first calls create only one instance.
     */
    public synchronized static CallIconProvider getInstance() {
        if (instance == null) {
            instance = new CallIconProvider();
        }
        return instance;
    }

    @Nullable
    public Drawable getIcon(@NonNull Context context, int callType) {
        // Despite @NonNull, a null context returns null instead of throwing.
        if (context == null) {
            return null;
        }

        // Types 1000 and 1001 are not CallLog.Calls constants here; they pick the blocked and
        // silence icons. REJECTED_TYPE, 9 and any unlisted type all use the missed-call icon.
        switch (callType) {

            case CallLog.Calls.INCOMING_TYPE:
                return ContextCompat.getDrawable(context, incomingIconRes);
            case CallLog.Calls.OUTGOING_TYPE:
                return ContextCompat.getDrawable(context, outgoingIconRes);
            case CallLog.Calls.MISSED_TYPE:
                return ContextCompat.getDrawable(context, missedIconRes);
            case 1000:
                return ContextCompat.getDrawable(context, blockedIconRes);
            case 1001:
                return ContextCompat.getDrawable(context, silenceIconRes);
            case CallLog.Calls.REJECTED_TYPE:
                return ContextCompat.getDrawable(context, missedIconRes);
            case 9:
                return ContextCompat.getDrawable(context, missedIconRes);

        }

        return ContextCompat.getDrawable(context, missedIconRes);

    }

    /**
     * Returns a resource id, not a Drawable; callers resolve it themselves.
     */
    public int getSim1Icon() {
        return sim1IconRes;
    }

    public int getSim2Icon() {
        return sim2IconRes;
    }

}
