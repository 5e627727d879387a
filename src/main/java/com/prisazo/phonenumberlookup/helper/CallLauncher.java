/*
 * Places a call to a number, using either a SIM-specific dial from CallLogUris or a plain
 * ACTION_CALL intent. The choice depends on whether dual SIM is supported, the slot stored by
 * PrefStore.getDefaultSlotId, and whether the API level is at least 22.
 */
package com.prisazo.phonenumberlookup.helper;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.prisazo.phonenumberlookup.R;

public class CallLauncher {
    /**
     * name reaches only the no-slot path. A stored slot dials on that SIM. Single-SIM devices
     * and API below 22 always use the plain dial.
     */
    public static void callNumber(Context context, String name, String number) {
        if (CallLogUris.isDualSimSupported(context)) {
            int slotId = PrefStore.getDefaultSlotId(context);
            // -1 is PrefStore's default when no slot has been stored.
            if (slotId == -1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    CallLogUris.dialOnSim(context, name, number);
                } else {
                    // Below API 22 any SIM choice is dropped and the plain dial is used.
                    dialNumber(context, number);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    CallLogUris.dialOnSimSlot(context, slotId, number);
                } else {
                    dialNumber(context, number);
                }
            }
        } else {
            dialNumber(context, number);
        }
    }

    public static void dialNumber(Context context, String number) {
        // Without CALL_PHONE granted the method returns silently: no call and no toast.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            try {
                // A number that CallSilencer.isInvalidNumber rejects gets a toast instead of a
                // call.
                if (!CallSilencer.isInvalidNumber(number)) {
                    Uri uri = Uri.parse("tel:" + number);
                    //直接播出电话
                    Intent it = new Intent(Intent.ACTION_CALL, uri);
                    // NEW_TASK lets the call screen start from a non-Activity context such as a
                    // service.
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(it);
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.unknow_call), Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                // Any exception from parsing the number or starting the activity, such as no app
                // handling ACTION_CALL, shows this toast instead.
                Toast.makeText(context, context.getResources().getString(R.string.no_phone_related), Toast.LENGTH_LONG).show();
            }
        }
    }
}
