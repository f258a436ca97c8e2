// Stand-in for the INSEditor library's export strategy (not to be had): joins nothing, it writes the input's bytes to the output when every segment lies in order.
package com.melsatra.arveditor.strategy;

import com.melsatra.arveditor.filter.TextureFilter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StrategyExport extends Strategy {
    public static final int ERROR_IO = -1;
    public static final int ERROR_ITEMS = -2;

    public static class MediaItem {
        public enum Align {
            Video
        }

        public long startTime;
        public long endTime;
        public double playbackSpeed;
        public Align align;
        public boolean enableOST;
    }

    public static class BGM {
        public String fileUrl;
        public long offset;
        public float weight;
    }

    private final String input;
    private final String output;
    private final MediaItem[] items;

    public StrategyExport(String input, String output, int fboWidth, int fboHeight, MediaItem[] items, BGM bgm,
                          TextureFilter filter) {
        this.input = input;
        this.output = output;
        this.items = items;
    }

    @Override
    public int run() {
        for (MediaItem item : items) {
            if (item.endTime < item.startTime) {
                return ERROR_ITEMS;
            }
        }
        try {
            Files.copy(new File(input).toPath(), new File(output).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return 0;
        } catch (IOException e) {
            return ERROR_IO;
        }
    }
}
