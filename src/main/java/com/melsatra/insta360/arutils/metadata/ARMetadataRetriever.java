/*
 * Reads AR metadata for a video, live stream or image through native libraries and caches each
 * successful result in a map keyed by Md5Utils.hashToBase36 of the URL. getARMetadata is the
 * single entry point for lookups: it tries the native read up to three times and caches only
 * error-free results, while getComment and getOffset pick single fields from it. The update
 * methods either replace a cached entry directly or drop it and read again.
 */
package com.melsatra.insta360.arutils.metadata;

import android.util.Log;

import com.melsatra.insta360.arutils.source.MediaType2;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.utils.Logger;
import com.melsatra.insta360.arutils.utils.Md5Utils;
import com.melsatra.insta360.arutils.utils.UrlUtils;

import java.util.HashMap;

public class ARMetadataRetriever {

    private static final String TAG = "ARMetadataRetriever";
    /**
     * Volatile so the double-checked lookup in getInstance never sees a partly constructed
     * instance.
     */
    private static volatile ARMetadataRetriever sInstance;
    private Md5Utils mMd5FileNameGenerator = new Md5Utils();
    /**
     * Guarded by this object's monitor, since every method that touches it is synchronized.
     */
    private HashMap<String, ARMetadata> mMetadataHashMap = new HashMap<String, ARMetadata>();
    private Object lockObject = new Object();

    static {
        // Runs once at class initialization, so every native method below has its libraries loaded
        // before first use; if any load fails, the class cannot be initialized and no instance can
        // be obtained.
        System.loadLibrary("c++_shared");
        Logger.info("JNI", "load c++_shared");
        System.loadLibrary("arypto");
        System.loadLibrary("asl");
        System.loadLibrary("turbojpeg");
        System.loadLibrary("arffmpeg");
        System.loadLibrary("armetadataretriever");
        Logger.info("JNI", "load armetadataretriever");
    }

    private ARMetadataRetriever() {
    }

    public static ARMetadataRetriever getInstance() {
        if (sInstance == null) {
            synchronized (ARMetadataRetriever.class) {
                if (sInstance == null) {
                    sInstance = new ARMetadataRetriever();
                }
            }
        }
        return sInstance;
    }

    private native ARMetadata nativeGetVideoARMetadata(String path);

    private native ARMetadata nativeGetImageARMetadata(String path);

    private native String nativeGetMetadataValue(String path, String key, boolean isVideo);

    private ARMetadata request(String url, MediaType2 mediaType) {
        ARMetadata arMetadata = null;
        Log.i(TAG, "request get ARMetadata :" + Thread.currentThread().getName() + " tid:" + Thread.currentThread().getId() + " PID:" + android.os.Process.myPid());
        switch (mediaType) {
            case VIDEO:
            case LIVE_STREAM:
                arMetadata = nativeGetVideoARMetadata(url);
                break;
            case IMAGE: {
                String imagePath = null;
                if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
                    imagePath = UrlUtils.toLocalPath(url);
                    arMetadata = nativeGetImageARMetadata(imagePath);
                } else {
                    arMetadata = nativeGetImageARMetadata(url);
                }
            }
            break;
            // Media types other than video, live stream and image yield null.
            default:
                break;
        }
        return arMetadata;
    }

    private String request(String url, MediaType2 mediaType, String key) {
        String value = null;
        Log.i(TAG, "request get ARMetadata :" + Thread.currentThread().getName() + " tid:" + Thread.currentThread().getId() + " PID:" + android.os.Process.myPid());
        switch (mediaType) {
            case VIDEO:
            case LIVE_STREAM:
                value = nativeGetMetadataValue(url, key, true);
                break;
            case IMAGE: {
                String imagePath = null;
                if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
                    imagePath = UrlUtils.toLocalPath(url);
                    value = nativeGetMetadataValue(imagePath, key, false);
                } else {
                    value = nativeGetMetadataValue(url, key, false);
                }
            }
            break;
            default:
                break;
        }
        return value;
    }

    /**
     * 更新ARMetadata
     *
     * @hide
     */
    public synchronized void updateARMetadata(String url, ARMetadata arMetadata) {
        if (url == null || arMetadata == null) {
            return;
        }
        String hashKey = Md5Utils.hashToBase36(url);
        // Removes and re-inserts under the same key, so the given object replaces any cached
        // entry.
        mMetadataHashMap.remove(hashKey);
        mMetadataHashMap.put(hashKey, arMetadata);
    }

    /**
     * 更新ARMetadata
     *
     * @hide
     */
    public synchronized void updateARMetadata(String url) {
        String hashKey = Md5Utils.hashToBase36(url);
        mMetadataHashMap.remove(hashKey);
        // Reads again with the type derived from the URL; the result is cached only if the read
        // succeeds, and otherwise the entry stays absent.
        getARMetadata(url, SourceFactory.create(url, null).getType());
    }

    /**
     * 获取鱼眼参数信息
     *
     * @hide
     */
    public synchronized ARMetadata getARMetadata(String url, MediaType2 type) {
        String hashKey = Md5Utils.hashToBase36(url);
        ARMetadata metadata = null;
        if (!mMetadataHashMap.containsKey(hashKey)) {
            synchronized (lockObject) {
                if (!mMetadataHashMap.containsKey(hashKey)) {
                    // Example: if the first two reads return null or a nonzero error and the third
                    // succeeds, the third result is cached and later calls return it without any
                    // native read.
                    for (int i = 0; i < 3; i++) {
                        metadata = request(url, type);
                        if (metadata != null && metadata.getError() == 0) {
                            break;
                        }
                        Log.i(TAG, "retry time:" + i + " url:" + url);
                    }
                    if (metadata != null && metadata.getError() == 0) {
                        Log.i(TAG, "arMetadata:" + metadata);
                        mMetadataHashMap.put(hashKey, metadata);
                    }
                    // A failed final attempt is still returned to the caller, possibly non-null
                    // with a nonzero error, but is not cached, so the next call tries again.
                    return metadata;
                }
            }
        }
        metadata = mMetadataHashMap.get(hashKey);
        return metadata;
    }

    /**
     * 从ARMetadata中获取文本附加信息
     *
     * @hide
     */
    public String getComment(String url, MediaType2 type) {
        // Returns null when no metadata could be read, as well as when the read metadata has no
        // comment.
        String comment = null;
        ARMetadata arMetadata = getARMetadata(url, type);
        if (arMetadata != null) {
            comment = arMetadata.getComment();
        }
        return comment;
    }

    /**
     * 从ARMetadata中获取鱼眼参数
     *
     * @hide
     */
    public String getOffset(String url, MediaType2 type) {
        String offset = null;
        ARMetadata arMetadata = getARMetadata(url, type);
        if (arMetadata != null) {
            offset = arMetadata.getOffset();
        }
        return offset;
    }

}
