/*
 * Holds the parameters of a capture export: background music, a list of time segments and
 * animation states, on top of the input, output, size and crop fields inherited from ExportTask.
 * CaptureTask copies each CaptureItem into an editor media item and the music fields into a BGM
 * object, and CaptureTextureFilter reads the animation states.
 */
package com.melsatra.insta360.export.services;

import com.melsatra.insta360.sdk.render.pano.animation.AnimationState;

import java.io.Serializable;
import java.util.List;

public final class CaptureRequest extends ExportTask {
    String bgmUrl;
    long bgmOffset;
    float bgmWeight;
    List<CaptureItem> captureItems;
    List<AnimationState> animationStates;

    /**
     * One time segment of the source; CaptureTask copies all four public fields into a media item
     * unchanged.
     */
    public static final class CaptureItem implements Serializable {
        public long startTime;
        public long endTime;
        public double playbackSpeed;
        public boolean enableOST;

        public CaptureItem() {
            this.startTime = 0L;
            this.endTime = 0L;
        }

        @Override
        public final String toString() {
            return "CaptureItem{startTime=" + this.startTime + ", endTime=" + this.endTime + ", playbackSpeed=" + this.playbackSpeed + ", enableOST=" + this.enableOST + '}';
        }
    }

    @Override
    public final String toString() {
        return "CaptureRequest{mInput=" + this.inputPath + ", mOutput=" + this.outputPath + ", mWidth=" + this.width + ", mHeight=" + this.height + "\n" + ", mCropRect=" + this.cropRect + ", mBgmUrl=" + this.bgmUrl + ", " + "mBgmOffset=" + this.bgmOffset + ", mBgmWeight=" + this.bgmWeight + "\n" + ", mCaptureItems=" + this.captureItems + "\n" + ", mAnimationStates=" + this.animationStates + "\n" + '}';
    }
}
