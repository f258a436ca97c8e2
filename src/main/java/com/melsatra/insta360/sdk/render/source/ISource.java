/*
 * Contract for a renderable media source: its raw data, texture parameters, whether these came
 * from a real offset, and its kind.
 */
package com.melsatra.insta360.sdk.render.source;

import com.melsatra.insta360.sdk.render.vo.FishEyeTextureVO;

public interface ISource<T> {

    T getData();

    FishEyeTextureVO getTextureVO();

    boolean hasOffset();

    SOURCE_TYPE getType();

    void updateOffset(String offsetData);

    enum SOURCE_TYPE {
        IMAGE, VIDEO, BITMAP, LIVE_STREAM, UNKNOWN
    }
}
