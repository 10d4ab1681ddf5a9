/*
 * Manages the texture fill of one sticker, held in `cookie`: either a gradient texture
 * (`textureId`, drawn as a shader) or a bitmap effect (`effectId`, drawn with a matrix from
 * `TextureTransformHelper`). Entry points such as `setEffect`, `setPreset` and `reset` choose the
 * branch. They fit the picture into `previewRect`, give those bounds to the transformer, and push
 * the bitmap or shader to the document brush. After that, `refreshPreviewSize` writes scale,
 * percent offsets and preview size back into `cookie.svgCookies`. `onTouch` must run before any
 * transform update, because it is the only place that sets the listener `onTransformUpdated`
 * calls.
 */
package app.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;

import com.ixlevia.telmelix.data.ImageInfo;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.data.cookies.CookieBundle;
import com.ixlevia.telmelix.data.cookies.SvgCookies;
import com.ixlevia.telmelix.utils.GradientManager;
import com.ixlevia.telmelix.utils.OrientationUtils;
import com.ixlevia.telmelix.utils.BitmapUtils;
import com.ixlevia.telmelix.utils.TextureRepository;
import com.ixlevia.telmelix.visual.components.texturetransform.TextureTransformHelper;
import app.texture.Animator2;
import app.gradient2.GradientInfo;
import app.gradient2.GradientRenderer;

public class TextureTransformController implements TextureTransformHelper.TransformListener {
    private CookieBundle cookie;
    private TextureTransformHelper transformer;
    private Animator2 transformAnimator;
    private Animator2 resetAnimator;
    private RectF previewRect = new RectF();
    private TouchOverlayController listener;
    private int width, height;

    /**
     * -1 means none. Each apply path sets the other id to -1, and `reset` clears both, so at most
     * one is active.
     */
    private int textureId = -1;
    private int effectId = -1;

    /**
     * Cached gradient shader with the integer size it was built for. `setTextureBitmap` nulls it
     * so the next `updatePattern` rebuilds it.
     */
    private Shader textureShader;
    private Bitmap textureBitmap;
    private int textureWidth, textureHeight;

    private int drawMode;

    public TextureTransformController(CookieBundle cookie, int width, int height) {
        this.cookie = cookie;
        this.width = width;
        this.height = height;

        transformer = new TextureTransformHelper(this);
        transformAnimator = new Animator2(transformer);
        resetAnimator = new Animator2(transformer, this::applyToView);

        drawMode = 49;
    }

    /**
     * -1 clears everything, gradient ids go to `applyTexture`, and any other id is a bitmap effect
     * whose transform is restored from the given cookies.
     */
    public void setEffect(int textureId, SvgCookies cookies) {
        if (textureId == -1) {
            reset();
        } else if (GradientManager.isGradientId(textureId)) {
            applyTexture(textureId);
        } else {
            applyEffectFromCookies(textureId, cookies);
        }
    }

    /**
     * An effect only refreshes its bounds, offsets and brush matrix, keeping the bitmap. A
     * gradient is rebuilt only if its truncated size changed.
     */
    public void refreshTexture() {
        if (this.effectId > 0) {
            updateTransform(cookie.svgCookies);
            transformer.updateOffsetsFromPercent();
            cookie.svgDocument.getBrush().setShaderMatrix(getTransformMatrix());
        } else if (textureId > 0) {
            updatePattern();
        }
    }

    private void applyTexture(int textureId) {
        // Reapplying the same gradient id keeps the cached shader; only a new id drops it and
        // builds a new pattern.
        boolean changed = this.textureId != textureId;
        this.textureId = textureId;
        this.effectId = -1;

        if (changed) {
            setTextureBitmap(null);
            updatePattern();
        }

        cookie.svgCookies.setTextureId(this.textureId);
        refreshPreviewSize();
    }

    private void applyEffectFromCookies(int textureId, SvgCookies cookies) {
        boolean changed = this.effectId != textureId;
        this.effectId = textureId;
        this.textureId = -1;

        // An unavailable id falls back to the first source id. `changed` was computed from the
        // requested id, before this replacement.
        if (!TextureRepository.isAvailable(this.effectId)) {
            this.effectId = TextureRepository.getSourceIds()[0];
        }

        if (changed) {
            setTextureBitmap(TextureRepository.getInstance().getBitmap(this.effectId));

            // Custom ids carry a `PhotoPath`, and the loaded bitmap is rotated by the angle
            // `OrientationUtils` reads for that path.
            if (TextureRepository.isCustomId(this.effectId)) {
                PhotoPath path = TextureRepository.getInstance().getTexture(this.effectId).getPhotoPath();
                ImageInfo info = OrientationUtils.getRotationInfo(path);
                setTextureBitmap(BitmapUtils.rotateBitmap(textureBitmap, info.getRotation()));
            }
        }

        // Known ids get the interactive transform restored from the cookies; other ids only get
        // fitted bounds.
        if (TextureRepository.isKnownId(this.effectId)) {
            transformer.setBitmap(textureBitmap);
            applyTransformFromCookies(cookies);
        } else {
            updateTransform(cookies);
        }

        // Cookies are copied before `applyToView` so that `refreshPreviewSize` writes scale and
        // offsets over the copied values.
        cookie.svgCookies.copy(cookies);
        applyToView();
    }

    /**
     * Unlike `applyEffectFromCookies`, this loads the bitmap at the view size and only stores the
     * id. `restore` chooses between the saved transform and a reset, and `asDefault` leaves the
     * transformer as it is.
     */
    private void applyEffectForEdit(int textureId, boolean restore, boolean asDefault) {
        boolean changed = this.effectId != textureId;
        this.effectId = textureId;
        this.textureId = -1;

        if (!TextureRepository.isAvailable(this.effectId)) {
            this.effectId = TextureRepository.getSourceIds()[0];
        }

        if (changed) {
            setTextureBitmap(TextureRepository.getInstance().getBitmap(this.effectId, width, height));

            if (TextureRepository.isCustomId(this.effectId)) {
                PhotoPath path = TextureRepository.getInstance().getTexture(this.effectId).getPhotoPath();
                ImageInfo info = OrientationUtils.getRotationInfo(path);
                setTextureBitmap(BitmapUtils.rotateBitmap(textureBitmap, info.getRotation()));
            }
        }

        if (TextureRepository.isKnownId(this.effectId)) {
            transformer.setBitmap(textureBitmap);

            if (!asDefault) {
                if (restore) {
                    applyTransformFromCookies(cookie.svgCookies);
                } else {
                    resetTransform();
                }
            }
        } else {
            updateTransform(cookie.svgCookies);
        }

        cookie.svgCookies.setTextureId(this.effectId);
        applyToView();
    }

    private void setTextureBitmap(Bitmap bitmap) {
        // Setting an equal bitmap keeps the cached shader; null or a different bitmap drops it.
        if (bitmap != null && bitmap.equals(textureBitmap)) {
            return;
        }

        textureBitmap = bitmap;
        textureShader = null;
    }

    private void updateTransform(SvgCookies cookies) {
        // `computeFitRect` writes its result into `previewRect`, from the image size, the cookie
        // scales and the view size.
        EffectTransformUtils.computeFitRect(cookies, cookie.imageWidth, cookie.imageHeight,
                cookies.getScaleX(), cookies.getScaleY(), width, height, previewRect);
        transformer.setBounds(previewRect);
    }

    private void applyTransformFromCookies(SvgCookies cookies) {
        updateTransform(cookies);
        // Only the X texture scale is restored; `updatePreviewSize` always writes one scale to
        // both X and Y.
        transformer.restoreState(cookies.getTextureScaleX(), cookies.getTextureTranslateX(),
                cookies.getTextureTranslateY());
    }

    private void resetTransform() {
        transformer.reset();
    }

    private void updatePattern() {
        if (textureId == -1) {
            return;
        }

        try {
            updateTransform(cookie.svgCookies);

            // Sizes are truncated. A 200.7 x 150.2 rect gives 200 x 150, and the shader is rebuilt
            // only when that pair changes or no shader exists.
            int pictRectWidth = (int) previewRect.width();
            int pictRectHeight = (int) previewRect.height();
            if (textureShader == null || textureWidth != pictRectWidth || textureHeight != pictRectHeight) {
                GradientInfo info = GradientManager.getInstance().getGradientTexture(textureId).getGradient();
                textureShader = GradientRenderer.createGradientShader(pictRectWidth, pictRectHeight, info.getDefaultAngle(), info.getColors());
                cookie.svgDocument.getBrush().setShader(textureShader);

                textureWidth = pictRectWidth;
                textureHeight = pictRectHeight;
            }
        } catch (Exception | OutOfMemoryError e) {
            setTextureBitmap(null);
            textureId = -1;
        }
    }

    private void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    private void refreshPreviewSize() {
        updatePreviewSize(previewRect.width(), previewRect.height());
    }

    private void updatePreviewSize(float pictRectWidth, float pictRectHeight) {
        // Only a known effect reports the transformer's scale and percent offsets; gradients and
        // unknown effects store identity scale and zero offsets.
        if (effectId > 0 && TextureRepository.isKnownId(effectId)) {
            cookie.svgCookies.setTextureScaleX(transformer.getScale());
            cookie.svgCookies.setTextureScaleY(transformer.getScale());

            cookie.svgCookies.setTextureTranslateX(transformer.getOffsetPercentX());
            cookie.svgCookies.setTextureTranslateY(transformer.getOffsetPercentY());
        } else {
            cookie.svgCookies.setTextureScaleX(1.0f);
            cookie.svgCookies.setTextureScaleY(1.0f);

            cookie.svgCookies.setTextureTranslateX(0.0f);
            cookie.svgCookies.setTextureTranslateY(0.0f);
        }

        // Here ids of 0 or below count as none, so a 0 id also stores a zero preview size.
        if (effectId <= 0 && textureId <= 0) {
            cookie.svgCookies.setPreviewPictRectWidth(0.0f);
            cookie.svgCookies.setPreviewPictRectHeight(0.0f);
        } else {
            cookie.svgCookies.setPreviewPictRectWidth(pictRectWidth);
            cookie.svgCookies.setPreviewPictRectHeight(pictRectHeight);
        }
    }

    private void applyToView() {
        cookie.svgDocument.getBrush().setBitmapWithMatrix(textureBitmap, getTransformMatrix());
        refreshPreviewSize();
    }

    private Matrix getTransformMatrix() {
        // Returns null for ids that are not known, so the brush then gets the bitmap without a
        // transform.
        return TextureRepository.isKnownId(effectId) ? transformer.getViewMatrix(false) : null;
    }

    private void applyPreset(int position, boolean restore, boolean asDefault) {
        if (position == -1) {
            reset();
        } else if (GradientManager.isGradientId(position)) {
            applyTexture(position);
        } else {
            applyEffectForEdit(position, restore, asDefault);
        }
    }

    /**
     * `second` becomes the restore flag, and `asDefault` is always false from here.
     */
    public void setPreset(int position, boolean second) {
        applyPreset(position, second, false);
    }

    public void reset() {
        textureId = -1;
        effectId = -1;

        setTextureBitmap(null);
        cookie.svgCookies.setTextureId(-1);

        // The brush shader is cleared too, so a gradient pattern does not outlive the reset.
        cookie.svgDocument.getBrush().setShader(null);

        refreshPreviewSize();
    }

    @Override
    public void onTransformBegin() {
        // Bounds are recomputed from the current cookies before a gesture, so it works against the
        // present fit.
        updateTransform(cookie.svgCookies);
    }

    @Override
    public void onTransformUpdated() {
        listener.notifyChange();
    }

    public void draw(Canvas canvas, int x, int y, int w, int h) {
        // The size is taken from each draw call, so later fits use the latest canvas size.
        setSize(w, h);
        final SvgCookies s = cookie.svgCookies;
        // The texture is drawn first, honouring flips and angle, and the sticker picture is drawn
        // over it with `drawMode`.
        transformer.draw(canvas, x, y, s.isFlipHorizontal, s.isFlipVertical, s.getAngle());
        StickerRenderer.drawPicture(canvas, x, y, w, h, cookie, drawMode);
    }

    public boolean onTouch(TouchOverlayController listener, MotionEvent event) {
        this.listener = listener;
        final SvgCookies s = cookie.svgCookies;
        return transformer.onTouchEvent(event, s.isFlipHorizontal, s.isFlipVertical, s.getAngle());
    }

    public void clearBitmap() {
        // Only drops the bitmap reference; the cached shader and the brush keep what they hold.
        textureBitmap = null;
    }

    /**
     * Leaving edit mode hands the edited effect bitmap and its matrix to the sticker, which draws
     * itself again from then on; a gradient texture keeps the pattern it already has.
     */
    public void setEditMode(boolean editMode) {
        if (!editMode && effectId > 0) {
            applyToView();
        }
    }

    public void animateReset(boolean animate) {
        // Without animation, the transform is reset at once and the bitmap and matrix go straight
        // to the editor.
        if (animate) {
            // The animated path relies on `resetAnimator` having been built with `applyToView` as
            // its second argument.
            resetAnimator.start();
        } else {
            resetTransform();
            applyToView();
        }
    }

    public void setPreviewRect(RectF rectF, int width, int height) {
        // Order matters: the size is stored and the preview size recorded before `refreshTexture`
        // and `updatePattern` use them. For a gradient, the second `updatePattern` finds the
        // shader cached at the same size.
        setSize(width, height);
        updatePreviewSize(rectF.width(), rectF.height());
        refreshTexture();
        updatePattern();
    }
}
