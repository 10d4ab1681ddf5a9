package com.ixlevia.telmelix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.belnebex.visual.BelnebexActivity;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.collage.CollageActivity;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.utils.gallery.GalleryPhoto;
import com.ixlevia.telmelix.utils.gallery.GalleryVideo;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import app.frames.layout.LayoutFactory;

/** J-gallery: the gallery grid shows the photos of the checked albums; Next takes the ones tapped. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest {

    /** The gallery screen that the intent opens, once its grid shows the media store's two photos (a checked album's). */
    public static GalleryActivity open(Intent intent) throws Exception {
        File photo = EditorSession.mediaPhotos("gallery.png", 2, EditorSession.png());
        AppCore.getPreferences().putBoolean("ALBUM_CHECKED" + photo.getParent(), true);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.all_photos);
        for (int i = 0; i < 100 && grid.getChildCount() < 2; i++) {
            EditorSession.idle(50);
        }
        return gallery;
    }

    /** Taps the grid's photos at the positions, then Next. */
    public static void pick(GalleryActivity gallery, int... positions) {
        RecyclerView grid = gallery.findViewById(R.id.all_photos);
        for (int position : positions) {
            grid.getChildAt(position).performClick();
        }
        gallery.findViewById(R.id.next).performClick();
    }

    @Test
    public void photoPickedInTheGridOpensInTheEditorHub() throws Exception {
        GalleryActivity gallery = open(new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class));

        pick(gallery, 0);

        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gallery.png");
        assertEquals(photo.getPath(), AppCore.getPreferences().getString("SELECTED_PATH"));
        assertEquals(MainMenuActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
    }

    /** J-collage: the collage screen asks the gallery for its photos; the two picked in the grid become its layers. */
    @Test
    public void twoPhotosPickedInTheGridBecomeTheCollagesLayers() throws Exception {
        CollageActivity collage = Robolectric.buildActivity(CollageActivity.class).setup().get();
        Intent request = shadowOf(collage).getNextStartedActivity();
        GalleryActivity gallery = open(request);

        pick(gallery, 0, 1);

        assertTrue(gallery.isFinishing());
        shadowOf(collage).receiveResult(request, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        for (int i = 0; i < 40 && collage.canvasLayout.getChildCount() < 2; i++) {
            EditorSession.idle(50);
        }
        assertEquals(2, collage.canvasLayout.getChildCount());
    }

    /** J-gallery: two photos chosen in the grid show their frame layouts; one tapped opens the frame collage in that template with them. */
    @Test
    public void variantOfTwoChosenPhotosOpensTheFrameCollage() throws Exception {
        GalleryActivity gallery = open(new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class));
        RecyclerView grid = gallery.findViewById(R.id.all_photos);
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();

        // A cell's selector takes its frame's id once its preview is drawn (the first tap's one-photo frames come first).
        RecyclerView variants = gallery.findViewById(R.id.variants_recycler_view);
        for (int i = 0; i < 200 && (variants.getChildCount() == 0
                || ((ViewGroup) variants.getChildAt(0)).getChildAt(1).getTag(R.id.custom_tag) == null
                || LayoutFactory.getInstance().getLayout(((ViewGroup) variants.getChildAt(0)).getChildAt(1).getId()).getAreas().size() != 2); i++) {
            EditorSession.idle(50);
        }
        ImageView preview = variants.getChildAt(0).findViewById(R.id.image);
        assertNotNull(((BitmapDrawable) preview.getDrawable()).getBitmap());
        ((ViewGroup) variants.getChildAt(0)).getChildAt(1).performClick();

        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(BelnebexActivity.class.getName(), started.getComponent().getClassName());
        ArrayList<PhotoPath> photos = started.getParcelableArrayListExtra("IMAGE_PATH_LIST");
        assertEquals(2, photos.size());
        int template = started.getIntExtra("SELECTED_TEMPLATE", -1);
        assertEquals(2, LayoutFactory.getInstance().getLayout(template).getAreas().size());
    }

    /** J-gallery: a second photo chosen once the first one's frame layouts show: they stay listed while the new ones load. */
    @Test
    public void variantsStayListedWhileTheNextChoicesLoad() throws Exception {
        GalleryActivity gallery = open(new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class));
        RecyclerView grid = gallery.findViewById(R.id.all_photos);
        RecyclerView variants = gallery.findViewById(R.id.variants_recycler_view);
        grid.getChildAt(0).performClick();
        for (int i = 0; i < 200 && (variants.getChildCount() == 0
                || ((ViewGroup) variants.getChildAt(0)).getChildAt(1).getTag(R.id.custom_tag) == null); i++) {
            EditorSession.idle(50);
        }
        int shown = variants.getAdapter().getItemCount();

        // The two photos' layouts load in the background; the list changes only when their result is posted.
        grid.getChildAt(1).performClick();
        Thread.sleep(2000);
        assertEquals(shown, variants.getAdapter().getItemCount());
        for (int i = 0; i < 100 && variants.getAdapter().getItemCount() == shown; i++) {
            EditorSession.idle(50);
        }
        assertNotEquals(shown, variants.getAdapter().getItemCount());
    }

    /** A gallery video and photo with their content URIs go through Java serialization and come back equal, with their ids. */
    @Test
    public void galleryItemsSurviveJavaSerialization() throws Exception {
        GalleryVideo video = new GalleryVideo(7, Uri.parse("content://media/external/video/media/7"), 5000);
        GalleryPhoto photo = new GalleryPhoto(8, Uri.parse("content://media/external/images/media/8"), 6000, 90);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(video);
        out.writeObject(photo);
        out.flush();

        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        Object back = in.readObject();
        assertEquals(video, back);
        assertEquals(7, ((GalleryVideo) back).getId());
        assertEquals(photo, in.readObject());
    }
}
