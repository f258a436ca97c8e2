/*
 * Renders a panoramic source (bitmap, image, video or live stream) as a texture on the inside of a
 * mirrored sphere, with camera field of view and distance taken from a pluggable render-effect
 * strategy. Callers change state through flags (setSourceDirty, configureStrategy's cameraDirty,
 * the inherited image and model dirty setters), and onRender consumes them on the render thread
 * before drawing. Each frame applies the pending camera first, then any source switch, then the
 * image texture refresh. A tag-keyed controller map holds a head tracker and a gesture controller;
 * finger mode decides which of them drives the view each frame. initScene must run before any
 * frame, since it builds the sphere and its material and attaches them to holder.
 */
package com.melsatra.insta360.sdk.render.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;

import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.controller.IPanoControllable;
import com.melsatra.insta360.sdk.render.controller.IPanoController;
import com.melsatra.insta360.sdk.render.controller.PanoHeadTrackerController;
import com.melsatra.insta360.sdk.render.exception.StopRenderException;
import com.melsatra.insta360.sdk.render.player.PlayerDelegate;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.source.ISource;
import com.melsatra.insta360.sdk.render.source.ImageSource;
import com.melsatra.insta360.sdk.render.util.DebugLog;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.textures.ISurfacePlayer;
import org.rajawali3d.materials.textures.h;
import org.rajawali3d.materials.textures.i;
import org.rajawali3d.primitives.Sphere;

public class SphericalRenderer extends PanoramaSideBySideRenderer implements IPanoControllable {

    /**
     * These tags are the keys the constructor registers the two default controllers under, so
     * every getControllerByTag call in this class finds them unless removeController drops them.
     */
    private static final String TAG = SphericalRenderer.class.getSimpleName();
    private static final String HEAD_TRACKER_TAG = PanoHeadTrackerController.class.getSimpleName();
    private static final String GESTURE_TAG = GestureController.class.getSimpleName();
    private Sphere sphere;

    private Material material2;

    /**
     * Keyed by tag; add, remove and get all lock the map, because onTouchEvent, onRender and the
     * lifecycle callbacks all read it.
     */
    private Map<String, IPanoController> controllers = new HashMap<>();

    /**
     * Created once in the constructor and shared by every video texture that createTexture and
     * updateVideo build.
     */
    private ISurfacePlayer surfacePlayer;

    private IRenderEffectStrategy renderEffectStrategy;

    public SphericalRenderer(Context context, ISource source) throws StopRenderException {
        this(context, source, new FishEyeStrategy());
    }

    /**
     * A null source is rejected before anything is registered, while a null strategy silently
     * falls back to FishEyeStrategy.
     */
    public SphericalRenderer(Context context, ISource source, IRenderEffectStrategy renderEffectStrategy) throws StopRenderException {
        super(context);
        if (source == null) {
            throw new StopRenderException("unsuporrted source");
        }
        sourceManager.addSource(source);

        this.renderEffectStrategy = renderEffectStrategy == null ? new FishEyeStrategy() : renderEffectStrategy;

        this.setAntiAliasingMode(org.rajawali3d.surface.IRajawaliSurface.ANTI_ALIASING_CONFIG.MULTISAMPLING);

        addController(HEAD_TRACKER_TAG, new PanoHeadTrackerController(context));
        addController(GESTURE_TAG, new GestureController(context));
        // Handing the same player to playerDelegate means playerDelegate.getPlayer() and the video
        // texture refer to one object.
        surfacePlayer = PlayerDelegate.makePlayer(this);
        playerDelegate.setPlayer(surfacePlayer);
    }

    @Override
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
                                 int xPixelOffset, int yPixelOffset) {

    }

    // Stores the strategy's camera values; they are applied on the next rendered frame.
    private void configureStrategy() {
        // Camera values are only stored here, because the camera is updated on the render thread
        // in applyPendingCamera.
        DebugLog.debug(TAG, "onStrategyConfigure");
        cameraFov = renderEffectStrategy.getFov(isSingle());
        cameraDistance = renderEffectStrategy.getCameraDistance();
        cameraDirty = true;
    }

    /**
     * Writes the camera directly; initScene calls it before building the scene, so no dirty flag
     * is needed there.
     */
    private void applyCameraSettings() {
        getCurrentCamera().setFieldOfView(renderEffectStrategy.getFov(isSingle()));
        getCurrentCamera().setZ(renderEffectStrategy.getCameraDistance());
    }

    @Override
    public void setRenderEffectStrategy(IRenderEffectStrategy renderEffectStrategy) {
        this.renderEffectStrategy = renderEffectStrategy;
        // The camera change waits for the next frame, but the orientation below is applied to
        // holder right away.
        configureStrategy();
        applyDefaultOrientation();
    }

    private void applyDefaultOrientation() {
        // The strategy receives the current orientation and returns the one to use, so it can
        // adjust rather than overwrite it.
        holder.setOrientation(renderEffectStrategy.changeDefaultOrientation(holder.getOrientation()));
    }

    @Override
    public void initScene() {
        DebugLog.debug(TAG, "initScene");
        // createMaterial needs the sphere from createSphere, and holder.addChild needs both, so
        // this order must be kept.
        applyCameraSettings();
        super.initScene();
        createSphere();
        createMaterial();
        applyDefaultOrientation();

        holder.addChild(sphere);
        // Non-video sources skip this step, so image scenes never touch the player.
        setupVideoPlayer();
    }

    @Override
    public void reloadSource() {
        // Unlike setSource this ignores the previous source: image types are reloaded by the next
        // updateImageTexture, while video types restart the player at once. Types not listed do
        // nothing.
        ISource source = sourceManager.getCurrentSource();
        switch (source.getType()) {
            case BITMAP:
            case IMAGE:
                setImageTextureDirty();
                setModelDirty();
                break;
            case VIDEO:
            case LIVE_STREAM:
                updateVideo();
                setModelDirty();
                break;
        }
    }

    protected void createSphere() {
        Sphere s;
        // Rajawali sphere of radius 800 with 100 width and 50 height segments.
        s = new Sphere(800, 100, 50);
        // Mirrored so the texture reads correctly from inside the sphere.
        s.setScaleX(-1);
        s.setTransparent(true);
        sphere = s;
    }

    protected void createMaterial() {
        // Image types bind the secondary texture and video types the primary one, creating it
        // first if absent.
        ISource source = sourceManager.getCurrentSource();
        Sphere sp = sphere;
        Material mat = new Material();

        try {
            if (source.getType() == ISource.SOURCE_TYPE.IMAGE || source.getType() == ISource.SOURCE_TYPE.BITMAP) {
                if (getSecondaryTexture() == null) {
                    createTexture();
                }
                mat.a(getSecondaryTexture());
            } else {
                if (getTexture() == null) {
                    createTexture();
                }
                mat.a(getTexture());
            }
        } catch (org.rajawali3d.materials.textures.d.b e) {
            e.printStackTrace();
        }

        mat.a(0);
        sp.setMaterial(mat);
        // Kept so later source switches can unbind and rebind textures on the same material.
        material2 = mat;
    }

    @Override
    public void setFinger(boolean isFinger) {
        super.setFinger(isFinger);
    }

    @Override
    public void setSingle(boolean single) {
        super.setSingle(single);
    }

    @Override
    public boolean isSingle() {
        return super.isSingle();
    }

    private void setupVideoPlayer() {
        ISource source = sourceManager.getCurrentSource();
        if (source.getType() == ISource.SOURCE_TYPE.VIDEO || source.getType() == ISource.SOURCE_TYPE.LIVE_STREAM) {

            // Stops a running playback before the new data source is set.
            if (playerDelegate.isPlaying()) {
                playerDelegate.stop();
            }

            // Video and live stream sources are expected to carry their location as a String.
            playerDelegate.getPlayer().setDataSource((String) sourceManager.getCurrentSource().getData());
        }
    }

    protected void createTexture() {

        try {
            // BITMAP uses the source data directly, IMAGE loads it through getBitmapByUrl, and
            // both store the result as the secondary texture; video types wrap surfacePlayer as
            // the primary texture.
            ISource source = sourceManager.getCurrentSource();
            switch (source.getType()) {
                case BITMAP:
                    Bitmap bitmap = (Bitmap) source.getData();
                    i textureImg = new i("image", bitmap);
                    setSecondaryTexture(textureImg);
                    break;
                case IMAGE:
                    Bitmap imageBitmap = ((ImageSource) source).getBitmapByUrl(context);
                    i textureImg0 = new i("image", imageBitmap);
                    setSecondaryTexture(textureImg0);
                    break;
                case VIDEO:
                case LIVE_STREAM:
                    h textureVideo = new h("movie", surfacePlayer);
                    setTexture(textureVideo);
                    break;
                default:
                    throw new StopRenderException("unknown source type!");
            }
        } catch (StopRenderException e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onRender(final long ellapsedTime, final double deltaTime) {
        applyPendingCamera();
        // A switch to an image source marks the image texture dirty, so the following
        // updateImageTexture uploads the new picture in the same frame.
        updateSourceIfDirty();
        updateImageTexture();
        emptyUpdate();

        // Outside finger mode the head tracker drives the view and the gesture controller is reset
        // every frame; in finger mode the head tracker is reset and touches handled in
        // onTouchEvent drive the view.
        if (!isFinger()) {
            if (getControllerByTag(HEAD_TRACKER_TAG) != null) {
                getControllerByTag(HEAD_TRACKER_TAG).update();
            }

            if (getControllerByTag(GESTURE_TAG) != null) {
                getControllerByTag(GESTURE_TAG).reset();
            }
        } else {
            if (getControllerByTag(HEAD_TRACKER_TAG) != null) {
                getControllerByTag(HEAD_TRACKER_TAG).reset();
            }
        }

        // The primary texture is touched only while the player is playing.
        if (playerDelegate != null && playerDelegate.isPlaying()) {
            getTexture().g();
        }
        super.onRender(ellapsedTime, deltaTime);
    }

    private void updateSourceIfDirty() {
        // Set only by setSourceDirty; the flag is cleared after setSource returns.
        if (sourceDirty) {
            setSource();
            sourceDirty = false;
        }
    }

    private void applyPendingCamera() {
        // Applies the values stored by configureStrategy once, then clears the flag.
        if (cameraDirty) {
            getCurrentCamera().setZ(cameraDistance);
            getCurrentCamera().setFieldOfView(cameraFov);
            cameraDirty = false;
        }
    }

    private void emptyUpdate() {

    }

    // Replaces the image texture when its width changes, otherwise swaps the bitmap in place.
    private void updateImageTexture() {
        ISource source = sourceManager.getCurrentSource();
        if (imageTextureDirty && (source.getType() == ISource.SOURCE_TYPE.IMAGE || source.getType() == ISource.SOURCE_TYPE.BITMAP)
                && !source.getData().equals("")) {

            Bitmap temp = source.getType() == ISource.SOURCE_TYPE.IMAGE ? ((ImageSource) source).getBitmapByUrl(context) : (Bitmap) source.getData();
            // Also rebuilds when the height differs or the texture holds no bitmap. For example, a
            // 2048x1024 texture given a 4096x2048 bitmap is rebuilt, while a same-size bitmap is
            // swapped into the existing texture.
            if (getSecondaryTexture() != null) {
                if (temp.getWidth() != getSecondaryTexture().k() || getSecondaryTexture().f() == null
                        || temp.getHeight() != getSecondaryTexture().f().getHeight()) {
                    // The old texture is unbound from the material and the texture manager, and
                    // its bitmap is recycled unless that has already happened, before a new
                    // texture is bound.
                    material2.b(getSecondaryTexture());
                    getTextureManager().d(getSecondaryTexture());
                    if (getSecondaryTexture().f() != null) {
                        if (!getSecondaryTexture().f().isRecycled()) {
                            getSecondaryTexture().f().recycle();
                        }
                        getSecondaryTexture().a((Bitmap) null);
                    }

                    i textureImg0 = new i("image", temp);
                    setSecondaryTexture(textureImg0);
                    try {
                        material2.a(getSecondaryTexture());
                    } catch (Exception e) {
                    }
                } else {
                    // The previous bitmap is held so it can be recycled after the new one is set
                    // and uploaded.
                    Bitmap ori = getSecondaryTexture().f();

                    getSecondaryTexture().a(temp);
                    try {
                        getSecondaryTexture().c();
                    } catch (org.rajawali3d.materials.textures.d.b e) {
                        e.printStackTrace();
                    }

                    if(ori!=null){
                            ori.recycle();
                    }
                }
            }
            // The flag is cleared whether or not a secondary texture existed, and the listener is
            // then told which source type finished loading.
            imageTextureDirty = false;

            if (loadSourceListener != null) {
                loadSourceListener.updateSourceFinish(source.getType());
            }
        }
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        System.out.println("on touch");
        // Every event goes to the gesture controller; the second argument tells it whether finger
        // mode is on.
        if (isFinger()) {
            if (getControllerByTag(GESTURE_TAG) != null) {
                getControllerByTag(GESTURE_TAG).onTouch(event, true);
            }
        } else {
            if (getControllerByTag(GESTURE_TAG) != null) {
                getControllerByTag(GESTURE_TAG).onTouch(event, false);
            }
        }
    }

    @Override
    public void onRenderSurfaceDestroyed(SurfaceTexture surfaceTexture) {
        super.onRenderSurfaceDestroyed(surfaceTexture);
        Log.i(TAG, "onRenderSurfaceDestroyed");
    }

    @Override
    public void onRenderSurfaceCreated(EGLConfig config, GL10 gl, int width, int height) {
        super.onRenderSurfaceCreated(config, gl, width, height);
        Log.i(TAG, "onRenderSurfaceCreated width:" + width + " height:" + height);


    }

    @Override
    public void onRenderSurfaceSizeChanged(GL10 gl, int width, int height) {
        // Rendering is stopped before the base class handles the resize, and the model is marked
        // dirty afterwards so it is rebuilt for the new size.
        stopRendering();
        super.onRenderSurfaceSizeChanged(gl, width, height);
        Log.i(TAG, "onRenderSurfaceSizeChanged width:" + width + " height:" + height + "  code:" + gl.hashCode());

        setModelDirty();
    }

    @Override
    public void onRenderFrame(GL10 gl) {
        super.onRenderFrame(gl);
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        // Pauses the head tracker before the base class pauses.
        if (getControllerByTag(HEAD_TRACKER_TAG) != null) {
            getControllerByTag(HEAD_TRACKER_TAG).onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        // Resumes only the head tracker; the base class is not called here.
        if (getControllerByTag(HEAD_TRACKER_TAG) != null) {
            getControllerByTag(HEAD_TRACKER_TAG).onResume();
        }
    }

    @Override
    public void resume() {
        Log.i(TAG, "resume");
        surfaceView.get().onResume();
    }

    @Override
    public void pause() {
        Log.i(TAG, "pause");
        surfaceView.get().onPause();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        // Rendering stops first, then the head tracker is destroyed; the gesture controller gets
        // no call.
        stopRendering();
        if (getControllerByTag(HEAD_TRACKER_TAG) != null) {
            getControllerByTag(HEAD_TRACKER_TAG).onDestroy();
        }
    }

    @Override
    public PlayerDelegate getPlayerDelegate() {
        return playerDelegate;
    }

    @Override
    public void removeController(String tag) {
        // Detaches the renderer from the controller before removing it, so the controller no
        // longer refers to this renderer.
        if (tag != null && controllers.get(tag) != null) {
            synchronized (controllers) {
                controllers.get(tag).setRenderer(null);
                controllers.remove(tag);
            }
        }
    }

    @Override
    public void addController(String tag, IPanoController controller) {

        // Null tags or controllers are ignored. Reusing a tag replaces the stored controller, and
        // the replaced one keeps its renderer reference.
        if (tag != null && controller != null) {
            synchronized (controllers) {
                controllers.put(tag, controller);
                controller.setRenderer(this);
            }
        }
    }

    @Override
    public IPanoController getControllerByTag(String tag) {
        // Returns null for a null or unregistered tag, which is why every caller checks for null.
        IPanoController controller = null;
        if (tag != null) {
            synchronized (controllers) {
                controller = controllers.get(tag);
            }
        }

        return controller;
    }

    @Override
    public boolean isFinger() {
        return super.isFinger();
    }


    @Override
    public void setSourceDirty() {
        // Only raises the flag; the switch itself runs in onRender on the next frame.
        sourceDirty = true;
    }

    /**
     * Switching from VIDEO or LIVE_STREAM to an image type destroys the player and detaches the
     * primary texture.
     * If no secondary texture exists yet, a placeholder from R.raw.black is bound, because
     * updateImageTexture loads nothing while the secondary texture is null. Only a last source of
     * type VIDEO or LIVE_STREAM triggers this branch.
     */
    public synchronized void setSource() {
        ISource last = sourceManager.getLastSource();
        ISource source = sourceManager.getCurrentSource();
        switch (source.getType()) {
            case BITMAP:
            case IMAGE:
                if (last != null && (last.getType() == ISource.SOURCE_TYPE.VIDEO
                        || last.getType() == ISource.SOURCE_TYPE.LIVE_STREAM)) {
                    Log.i("changex", "视频切换成图片");
                    if (playerDelegate.getPlayer() != null) {
                        playerDelegate.getPlayer().destroy();
                    }
                    if (getTexture() != null) {
                        material2.b(getTexture());
                    }

                    if (getSecondaryTexture() == null) {
                        try {
                            Bitmap temp = BitmapFactory.decodeResource(context.getResources(), R.raw.black);

                            i textureImg0 = new i("image", temp);
                            setSecondaryTexture(textureImg0);
                            material2.a(getSecondaryTexture());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                setImageTextureDirty();
                setModelDirty();
                break;
            case VIDEO:
            case LIVE_STREAM:
                // Any last source other than VIDEO, including LIVE_STREAM, unbinds the secondary
                // texture and binds the video texture; a last VIDEO source or a null last source
                // only restarts the player.
                if (last != null && last.getType() != ISource.SOURCE_TYPE.VIDEO) {
                    Log.i("changex", "图片切换成视频");
                    if (getSecondaryTexture() != null) {
                        material2.b(getSecondaryTexture());
                    }
                    updateVideo();
                    try {
                        material2.a(getTexture());
                    } catch (org.rajawali3d.materials.textures.d.b e) {
                        e.printStackTrace();
                    }
                } else {
                    updateVideo();
                }
                setModelDirty();
                break;
        }
    }

    public void updateVideo() {
        Log.i("changex", "updateVideo");
        ISource source = sourceManager.getCurrentSource();
        // Only video and live stream sources are handled; other types return without touching the
        // player.
        if (source.getType() == ISource.SOURCE_TYPE.VIDEO || source.getType() == ISource.SOURCE_TYPE.LIVE_STREAM) {

            playerDelegate.getPlayer().initPlayer();

            // When the player has no surface of its own, one is built from getTexture().f(); if
            // both are null, setSurface receives null.
            Surface surface = playerDelegate.getPlayer().getSurface();

            if (getTexture() == null) {
                setTexture(new h("movie", surfacePlayer));
            }
            if (surface == null && getTexture().f() != null) {
                surface = new Surface(getTexture().f());
            }
            playerDelegate.getPlayer().setSurface(surface);
            playerDelegate.getPlayer().setDataSource((String) source.getData());


            // The listener is notified once the data source is set, not when playback starts.
            if (loadSourceListener != null) {
                loadSourceListener.updateSourceFinish(source.getType());
            }
        }
    }
}
