/*
 * Draws a side-by-side stereo panorama from one source whose texture data describes two lenses.
 * Each lens has its own sphere under a mirrored holder 800 units left or right, flanked by two
 * transparent planes carrying a logo. Callers on any thread only set flags (renderReady,
 * imageTextureDirty, modelDirty, frameDirty, playerPrepared), and onRender applies them on the
 * render thread before drawing. Switching between image and video sources removes and rebuilds the
 * per-sphere materials, because the fragment shader differs by media kind. Controllers live in a
 * map locked on itself and are registered in the constructor, before initScene builds the scene
 * from the source's lenses.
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
import com.melsatra.insta360.sdk.render.ext3d.geometry.FishEyeSphere;
import com.melsatra.insta360.sdk.render.player.PlayerDelegate;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.source.ISource;
import com.melsatra.insta360.sdk.render.source.ISource.SOURCE_TYPE;
import com.melsatra.insta360.sdk.render.source.ImageSource;
import com.melsatra.insta360.sdk.render.util.DebugLog;
import com.melsatra.insta360.sdk.render.vo.LensVO;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.rajawali3d.Object3D;
import org.rajawali3d.materials.b;
import org.rajawali3d.materials.shaders.e;
import org.rajawali3d.materials.textures.ISurfacePlayer;
import org.rajawali3d.materials.textures.d;
import org.rajawali3d.materials.textures.h;
import org.rajawali3d.materials.textures.i;

public class SphericalParallaxRenderer extends PanoramaDoubleSideRenderer implements IPanoControllable {

    private static final String logTag = SphericalRenderer.class.getSimpleName();
    private static final String headTrackerTag = PanoHeadTrackerController.class.getSimpleName();
    private static final String gestureTag = GestureController.class.getSimpleName();

    /**
     * Index 0 is the left eye and index 1 the right; createMaterials and checkLensUpdate use the
     * same index to pick the lens.
     */
    private FishEyeSphere[] spheres;
    /**
     * Kept parallel to spheres, so materials[i] belongs to spheres[i]; showVideoView and
     * checkImageUpdate depend on that pairing.
     */
    private b[] materials;
    private Object3D[] holders;

    /**
     * Every read and write locks this map itself, so controllers can be added or removed while the
     * render thread looks them up.
     */
    private Map<String, IPanoController> controllers = new HashMap<String, IPanoController>();
    private ISurfacePlayer surfacePlayer;
    /**
     * Supplies the field of view and camera distance, and may adjust the default orientation of
     * holder.
     */
    private IRenderEffectStrategy renderEffectStrategy;

    public Object3D[] getHolders() {
        return holders;
    }

    /**
     * The camera is not touched here; the field of view is stored in offsetY and the distance in
     * offsetX, and checkCameraUpdate applies them in that pairing on the next frame.
     */
    private void configureStrategy() {
        DebugLog.debug(logTag, "onStrategyConfigure");
        this.offsetY = renderEffectStrategy.getFov(isSingle());
        this.offsetX = renderEffectStrategy.getCameraDistance();
        frameDirty = true;
    }

    /**
     * Applies the strategy to the camera directly, for use inside initScene where the render
     * thread is already running.
     */
    private void applyCameraParams() {
        getCurrentCamera().setFieldOfView(renderEffectStrategy.getFov(isSingle()));
        getCurrentCamera().setZ(renderEffectStrategy.getCameraDistance());
    }

    /**
     * The camera change waits for the next onRender, but the orientation is applied to holder at
     * once.
     */
    @Override
    public void setRenderEffectStrategy(IRenderEffectStrategy strategy) {
        renderEffectStrategy = strategy;
        configureStrategy();
        applyDefaultOrientation();
    }

    /**
     * The strategy receives the current orientation and returns the one to set.
     */
    private void applyDefaultOrientation() {
        holder.setOrientation(renderEffectStrategy.changeDefaultOrientation(holder.getOrientation()));
    }

    public SphericalParallaxRenderer(Context context, ISource source) throws StopRenderException {
        this(context, source, new FishEyeStrategy());
    }

    /**
     * A null source throws StopRenderException, while a null strategy falls back to
     * FishEyeStrategy. Each controller is registered under its class's simple name, and
     * addController hands it this renderer.
     */
    public SphericalParallaxRenderer(final Context context, ISource source, IRenderEffectStrategy strategy) throws StopRenderException {
        super(context);


        if (source != null) {
            this.sourceManager.addSource(source);
        } else {
            throw new StopRenderException("unsuporrted source");
        }
        if (strategy == null) {
            strategy = new FishEyeStrategy();
        }
        this.renderEffectStrategy = strategy;
        setAntiAliasingMode(org.rajawali3d.surface.a.a_2.MULTISAMPLING);
        this.addController(headTrackerTag, new PanoHeadTrackerController(context));
        this.addController(gestureTag, new GestureController(context));

        // The same player is later found through playerDelegate by prepareVideoSource, setSource
        // and updateVideo.
        this.surfacePlayer = PlayerDelegate.makePlayer(this);
        this.playerDelegate.setPlayer(surfacePlayer);

    }

    /**
     * Camera parameters go in before super.initScene. Holders must come before materials, because
     * createMaterials loops over the spheres that createHolders creates. The holders are attached
     * only after the default orientation is applied.
     */
    @Override
    public void initScene() {
        DebugLog.debug(logTag, "initScene");

        applyCameraParams();

        super.initScene();
        createHolders();
        createMaterials();
        applyDefaultOrientation();
        for (int i = 0; i < holders.length; i++) {
            holder.addChild(holders[i]);
        }
        prepareVideoSource();

    }


    /**
     * Has an effect only for VIDEO and LIVE_STREAM. A playing player is stopped first, then given
     * the source's data cast to String.
     */
    private void prepareVideoSource() {
        ISource source = sourceManager.getCurrentSource();

        if (source.getType() == SOURCE_TYPE.VIDEO || source.getType() == SOURCE_TYPE.LIVE_STREAM) {

            if (playerDelegate.isPlaying()) playerDelegate.stop();
            playerDelegate.getPlayer().setDataSource((String) this.sourceManager.getCurrentSource().getData());

        }
    }

    /**
     * Image kinds fill the secondary texture and video kinds the main texture, so both can exist
     * at once. An unknown type throws and is caught here, which leaves both textures unchanged.
     */
    protected void loadSourceTexture() {
        try {
            ISource source = this.sourceManager.getCurrentSource();
            Bitmap bitmap = null;
            switch (source.getType()) {
                case IMAGE:
                    ImageSource imageSource = (ImageSource) source;
                    bitmap = imageSource.getBitmapByUrl(context);
                    setSecondaryTexture(new i("image", bitmap));
                    getSecondaryTexture().a(d.d_2.CLAMP);
                    break;
                case VIDEO:
                case LIVE_STREAM:
                    setTexture(new h("movie", surfacePlayer));
                    getTexture().a(d.d_2.CLAMP);
                    break;
                case BITMAP:
                    bitmap = (Bitmap) source.getData();
                    setSecondaryTexture(new i("image", bitmap));
                    getSecondaryTexture().a(d.d_2.CLAMP);
                    break;
                default:
                    throw new StopRenderException("unknown source type!");

            }
        } catch (StopRenderException e) {
            e.printStackTrace();
        }
    }

    /**
     * Image kinds only set flags that onRender serves later. Video kinds run updateVideo
     * immediately on the calling thread.
     */
    @Override
    public void reloadSource() {
        ISource source = this.sourceManager.getCurrentSource();
        switch (source.getType()) {

            case IMAGE:
            case BITMAP:
                this.setImageTextureDirty();
                this.setModelDirty();
                break;

            case VIDEO:
            case LIVE_STREAM:
                this.updateVideo();
                this.setModelDirty();
                break;

            default:
                break;
        }
    }


    /**
     * Positions are local to the parent holder, which createHolders mirrors with setScaleX(-1).
     * One material can be shared by several planes.
     */
    private org.rajawali3d.primitives.b createSidePlane(float size, float x, float y, float z, b m, float rotateY) {

        org.rajawali3d.primitives.b b = new org.rajawali3d.primitives.b(size, size, 4, 4);
        b.setDoubleSided(true);
        b.setRotY(rotateY);
        b.setX(x);
        b.setY(y);
        b.setZ(z);
        b.setTransparent(true);
        b.setMaterial(m);

        return b;
    }

    /**
     * Both spheres are built with the same arguments apart from the lens index. Both holders are
     * mirrored on X and differ only in their offset, -800 or 800.
     */
    protected void createHolders() {
        holders = new Object3D[2];
        spheres = new FishEyeSphere[2];

        FishEyeSphere leftSphere = new FishEyeSphere(800,100,50, sourceManager.getCurrentSource().getTextureVO().getLens(0),true);
        leftSphere.setTransparent(true);
        spheres[0] = leftSphere;
        Object3D leftSide = new Object3D();
        leftSide.setScaleX(-1);
        leftSide.setX(-800);
        leftSide.addChild(leftSphere);

        // One logo material m serves all four side planes. If attaching the texture fails, the
        // exception is dropped and the planes are still created.
        i texture = new i("image", R.raw.logo2);
        org.rajawali3d.materials.b m = new org.rajawali3d.materials.b();
        m.a(0);
        try {
            m.a(texture);
        } catch (Exception e) {

        }

        leftSide.addChild(createSidePlane(440, -800, 15, 165, m, -90));
        leftSide.addChild(createSidePlane(440, 800, 15, 165, m, 90));

        holders[0] = leftSide;

        // Reads lens 1 directly, while createMaterials wraps its lens index by the lens count.
        FishEyeSphere rightSphere = new FishEyeSphere(800,100,50,  sourceManager.getCurrentSource().getTextureVO().getLens(1),true);
        rightSphere.setTransparent(true);

        spheres[1] = rightSphere;
        Object3D rightSide = new Object3D();
        rightSide.setScaleX(-1);
        rightSide.setX(800);
        rightSide.addChild(rightSphere);

        rightSide.addChild(createSidePlane(440, -800, 15, 165, m, -90));
        rightSide.addChild(createSidePlane(440, 800, 15, 165, m, 90));

        holders[1] = rightSide;


    }

    /**
     * The lens index is i % lensCount. With one lens both spheres use lens 0; with two, sphere 0
     * uses lens 0 and sphere 1 uses lens 1. The texture is loaded lazily if missing. If binding
     * throws d.b, the material is still stored and set on its sphere.
     */
    protected void createMaterials() {
        ISource source = sourceManager.getCurrentSource();
        materials = new b[spheres.length];
        for (int i = 0; i < spheres.length; i++) {
            FishEyeSphere sphere = spheres[i];
            LensVO lens = source.getTextureVO().getLens(i % source.getTextureVO().getLensCount());
            e vertexShader = new e(R.raw.simple_vertex_shader);
            com.melsatra.insta360.sdk.render.ext3d.shaders.a fragmentShader;
            // IMAGE and BITMAP get the image stitching shader, and every other type gets the video
            // one; setSource rebuilds materials on that same split.
            if (source.getType() == SOURCE_TYPE.IMAGE || source.getType() == SOURCE_TYPE.BITMAP) {
                fragmentShader = new com.melsatra.insta360.sdk.render.ext3d.shaders.a(R.raw.stitch_3d_image_fragment_shader);
            } else {
                fragmentShader = new com.melsatra.insta360.sdk.render.ext3d.shaders.a(R.raw.stitch_3d_video_fragment_shader);
                Log.i("TAG", "kokia");
            }
            vertexShader.a(false);
            fragmentShader.a(false);
            Log.i("fa", "lens" + lens.toString());
            // For example, a lens with horizontalAngleUsed 210 gives uBlendAngle 30, and one with
            // exactly 180 gives 0.
            fragmentShader.a("uBlendAngle", lens.horizontalAngleUsed - 180);
            // Only sphere 0 gets isLeft 1.0, so the shader can tell the two eyes apart.
            fragmentShader.a("isLeft", i == 0 ? 1.0f : 0.0f);
            org.rajawali3d.materials.b material = new b(vertexShader, fragmentShader);


                try {
                    if (source.getType() == SOURCE_TYPE.IMAGE || source.getType() == SOURCE_TYPE.BITMAP) {
                        if (getSecondaryTexture() == null) {
                            loadSourceTexture();
                        }
                        material.a(getSecondaryTexture());
                    } else {
                        if (getTexture() == null) {
                            loadSourceTexture();
                        }
                        material.a(getTexture());

                    }
                } catch (d.b e) {
                    e.printStackTrace();
                }


            Log.i("TAG", "init material");
            material.a(0.0f);
            sphere.setMaterial(material);
            materials[i] = material;
        }
    }

    @Override
    public void setFinger(boolean finger) {

    }

    @Override
    public void setSingle(boolean single) {

    }

    /**
     * Always false, so configureStrategy and applyCameraParams always ask the strategy for the
     * non-single field of view.
     */
    @Override
    public boolean isSingle() {
        return false;
    }

    /**
     * checkSourceUpdate runs before checkImageUpdate and checkLensUpdate, so the flags that
     * setSource raises are served in the same frame. Since isFinger returns false, the head
     * tracker updates every frame and the gesture controller is reset.
     */
    @Override
    public void onRender(final long elapsedTime, final double deltaTime) {
        checkCameraUpdate();
        checkSourceUpdate();
        checkImageUpdate();
        checkLensUpdate();
        checkShowVideoView();

        if (!this.isFinger()) {
            if (this.getControllerByTag(headTrackerTag) != null)
                this.getControllerByTag(headTrackerTag).update();

            if (this.getControllerByTag(gestureTag) != null)
                this.getControllerByTag(gestureTag).reset();
        } else {

            if (this.getControllerByTag(headTrackerTag) != null)
                this.getControllerByTag(headTrackerTag).reset();
        }


        // getTexture().g() is called on every frame while the player is playing, and never when
        // playerDelegate is null or stopped.
        if (playerDelegate != null && playerDelegate.isPlaying()) {
            getTexture().g();
        }

        super.onRender(elapsedTime, deltaTime);
    }

    /**
     * Runs once per prepared event. It swaps the placeholder material set in setSource back to the
     * shader materials.
     */
    private void checkShowVideoView() {
        if (playerPrepared) {
            showVideoView();
            playerPrepared = false;
        }
    }


    /**
     * Consumes the request raised by setSourceDirty, so setSource runs once per request, on the
     * render thread.
     */
    private void checkSourceUpdate() {
        if (super.renderReady) {

            setSource();
            super.renderReady = false;

        }
    }

    /**
     * offsetX becomes the camera Z distance and offsetY the field of view, matching how
     * configureStrategy stored them.
     */
    private void checkCameraUpdate() {
        if (frameDirty) {

            getCurrentCamera().setZ(offsetX);
            getCurrentCamera().setFieldOfView(offsetY);
            frameDirty = false;

        }
    }

    /**
     * While the source has no texture data, modelDirty stays set and the check repeats every
     * frame. The listener is told only after every sphere has its lens.
     */
    private void checkLensUpdate() {
        ISource mSource = sourceManager.getCurrentSource();

        if (modelDirty && mSource.getTextureVO() != null) {

            for (int i = 0; i < spheres.length; i++) {
                spheres[i].updateLens(mSource.getTextureVO().getLens(i));

            }
            modelDirty = false;
            if (loadSourceListener != null) loadSourceListener.updateOffsetFinish(mSource.getType());

        }
    }

    /**
     * Width and height are both compared. A 3840x1920 image followed by a 3840x2160 one rebuilds
     * the texture. If no secondary texture exists yet, nothing is loaded, but the flag is still
     * cleared and the listener is still told the source finished.
     */
    private void checkImageUpdate() {
        ISource mSource = sourceManager.getCurrentSource();

        if (imageTextureDirty && (mSource.getType() == SOURCE_TYPE.IMAGE || mSource.getType() == SOURCE_TYPE.BITMAP) && !mSource.getData().equals("")) {
            // IMAGE sources are decoded from their URL on each update, while BITMAP sources hand
            // over their bitmap as is.
            Bitmap b = mSource.getType() == SOURCE_TYPE.IMAGE ? ((ImageSource) mSource).getBitmapByUrl(context) : (Bitmap) mSource.getData();
            if (getSecondaryTexture() != null) {
                // When the size changes, or the texture holds no bitmap, the texture is rebuilt. It
                // is detached from every material, dropped from the texture manager, and its
                // bitmap is recycled before a new texture is attached again.
                if (b.getWidth() != getSecondaryTexture().k() || getSecondaryTexture().f() == null
                        || b.getHeight() != getSecondaryTexture().f().getHeight()) {

                    // The texture is detached from each material before it is dropped from the
                    // texture manager, so no material keeps pointing at it.
                    for (b m : materials) {
                        m.b(getSecondaryTexture());
                    }


                    getTextureManager().d(getSecondaryTexture());
                    if (getSecondaryTexture().f() != null) {
                        if (!getSecondaryTexture().f().isRecycled()) {
                            getSecondaryTexture().f().recycle();
                        }
                        getSecondaryTexture().a((Bitmap) null);
                    }

                    setSecondaryTexture(new i("image", b));
                    getSecondaryTexture().a(d.d_2.CLAMP);

                    // A failure on one material is ignored and the loop carries on with the rest.
                    for (b m : materials) {
                        try {
                            m.a(getSecondaryTexture());
                        } catch (Exception e) {

                        }
                    }

                } else {

                    // Same size: the new bitmap replaces the old one in place, and the previous
                    // bitmap is recycled only after c() has run on the new one.
                    Bitmap lastbitmap = getSecondaryTexture().f();
                    Log.i("", "lastBitmap.w:" + lastbitmap.getWidth() + " lastBitmap.h:" + lastbitmap.getHeight());
                    getSecondaryTexture().a(b);
                    try {
                        getSecondaryTexture().c();

                    } catch (d.b e) {

                        e.printStackTrace();
                    }

                    if (lastbitmap != null) {

                        lastbitmap.recycle();
                    }
                }
            }
            imageTextureDirty = false;
            if (loadSourceListener != null) loadSourceListener.updateSourceFinish(mSource.getType());

        }
    }

    //on touch event
    @Override
    public void onTouchEvent(final MotionEvent me) {

        System.out.println("on touch");
        // isFinger returns false, so the gesture controller always receives false as its second
        // argument.
        if (this.isFinger()) {
            if (this.getControllerByTag(gestureTag) != null)
                this.getControllerByTag(gestureTag).onTouch(me, true);

        } else {
            if (this.getControllerByTag(gestureTag) != null)
                this.getControllerByTag(gestureTag).onTouch(me, false);
        }

    }

    @Override
    public void onRenderSurfaceDestroyed(final SurfaceTexture surfaceTexture) {
        super.onRenderSurfaceDestroyed(surfaceTexture);
        Log.i(logTag, "onRenderSurfaceDestroyed");
    }

    @Override
    public void onRenderSurfaceCreated(final EGLConfig config, final GL10 gl, final int width, final int height) {
        super.onRenderSurfaceCreated(config, gl, width, height);
        Log.i(logTag, "onRenderSurfaceCreated width:" + width + " height:" + height);
    }


    @Override
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
    }


    //on surface size changed
    @Override
    public void onRenderSurfaceSizeChanged(final GL10 gl, final int width, final int height) {
        // Rendering is stopped before the base class handles the new size. Marking the model dirty
        // makes checkLensUpdate reapply both lenses on a later frame.
        stopRendering();
        super.onRenderSurfaceSizeChanged(gl, width, height);
        Log.i(logTag, "onRenderSurfaceSizeChanged width:" + width + " height:" + height + "  code:" + gl.hashCode());

        setModelDirty();


    }

    @Override
    public void onRenderFrame(final GL10 gl) {

        super.onRenderFrame(gl);
    }

    @Override
    public void onPause() {
        Log.i(logTag, "onPause");
        // The head tracker is paused before the base class pauses. onResume below resumes only the
        // head tracker.
        if (this.getControllerByTag(headTrackerTag) != null)
            this.getControllerByTag(headTrackerTag).onPause();

        super.onPause();
    }

    @Override
    public void onResume() {
        Log.i(logTag, "onResume");
        if (this.getControllerByTag(headTrackerTag) != null)
            this.getControllerByTag(headTrackerTag).onResume();

    }

    @Override
    public void resume() {
        Log.i(logTag, "resume");
        // resume and pause forward to the view held in surfaceView rather than to this renderer's
        // own lifecycle.
        this.surfaceView.get().onResume();
    }

    @Override
    public void pause() {
        Log.i(logTag, "pause");

        this.surfaceView.get().onPause();
    }


    @Override
    public void onDestroy() {

        Log.i(logTag, "onDestroy");
        // Stops rendering, then destroys only the head tracker; the gesture controller stays
        // registered.
        this.stopRendering();
        if (this.getControllerByTag(headTrackerTag) != null)
            this.getControllerByTag(headTrackerTag).onDestroy();
    }


    @Override
    public PlayerDelegate getPlayerDelegate() {
        return playerDelegate;
    }

    @Override
    public void removeController(final String tag) {
        // The null check runs outside the lock, then the controller's back-reference is cleared
        // before it leaves the map.
        if (tag == null || controllers.get(tag) == null)
            return;
        synchronized (controllers) {
            IPanoController controller = controllers.get(tag);
            controller.setRenderer(null);
            controllers.remove(tag);
        }
    }

    @Override
    public void addController(final String tag, final IPanoController controller) {
        if (tag == null || controller == null)
            return;
        // Putting a controller under a tag that is already in use replaces the old controller,
        // which keeps its renderer reference.
        synchronized (controllers) {
            controllers.put(tag, controller);
            controller.setRenderer(this);
        }
    }

    @Override
    public IPanoController getControllerByTag(final String tag) {
        // Returns null for a null tag or an unknown one; callers check for that before each use.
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
        return false;
    }


    @Override
    public void setSourceDirty() {
        // Only raises the flag. setSource runs in checkSourceUpdate at the start of the next
        // onRender.
        renderReady = true;
    }

    /**
     * Runs on the render thread through checkSourceUpdate. Materials are rebuilt only when the
     * media kind changes. The image branch rebuilds when the last source was VIDEO or LIVE_STREAM.
     */
    public synchronized void setSource() {

        ISource lastSource = sourceManager.getLastSource();
        ISource currentSource = sourceManager.getCurrentSource();
        switch (currentSource.getType()) {
            case IMAGE:
            case BITMAP:
                if (lastSource != null && (lastSource.getType() == SOURCE_TYPE.VIDEO || lastSource.getType() == SOURCE_TYPE.LIVE_STREAM)) {

                    Log.i("changex", "视频切换成图片");
                    // The video player is destroyed once the source switches to an image.
                    if (playerDelegate.getPlayer() != null)
                        playerDelegate.getPlayer().destroy();

                    if (getTexture() != null) {
                        for (b b : materials)
                            b.b(getTexture());
                    }
                    // Without an existing secondary texture, a black bitmap is put in place. That
                    // keeps createMaterials from calling loadSourceTexture, and checkImageUpdate
                    // then swaps in the real image later in the same frame.
                    if (getSecondaryTexture() == null) {
                        try {
                            Bitmap src = BitmapFactory.decodeResource(context.getResources(), R.raw.black);
                            setSecondaryTexture(new i("image", src));
                            getSecondaryTexture().a(d.d_2.CLAMP);
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }


                    // The old video-shader materials are removed, and createMaterials builds
                    // image-shader ones in their place.
                    if (materials != null) {
                        for (b b : materials)
                            removeMaterial(b);
                    }

                    createMaterials();
                }


                this.setImageTextureDirty();
                this.setModelDirty();
                break;

            case VIDEO:
            case LIVE_STREAM:

                // A last source of LIVE_STREAM also counts as a change here, while the image
                // branch treats VIDEO and LIVE_STREAM alike.
                if (lastSource != null && lastSource.getType() != SOURCE_TYPE.VIDEO) {

                    Log.i("changex", "图片切换成视频");

                    if (getSecondaryTexture() != null) {
                        for (b b : materials)
                            b.b(getSecondaryTexture());

                    }

                    // updateVideo runs before createMaterials so that the main texture already
                    // exists when the new materials bind it.
                    this.updateVideo();

                    if (this.materials != null) {
                        for (b b : materials)
                            removeMaterial(b);
                    }
                    createMaterials();

                } else {

                    this.updateVideo();

                }
                // Until the player reports prepared, every sphere shows this single placeholder,
                // created once and then reused. showVideoView later restores materials[i].
                if (material == null) {

                    material = new b();
                    material.a(0);

                }
                for (int i = 0; i < spheres.length; i++) {
                    spheres[i].setMaterial(material);
                }
                this.setModelDirty();

                break;

            default:
                break;
        }
    }

    /**
     * Puts each sphere's own shader material back in place, undoing the shared placeholder from
     * setSource.
     */
    public void showVideoView() {


        for (int i = 0; i < spheres.length; i++) {
            FishEyeSphere sphere = spheres[i];
            sphere.setMaterial(materials[i]);
        }

    }

    /**
     * Has an effect only for video kinds. The main texture is created if missing. When the player
     * offers no Surface, one is wrapped around getTexture().f(), if that is not null, before the
     * data source is set and the listener is told.
     */
    public void updateVideo() {
        Log.i("changex", "updateVideo");
        ISource mSource = sourceManager.getCurrentSource();
        if (mSource.getType() == SOURCE_TYPE.VIDEO || mSource.getType() == SOURCE_TYPE.LIVE_STREAM) {
            playerDelegate.getPlayer().initPlayer();
            Surface surface = playerDelegate.getPlayer().getSurface();
            if (getTexture() == null) {
                setTexture(new h("movie", surfacePlayer));
                getTexture().a(d.d_2.CLAMP);
            }
            if (surface == null && getTexture().f() != null)
                surface = new Surface(getTexture().f());

            playerDelegate.getPlayer().setSurface(surface);
            playerDelegate.getPlayer().setDataSource((String) mSource.getData());
            if (loadSourceListener != null) loadSourceListener.updateSourceFinish(mSource.getType());
        }

    }


}
