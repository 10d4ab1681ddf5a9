/*
 * Shows a dialog for one preset with two banner images and two buttons whose roles depend on
 * whether the preset's known packs are installed. When they all are, the buttons open the gallery
 * or the camera, after the preset and its data are stored in the application and in PresetHolder.
 * Otherwise the left button starts downloads for the missing packs and the right button just
 * closes. A local broadcast receiver lives from onCreateView to onDestroyView and updates the
 * progress bar or rebuilds the buttons from download codes, so an open dialog switches to the
 * ready state once downloads finish.
 */
package com.ixlevia.telmelix.visual;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.c_2;
import com.bumptech.glide.g_2;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.d;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.billing.BillingManager;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.PackInfo;
import com.ixlevia.telmelix.utils.packs.PacksSystemDownloader;
import com.ixlevia.telmelix.utils.PackagesStore;
import com.ixlevia.telmelix.utils.Preset;
import com.ixlevia.telmelix.utils.PresetHolder;
import com.ixlevia.telmelix.utils.PresetTransformation;
import app.prefs2.PreferenceStore;
import com.ixlevia.telmelix.visual.components.DownloadRequest;
import com.ixlevia.telmelix.visual.components.PackProgressView;

/**
 * The dialog is its own click listener, so both buttons share one onClick that branches on the
 * view id.
 */
public class PresetDialog extends DialogFragment implements View.OnClickListener {
  /**
   * The same key is used for the creation arguments and for the saved instance state.
   */
  private static final String ARG_PRESET = "ARG_PRESET";

  /**
   * Assigned in onCreateView before the buttons or the receiver read it, because checkAllInstalled
   * and DownloadReceiver both iterate its pack ids.
   */
  private Preset preset;
  private TextView helpText;
  private AppCompatButton leftButton;
  private AppCompatButton rightButton;
  private PackProgressView progressView;
  /**
   * Kept in a field so onDestroyView unregisters the same instance that onCreateView registered.
   */
  private PresetDialog.DownloadReceiver downloadReceiver;

  /**
   * The preset travels in the arguments bundle, so the fragment keeps its no-argument constructor
   * and can still get its preset back when the framework recreates it.
   */
  public static PresetDialog newInstance(Preset preset) {
    Bundle args = new Bundle();
    args.putSerializable(ARG_PRESET, preset);
    PresetDialog fragment = new PresetDialog();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A style of 0 keeps the default dialog theme and only removes the title bar.
    setStyle(DialogFragment.STYLE_NO_TITLE, 0);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Runs on every view creation, so an "open" event is also logged after recreation.
    PSApplication.getInstance().logEvent("PresetDialogEvent", new String[]{"event", "open"});
    // On first creation the preset comes from the arguments; after recreation it comes from the
    // state written in onSaveInstanceState.
    if (savedInstanceState == null) {
      preset = (Preset) getArguments().getSerializable(ARG_PRESET);
    } else {
      preset = (Preset) savedInstanceState.getParcelable(ARG_PRESET);
    }

    // A new receiver is registered for each view, and it is paired with the unregister call in
    // onDestroyView.
    downloadReceiver = new DownloadReceiver();
    LocalBroadcastManager.getInstance(getContext()).registerReceiver(downloadReceiver, new IntentFilter("com.ixlevia.telmelix.utils.downloads.DownloaderManager.ACTION_CODE_DOWNLOAD_SERVICE"));

    View view = inflater.inflate(R.layout.preset_dialog, null);
    ImageView preview = (ImageView) view.findViewById(R.id.preset_banner);
    ImageView presetExtra = (ImageView) view.findViewById(R.id.preset_banner_remote);
    helpText = (TextView) view.findViewById(R.id.text_view);
    progressView = (PackProgressView) view.findViewById(R.id.progress);

    if (preset != null ) {
      // One request builder with disk caching disabled is shared by both images.
      c_2<String> thumbnailRequest = g_2.b(getContext()).g().a(DiskCacheStrategy.NONE).d();
      // Each banner gets its own PresetTransformation built from that banner's source, so the
      // local and remote images are transformed separately.
      if (preset.needsTransformation()) {
        thumbnailRequest.k().a(preset.getBanner()).a(new d[]{new PresetTransformation(getContext(), preset, preset.getBanner())}).a(preview);
        thumbnailRequest.k().a(preset.getRemoteBanner()).a(new d[]{new PresetTransformation(getContext(), preset, preset.getRemoteBanner())}).a(presetExtra);
      } else {
        thumbnailRequest.a(preset.getBanner()).a(preview);
        thumbnailRequest.a(preset.getRemoteBanner()).a(presetExtra);
      }
    }

    leftButton = (AppCompatButton) view.findViewById(R.id.left_btn);
    rightButton = (AppCompatButton) view.findViewById(R.id.right_btn);
    leftButton.setOnClickListener(this);
    rightButton.setOnClickListener(this);
    // Sets the labels and icons from the current install state before the view is first shown.
    updateButtons();

    return view;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Written here so the recreation branch in onCreateView finds the preset.
    outState.putParcelable(ARG_PRESET, preset);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Any exception from unregistering is swallowed, so view teardown always completes.
    try {
      LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(downloadReceiver);
    } catch (Exception e) {
      // ignore
    }
  }

  @Override
  public void onClick(View v) {
    // Each button acts on the install state at click time, which matches the labels set by
    // updateButtons.
    switch (v.getId()) {
      case R.id.left_btn:
        if (checkAllInstalled()) {
          PSApplication.getInstance().setPreset(preset);
          PSApplication.getInstance().setPresetApplied(false);

          PreferenceStore store = PSApplication.getInstance().getSettings();
          // Clears the previously selected path and URI before the gallery opens with request code
          // 200.
          store.setString("SELECTED_PATH", "");
          store.setString("SELECTED_URI", "");

          PSApplication.openGallery(getActivity(), 200, false);
          PresetHolder.presetData = preset.getData();
          PSApplication.getInstance().logEvent("PresetDialogEvent", new String[]{"event", "photo"});
          PSApplication.getInstance().getSettings().setBoolean("IS_GALARY_TAB_LAST_SELECTED", MainActivity.isGalleryTabSelected());
          dismissAllowingStateLoss();
        } else {
          // The dialog stays open on this branch so the receiver can show progress. A download
          // starts only for a pack that is known, not installed and not already downloading, so
          // pressing twice starts no duplicates.
          BillingManager mgr = BillingManager.getInstance(getActivity());
          for (int i : preset.getPackIds()) {
            PackInfo packInfo = PackagesStore.getInstance().getPack(i);
            if (packInfo != null && !packInfo.isInstalled() && !PacksSystemDownloader.getInstance().isDownloading(packInfo.getId())) {
              DownloadRequest request = new DownloadRequest(packInfo.getId());
              mgr.startDownload(request);
            }
          }
        }
        break;

      case R.id.right_btn:
        if (checkAllInstalled()) {
          PSApplication.getInstance().setPreset(preset);
          PSApplication.getInstance().setPresetApplied(false);
          PSApplication.getInstance().openCamera(getActivity());
          PresetHolder.presetData = preset.getData();
          PSApplication.getInstance().logEvent("PresetDialogEvent", new String[]{"event", "camera"});
          PSApplication.getInstance().getSettings().setBoolean("IS_GALARY_TAB_LAST_SELECTED", MainActivity.isGalleryTabSelected());
        }
        // Dismisses in both states, because when packs are missing this button reads "close".
        dismissAllowingStateLoss();
        break;
    }
  }

  /**
   * The cast requires an AppCompatActivity; otherwise the exception is swallowed and nothing is
   * shown. Committing with state loss allowed lets the dialog be added even after the activity has
   * saved its state.
   */
  public void show(Context activity) {
    try {
      FragmentManager fm = ((AppCompatActivity) activity).getSupportFragmentManager();
      fm.beginTransaction().add(this, PresetDialog.class.getSimpleName()).commitAllowingStateLoss();
    } catch (Exception e) {
      // ignore
    }
  }

  private void updateButtons() {
    boolean allInstalled = checkAllInstalled();
    if (allInstalled) {
      Drawable drawable1 = VectorDrawableCompat.create(getResources(), R.drawable.ic_browse, null);
      Drawable drawable2 = VectorDrawableCompat.create(getResources(), R.drawable.ic_camera, null);
      leftButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable1, null, null);
      rightButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable2, null, null);
      leftButton.setText(R.string.open);
      rightButton.setText(R.string.camera);
      // The progress bar is hidden only when every pack is ready.
      progressView.setVisibility(View.GONE);
      helpText.setVisibility(View.VISIBLE);
      helpText.setText(R.string.preset_dialog_help);
    } else {
      Drawable drawable1 = VectorDrawableCompat.create(getResources(), R.drawable.ic_download, null);
      Drawable drawable2 = VectorDrawableCompat.create(getResources(), R.drawable.ic_close, null);
      leftButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable1, null, null);
      rightButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable2, null, null);
      leftButton.setText(R.string.download);
      rightButton.setText(R.string.close);
      helpText.setVisibility(View.VISIBLE);
      helpText.setText(R.string.download_before_try_preset);
    }
  }

  /**
   * Packs that PackagesStore does not know return null and are skipped. A preset with no pack ids,
   * or only unknown ones, therefore counts as installed. For ids [5, 7], with 5 installed and 7
   * unknown, the result is true.
   */
  private boolean checkAllInstalled() {
    boolean allInstalled = true;
    for (int i : preset.getPackIds()) {
      PackInfo packInfo = PackagesStore.getInstance().getPack(i);
      if (packInfo != null) {
        if (!packInfo.isInstalled()) {
          allInstalled = false;
        }
      }
    }
    return allInstalled;
  }

  /**
   * Reads INTERNAL_CODE_KEY from the broadcast extras. Codes 2, 3 and 4 are handled and any other
   * code is ignored.
   */
  private class DownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      Bundle bundle = intent.getExtras();
      int internalCode = bundle.getInt("INTERNAL_CODE_KEY");
      if (internalCode == 2) {
        // average progress over the preset's packs that are still downloading
        int progress = 0;
        int total = 0;
        for (int i : preset.getPackIds()) {
          PackInfo packInfo = PackagesStore.getInstance().getPack(i);
          // Only known, not-installed packs with a non-zero id count. For two pending packs at 41
          // and 70, the integer average is 111 / 2 = 55.
          if (packInfo != null && packInfo.getId() != 0 && !packInfo.isInstalled()) {
            total++;
            progress += packInfo.getProgress();
          }
        }
        // Skips the update when no pack is pending, which avoids dividing by zero.
        if (total > 0) {
          progressView.setProgress(progress / total);
        }
      } else if (internalCode == 3) {
        // Codes 3 and 4 both rebuild the buttons, so the labels and help text follow the current
        // install state.
        updateButtons();
      } else if (internalCode == 4) {
        updateButtons();
      }
    }
  }
}
