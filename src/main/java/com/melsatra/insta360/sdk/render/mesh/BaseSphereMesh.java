package com.melsatra.insta360.sdk.render.mesh;

import android.opengl.GLES20;

import com.melsatra.insta360.sdk.render.c.a.DualTextureShaderProgram;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.b.b_2;
import org.b.c_2;
import org.b.d_2;

/**
 * Sphere grid of slices x stacks that carries two UV sets and a blend weight pair per vertex:
 * leftUVs as the mesh's texture coordinates, rightUVs and blend in buffers of their own that the
 * DualTextureShaderProgram binds.
 */
public abstract class BaseSphereMesh extends c_2 {
    protected int slices = 100;
    protected int stacks = 50;
    protected float[] leftUVs;
    protected float[] rightUVs;
    protected float[] blend;
    protected d_2 rightUVBuffer;
    protected d_2 blendBuffer;
    protected DualTextureShaderProgram vertexShader;

    public BaseSphereMesh() {
        int vertexCount = (slices + 1) * (stacks + 1);
        leftUVs = new float[2 * vertexCount];
        rightUVs = new float[2 * vertexCount];
        blend = new float[2 * vertexCount];
        rightUVBuffer = new d_2();
        blendBuffer = new d_2();
        rightUVBuffer.d = GLES20.GL_ARRAY_BUFFER;
        rightUVBuffer.b = b_2.a.FLOAT_BUFFER;
        blendBuffer.d = GLES20.GL_ARRAY_BUFFER;
        blendBuffer.b = b_2.a.FLOAT_BUFFER;
    }

    private static FloatBuffer toBuffer(float[] data) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(4 * data.length).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(data);
        return buffer;
    }

    /**
     * Creates the two extra buffers from rightUVs and blend.
     */
    protected final void uploadBuffers() {
        rightUVBuffer.c = toBuffer(rightUVs);
        blendBuffer.c = toBuffer(blend);
        b_2.a(rightUVBuffer);
        b_2.a(blendBuffer);
        bindBuffers();
    }

    /**
     * Sends the current leftUVs, rightUVs and blend to their buffers.
     */
    protected final void updateBuffers() {
        b_2.a(N.p(), toBuffer(leftUVs), false);
        b_2.a(rightUVBuffer, toBuffer(rightUVs), false);
        b_2.a(blendBuffer, toBuffer(blend), false);
    }

    private void bindBuffers() {
        if (vertexShader != null) {
            vertexShader.alphaBuffer = blendBuffer.a;
            vertexShader.secondTexCoordBuffer = rightUVBuffer.a;
        }
    }

    public final void setVertexShader(DualTextureShaderProgram vertexShader) {
        this.vertexShader = vertexShader;
        bindBuffers();
    }

    @Override
    public void b() {
        for (d_2 buffer : new d_2[]{rightUVBuffer, blendBuffer}) {
            if (buffer != null) {
                GLES20.glDeleteBuffers(1, new int[]{buffer.a}, 0);
                buffer.c = null;
            }
        }
        rightUVBuffer = null;
        blendBuffer = null;
        super.b();
    }
}
