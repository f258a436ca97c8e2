/*
 * VideoSource subtype built with null data, holding a separate public url field.
 */
package com.melsatra.insta360.arutils.source;

public final class DefaultVideoSource extends VideoSource {

    public String url;

    protected DefaultVideoSource() {
        super(null);
    }
}
