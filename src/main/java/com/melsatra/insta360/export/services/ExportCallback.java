/*
 * Callback for an export's three outcomes: finish, error with a code, cancel.
 */
package com.melsatra.insta360.export.services;

public interface ExportCallback {
    void finish(String main);

    void error(String main, int error);

    void cancel(String main);
}
