/*
 * The texture kinds BaseTextureFilter.init takes: external OES or plain 2D.
 */
package com.melsatra.arcompose;

public enum TextureType {
    GL2_OES, GL2_2D
}
