/*
 * Lets the user lay one decorative clipart over the current photo, move the photo underneath it by
 * an offset, and save the result as an editing operation. onCreate picks the pack and calls
 * initEditor, which may restore an earlier BigDecorCookie from the operation history. It also adds
 * a one-shot layout listener that sizes the thumbnail strip and the square editing area, then puts
 * back the restored clipart. Tapping a thumbnail replaces the sticker. Apply checks whether the
 * clipart's pack is locked, then renders on a worker thread in saveDecor, which adds or replaces
 * the operation and finishes. While decorMode is true, touches reach BigDecorView first.
 */
package com.ixlevia.telmelix.visual;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import co.mobiwise.materialintro.view.MaterialIntroView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.BigDecorCookie;
import com.ixlevia.telmelix.data.Clipart;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.cookies.SvgCookies;
import com.ixlevia.telmelix.utils.BitmapLoader;
import com.ixlevia.telmelix.utils.RecyclerViewUtils;
import com.ixlevia.telmelix.utils.SessionManager;
import com.ixlevia.telmelix.visual.adapter.DecorAdapter;
import com.ixlevia.telmelix.visual.components.BigDecorView;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.StickersView;

import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import billing.BillingHelper;
import clipart.ClipartStore;
import dispatch.EventDispatcher;
import ui.geometry.DownloadEvent;
import events.PackStateEvent;
import intro.IntroListener;
import app.overlay.StickerRenderer;

public class EditorBigDecorActivity extends EditorBaseActivity {

    private BigDecorView bigDecorView;
    private StickersView stickersView;
    private RecyclerView recyclerView;
    private LinearLayout rootLayout;

    private DecorAdapter decorAdapter;
    private PackItem selectedPack;
    // when set, touches go to the decor view first
    private boolean decorMode = false;
    /**
     * Holds the cookie restored from history, or null when starting fresh. Its presence decides
     * whether flip buttons show at start and whether the layout listener re-adds the saved
     * clipart.
     */
    private BigDecorCookie bigDecorCookie;


    private MaterialIntroView introView;

    /**
     * Mirrors the help preference and is cleared by disableHelp once the intro is closed or
     * advanced.
     */
    private boolean showHelp;

    /**
     * Runs only from the layout listener, after the views are sized, so the intro can point at the
     * decor-mode button in the bottom bar.
     */
    private void showHelpIfNeeded() {
        showHelp = AppCore.getPreferences().getBoolean("SHOW_BIG_DECOR_HELP");
        if (showHelp) {
            showHelp();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.big_decor_activity);

        bigDecorView = findViewById(R.id.big_decor_view);
        stickersView = findViewById(R.id.svg_view);
        recyclerView = RecyclerViewUtils.setupRecyclerView(this, R.id.recycler_view, 2 * PSApplication.getItemSpacing());
        rootLayout = findViewById(R.id.root_layout_linear);

        setupActionBar(R.string.big_decor);

        // Uses pack id 103 when the intent carries no SELECTED_PACK_ID extra.
        selectedPack = AppCore.getPackManager().getPack(getIntent().getIntExtra("SELECTED_PACK_ID", 103));
        AppCore.getPackManager().notifyIdsUpdated(selectedPack.getId());

        // Must run before the bottom bar is built, because it sets bigDecorCookie, which decides
        // whether flip buttons are added.
        initEditor(savedInstanceState);

        bottomBar = findViewById(R.id.configuration_component_layout);
        updateBottomBar(bigDecorCookie != null);

        // decorMode starts false, and onClick keeps this button's selected state as the inverse of
        // decorMode. So "selected" here means touches go to the stickers.
        bottomBar.findViewById(R.id.bottom_bar_decor_mode).setSelected(true);
    }

    /**
     * Clears and rebuilds the bar each time, adding the buttons in this order. Flip buttons appear
     * only when a clipart is present.
     */
    private void updateBottomBar(boolean hasSelection) {
        bottomBar.removeAllViews();
        bottomBar.addDecorModeButton();
        if (hasSelection) {
            bottomBar.addFlipButtons();
        }
        bottomBar.addEmptyLayout();
        bottomBar.addApplyButton();
    }

    @Override
    protected void initBilling() {
        billingManager =  BillingHelper.create(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the PackStateEvent registration after the base class has torn down.
        EventDispatcher.getInstance().removeEvent(PackStateEvent.class);
    }

    /**
     * Shows the progress dialog on the calling thread, then runs saveDecor once on a new
     * single-thread executor. shutdown() lets that task finish and then releases the thread.
     */
    private void processCookiesAsync(SvgCookies cookies) {
        progressDialog.show();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> saveDecor(cookies));
        executor.shutdown();
    }

    /**
     * A null bundle means a first launch or a pack event. Either way the cookie is reloaded from
     * the intent. Preset edits take the newest history entry; otherwise the position comes from
     * OPERATION_POSITION, which is -1 when absent.
     */
    private void initEditor(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            trackOperationStarted(Operation.nameOf(24));
            boolean quickActionSelected = getIntent().getBooleanExtra("EDIT_PRESET_OPERATION", false);
            if (quickActionSelected) {
                boolean isHistoryEmpty = AppCore.getOperationsManager().isEmpty();
                if (!isHistoryEmpty) {
                    ArrayList<Operation> operations = new ArrayList<>(AppCore.getOperationsManager().getOperations());
                    // Takes the newest operation: with 3 entries this is index 2.
                    loadCookie(operations.get(operations.size() - 1));
                    // The history is emptied after the cookie has been copied out, so the copy
                    // survives the reset.
                    AppCore.getOperationsManager().reset();
                }
            } else  {
                int opPos = getIntent().getIntExtra("OPERATION_POSITION", -1);
                loadOperation(opPos);
            }
        }

        // Layout passes can report zero width before the root is measured, so the listener waits
        // for a real width and then removes itself. The sizing runs once per listener.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            // Adds the restored clipart back to the sticker view with its saved cookie state. If
            // this throws, the trace is printed and the view stays empty.
            private void update() {
                try {
                    Clipart clipart = ClipartStore.getInstance().getClipart(bigDecorCookie.getSvgCookies().getClipartId());
                    stickersView.addItem(clipart, bigDecorCookie.getSvgCookies(), ClipartStore.getImageSource(clipart.getId()));
                    stickersView.invalidate();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onGlobalLayout() {

                if (rootLayout.getWidth() != 0) {
                    rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    int width = rootLayout.getWidth();
                    int height = rootLayout.getHeight();

                    // Worked example: a 1080x1920 portrait root gives 1080, so the strip height
                    // and itemSize are both 360, and viewSize = min(1080, 1920-360) = 1080.
                    int halfSize = Math.min(width, height);

                    if (PSApplication.isLandscape()) {
                        recyclerView.getLayoutParams().width = (int) (halfSize / 3.f);
                    } else {
                        recyclerView.getLayoutParams().height = (int) (halfSize / 3.f);
                    }

                    // itemSize must be set before initAdapter, which passes it to the DecorAdapter
                    // constructor.
                    itemSize = (int) (halfSize / 3.f);
                    initAdapter();

                    int viewSize;
                    if (PSApplication.isLandscape()) {
                        viewSize = Math.min(rootLayout.getHeight(), rootLayout.getWidth() - itemSize);
                    } else {
                        viewSize = Math.min(rootLayout.getWidth(), rootLayout.getHeight() - itemSize);
                    }

                    bigDecorView.getLayoutParams().width = viewSize;
                    bigDecorView.getLayoutParams().height = viewSize;

                    stickersView.setBounds(new Rect(0, 0, viewSize, viewSize));
                    stickersView.getLayoutParams().width = viewSize;
                    stickersView.getLayoutParams().height = viewSize;
                    stickersView.setCanvasSize(viewSize, viewSize);

                    stickersView.setNeedBitmap(false);


                    bigDecorView.setImageBitmap(BitmapLoader.prepareBitmap(PSApplication.getPhoto().getBitmap()));


                    // Restores the thumbnail selection, the scroll position and the photo offset.
                    // Adding the sticker is posted, so it runs after this layout callback returns.
                    if (bigDecorCookie != null) {
                        int id = bigDecorCookie.getSvgCookies().getClipartId();
                        if (decorAdapter != null) {
                            decorAdapter.setSelectedId(id);
                            recyclerView.scrollToPosition(decorAdapter.getPositionById(id));
                        }
                        bigDecorView.setOffset(bigDecorCookie.getOffset());
                        uiHandler.post(this::update);
                    }
                    showHelpIfNeeded();
                }
            }
        });
        // Forces a layout pass, so the new listener fires even when initEditor is re-run for pack
        // events on an already measured screen.
        rootLayout.requestLayout();
    }

    private void initAdapter() {
        // Thumbnails are read from the file storage root plus the pack folder name and a trailing
        // slash.
        decorAdapter = new DecorAdapter(this, ClipartStore.getInstance().getCliparts(), itemSize,
                AppCore.getFileStorage().getRootPath() + selectedPack.getFolderName() + "/");
        decorAdapter.setClickListener(this);
        recyclerView.setAdapter(decorAdapter);
    }

    /**
     * Runs on the executor thread. An immutable view bitmap is copied to a mutable ARGB_8888 one
     * so the sticker can be drawn onto it. Only that copy is recycled, after it has been handed
     * on.
     */
    private void saveDecor(SvgCookies cookies) {
        Bitmap resultBitmap = bigDecorView.getBitmap();
        boolean needRecycle = false;
        if (!resultBitmap.isMutable()) {
            resultBitmap = resultBitmap.copy(Bitmap.Config.ARGB_8888, true);
            needRecycle = true;
        }

        StickerRenderer.drawSticker(resultBitmap, cookies, ClipartStore.getImageSource(cookies.getClipartId()));

        // Stores the offset alongside the sticker cookie, so loadCookie can later reopen the same
        // edit.
        Operation operation = new Operation(24, new BigDecorCookie(cookies, bigDecorView.getOffset()));
        // -1 means a new edit, so it is appended. Otherwise the edit replaces the history entry it
        // was opened from.
        if (operationPosition == -1) {
            AppCore.getOperationsManager().addOperation(operation, resultBitmap);
        } else {
            AppCore.getOperationsManager().replaceOperation(operationPosition, operation, resultBitmap);
        }

        SessionManager.getInstance().getPhoto().setBitmap(resultBitmap, null);

        if (needRecycle) {
            resultBitmap.recycle();
        }

        trackOperationApplied(operation.getName());

        progressDialog.dismiss();
        // -1 equals Activity.RESULT_OK.
        setResult(-1);
        finish();
    }

    @Override
    public void onBackPressed() {
        // With a sticker on screen, back opens dialog 1 instead of leaving straight away.
        if (stickersView.getItemCount() != 0) {
            showDialog(1);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Ids that are not bottom bar buttons are treated as clipart ids, since the adapter's
     * thumbnails report clicks to this listener.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bottom_bar_apply_button) {
            applyChanges();
        } else if (v.getId() == R.id.bottom_bar_decor_mode) {
            // Toggles touch routing. The button is shown selected when decorMode is off.
            decorMode = !decorMode;
            v.setSelected(!decorMode);
        } else if (v.getId() == R.id.menu_flip_horizontal) {
            stickersView.flipHorizontal();
        } else if (v.getId() == R.id.menu_flip_vertical) {
            stickersView.flipVertical();
        } else  {
            selectClipart(v.getId());
            decorAdapter.setSelectedId(v.getId());
        }
    }

    /**
     * Used as the callback that runs after the locked-pack check in applyChanges succeeds.
     */
    private void applyCookies(SvgCookies cookies) {
        processCookiesAsync(cookies);
    }

    /**
     * Builds a fresh cookie flagged as a PNG decor. It then resets the angle, fits and centres the
     * item, and selects it. Any exception is printed and no sticker is added.
     */
    private void addClipart(int id) {
        try {
            Clipart clipart = ClipartStore.getInstance().getClipart(id);

            SvgCookies svgCookies = new SvgCookies(clipart.getId());
            svgCookies.isPng = true;
            svgCookies.isDecor = true;

            stickersView.addItem(clipart, svgCookies, ClipartStore.getImageSource(id));
            stickersView.setAngle(0);
            stickersView.fitItem();
            stickersView.centerItem();
            stickersView.selectLastItem();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void applyChanges() {
        // Only the first cookie is applied. selectClipart clears the view before each add, so
        // normally just one is present.
        Vector<SvgCookies> cookies = stickersView.getCookies();
        if (cookies.isEmpty()) {
            finish();
            return;
        }

        SvgCookies cookie = cookies.get(0);

        Clipart clipart = ClipartStore.getInstance().getClipart(cookie.getClipartId());
        int packId = clipart.getPackId();
        // Pack id 0 skips the lock check. A locked pack goes through check(), which calls
        // applyCookies later.
        if (packId != 0 && AppCore.getPackManager().isLocked(packId)) {
            AppCore.getOrCreateVisualView().check(EditorBigDecorActivity.this, clipart.getPackId(), clipart.getId(), () -> applyCookies(cookie));
        } else {
            processCookiesAsync(cookie);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The decor view gets the first chance to consume the touch. If it doesn't, normal
        // dispatch continues.
        if (decorMode) {
            return bigDecorView.handleTouch(ev) || super.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void disableHelp() {
        showHelp = false;
        // Stores "0" as the string value that turns the help off.
        AppCore.getPreferences().setValue("SHOW_BIG_DECOR_HELP", "0");
    }

    private void loadCookie(Operation operation) {
        // Copies the cookie so edits here leave the history's stored cookie unchanged.
        bigDecorCookie = ((BigDecorCookie) operation.getCookie()).copy();
    }

    private void loadOperation(int position) {
        Operation operation = AppCore.getOperationsManager().getOperation(position);
        // Accepts only operation type 24, the type saveDecor writes. Otherwise operationPosition
        // is left as it was.
        if (operation != null && operation.getType() == 24) {
            operationPosition = position;
            loadCookie(operation);
        }
    }

    @Override
    protected void onPackInstalled(DownloadEvent event) {
        // Re-runs initEditor with a null bundle. This reloads the cookie and re-adds the layout
        // listener, which rebuilds the adapter with the new pack contents.
        initEditor(null);
    }

    @Override
    protected void onPackUpdated(DownloadEvent event) {
        initEditor(null);
    }

    private void selectClipart(int id) {
        // On the first pick the bar is rebuilt with flip buttons. The rebuilt decor-mode button
        // gets its selected state back from decorMode.
        if (stickersView.getItemCount() == 0) {
            updateBottomBar(true);
            bottomBar.findViewById(R.id.bottom_bar_decor_mode).setSelected(!decorMode);
        }
        stickersView.removeAllItems();
        stickersView.resetSelection();
        // The add is posted to the UI handler, so it runs after this click handler returns.
        uiHandler.post(() -> addClipart(id));
    }

    private void showHelp() {
        introView = MaterialIntroView.show(this, findViewById(R.id.bottom_bar_decor_mode), R.string.big_decor_help, new IntroListener() {
            @Override
            public void onNext() {
                disableHelp();
            }

            @Override
            public void onClose() {
                disableHelp();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes a visible help overlay and consumes the key.
            if (introView != null && introView.getVisibility() == View.VISIBLE) {
                introView.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
