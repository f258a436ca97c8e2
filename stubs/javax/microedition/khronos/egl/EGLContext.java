// Stand-in for the platform's EGL entry point, whose native binding doesn't run on the JVM: getEGL() gives an EGL10 with no display, whose current context has no GL.
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

/**
 * Hands out one shared EGL10 on which almost every call fails or gives null, where the platform's
 * getEGL gives a working EGL; its current context's getGL gives null instead of a GL object.
 */
public abstract class EGLContext {
    private static final EGL EGL_INSTANCE = new NoDisplayEgl();

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();

    /** EGL without a display: every call fails except asking for the current context. */
    private static final class NoDisplayEgl implements EGL10 {
        private final EGLContext current = new EGLContext() {
            @Override
            public GL getGL() {
                return null;
            }
        };

        public EGLContext eglGetCurrentContext() {
            return current;
        }

        public boolean eglChooseConfig(EGLDisplay d, int[] a, EGLConfig[] c, int n, int[] num) { return false; }
        public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object target) { return false; }
        public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext share, int[] a) { return null; }
        public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
        public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
        public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
        public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
        public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
        public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int attr, int[] v) { return false; }
        public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int n, int[] num) { return false; }
        public EGLDisplay eglGetCurrentDisplay() { return null; }
        public EGLSurface eglGetCurrentSurface(int which) { return null; }
        public EGLDisplay eglGetDisplay(Object id) { return null; }
        /**
         * Reports this same error after every call, where the platform's EGL reports the last
         * call's error, or EGL_SUCCESS when there is none.
         */
        public int eglGetError() { return 0x3001; } // EGL_NOT_INITIALIZED
        public boolean eglInitialize(EGLDisplay d, int[] version) { return false; }
        public boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext c) { return false; }
        public boolean eglQueryContext(EGLDisplay d, EGLContext c, int attr, int[] v) { return false; }
        public String eglQueryString(EGLDisplay d, int name) { return null; }
        public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int attr, int[] v) { return false; }
        public boolean eglReleaseThread() { return false; }
        public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
        public boolean eglTerminate(EGLDisplay d) { return false; }
        public boolean eglWaitGL() { return false; }
        public boolean eglWaitNative(int engine, Object bindTarget) { return false; }
    }
}
