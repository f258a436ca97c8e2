/*
 * Names the two player backends that can be selected.
 */
package com.melsatra.arcompose;

public enum PlayerBackend {
    ARPlayer,
    MediaCodecPlayer,
}
