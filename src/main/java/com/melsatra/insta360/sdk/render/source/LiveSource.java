package com.melsatra.insta360.sdk.render.source;

import android.text.TextUtils;

import com.melsatra.insta360.sdk.render.vo.FishEyeTextureVO;

public class LiveSource extends Source<String> {

    private String offset;

    public LiveSource(String source) {
        this.data = source;
    }

    public LiveSource(String source, String offset) {
        this.data = source;

        this.offset = offset;
    }

    @Override
    public FishEyeTextureVO getTextureVO() {
        if (textureVO == null) {
            if (!TextUtils.isEmpty(offset)) {
                updateOffset(offset);
            }

            // When no offset is given or it yields no texture, fall back to the default, and
            // offsetFound is not set here.
            if (textureVO == null) {
                // 尝试获取缺省配置
                textureVO = getDefaultTextureVO();
            } else {
                offsetFound = true;
            }
        }
        return textureVO;
    }

    @Override
    public boolean hasOffset() {
        if (textureVO == null) {
            // Builds the texture lazily first, so offsetFound is settled before it is read.
            getTextureVO();
        }
        return offsetFound;
    }

    @Override
    public SOURCE_TYPE getType() {
        return SOURCE_TYPE.LIVE_STREAM;
    }
}
