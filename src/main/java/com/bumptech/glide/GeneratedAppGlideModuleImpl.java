package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.integration.okhttp3.OkHttpLibraryGlideModule;

import com.ixlevia.telmelix.utils.glide.MyGlideModule;

import app.glide.bitmap.PhotoGlideModule;

/**
 * The class Glide's annotation processor writes for the app: Glide finds it by this name when it
 * starts and hands the app's Glide modules their registry through it (the build runs no annotation
 * processing, as with the Room _Impl classes). It registers the OkHttp integration's module and
 * the app's library module with the loaders of its miniature models, then the app's own module
 * (utils/glide/MyGlideModule) with the rest.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    public GeneratedAppGlideModuleImpl(Context context) {
        // Glide hands the application context; the modules need none to be made.
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        new OkHttpLibraryGlideModule().registerComponents(context, glide, registry);
        new PhotoGlideModule().registerComponents(context, glide, registry);
        new MyGlideModule().registerComponents(context, glide, registry);
    }
}
