/*
 * Identifies a task and supplies its foreground flag and notification text.
 */
package com.melsatra.insta360.export.services;

public interface TaskInfo {

    String getId();

    boolean isForeground();

    String getNotificationTitle();

    String getNotificationContent();

}
