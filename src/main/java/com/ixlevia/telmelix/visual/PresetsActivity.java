/*
 * Shows a grid of presets, either for one pack or for every pack, and lets the user narrow it by
 * category through a multi-choice dialog. A tapped tile is handed to PresetLauncher, and image
 * results returned to the activity are recorded in settings. onCreate builds a reusable select-all
 * header and category ListView backed by two parallel flag arrays, then loads the presets from
 * PresetCache. Each time the filter button opens the dialog, those views are placed inside it. Row
 * clicks change only checkedStates, the pending selection; Done applies it and copies it into
 * backupChecked, the Cancel button resets everything to selected, and dismissing the dialog
 * otherwise rolls checkedStates back from backupChecked. onActivityResult turns a camera or
 * gallery result into a Uri and path stored in settings before opening MainMenuActivity, or passes
 * a cancelled camera file to MediaHelper.
 */
package com.ixlevia.telmelix.visual;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.FileHelper;
import com.ixlevia.telmelix.utils.ActivityThemeHelper;
import com.ixlevia.telmelix.utils.MediaHelper;
import com.ixlevia.telmelix.utils.Preset;
import com.ixlevia.telmelix.utils.PresetCache;
import com.ixlevia.telmelix.utils.SessionTracker;
import com.ixlevia.telmelix.utils.TempFileManager;
import com.ixlevia.telmelix.visual.recyclerview.decoration.SpacingItemDecoration;
import com.ixlevia.telmelix.visual.adapter.PresetsAdapter;
import com.ixlevia.telmelix.visual.components.BannerItemClickListener;
import com.ixlevia.telmelix.visual.components.ImageReveal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves as the click listener for the toolbar back and filter buttons, and, through
 * BannerItemClickListener, for preset tiles in the adapter.
 */
public class PresetsActivity extends AppCompatActivity implements View.OnClickListener, BannerItemClickListener {
    private long startTime = System.currentTimeMillis();

    /**
     * Static, so it outlives this activity instance; for the camera request onActivityResult reads
     * it first, falls back to the CAMERA_TEMP_FILE_PATH setting, and clears whichever source it
     * used.
     */
    private static Uri cameraUri;

    RecyclerView recyclerView;
    PresetsAdapter adapter;

    private ListView listView;

    ImageReveal filterView;

    AppCompatCheckedTextView selectAllView;

    /**
     * Last committed selection, index-aligned with the list rows and filterTypes; copied back into
     * checkedStates when the dialog is dismissed without a button.
     */
    boolean[] backupChecked;
    /**
     * Pending selection edited by row clicks while the dialog is open; same length and order as
     * backupChecked.
     */
    boolean[] checkedStates;

    /**
     * Entry i is the preset type tested for list row i, so its order must match the filters array
     * built in onCreate.
     */
    List<Integer> filterTypes;

    View emptyView;

    /**
     * Full list from PresetCache for packId; never changed by filtering.
     */
    List<Preset> presets;
    /**
     * Subset currently given to the adapter after filtering; cleared and refilled in place rather
     * than replaced.
     */
    List<Preset> filteredPresets;

    /**
     * Stays -1 when no PACK_ID extra is passed; any other value hides the filter button.
     */
    private int packId = -1;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.navigation_back_button) {
            onBackPressed();
        } else if (id == R.id.filter_button) {
            // The same listView and selectAllView are reused for every dialog, and a View can have
            // only one parent, so they are detached from the previous dialog's containers before
            // being added again; otherwise addView would throw IllegalStateException.
            if (listView.getParent() != null) {
                ((ViewGroup) listView.getParent()).removeAllViews();
            }
            if (selectAllView.getParent() != null) {
                ((ViewGroup) selectAllView.getParent()).removeAllViews();
            }

            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(createDivider());
            layout.addView(listView);
            layout.addView(createDivider());

            // Pushes the pending flags into the rows so the dialog opens showing checkedStates
            // rather than whatever checked state the ListView kept from earlier.
            updateListChecks();

            new AlertDialog.Builder(this)
                    .setCustomTitle(selectAllView)
                    .setView(layout)
                    .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Collects the types of checked rows; for example, rows 0 and 2
                            // checked give [18, 13].
                            List<Integer> types = new ArrayList<>();

                            for (int i = 0; i < checkedStates.length; i++) {
                                if (checkedStates[i]) {
                                    types.add(filterTypes.get(i));
                                }
                            }

                            List<Preset> filtered = new ArrayList<>();

                            filteredPresets.clear();

                            // When every row is checked, all presets are kept, including any with
                            // none of the listed types. Otherwise a preset is kept if it contains
                            // any selected type; the contains test stops a preset matching two
                            // types from being added twice, and looping over presets first keeps
                            // their original order. With no rows checked, the result is empty.
                            if (checkedStates.length == types.size()) {
                                filtered.addAll(presets);
                            } else {
                                for (Preset p : presets) {
                                    for (int type : types) {
                                        if ((!filtered.contains(p)) && p.containsType(type)) {
                                            filtered.add(p);
                                        }
                                    }
                                }
                            }

                            // Refilling the same filteredPresets object means the adapter always
                            // receives one shared list.
                            filteredPresets.addAll(filtered);
                            adapter.setPresets(filteredPresets);

                            boolean unselected = types.size() < checkedStates.length;

                            // mutate gives this drawable its own state, so the tint does not
                            // spread to other drawables loaded from the same resource. The tint is
                            // applied only when at least one category is unchecked, marking a
                            // filter as active.
                            Drawable icon = getResources().getDrawable(R.drawable.ic_filter_content);
                            icon.mutate();
                            if (unselected) {
                                int color = getResources().getColor(R.color.filter_on);
                                icon.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
                            }
                            filterView.setImageDrawable(icon);

                            // The empty view replaces the grid when no preset matches, for example
                            // when every category was unchecked.
                            if (filtered.isEmpty()) {
                                recyclerView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                recyclerView.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                            }

                            // Commits the applied selection so a later dismissal restores this
                            // state rather than an older one.
                            System.arraycopy(checkedStates, 0, backupChecked, 0, backupChecked.length);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This button does not revert edits: it marks every category as
                            // checked and reruns the same filter steps, which then always take the
                            // all-presets branch and leave the icon untinted.
                            Arrays.fill(backupChecked, true);
                            System.arraycopy(backupChecked, 0, checkedStates, 0, backupChecked.length);

                            List<Integer> types = new ArrayList<>();

                            for (int i = 0; i < checkedStates.length; i++) {
                                if (checkedStates[i]) {
                                    types.add(filterTypes.get(i));
                                }
                            }

                            List<Preset> filtered = new ArrayList<>();

                            filteredPresets.clear();

                            if (checkedStates.length == types.size()) {
                                filtered.addAll(presets);
                            } else {
                                for (Preset p : presets) {
                                    for (int type : types) {
                                        if ((!filtered.contains(p)) && p.containsType(type)) {
                                            filtered.add(p);
                                        }
                                    }
                                }
                            }

                            filteredPresets.addAll(filtered);
                            adapter.setPresets(filteredPresets);

                            boolean unselected = types.size() < checkedStates.length;

                            Drawable icon = getResources().getDrawable(R.drawable.ic_filter_content);
                            icon.mutate();
                            if (unselected) {
                                int color = getResources().getColor(R.color.filter_on);
                                icon.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
                            }
                            filterView.setImageDrawable(icon);

                            if (filtered.isEmpty()) {
                                recyclerView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                recyclerView.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                            }

                            System.arraycopy(checkedStates, 0, backupChecked, 0, backupChecked.length);
                            // The header is set to match, since every category is now checked.
                            selectAllView.setChecked(true);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Runs when the dialog is closed by back or an outside touch: pending
                            // edits are dropped by copying the committed flags back, then the
                            // header is recomputed with the same rule used for row clicks.
                            System.arraycopy(backupChecked, 0, checkedStates, 0, backupChecked.length);
                            updateListChecks();
                            if (selectAllView.isChecked()) {
                                for (boolean b : checkedStates) {
                                    if (!b) {
                                        selectAllView.setChecked(false);
                                        break;
                                    }
                                }
                            } else {
                                boolean all = true;
                                for (boolean b : checkedStates) {
                                    if (!b) {
                                        all = false;
                                        break;
                                    }
                                }

                                if (all) {
                                    selectAllView.setChecked(true);
                                }
                            }
                        }
                    }).show();
        }
    }

    @Override
    public final boolean onPresetClick(RecyclerView.Adapter adapter, View v, int position, long id) {
        if (adapter instanceof PresetsAdapter) {
            PresetLauncher.from(((PresetsAdapter) adapter).getItem(position)).launch(this);
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_presets);
        ActivityThemeHelper.applyTo(this);

        Bundle bundle = getIntent().getExtras();
        // Extras may be absent; packId then keeps its default of -1.
        if (bundle != null) {
            packId = bundle.getInt("PACK_ID", -1);
        }

        // The header is inflated from the same item layout as the rows so it looks like one; it
        // starts checked because every category starts selected.
        selectAllView = (AppCompatCheckedTextView) View.inflate(this, R.layout.simple_list_item, null);
        selectAllView.setChecked(true);
        selectAllView.setMinHeight(getResources().getDimensionPixelSize(R.dimen.simple_list_item_height));
        selectAllView.setText(R.string.select_all);
        selectAllView.setAllCaps(true);
        selectAllView.setBackgroundColor(getResources().getColor(R.color.view_background));
        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling the header writes the new state into both arrays, so select-all counts
                // as committed and survives a later dismissal of the dialog.
                selectAllView.setChecked(!selectAllView.isChecked());
                Arrays.fill(backupChecked, selectAllView.isChecked());
                System.arraycopy(backupChecked, 0, checkedStates, 0, backupChecked.length);
                updateListChecks();
            }
        });

        // Row order here defines the indexes used by filterTypes, checkedStates and backupChecked;
        // this array and filterTypes both have eleven entries.
        String[] filters = {getResources().getString(R.string.faces),
                getResources().getString(R.string.metkie),
                getResources().getString(R.string.others),
                getResources().getString(R.string.collages),
                getResources().getString(R.string.dubai_style),
                getResources().getString(R.string.novelties),
                getResources().getString(R.string.gradients),
                getResources().getString(R.string.abstract_),
                getResources().getString(R.string.mental_1),
                getResources().getString(R.string.moda),
                getResources().getString(R.string.whimsical)};

        // Preset types matching the filter names above, in the same order
        filterTypes = new ArrayList<>();
        filterTypes.add(18);
        filterTypes.add(0);
        filterTypes.add(13);
        filterTypes.add(14);
        filterTypes.add(108);
        filterTypes.add(1);
        filterTypes.add(29);
        filterTypes.add(106);
        filterTypes.add(34);
        filterTypes.add(25);
        filterTypes.add(24);

        // Both flag arrays are sized from filters and start all true, matching the initially
        // checked header and the unfiltered grid.
        backupChecked = new boolean[filters.length];
        checkedStates = new boolean[filters.length];

        Arrays.fill(backupChecked, true);
        Arrays.fill(checkedStates, true);

        // jumpDrawablesToCurrentState makes a recycled row show its check mark in its final state
        // instead of animating from the state of its previous position.
        ArrayAdapter<String> filterAdapter = new ArrayAdapter<String>(this, R.layout.simple_list_item, filters) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                v.jumpDrawablesToCurrentState();
                return v;
            }
        };

        listView = new ListView(this);
        listView.setAdapter(filterAdapter);
        // Multiple-choice mode lets setItemChecked draw check marks on several rows; the
        // activity's own checkedStates array stays the source for filtering.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setSelector(R.drawable.exif_item_selector);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles only the pending flag. The header is then unchecked as soon as any flag
                // is false, and checked again only once every flag is true.
                checkedStates[position] = !checkedStates[position];

                if (selectAllView.isChecked()) {
                    for (boolean b : checkedStates) {
                        if (!b) {
                            selectAllView.setChecked(false);
                            break;
                        }
                    }
                } else {
                    boolean all = true;
                    for (boolean b : checkedStates) {
                        if (!b) {
                            all = false;
                            break;
                        }
                    }

                    if (all) {
                        selectAllView.setChecked(true);
                    }
                }
            }
        });
        listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Toolbar navigationToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(navigationToolbar);

        // The title TextView is looked up by the support library's title id inside the toolbar.
        TextView titleView = (TextView) navigationToolbar.findViewById(android.support.v4.R.id.title);
        String title = getResources().getString(R.string.choose_effect).toUpperCase();
        titleView.setText(title);

        filterView = (ImageReveal) findViewById(R.id.filter_button);
        filterView.setOnClickListener(this);
        if (packId != -1) {
            filterView.setVisibility(View.GONE);
        }

        View backView = navigationToolbar.findViewById(R.id.navigation_back_button);
        backView.setOnClickListener(this);
        backView.setVisibility(View.VISIBLE);

        // Span count and item spacing come from resources, so the grid shape can differ per
        // configuration.
        int spanCount = getResources().getInteger(R.integer.mask_collage_item_span_count);
        int verticalOffset = getResources().getDimensionPixelSize(R.dimen.mask_collage_item_vertical_size);

        // The adapter is built on the full presets list; filtering later swaps in filteredPresets
        // through setPresets.
        presets = PresetCache.getInstance().getPresets(packId);
        filteredPresets = new ArrayList<>(presets);
        adapter = new PresetsAdapter(this, presets);
        adapter.setOnItemClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.json_presets_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
        recyclerView.addItemDecoration(new SpacingItemDecoration(verticalOffset));
        recyclerView.setAdapter(adapter);

        // With no cached item views and zero animation durations, a filter change redraws the grid
        // at once rather than animating items in and out.
        recyclerView.setItemViewCacheSize(0);
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // One-shot listener: it removes itself, scrolls to the top, and returns false to cancel
        // the current frame, so the first frame drawn starts at position 0.
        recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                recyclerView.scrollToPosition(0);
                return false;
            }
        });

        // Shown instead of the grid when a filter matches nothing.
        emptyView = findViewById(R.id.empty);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reports the resume to SessionTracker; onDestroy reports the matching destruction.
        SessionTracker.onActivityResumed(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String selectedImagePath;
        Uri selectedImage;
        if (resultCode == RESULT_OK) {
            // 200: picture picked from the gallery, 100: photo taken with the camera
            if (requestCode == 200 || requestCode == 100) {
                // For the camera request the Uri comes from cameraUri, else from the saved
                // setting, which is then blanked. If no path can be resolved from it, the Intent's
                // data Uri is tried instead.
                if (requestCode == 100) {
                    if (cameraUri != null) {
                        selectedImage = cameraUri;
                        cameraUri = null;
                    } else {
                        selectedImage = Uri.parse(PSApplication.getInstance().getSettings().getString("CAMERA_TEMP_FILE_PATH"));
                        PSApplication.getInstance().getSettings().putString("CAMERA_TEMP_FILE_PATH", "");
                    }

                    PSApplication.getInstance();
                    selectedImagePath = PSApplication.getPathFromUri(selectedImage);

                    if (selectedImagePath == null && data != null) {
                        selectedImage = data.getData();
                        PSApplication.getInstance();
                        selectedImagePath = PSApplication.getPathFromUri(selectedImage);
                    }
                } else {
                    // A gallery result needs the Intent's data Uri, so without data it shows an
                    // error toast and stops.
                    if (data == null) {
                        Toast.makeText(this, R.string.selected_image_retrieving_error_message, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    selectedImage = data.getData();
                    PSApplication.getInstance();
                    selectedImagePath = PSApplication.getPathFromUri(selectedImage);
                }

                // Temporary files are reset before the new image is recorded.
                TempFileManager.getInstance().reset();
                // Stores an empty string when no Uri was obtained.
                PSApplication.getInstance().getSettings().putString("SELECTED_URI", selectedImage == null ? "" : selectedImage.toString());

                // Proceeds when the path points to an existing file or a Uri is present; the path
                // from getPathFromUri is stored as is.
                if (FileHelper.exists(selectedImagePath) || selectedImage != null) {
                    PSApplication.getInstance().getSettings().putString("SELECTED_PATH", selectedImagePath);
                } else {
                    Toast.makeText(this, R.string.selected_image_retrieving_error_message, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Opens the main menu with pack id -1 and finishes this activity, so back
                // navigation does not return to it.
                Intent intent = new Intent(this, MainMenuActivity.class);
                intent.putExtra("SELECTED_PACK_ID", -1);
                startActivity(intent);
                finish();
            }
        } else if (resultCode == RESULT_CANCELED) {
            // A cancelled camera capture resolves the Uri and path the same way as a successful
            // one, then passes a non-empty path to MediaHelper.discardCameraImage.
            if (requestCode == 100) {
                if (cameraUri != null) {
                    selectedImage = cameraUri;
                    cameraUri = null;
                } else {
                    selectedImage = Uri.parse(PSApplication.getInstance().getSettings().getString("CAMERA_TEMP_FILE_PATH"));
                    PSApplication.getInstance().getSettings().putString("CAMERA_TEMP_FILE_PATH", "");
                }

                PSApplication.getInstance();
                selectedImagePath = PSApplication.getPathFromUri(selectedImage);

                if (selectedImagePath == null && data != null) {
                    selectedImage = data.getData();
                    PSApplication.getInstance();
                    selectedImagePath = PSApplication.getPathFromUri(selectedImage);
                }

                if (!TextUtils.isEmpty(selectedImagePath)) {
                    MediaHelper.discardCameraImage(this, selectedImagePath);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // SessionTracker is notified and released before super.onDestroy. Setting the adapter to
        // null detaches it from the RecyclerView so the RecyclerView drops its reference to it.
        SessionTracker.onActivityDestroyed(this);
        SessionTracker.release();
        recyclerView.setAdapter(null);
        super.onDestroy();
    }

    /**
     * Builds a full-width separator whose height is divider_size, placed above and below the
     * category list in the dialog.
     */
    private View createDivider() {
        View divider = new View(this);
        divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.divider_size)));
        divider.setBackgroundResource(R.color.divider);

        return divider;
    }

    /**
     * Copies checkedStates into the ListView's checked rows; needed after any change to the array
     * made outside a row click, such as select-all, dismissal or opening the dialog.
     */
    final void updateListChecks() {
        for (int i = 0; i < checkedStates.length; i++) {
            listView.setItemChecked(i, checkedStates[i]);
        }
    }
}
