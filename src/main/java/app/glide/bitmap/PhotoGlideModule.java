/*
 * Registers Glide loaders so the app's own model classes can be loaded as a Bitmap. After the
 * inherited setup in super.a, x5.g_2 models are paired with InputStream data through OkHttp's URL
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

public class PhotoGlideModule extends f6.c_2 {

    @Override
    public void a(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // The inherited registration runs first, before the entries below are added to the same
        // registry.
        super.a(context, glide, registry);

        // x5.g_2 models are read as an InputStream through OkHttp rather than through any factory
        // set up here.
        registry.r(x5.g_2.class, InputStream.class, new OkHttpUrlLoader.Factory());

        //custom miniatures
        registry.b(MiniatureModelPi.class, Bitmap.class, new BitmapModelLoaderFactory<>(CookieProvider.obtain(), EffectTracker.obtain()));
        // CookieProvider above and TextureBitmapProvider here come from shared accessors, while
        // each provider below is built new for its single registration.
        registry.b(MiniatureModelUpsilon.class, Bitmap.class, new BitmapModelLoaderFactory<>(TextureBitmapProvider.getSharedInstance(), ActionTracker2.obtain()));
        registry.b(MiniatureModelLambda.class, Bitmap.class, new BitmapModelLoaderFactory<>(new GradientBitmapProvider(), EffectTracker.obtain()));
        registry.b(MiniatureModelSigma.class, Bitmap.class, new BitmapModelLoaderFactory<>(new TextPathBitmapProvider(), EffectTracker.obtain()));
        registry.b(MiniatureModelRho.class, Bitmap.class, new BitmapModelLoaderFactory<>(new ResourceBitmapProvider(), EffectTracker.obtain()));
        registry.b(MiniatureModelTau.class, Bitmap.class, new BitmapModelLoaderFactory<>(new TextTemplateBitmapProvider(), EffectTracker.obtain()));
        registry.b(MiniatureModelDelta.class, Bitmap.class, new BitmapModelLoaderFactory<>(new BubbleBitmapProvider(), EffectTracker.obtain()));
        // Only this entry pairs its provider with FilterTracker, and only the Upsilon entry uses
        // ActionTracker2; every other miniature uses EffectTracker.
        registry.b(MiniatureModelEta.class, Bitmap.class, new BitmapModelLoaderFactory<>(new CustomTextMaskBitmapProvider(), FilterTracker.obtain()));

        //preview
        registry.b(PreviewModel.class, Bitmap.class, new ResourceLoaderFactory());
    }
}
