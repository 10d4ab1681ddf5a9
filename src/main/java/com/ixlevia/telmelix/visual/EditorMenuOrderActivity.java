/*
 * Lets the user reorder and check the editor's main menu items, either as one list of all items or
 * split into category lists. In category mode the main list shows the beauty items, and four more
 * drag lists show the other categories. A drop at a new position renumbers orderInCategory for the
 * items of that list, and checks reported by the adapters mark the screen as changed. Toggling the
 * category switch writes the preference immediately. On finish, the result is RESULT_OK if
 * anything was reordered, checked or toggled.
 */
package com.ixlevia.telmelix.visual;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.adapter.MainMenuAdapter;
import androidx.core.util.Pair;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.MainMenuItem;
import com.ixlevia.telmelix.utils.MenuItemsRepository;
import com.ixlevia.telmelix.utils.ResourceUtils;
import com.ixlevia.telmelix.utils.ThemeHelper;
import com.woxthebox.draglistview.DragListView;

import java.util.List;

public class EditorMenuOrderActivity extends AppCompatActivity implements MainMenuAdapter.OnItemsCheckedListener {
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private DragListView mainList;
    private DragListView aiList;
    private DragListView magicList;
    private DragListView transformList;
    private DragListView tuneList;

    private MainMenuAdapter mainAdapter;
    private MainMenuAdapter beautyAdapter;
    private MainMenuAdapter tuneAdapter;
    private MainMenuAdapter aiAdapter;
    private MainMenuAdapter magicAdapter;
    private MainMenuAdapter transformAdapter;

    /**
     * changed is set by drops and item checks; categoriesEnabled keeps the preference value read
     * at creation and is not updated on toggle, so finish can compare against it.
     */
    private boolean changed;
    private boolean categoriesEnabled;

    /**
     * Holds the adapter's own list. After a drop at a new position, each item gets orderInCategory
     * 0, 1, 2, … in the list's current order; a drop back at the same position changes nothing.
     */
    private class ItemOrderListener implements DragListView.DragListListener {
        private final List<Pair<Long, MainMenuItem>> items;

        ItemOrderListener(List<Pair<Long, MainMenuItem>> items) {
            this.items = items;
        }

        @Override
        public void onItemDragStarted(int position) {/*skip*/}

        @Override
        public void onItemDragEnded(final int fromPosition, final int toPosition) {
            if (fromPosition != toPosition) {
                changed = true;
                int orderInCategory = 0;
                for (Pair<Long, MainMenuItem> orderedItem : items) {
                    orderedItem.second.setOrderInCategory(orderInCategory);
                    orderInCategory++;
                }
            }
        }

        @Override
        public void onItemDragging(int itemPosition, float x, float y) {/*skip*/}
    }

    /**
     * Both this and bindBeautyItems attach to mainList, which shows either all items or the beauty
     * items, so the listener set last decides which list is renumbered.
     */
    private void bindMainItems() {
        mainList.setDragListListener(new ItemOrderListener(mainAdapter.getItemList()));
    }

    private void bindBeautyItems() {
        mainList.setDragListListener(new ItemOrderListener(beautyAdapter.getItemList()));
    }

    private void bindTuneItems() {
        tuneList.setDragListListener(new ItemOrderListener(tuneAdapter.getItemList()));
    }

    private void bindAiItems() {
        aiList.setDragListListener(new ItemOrderListener(aiAdapter.getItemList()));
    }

    private void bindMagicItems() {
        magicList.setDragListListener(new ItemOrderListener(magicAdapter.getItemList()));
    }

    private void bindTransformItems() {
        transformList.setDragListListener(new ItemOrderListener(transformAdapter.getItemList()));
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back_button);
            actionBar.setTitle(R.string.settings);
        }
    }

    /**
     * Every adapter reports checks back to this activity through onItemsChecked.
     */
    private void createAdapters() {
        List<MainMenuItem> mainItems = MenuItemsRepository.getInstance().getAllItems();
        mainAdapter = new MainMenuAdapter(mainItems, this);

        List<MainMenuItem> beautyItems = MenuItemsRepository.getInstance().getCategoryItems(MainMenuItem.Category.BEAUTY);
        beautyAdapter = new MainMenuAdapter(beautyItems, this);

        List<MainMenuItem> aiItems = MenuItemsRepository.getInstance().getCategoryItems(MainMenuItem.Category.AI_TOOLS);
        aiAdapter = new MainMenuAdapter(aiItems, this);

        List<MainMenuItem> magicItems = MenuItemsRepository.getInstance().getCategoryItems(MainMenuItem.Category.MAGIC_TOOLS);
        magicAdapter = new MainMenuAdapter(magicItems, this);

        List<MainMenuItem> transformItems = MenuItemsRepository.getInstance().getCategoryItems(MainMenuItem.Category.TRANSFORM);
        transformAdapter = new MainMenuAdapter(transformItems, this);

        List<MainMenuItem> tuneItems = MenuItemsRepository.getInstance().getCategoryItems(MainMenuItem.Category.TUNE);
        tuneAdapter = new MainMenuAdapter(tuneItems, this);
    }

    /**
     * Each list is vertical only and does not scroll by itself; dragging above the top item is
     * blocked here, and the main list changes this setting per mode.
     */
    private DragListView createDragList(@IdRes int listId) {
        DragListView list = findViewById(listId);
        list.setScrollingEnabled(false);
        list.setCanNotDragAboveTopItem(true);
        list.setCanDragHorizontally(false);
        list.setLayoutManager(new LinearLayoutManager(this));
        return list;
    }

    private void showPlainMenu() {
        bindMainItems();
        // In plain mode the first item can also be moved; category mode blocks dragging above the
        // top item again.
        mainList.setCanNotDragAboveTopItem(false);
        mainList.setAdapter(mainAdapter, true);
        aiList.setVisibility(View.GONE);
        magicList.setVisibility(View.GONE);
        transformList.setVisibility(View.GONE);
        tuneList.setVisibility(View.GONE);
    }

    private void showCategoryMenu() {
        bindBeautyItems();
        mainList.setCanNotDragAboveTopItem(true);
        mainList.setAdapter(beautyAdapter, true);
        aiList.setAdapter(aiAdapter, true);
        magicList.setAdapter(magicAdapter, true);
        transformList.setAdapter(transformAdapter, true);
        tuneList.setAdapter(tuneAdapter, true);
        aiList.setVisibility(View.VISIBLE);
        magicList.setVisibility(View.VISIBLE);
        transformList.setVisibility(View.VISIBLE);
        tuneList.setVisibility(View.VISIBLE);
    }

    /**
     * The preference is written at once, so the switch takes effect even if the screen is left
     * some other way.
     */
    private void onCategoriesToggled(CompoundButton buttonView, boolean isChecked) {
        AppCore.getPreferences().putBoolean("SHOW_MAIN_MENU_WITH_CATEGORIES", isChecked);
        if (isChecked) {
            showCategoryMenu();
        } else {
            showPlainMenu();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyCurrentTheme(this);
        setContentView(R.layout.editor_menu_order_layout);
        ResourceUtils.applyLocale(this);

        setupToolbar();

        createAdapters();

        mainList = createDragList(R.id.main_layout);
        aiList = createDragList(R.id.ai_layout);
        bindAiItems();

        magicList = createDragList(R.id.magic_layout);
        bindMagicItems();

        transformList = createDragList(R.id.transform_layout);
        bindTransformItems();

        tuneList = createDragList(R.id.tune_layout);
        bindTuneItems();

        categoriesEnabled = AppCore.getPreferences().getBoolean("SHOW_MAIN_MENU_WITH_CATEGORIES");
        SwitchMaterial categorySwitch = findViewById(R.id.category_switch);
        // The listener is attached before setChecked, but setChecked notifies it only when the
        // state actually changes, so the explicit branch below makes sure one mode is shown either
        // way.
        categorySwitch.setOnCheckedChangeListener(this::onCategoriesToggled);
        categorySwitch.setChecked(categoriesEnabled);
        if (categoriesEnabled) {
            showCategoryMenu();
        } else {
            showPlainMenu();
        }
    }

    @Override
    public void onItemsChecked() {
        changed = true;
    }

    @Override
    public void finish() {
        // A switch toggled and then toggled back matches the value at creation, so the switch
        // alone does not cause RESULT_OK.
        changed = changed || categoriesEnabled != PSApplication.getInstance().getPreferences().getBoolean("SHOW_MAIN_MENU_WITH_CATEGORIES");
        setResult(changed ? RESULT_OK : RESULT_CANCELED);
        super.finish();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The home button goes through finish so that the result code is set.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
