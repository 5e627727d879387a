/*
 * Typed entry points that return Glide's request manager as GlideRequestManager, one for a Context
 * and one for an Activity. Each cast holds only when Glide has been set up to create
 * GlideRequestManager instances.
 */
package com.prisazo.phonenumberlookup;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;

public final class GlideUtils {

    // 给 with(Context context) 用
    @NonNull
    public static GlideRequestManager with(@NonNull Context context) {
        return (GlideRequestManager) Glide.with(context);
    }

    // 给 with(Activity activity) 用
    @NonNull
    public static GlideRequestManager with(@NonNull Activity activity) {
        return (GlideRequestManager) Glide.with(activity);
    }
}
