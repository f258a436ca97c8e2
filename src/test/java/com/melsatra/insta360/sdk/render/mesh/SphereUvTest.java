/*
 * Builds SeamlessSphereMesh twice over one parsed lens string: first with a bare SeamlessWorker,
 * then with one given the image size, the same string and an image source. The first mesh must
 * point each lens's axis at the pixel the test expects and weight the two lenses fully at those
 * points. The second mesh must give the same blend weights and, wherever a lens has weight, the
 * same texture point.
 */
package com.melsatra.insta360.sdk.render.mesh;

import android.app.Application;

import com.melsatra.insta360.arutils.lens.FishEyeTexture;
import com.melsatra.insta360.arutils.source.ImageSource;
import com.melsatra.insta360.sdk.render.effect.SeamlessWorker;

import org.b.h.a_2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SphereUvTest {
    static final String OFFSET = "2_676.50_717.25_714.00_0.00_0.00_0.36_674.55_2160.15_724.35_0.00_0.00_0.00_2880_1440";

    @Test
    public void eachLensAxisLooksAtItsCircleCentreAndTheSeamlessMapAgrees() {
        FishEyeTexture lens = FishEyeTexture.parse(OFFSET);
        SeamlessWorker worker = new SeamlessWorker();
        SeamlessSphereMesh lensModel = new SeamlessSphereMesh(lens, new a_2(), new a_2(), worker);

        // the equator vertices at slice 0 and slice 50 look along +X and -X
        int front = 2 * (25 * 101), back = 2 * (25 * 101 + 50);
        // Pixel positions become texture coordinates by dividing by 2880 and 1440, so 2160.15
        // gives about 0.750.
        assertEquals(2160.15f / 2880, lensModel.uvA[front], 1e-3);
        assertEquals(724.35f / 1440, lensModel.uvA[front + 1], 1e-3);
        assertEquals(717.25f / 2880, lensModel.uvB[back], 1e-3);
        assertEquals(714f / 1440, lensModel.uvB[back + 1], 1e-3);
        // all of one lens there, and the weights always sum to 1
        assertEquals(1, lensModel.blend[front], 1e-6);
        assertEquals(0, lensModel.blend[back], 1e-6);

        worker.initImage(2880, 1440, OFFSET);
        worker.setImageSource(new ImageSource("/sdcard/a.insp"));
        SeamlessSphereMesh seamless = new SeamlessSphereMesh(lens, new a_2(), new a_2(), worker);
        assertArrayEquals(lensModel.blend, seamless.blend, 1e-3f);
        // wherever a lens shows, both give it the same image point
        for (int i = 0; i < lensModel.blend.length; i += 2) {
            // Texture points are compared only where that lens has weight; where its weight is
            // zero the two meshes may disagree.
            if (lensModel.blend[i] > 0) {
                assertEquals(lensModel.uvA[i], seamless.uvA[i], 1e-3);
                assertEquals(lensModel.uvA[i + 1], seamless.uvA[i + 1], 1e-3);
            }
            if (lensModel.blend[i] < 1) {
                assertEquals(lensModel.uvB[i], seamless.uvB[i], 1e-3);
                assertEquals(lensModel.uvB[i + 1], seamless.uvB[i + 1], 1e-3);
            }
        }
    }
}
