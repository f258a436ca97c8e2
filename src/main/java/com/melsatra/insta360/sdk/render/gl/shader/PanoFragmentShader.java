package com.melsatra.insta360.sdk.render.gl.shader;

/**
 * Fragment shader of the panorama spheres, from its GLSL text.
 */
public class PanoFragmentShader extends org.b.g.c.c {

    public PanoFragmentShader(String glsl) {
        super(glsl);
    }
}
