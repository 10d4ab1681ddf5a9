/*
 * Shows the finished photo with a preview, share targets, edit, collage, delete and EXIF actions,
 * and an optional ad banner. onCreate picks the photo from saved state, then the PSApplication
 * slot, then preferences. It shows the in-memory session bitmap or loads the image through Glide,
 * builds the share list, and then picks one of four things: the first-result alert, a fullscreen
 * ad, the own banner, or an ad deferred to onResume. Leaving goes through exitFlow, which logs "no
 * actions" while actionTaken is false, clears the holder and slot, and opens the main activity. A
 * delete finishes right away when removeFile reports success. Otherwise it can finish later
 * through intentSenderLauncher and onIntentSenderResult.
 */
package com.ixlevia.telmelix.visual;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.mobiwise.materialintro.view.MaterialIntroView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.billing.base.BillingManager;
import com.ixlevia.telmelix.collage.CollageActivity;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.main.PhotosFragment;
import com.ixlevia.telmelix.utils.ActivityHelper;
import com.ixlevia.telmelix.utils.FileUtils;
import com.ixlevia.telmelix.utils.ActivityNavigationHelper;
import com.ixlevia.telmelix.utils.BitmapLoader;
import com.ixlevia.telmelix.utils.FileIOTools;
import com.ixlevia.telmelix.utils.PhotoHolderManager;
import com.ixlevia.telmelix.utils.ThemeHelper;
import com.ixlevia.telmelix.utils.ThemeUtils;
import adapters.OptionsMenuAdapter;
import app.billing.BillingManagerFactory;
import com.ixlevia.telmelix.visual.components.OnItemClickListener;
import com.ixlevia.belnebex.visual.BelnebexChooserActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import billing.BillingAware;
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment;
import intro.IntroListener;

public class FinalActionsActivity extends AppCompatActivity
        implements View.OnClickListener, OnItemClickListener, BillingAware {
  /**
   * The image shown and acted on. openEditor, loadPreviewImage and deleteFileAndFinish dereference
   * it directly, so it must be set before they run.
   */
  private PhotoPath photoPath;
  /**
   * When true, back press falls through to the default behaviour instead of exitFlow.
   */
  private boolean fromRecentScreen;
  private View adView;
  /**
   * Set by hideAdView and saved across recreation, so a recreated screen does not re-show a banner
   * the user already dismissed.
   */
  private boolean adClosed;
  /**
   * Banner file name without extension, used to build the analytics event names for show and
   * click.
   */
  private String adName;
  /**
   * Set on first creation when neither a fullscreen ad nor the own banner was shown; onResume
   * consumes it once.
   */
  private boolean showAdOnResume;
  private ImageView picView;
  /**
   * Read from the intent, then overridden by saved state; also set true before opening
   * ExifActivity, so a recreation on return skips the alert and ad branch.
   */
  private boolean fromStartScreen;
  /**
   * While true, back press only dismisses the intro view and never leaves the screen.
   */
  private boolean showExifHelp;
  private MaterialIntroView introView;
  private View exifButton;

  protected BillingManager billingManager;
  /**
   * Set by every handled share/collage/belnebex item so exitFlow does not log "no actions".
   */
  private boolean actionTaken = false;
  /**
   * Registered at construction because the result API requires registration before the activity is
   * started; a RESULT_OK result retries the delete.
   */
  private final ActivityResultLauncher<IntentSenderRequest> intentSenderLauncher =
          registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), this::onIntentSenderResult);

  /**
   * Starts from the stored menu item list and drops each app-specific entry whose key finds no
   * matching ACTION_SEND handler; the generic share entry is never removed here.
   */
  @NonNull
  private RecyclerView.Adapter createShareAdapter() {
    OptionsMenuAdapter adapter = new OptionsMenuAdapter(this, AppCore.getStorage().getMenuItems(18));
    adapter.setOnItemClickListener(this);
    if (findShareIntent("facebook.katana") == null) {
      adapter.removeItem(R.id.final_actions_share_to_fb);
    }

    if (findShareIntent("vk") == null) {
      adapter.removeItem(R.id.final_actions_share_to_vk);
    }

    if (findShareIntent("twitter") == null) {
      adapter.removeItem(R.id.final_actions_share_to_twitter);
    }

    if (findShareIntent("instagram") == null) {
      adapter.removeItem(R.id.final_actions_share_to_instagram);
    }

    if (findShareIntent("whatsapp") == null) {
      adapter.removeItem(R.id.final_actions_share_to_whatsapp);
    }

    return adapter;
  }

  private void releaseResult() {
    if (PSApplication.getPhotoPathSlot() != null) {
      PSApplication.getPhotoPathSlot().clear();
    }
  }

  private Intent findShareIntent(@NonNull String intentKey) {
    if (photoPath == null) {
      return null;
    }
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_SEND);

    intent.putExtra(Intent.EXTRA_STREAM, TextUtils.isEmpty(photoPath.getUri()) ?
            FileUtils.getMediaStoreUri(this, photoPath.getPath(), false) : Uri.parse(photoPath.getUri()));

    intent.setType("image/*");
    List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intent, 0);
    if (!resInfo.isEmpty()) {
      boolean packageFound = false;
      for (ResolveInfo info : resInfo) {
        if (info.activityInfo.packageName.toLowerCase().contains(intentKey) || info.activityInfo.name.toLowerCase().contains(intentKey)) {
          intent.setPackage(info.activityInfo.packageName);
          packageFound = true;
          break;
        }
      }

      if (!packageFound) {
        return null;
      }
      return intent;
    }

    return null;
  }

  /**
   * Stores the photo under SELECTED_PATH and SELECTED_URI, the same keys onCreate falls back to.
   * It then forwards this screen's extras to MainMenuActivity and finishes.
   */
  private void openEditor() {
    AppCore.getPreferences().putString("SELECTED_PATH", photoPath.getPath());
    AppCore.getPreferences().putString("SELECTED_URI", photoPath.getUri());

    Bundle data = getIntent().getExtras();
    Intent toMainMenu = new Intent(this, MainMenuActivity.class);
    if (data != null) {
      toMainMenu.putExtras(data);
    }

    startActivity(toMainMenu);
    finish();
  }

  private void exitFlow() {
    if (!actionTaken) {
      PSApplication.getInstance().trackEventWithParams("Final action", new String[]{"action", "no actions"});
    }
    PhotoHolderManager.getInstance().clear();
    releaseResult();
    ActivityNavigationHelper.openMainActivity(this);
    finish();
  }

  /**
   * Marks the ad closed even when no banner view was inflated, so the saved state still suppresses
   * it after recreation.
   */
  private void hideAdView() {
    this.adClosed = true;
    if (adView != null) {
        adView.setVisibility(View.GONE);
    }
  }

  /**
   * Only RESULT_OK repeats the delete; a cancelled request leaves the file and the screen as they
   * are.
   */
  private void onIntentSenderResult(ActivityResult result) {
      if (result.getResultCode() == Activity.RESULT_OK) deleteFileAndFinish();
  }

  private void launchIntentSender(IntentSender intentSender) {
      intentSenderLauncher.launch(new IntentSenderRequest.Builder(intentSender).build());
  }

  private void onDeleteConfirmed(DialogInterface dialog, int which) {
      deleteFileAndFinish();
  }

  private static void onDeleteCancelled(DialogInterface dialog, int which) {
      dialog.dismiss();
  }

  /**
   * Builds a Glide cache signature from the modified date and rotation, so a file rewritten at the
   * same location is not served from a stale cache. A content URI takes its date from the
   * provider, falling back to the file's date when that is 0. Rotation is only read for that URI
   * branch. With neither URI nor path, Glide is given a null model.
   */
  private void loadPreviewImage() {
    Uri uri;
    long modifiedDate = 0;
    int rotation = 0;
    String signature = "mime_type";
    if (!TextUtils.isEmpty(photoPath.getUri())) {
      uri = Uri.parse(photoPath.getUri());
      modifiedDate = FileUtils.getDateModified(uri);
      if (modifiedDate == 0 && !TextUtils.isEmpty(photoPath.getPath())) {
        modifiedDate = new File(photoPath.getPath()).lastModified();
      }
      rotation = FileUtils.getOrientation(uri);
    } else if (!TextUtils.isEmpty(photoPath.getPath())) {
      File imageFile = new File(photoPath.getPath());
      uri = Uri.fromFile(imageFile);
      modifiedDate = imageFile.lastModified();
    } else {
      uri = null;
    }

    // The mime-type argument is a fixed string, so the key differs only by date and rotation.
    MediaStoreSignature key = new MediaStoreSignature(signature, modifiedDate, rotation);

    RequestOptions requestOptions = new RequestOptions()
            .dontTransform()
            .signature(key)
            .diskCacheStrategy(DiskCacheStrategy.ALL);

    if (uri != null) {
      int[] screenSize = PSApplication.getScreenSize(this);
      // Uses the longer screen side as the size limit; on a 1080x2340 screen that is 2340.
      int[] imageSize = BitmapLoader.getFitBounds(PhotoPath.create("", uri.toString()), 0,
              Math.max(screenSize[0], screenSize[1]));
      requestOptions = requestOptions.override(imageSize[0], imageSize[1]);
    }

    Glide.with(this)
       .asBitmap()
       .load(uri)
       .apply(requestOptions)
       .into(picView);
  }

  /**
   * Writes "0" under the key showExifHelp reads, so later screens check the stored value rather
   * than this field.
   */
  private void disableExifHelp() {
    showExifHelp = false;
    AppCore.getPreferences().putString("SHOW_EXIF_HELP", "0");
  }

  /**
   * Hands the single current photo to the collage screen as a one-element list, then finishes this
   * screen.
   */
  private void openCollage() {
    ArrayList<PhotoPath> selectedImagesPaths = new ArrayList<>();
    selectedImagesPaths.add(photoPath);

    Bundle b = new Bundle();
    b.putParcelableArrayList("IMAGE_PATH_LIST", selectedImagesPaths);

    Intent intent = new Intent(this, CollageActivity.class);
    intent.putExtras(b);
    startActivity(intent);

    finish();
  }

  private void openBelnebex() {
    ArrayList<PhotoPath> selectedImagesPaths = new ArrayList<>();
    selectedImagesPaths.add(photoPath);

    Bundle b = new Bundle();
    b.putParcelableArrayList("IMAGE_PATH_LIST", selectedImagesPaths);

    Intent intent = new Intent(this, BelnebexChooserActivity.class);
    intent.putExtras(b);
    startActivity(intent);

    finish();
  }

  /**
   * Uses the stored URI or a MediaStore lookup, and falls back to a file URI when the lookup
   * returns null. exitFlow runs only when removeFile returns true; otherwise the flow can resume
   * through launchIntentSender and onIntentSenderResult.
   */
  private void deleteFileAndFinish() {
      Uri uri = TextUtils.isEmpty(photoPath.getUri())
              ? FileUtils.getMediaStoreUri(this, photoPath.getPath(), false) : Uri.parse(photoPath.getUri());
      if (uri == null) uri = Uri.fromFile(new File(photoPath.getPath()));
      if (FileIOTools.removeFile(PSApplication.getInstance(), uri,
              this::launchIntentSender)) {
          exitFlow();
      }
  }

  private void setupShareList(@NonNull RecyclerView.Adapter adapter) {
    RecyclerView shareList = findViewById(R.id.recycler_view);
    // Vertical list in landscape, horizontal strip in portrait.
    shareList.setLayoutManager(new LinearLayoutManager(this, AppCore.isLandscape() ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL, false));
    shareList.setAdapter(adapter);
  }

  private void shareImage() {
    startActivityForResult(ActivityNavigationHelper.createShareIntent(this, photoPath), 1);
  }

  private void shareToApp(@NonNull String appName) {
    Intent fbIntent = findShareIntent(appName);
    if (fbIntent != null) {
      startActivity(fbIntent);
    }
  }

  /**
   * Chains the EXIF hint after the OK click so the two overlays do not appear together; onCreate
   * skips its own EXIF hint when this alert was shown.
   */
  private void showFirstResultAlert() {
    SimpleDialogFragment dialog = SimpleDialogFragment.newBuilder()
            .setTitleId(R.string.first_result_title)
            .setMessageId(R.string.first_result_message)
            .setPositiveTextId(R.string.ok)
            .build();

    SimpleDialogFragment.ButtonListener dialogCallback = new SimpleDialogFragment.ButtonListener() {
      @Override
      public void onPositiveClick() {
        super.onPositiveClick();

        if (exifButton.getVisibility() == View.VISIBLE) {
          showExifHelp();
        }
      }
    };

    dialog.setButtonListener(dialogCallback)
            .show(this);
  }

  private void showDeleteDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.delete_photo_title)
            .setMessage(R.string.delete_photo_message)
            .setPositiveButton(R.string.yes, this::onDeleteConfirmed)
            .setNegativeButton(R.string.no, FinalActionsActivity::onDeleteCancelled);
    AlertDialog dialog = builder.create();
    dialog.show();
  }

  /**
   * Returns true when the banner is being shown, or when banners are disabled, so callers do not
   * fall back to other ads. It returns false for premium users, missing preferences, or an
   * already-installed advertised package (unless it is the subscription package). It also returns
   * false when the stub is gone, which happens after an earlier inflate because a ViewStub removes
   * itself. Example: a URL ending in ".../promo.png" gives adName "promo".
   */
  private boolean showOwnAd() {
    // Counts as shown when own ads are disabled
    if (!ActivityHelper.isBannerEnabled()) {
        return true;
    }
    String url = AppCore.getPreferences().getString("OWN_AD_BANNER_URL");
    String pkg = AppCore.getPreferences().getString("OWN_AD_BANNER_PACKAGE");

    if (!AppCore.isPremium() && !TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(url)
            && ("com.ixlevia.telmelix.subscription".equals(pkg) || !PSApplication.isPackageInstalled(this, pkg))) {
      ViewStub adStub = findViewById(R.id.stub_own_ad);
      if (adStub == null) {
        return false;
      }

      adView = adStub.inflate();
      adName = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
      adView.setVisibility(View.VISIBLE);

      ImageView adImg = findViewById(R.id.ad_image);
      Glide.with(this)
          .load(url)
          .apply(new RequestOptions()
                  .diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter())
          .listener(new RequestListener<Drawable>() {
            // Hides the banner container; returning false lets Glide run its normal failure
            // handling as well.
            @Override
            public boolean onLoadFailed(GlideException e, Object model,
                                        @NonNull Target<Drawable> target, boolean isFirstResource) {
              hideAdView();
              return false;
            }

            // The close and download buttons are wired and shown only once the image has arrived.
            // Download stays hidden for the subscription banner, and the show event is logged here
            // rather than at inflate time.
            @Override
            public boolean onResourceReady(@NonNull Drawable resource, @NonNull Object model,
                                           Target<Drawable> target, @NonNull DataSource dataSource, boolean isFirstResource) {
              View adClose = findViewById(R.id.ad_close);
              View adDownload = findViewById(R.id.ad_download);
              adClose.setOnClickListener(FinalActionsActivity.this);
              adDownload.setOnClickListener(FinalActionsActivity.this);
              adClose.setVisibility(View.VISIBLE);
              if (!"com.ixlevia.telmelix.subscription".equals(pkg)) {
                  adDownload.setVisibility(View.VISIBLE);
              }
              adImg.setOnClickListener(FinalActionsActivity.this);
                PSApplication.getInstance().trackEvent("ads_event_" + adName + "_show");
              return false;
            }
          }).into(adImg);
      return true;
    } else {
      return false;
    }
  }

  /**
   * Re-reads the preference on each call, so a hint dismissed earlier through disableExifHelp is
   * not shown again.
   */
  private void showExifHelp() {
    showExifHelp = AppCore.getPreferences().getBoolean("SHOW_EXIF_HELP");
    if (showExifHelp) {
      introView = MaterialIntroView.show(this, exifButton, R.string.exif_editor_help, new IntroListener() {
            @Override
            public void onTargetClick() {
              disableExifHelp();
            }

            @Override
            public void onClose() {
              disableExifHelp();
            }
          });
    }
  }

  /**
   * Created lazily on first request and reused afterwards.
   */
  @NonNull
  @Override
  public BillingManager getBillingManager() {
    if (billingManager == null) {
      billingManager = BillingManagerFactory.createBillingManager(this);
    }
    return billingManager;
  }

  /**
   * Each case runs the action first, then logs and sets actionTaken; for collage and belnebex,
   * finish has already been called but the rest of the case still runs. Unknown ids are ignored,
   * and the click is always reported as consumed.
   */
  @Override
  public boolean onItemClick(@NonNull RecyclerView.Adapter adapter, @NonNull View view, int position, long id) {
    switch (view.getId()) {
      case R.id.final_actions_share_to_fb:
        shareToApp("facebook.katana");
        PSApplication.getInstance().trackEventWithParams("Final action", new String[]{"action", "to FB"});
        actionTaken = true;
        break;
      case R.id.final_actions_share_to_instagram:
        shareToApp("instagram");
        PSApplication.getInstance().trackEventWithParams("Final action", new String[]{"action", "to Instagram"});
        actionTaken = true;
        break;
      case R.id.final_actions_share_to_whatsapp:
        shareToApp("whatsapp");
        PSApplication.getInstance().trackEventWithParams("Final action", new String[]{"action", "to WhatsApp"});
        actionTaken = true;
        break;
      case R.id.final_actions_share_to_twitter:
        shareToApp("twitter");
        PSApplication.getInstance().trackEventWithParams("Final action", new String[]{"action", "to Twitter"});
        actionTaken = true;
        break;
      case R.id.final_actions_share_to_vk:
        shareToApp("vk");
        PSApplication.getInstance().trackEventWithParams("Final action", new String[]{"action", "to VK"});
        actionTaken = true;
        break;
      case R.id.final_actions_add_to_collage:
        openCollage();
        PSApplication.getInstance().trackEventWithParams("Final action", new String[]{"action", "to collage"});
        actionTaken = true;
        break;
      case R.id.final_actions_add_to_belnebex:
        openBelnebex();
        PSApplication.getInstance().trackEventWithParams("Final action", new String[]{"action", "to belnebex"});
        actionTaken = true;
        break;
      case R.id.final_actions_share:
        shareImage();
        PSApplication.getInstance().trackEventWithParams("Final action", new String[]{"action", "share"});
        actionTaken = true;
        break;
    }
    return true;
  }

  /**
   * Back presses are handled in order: the EXIF hint (back is swallowed even when the intro view
   * is not visible), then a visible banner, then the recent-screen case, then exitFlow.
   */
  @Override
  public void onBackPressed() {
    if (showExifHelp) {
      if (introView != null && introView.getVisibility() == View.VISIBLE) {
        introView.dismiss();
      }
      return;
    } else if (adView != null && adView.getVisibility() == View.VISIBLE) {
        hideAdView();
        return;
    }

    if (fromRecentScreen) {
      super.onBackPressed();
      return;
    }

    exitFlow();

    ActivityNavigationHelper.onBackPressed(this);
  }

  @Override
  public void onClick(@NonNull View view) {
    String adPackage;
    switch (view.getId()) {
      case R.id.edit_btn:
        openEditor();
        break;
      case R.id.ad_close:
        hideAdView();
        break;
      case R.id.ad_image:
      case R.id.ad_download:
        // A banner click opens either the subscription screen or the market page, and the banner
        // is hidden 500 ms later on the main looper.
        PSApplication.getInstance().trackEvent("ads_event_" + adName + "_click");
        adPackage = AppCore.getPreferences().getString("OWN_AD_BANNER_PACKAGE");
        if ("com.ixlevia.telmelix.subscription".equals(adPackage)) {
            AppCore.getSubscriptionHelper().showSubscription(this, this, null);
        } else {
            ActivityNavigationHelper.openMarketPage(this, adPackage);
        }
          Handler handler = new Handler(getMainLooper());
          handler.postDelayed(this::hideAdView, 500);
        break;
      case R.id.all_btn:
          // The photo list is asked to reload before leaving, so it picks up the new result.
          PhotosFragment.requestReload();
        exitFlow();
          break;
      case R.id.exif_btn:
        fromStartScreen = true;
        Intent intent = new Intent(this, ExifActivity.class);
        intent.putExtra("FILE_PATH", photoPath.getPath());
        intent.putExtra("FILE_URI", photoPath.getUri());
        // fromStartScreen is set first so a recreation on return does not replay the alert or ads.
        startActivityForResult(intent, 201);
        break;
      case R.id.delete_btn:
          showDeleteDialog();
          break;
    }
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The theme is applied before setContentView so the layout inflates with it.
    super.onCreate(savedInstanceState);

    ThemeHelper.applyCurrentTheme(this);

    setContentView(R.layout.final_actions);

    ThemeUtils.applyWindowStyle(this);

    if (getIntent().getExtras() != null) {
      fromStartScreen = getIntent().getExtras().getBoolean("IS_FROM_START_SCREEN", false);
      fromRecentScreen = getIntent().getExtras().getBoolean("IS_FROM_RECENT_SCREEN", false);
    }

    boolean hasFirstResultAlert = false;

    if (savedInstanceState != null) {

      fromStartScreen = savedInstanceState.getBoolean("IS_FROM_START_SCREEN", false);
      photoPath = savedInstanceState.getParcelable("resultPath");
        adClosed = savedInstanceState.getBoolean("IS_AD_CLOSED");
    } else {
      // The slot is taken once and then cleared, so a later creation falls back to preferences
      // instead of reusing it.
      if (PSApplication.getPhotoPathSlot() != null) {
        photoPath = PSApplication.getPhotoPathSlot().getPath();
        PSApplication.getInstance().setPhotoPathSlot(null);
      }
      if (photoPath == null || photoPath.isEmpty()) {
        photoPath = PhotoPath.create(AppCore.getPreferences().getString("SELECTED_PATH"),
                AppCore.getPreferences().getString("SELECTED_URI"));
      }
    }

    exifButton = findViewById(R.id.exif_btn);

      picView = findViewById(R.id.pic);
    if (photoPath != null) {
      // A live session bitmap is shown directly; only a recycled session triggers a load from
      // storage.
      EditableImage session = PhotoHolderManager.getInstance().obtainSession(false);
      if (session.isRecycled()) {
        loadPreviewImage();
      } else {
          picView.setImageBitmap(session.getBitmap());
      }

      // PNG files hide the EXIF button, which also suppresses the EXIF hint below.
      if (!TextUtils.isEmpty(photoPath.getPath()) && photoPath.getPath().toLowerCase().endsWith(".png")) {
        exifButton.setVisibility(View.GONE);
      }
    }


    setupShareList(createShareAdapter());

    // On first creation, either the one-time first-result alert runs, or the photo list reloads
    // and ads are tried in turn: fullscreen, then own banner, then deferred to onResume. On
    // recreation, the own banner comes back only if it was not closed.
    if (!fromStartScreen) {
      if (savedInstanceState == null) {
          if (AppCore.getPreferences().getBoolean("SHOW_FIRST_RESULT_ALERT")) {
          AppCore.getPreferences().putString("SHOW_FIRST_RESULT_ALERT", "0");
            showFirstResultAlert();
          hasFirstResultAlert = true;
        } else {
            PhotosFragment.requestReload();
          if (!PSApplication.getInstance().showFullscreenAd(this)) {
            if (!showOwnAd()) {
              hideAdView();
              showAdOnResume = true;
            }
          } else {
            hideAdView();
          }
        }
      } else if (!adClosed) {
        showOwnAd();
      }
    }

    if (!hasFirstResultAlert && exifButton.getVisibility() == View.VISIBLE) {
      showExifHelp();
    }
  }

  @Override
  protected void onPause() {
    ActivityHelper.onActivityPause(this);
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();

    ActivityHelper.onActivityResume(this);

    if (showAdOnResume) {
      showAdOnResume = false;
      ActivityHelper.showAds(this);
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    // Left empty: the saved view state is not restored
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // These three values are what onCreate reads back when savedInstanceState is present.
    outState.putParcelable("resultPath", photoPath);
      outState.putBoolean("IS_FROM_START_SCREEN", fromStartScreen);
      outState.putBoolean("IS_AD_CLOSED", adClosed);
  }
}
