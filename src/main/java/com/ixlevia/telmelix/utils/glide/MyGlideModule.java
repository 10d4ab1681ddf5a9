/*
 * Registers a loader for each of the app's thumbnail model types, which turns an instance of that
 * type into a Bitmap. Each registration hands a provider that draws the bitmap and a tracker or
 * cache object to a loader factory. Glide then picks the factory by the model's class whenever a
 * request is made with an instance of it. Most entries use BitmapModelLoaderFactory with
 * EffectTracker.obtain(), and a few use a different factory or ObdeVoCache. Glide runs the single
 * registerComponents method while it sets up its registry.
 */
package com.ixlevia.telmelix.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.ixlevia.telmelix.utils.glide.model.BigDecorMiniatureModel;
import com.ixlevia.telmelix.utils.glide.provider.BigDecorMiniatureProvider;
import com.ixlevia.telmelix.utils.glide.provider.BlendOverlayBitmapProvider;
import com.ixlevia.telmelix.utils.glide.provider.BrushBitmapProvider2;
import com.ixlevia.telmelix.utils.glide.provider.CollageThumbnailProvider;
import com.ixlevia.telmelix.utils.glide.provider.EffectMiniatureProvider;
import com.ixlevia.telmelix.utils.glide.provider.CollageTemplateBitmapProvider;
import com.ixlevia.telmelix.utils.glide.provider.FigureBitmapProvider;
import com.ixlevia.telmelix.utils.glide.provider.FilterBitmapProvider;
import com.ixlevia.telmelix.utils.glide.provider.FrameBitmapProvider;
import com.ixlevia.telmelix.utils.glide.provider.MirrorBitmapProvider;
import com.ixlevia.telmelix.utils.glide.provider.PictureFrameBitmapProvider;
import com.ixlevia.telmelix.utils.glide.provider.PooledEffectRenderer;
import com.ixlevia.telmelix.utils.glide.provider.PresetPreviewProvider;
import com.ixlevia.telmelix.utils.glide.provider.SmartEffectBitmapProvider;
import com.ixlevia.telmelix.utils.glide.provider.MaskStateBitmapProvider;
import com.ixlevia.telmelix.utils.glide.provider.VignetteBitmapProvider;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

import app.glide.bitmap.BitmapModelLoaderFactory;
import app.glide.bitmap.CachedBitmapLoaderFactory;
import app.glide.bitmap.PresetPreviewLoaderFactory;

import app.cache.EffectTracker;
import app.cache.ObdeVoCache;

import app.model.MiniatureModelAlpha;
import app.model.MiniatureModelBeta;
import app.model.MiniatureModelGamma;
import app.model.MiniatureModelEpsilon;
import app.model.MiniatureModelIota;
import app.model.MiniatureModelKappa;
import app.model.MiniatureModelMu;
import app.model.OperationMiniatureModel;
import app.model.MiniatureModelNu;
import app.model.MiniatureModelPhi;
import app.model.MiniatureModelXi;
import app.model.MiniatureModelZeta;
import app.model.SolteRiaPreviewModel;

import app.model.PresetUriModel;
import app.model.MiniatureModelTheta;
import model.CollageTemplateModel;
import miniature.VignetteMiniature;

/**
 * The GlideModule annotation lets Glide's annotation processor find this AppGlideModule and
 * generate the code that calls it. An app is expected to have at most one AppGlideModule.
 */
@GlideModule
public class MyGlideModule extends AppGlideModule {

    /**
     * To add a new thumbnail type, append one more model class here with a matching provider. A
     * model class with no entry gets no Bitmap loader from this module, and Glide reports that no
     * model loader is available for it.
     */
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // Runs the base class's own registration step before the app's loaders are added.
        super.registerComponents(context, glide, registry);

        // append places each loader after any loader already registered for the same model and
        // Bitmap pair, so those earlier loaders are tried first. MiniatureModelAlpha and
        // MiniatureModelPhi both get their provider from getSharedInstance. MiniatureModelGamma
        // and MiniatureModelZeta each get their own new CollageTemplateBitmapProvider.
        // MiniatureModelXi is the only entry given ObdeVoCache. SolteRiaPreviewModel and
        // PresetUriModel use CachedBitmapLoaderFactory and PresetPreviewLoaderFactory. Providers
        // built with new are created once, at registration.
        registry
                .append(MiniatureModelAlpha.class, Bitmap.class, new BitmapModelLoaderFactory<>(EffectMiniatureProvider.getSharedInstance(), EffectTracker.obtain()))
                .append(MiniatureModelPhi.class, Bitmap.class, new BitmapModelLoaderFactory<>(EffectMiniatureProvider.getSharedInstance(), EffectTracker.obtain()))
                .append(BigDecorMiniatureModel.class, Bitmap.class, new BitmapModelLoaderFactory<>(BigDecorMiniatureProvider.getInstance(), EffectTracker.obtain()))
                .append(MiniatureModelBeta.class, Bitmap.class, new BitmapModelLoaderFactory<>(BlendOverlayBitmapProvider.getInstance(), EffectTracker.obtain()))
                .append(MiniatureModelEpsilon.class, Bitmap.class, new BitmapModelLoaderFactory<>(new MaskStateBitmapProvider(), EffectTracker.obtain()))
                .append(MiniatureModelIota.class, Bitmap.class, new BitmapModelLoaderFactory<>(new FigureBitmapProvider(), EffectTracker.obtain()))
                .append(MiniatureModelKappa.class, Bitmap.class, new BitmapModelLoaderFactory<>(FrameBitmapProvider.getInstance(), EffectTracker.obtain()))
                .append(MiniatureModelTheta.class, Bitmap.class, new BitmapModelLoaderFactory<>(new SmartEffectBitmapProvider(), EffectTracker.obtain()))
                .append(MiniatureModelGamma.class, Bitmap.class, new BitmapModelLoaderFactory<>(new CollageTemplateBitmapProvider(), EffectTracker.obtain()))
                .append(CollageTemplateModel.class, Bitmap.class, new BitmapModelLoaderFactory<>(new CollageThumbnailProvider(), EffectTracker.obtain()))
                .append(MiniatureModelZeta.class, Bitmap.class, new BitmapModelLoaderFactory<>(new CollageTemplateBitmapProvider(), EffectTracker.obtain()))
                .append(MiniatureModelMu.class, Bitmap.class, new BitmapModelLoaderFactory<>(new BrushBitmapProvider2(), EffectTracker.obtain()))
                .append(OperationMiniatureModel.class, Bitmap.class, new BitmapModelLoaderFactory<>(new FilterBitmapProvider(), EffectTracker.obtain()))
                .append(MiniatureModelXi.class, Bitmap.class, new BitmapModelLoaderFactory<>(new PictureFrameBitmapProvider(), ObdeVoCache.obtain()))
                .append(MiniatureModelNu.class, Bitmap.class, new BitmapModelLoaderFactory<>(new MirrorBitmapProvider(), EffectTracker.obtain()))
                .append(VignetteMiniature.class, Bitmap.class, new BitmapModelLoaderFactory<>(new VignetteBitmapProvider(), EffectTracker.obtain()))
                .append(SolteRiaPreviewModel.class, Bitmap.class, new CachedBitmapLoaderFactory(new PooledEffectRenderer(), EffectTracker.obtain()))
                .append(PresetUriModel.class, Bitmap.class, new PresetPreviewLoaderFactory(new PresetPreviewProvider(), EffectTracker.obtain()));
    }
}
