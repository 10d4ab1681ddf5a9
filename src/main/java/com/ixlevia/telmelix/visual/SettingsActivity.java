/*
 * Hosts the settings fragment and reports to its caller whether anything changed. The theme index
 * is captured on first creation and carried across recreation. On finish it is compared with the
 * current preference; a difference runs Glide.d(...).c() and clears ResourceCache. RESULT_OK is
 * returned when the theme, the album selection, or the request 201 result changed, and the theme
 * flag is always sent in the data.
 */
package com.ixlevia.telmelix.visual;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.utils.ActivityThemes;
import com.ixlevia.telmelix.utils.ThemeUtils;

import java.util.List;

import cache.ResourceCache;

public class SettingsActivity extends AppCompatActivity
        implements AlbumsDialog.AlbumSelectionListener {
  private int initialThemeIndex;
  private SettingsFragment settingsFragment;
  private boolean albumsChanged;
  private boolean resultChanged;

  @Override
  public void onAlbumsSelected(@NonNull List<? extends Uri> selectedFolders) {
    albumsChanged = true;
  }

  @Override
  public void finish() {
    boolean wasChanged = initialThemeIndex != AppCore.getPreferences().getInt("CURRENT_THEME_INDEX");
    if (wasChanged) {
      Glide.d(AppCore.getAppContext()).c();
      ResourceCache.getInstance().clear(null);
    }
    Intent data = new Intent();
    data.putExtra("IS_THEME_CHANGED", wasChanged);
    int resultCode = wasChanged || resultChanged || albumsChanged ? RESULT_OK : RESULT_CANCELED;
    setResult(resultCode, data);
    super.finish();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK) {
      // Request 200: a chosen directory takes priority and resets the SD-card path to empty. A USB
      // path is only stored when no directory came back. The summary refreshes whenever extras are
      // present.
      if (requestCode == 200) {
        Bundle bundle = data.getExtras();
        if (bundle != null) {
          String sdCardPath = (String) bundle.get("chosenDir");
          String usbPath = (String) bundle.get("chosenExternalDir");
          if (!TextUtils.isEmpty(sdCardPath)) {
            AppCore.getPreferences().setValue("SAVE_FILE_PATH", sdCardPath);
            AppCore.getPreferences().setValue("SAVE_FILE_SD_CARD_PATH", "");
          } else if (!TextUtils.isEmpty(usbPath)) {
            AppCore.getPreferences().setValue("SAVE_FILE_SD_CARD_PATH", usbPath);
          }
          settingsFragment.updateSaveFilePathSummary();
        }
      } else if (requestCode == 201) {
          resultChanged = true;
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ActivityThemes.applySettingsTheme(this);
    setContentView(R.layout.settings_activity);

    ThemeUtils.applyWindowStyle(this);

    // Keeping the original index in saved state means a theme change that recreates this activity
    // is still detected in finish.
    if (savedInstanceState == null) {
      initialThemeIndex = AppCore.getPreferences().getInt("CURRENT_THEME_INDEX");
    } else {
      initialThemeIndex = savedInstanceState.getInt("CURRENT_THEME_INDEX");
    }

    settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.content);
  }

  @Override
  protected void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putInt("CURRENT_THEME_INDEX", initialThemeIndex);
  }
}
