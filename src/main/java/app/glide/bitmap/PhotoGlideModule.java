/*
 * Registers Glide loaders so the app's own model classes can be loaded as a Bitmap. After the
 * inherited setup in super.registerComponents, GlideUrl models are paired with InputStream data through OkHttp's URL
 * loader factory from Glide's okhttp3 integration. Each miniature model class is paired with
 * Bitmap output and a BitmapModelLoaderFactory that combines one bitmap provider with one tracker.
 * PreviewModel gets a ResourceLoaderFactory with no provider or tracker.
 */
package app.glide.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.LibraryGlideModule;
import com.ixlevia.telmelix.utils.glide.provider.BubbleBitmapProvider;
import com.ixlevia.telmelix.utils.glide.provider.CookieProvider;
import com.ixlevia.telmelix.utils.glide.provider.CustomTextMaskBitmapProvider;
import com.ixlevia.telmelix.utils.glide.provider.GradientBitmapProvider;
import com.ixlevia.telmelix.utils.glide.provider.ResourceBitmapProvider;
import com.ixlevia.telmelix.utils.glide.provider.TextPathBitmapProvider;
import com.ixlevia.telmelix.utils.glide.provider.TextTemplateBitmapProvider;
import com.ixlevia.telmelix.utils.glide.provider.TextureBitmapProvider;

import app.cache.ActionTracker2;
import app.cache.EffectTracker;
import app.cache.FilterTracker;
import app.model.MiniatureModelDelta;
import app.model.MiniatureModelEta;
import app.model.MiniatureModelLambda;
import app.model.MiniatureModelPi;
import app.model.MiniatureModelRho;
import app.model.MiniatureModelSigma;
import app.model.MiniatureModelTau;
import app.model.MiniatureModelUpsilon;
import app.model.PreviewModel;

import java.io.InputStream;

public class PhotoGlideModule extends LibraryGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // The inherited registration runs first, before the entries below are added to the same
        // registry.
        super.registerComponents(context, glide, registry);

        // GlideUrl models are read as an InputStream through OkHttp rather than through any factory
        // set up here.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory());

        //custom miniatures
        registry.append(MiniatureModelPi.class, Bitmap.class, new BitmapModelLoaderFactory<>(CookieProvider.getInstance(), EffectTracker.obtain()));
        // CookieProvider above and TextureBitmapProvider here come from shared accessors, while
        // each provider below is built new for its single registration.
        registry.append(MiniatureModelUpsilon.class, Bitmap.class, new BitmapModelLoaderFactory<>(TextureBitmapProvider.getInstance(), ActionTracker2.obtain()));
        registry.append(MiniatureModelLambda.class, Bitmap.class, new BitmapModelLoaderFactory<>(new GradientBitmapProvider(), EffectTracker.obtain()));
        registry.append(MiniatureModelSigma.class, Bitmap.class, new BitmapModelLoaderFactory<>(new TextPathBitmapProvider(), EffectTracker.obtain()));
        registry.append(MiniatureModelRho.class, Bitmap.class, new BitmapModelLoaderFactory<>(new ResourceBitmapProvider(), EffectTracker.obtain()));
        registry.append(MiniatureModelTau.class, Bitmap.class, new BitmapModelLoaderFactory<>(new TextTemplateBitmapProvider(), EffectTracker.obtain()));
        registry.append(MiniatureModelDelta.class, Bitmap.class, new BitmapModelLoaderFactory<>(new BubbleBitmapProvider(), EffectTracker.obtain()));
        // Only this entry pairs its provider with FilterTracker, and only the Upsilon entry uses
        // ActionTracker2; every other miniature uses EffectTracker.
        registry.append(MiniatureModelEta.class, Bitmap.class, new BitmapModelLoaderFactory<>(new CustomTextMaskBitmapProvider(), FilterTracker.obtain()));

        //preview
        registry.append(PreviewModel.class, Bitmap.class, new ResourceLoaderFactory());
    }
}
