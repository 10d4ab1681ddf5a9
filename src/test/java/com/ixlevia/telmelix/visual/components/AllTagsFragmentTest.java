package com.ixlevia.telmelix.visual.components;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ixlevia.telmelix.data.Tag;
import com.ixlevia.telmelix.utils.ContentRepository;
import com.ixlevia.telmelix.visual.activities.AllTagsActivity;
import com.ixlevia.telmelix.visual.activities.TagPackagesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J-tags: the tags screen shows the tags the tags config published; tapping one opens its packs. */
@RunWith(RobolectricTestRunner.class)
public class AllTagsFragmentTest {

    @Test
    public void tappingATagOpensThePacksOfThatTag() {
        List<Tag> before = ContentRepository.getInstance().getPacks();
        // What TagsConfigLoader publishes from the tags config.
        ContentRepository.getInstance().setPacks(Arrays.asList(
                new Tag("animals", "Animals", Arrays.asList(1, 2), null),
                new Tag("love", "Love", Arrays.asList(3), null)));
        try {
            AllTagsActivity activity = Robolectric.buildActivity(AllTagsActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            ArrayList<View> found = new ArrayList<>();
            activity.getWindow().getDecorView().findViewsWithText(found, "Love", View.FIND_VIEWS_WITH_TEXT);
            found.get(0).performClick();

            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(TagPackagesActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("love", next.getStringExtra("TAG"));
        } finally {
            ContentRepository.getInstance().setPacks(before);
        }
    }
}
