/*
 * Photo-picking screen that shows a grid of device photos, a horizontal strip of chosen photos and
 * a strip of variants built from that choice. The grid is filled by a platform Loader whose cursor
 * is turned into albums and then into one flat photo list. Grid taps, addPhoto and picker results
 * add paths to SelectedPhotosAdapter, and each change is then copied into VariantsAdapter through
 * setPaths. The bottom panel moves by animating its bottom margin between -(miniatureSize +
 * variantSize), -miniatureSize and 0. Paths that arrive before the adapters exist wait in the
 * static selectedPaths list, and onResume merges and clears them.
 */
package com.ixlevia.telmelix.visual;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.ClipData;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.utils.BitmapUtils;
import com.ixlevia.telmelix.utils.MediaQueryHelper;
import com.ixlevia.telmelix.visual.adapter.GalleryAdapter;
import com.ixlevia.telmelix.visual.adapter.SelectedPhotosAdapter;
import com.ixlevia.telmelix.visual.adapter.VariantsAdapter;
import app.decoration.GridSpacingDecoration;
import app.project.Album;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GalleryFragment extends Fragment implements LoaderManager.LoaderCallbacks, View.OnClickListener, VariantsAdapter.VariantsAdapterListener {
    /**
     * Static, so the list is shared by every instance. It serves as a staging buffer that onResume
     * drains and clears.
     */
    private static List<String> selectedPaths = new ArrayList<>();

    /**
     * Both id and args are ignored; the same media loader is returned for any id.
     */
    @Nullable
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return MediaQueryHelper.createLoader(getContext());
    }

    /**
     * The callbacks are raw types, so the result arrives as Object and is cast to Cursor here.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onCursorLoaded(loader, (Cursor) data);
    }

    /**
     * The list is stored under SELECTED_PHOTOS, the same key onSaveInstanceState writes, so
     * onCreate reads either source with one key.
     */
    public static GalleryFragment newInstance(ArrayList<String> selectedPhotos) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("SELECTED_PHOTOS", selectedPhotos);
        fragment.setArguments(bundle);
        return fragment;
    }

    private GalleryAdapter allPhotosAdapter;
    private SelectedPhotosAdapter selectedAdapter;

    private VariantsAdapter variantsAdapter;
    private RecyclerView variantsRecycler;

    private View bottomPanel;
    private RecyclerView selectedRecycler;
    private View nextButton;
    private View expandView;

    private int variantSize;
    private int miniatureSize;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader uses the activity's LoaderManager, so its lifetime follows the activity;
        // onDestroy removes it explicitly.
        getActivity().getLoaderManager().initLoader(400, null, this);

        // Saved state takes precedence over the arguments. Null entries are filtered only on the
        // arguments path.
        if (savedInstanceState != null) {
            ArrayList<String> pathList = savedInstanceState.getStringArrayList("SELECTED_PHOTOS");
            if (pathList != null) {
                for (String path : pathList) {
                    selectedPaths.add(path);
                }
            }
        }
        else {
            ArrayList<String> selectedPhotos = getArguments().getStringArrayList("SELECTED_PHOTOS");
            if (selectedPhotos != null) {
                for (final String sp : selectedPhotos) {
                    if (sp != null) {
                        selectedPaths.add(sp);
                    }
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The paths come from the live adapter, not from the staging list, which onResume has
        // already emptied.
        outState.putStringArrayList("SELECTED_PHOTOS", selectedAdapter.getPaths());
        outState.putInt("SELECTED_VARIANT", variantsAdapter.getSelectedPosition());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The adapter is created only once per fragment instance, so the selection survives when
        // the view is rebuilt.
        if (selectedAdapter == null) {
            selectedAdapter = new SelectedPhotosAdapter(getContext(),
                    PSApplication.getSelectionConfig());
        }
        selectedAdapter.setClickListener(this);

        final View view = inflater.inflate(R.layout.gallery_fragment, container, false);

        bottomPanel = view.findViewById(R.id.bottom_panel);

        miniatureSize = getResources().getDimensionPixelSize(R.dimen.miniature_layout_size);
        variantSize = getResources().getDimensionPixelSize(R.dimen.variant_view_size);
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) bottomPanel.getLayoutParams();
        // The panel starts pushed below the screen by both strip heights; for example, sizes 80
        // and 60 px give a margin of -140.
        rl.bottomMargin = -(miniatureSize + variantSize);
        bottomPanel.setLayoutParams(rl);

        nextButton = view.findViewById(R.id.next);
        nextButton.setVisibility(View.GONE);

        expandView = view.findViewById(R.id.expand_view);
        expandView.setOnClickListener(this);
        expandView.setVisibility(View.GONE);

        final int space = getResources().getDimensionPixelSize(R.dimen.main_screen_grid_spacing);

        final int spanCount = getResources().getInteger(PSApplication.isLandscape()
                ? R.integer.start_screen_columns_count_landscape
                : R.integer.start_screen_columns_count_portrait);

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The preview size is the screen width divided by the column count, rounded; 1080 px
        // across 4 columns gives 270 px, with grid spacing not subtracted.
        int previewSize = Math.round((float) screenWidth / spanCount);
        final LinearLayoutManager mgr = new GridLayoutManager(getContext(), spanCount);
        mgr.setSmoothScrollbarEnabled(true);

        RecyclerView allPhotosView = view.findViewById(R.id.all_photos);
        allPhotosView.addItemDecoration(new GridSpacingDecoration(spanCount, space));
        allPhotosView.setLayoutManager(mgr);
        // With zero durations and change animations off, replacing the photo list or rebinding a
        // cell shows no fade or movement.
        allPhotosView.getItemAnimator().setAddDuration(0);
        allPhotosView.getItemAnimator().setMoveDuration(0);
        allPhotosView.getItemAnimator().setRemoveDuration(0);
        allPhotosView.getItemAnimator().setChangeDuration(0);
        ((SimpleItemAnimator) allPhotosView.getItemAnimator()).setSupportsChangeAnimations(false);
        allPhotosAdapter = new GalleryAdapter(getContext(), previewSize);
        allPhotosAdapter.setClickListener(this);
        allPhotosView.setAdapter(allPhotosAdapter);
        getActivity().getLoaderManager().initLoader(400, null, this);

        selectedRecycler = view.findViewById(R.id.selected_photos);
        final LinearLayoutManager mgr1 = new LinearLayoutManager(getContext());
        mgr1.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedRecycler.setLayoutManager(mgr1);
        selectedRecycler.setAdapter(selectedAdapter);
        selectedRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds one dp on each side of every chosen-photo thumbnail.
                int padding = getContext().getResources().getDimensionPixelSize(R.dimen.one_dp);
                outRect.set(padding, 0, padding, 0);
            }
        });

        variantsRecycler = view.findViewById(R.id.variants_recycler_view);
        final LinearLayoutManager mgr2 = new LinearLayoutManager(getContext());
        mgr2.setOrientation(LinearLayoutManager.HORIZONTAL);
        variantsRecycler.setLayoutManager(mgr2);
        variantsRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Variant items get two dp on each side, twice the gap used in the chosen-photo
                // strip.
                int paddingLeftRight = getContext().getResources().getDimensionPixelSize(R.dimen.one_dp) * 2;
                outRect.set(paddingLeftRight, 0, paddingLeftRight, 0);
            }
        });
        // When the view is rebuilt, the old variants adapter is released before a new one is built
        // from the current paths.
        if (variantsAdapter != null) {
            variantsAdapter.release();
        }
        variantsAdapter = new VariantsAdapter(getContext(), selectedAdapter.getPaths(), getResources().getDimensionPixelSize(R.dimen.variant_view_size), this);
        variantsRecycler.setAdapter(variantsAdapter);
        // On a rebuilt view with photos already chosen, the panel and its buttons are brought
        // back.
        if (selectedAdapter.getItemCount() > 0) {
            animatePanel();
        }

        return view;
    }

    @Override
    public void scrollToSelected() {
        // Posted so the scroll runs after the pending layout pass, when the selected position
        // exists in the list.
        variantsRecycler.post(new Runnable() {
            @Override
            public void run() {
                variantsRecycler.scrollToPosition(variantsAdapter.getSelectedPosition());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Staged paths are merged into the selection, the variants are synced, and the buffer is
        // cleared so the same paths cannot be added twice.
        if (!selectedPaths.isEmpty()) {
            selectedAdapter.addPaths(selectedPaths);
            variantsAdapter.setPaths(selectedAdapter.getPaths());
            selectedPaths.clear();
            animatePanel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the initLoader calls on the activity's manager, which would otherwise keep
        // loader 400 after this fragment is gone.
        getActivity().getLoaderManager().destroyLoader(400);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        variantsAdapter.release();
    }

    @TargetApi(16)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            if (requestCode == 2002) {
                // The 16-photo cap: returned images past it are dropped with the same toast.
                if (selectedAdapter.getItemCount() < 16) {
                    List<String> selectedList = new ArrayList<>();
                    // From API 16, a multi-select result comes as ClipData with one URI per item;
                    // otherwise the single URI comes from getData.
                    if (PSApplication.isJellyBeanOrHigher() && data.getClipData() != null) {
                        ClipData cd = data.getClipData();
                        for (int i = 0, count = cd.getItemCount(); i < count; i++) {
                            ClipData.Item item = cd.getItemAt(i);
                            selectedList.add(PSApplication.getInstance().getPathFromUri(item.getUri()));
                        }
                    } else {
                        Uri imageURI = data.getData();
                        selectedList.add(PSApplication.getInstance().getPathFromUri(imageURI));
                    }

                    // Empty paths are dropped silently. Files whose measured size is 0 by 0 are
                    // dropped and reported once with a single toast, however many there are.
                    Iterator<String> iterator = selectedList.iterator();
                    boolean isImageBroken = false;
                    while(iterator.hasNext()) {
                        String path = iterator.next();

                        if (TextUtils.isEmpty(path)) {
                            iterator.remove();
                            continue;
                        }
                        Point size = BitmapUtils.getImageSize(path);

                        if (size.x == 0 && size.y == 0) {
                            isImageBroken = true;
                            iterator.remove();
                        }
                    }

                    if (isImageBroken) {
                        Toast.makeText(getContext(), R.string.cant_open_file, Toast.LENGTH_SHORT).show();
                    }

                    // Example: with 13 photos already chosen and 5 valid results, free is 3, so
                    // the last 2 results are removed and the limit toast is shown.
                    int free = 16 - selectedAdapter.getItemCount();
                    if (selectedList.size() > free) {
                        selectedList.subList(free, selectedList.size()).clear();
                        Toast.makeText(getContext(), R.string.belnebex_photo_limitation, Toast.LENGTH_LONG).show();
                    }

                    if (!selectedList.isEmpty()) {
                        if (selectedAdapter != null) {
                            selectedAdapter.addPaths(selectedList);
                            if (!isPanelVisible()) {
                                animatePanel();
                            }
                        }
                        else {
                            selectedPaths.addAll(selectedList);
                        }
                        variantsAdapter.setPaths(selectedAdapter.getPaths());
                    }
                } else {
                    Toast.makeText(getContext(), R.string.belnebex_photo_limitation, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Before the view is created, the photo is only staged. Afterwards it is inserted into the
     * grid and appended to the selection, within the same 16-photo limit.
     */
    public void addPhoto(String photo) {
        if (allPhotosAdapter == null) {
            selectedPaths.add(photo);
        }
        else if (selectedAdapter.getItemCount() < 16) {
            allPhotosAdapter.insertPhoto(photo);
            selectedAdapter.addPath(photo);
            if (!isPanelVisible()) {
                animatePanel();
            }
            variantsAdapter.setPaths(selectedAdapter.getPaths());
        } else {
            Toast.makeText(getContext(), R.string.belnebex_photo_limitation, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Before the adapter exists, the staging list is returned itself, not a copy.
     */
    public List<String> getSelectedPaths() {
        return selectedAdapter == null ? selectedPaths : selectedAdapter.getPaths();
    }

    private int getBottomMargin() {
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomPanel.getLayoutParams();
        return params.bottomMargin;
    }

    /**
     * Only a margin of exactly 0 counts as visible; -miniatureSize and the fully lowered margin
     * both return false.
     */
    private boolean isPanelVisible() {
        return getBottomMargin() == 0;
    }

    /**
     * The next and expand buttons are shown first. The margin then animates to -miniatureSize over
     * 100 ms whenever the selection is empty or the panel is not at 0, and the chosen-photo strip
     * rebinds when the animation ends.
     */
    private void animatePanel() {
        if (nextButton != null) {
            nextButton.setVisibility(View.VISIBLE);
            expandView.setVisibility(View.VISIBLE);
        }
        if (selectedAdapter.getItemCount() == 0 || !isPanelVisible()) {
            MarginAnimation animation = new MarginAnimation(bottomPanel, getBottomMargin(), -miniatureSize);
            animation.setDuration(100);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    selectedAdapter.notifyDataSetChanged();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            bottomPanel.startAnimation(animation);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Anything other than the three named ids is treated as a grid cell carrying its file path
        // in the R.id.path tag.
        switch (id) {
            case R.id.expand_view:
                if (selectedAdapter.getItemCount() > 0) {
                    int offset = miniatureSize + variantSize;
                    final int currentMargin = getBottomMargin();

                    float scale = 1;
                    MarginAnimation animation;
                    // Example with sizes 80 and 60: a margin of -140 or -80 opens the panel to 0
                    // and flips the arrow with scaleY -1; a margin of 0 lowers it to -80 and
                    // restores scaleY 1.
                    if (Math.abs(currentMargin) == offset || Math.abs(currentMargin) == miniatureSize) {
                        scale = -1;
                        animation = new MarginAnimation(bottomPanel, currentMargin, 0);
                    }
                    else {
                        animation = new MarginAnimation(bottomPanel, currentMargin, -miniatureSize);
                    }

                    animation.setDuration(100);
                    final float finalScale = scale;
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            expandView.setScaleY(finalScale);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    bottomPanel.startAnimation(animation);
                }
                break;
            case R.id.remove_image:
                // The chosen-photo adapter stores each item's position in the custom_tag tag of
                // its remove button.
                Integer pos = (Integer) v.getTag(R.id.custom_tag);
                if (pos != null) {
                    selectedAdapter.removeItem(pos);
                    variantsAdapter.setPaths(selectedAdapter.getPaths());
                    if (selectedAdapter.getItemCount() == 0) {
                        // Removing the last photo lowers the panel fully, hides both buttons and
                        // resets the arrow to its unflipped scale.
                        MarginAnimation animation = new MarginAnimation(bottomPanel, getBottomMargin(), -(miniatureSize + variantSize));
                        animation.setDuration(100);
                        bottomPanel.startAnimation(animation);
                        if (nextButton != null) {
                            nextButton.setVisibility(View.GONE);
                        }
                        expandView.setScaleY(1);
                        expandView.setVisibility(View.GONE);
                    }
                    selectedRecycler.smoothScrollToPosition(pos);
                }
                break;
            case R.id.select_albums:
                AlbumPicker.show(getContext(), new AlbumPicker.AlbumPickerListener() {
                    @Override
                    public void onPhotosSelected(List<String> value) {
                        // The chosen album's photos replace the grid contents; the current
                        // selection is left unchanged.
                        allPhotosAdapter.setPhotos(value);
                    }
                });
                break;
            default:
                if (selectedAdapter.getItemCount() < 16) {
                    String path = (String) v.getTag(R.id.path);
                    if (path != null) {
                        // This runs before addPath, so for the first photo the count is still 0
                        // and the panel animation is sure to start.
                        animatePanel();
                        selectedAdapter.addPath(path);
                        variantsAdapter.setPaths(selectedAdapter.getPaths());
                        // Scrolls to the photo just appended, at index count - 1.
                        selectedRecycler.smoothScrollToPosition(selectedAdapter.getItemCount() - 1);
                    }
                } else {
                    Toast.makeText(getContext(), R.string.belnebex_photo_limitation, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    public void onCursorLoaded(Loader loader, Cursor cursor) {
        // Results that arrive before onCreateView has built the grid adapter are dropped.
        if (allPhotosAdapter == null) {
            return;
        }
        final List<Album> list = MediaQueryHelper.readAlbums(cursor);
        allPhotosAdapter.setPhotos(MediaQueryHelper.collectPhotos(list));
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * The bottom margin is interpolated linearly from the first value to the second; for example,
     * from -140 to 0 at time 0.5 gives -70. At least two values must be passed, and any further
     * values are ignored.
     */
    private class MarginAnimation extends Animation {
        private int startMargin;
        private int endMargin;
        private View targetView;

        MarginAnimation(View target, int... values) {
            this.targetView = target;
            this.startMargin = values[0];
            this.endMargin = values[1];
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) targetView.getLayoutParams();
            // The cast to int truncates toward zero, so -70.5 becomes -70; at time 1 the end
            // margin is exact.
            rl.bottomMargin = (int)(startMargin + (endMargin - startMargin) * interpolatedTime);
            targetView.setLayoutParams(rl);
        }

        @Override
        public void start() {
            // Only delegates to Animation.start; it adds no behaviour of its own.
            super.start();
        }
    }
}
