package app.bitmap;

import static org.junit.Assert.assertNull;

import com.ixlevia.lib.backend.api.ai.dualstylegan.v1.data.DualStyleGANArtifact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A backend image artifact, as the AI tools turn it into a bitmap. */
@RunWith(RobolectricTestRunner.class)
public class ArtifactBitmapTest {

    @Test
    public void anImageArtifactThatDoesNotDecodeGivesNoBitmap() {
        // "not an image" in base64: valid base64, but no picture.
        DualStyleGANArtifact artifact = new DualStyleGANArtifact("image/png", "bm90IGFuIGltYWdl");
        assertNull(ArtifactBitmapKtKt.toBitmapOrNull(artifact));
    }
}
