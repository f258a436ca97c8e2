// Stand-in for the ARCompose JNI wrapper (libarcompose can't be had): runs its texture filter over the frames it is told of, writes the output (a JPEG of the target size for image2, else the source's bytes) and reports through its listeners on its looper; it decodes and encodes nothing.
package com.melsatra.arcompose;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class ARCompose {
    public static final int ERROR_IO = -1;
    public static final int ERROR_FILTER = -2;

    public interface OnErrorListener {
        void onError(int errorCode);
    }

    public interface OnProgressListener {
        void onProgress(int progress);
    }

    public interface OnCompleteListener {
        void onComplete();
    }

    public interface OnOutputFileUpdateListener {
        void onOutputFileUpdate();
    }

    private final Handler handler;
    private final Map<String, String> options = new HashMap<>();
    private OnErrorListener onError;
    private OnProgressListener onProgress;
    private OnCompleteListener onComplete;
    private OnOutputFileUpdateListener onOutputFileUpdate;
    private String input;
    private String output;
    private DirectTextureFilter filter;
    private volatile boolean released;

    public ARCompose(Looper looper) {
        handler = new Handler(looper);
    }

    public static boolean isAvailable() {
        return true;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onError = listener;
    }

    public void setOnProgressListener(OnProgressListener listener) {
        onProgress = listener;
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        onComplete = listener;
    }

    public void setOutputFileUpdateListener(OnOutputFileUpdateListener listener) {
        onOutputFileUpdate = listener;
    }

    public void setDataSource(String path, Map<String, String> headers) {
        input = path;
    }

    public void setTextureFilter(DirectTextureFilter filter, boolean flip) {
        this.filter = filter;
    }

    /** "Module:Key=value" */
    public void setOption(String option) {
        int eq = option.indexOf('=');
        options.put(option.substring(0, eq), option.substring(eq + 1));
    }

    public void setOutput(String path) {
        output = path;
    }

    public void open() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                compose();
            }
        });
    }

    public void release() {
        released = true;
    }

    private void compose() {
        int width = intOption("ARCompose:TargetWidth");
        int height = intOption("ARCompose:TargetHeight");
        if (input == null || output == null || !new File(input).isFile()) {
            error(ERROR_IO);
            return;
        }
        if (filter != null) {
            int rc = filter.init(width, height, TextureType.GL2_OES, 0, true);
            if (rc == 0) {
                rc = filter.filterToCurrentFb(0, 0);
            }
            filter.deInit();
            if (rc != 0) {
                error(ERROR_FILTER);
                return;
            }
        }
        try {
            if ("image2".equals(options.get("FFMuxer:OutputFormat"))) {
                Bitmap frame = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
                try (FileOutputStream out = new FileOutputStream(output)) {
                    frame.compress(Bitmap.CompressFormat.JPEG, intOption("FFEncoder:JpegTurboEncodingQuality"), out);
                }
                frame.recycle();
            } else {
                Files.copy(new File(input).toPath(), new File(output).toPath(),
                        java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            error(ERROR_IO);
            return;
        }
        if (released) {
            return;
        }
        if (onOutputFileUpdate != null) onOutputFileUpdate.onOutputFileUpdate();
        if (onProgress != null) onProgress.onProgress(100);
        if (onComplete != null) onComplete.onComplete();
    }

    private int intOption(String key) {
        String value = options.get(key);
        return value == null ? 0 : Integer.parseInt(value);
    }

    private void error(int code) {
        if (!released && onError != null) {
            onError.onError(code);
        }
    }
}
