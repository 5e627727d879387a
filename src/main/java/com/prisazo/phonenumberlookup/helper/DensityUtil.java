package com.prisazo.phonenumberlookup.helper;

import android.content.Context;

public class DensityUtil {
    /**
     * dp times the display density, rounded: 190 gives 570 at density 3.0.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
