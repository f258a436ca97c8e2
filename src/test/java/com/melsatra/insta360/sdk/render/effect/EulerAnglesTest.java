/*
 * Checks that EulerAngles builds unit quaternions and reads the angles back, including a quarter
 * turn about Y and the pole case, where the last angle must come out exactly zero.
 */
package com.melsatra.insta360.sdk.render.effect;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class EulerAnglesTest {

    @Test
    public void anglesGoRoundTripAndThePoleHasNoBank() {
        org.b.h.b q = EulerAngles.fromEulerAngles(0.3, 1.0, -0.2);
        assertEquals(1, q.a_3 * q.a_3 + q.b_3 * q.b_3 + q.c_3 * q.c_3 + q.d * q.d, 1e-12);
        double[] e = EulerAngles.toEulerAngles(q);
        // The order changes on the way back: arguments (0.3, 1.0, -0.2) return as {1.0, -0.2,
        // 0.3}, so the first argument becomes the last result.
        assertEquals(1.0, e[0], 1e-9);
        assertEquals(-0.2, e[1], 1e-9);
        assertEquals(0.3, e[2], 1e-9);

        // the same turn as a quarter turn about the engine's Y axis
        double[] yaw = EulerAngles.toEulerAngles(new org.b.h.b().a(new org.b.h.a.b(0, 1, 0), 90));
        assertEquals(Math.PI / 2, yaw[0], 1e-9);

        double[] pole = EulerAngles.toEulerAngles(EulerAngles.fromEulerAngles(0.4, 0.1, Math.PI / 2));
        assertEquals(Math.PI / 2, pole[1], 1e-9);
        assertEquals(0, pole[2], 0);
    }
}
