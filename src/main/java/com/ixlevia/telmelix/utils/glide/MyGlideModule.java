package com.ixlevia.telmelix.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.ixlevia.telmelix.utils.glide.model.BigDecorMiniatureModel;
import com.ixlevia.telmelix.utils.glide.provider.AlphaBitmapProvider;
import com.ixlevia.telmelix.utils.glide.provider.BigDecorBitmapProvider;
import com.ixlevia.telmelix.utils.glide.provider.BlendOverlayBitmapProvider;
import com.ixlevia.telmelix.utils.glide.provider.BrushBitmapProvider;
import com.ixlevia.telmelix.utils.glide.provider.BrushBitmapProvider2;
import com.ixlevia.telmelix.utils.glide.provider.ColumnsBitmapProvider;
import com.ixlevia.telmelix.utils.glide.provider.FigureBitmapProvider;
import com.ixlevia.telmelix.utils.glide.provider.FilterBitmapProvider;
import com.ixlevia.telmelix.utils.glide.provider.FrameBitmapProvider;
import com.ixlevia.telmelix.utils.glide.provider.MirrorBitmapProvider;
import com.ixlevia.telmelix.utils.glide.provider.PhiBitmapProvider;
import com.ixlevia.telmelix.utils.glide.provider.PictureFrameBitmapProvider;
import com.ixlevia.telmelix.utils.glide.provider.PooledEffectRenderer;
import com.ixlevia.telmelix.utils.glide.provider.PresetPreviewProvider;
import com.ixlevia.telmelix.utils.glide.provider.SmartEffectBitmapProvider;
import com.ixlevia.telmelix.utils.glide.provider.MaskStateBitmapProvider;
import com.ixlevia.telmelix.utils.glide.provider.ZetaBitmapProvider;

import com.bumptech.glide.module.AppGlideModule;

import app.glide.bitmap.BitmapModelLoaderFactory;
import app.glide.bitmap.CachedBitmapLoaderFactory;
import app.glide.bitmap.PresetPreviewLoaderFactory;

import effect.EffectConfig;
import app.cache.EffectTracker;

import model.ColumnsPagerAdapter;
import app.model.MiniatureModelAlpha;
import app.model.MiniatureModelBeta;
import app.model.MiniatureModelGamma;
import app.model.MiniatureModelEpsilon;
import app.model.MiniatureModelIota;
import app.model.MiniatureModelKappa;
import app.model.MiniatureModelMu;
import app.model.OperationMiniatureModel;
import app.model.MiniatureModelNu;
import app.model.MiniatureModelXi;
import app.model.SolteRiaPreviewModel;

import overlay.OverlayMiniatureModel;
import app.glide.ModelBitmapTransformer;
import app.model.PresetUriModel;
import app.model.MiniatureModelTheta;
import app.model.MiniatureModelPhi;
import app.model.MiniatureModelZeta;

public class MyGlideModule extends AppGlideModule {

    @Override
    public void a(Context context, Glide glide, Registry registry) {
        super.a(context, glide, registry);

        registry
                .b(BigDecorMiniatureModel.class, Bitmap.class, new BitmapModelLoaderFactory<>(BigDecorBitmapProvider.getInstance(), EffectTracker.obtain()))
                .b(MiniatureModelAlpha.class, Bitmap.class, new BitmapModelLoaderFactory<>(new AlphaBitmapProvider(), EffectTracker.obtain()))
                .b(MiniatureModelBeta.class, Bitmap.class, new BitmapModelLoaderFactory<>(BlendOverlayBitmapProvider.getInstance(), EffectTracker.obtain()))
                .b(MiniatureModelEpsilon.class, Bitmap.class, new BitmapModelLoaderFactory<>(new MaskStateBitmapProvider(), EffectTracker.obtain()))
                .b(MiniatureModelZeta.class, Bitmap.class, new BitmapModelLoaderFactory<>(new ZetaBitmapProvider(), EffectTracker.obtain()))
                .b(MiniatureModelIota.class, Bitmap.class, new BitmapModelLoaderFactory<>(new FigureBitmapProvider(), EffectTracker.obtain()))
                .b(OverlayMiniatureModel.class, Bitmap.class, new BitmapModelLoaderFactory<>(ModelBitmapTransformer.getSharedInstance(), EffectTracker.obtain()))
                .b(MiniatureModelKappa.class, Bitmap.class, new BitmapModelLoaderFactory<>(FrameBitmapProvider.getInstance(), EffectTracker.obtain()))
                .b(MiniatureModelTheta.class, Bitmap.class, new BitmapModelLoaderFactory<>(new SmartEffectBitmapProvider(), EffectTracker.obtain()))
                .b(MiniatureModelPhi.class, Bitmap.class, new BitmapModelLoaderFactory<>(new PhiBitmapProvider(), EffectTracker.obtain()))
                .b(ColumnsPagerAdapter.class, Bitmap.class, new BitmapModelLoaderFactory<>(ColumnsBitmapProvider.getInstance(), EffectTracker.obtain()))
                .b(MiniatureModelGamma.class, Bitmap.class, new BitmapModelLoaderFactory<>(new BrushBitmapProvider(), EffectTracker.obtain()))
                .b(MiniatureModelMu.class, Bitmap.class, new BitmapModelLoaderFactory<>(new BrushBitmapProvider2(), EffectTracker.obtain()))
                .b(OperationMiniatureModel.class, Bitmap.class, new BitmapModelLoaderFactory<>(new FilterBitmapProvider(), EffectTracker.obtain()))
                .b(MiniatureModelXi.class, Bitmap.class, new BitmapModelLoaderFactory<>(new PictureFrameBitmapProvider(), EffectConfig.getInstance()))
                .b(MiniatureModelNu.class, Bitmap.class, new BitmapModelLoaderFactory<>(new MirrorBitmapProvider(), EffectTracker.obtain()))
                .b(SolteRiaPreviewModel.class, Bitmap.class, new CachedBitmapLoaderFactory(new PooledEffectRenderer(), EffectTracker.obtain()))
                .b(PresetUriModel.class, Bitmap.class, new PresetPreviewLoaderFactory(new PresetPreviewProvider(), EffectTracker.obtain()));
    }
}
