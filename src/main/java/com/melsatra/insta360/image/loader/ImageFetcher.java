package com.melsatra.insta360.image.loader;

/**
 * The thumbnail loader the screens share. Its context and cache are set once by the application.
 */
public final class ImageFetcher extends TaskFetcher {

    private static ImageFetcher instance;

    public static synchronized ImageFetcher getInstance() {
        if (instance == null) {
            instance = new ImageFetcher();
        }
        return instance;
    }

    private ImageFetcher() {
    }

    /**
     * A task whose thumbnail is in neither cache is marked as waiting for its decode.
     */
    @Override
    protected void queueTask(BitmapWorkerTask task) {
        task.setProgress(0);
    }
}
