/*
 * Loads contact images or URLs into ImageViews through GlideUtils, each with a placeholder
 * resource. The Activity overloads skip loading once the activity is null or destroyed on API 17
 * and later, where isDestroyed exists. Below 17 they load anyway and catch any exception. The
 * String overload forwards to loadImageWithThumbnail with no thumbnail.
 */
package com.prisazo.phonenumberlookup.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.ImageView;

import com.prisazo.phonenumberlookup.GlideUtils;

public class ImageLoader {

	public static void loadImage(Activity activity, Object info, int place_holder,
			ImageView call_contact_img) {
		// isDestroyed needs API 17, so older devices rely on the try/catch instead of a lifecycle
		// check.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			try {
				GlideUtils.with(activity).load(info).placeholder(place_holder)
						.into(call_contact_img);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else // JELLY_BEAN_MR1 = 17
		{
			// A null or destroyed activity gets no request at all, so not even the placeholder is
			// set. Exceptions on this path are not caught.
			if (activity != null && !activity.isDestroyed()) {
				GlideUtils.with(activity).load(info).placeholder(place_holder)
						.into(call_contact_img);
			}
		}
	}

	/**
	 * A null context is skipped, and any exception from the load is caught and printed.
	 */
	public static void loadImage(Context context, Object info, int place_holder,
			ImageView call_contact_img) {
		try {
			if (context != null) {
				GlideUtils
						.with(context)
						.load(info)
						.placeholder(place_holder)
						.into(call_contact_img);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Java picks this overload over the Object one when the argument is statically a String.
	 * Passing a null thumbnail makes the call a plain load.
	 */
	public static void loadImage( Activity activity, String url, int place_holder,
			ImageView call_contact_img) {
		loadImageWithThumbnail(activity, url, null, place_holder, call_contact_img);
	}

	public static void loadImageWithThumbnail( Activity activity, String url,
			String thumbnail_url, int place_holder, ImageView call_contact_img) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			try {
				// The thumbnail request is added only for a non-null, non-empty URL. Glide shows
				// the thumbnail until the full image arrives, and the thumbnail carries its own
				// placeholder.
				if (thumbnail_url != null && !"".equals(thumbnail_url)) {
					GlideUtils
							.with(activity)
							.load(url)
							.thumbnail(GlideUtils
									.with(activity)
									.load(thumbnail_url)
									.placeholder(place_holder))
							.placeholder(place_holder)
							.into(call_contact_img);
				} else {
					GlideUtils.with(activity).load(url).placeholder(place_holder)
							.into(call_contact_img);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else // JELLY_BEAN_MR1 = 17
		{
			if (activity != null && !activity.isDestroyed()) {
				if (thumbnail_url != null && !"".equals(thumbnail_url)) {
					GlideUtils
							.with(activity)
							.load(url)
							.thumbnail(GlideUtils
									.with(activity)
									.load(thumbnail_url)
									.placeholder(place_holder))
							.placeholder(place_holder)
							.into(call_contact_img);
				} else {
					GlideUtils.with(activity).load(url).placeholder(place_holder)
							.into(call_contact_img);
				}
			}
		}
	}


}
