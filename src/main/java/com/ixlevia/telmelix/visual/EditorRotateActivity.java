/*
 * Lets the user rotate the current photo left or right in 90° steps and flip it on either axis,
 * previewing each change as an animation on a separate preview view while recording it in a list
 * of operation codes. Each menu tap appends a code (0 left, 1 right, 2 and 3 the two flips),
 * updates the tracked angles and starts an animation set that first holds the existing state with
 * zero-duration parts and then animates the new step. Applying hands the unrotated pixels and the
 * code list to ImageRotateTask; onImageProcessed then stores the pixels and adds or replaces an
 * operation of type 8 in the history. The code list and angles survive recreation through the
 * saved-instance bundle or are restored from an earlier operation.
 */
package com.ixlevia.telmelix.visual;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.cookies.RotateCookie;
import com.ixlevia.telmelix.utils.Flip3dAnimation;
import com.ixlevia.telmelix.utils.Flip3dAnimation.AnimationType;
import com.ixlevia.telmelix.utils.ThemeUtils;
import com.ixlevia.telmelix.utils.BitmapLoader;
import com.ixlevia.telmelix.utils.ViewHelper;
import com.ixlevia.telmelix.utils.SessionManager;
import com.ixlevia.telmelix.visual.adapters.ShareAdapter;
import com.ixlevia.telmelix.visual.components.EditorRotateView;

import java.util.Collection;
import java.util.Vector;

import logging.Logger2;
import tasks.ImageRotateTask;

public class EditorRotateActivity extends EditorBaseActivity implements Animation.AnimationListener {
  /**
   * Operation codes in the order they were tapped; replaying them on the original pixels
   * reproduces the preview, so an empty list means nothing to apply.
   */
  private Vector<Integer> operations = new Vector<>();

  private EditorRotateView rotateView;

  /**
   * Accumulated rotation in degrees, kept modulo 360; turning left from 0 stores -90 because
   * Java's remainder keeps the sign of the dividend.
   */
  private int curAngle = 0;
  /**
   * Each flip angle is either 0 or 180, toggled by adding 180 modulo 360.
   */
  private int angleH = 0;
  private int angleV = 0;
  
  /**
   * Cleared when an animation starts and set again when it ends, so taps during an animation are
   * ignored.
   */
  private boolean isIdle = true;

  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.rotate_activity);
    initActionBar(R.string.rotate);

    if (savedInstanceState != null) {
      operations = new Vector<>((Collection<Integer>) savedInstanceState.getSerializable("OPERATIONS"));
      curAngle = savedInstanceState.getInt("CUR_ANGLE");
      angleV = savedInstanceState.getInt("CUR_ANGLE_V");
      angleH = savedInstanceState.getInt("CUR_ANGLE_H");
    } else {
      trackOperationStart(Operation.nameOf(8));
    }

    // configure bottom menu
    bottomBar = findViewById(R.id.configuration_component_layout);
    setupRecyclerView();
    resetBottomBar();

    ShareAdapter adapter = new ShareAdapter(this, AppCore.getMenuProvider().getMenuItems(16));
    recyclerView.setAdapter(adapter);

    rotateView = findViewById(R.id.main_image_duplicate);
    mainImage = findViewById(R.id.mainImage);
    mainImage.setTouchEnabled(false);
    // Posting defers loading until the views are attached, so the image views can take their
    // bitmaps.
    mainImage.post(() -> onImageReady(savedInstanceState));
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putSerializable("OPERATIONS", operations);
    outState.putSerializable("CUR_ANGLE", curAngle);
    outState.putSerializable("CUR_ANGLE_V", angleV);
    outState.putSerializable("CUR_ANGLE_H", angleH);
  }

  @Override
  public boolean onItemClick(RecyclerView.Adapter adapter, View v, int position, long id) {
    // While busy, the tap is reported as unhandled by returning false.
    if (isIdle) {
      switch (v.getId()) {
      case R.id.menu_rotate_left:
        rotateLeft();
        break;
      case R.id.menu_rotate_right:
        rotateRight();
        break;
      case R.id.menu_flip_horizontal:
        flipHorizontal();
        break;
      case R.id.menu_flip_vertical:
        flipVertical();
        break;
      default:
        break;
      }
      return true;
    }
    return false;
  }

  private void rotateRight() {
    operations.addElement(1);

    // with exactly one flip applied the rotation direction is mirrored
    boolean inverse = false;
    if (angleH != 0 && angleV == 0 || angleV != 0 && angleH == 0) {
      inverse = !inverse;
    }

    // The two zero-duration flip animations reapply the current flip state so that, with
    // fill-after, the new rotation does not drop the existing flips.
    AnimationSet animationSet = createAnimationSet(createVerticalFlipAnimation(),
            createHorizontalFlipAnimation(), inverse ? createRotateLeftAnimation() : createRotateRightAnimation());
    rotateView.startAnimation(animationSet);
  }

  private void rotateLeft() {
    operations.addElement(0);

    // with exactly one flip applied the rotation direction is mirrored
    boolean inverse = false;
    if (angleH != 0 && angleV == 0 || angleV != 0 && angleH == 0) {
      inverse = !inverse;
    }

    AnimationSet animationSet = createAnimationSet(createVerticalFlipAnimation(),
            createHorizontalFlipAnimation(), inverse ? createRotateRightAnimation() : createRotateLeftAnimation());
    rotateView.startAnimation(animationSet);
  }

  private void flipVertical() {
    operations.addElement(2);
    animateFlipVertical();
  }

  private void flipHorizontal() {
    operations.addElement(3);
    animateFlipHorizontal();
  }
  
  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.bottom_bar_apply_button) {
      applyChanges();
    }
  }

  private AnimationSet createAnimationSet(Animation... animations) {
    // false makes each child keep its own interpolator and duration, which lets the zero-duration
    // hold animations run beside the 500 ms ones.
    AnimationSet animationSet = new AnimationSet(false);
    for (Animation animation : animations) {
      animationSet.addAnimation(animation);
    }
    animationSet.setFillAfter(true); // Needed to keep the result of the animation
    animationSet.setAnimationListener(this);
    return animationSet;
  }

  private Animation createRotateRightAnimation() {
    // The angle is advanced right after the animation is built, so the next animation starts from
    // the new angle; for example, 270 animates to 360 and stores 0.
    Animation rotateAnim = new EditorRotateView.RotateAnimation(rotateView, curAngle, curAngle + 90);
    rotateAnim.setDuration(500);
    curAngle = (curAngle + 90) % 360;
    return rotateAnim;
  }

  private Animation createRotateLeftAnimation() {
    Animation rotateAnim = new EditorRotateView.RotateAnimation(rotateView, curAngle, curAngle - 90);
    rotateAnim.setDuration(500);
    curAngle = (curAngle - 90) % 360;
    return rotateAnim;
  }

  /**
   * Equal from and to offsets with zero duration give a static pose that holds the current flip
   * state instead of animating.
   */
  private Animation createFlipAnimation(AnimationType flipType, float fromOffset, float toOffset, long duration) {
    float centerX = rotateView.getCenterX();
    float centerY = rotateView.getCenterY();
    Flip3dAnimation flipAnim = new Flip3dAnimation(fromOffset, toOffset, centerX, centerY, flipType);
    flipAnim.setDuration(duration);
    return flipAnim;
  }

  private Animation createHorizontalFlipAnimation() {
    // Holds the flip tracked by angleV on the HORIZONTAL axis, the same axis animateFlipVertical
    // animates.
    return createFlipAnimation(AnimationType.HORIZONTAL, angleV, angleV, 0);
  }

  private Animation createVerticalFlipAnimation() {
    // Holds the flip tracked by angleH on the VERTICAL axis, the same axis animateFlipHorizontal
    // animates.
    return createFlipAnimation(AnimationType.VERTICAL, angleH, angleH, 0);
  }

  private Animation createStaticRotation() {
    // Zero-span rotation that holds the current angle while a flip animates.
    return new EditorRotateView.RotateAnimation(rotateView, curAngle, curAngle);
  }

  @Override
  public void onAnimationStart(Animation animation) {
    isIdle = false;
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    isIdle = true;
    Logger2.debug("ImageMatrix %s", rotateView.getImageMatrix().toShortString());
  }

  @Override
  public void onAnimationRepeat(Animation animation) {
  }

  private void animateFlipVertical() {
    int fromAngle = angleV;
    int toAngle = ((angleV + 180) % 360);
    // The field is updated before the animation set is built, so the hold animation for the other
    // axis and later taps see the new value.
    angleV = toAngle;

    // Holds the current rotation and the other flip, then turns this axis over 500 ms, for example
    // from 0 to 180.
    AnimationSet animationSet = createAnimationSet(createStaticRotation(), createVerticalFlipAnimation(),
            createFlipAnimation(AnimationType.HORIZONTAL, fromAngle, toAngle, 500));
    rotateView.startAnimation(animationSet);
  }

  private void animateFlipHorizontal() {
    int fromAngle = angleH;
    int toAngle = ((angleH + 180) % 360);
    angleH = toAngle;

    AnimationSet animationSet = createAnimationSet(createStaticRotation(), createHorizontalFlipAnimation(),
            createFlipAnimation(AnimationType.VERTICAL, fromAngle, toAngle, 500));
    rotateView.startAnimation(animationSet);
  }

  private void loadOperation(int position) {
    Operation operation = AppCore.getOperationsManager().getOperation(position);
    // Only rotate operations are loaded; for a missing position such as -1 the fields keep their
    // defaults and operationPosition is left unchanged.
    if (operation != null && operation.getType() == 8) {
      RotateCookie cookie = (RotateCookie) operation.getCookie();
      operations = ThemeUtils.toVector(cookie.getOperations());
      curAngle = cookie.getAngle();
      // Flags become 180 or 0 so the toggling arithmetic in the flip methods keeps working.
      angleH = cookie.isHorizontalFlip() ? 180 : 0;
      angleV = cookie.isVerticalFlip() ? 180 : 0;
      operationPosition = position;
    }
  }

  private void onImageReady(Bundle savedInstanceState) {
    Bitmap result = BitmapLoader.loadBitmap(PSApplication.getInstance().getCurrentPhoto());
    mainImage.setBitmap(result);
    // The hidden main image keeps the unrotated bitmap that applyChanges reads, while the rotate
    // view shows its own copy for the preview.
    mainImage.setVisibility(View.GONE);

    rotateView.setImageBitmap(BitmapLoader.loadBitmap(PSApplication.getInstance().getCurrentPhoto()));

    // After recreation the bundle already holds the state, so the intent's operation is loaded
    // only on a fresh start.
    if (savedInstanceState == null) {
      int position = getIntent().getIntExtra("OPERATION_POSITION", -1);
      loadOperation(position);
    }

    if (!operations.isEmpty()) {
      // Waits for layout because the flip animations need the view's centre, then restores the
      // recorded pose at once.
      ViewHelper.runOnLayout(rotateView, this::startRotationAnimation);
    }
  }

  private void startRotationAnimation() {
    // Every part has zero duration, so the restored angle and flips appear without motion and stay
    // through fill-after.
    AnimationSet animationSet = createAnimationSet(createStaticRotation(), createHorizontalFlipAnimation(), createVerticalFlipAnimation());
    rotateView.startAnimation(animationSet);
  }

  @Override
  public void onImageProcessed(int[] data, int width, int height) {
    super.onImageProcessed(data, width, height);
     EditableImage editorSession = SessionManager.getInstance().getSession();

    editorSession.setPixels(data, width, height);
    RotateCookie cookie = new RotateCookie(ThemeUtils.fromVector(operations), curAngle, angleV == 180, angleH == 180, false);
    Operation operation = new Operation(8, cookie);
    // -1 means no earlier operation was loaded, so a new entry is added; otherwise the loaded
    // entry is replaced at its position.
    if (operationPosition == -1) {
      AppCore.getOperationsManager().addOperation(operation, editorSession.getBitmap());
    } else {
      AppCore.getOperationsManager().replaceOperation(operationPosition, operation, editorSession.getBitmap());
    }

    trackOperationApplied(operation.getName());
    setResult(Activity.RESULT_OK);
    finish();
  }

  @Override
  protected void applyChanges() {
    // With no recorded operations the activity closes without setting a result.
    if (!operations.isEmpty()) {
      Bitmap bitmap = mainImage.getSafeBitmap();
      int width = bitmap.getWidth();
      int height = bitmap.getHeight();

      int[] pixels = new int[width * height];
      // Copies the bitmap row by row, with stride equal to width, into one packed array.
      bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

      // Show progress dialog

      progressDialog.show();
      ImageRotateTask task = new ImageRotateTask(pixels, width, height, this, operations);
      task.startTask();

    } else {
      finish();
    }
  }

  /**
   * Rebuilds the bar with an empty layout and the apply button, whose tap reaches onClick.
   */
  public void resetBottomBar() {
    bottomBar.removeAllViews();
    bottomBar.addEmptyLayout();
    bottomBar.addApplyButton();
  }
}
