/*
 * Shows a dialog whose list is a version entry followed by one entry per pack of type 13, skipping
 * content types 17, 18 and 21. The list is rebuilt whenever the packs config emits true. The
 * recycler is wired only after the pack manager's listener fires and a post to the view runs.
 * Clicking an entry opens a video, shows pack content or launches an activity. Under MainActivity
 * a photo is picked first and loaded behind a progress dialog, then the host is replaced with the
 * chosen target class, pack id and extras. Host activities that implement the nested interfaces
 * get dismissal and launch callbacks between attach and detach.
 */
package com.ixlevia.telmelix.visual;

import app.packs.BasePackManager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ironsource.sdk.mediation.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.data.BannerItem;
import com.ixlevia.telmelix.utils.LoadPhotoTask;
import com.ixlevia.telmelix.utils.activity_result_api.ImagePickRequest;
import com.ixlevia.telmelix.utils.ActivityNavigationHelper;
import com.ixlevia.telmelix.visual.activities.AddOnsSwipeyTabsActivity;
import com.ixlevia.telmelix.visual.components.AppToast;
import com.ixlevia.telmelix.visual.components.PackContentDialog;
import com.ixlevia.telmelix.visual.components.PackDownloadRequest;
import com.ixlevia.telmelix.visual.components.MiniatureClickListener;
import com.ixlevia.telmelix.visual.components.ProgressDialogFragment;

import app.decoration.StaggeredGridSpacingDecoration;
import app.adapter.ItemAdapter;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * Dialog that shows the app name and version above a list of the editor's instrument packs.
 */
public class PackStoreDialog extends DialogFragment implements View.OnClickListener, MiniatureClickListener {

    /**
     * Kept so onDestroyView can detach the adapter; null until setupRecycler runs.
     */
    @Nullable
    private RecyclerView recyclerView;

    /**
     * Bundle from the last activity entry clicked under MainActivity; it is added to the restart
     * intent after a photo loads.
     */
    private Bundle extras;
    @Nullable
    private ItemAdapter adapter;
    @Nullable
    private DismissListener dismissListener;
    @Nullable
    private IntentHandler intentHandler;
    /**
     * Activity class to open after a photo is picked; cleared when the picker returns no URIs.
     */
    @Nullable
    private Class<?> targetClass;

    /**
     * Id of the last pack entry clicked with a positive id, or -1 until then; it is sent as
     * SELECTED_PACK_ID with the launch and restart intents.
     */
    private int selectedPackId = -1;
    /**
     * Built with the fragment as a field initializer; picked URIs are delivered to onPhotosPicked.
     */
    @NonNull
    private final ImagePickRequest photoPicker = new ImagePickRequest(
            this,
            200,
            false,
            false,
            this::onPhotosPicked
    );

    @NonNull
    public static PackStoreDialog newInstance() {
        return new PackStoreDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the app theme without a title bar, so the layout's own header shows the name.
        setStyle(STYLE_NO_TITLE, AppCore.getThemeId());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_pack_store, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TextView appName = view.findViewById(R.id.name);
        appName.setText("Photo Studio");

        TextView appVersion = view.findViewById(R.id.version);
        // The version text is formatted into the about_version string resource.
        appVersion.setText(getResources().getString(R.string.about_version, "2.7.13.3738"));
        view.findViewById(R.id.btn_done).setOnClickListener(this);

        // The adapter must exist before the pack manager callback and the observer run, since both
        // use it.
        adapter = createAdapter();
        // Recycler setup waits for this pack manager callback, so the list appears only once it
        // fires.
        AppCore.getPackManager().addListener(() -> initAfterLayout(view));
        observeUpdates();

    }

    private void observeUpdates() {
        // Observing with the fragment as owner ties the subscription to its lifecycle; each
        // emitted value goes to refreshItems.
        AppCore.getPacksConfig().getPacksUpdated().observe(this, this::refreshItems);
    }

    private void initAfterLayout(@NonNull View view) {
        // Posting queues setup on the view's UI thread, to run after this callback returns.
        view.post(() -> initViews(view));
    }

    private void initViews(@NonNull View view) {
        // The posted call may run after the fragment was removed, so setup is skipped when it is
        // no longer added.
        if (!isAdded()) return;
        hideBanner(view);
        setupRecycler(view);
    }
    private void refreshItems(@NonNull Boolean refresh) {
        // Only a true value rebuilds the list; false leaves the current items in place.
        if (refresh) {
            adapter.setItems(buildItems());
        }
    }
    @NonNull
    private ItemAdapter createAdapter() {
        ItemAdapter itemAdapter = new ItemAdapter();
        itemAdapter.setOnItemClickListener(this);
        return itemAdapter;
    }

    @NonNull
    private String getPackName(int packId) {
        // Returns an empty title when the manager has no pack for the id; otherwise it returns the
        // manager's title for it.
        PackItem item = AppCore.getPackManager().getPack(packId);
        if (item == null) return "";
        return AppCore.getPackManager().getPackTitle(packId);
    }

    // Icon for a pack content type
    @DrawableRes
    public static int getCategoryIcon(int type) {
        // Each listed type gets its own icon; any other value, such as 6 or 21, falls back to the
        // filters icon.
        return switch (type) {
            case 1 -> com.ixlevia.telmelix.R.drawable.ic_effects;
            case 2 -> com.ixlevia.telmelix.R.drawable.ic_pip_effects;
            case 3 -> com.ixlevia.telmelix.R.drawable.ic_frames;
            case 4 -> com.ixlevia.telmelix.R.drawable.ic_stickers;
            case 5 -> com.ixlevia.telmelix.R.drawable.ic_texture;
            case 7 -> com.ixlevia.telmelix.R.drawable.ic_background;
            case 8 -> com.ixlevia.telmelix.R.drawable.ic_font;
            case 10 -> com.ixlevia.telmelix.R.drawable.ic_paint;
            case 11 -> com.ixlevia.telmelix.R.drawable.ic_smart_effects;
            case 18 -> com.ixlevia.telmelix.R.drawable.ic_art_collage;
            default -> com.ixlevia.telmelix.R.drawable.ic_filters;
        };
    }

    // Title string for a pack content type
    @StringRes
    public static int getCategoryTitle(int type) {
        // Unlike the icon mapping, type 21 has its own title here; unlisted types such as 6 get
        // the filter title.
        return switch (type) {
            case 1 -> R.string.effect;
            case 2 -> R.string.pip_effect;
            case 3 -> R.string.frame;
            case 4 -> R.string.sticker;
            case 5 -> R.string.texture;
            case 7 -> R.string.background;
            case 8 -> R.string.fonts;
            case 10 -> R.string.brush_packs;
            case 11 -> R.string.smart_effect;
            case 18 -> R.string.art_collage;
            case 21 -> R.string.video_effect;
            default -> R.string.filter;
        };
    }

    private List<BannerItem> buildItems() {
        List<BannerItem> items = new ArrayList<>();
        // The version entry is added first, so the list has at least one item even with no packs.
        items.add(new BannerItem.Version("2.7.13.3738"));

        // Only packs of type 13 are listed, and among them content types 21, 18 and 17 are left
        // out.
        List<PackItem> instruments = AppCore.getPackManager().getPacksOfType(13);
        for (PackItem pack : instruments) {
            if (pack.getContentType() == 21 || pack.getContentType() == 18 || pack.getContentType() == 17) {
                continue;
            }
            int packId = pack.getPackId();
            // Each entry carries the pack id, the category title for its content type and the pack
            // name. The pack key is stored as its video id, which the play button later opens.
            items.add(new BannerItem.Instrument.InstrumentBannerBuilder(
                    packId,
                    getCategoryTitle(pack.getContentType()),
                    getPackName(packId)
            ).setVideoId(
                    AppCore.getPackManager().getPackKey(packId)
            ).build());
        }
        return items;
    }



    @Override
    public boolean onMiniatureClick(@NonNull RecyclerView.Adapter<?> adapter, @NonNull View view, int position, long itemId){
        // The adapter is cast back to ItemAdapter to read the entry at the clicked position;
        // itemId is compared against play_button to tell which view was clicked.
        BannerItem item = ((ItemAdapter) adapter).getItem(position);
        if (item instanceof BannerItem.GallaTec) {
            handleActivityClick((BannerItem.GallaTec) item, itemId);
        } else if (item instanceof BannerItem.Instrument) {
            handlePackClick((BannerItem.Instrument) item, itemId);
        }
        // Returns false whichever branch ran.
        return false;
    }

    private void handlePackClick(@NonNull BannerItem.Instrument item, long itemId) {
        // A play-button click opens the video only when one is set; other clicks show pack content
        // only if the pack id is positive.
        if (itemId == R.id.play_button) {
            String videoId = item.getVideoId();
            if (videoId != null) ActivityNavigationHelper.openYoutubeVideo(requireActivity(), videoId);
        } else if (item.getPackId() > 0) {
            // The id is remembered so a later activity launch or restart can pass it along.
            selectedPackId = item.getPackId();
            if (getActivity() instanceof MainMenuActivity) {
                // From MainMenuActivity, the content dialog dismisses on continue, is marked as
                // opened from the editor and closes after its action; other hosts continue to the
                // gallery.
                PackContentDialog pc = BasePackManager.attach(requireActivity()).showPackContentWithAction(new PackDownloadRequest(item.getPackId()), PackContentDialog.PackContentDialogContinueAction.DISMISS);
                pc.setOpenedFromEditor(true);
                pc.setCloseOnAction(true);
            } else {
                BasePackManager.attach(requireActivity()).showPackContentWithAction(
                        new PackDownloadRequest(item.getPackId()),
                        PackContentDialog.PackContentDialogContinueAction.GALLERY
                );
            }
        }
    }

    private void handleActivityClick(@NonNull BannerItem.GallaTec item, long itemId) {
        if (itemId == R.id.play_button) {
            String videoId = item.getVideoId();
            if (videoId != null) ActivityNavigationHelper.openYoutubeVideo(requireActivity(), videoId);
        } else if (item.getIntentClass() != null) {
            // The art styles chooser opens directly and only under MainActivity; under other hosts
            // this entry does nothing.
            if (item.getIntentClass() == ArtStylesChooserActivity.class) {
                if (requireActivity() instanceof MainActivity) {
                    requireActivity().startActivity(new Intent(requireActivity(), ArtStylesChooserActivity.class));
                }
            } else if (requireActivity() instanceof MainActivity) {
                // Target and extras are stored before picking, because the picker result arrives
                // later in onPhotosPicked.
                targetClass = item.getIntentClass();
                extras = item.getBundle();
                photoPicker.pickMedia();
            } else if (requireActivity() instanceof MainMenuActivity) {
                Intent intent = new Intent(requireActivity(), item.getIntentClass());
                // Passes the last selected pack id, or -1 if no pack was clicked yet.
                intent.putExtra("SELECTED_PACK_ID", selectedPackId);
                if (item.getBundle() != null) {
                    intent.putExtras(item.getBundle());
                }
                // A host implementing IntentHandler launches the intent itself; otherwise the
                // activity starts it for result with request code 0.
                if (intentHandler != null) {
                    intentHandler.onLaunchIntent(intent);
                } else {
                    requireActivity().startActivityForResult(intent, 0);
                }
                // The allowing-state-loss variant lets dismissal go ahead even after the host has
                // saved its state.
                dismissAllowingStateLoss();
            }
        } else if (item.getCollectionId() > 0) {
            Intent intent = new Intent(requireActivity(), AddOnsSwipeyTabsActivity.class);
            intent.putExtra("tab", item.getCollectionId());
            intent.putExtra("show_actions", requireActivity() instanceof MainActivity);
            requireActivity().startActivity(intent);
            dismissAllowingStateLoss();
        }
    }

    private Unit onPhotosPicked(List<? extends Uri> uris) {
        handlePickedPhotos(uris);
        return null;
    }

    private void handlePickedPhotos(@NonNull List<? extends Uri> uris) {

        // Only the first URI is used; an empty result clears the stored target class instead.
        if (!uris.isEmpty()) {
            Uri uri = uris.get(0);
            // A null URI yields an empty path for the loader.
            String photoPath = uri == null ? "" : uri.toString();

            ProgressDialogFragment progressDialog = new ProgressDialogFragment();
            // The progress dialog cannot be cancelled, so it stays until the task reports success
            // or error.
            progressDialog.setCancelable(false);

            // self refers to the fragment from inside the anonymous callback.
            final PackStoreDialog self = this;
            LoadPhotoTask task = new LoadPhotoTask(this, null, photoPath, true, new LoadPhotoTask.LoadPhotoTaskCallback() {
                @Override
                public void onSuccess() {
                    progressDialog.dismiss();
                    // On success the host is replaced by a new MainMenuActivity carrying the
                    // target class, the pack id and any stored extras, and the current activity is
                    // finished.
                    Intent restartIntent = new Intent(self.requireActivity(), MainMenuActivity.class);
                    restartIntent.putExtra("WHATS_NEW_INSTRUMENT_CLASS", self.targetClass);
                    restartIntent.putExtra("SELECTED_PACK_ID", self.selectedPackId);
                    if (self.extras != null) {
                        restartIntent.putExtras(self.extras);
                    }
                    self.requireActivity().startActivity(restartIntent);
                    self.requireActivity().finish();
                }

                @Override
                public void onError() {
                    progressDialog.dismiss();
                    // On failure the progress dialog closes and a long toast reports that the file
                    // can't be opened; the stored target stays set.
                    AppToast.show(requireActivity(), R.string.cant_open_file, Gravity.BOTTOM, AppToast.Duration.LONG);
                }

                @Override
                public void onStart() {
                    // The progress dialog is shown when the task reports its start, not before
                    // execute is called.
                    progressDialog.showIn(self);
                }
            });
            task.execute();
        } else {
            targetClass = null;
        }
    }

    private void setupRecycler(@NonNull View view) {
        Resources resources = view.getResources();
        // Column count comes from an integer resource, so it can vary by device configuration.
        int spanCount = getResources().getInteger(R.integer.add_ons_screen_columns);
        int mWhatsNewSpace = resources.getDimensionPixelSize(R.dimen.pack_store_whats_new_space);

        recyclerView = view.findViewById(R.id.recycler_view);

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The same spacing dimension is passed for all three decoration arguments.
        recyclerView.addItemDecoration(new StaggeredGridSpacingDecoration(mWhatsNewSpace, mWhatsNewSpace, mWhatsNewSpace));
        recyclerView.setAdapter(adapter);
    }

    private void hideBanner(@NonNull View view) {
        // The full-version button is hidden every time the views are set up.
        view.findViewById(R.id.full_versionBtn).setVisibility(View.GONE);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Callbacks are taken from the host activity only if it implements the interfaces;
        // onDetach clears them.
        if (requireActivity() instanceof DismissListener) {
            dismissListener = (DismissListener) requireActivity();
        }
        if (requireActivity() instanceof IntentHandler) {
            intentHandler = (IntentHandler) requireActivity();
        }
    }

    @Override
    public void onClick(@NonNull View view) {
        int id = view.getId();
        if (id == R.id.btn_done) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // The host is notified after the base dismissal handling, and only when a listener was
        // captured at attach.
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        dismissListener = null;
        // Clearing both stops later dismissals or launches from calling into the detached
        // activity.
        intentHandler = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (recyclerView != null) {
            // Removes the adapter from the recycler when the view goes away; the adapter field is
            // replaced on the next onViewCreated.
            recyclerView.setAdapter(null);
        }
    }

    /**
     * Implemented by a host activity that wants to be told when this dialog is dismissed.
     */
    interface DismissListener {
        void onDismissed();
    }

    /**
     * Implemented by a host activity that launches activity-entry intents itself instead of using
     * startActivityForResult; it is consulted only under MainMenuActivity.
     */
    interface IntentHandler {
        void onLaunchIntent(@NonNull Intent intent);
    }
}
