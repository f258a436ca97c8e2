/*
 * Checked error that holds a numeric code and the failing DataSource. getMessage reports both when
 * the source has data; otherwise it falls back to the superclass message, which these constructors
 * never set.
 */
package com.melsatra.insta360.arutils.errors;

import com.melsatra.insta360.arutils.source.DataSource;

public final class SourceException extends Exception {

    private DataSource source = null;
    private int errorCode = -1;

    public SourceException(int errorCode, DataSource source) {
        this.source = source;
        this.errorCode = errorCode;
    }

    @Override
    public final String getMessage() {
        if (source != null && source.getData() != null) {
            return "errorCode:" + errorCode + " source:" + source.getData().toString();
        } else {
            return super.getMessage();
        }
    }

}
