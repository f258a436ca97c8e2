/*
 * Builds an open band around the Y axis: a wall of the given radius and height that sweeps
 * 360*angle degrees in `slices` equal steps. Each step writes six unshared vertices (two
 * triangles) with indices that count up, texture u running 0 to 1 along the sweep and v from 1 at
 * the bottom edge to 0 at the top. Radial normals and, when D is set, an all-ones color array are
 * then handed with them to the inherited a(...).
 */
package com.melsatra.insta360.sdk.render.mesh;

import android.util.Log;

import org.b.c_2;

public final class RingMesh extends c_2 {

    private float radius;
    private int slices;
    private float height;
    private float angle;
    private boolean hasTexCoords;
    private boolean hasColors;

    public RingMesh(float radius, int slices, float height, float angle) {
        this.radius = radius;
        this.slices = slices;
        this.height = height;
        this.angle = angle;
        this.hasTexCoords = true;
        this.hasColors = false;
        // When D is set, texture coordinates are left out and a per-vertex color array is built
        // instead.
        if (D) {
            aa = 3;
            hasTexCoords = false;
            hasColors = true;
            a(false);
            b(0xffffff);
        }
        float degree = 360.0f * this.angle;
        // arc is half the sweep in radians, so 2*arc equals the final angle and u runs 0..1; e.g.
        // angle 0.5 gives a 180-degree sweep, 2*arc = π, and u = 0.5 at 90 degrees.
        double arc = this.angle * Math.PI;
        float deltaAngle = degree / slices;
        int indCount = 0, texCount = 0, count = 0;
        int vCount = slices * 2 * 2 * 3;
        float[] vertices = new float[vCount * 3];
        float[] texCoors = new float[vCount * 2];
        int[] indexArray = new int[vCount];


        Log.i("eeeeeee", "vCount:" + vCount);
        float unit = this.height / 2;
        // Comparing the ceiling of the float-accumulated angle lets a value that drifts just below
        // degree end the loop; e.g. angle 1 and slices 4 step by 90 and run for 0, 90, 180 and
        // 270.
        for (float lat = 0.0f; Math.ceil(lat) < degree; lat += deltaAngle) {
            double angleA = Math.toRadians(lat);
            double angleB = Math.toRadians(lat + deltaAngle);

            // First triangle is bottom A, top B, top A; the second is bottom A, bottom B, top B,
            // which together close the quad between the two angles.
            vertices[count++] = (float) (-radius * Math.sin(angleA));
            vertices[count++] = -unit;
            vertices[count++] = (float) (-radius * Math.cos(angleA));

            texCoors[texCount++] = (float) (angleA / (2 * arc));
            texCoors[texCount++] = 1.0f;

            vertices[count++] = (float) (-radius * Math.sin(angleB));
            vertices[count++] = unit;
            vertices[count++] = (float) (-radius * Math.cos(angleB));

            texCoors[texCount++] = (float) (angleB / (2 * arc));
            texCoors[texCount++] = 0.0f;

            vertices[count++] = (float) (-radius * Math.sin(angleA));
            vertices[count++] = unit;
            vertices[count++] = (float) (-radius * Math.cos(angleA));

            texCoors[texCount++] = (float) (angleA / (2 * arc));
            texCoors[texCount++] = 0.0f;

            vertices[count++] = (float) (-radius * Math.sin(angleA));
            vertices[count++] = -unit;
            vertices[count++] = (float) (-radius * Math.cos(angleA));

            texCoors[texCount++] = (float) (angleA / (2 * arc));
            texCoors[texCount++] = 1.0f;

            vertices[count++] = (float) (-radius * Math.sin(angleB));
            vertices[count++] = -unit;
            vertices[count++] = (float) (-radius * Math.cos(angleB));

            texCoors[texCount++] = (float) (angleB / (2 * arc));
            texCoors[texCount++] = 1.0f;

            vertices[count++] = (float) (-radius * Math.sin(angleB));
            vertices[count++] = unit;
            vertices[count++] = (float) (-radius * Math.cos(angleB));

            texCoors[texCount++] = (float) (angleB / (2 * arc));
            texCoors[texCount++] = 0.0f;

            // No vertex is shared between triangles, so each index is just the position of its
            // vertex.
            indCount += 6;
            indexArray[indCount - 6] = indCount - 6;
            indexArray[indCount - 5] = indCount - 5;
            indexArray[indCount - 4] = indCount - 4;
            indexArray[indCount - 3] = indCount - 3;
            indexArray[indCount - 2] = indCount - 2;
            indexArray[indCount - 1] = indCount - 1;
        }
        Log.i("eeeeeee", "indCount:" + indCount + " ,count" + count);
        // Normals copy the position with y zeroed, so they point straight out from the axis with
        // length radius and are not normalized.
        float[] normalArr = new float[vertices.length];
        for (int i = 0; i < vertices.length; i++) {
            if (i % 3 == 1) {
                normalArr[i] = 0;
            } else {
                normalArr[i] = vertices[i];
            }
        }

        float[] cData = null;
        // Four floats (RGBA) per vertex, all 1.0.
        if (hasColors) {
            cData = new float[vCount * 4];
            for (int i = 0; i < cData.length; i += 4) {
                cData[i] = 1.0f;
                cData[i + 1] = 1.0f;
                cData[i + 2] = 1.0f;
                cData[i + 3] = 1.0f;
            }
        }
        a(vertices, normalArr, hasTexCoords ? texCoors : null, cData, indexArray);

    }

}
