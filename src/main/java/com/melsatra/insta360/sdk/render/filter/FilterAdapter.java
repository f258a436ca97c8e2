package com.melsatra.insta360.sdk.render.filter;

import android.opengl.GLES20;
import android.util.Log;

import com.melsatra.android.gpuimage.ShaderFilter;
import com.melsatra.android.gpuimage.d;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

import org.b.i.a_2;
import org.b.i.b_2;
import org.b.k.b;

/**
 * Adapts a gpuimage filter to work as a render pass.
 */
public final class FilterAdapter extends a_2 {

    private static final String TAG = "RajawaliFilterAdapter";

    protected FloatBuffer vertexBuffer;
    protected FloatBuffer textureBuffer;

    protected ShaderFilter gpuFilter;

    private org.b.k.a target;
    private boolean initialized = false;
    private boolean pendingResize = false;

    protected boolean bypassRender = false;

    public FilterAdapter(org.b.k.a target, ShaderFilter gpuFilter) {
        h = b_2.a.c;
        g = true;
        f = false;
        e = true;
        j = true;
        this.gpuFilter = gpuFilter;
        this.target = target;
    }

    /**
     * Draws the wrapped filter over a full-screen quad, using p.i().c() as the input texture; all
     * setup is deferred to here, where the GL context is current.
     */
    @Override
    public final void a(org.b.l.a s, org.b.k.a previousFbo, org.b.j.a camera, org.b.k.b u, org.b.k.b p, long time, double deltaTime) {
        // Blocks until every earlier GL command has completed before this pass draws.
        GLES20.glFinish();
        // One-time setup on the first frame; the quad buffers are built even when rendering is
        // bypassed.
        if (!initialized) {
            initialized = true;
            if (!bypassRender) {
                gpuFilter.b();
            }
            // Full-screen quad and its texture coordinates
            vertexBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
            // Four vertices of two floats each (4 x 2 x 4 = 32 bytes), ordered bottom-left,
            // bottom-right, top-left, top-right across clip space.
            vertexBuffer.put(new float[]{-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f});
            ((Buffer) vertexBuffer).position(0);
            textureBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
            // Same corner order as the vertices, so texture coordinate 0,0 lands on the
            // bottom-left vertex.
            textureBuffer.put(new float[]{0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f});
            ((Buffer) textureBuffer).position(0);
        }
        // A size change only sets a flag; it is applied here on the next frame, then cleared.
        if (pendingResize
                && gpuFilter != null) {
            pendingResize = false;
            if (!bypassRender) {
                gpuFilter.a(k, l);
            }
        }
        if (gpuFilter != null
                && initialized) {
            // Both branches clear the bound target and draw the same input with the same quad;
            // they differ only in how the target is bound and released.
            if (j) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, n);
                clearBuffers();
                if (!bypassRender) {
                    gpuFilter.h = n;
                }
                if (!bypassRender) {
                    gpuFilter.a(p.i().c(), vertexBuffer, textureBuffer);
                }
                // Restore the default framebuffer so later drawing does not land in this one.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            } else {
                u.d();
                clearBuffers();
                if (!bypassRender) {
                    gpuFilter.h = u.j();
                }
                if (!bypassRender) {
                    gpuFilter.a(p.i().c(), vertexBuffer, textureBuffer);
                }
                b.e();
            }
        }
    }

    /**
     * Leaves depth test, blending, culling and scissor off, all color, depth and stencil writes
     * on, and every buffer cleared to opaque white.
     */
    private static void clearBuffers() {
        // Clear color buffer to white (R, G, B, Alpha)
        // values are between 0 and 1.0f
        GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
        // Enable the depth stuff
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glDepthFunc(GLES20.GL_LESS);
        GLES20.glDepthMask(true);
        // Clear depth buffer to maximum value (1.0f)
        GLES20.glClearDepthf(1.0f);
        // Clear the color and depth buffers
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        //back face culling
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        // Disable blending if it was on
        GLES20.glDisable(GLES20.GL_BLEND);
        // Disable depth test
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDepthMask(false);
        // Disable scissor test to prevent framebuffer drawing being clipped
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        // Set color mask to enable writing to all color channels
        GLES20.glColorMask(true, true, true, true);
        // Enable writing to the depth buffer
        GLES20.glDepthMask(true);
        // Enable writing to all stencil bits
        GLES20.glStencilMask(0xffffffff);
        // Clear the color, depth and stencil buffers
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT);
    }

    /**
     * For a non-empty filter group only its last filter gets the flip; an empty group or a single
     * filter gets it directly.
     */
    @Override
    public final void a(boolean yRotation) {
        super.a(yRotation);

        Log.i(TAG, "yRotated:" + yRotation);
        // y 轴需要翻转，以和纹理匹配
        ShaderFilter tempFilter = gpuFilter;
        if (gpuFilter instanceof d) {
            if (((d) gpuFilter).j().size() > 0) {
                List<ShaderFilter> filters = ((d) gpuFilter).j();
                tempFilter = filters.get(filters.size() - 1);
            }
        }
        tempFilter.j_2 = yRotation;

        Log.i("GPUImageFilter", "yRotated:" + tempFilter.j_2);
        if (!tempFilter.j_2) {
            tempFilter.i.a(-1.0F, 1.0F);
        } else {
            tempFilter.i.a(1.0F, -1.0F);
        }
    }

    /**
     * Only marks the resize; the filter receives the new size on the next render call.
     */
    @Override
    public final void a(int width, int height) {
        super.a(width, height);
        this.pendingResize = true;
    }
}
