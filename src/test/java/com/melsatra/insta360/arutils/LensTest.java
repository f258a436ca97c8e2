/*
 * Checks that FishEyeTexture.parse turns an underscore-separated offset string into Lens objects.
 * The leading field gives the lens count, and each lens's values follow in radius, x, y order. A
 * packed version appended after the width and height switches the lens model, and a string too
 * short for a full lens set parses to null.
 */
package com.melsatra.insta360.arutils;

import com.melsatra.insta360.arutils.lens.AirLens;
import com.melsatra.insta360.arutils.lens.FishEyeTexture;
import com.melsatra.insta360.arutils.lens.HuakeBLens;
import com.melsatra.insta360.arutils.lens.Lens;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LensTest {
    /**
     * The assertions read the fields in this order: count 2, then the left radius, x, y, two zeros
     * and roll 0.36, then the right lens's six values, then width 2880 and height 1440.
     */
    static final String OFFSET = "2_676.50_717.25_714.00_0.00_0.00_0.36_674.55_2160.15_724.35_0.00_0.00_0.00_2880_1440";

    @Test
    public void offsetGivesTwoLensesRadiusFirst() {
        FishEyeTexture texture = FishEyeTexture.parse(OFFSET);
        assertEquals(2, texture.count);
        Lens left = texture.getLens(0);
        Lens right = texture.getLens(1);
        assertTrue(left instanceof HuakeBLens);
        // 676.5, 717.25 and 714 are exact in float, so a tolerance of 0 holds.
        assertEquals(676.5f, left.getCenterR(), 0);
        assertEquals(717.25f, left.getCenterX(), 0);
        assertEquals(714f, left.getCenterY(), 0);
        // 0.36 and 2160.15 have no exact float form, so these values are compared with a
        // tolerance.
        assertEquals(0.36f, left.getRollAngle(), 1e-6);
        assertEquals(2160.15f, right.getCenterX(), 1e-3);
        assertEquals(2880, right.getOriginWidth());
        assertEquals(1440, right.getOriginHeight());
        // An index past the count gives null.
        assertNull(texture.getLens(2));
    }

    @Test
    public void packedVersionPicksTheLensModel() {
        // 0x020A: offset version 2, lens type 10 (AIR)
        FishEyeTexture texture = FishEyeTexture.parse(OFFSET + "_" + 0x020A);
        Lens lens = texture.getLens(0);
        assertTrue(lens instanceof AirLens);
        // The AIR model reports a 200 degree field of view.
        assertEquals(200, lens.getFieldOfView());
        assertEquals(0, lens.evaluate(0), 1e-9);
        // evaluate gives 0 at angle 0 and more at 90 than at 45.
        assertTrue(lens.evaluate(90) > lens.evaluate(45));
        // Four fields are too few for a lens set, so parse returns null.
        assertNull(FishEyeTexture.parse("2_676.50_717.25_714.00"));
    }
}
