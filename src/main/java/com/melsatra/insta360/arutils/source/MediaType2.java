/*
 * Media kinds a source reports through getType.
 */
package com.melsatra.insta360.arutils.source;

public enum MediaType2 {
    IMAGE,VIDEO,BITMAP,LIVE_STREAM,UNKNOWN,TEXTURE
}
