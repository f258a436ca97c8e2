// Robolectric shadow of the native methods of com.melsatra.arcompose.TextureEncoder (libarcompose): keeps the frames and audio posted and, on stop, writes the output as one line per frame (pts and texture) before reporting the file and the end; it encodes nothing.
package com.melsatra.arcompose;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@Implements(TextureEncoder.class)
public class ShadowTextureEncoder {
    public static final int ERROR_OUTPUT = -1;

    @RealObject
    private TextureEncoder encoder;
    private String path;
    private boolean started;
    private final List<String> frames = new ArrayList<>();

    @Implementation
    protected void nativeCreate() {
    }

    @Implementation
    protected void nativeSetInput(String srcFile, boolean playAsLive) {
    }

    @Implementation
    protected void nativeSetOutput(int width, int height, int bitrate, int frameRate, String path, int renderWay,
                                   String offset, boolean input2D) {
        this.path = path;
    }

    @Implementation
    protected void nativeSetFramePushMode(int mode) {
    }

    @Implementation
    protected void nativeSetAudioInfo(int channelCount, int sampleRate, byte[] csd0, int offset, int size) {
    }

    @Implementation
    protected int nativePrepare() {
        return path == null ? ERROR_OUTPUT : 0;
    }

    @Implementation
    protected void nativeStart() {
        started = true;
    }

    @Implementation
    protected void nativePostFrame(int texId, boolean isTextureOES, long eglContext, long ptsUs, float[] matrix,
                                   float[] gyroMatrix) {
        if (started) {
            frames.add(ptsUs + " " + texId);
        }
    }

    @Implementation
    public void nativePostAudioPacket(byte[] data, int offset, int size, long ptsUs) {
    }

    @Implementation
    protected void nativeStop() {
        if (!started) {
            return;
        }
        started = false;
        try (Writer out = new FileWriter(path)) {
            for (String frame : frames) {
                out.write(frame + "\n");
            }
        } catch (IOException e) {
            notifyEvent(1, ERROR_OUTPUT);
            return;
        }
        notifyEvent(5, 0);
        notifyEvent(2, 0);
    }

    @Implementation
    protected void nativeRelease() {
        started = false;
    }

    private void notifyEvent(int notification, int value) {
        try {
            Method method = TextureEncoder.class.getDeclaredMethod("notifyEvent", int.class, int.class, int.class);
            method.setAccessible(true);
            method.invoke(encoder, notification, value, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
