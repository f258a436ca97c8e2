/*
 * Extends a shader program with two more vertex attributes, a second texture coordinate and an
 * alpha, each declared as vec2. b() adds the declarations, a(int) looks up their locations before
 * the base setup, a() binds the two public buffers and points each attribute at one, and c() hands
 * each attribute to its varying's e() after the base c().
 */
package com.melsatra.insta360.sdk.render.c.a;

import android.opengl.GLES20;

public final class DualTextureShaderProgram extends org.b.g.c.e {
    public int secondTexCoordBuffer;
    public int alphaBuffer;
    private org.b.g.c.b.q secondTexCoordAttrib;
    private org.b.g.c.b.q alphaAttrib;
    private org.b.g.c.b.q alphaVarying;
    private org.b.g.c.b.q secondTexCoordVarying;
    private int secondTexCoordLocation;
    private int alphaLocation;

    @Override
    public final void b() {
        super.b();
        // Each cast assumes b(...) and c(...) return org.b.g.c.b.q objects.
        this.secondTexCoordAttrib = (org.b.g.c.b.q) this.b("aSecondTextureCoord", org.b.g.c.b.a.VEC2);
        this.alphaAttrib = (org.b.g.c.b.q) this.b("aAlpha", org.b.g.c.b.a.VEC2);
        this.alphaVarying = (org.b.g.c.b.q) this.c("vAlpha", org.b.g.c.b.a.VEC2);
        this.secondTexCoordVarying = (org.b.g.c.b.q) this.c("vSecondTextureCoord", org.b.g.c.b.a.VEC2);
    }

    @Override
    public final void a(int program) {
        // Locations are looked up by name; glGetAttribLocation gives -1 when the linked program
        // has no active attribute of that name.
        this.secondTexCoordLocation = GLES20.glGetAttribLocation(program, "aSecondTextureCoord");
        this.alphaLocation = GLES20.glGetAttribLocation(program, "aAlpha");
        super.a(program);
    }

    @Override
    public final void a() {
        super.a();
        // The caller must fill secondTexCoordBuffer and alphaBuffer with GL buffer names before
        // drawing. Each vertex reads 2 tightly packed floats from them (stride 0, offset 0).
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.secondTexCoordBuffer);
        GLES20.glEnableVertexAttribArray(this.secondTexCoordLocation);
        GLES20.glVertexAttribPointer(this.secondTexCoordLocation, 2, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.alphaBuffer);
        GLES20.glEnableVertexAttribArray(this.alphaLocation);
        GLES20.glVertexAttribPointer(this.alphaLocation, 2, GLES20.GL_FLOAT, false, 0, 0);
    }

    @Override
    public final void c() {
        super.c();
        this.secondTexCoordVarying.e(this.secondTexCoordAttrib);
        this.alphaVarying.e(this.alphaAttrib);
    }
}
