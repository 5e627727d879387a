/*
 * Prepends ContactModelLoaderFactory for String models decoded to Bitmap, so that Glide tries it
 * before its built-in String loaders for that pair of types.
 */
package com.prisazo.phonenumberlookup;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.prisazo.phonenumberlookup.photo.ContactModelLoaderFactory;

/**
 * 自定义 Glide 模块，注册 String 到 Bitmap 的加载方式
 */

public class CustomAppGlideModule extends com.bumptech.glide.module.AppGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // 增加自定义模式加载形式，添加模式为<String, Bitmap>即可
        registry.prepend(String.class, Bitmap.class, new ContactModelLoaderFactory());
    }
}
