// Robolectric shadow of the native methods of com.melsatra.arcompose.BatchImageWorker (libarcompose): runs each task's image through the worker's filter callbacks on the submitting looper and encodes the source scaled to the target size (nothing is drawn without GL).
package com.melsatra.arcompose;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

@Implements(BatchImageWorker.class)
public class ShadowBatchImageWorker {
    public static final int ERROR_SOURCE = -1;
    public static final int ERROR_DECODE = -2;

    @RealObject
    private BatchImageWorker worker;
    private String targetFormat;
    private int targetWidth;
    private int targetHeight;
    private Object filter;
    private int nextId;
    private final Set<Integer> queued = new HashSet<>();
    private volatile boolean released;

    @Implementation
    protected void nativeCreate(String uri, double pos, String targetFormat, int targetWidth, int targetHeight) {
        this.targetFormat = targetFormat;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
    }

    @Implementation
    protected int nativePrepare() {
        filter = call(worker, "onCreateFilter");
        return (Integer) call(filter, "onInit", targetWidth, targetHeight, false, 1, false);
    }

    @Implementation
    protected int nativeSubmit(final String uri, double pos) {
        if (!new File(uri).isFile()) {
            return ERROR_SOURCE;
        }
        final int id = ++nextId;
        synchronized (queued) {
            queued.add(id);
        }
        Runnable job = new Runnable() {
            @Override
            public void run() {
                synchronized (queued) {
                    if (released || !queued.remove(id)) {
                        return;
                    }
                }
                int result = (Integer) call(filter, "onFilter", id, 1, 0L);
                byte[] data = result == 0 ? encode(uri) : null;
                call(worker, "onTaskComplete", id, result == 0 && data == null ? ERROR_DECODE : result, data);
            }
        };
        if (Looper.myLooper() != null) {
            new Handler(Looper.myLooper()).post(job);
        } else {
            new Thread(job).start();
        }
        return id;
    }

    @Implementation
    protected void nativeCancelAllQueueing() {
        synchronized (queued) {
            queued.clear();
        }
    }

    @Implementation
    protected void nativeRelease() {
        released = true;
        if (filter != null) {
            call(filter, "onDeinit");
            filter = null;
        }
    }

    private byte[] encode(String uri) {
        Bitmap source = BitmapFactory.decodeFile(uri);
        if (source == null) {
            return null;
        }
        Bitmap target = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        target.compress("png".equals(targetFormat) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    private static Object call(Object target, String name, Object... args) {
        for (Method method : target.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                try {
                    method.setAccessible(true);
                    return method.invoke(target, args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(name, e);
                }
            }
        }
        throw new IllegalStateException("no method " + name);
    }
}
