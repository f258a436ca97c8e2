/*
 * Fixed integer identifiers for two string resources and one color resource, grouped by resource
 * kind.
 */
package com.melsatra.insta360.resources;

public final class ResourceIds {

    public static final class StringIds {

        public static final int libs_export_title  = 2131165253;
        public static final int libs_export_content  = 2131165252;
    }

    public static final class ColorIds {

        public static final int black = 2131099651;
    }
}
