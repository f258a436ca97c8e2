/*
 * Holds two public string constants shared by name across the app.
 */
package com.cyvenor.insta360player;

public class Constants {
    public static final String INSTA360_CONFIG = "insta360_config";
    public static final String HAS_NEW_VERSION = "has_new_version";
}
