// Stand-in for the 3D engine org.b (not served by any registry): renderer: runs the surface, frame and task callbacks, no GL.
package org.b.k;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class a implements org.b.f.b {
    private static final AtomicInteger ids = new AtomicInteger();

    /** The current scene. */
    public org.b.l.a W;
    /** Surface size. */
    public int width;
    public int height;
    /** Viewport size to use instead of the surface size; negative: none. */
    public int F = -1;
    public int G = -1;
    public org.b.f.a A;
    public Context z;
    public org.b.g.d.d H;
    public org.b.g.b I;
    /** Whether the scene has been set up. */
    public boolean S;
    /** Whether scenes are kept when the surface changes. */
    public boolean R_2;

    private final String id;
    private final List<org.b.l.a> scenes = new ArrayList<>();
    private final ConcurrentLinkedQueue<Object> tasks = new ConcurrentLinkedQueue<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frameTick = new Runnable() {
        @Override
        public void run() {
            if (rendering && A != null) {
                A.requestRenderUpdate();
            }
            if (rendering) {
                handler.postDelayed(this, (long) (1000 / frameRate));
            }
        }
    };
    private org.b.n.a_2 fpsListener;
    private org.b.f.a.a_2 antiAliasing;
    private double frameRate = 60;
    private boolean rendering;
    private int viewportWidth;
    private int viewportHeight;
    private long startTime = -1;
    private long lastFrameTime;
    private long fpsStart;
    private int fpsFrames;

    public a(Context context) {
        z = context;
        id = getClass().getSimpleName() + "_" + ids.incrementAndGet();
        org.b.n.i.setContext(context);
        H = org.b.g.d.d.a(id);
        H.c = context;
        I = org.b.g.b.forRenderer(id);
        I.c = context;
        W = c();
        scenes.add(W);
    }

    /** This renderer's id. */
    public String getRenderer() {
        return id;
    }

    public Context getContext() {
        return z;
    }

    /** A new empty scene. */
    protected org.b.l.a c() {
        return new org.b.l.a(this);
    }

    /** Sets up the scene; called on the first surface size. */
    public abstract void f();

    /** Called every frame. */
    protected void a(long elapsedTime, double deltaTime) {
        W.render(elapsedTime, deltaTime, null);
    }

    @Override
    public void setRenderSurface(org.b.f.a surface) {
        A = surface;
    }

    @Override
    public void setFrameRate(double fps) {
        if (fps > 0) {
            frameRate = fps;
        }
    }

    @Override
    public void onSurfaceCreated(EGLConfig config, GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        a(gl, width, height);
    }

    /** The surface has a new size: sets the viewport, sets the scene up once and starts rendering. */
    public void a(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
        a(F >= 0 ? F : width, G >= 0 ? G : height);
        if (!S) {
            org.b.l.a.c();
            f();
        }
        S = true;
        y();
    }

    @Override
    public void setSurfaceTexture(SurfaceTexture surface) {
        stopRendering();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        drawFrame();
    }

    /** Runs the queued tasks and renders one frame now. */
    public void drawFrame() {
        Object task;
        for (int n = tasks.size(); n > 0 && (task = tasks.poll()) != null; n--) {
            if (task instanceof Runnable) {
                ((Runnable) task).run();
            } else {
                ((c) task).a();
            }
        }
        long now = SystemClock.elapsedRealtime();
        if (startTime < 0) {
            startTime = lastFrameTime = fpsStart = now;
        }
        double delta = (now - lastFrameTime) / 1000.0;
        lastFrameTime = now;
        a(now - startTime, delta);
        fpsFrames++;
        if (now - fpsStart >= 1000) {
            if (fpsListener != null) {
                fpsListener.a(fpsFrames * 1000.0 / (now - fpsStart));
            }
            fpsStart = now;
            fpsFrames = 0;
        }
    }

    /** Sets the viewport. */
    public void a(int width, int height) {
        viewportWidth = width;
        viewportHeight = height;
    }

    /** Drops every scene but the current one. */
    public void z() {
        scenes.retainAll(java.util.Collections.singleton(W));
    }

    /** Starts asking the surface for frames at the frame rate. */
    public void y() {
        if (!rendering) {
            rendering = true;
            handler.post(frameTick);
        }
    }

    private void stopRendering() {
        rendering = false;
        handler.removeCallbacks(frameTick);
    }

    public void onResume() {
        if (S) {
            y();
        }
    }

    public void onPause() {
        stopRendering();
    }

    public void setFpsListener(org.b.n.a_2 listener) {
        fpsListener = listener;
    }

    public void a(org.b.f.a.a_2 antiAliasing) {
        this.antiAliasing = antiAliasing;
    }

    /** Runs the task before the next frame. */
    public void queueTask(Runnable task) {
        tasks.add(task);
    }

    /** Runs the task before the next frame. */
    public boolean queueTask(c task) {
        return tasks.add(task);
    }

    /** Adds the texture to this renderer's textures and makes it ready to draw. */
    public void a(org.b.g.d.a texture) {
        H.a(texture);
    }
}
