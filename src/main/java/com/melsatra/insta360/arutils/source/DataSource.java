/*
 * Contract for a media source: its raw data, parsed lens texture, offset path, media type,
 * projection, load state and free-form string parameters. isStereo is true only for the two
 * dual-view projections.
 */
package com.melsatra.insta360.arutils.source;

import com.melsatra.insta360.arutils.lens.FishEyeTexture;

public interface DataSource<T> {

    T getData();

    FishEyeTexture getTexture();

    String getPath();

    void setPath(String path);

    MediaType2 getType();

    ProjectionType getProjection();

    /** Two views in one frame (top-bottom or left-right). */
    default boolean isStereo() {
        return getProjection() == ProjectionType.SPHERICAL_TOP_BOTTOM || getProjection() == ProjectionType.SPHERICAL_LEFT_RIGHT;
    }

    boolean isLoaded();

    void setParam(String key, String value);

    String getParam(String key);
}
