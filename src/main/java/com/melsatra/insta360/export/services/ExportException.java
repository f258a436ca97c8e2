/*
 * Checked exception that carries only a message string for export failures.
 */
package com.melsatra.insta360.export.services;

public final class ExportException extends Exception {
    public ExportException(String str) {
        super(str);
    }
}
