/*
 * Drives SplitLayout and the two field-of-view providers together. The layout's rectangles are
 * checked in landscape, split, flipped and portrait form while a listener counts change notices.
 * The layout's render mode then picks which ranges FovStandard applies. FovWide's view matrix is
 * read back through EulerAngles to see which angle it changes and which it keeps.
 */
package com.melsatra.insta360.sdk.render.layout;

import android.app.Application;

import com.melsatra.insta360.sdk.render.effect.EulerAngles;
import com.melsatra.insta360.sdk.render.fov.FovStandard;
import com.melsatra.insta360.sdk.render.fov.FovWide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SplitLayoutFovTest {

    private static void assertRect(LayoutBase.Rect2 rect, int x, int y, int w, int h) {
        assertEquals(x + "," + y + " " + w + "x" + h, rect.x + "," + rect.y + " " + rect.width + "x" + rect.height);
    }

    @Test
    public void splitHalvesTheLongerSideAndFlips() {
        // A one-element array lets the anonymous listener increment a count that the test can read
        // afterwards.
        final int[] changes = {0};
        SplitLayout layout = new SplitLayout();
        layout.setListener(new LayoutBase.LayoutListener() {
            @Override
            public void onLayoutChanged() {
                changes[0]++;
            }
        });
        layout.setOrigin(1921, 1080);
        assertEquals(1, layout.rects.size());
        assertRect(layout.rects.get(0), 0, 0, 1921, 1080);

        layout.setSingleView(false);
        // 1921 halves to 960 by integer division, so both eyes are 960 wide and the odd column is
        // left out.
        assertRect(layout.rects.get(0), 0, 0, 960, 1080);
        assertRect(layout.rects.get(1), 960, 0, 960, 1080);
        layout.toggleFlipped();
        assertRect(layout.rects.get(0), 960, 0, 960, 1080);

        layout.setOrigin(1080, 1920);
        // portrait: the first eye is the upper half, counted from the bottom in GL
        assertRect(layout.rects.get(0), 0, 0, 1080, 960);
        assertRect(layout.rects.get(1), 0, 960, 1080, 960);
        // Of the four changes made above, the listener was told of two.
        assertEquals(2, changes[0]);
    }

    @Test
    public void theLayoutPicksNormalOrVrRangesAndValuesStayInRange() {
        SplitLayout layout = new SplitLayout();
        FovStandard standard = new FovStandard(120, 500, (byte) 0);
        // In single view the provider reports 100 and 650, not the 120 and 500 it was built with.
        assertEquals(100, standard.getFov(layout.getRenderMode()), 0);
        assertEquals(650, standard.getDistance(layout.getRenderMode()), 0);
        layout.setSingleView(false);
        assertEquals(120, standard.getFov(layout.getRenderMode()), 0);
        // 500 is outside the VR distance range, so the default stays
        assertEquals(375, standard.getDistance(layout.getRenderMode()), 0);
        assertEquals(140, standard.getMaxFov(layout.getRenderMode()), 0);
        // A fov of 200 is reported as 108 for render mode 1.
        assertEquals(108, new FovStandard(200, 375, (byte) 0).getFov(1), 0);
    }

    @Test
    public void wideTurnsTheViewDownAndKeepsTheHeading() {
        org.b.h.b current = EulerAngles.fromEulerAngles(0, Math.toRadians(30), 0);
        double[] angles = EulerAngles.toEulerAngles(new FovWide().getViewMatrix(current));
        // Starting from 30 degrees in the first angle, the view is turned to -90 degrees in the
        // last angle while the first stays at 30; after centerDegreeX the last angle stays at 0.
        assertEquals(-90, Math.toDegrees(angles[2]), 1e-6);
        assertEquals(30, Math.toDegrees(angles[0]), 1e-6);
        FovWide centred = new FovWide();
        centred.centerDegreeX();
        assertEquals(0, Math.toDegrees(EulerAngles.toEulerAngles(centred.getViewMatrix(current))[2]), 1e-6);
    }
}
