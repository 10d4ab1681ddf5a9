package app.clip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcel;

import com.ixlevia.clipstudio.coreclip.models.ClipImageItem;
import com.ixlevia.clipstudio.coreclip.models.ClipVideoItem;
import com.ixlevia.clipstudio.data.TrimVideoCookie;
import com.ixlevia.clipstudio.operations.VideoOperation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The clip preview's timeline (J-clip-trim, J-clip-studio): items follow one another by their played
 * length, a trimmed video by its trimmed part, and a time maps to the item playing then; the frame
 * is the first video fitted and centred in the view.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipModelTest {

    @Test
    public void itemsFollowOneAnotherByTheirPlayedLength() {
        ClipModel clip = new ClipModel(RuntimeEnvironment.getApplication());
        clip.restoreState(null);
        ClipVideoItem video = ClipVideoItem.CREATOR.createFromParcel(item(1, 1920, 1080, 10000, true));
        // Trimmed to 2 s .. 5 s of its 10 s.
        video.addOperation(new VideoOperation(3, new TrimVideoCookie(1, 0.2f, 0.5f)));
        ClipImageItem photo = ClipImageItem.CREATOR.createFromParcel(item(2, 800, 600, 2000, false));
        clip.addItem(video);
        clip.addItem(photo);

        assertEquals(5000, clip.getProvider().getDuration());
        assertSame(video, clip.getItemAt(2999));
        assertSame(photo, clip.getItemAt(3000));
        assertSame(photo, clip.getItemAt(5000));
        assertNull(clip.getItemAt(5001));
        Rect frame = new Rect();
        clip.fitToRect(new Rect(0, 0, 1000, 1000), frame);
        assertEquals(new Rect(0, 218, 1000, 781), frame);
    }

    /** A clip item as the clip editor hands it on, in its parcel form. */
    private static Parcel item(int id, int width, int height, long duration, boolean video) {
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(id);
        parcel.writeInt(-1);
        parcel.writeInt(-1);
        parcel.writeInt(-1);
        parcel.writeParcelable(Uri.parse("file:///clips/" + id), 0);
        parcel.writeString(null);
        parcel.writeInt(width);
        parcel.writeInt(height);
        parcel.writeLong(duration);
        parcel.writeInt(0);
        parcel.writeByte((byte) 0);
        parcel.writeString(null);
        if (video) {
            parcel.writeTypedList(new ArrayList<VideoOperation>());
            parcel.writeParcelable(null, 0);
            parcel.writeString(null);
            parcel.writeInt(100);
        } else {
            parcel.writeParcelable(null, 0);
        }
        parcel.setDataPosition(0);
        return parcel;
    }
}
