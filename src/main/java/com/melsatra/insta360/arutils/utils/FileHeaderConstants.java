package com.melsatra.insta360.arutils.utils;

/**
 * The marker that ends the older extra data block in a file's trailer.
 */
public interface FileHeaderConstants {
    String EXTRA_DATA_UUID = "8db42d694ccc418790edff439fe026bf";
}
