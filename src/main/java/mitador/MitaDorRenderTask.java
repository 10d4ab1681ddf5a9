/*
 * Composites a cloned region of an image onto a chosen background and hands the resulting pixels
 * to a listener. run calls renderClone, which first gets the clone: either the whole image, or the
 * masked and cropped area built by createSourceBitmap, applyAlphaMask and cropResult. It then
 * fills the background from a custom photo, a pack photo, a gradient or built-in texture, a flat
 * colour, transparency, or the source pixels themselves. Finally it draws the clone with the
 * cookie's scale, offset, rotation, flips, alpha and optional shadow. The fields width, height,
 * sourcePixels, background, backgroundBitmap and canvas are shared across these steps and may be
 * replaced midway when a photo changes the output size.
 */
package mitador;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;

import com.ixlevia.cloningstamp.components.CloneCookie;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.algorithm.ImagePixelTask;
import com.ixlevia.telmelix.algorithm.MaskRenderer;
import com.ixlevia.telmelix.algorithm.PixelTaskListener;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.data.cookies.ColorSplashPath;
import com.ixlevia.telmelix.data.cookies.SegmentationTask;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.utils.HackBitmapFactory;
import com.ixlevia.telmelix.utils.BitmapLoader;
import com.ixlevia.telmelix.utils.OrientationUtils;
import com.ixlevia.telmelix.utils.GradientManager;
import com.ixlevia.telmelix.utils.TextureRepository;
import com.ixlevia.telmelix.utils.packs.PackKey;
import com.ixlevia.telmelix.visual.components.ShadowsContainer;

import java.util.Vector;

public class MitaDorRenderTask extends ImagePixelTask {
  // fallback size of the cropped result when the cloned area is empty
  public final static int defaultBrushSize = AppCore.getAppContext().getResources().getDimensionPixelSize(R.dimen.default_brush_size);
  /**
   * Passed to the mask renderer in createSourceBitmap and read afterwards by cropResult as the
   * crop bounds, so the mask must be built before the crop, as applyAlphaMask does.
   */
  private final RectF sourceRect = new RectF();
  private final CloneCookie cookie;
  private final PixelTaskListener listener2;
  /**
   * A full-size bitmap built from sourcePixels by allocBackground. renderClone makes it the
   * drawing target, and run frees it on failure.
   */
  private Bitmap background;
  private Bitmap backgroundBitmap;
  private EditableImage session;
  /**
   * Draws into backgroundBitmap only while renderClone runs. Helpers that resize the output rebind
   * it with setBitmap, and it is set to null on finish or failure.
   */
  private Canvas canvas;

  public MitaDorRenderTask(int[] pixels, int width, int height, PixelTaskListener listener, CloneCookie cookie) {
    super(pixels, listener, width, height);
    this.cookie = cookie;
    this.listener2 = listener;
  }

  public MitaDorRenderTask(int[] pixels, EditableImage session, PixelTaskListener listener, CloneCookie cookie) {
    super(pixels, listener, session.getWidth(), session.getHeight());
    this.cookie = cookie;
    this.listener2 = listener;
    this.session = session;
  }

  /**
   * With a null result, the full image is built from sourcePixels and used as the result. DST_IN
   * keeps destination pixels only where the mask has alpha, scaling them by it, so everything
   * outside the history's area turns transparent. The mask is freed once drawn, and the returned
   * bitmap is the one passed in or background.
   */
  private Bitmap applyAlphaMask(Bitmap result) throws Throwable {
    Bitmap mask = createSourceBitmap(false);

    if (result == null) {
      allocBackground();
      result = background;
    }

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

    Canvas canvas = new Canvas(result);
    canvas.drawBitmap(mask, 0, 0, paint);
    HackBitmapFactory.free(mask);

    return result;
  }

  /**
   * Gives the ratio of the cookie's stored background width to the texture's current side;
   * renderClone divides the clone scale by it. A rotated background is compared against the
   * texture height. Example: a small width of 200 and a side of 800 give 0.25. Unknown ids or a
   * zero small width give 1.
   */
  private float computeScale(int textureId) {
    if (TextureRepository.isKnownId(textureId)) {
      TextureRepository repo = TextureRepository.getInstance();
      Point size = repo.getSize(textureId, width, height);
      if (cookie.getBackgroundSmallWidth() != 0) {
        float textureSide = cookie.isBackgroundRotated() ? size.y : size.x;
        return cookie.getBackgroundSmallWidth() / textureSide;
      }
    }
    return 1.0f;
  }

  /**
   * sourcePixels must hold at least width*height entries in row-major order.
   */
  private void allocBackground() {
    background = HackBitmapFactory.alloc(width, height, Bitmap.Config.ARGB_8888);
    background.setPixels(sourcePixels, 0, background.getWidth(), 0, 0, background.getWidth(), background.getHeight());
  }

  /**
   * When the photo's size differs from the current size, width, height, sourcePixels and
   * backgroundBitmap are all replaced so the later read-back matches. The new sourcePixels array
   * stays empty until renderClone reads pixels back. The photo is then drawn flipped about its own
   * centre.
   */
  private void drawBackground(Bitmap foreground) {
    int newWidth = foreground.getWidth();
    int newHeight = foreground.getHeight();

    if (newWidth != width || newHeight != height) {
      width = newWidth;
      height = newHeight;
      sourcePixels = new int[width * height];
      HackBitmapFactory.free(backgroundBitmap);
      backgroundBitmap = HackBitmapFactory.alloc(width, height, Bitmap.Config.ARGB_8888);
      canvas.setBitmap(backgroundBitmap);
    }

    int mul = 1;
    if (cookie.isBgFlipH()) {
      mul = -1;
    }

    int mulY = 1;
    if (cookie.isBgFlipV()) {
      mulY = -1;
    }

    Matrix matrix = new Matrix();
    matrix.preScale(mul, mulY, foreground.getWidth() / 2f, foreground.getHeight() / 2f);

    Paint filteringPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    canvas.drawBitmap(foreground, matrix, filteringPaint);
  }

  /**
   * At plus or minus 90 degrees the output takes the photo's swapped size, unless the session is
   * already rotated. Example: a 400x300 photo at 90 makes width 300 and height 400. Rotating about
   * (200,150) and then translating by (-50,50) moves the centre to (150,200), the middle of the
   * new bitmap.
   */
  private void drawRotatedBitmap(Bitmap foreground, int angle) {
    Matrix matrix = new Matrix();
    float cx = foreground.getWidth() / 2f;
    float cy = foreground.getHeight() / 2f;
    boolean invalidate = false;
    boolean fixAspectRatio = Math.abs(angle) == 90;

    if (fixAspectRatio) {
      int mulX;
      int mulY;

      if (session == null || !session.isRotated()) {
        invalidate = true;
        width = foreground.getHeight();
        height = foreground.getWidth();
        sourcePixels = new int[(width * height)];
      } else {
        // A rotated session keeps its size, and the photo is scaled about the output centre to
        // fit. Example: width 600 and a photo height of 300 give a scale of 2.
        float scale = width / (float) foreground.getHeight();
        matrix.postScale(scale, scale, width / 2f, height / 2f);
      }

      mulX = 1;
      if (cookie.isBgFlipH()) {
        mulX = -1;
      }

      mulY = 1;
      if (cookie.isBgFlipV()) {
        mulY = -1;
      }

      matrix.preScale(mulX, mulY, cx, cy);
      matrix.preRotate(angle, cx, cy);

      float noScaleX = (float) (width - foreground.getWidth()) / 2;
      float noScaleY = (float) (height - foreground.getHeight()) / 2;
      matrix.postTranslate(noScaleX, noScaleY);

      // A new size needs a new bitmap. When the size is kept, the old contents are cleared first,
      // because the rotated photo may not cover all of it.
      if (invalidate) {
        HackBitmapFactory.free(backgroundBitmap);
        backgroundBitmap = HackBitmapFactory.alloc(width, height, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(backgroundBitmap);
      } else {
        backgroundBitmap.eraseColor(0x00000000);
      }

    } else {
      // Other angles keep the photo's own size and use the same resize rule as drawBackground.
      int newWidth = foreground.getWidth();
      int newHeight = foreground.getHeight();

      if (newWidth != width || newHeight != height) {
        width = newWidth;
        height = newHeight;
        sourcePixels = new int[width * height];
        HackBitmapFactory.free(backgroundBitmap);
        backgroundBitmap = HackBitmapFactory.alloc(width, height, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(backgroundBitmap);
      }

      int mul = 1;
      if (cookie.isBgFlipH()) {
        mul = -1;
      }

      float mulY = 1.0f;
      if (cookie.isBgFlipV()) {
        mulY = -1;
      }

      matrix.preScale(mul, mulY, cx, cy);
      matrix.preRotate(angle, cx, cy);
    }

    Paint filteringPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    canvas.drawBitmap(foreground, matrix, filteringPaint);
  }

  /**
   * The clone's bounds are mapped through the same scale and offset that renderClone uses for the
   * clone, so the shadow lines up with it. Rotation and flips are passed to ShadowsContainer
   * separately.
   */
  private void drawShadow(Bitmap content, float scale, float posX, float posY) {
    RectF localBounds = new RectF(0, 0, content.getWidth(), content.getHeight());
    Matrix m = new Matrix();
    m.postScale(scale, scale);
    m.postTranslate(posX, posY);
    m.mapRect(localBounds);
    ShadowsContainer.renderShadow(canvas, content, localBounds, cookie.getAngle(),
        cookie.isClonedAreaFlipH(), cookie.isClonedAreaFlipV(), cookie.getShadowCookie());
  }

  /**
   * Gradient ids get a bitmap sized to the output, and ids below the user range come from the
   * repository. Any other id draws nothing, which leaves the canvas as it was.
   */
  private void drawTexture(int textureId) {
    Bitmap texture = null;

    if (GradientManager.isGradientId(textureId)) {
      texture = GradientManager.getInstance().getGradientBitmap(textureId, width, height, null);
    } else if (TextureRepository.isBelowUserRange(textureId)) {
      texture = TextureRepository.getInstance().getBitmap(textureId, width, height);
    }

    if (texture != null) {
      BitmapShader shader = new BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

      if (cookie.getBackgroundSmallWidth() > 0) {
        // Example: an output width of 1000 and a small width of 250 give a shader scale of 4, so
        // the repeating tiles grow with the output.
        float scale = (float) width / cookie.getBackgroundSmallWidth();

        if (Float.compare(scale, 0) > 0) {
          Matrix matrixScale = new Matrix();
          matrixScale.preScale(scale, scale);
          shader.setLocalMatrix(matrixScale);
        }
      }

      Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
      bitmapPaint.setShader(shader);

      // The flip sits inside save and restore, so the clone drawn later is not flipped by it.
      canvas.save();
      int mul = 1;
      if (cookie.isBgFlipH()) {
        mul = -1;
      }

      int mulY = 1;
      if (cookie.isBgFlipV()) {
        mulY = -1;
      }

      canvas.scale(mul, mulY, width / 2f, height / 2f);
      canvas.drawRect(0, 0, width, height, bitmapPaint);
      canvas.restore();
    }
  }

  private void renderClone() throws Throwable {
    Bitmap clone;
    Vector<ColorSplashPath> history = cookie.getHistory();

    // A single non-segmentation entry with an empty path makes the whole image the clone;
    // otherwise the clone is the masked crop. Both branches leave background allocated, which the
    // next step needs.
    if (history.size() == 1 && (!(history.firstElement() instanceof SegmentationTask)) && history.firstElement().path().isEmpty()) {
      if (background == null) {
        allocBackground();
      }
      clone = background.copy(Bitmap.Config.ARGB_8888, false);
    } else {
      clone = getBaseBitmap();
    }

    backgroundBitmap = background;
    canvas = new Canvas(backgroundBitmap);
    boolean vFlip = cookie.isBgFlipV();
    boolean hFlip = cookie.isBgFlipH();
    int textureId = cookie.getTextureId();
    // An unavailable texture falls back to -1, which selects the transparent, colour or
    // source-image branches below.
    if (!TextureRepository.isAvailable(textureId)) textureId = -1;
    float textureScale = computeScale(textureId);
    float initialCloneScale = 1.0f;
    // Example: an original small width of 500 on a 1000-wide image gives 0.5. Gradients and
    // built-in textures reset it to 1.
    if (cookie.getOriginalSmallWidth() != 0) {
      initialCloneScale = cookie.getOriginalSmallWidth() / (float) width;
    }
    if (textureId != -1) {
      if (TextureRepository.isCustomId(textureId)) {
        PhotoPath path = TextureRepository.getInstance().getTexture(textureId).getPhotoPath();
        Point size = TextureRepository.getInstance().getSize(textureId, width, height);
        Bitmap texture = BitmapLoader.loadBitmapScaled(path, Math.max(size.x, size.y));
        if (texture != null) {
          int angle = OrientationUtils.getRotationDegrees(path);
          drawRotatedBitmap(texture, angle);
        }
      } else if (TextureRepository.isInPackRange(textureId) || TextureRepository.isSourceId(textureId)) {
        PhotoPath photoPath = TextureRepository.getInstance().getPhotoPathOf(textureId);
        if (photoPath != null) {
          Point size = TextureRepository.getInstance().getSize(textureId, width, height);
          int size2 = Math.max(size.x, size.y);
          PackKey packKey = TextureRepository.getInstance().getPackKey(textureId);
          Bitmap texture = BitmapLoader.decodeScaled(photoPath, packKey, size2);
          if (texture != null) {
            drawBackground(texture);
          }
        }
      } else {
        drawTexture(textureId);
        initialCloneScale = 1.0f;
      }
    } else if (cookie.isTransparentBackground()) {
      backgroundBitmap.eraseColor(0x00000000);
    } else if (cookie.getBackgroundColor() != 0) {
      backgroundBitmap.eraseColor(cookie.getBackgroundColor());
    } else {
      Paint loaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
      backgroundBitmap.eraseColor(0x00000000);
      canvas.save();
      int mul = 1;
      if (hFlip) {
        mul = -1;
      }
      int mulY = 1;
      if (vFlip) {
        mulY = -1;
      }
      canvas.scale(mul, mulY, width / 2f, height / 2f);
      canvas.drawBitmap(sourcePixels, 0, width, 0, 0, width, height, true, loaderPaint);
      canvas.restore();
    }

    // Example: a cookie scale of 1, an initial scale of 0.5 and a texture scale of 0.25 give 2.
    // Offsets are fractions of the size after any resize above, so 0.1 on a 1000-wide output moves
    // the clone 100 pixels.
    float scale = cookie.getScale() * initialCloneScale / textureScale;
    float moveX = cookie.getOffsetX() * width;
    float moveY = cookie.getOffsetY() * height;
    boolean hFlipped = cookie.isClonedAreaFlipH();
    boolean vFlipped = cookie.isClonedAreaFlipV();
    float newWidth = clone.getWidth() * scale;
    float newHeight = clone.getHeight() * scale;
    if (cookie.getShadowCookie() != null) drawShadow(clone, scale, moveX, moveY);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    paint.setAlpha(cookie.getAlpha());
    // The translation stays outside save and restore. Rotation and flip pivot on the scaled
    // clone's centre, and the last scale maps clone pixels to that scaled size.
    canvas.translate(moveX, moveY);
    canvas.save();
    canvas.rotate(cookie.getAngle(), newWidth / 2f, newHeight / 2f);
    int mul = 1;
    if (hFlipped) mul = -1;
    int mulY = 1;
    if (vFlipped) mulY = -1;
    canvas.scale(mul, mulY, newWidth / 2f, newHeight / 2f);
    canvas.scale(scale, scale);
    canvas.drawBitmap(clone, 0, 0, paint);
    canvas.restore();
    // Reads the composite back into sourcePixels, which may be the resized array, before the
    // bitmaps are freed. The session and listener then receive the possibly changed size.
    backgroundBitmap.getPixels(sourcePixels, 0, width, 0, 0, width, height);
    HackBitmapFactory.free(clone);
    HackBitmapFactory.free(backgroundBitmap);
    canvas = null;
    if (session != null) {
      session.setWidth(width);
      session.setHeight(height);
    }
    if (listener2 != null) {
      listener2.onPixelsReady(sourcePixels, width, height);
    }
  }

  private Bitmap getBaseBitmap() throws Throwable {
    return cropResult(null, 0);
  }

  /**
   * Allocates a bitmap at the current size, fills it with an opaque colour when debug is set, and
   * renders the cookie's history over it from sourcePixels.
   */
  public Bitmap createSourceBitmap(boolean debug) throws Throwable {
    Bitmap result = HackBitmapFactory.alloc(width, height, Bitmap.Config.ARGB_8888);

    if (debug) {
      result.eraseColor(0xff0000ff);
    }

    Vector<ColorSplashPath> history = cookie.getHistory();

    MaskRenderer.renderHistoryOverArgb(sourcePixels, width, height, result, history, sourceRect, true, false, false, debug);

    return result;
  }

  @Override
  public void run() {
    // Any failure nulls the canvas, frees background and reports the error to the listener, which
    // then gets no pixels.
    try {
      renderClone();
    } catch (Throwable e) {
      canvas = null;

      HackBitmapFactory.free(background);

      if (listener2 != null) {
        listener2.onError(e);
      }
    }
  }

  /**
   * Example: a 250x150 bitmap with sourceRect at left -10, top 5, size 300x200 gives x 0, y 5,
   * width 250 and height 145 after the bottom clamp. A width or height that is not positive falls
   * back to the default square. Rotation pivots on the crop's centre.
   */
  public Bitmap cropResult(final Bitmap bitmap, final int angle) throws Throwable {
    Bitmap baseBitmap = applyAlphaMask(bitmap);

    int rectX = (int) Math.max(0f, sourceRect.left);
    int rectY = (int) Math.max(0f, sourceRect.top);
    int rectWidth = (int) Math.min(baseBitmap.getWidth(), sourceRect.width());
    int rectHeight = (int) Math.min(baseBitmap.getHeight(), sourceRect.height());

    if (rectX + rectWidth > baseBitmap.getWidth()) {
      rectWidth = baseBitmap.getWidth() - rectX;
    }

    if (rectY + rectHeight > baseBitmap.getHeight()) {
      rectHeight = baseBitmap.getHeight() - rectY;
    }

    if (rectWidth > 0 && rectHeight > 0) {
      Matrix matrix = new Matrix();
      if (angle != 0) {
        matrix.postRotate(angle, rectWidth / 2f, rectHeight / 2f);
      }
      return HackBitmapFactory.alloc(baseBitmap, rectX, rectY, rectWidth, rectHeight, matrix, true);
    } else {
      return HackBitmapFactory.alloc(defaultBrushSize, defaultBrushSize, Bitmap.Config.ARGB_8888);
    }
  }
}
