package com.prisazo.phonenumberlookup.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.helper.ImageLoader;
import com.prisazo.phonenumberlookup.services.FakePhoneProviders;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * A contact's avatar as a call-log row asks for it: ImageLoader hands "contacts:<number>" to
 * Glide (GlideUtils), whose app module registered ContactModelLoader; its fetcher reads the
 * contact's photo.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactPhotoGlideTest {

    @Test
    public void contactsModelLoadsTheContactsPhotoThroughGlide() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        FakePhoneProviders.install();
        FakePhoneProviders.addContact("5550199", "John Smith");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView icon = new ImageView(activity);
        icon.setScaleType(ImageView.ScaleType.CENTER);
        activity.addContentView(icon, new ViewGroup.LayoutParams(40, 40));

        ImageLoader.loadImageWithThumbnail(activity, "contacts:5550199", null, R.drawable.ic_normal_green_40dp, icon);
        for (int i = 0; i < 250 && !isPhoto(icon.getDrawable()); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(isPhoto(icon.getDrawable()));
        assertEquals(2, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
    }

    /** The fake provider's photo is 2 px wide; the placeholder is 40 dp. */
    private static boolean isPhoto(Drawable drawable) {
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == 2;
    }
}
