/*
 * Builds the settings screen from the R.xml.settings resource and ties each preference to a key in
 * the app's PreferenceStore. onCreatePreferences reads the current value from the store into each
 * widget and installs a listener. Each listener writes the new value back itself and returns
 * false, so the framework never stores the value on its own. Two document-tree launchers,
 * registered in the constructor, pick the save folder and the projects folder. Their results go
 * through handleSaveFileUri and handleProjectsDirUri, which take URI permissions, write AppCore
 * preferences and refresh the path summaries.
 */
package com.ixlevia.telmelix.visual;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.utils.CacheManager;
import com.ixlevia.telmelix.utils.FileIOTools;
import com.ixlevia.telmelix.utils.GdprHelper;
import com.ixlevia.telmelix.utils.OpenDocumentTreeContract;
import com.ixlevia.telmelix.utils.ScopedStorageUtils;
import com.ixlevia.telmelix.utils.StorageDialogHelper;
import com.ixlevia.telmelix.utils.StorageUriUtils;
import com.ixlevia.telmelix.utils.project.ProjectHelper;
import com.ixlevia.telmelix.visual.components.GridPainter;
import com.ixlevia.telmelix.visual.components.SaveDialog;

import dialogs.AppDialog;
import app.prefs2.PreferenceStore;

public class SettingsFragment extends PreferenceFragmentCompat {

  /**
   * Launched with a null initial location from onSaveFileClicked, and again from the permission
   * dialog in handleSaveFileUri; each result goes to onSaveFileUriResult.
   */
  private final ActivityResultLauncher<Uri> filePickerLauncher;
  /**
   * Launched from onProjectsPathClicked and again from the permission dialog in
   * handleProjectsDirUri; each result goes to onProjectsDirUriResult.
   */
  private final ActivityResultLauncher<Uri> projectsPickerLauncher;
  private Preference savePathPreference;
  private Preference projectsPathPreference;

  /**
   * The launchers are registered here because registerForActivityResult must be called before the
   * fragment is created; registering them later, for example inside a click listener, would throw.
   */
  public SettingsFragment() {
    filePickerLauncher = registerForActivityResult(new OpenDocumentTreeContract(), this::onSaveFileUriResult);
    projectsPickerLauncher = registerForActivityResult(new OpenDocumentTreeContract(), this::onProjectsDirUriResult);
  }

  private void onSaveFileUriResult(Uri uri) {
    // A null uri means the user left the picker without choosing, so nothing is stored and the
    // summary is unchanged.
    if (uri != null) {
      handleSaveFileUri(uri);
    }
  }

  private void onProjectsDirUriResult(Uri uri) {
    // As with the save folder, a null uri means the user cancelled and the stored projects root is
    // left as it was.
    if (uri != null) {
      handleProjectsDirUri(uri);
    }
  }

  @Override
  protected RecyclerView.Adapter onCreateAdapter(PreferenceScreen preferenceScreen) {
    // Swaps in CategoryStyleAdapter so category rows are bound with their own flags.
    return new CategoryStyleAdapter(preferenceScreen);
  }

  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    // Must run first, because every findPreference call below looks up a key that is expected to
    // exist in this resource.
    setPreferencesFromResource(R.xml.settings, rootKey);
    final PreferenceStore preferenceStore = PSApplication.getInstance().getPreferenceStore();

    final PreferenceCategory general = (PreferenceCategory) findPreference("general");

    final ListPreference gdprConsent = (ListPreference) findPreference("gdpr_consent");
    // The consent list is configured only when GdprHelper reports that consent is needed;
    // otherwise it is passed to general.U0.
    if (GdprHelper.needsGdprConsent()) {
      GdprHelper.configureGdprPreference(getLifecycleActivity(), gdprConsent);
    } else {
      general.U0(gdprConsent);
    }

    final ListPreference listAutocreationActionSet = (ListPreference) findPreference("list_autocreation_action_set");
    // The value is stored as an int but the list works with string values, so "" + turns, for
    // example, 2 into "2".
    listAutocreationActionSet.X0("" + preferenceStore.getInt("AUTOCREATION_ACTION_SET"));
    listAutocreationActionSet.setOnPreferenceChangeListener((preference, newValue) -> onAutocreationActionChanged(preferenceStore, listAutocreationActionSet, preference, newValue));

    savePathPreference = findPreference("save_file_path");
    updateSaveFilePathSummary();
    // Stays clickable in both storage modes; onSaveFileClicked picks the mechanism at click time.
    savePathPreference.setOnPreferenceClickListener(this::onSaveFileClicked);

    projectsPathPreference = findPreference("save_projects_path");
    // The projects folder is chosen through the document-tree picker only under scoped storage;
    // otherwise its preference goes to general.U0 and gets no summary or listener.
    if (ScopedStorageUtils.isScopedStorage()) {
      updateProjectsPathSummary();
      projectsPathPreference.setOnPreferenceClickListener(this::onProjectsPathClicked);
    } else {
      general.U0(projectsPathPreference);
    }

    final ListPreference listSdCardLocation = (ListPreference) findPreference("app_specific_files_location");
    // The location list is set up only when external storage is mounted for this context.
    if (FileIOTools.isExternalStorageMounted(requireContext())) {
      listSdCardLocation.X0(preferenceStore.getString("SAVE_ON_SDCARD2"));
      listSdCardLocation.setOnPreferenceChangeListener((preference, newValue) -> onSdCardLocationChanged(listSdCardLocation, preferenceStore, preference, newValue));
    } else {
      general.U0(listSdCardLocation);
    }


    final ListPreference listPhotoBrowserType = (ListPreference) findPreference("list_browse_photos_via_type");
    // Same int-to-string conversion as the autocreation list, so the stored int matches a list
    // entry value.
    listPhotoBrowserType.X0("" + preferenceStore.getInt("PHOTO_BROWSER_TYPE"));
    listPhotoBrowserType.setOnPreferenceChangeListener((preference, newValue) -> onPhotoBrowserTypeChanged(preferenceStore, listPhotoBrowserType, preference, newValue));

    final ListPreference listCameraType = (ListPreference) findPreference("list_camera_type");
    listCameraType.X0(preferenceStore.getString("CAMERA_TYPE"));
    listCameraType.setOnPreferenceChangeListener((preference, newValue) -> onCameraTypeChanged(preferenceStore, listCameraType, preference, newValue));
    general.U0(listCameraType);

    // The collage entry has no stored state of its own; a click only opens the resolution dialog.
    findPreference("save_as_collage").setOnPreferenceClickListener(preference -> showSaveResolutionDialog(preferenceStore, preference));

    final CheckBoxPreference checkBoxMagnifier = (CheckBoxPreference) findPreference("check_box_magnifier");
    checkBoxMagnifier.L0(preferenceStore.getBoolean("DISPLAY_MAGNIFIER"));
    checkBoxMagnifier.setOnPreferenceChangeListener((preference, newValue) -> onMagnifierChanged(preferenceStore, checkBoxMagnifier, preference, newValue));

    final CheckBoxPreference checkBoxMagicButton = (CheckBoxPreference) findPreference("check_box_magic_button");
    checkBoxMagicButton.L0(preferenceStore.getBoolean("DISPLAY_MAGIC_BUTTON"));
    checkBoxMagicButton.setOnPreferenceChangeListener((preference, newValue) -> onMagicButtonChanged(preferenceStore, checkBoxMagicButton, preference, newValue));

    final ListPreference listDisplayGrid = (ListPreference) findPreference("list_display_grid");
    listDisplayGrid.X0(preferenceStore.getString("DISPLAY_GRID"));
    listDisplayGrid.setOnPreferenceChangeListener((preference, newValue) -> onGridChanged(preferenceStore, listDisplayGrid, preference, newValue));

    findPreference("main_menu_order").setOnPreferenceClickListener(this::openMenuOrderEditor);

    final CheckBoxPreference checkBoxPush = (CheckBoxPreference) findPreference("check_box_push");
    checkBoxPush.L0(preferenceStore.getBoolean("IS_PUSH_ENABLED"));
    checkBoxPush.setOnPreferenceChangeListener((preference, newValue) -> onPushChanged(preferenceStore, checkBoxPush, preference, newValue));

    findPreference("albums").setOnPreferenceClickListener(this::openAlbumsDialog);

    final CheckBoxPreference checkBoxUseCache = (CheckBoxPreference) findPreference("check_box_use_cache");
    checkBoxUseCache.L0(preferenceStore.getBoolean("USE_CACHE3"));
    // Besides saving the flag, turning the cache off clears CacheManager at once and then starts
    // the Glide work described below.
    checkBoxUseCache.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
      @SuppressLint("StaticFieldLeak")
      @Override
      public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean value = (Boolean) newValue;
        preferenceStore.putBoolean("USE_CACHE3", value);
        checkBoxUseCache.L0(value);
        if (!value) {
          CacheManager.getInstance().clearCache();
          // clear caches async
          new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
              // Runs on the AsyncTask background thread, so this Glide call stays off the main
              // thread.
              com.bumptech.glide.Glide.d(PSApplication.getInstance()).b();
              return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
              super.onPostExecute(aVoid);
              // onPostExecute runs on the main thread once the background call has finished, so
              // this second Glide call always comes after the first.
              com.bumptech.glide.Glide.d(PSApplication.getInstance()).c();
            }
          }.execute((Void) null);
        }
        // Returning false leaves the store write above as the only persistence of the new value.
        return false;
      }
    });

    general.U0((CheckBoxPreference) findPreference("check_box_draw_watermark"));

    findPreference("reset_remember_my_choice").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        // Writing "0" resets the remembered choice for every place that reads REMEMBER_MY_CHOICE2.
        preferenceStore.putString("REMEMBER_MY_CHOICE2", "0");
        // The toast text joins two string resources with " - ", in the form "<reset label> - <ok
        // label>".
        String message = preference.j().getResources().getString(R.string.reset_remember_my_choice) + " - " + preference.j().getResources().getString(R.string.ok);
        Toast.makeText(preference.j(), message, Toast.LENGTH_SHORT).show();
        return false;
      }
    });

    CheckBoxPreference checkBoxShowOperationTitle = (CheckBoxPreference) findPreference("check_box_show_operation_title");
    checkBoxShowOperationTitle.L0(preferenceStore.getBoolean("SHOW_OPERATION_TITLE"));
    checkBoxShowOperationTitle.setOnPreferenceChangeListener((preference, newValue) -> onOperationTitleChanged(preferenceStore, checkBoxShowOperationTitle, preference, newValue));

    general.U0((ListPreference) findPreference("list_auto_delete_unused_packs"));

    // an option to change the app theme
    ListPreference listThemes =(ListPreference) findPreference("themes");
    // Read on every creation, so the value written by onThemeChanged is shown again after the
    // activity recreates.
    listThemes.X0(preferenceStore.getString("CURRENT_THEME_INDEX"));
    listThemes.setOnPreferenceChangeListener((preference, newValue) -> onThemeChanged(listThemes, preferenceStore, preference, newValue));
    // The theme list stays only under scoped storage; on other devices it is passed to general.U0.
    if (!ScopedStorageUtils.isScopedStorage()) {
      general.U0(listThemes);
    }
  }

  private static boolean onAutocreationActionChanged(PreferenceStore preferenceStore, ListPreference listAutocreationActionSet, Preference preference, Object newValue) {
    String stringValue = (String) newValue;
    // The value is written with putString although onCreatePreferences reads this key with getInt.
    preferenceStore.putString("AUTOCREATION_ACTION_SET", stringValue);
    listAutocreationActionSet.X0(stringValue);
    return false;
  }

  private boolean onSaveFileClicked(Preference preference) {
    // Under scoped storage the document-tree picker is used. Otherwise DirectoryPickerActivity is
    // started from the host activity with request code 200, so that result reaches the activity
    // and not a launcher in this fragment.
    if (ScopedStorageUtils.isScopedStorage()) {
      filePickerLauncher.launch(null);
    } else {
      Intent intent = new Intent(getContext(), DirectoryPickerActivity.class);
      getLifecycleActivity().startActivityForResult(intent, 200);
    }

    return false;
  }

  private boolean onProjectsPathClicked(Preference preference) {
    // No storage check is needed here, because this listener is installed only under scoped
    // storage.
    projectsPickerLauncher.launch(null);

    return false;
  }

  private static boolean onSdCardLocationChanged(ListPreference listSdCardLocation, PreferenceStore preferenceStore, Preference preference, Object newValue) {
    String stringValue = (String) newValue;
    listSdCardLocation.X0(stringValue);
    preferenceStore.putString("SAVE_ON_SDCARD2", stringValue);
    return false;
  }

  private static boolean onPhotoBrowserTypeChanged(PreferenceStore preferenceStore, ListPreference listPhotoBrowserType, Preference preference, Object newValue) {
    String stringValue = (String) newValue;
    preferenceStore.putString("PHOTO_BROWSER_TYPE", stringValue);
    listPhotoBrowserType.X0(stringValue);
    return false;
  }

  private static boolean onCameraTypeChanged(PreferenceStore preferenceStore, ListPreference listCameraType, Preference preference, Object newValue) {
    String stringValue = (String) newValue;
    preferenceStore.putString("CAMERA_TYPE", stringValue);
    listCameraType.X0(stringValue);
    return false;
  }

  /**
   * Only the chosen resolution position is saved; the boolean from the dialog is ignored and
   * cancelling changes nothing.
   */
  private boolean showSaveResolutionDialog(PreferenceStore preferenceStore, Preference preference) {
    SaveDialog.Listener dialogListener = new SaveDialog.Listener() {
      @Override
      public void onResolutionSelected(int position, boolean newValue) {
        preferenceStore.putInt("SAVE_DLG_RESOLUTION_POSITION2", position);
      }

      @Override
      public void onCancel() {
      }
    };
    // resolutionOnly limits the dialog to its resolution choice.
    new SaveDialog.Builder(getLifecycleActivity()).setListener(dialogListener).resolutionOnly().show();
    return false;
  }

  private static boolean onMagnifierChanged(PreferenceStore preferenceStore, CheckBoxPreference checkBoxMagnifier, Preference preference, Object newValue) {
    boolean value = (Boolean) newValue;
    preferenceStore.putBoolean("DISPLAY_MAGNIFIER", value);
    checkBoxMagnifier.L0(value);
    return false;
  }

  private static boolean onMagicButtonChanged(PreferenceStore preferenceStore, CheckBoxPreference checkBoxMagicButton, Preference preference, Object newValue) {
    boolean value = (Boolean) newValue;
    preferenceStore.putBoolean("DISPLAY_MAGIC_BUTTON", value);
    checkBoxMagicButton.L0(value);
    return false;
  }

  private static boolean onGridChanged(PreferenceStore preferenceStore, ListPreference listDisplayGrid, Preference preference, Object newValue) {
    String value = (String) newValue;
    preferenceStore.putString("DISPLAY_GRID", value);
    // The grid cache is invalidated after the store write, so the next grid drawn uses the new
    // setting rather than a cached one.
    GridPainter.invalidateCache();
    listDisplayGrid.X0(value);
    return false;
  }

  private boolean openMenuOrderEditor(Preference preference) {
    // Request code 201 is handled by the host activity, not by this fragment.
    getLifecycleActivity().startActivityForResult(new Intent(getLifecycleActivity(), EditorMenuOrderActivity.class), 201);
    return false;
  }

  private static boolean onPushChanged(PreferenceStore preferenceStore, CheckBoxPreference checkBoxPush, Preference preference, Object newValue) {
    boolean value = (Boolean) newValue;
    preferenceStore.putBoolean("IS_PUSH_ENABLED", value);
    checkBoxPush.L0(value);
    return false;
  }

  private boolean openAlbumsDialog(Preference preference) {
    AlbumsDialog.AlbumSelectionListener listener = null;
    // A listener is passed only when the host activity implements AlbumSelectionListener;
    // otherwise the dialog is shown with null.
    if (getLifecycleActivity() instanceof AlbumsDialog.AlbumSelectionListener) {
      listener = (AlbumsDialog.AlbumSelectionListener) getLifecycleActivity();
    }
    AlbumsDialog.show(getLifecycleActivity(), listener);
    return false;
  }

  private static boolean onOperationTitleChanged(PreferenceStore preferenceStore, CheckBoxPreference checkBoxShowOperationTitle, Preference preference, Object newValue) {
    boolean value = (Boolean) newValue;
    preferenceStore.putBoolean("SHOW_OPERATION_TITLE", value);
    checkBoxShowOperationTitle.L0(value);
    return false;
  }

  private boolean onThemeChanged(ListPreference listThemes, PreferenceStore preferenceStore, Preference preference, Object newValue) {
    String stringValue = (String) newValue;
    listThemes.X0(stringValue);
    // The theme is stored before recreate, because the recreated screen reads CURRENT_THEME_INDEX
    // again in onCreatePreferences.
    preferenceStore.putString("CURRENT_THEME_INDEX", stringValue);
    getLifecycleActivity().recreate();
    return false;
  }

  public void updateSaveFilePathSummary() {
    // An SD card path, when non-empty, wins over SAVE_FILE_PATH. handleSaveFileUri empties it when
    // a non-SD folder is picked, so the summary follows the latest choice.
    if (!TextUtils.isEmpty(AppCore.getPreferences().getString("SAVE_FILE_SD_CARD_PATH"))) {
      savePathPreference.B0(FileIOTools.getRealPath(AppCore.getPreferences().getString("SAVE_FILE_SD_CARD_PATH")));
    } else {
      savePathPreference.B0(FileIOTools.getRealPath(AppCore.getPreferences().getString("SAVE_FILE_PATH")));
    }
  }

  public void updateProjectsPathSummary() {
    String rootUri = AppCore.getPreferences().getString("PROJECTS_ROOT_DIR_URI");
    // With no projects root stored yet, the summary is set to an empty string.
    if (!TextUtils.isEmpty(rootUri)) {
      projectsPathPreference.B0(FileIOTools.getRealPath(rootUri));
    } else {
      projectsPathPreference.B0("");
    }
  }

  private void handleSaveFileUri(Uri uri) {
    // External storage URIs are rejected unless the last path segment is exactly "downloads". A
    // rejected pick stores nothing; the user gets a permission dialog whose positive button
    // reopens the picker.
    boolean isForbidden = StorageUriUtils.isExternalStorageUri(uri) && !"downloads".equals(uri.getLastPathSegment());
    if (isForbidden) {
      StorageDialogHelper.requestPermission(requireActivity(), new AppDialog.DialogCallback() {
        @Override
        public void onPositiveClick() {
          filePickerLauncher.launch(null);
        }
      });
      return;
    }

    // The persistable permission is taken before the URI is saved, so later sessions can still
    // open the stored folder.
    FileIOTools.takePersistableUriPermission(requireContext(), uri);

    // An SD card pick changes only the SD key and leaves SAVE_FILE_PATH as it was. Any other pick
    // replaces SAVE_FILE_PATH and empties the SD key, so the previous SD choice no longer wins in
    // updateSaveFilePathSummary.
    if (StorageUriUtils.isSdCardUri(uri)) {
      AppCore.getPreferences().putString("SAVE_FILE_SD_CARD_PATH", uri.toString());
    } else {
      AppCore.getPreferences().putString("SAVE_FILE_PATH", uri.toString());
      AppCore.getPreferences().putString("SAVE_FILE_SD_CARD_PATH", "");
    }
    updateSaveFilePathSummary();
  }

  private void handleProjectsDirUri(Uri uri) {
    // Unlike the save folder, every external storage URI is rejected here, including downloads.
    boolean isForbidden = StorageUriUtils.isExternalStorageUri(uri);
    if (isForbidden) {
      StorageDialogHelper.requestPermission(requireActivity(), new AppDialog.DialogCallback() {
        @Override
        public void onPositiveClick() {
          projectsPickerLauncher.launch(null);
        }
      });
      return;
    }

    String lastRootUri = AppCore.getPreferences().getString("PROJECTS_ROOT_DIR_URI");
    // Picking the same folder again returns early, so permissions are not released and taken again
    // and projects are not migrated or reloaded.
    if (lastRootUri.equals(uri.toString())) return;

    // The grant on the previous root is released before taking the new one, so only the current
    // root keeps a persisted grant; an empty value means no root was set before.
    if (!lastRootUri.isEmpty()) {
      FileIOTools.releasePersistableUriPermission(requireContext(), Uri.parse(lastRootUri));
    }
    FileIOTools.takePersistableUriPermission(requireContext(), uri);

    // The new root is saved and shown before ProjectHelper runs any migration and reloads
    // projects.
    AppCore.getPreferences().putString("PROJECTS_ROOT_DIR_URI", uri.toString());
    updateProjectsPathSummary();

    if (ProjectHelper.isMigrationNeeded()) {
      ProjectHelper.migrateProjects();
    }
    ProjectHelper.reloadProjects();
  }

  /**
   * After normal binding, every PreferenceCategory row except the one at position 0 gets f(true)
   * and g(false). All other rows, including a category at position 0, get f(false) and g(true);
   * for example, a category at position 5 gets the first pair and a plain preference at position 5
   * gets the second.
   */
  @SuppressLint("RestrictedApi")
  static class CategoryStyleAdapter extends PreferenceGroupAdapter {
    @SuppressLint("RestrictedApi")
    CategoryStyleAdapter(PreferenceGroup preferenceGroup) {
      super(preferenceGroup);
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onBindViewHolder(PreferenceViewHolder holder, int position) {
      // The base class binds the row first; the flag calls after it then apply on top of that
      // binding.
      super.onBindViewHolder(holder, position);
      Preference preference = getItem(position);
      if (position != 0 && preference instanceof PreferenceCategory) {
        holder.f(true);
        holder.g(false);
      } else {
        holder.f(false);
        holder.g(true);
      }
    }
  }
}
