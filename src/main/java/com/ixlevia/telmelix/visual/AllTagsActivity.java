package com.ixlevia.telmelix.visual;

import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.utils.ActivityHelper;
import com.ixlevia.telmelix.visual.components.AllTagsFragment;

/**
 * Stand-alone screen for the tag list, with a search box that filters it.
 */
public class AllTagsActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    private SearchView searchView;
    private AllTagsFragment tagsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_tags);
        PSApplication.getInstance().setupActivity(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.back);

        String title = getResources().getString(R.string.all_tags);
        // Upper-cased with the default locale.
        actionBar.setTitle(title.toUpperCase());

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it under the same tag, so adding it again would duplicate it.
        if (savedInstanceState == null) {
            AllTagsFragment fragment = AllTagsFragment.newInstance(true);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.all_tags_fragment, fragment, "AllTagsFragment")
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityHelper.onActivityPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityHelper.destroyAds(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.all_tags_activity, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(this);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        // Home is routed through onBackPressed, so it also closes an open search before leaving.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit handling to SearchView; filtering already happens on every
        // change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Looked up once by the tag used in onCreate, which also finds a fragment restored after
        // recreation.
        if (tagsFragment == null) {
            tagsFragment = (AllTagsFragment) getSupportFragmentManager().findFragmentByTag("AllTagsFragment");
        }
        tagsFragment.applyFilter(s.toUpperCase());
        return true;
    }

    @Override
    public void onBackPressed() {
        // The first back press collapses an open search instead of leaving the screen.
        if (searchView != null && !searchView.isIconified()) {
            searchView.setIconified(true);
        } else {
            super.onBackPressed();
        }
    }

}
