/*
 * Moves pack folders from the internal data directory to the external one on a background thread,
 * reports progress to a MigrationListener, and records the outcome in the SAVE_ON_SDCARD2
 * preference. startMigration stores the listener and starts a thread that executes run. For each
 * selected pack, run copies the folder with copyDirectory, points the pack's description at the
 * new path and deletes the source. It then hands the updated list to the pack manager. getInstance
 * creates one shared instance lazily.
 */
package com.ixlevia.telmelix.utils;

import android.content.Context;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PackItem;

import app.prefs2.PreferenceStore;

import java.util.stream.Collectors;

import java.io.File;
import java.util.Hashtable;
import java.util.List;

public class ContentMigrateHelper implements Runnable {
  private static ContentMigrateHelper instance;

  /**
   * copyDirectory checks this flag before each file. Once it is set, the copy throws
   * AbortedExcception, which run treats as a failure but does not log.
   */
  private boolean aborted;

  private MigrationListener listener;

  public static ContentMigrateHelper getInstance() {

    if (instance == null) {
      instance = new ContentMigrateHelper();
    }

    return instance;
  }

  /**
   * Writes SAVE_ON_SDCARD2 only when the stored int is negative, using whether external storage is
   * currently mounted.
   */
  public boolean initSdCardFlag() {
    PreferenceStore preferences = AppCore.getPreferences();
    final int saveOnSdCard = preferences.getInt("SAVE_ON_SDCARD2");

    if (saveOnSdCard < 0) {
      preferences.putBoolean("SAVE_ON_SDCARD2", FileIOTools.isExternalStorageMounted(AppCore.getAppContext()));
    }

    return false;
  }

  /**
   * True only when both preferences read 1 and external storage is not mounted.
   */
  public boolean canMigrateToDeviceMemory() {
    PreferenceStore preferences = AppCore.getPreferences();
    return preferences.getInt("ALLOW_MIGRATE_TO_DEVICE_MEMORY") == 1 &&
            preferences.getInt("SAVE_ON_SDCARD2") == 1 &&
            !FileIOTools.isExternalStorageMounted(AppCore.getAppContext());
  }


  /**
   * Stores the flag as the string "0", notifies the pack manager that storage changed, then logs
   * the event.
   */
  public void completeDeviceMigration() {
    PreferenceStore preferences = AppCore.getPreferences();
    preferences.putString("SAVE_ON_SDCARD2", "0");
    AppCore.getPackManager().onStorageChanged();
    AppCore.logEvent("migrateToDeviceMemory");
  }

  /**
   * Copies only the entries listed directly in fromDir and reports progress per entry as a
   * truncated percentage: with 3 entries it reports 33, 66 and 100. A null listing copies nothing
   * and reports no progress.
   */
  private void copyDirectory(final File fromDir, final File toDir) throws Exception {

    toDir.mkdir();

    final File[] files = fromDir.listFiles();

    if (files != null) {
      for (int i = 0; i < files.length; i++) {
        if (aborted) {
          throw new AbortedExcception();
        }

        listener.onProgress((int) ((float) (i + 1) / files.length * 100));

        final File fromFile = files[i];
        final File toFile = new File(toDir, fromFile.getName());
        FileIOTools.copyFile(fromFile.getAbsolutePath(), toFile.getAbsolutePath());
      }
    }
  }

  /**
   * The listener must not be null, because run calls it without checks. Its callbacks arrive on
   * the new thread.
   */
  public void startMigration(final MigrationListener listener) {
    this.listener = listener;
    new Thread(this).start();
  }

  @Override
  public void run() {
    try {
      Context context = AppCore.getAppContext();
      String fromPath = FileIOTools.getInternalDataDir(context);
      String destPath = FileIOTools.getExternalDataDir(context);

      File toDir = new File(destPath);
      if (!toDir.exists()) {
        toDir.mkdir();
      }

      List<PackItem> newContentList = AppCore.getPackManager().getAllPacks().stream().filter(new PackPredicate()).collect(Collectors.toList());

      for (PackItem contentFolder : newContentList) {
        listener.onItemStarted(contentFolder.getPackId());
          File fromDir = new File(fromPath, contentFolder.getSku() + File.separator);
          File toCloneDir = new File(destPath, contentFolder.getSku() + File.separator);

          // The copy runs before the source is deleted, so a copy that throws leaves that pack's
          // original folder in place.
          copyDirectory(fromDir, toCloneDir);

          contentFolder.setDescription(toCloneDir.getPath());
          FileIOTools.deleteRecursive(fromDir);
      }

      // This line is reached only when every pack moved without an exception. Any exception skips
      // this update, and the catch stores false instead.
      AppCore.getPackManager().updatePacks(newContentList);

      AppCore.getPreferences().putBoolean("SAVE_ON_SDCARD2", true);
      listener.onComplete(true);
    } catch (Exception e) {
      AppCore.getPreferences().putBoolean("SAVE_ON_SDCARD2", false);

      if (!(e instanceof AbortedExcception)) {
        Hashtable<String, String> params = new Hashtable<>();
        params.put("error", e.toString());
        AppCore.logEventWithArgs("Migrate content error", params);
      }
      listener.onComplete(false);
    }
  }

  public interface MigrationListener {
    void onItemStarted(int itemID);

    void onProgress(int progress);

    void onComplete(boolean success);
  }

  /**
   * run checks for this type to tell an abort apart from other errors, which it logs.
   */
  class AbortedExcception extends Exception {

    private static final long serialVersionUID = 1L;

    @Override
    public String toString() {
      return "Operation was aborted";
    }
  }
}
