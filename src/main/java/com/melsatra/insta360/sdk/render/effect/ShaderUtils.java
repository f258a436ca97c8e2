package com.melsatra.insta360.sdk.render.effect;

public final class ShaderUtils {

    /**
     * The same fragment shader sampling an external (video) texture instead of a 2D one.
     */
    public static String toExternalOesShader(String glsl) {
        return "#extension GL_OES_EGL_image_external : require\n"
                + glsl.replace("sampler2D", "samplerExternalOES");
    }
}
