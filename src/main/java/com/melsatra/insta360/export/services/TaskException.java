/*
 * Checked exception LocalExportTask throws to abort run() after a cancel.
 */
package com.melsatra.insta360.export.services;

final class TaskException extends Exception {
    TaskException(String detailMessage) {
        super(detailMessage);
    }
}
