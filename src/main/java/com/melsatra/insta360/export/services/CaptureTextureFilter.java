/*
 * Texture filter that CaptureTask hands to the editor's export strategy. Its constructor keeps the
 * request's animation states and opens the input as a DataSource. Only when that source is a video
 * does it also create a GyroStabilizerDecoder for the same path and log whether stabilization is
 * applied by default. ExportListener declares no methods, so the listener is only stored.
 */
package com.melsatra.insta360.export.services;

import android.content.Context;
import android.util.Log;

import com.melsatra.arplayer.GyroStabilizerDecoder;
import com.melsatra.arveditor.filter.TextureFilter;
import com.melsatra.insta360.arutils.source.DataSource;
import com.melsatra.insta360.arutils.source.MediaType2;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.sdk.render.pano.animation.AnimationState;

import java.util.List;

public final class CaptureTextureFilter implements TextureFilter {
    private CaptureRequest request;
    private Context context;
    private ExportListener listener;
    private GyroStabilizerDecoder gyroDecoder;
    private List<AnimationState> animationStates;
    private DataSource mediaInfo;

    public interface ExportListener {
    }

    public CaptureTextureFilter(Context context, CaptureRequest captureRequest, ExportListener exportListener) {
        this.request = captureRequest;
        this.context = context;
        this.listener = exportListener;
        this.animationStates = this.request.animationStates;
        this.mediaInfo = SourceFactory.create(this.request.getInput(), null);
        if (this.mediaInfo.getType() == MediaType2.VIDEO) {
            this.gyroDecoder = new GyroStabilizerDecoder(this.request.getInput());
            Log.i("gyro", "apply:" + this.gyroDecoder.isDefaultApplyed());
        }
    }
}
