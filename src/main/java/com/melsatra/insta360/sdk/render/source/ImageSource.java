package com.melsatra.insta360.sdk.render.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.melsatra.insta360.sdk.render.util.OffsetUtils;
import com.melsatra.insta360.sdk.render.vo.FishEyeTextureVO;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageSource extends Source<String> {

    /**
     * Held softly so the garbage collector may clear it; getBitmapByUrl treats a cleared or
     * recycled entry as absent and reloads. The http branch of parseOffsetMetadata can also fill
     * it.
     */
    private SoftReference<Bitmap> cachedBitmap = null;

    public ImageSource(File file) {
        data = file.getAbsolutePath();
    }

    public ImageSource(String path) {
        data = path;
    }

    @Override
    public FishEyeTextureVO getTextureVO() {
        if (textureVO == null) {
            // Metadata is read on the first call, which for an http URL opens a network connection
            // on the calling thread.
            updateOffset(parseOffsetMetadata(data));
            if (textureVO == null) {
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
            getTextureVO();
        }
        return offsetFound;
    }

    private String parseOffsetMetadata(String uri) {
        String offset = null;
        Log.i("bitmap", "filePath:" + uri);
        String filePath = uri;
        if (data.toLowerCase().startsWith("/")) {
            offset = OffsetUtils.getImageMetadata(filePath);
        } else if (data.toLowerCase().startsWith("file://")) {
            String subPath = Uri.parse(uri).getPath();
            offset = OffsetUtils.getImageMetadata(subPath);
        } else if (data.toLowerCase().startsWith("http://")) {
            // The same stream feeds the metadata reader and then the decoder, and a decoded bitmap
            // is scaled and cached so a later getBitmapByUrl can skip the download.
            InputStream inputStream = openUrlStream();
            if (inputStream != null) {
                offset = OffsetUtils.getImageMetadata(inputStream);
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                Bitmap processedBitmap;
                if (bitmap != null) {
                    processedBitmap = scaleBitmap(bitmap);
                } else {
                    processedBitmap = null;
                }
                if (processedBitmap != null) {
                    cachedBitmap = new SoftReference<>(processedBitmap);
                }
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                offset = null;
            }
        }
        Log.i("bitmap", "offset:" + offset);
        String result = null;
        // The raw value is returned when it is empty or already matches isOffsetData, e.g.
        // "1_2.5_3" as is. Otherwise it must match isBase64Data and decode to empty or
        // offset-shaped text; any other value gives null.
        if (!TextUtils.isEmpty(offset) && !isOffsetData(offset)) {
            if (isBase64Data(offset)) {
                String decodeStr = new String(Base64.decode(offset, Base64.DEFAULT));
                if (!TextUtils.isEmpty(decodeStr) && !isOffsetData(decodeStr)) {
                    Log.w("offset", "不是offset数据:" + decodeStr);
                } else {
                    Log.w("offset", "是offset数据:" + decodeStr);
                    result = decodeStr;
                }
            } else {
                Log.w("offset", "不是BASE64数据:" + offset);
            }
        } else {
            Log.w("offset", "是offset数据:" + offset);
            result = offset;
        }
        return result;
    }

    @Override
    public SOURCE_TYPE getType() {
        return SOURCE_TYPE.IMAGE;
    }

    /**
     * At most two decode attempts. A null decode retries with the same options; each retry closes
     * the partly read stream and opens a new request, giving up if that request fails.
     */
    private Bitmap loadNetworkBitmap() {
        Bitmap bitmap = null;
        InputStream inputStream = openUrlStream();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        if (inputStream != null) {
            // 解决大图加载OOM的问题
            int attempts = 1;
            while (attempts < 3) {
                if (attempts > 1) {
                    // A retry needs a fresh stream; the previous one was partly consumed.
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    inputStream = openUrlStream();
                    if (inputStream == null) {
                        break;
                    }
                }
                try {
                    bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                    if (bitmap == null) {
                        attempts++;
                        continue;
                    }
                    break;
                } catch (OutOfMemoryError error) {
                    // On the first attempt this gives inSampleSize 2, so the retry decodes at half
                    // width and half height.
                    options.inSampleSize = (int) Math.pow(2, attempts);
                    System.gc();
                    attempts++;
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Up to three decodes of the path: an OutOfMemoryError at attempts 1 and 2 raises inSampleSize
     * to 2 and then 4; one at attempt 3 sets 8 but ends the loop, returning null.
     */
    private Bitmap loadFileBitmap() {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        int attempts = 1;
        while (attempts < 4) {
            try {
                bitmap = BitmapFactory.decodeFile(data, options);
                if (bitmap == null) {
                    attempts++;
                    continue;
                }
                break;
            } catch (OutOfMemoryError error) {
                options.inSampleSize = (int) Math.pow(2, attempts);
                System.gc();
                attempts++;
            }
        }
        return bitmap;
    }

    /**
     * Returns a body stream only for HTTP status 200; any other status or any exception, such as a
     * malformed URL or a timeout, gives null. The 5000 ms limit covers connecting, not reading.
     */
    private InputStream openUrlStream() {
        try {
            URL url = new URL(data);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5000);
            if (conn.getResponseCode() == 200) {
                return conn.getInputStream();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private Bitmap loadUriBitmap(Context context) {
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(),
                    Uri.parse(data));
        } catch (Exception e) {
            Log.e("[Android]", e.getMessage());
            e.printStackTrace();
        }
        return bitmap;
    }

    public Bitmap getBitmapByUrl(Context context) {
        if (cachedBitmap == null || cachedBitmap.get() == null
                || cachedBitmap.get().isRecycled()) {
            Bitmap preBitmap = null;
            if (data.toLowerCase().startsWith("/")) {
                preBitmap = loadFileBitmap();
                if (preBitmap != null) {
                    Log.i("bitmap", "bitmap:" + preBitmap.getWidth() + " " + preBitmap.getHeight());
                    Log.i("bitmap", "decodeFile");
                } else {
                    Log.e("error", "bitmap is null");
                }
            } else if (data.toLowerCase().startsWith("file://")) {
                preBitmap = loadUriBitmap(context);
                if (preBitmap != null) {
                    Log.i("bitmap", "bitmap:" + preBitmap.getWidth() + " " + preBitmap.getHeight());
                    Log.i("bitmap", "getBitmapFromUri");
                } else {
                    Log.e("error", "bitmap is null");
                }
            } else if (data.toLowerCase().startsWith("http://")) {
                preBitmap = loadNetworkBitmap();
                if (preBitmap != null) {
                    Log.i("bitmap", "bitmap:" + preBitmap.getWidth() + " " + preBitmap.getHeight());
                    Log.i("bitmap", "getBitmapByNetwork");
                } else {
                    Log.e("error", "bitmap is null");
                }
            }
            Bitmap scaledBitmap;
            if (preBitmap != null) {
                // scaleBitmap recycles preBitmap when it produces a different bitmap, so only the
                // scaled copy survives.
                scaledBitmap = scaleBitmap(preBitmap);
            } else {
                scaledBitmap = null;
            }
            if (scaledBitmap != null) {
                cachedBitmap = new SoftReference<>(scaledBitmap);
            } else {
                return null;
            }
        }
        return cachedBitmap.get() == null ? null : cachedBitmap.get();
    }
}
