/*
 * Adapts a PanoRenderer, obtained from a RenderProvider, to the DirectTextureFilter contract so
 * each incoming texture is drawn into the currently bound framebuffer. The constructor builds a
 * DataSource from the path and, for videos only, a GyroStabilizerDecoder. init must run on a
 * thread with a current EGL context and before any filterToCurrentFb call: it asks the provider
 * for the renderer, wires the target texture, surface size, source texture, flip flag and offsets,
 * then draws once. Each filterToCurrentFb call swaps in the new texture id and, when the decoder
 * applies gyro data by default, sets a timestamp-based post rotation before drawing. deInit tears
 * the renderer down only if init completed.
 */
package com.melsatra.insta360.export.encode;

import android.opengl.GLES20;
import android.util.Log;

import com.melsatra.arcompose.DirectTextureFilter;
import com.melsatra.arcompose.TextureType;
import com.melsatra.arplayer.GyroStabilizerDecoder;
import com.melsatra.insta360.arutils.metadata.ARMetadataRetriever;
import com.melsatra.insta360.arutils.source.DataSource;
import com.melsatra.insta360.arutils.source.ImageSource;
import com.melsatra.insta360.arutils.source.MediaType2;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.source.TextureSource;
import com.melsatra.insta360.sdk.render.pano.PanoRenderer;

import org.b.h.a_2;

import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

public final class GpuTextureFilter implements DirectTextureFilter {

    /**
     * Supplies the renderer and the output geometry: init calls renderer once, then getWidth2 and
     * getHeight2 for the surface size and getOffsetX and getOffsetY for the animation engine
     * offsets.
     */
    public static interface RenderProvider {

        public PanoRenderer renderer(DataSource source, boolean emmbedded);

        public int getWidth2();

        public int getHeight2();

        public int getOffsetX();

        public int getOffsetY();

    }

    /**
     * Null until init runs and again after deInit; filterToCurrentFb dereferences it without a
     * check, so frames may only be filtered inside that window.
     */
    private PanoRenderer renderer;
    private RenderProvider provider;
    private DataSource mediaInfo;
    private boolean initialized;
    /**
     * Created only for VIDEO sources and null for images, which turns off both the per-frame
     * rotation and the flag handed to the provider.
     */
    private GyroStabilizerDecoder gyroDecoder;

    public GpuTextureFilter(String path, RenderProvider provider) {
        this.provider = provider;
        mediaInfo = SourceFactory.create(path, null);
        if (mediaInfo.getType() == MediaType2.VIDEO) {
            gyroDecoder = new GyroStabilizerDecoder(path);
            Log.i("gyro",  "apply:" + gyroDecoder.isDefaultApplyed());
        }
    }

    /**
     * Always returns 0; pushing the texture id into the playback target on every call lets one
     * renderer draw whichever texture the caller passes in.
     */
    @Override
    public int filterToCurrentFb(int texture, long pts) {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLContext context = egl.eglGetCurrentContext();

        renderer.getPlaybackHolder().target.setTextureId(texture);

        if (gyroDecoder != null && gyroDecoder.isDefaultApplyed() ) {

            // The frame pts selects the matrix, so the rotation follows the frame being drawn;
            // when getMatrix yields null nothing is set and the scene keeps its earlier post
            // rotation.
            float[] mat = gyroDecoder.getMatrix(pts, true);
            if (mat != null) {
                a_2 finalmatrix = mat == null ? new a_2() : new a_2(mat);
                finalmatrix.c();

                // Fixed values rebuilt on every frame and folded into finalmatrix through c before
                // the result becomes the scene's post rotation.
                float matdata[] = new float[]{1, 1, -1, 1,
                        1, 1, -1, 1,
                        -1, -1, 1, 1,
                        1, 1, 1, 1};

                a_2 testmatrix = new a_2(matdata);

                finalmatrix.c(testmatrix);
                Log.i("trace", "matrix4:" + finalmatrix + " framePtsUs:" + pts);
                renderer.getScene().setPostRotation(finalmatrix);
            }
        }

        context.getGL();
        renderer.drawFrame();

        // Cull-face and depth-test are switched off after drawing, so whatever the caller draws
        // next into this framebuffer runs without them, whatever state the renderer left.
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        return 0;
    }

    /**
     * The width and height arguments are not used; the surface size comes from the provider.
     * Returns 0 once the first frame has been drawn.
     */
    @Override
    public int init(int width, int height, TextureType textureType, int texture, boolean flip) {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLContext context = egl.eglGetCurrentContext();

        // false for non-video sources. For image formats, TextureComposer uses this flag to
        // pick the projection.
        boolean defaultApplyed = gyroDecoder != null ? gyroDecoder.isDefaultApplyed() : false;


        // The provider may rewrite the path of mediaInfo before choosing a projection, so the
        // metadata lookups below run after this call.
        renderer = provider.renderer(mediaInfo, defaultApplyed);

        renderer.getAnimationEngine().setRenderTarget(texture);
        renderer.onResume();

        // The surface is created with -1 for both sizes; the real size arrives only through
        // onSurfaceChanged from the provider.
        renderer.onSurfaceCreated(null, (GL10) context.getGL(), -1, -1);
        renderer.onSurfaceChanged((GL10) context.getGL(), provider.getWidth2(), provider.getHeight2());

        com.melsatra.nativeutils.Log.info("ARCTextureAdapter", " target:" + texture);

        // The source texture is sized from the media's AR metadata, looked up by the data string
        // and media type; the offset string from the same retriever becomes its path.
        TextureSource source = (TextureSource) SourceFactory.createTexture(ARMetadataRetriever.getInstance().getARMetadata(mediaInfo.getData().toString(), mediaInfo.getType()).getWidth(), ARMetadataRetriever.getInstance().getARMetadata(mediaInfo.getData().toString(), mediaInfo.getType()).getHeight());

        String offset = ARMetadataRetriever.getInstance().getOffset(mediaInfo.getData().toString(), mediaInfo.getType());
        source.setPath(offset);

        // Images also get the transform initialised with the same size and offset; any failure is
        // caught and printed, so init goes on and still draws.
        if (mediaInfo.getType() == MediaType2.IMAGE) {

            try {
                renderer.getTransform().initImage(ARMetadataRetriever.getInstance().getARMetadata(mediaInfo.getData().toString(), mediaInfo.getType()).getWidth(), ARMetadataRetriever.getInstance().getARMetadata(mediaInfo.getData().toString(), mediaInfo.getType()).getHeight(), offset);
                renderer.getTransform().setImageSource((ImageSource) mediaInfo);
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }

        // The source is enabled only when the incoming texture is of type GL2_OES.
        source.enabled = textureType == TextureType.GL2_OES;
        renderer.setSource(source);



        com.melsatra.nativeutils.Log.info("ARCTextureAdapter", " yRotated:" + flip);
        // The flip flag goes to the last entry of the engine's filter list; an empty list would
        // make get(-1) throw.
        List<org.b.i.c> list = renderer.getAnimationEngine().getFilters();
        org.b.i.c node = list.get(list.size() - 1);
        node.a(flip);

        if (node instanceof org.b.i.b.c) {
            renderer.getScene().reverseResult = flip;
        }

        // TextureComposer returns these already negated.
        int offsetX = provider.getOffsetX();
        int offsetY = provider.getOffsetY();

        renderer.getAnimationEngine().setOffsetX(offsetX);
        renderer.getAnimationEngine().setOffsetY(offsetY);

        // One frame is drawn during init; initialized is set only after it, so deInit skips
        // teardown if anything above threw.
        context.getGL();
        renderer.drawFrame();

        initialized = true;

        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        return 0;
    }

    /**
     * Provider and media info are dropped even when init never ran, so a later init on this object
     * would fail at provider.renderer.
     */
    @Override
    public void deInit() {


        if (initialized && renderer != null) {

            renderer.onPause();
            renderer.onDestroy();
            renderer.setSurfaceTexture(null);
            renderer = null;

        }

        provider = null;
        mediaInfo = null;
        initialized = false;
    }
}
