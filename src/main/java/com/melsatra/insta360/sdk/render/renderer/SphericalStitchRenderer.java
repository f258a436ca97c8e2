/*
 * Renders a spherical panorama from the current source, giving each lens in the source's texture
 * description its own FishEyeSphere and material under the shared holder. Images and bitmaps are
 * drawn from the secondary texture, and video and live streams from a StreamingTexture fed by the
 * surface player. Requests are recorded as flags and applied at the start of each onRender in a
 * fixed order: camera, source, image, lens, then video view. When finger mode is off, the head
 * tracker drives the view and the gesture controller is reset; when it is on, the head tracker is
 * reset. The constructor must register a source before initScene, which builds spheres, then
 * materials, then attaches them and prepares the player.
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
import com.melsatra.insta360.sdk.render.ext3d.shaders.StitchFragmentShader;
import com.melsatra.insta360.sdk.render.player.PlayerDelegate;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.source.ISource;
import com.melsatra.insta360.sdk.render.source.ImageSource;
import com.melsatra.insta360.sdk.render.util.DebugLog;
import com.melsatra.insta360.sdk.render.vo.LensVO;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.shaders.VertexShader;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.ISurfacePlayer;
import org.rajawali3d.materials.textures.StreamingTexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.surface.IRajawaliSurface;

public class SphericalStitchRenderer extends PanoramaSideBySideRenderer implements IPanoControllable {

    private static final String TAG = SphericalStitchRenderer.class.getSimpleName();
    /**
     * Both tags are class simple names and serve as the keys under which the constructor registers
     * the two controllers; every later lookup must use the same constants.
     */
    private final static String headTrackerTag = PanoHeadTrackerController.class.getSimpleName();
    private final static String gestureTag = GestureController.class.getSimpleName();

    /**
     * Indexed by lens number, and lensMaterials uses the same order: showVideoView pairs
     * spheres[i] with lensMaterials[i], so the two arrays must stay the same length.
     */
    private FishEyeSphere[] spheres;
    private Material[] lensMaterials;
    private IRenderEffectStrategy renderEffectStrategy;
    /**
     * Guarded by synchronizing on the map itself in addController, removeController and
     * getControllerByTag.
     */
    private Map<String, IPanoController> controllers = new HashMap();

    /**
     * The single player instance is shared by the delegate and by every StreamingTexture "movie"
     * this renderer creates.
     */
    private ISurfacePlayer surfacePlayer;

    public SphericalStitchRenderer(Context context, ISource initSource, IRenderEffectStrategy renderEffectStrategy) throws StopRenderException {
        super(context);

        // Rejected before anything else, because almost every later method reads
        // sourceManager.getCurrentSource() and would fail with no source present.
        if (initSource == null) {
            throw new StopRenderException("unsuporrted source");
        }

        sourceManager.addSource(initSource);
        // A null strategy falls back to FishEyeStrategy, so renderEffectStrategy is non-null once
        // the constructor finishes.
        this.renderEffectStrategy = renderEffectStrategy != null ? renderEffectStrategy : new FishEyeStrategy();
        this.setAntiAliasingMode(IRajawaliSurface.ANTI_ALIASING_CONFIG.MULTISAMPLING);
        // Registered through addController so that each controller also receives
        // setRenderer(this).
        this.addController(headTrackerTag, new PanoHeadTrackerController(context));
        this.addController(gestureTag, new GestureController(context));

        this.surfacePlayer = PlayerDelegate.makePlayer(this);
        this.playerDelegate.setPlayer(surfacePlayer);
    }

    public SphericalStitchRenderer(Context context, ISource initSource) throws StopRenderException {
        this(context, initSource, new FishEyeStrategy());
    }

    @Override
    public void onOffsetsChanged(float v, float v1, float v2, float v3, int i, int i1) {

    }

    /**
     * Does not touch the camera. It stores the field of view in offsetY and the camera distance in
     * offsetX, then sets frameDirty so that applyPendingCamera copies them into the camera on the
     * next frame.
     */
    private void configureStrategy() {
        DebugLog.debug(TAG, "onStrategyConfigure");

        this.offsetY = renderEffectStrategy.getFov(isSingle());
        this.offsetX = renderEffectStrategy.getCameraDistance();

        this.frameDirty = true;
    }

    /**
     * Applies the strategy to the camera immediately rather than through frameDirty, because
     * initScene needs the camera set before the scene is built.
     */
    private void applyCameraSettings() {
        this.getCurrentCamera().setFieldOfView(renderEffectStrategy.getFov(isSingle()));
        this.getCurrentCamera().setZ(renderEffectStrategy.getCameraDistance());
    }

    @Override
    public void setRenderEffectStrategy(IRenderEffectStrategy strategy) {
        this.renderEffectStrategy = strategy;
        this.configureStrategy();
        this.applyDefaultOrientation();
    }

    /**
     * The strategy maps the holder's current orientation to a new one. The result therefore
     * depends on whatever orientation the holder already has, not on a fixed default.
     */
    private void applyDefaultOrientation() {
        this.holder.setOrientation(renderEffectStrategy.changeDefaultOrientation(this.holder.getOrientation()));
    }

    /**
     * Spheres must exist before materials, because createLensMaterials reads spheres[i].
     * Orientation is applied before the spheres are added to the holder, and the player's data
     * source is set last.
     */
    @Override
    public void initScene() {
        DebugLog.debug(TAG, "initScene");

        applyCameraSettings();

        super.initScene();

        createSpheres();
        createLensMaterials();

        applyDefaultOrientation();

        for (int i = 0; i < spheres.length; i++) {
            this.holder.addChild(spheres[i]);

        }
        prepareVideoSource();

    }

    /**
     * 重新加载资源
     */
    @Override
    public void reloadSource() {
        // Image types mark the texture for reload on the next frame, while video types call
        // updateVideo right away. Both mark the model dirty. Any other type falls through the
        // switch and nothing happens.
        ISource nSource = sourceManager.getCurrentSource();

        switch (nSource.getType()) {


            case BITMAP:
            case IMAGE:
                this.setImageTextureDirty();
                this.setModelDirty();
                break;

            case VIDEO:
            case LIVE_STREAM:
                this.updateVideo();
                this.setModelDirty();
                break;
        }
    }


    /**
     * 为每个镜头创建半球
     */
    protected void createSpheres() {
        ISource nSource = sourceManager.getCurrentSource();


        // The sphere count equals the lens count of the current source's texture description; a
        // single-lens source gives one sphere.
        spheres = new FishEyeSphere[nSource.getTextureVO().getLensCount()];


        for (int i = 0; i < spheres.length; i++) {
            LensVO lens = nSource.getTextureVO().getLens(i);

            // Each sphere is built with the fixed arguments 800, 100 and 50, plus its own lens.
            FishEyeSphere sphere = new FishEyeSphere(800.0F, 100, 50, lens);

            sphere.setScaleX(-1);
            //半透明
            sphere.setTransparent(true);
            // Each lens is turned half a circle from the previous one: lens 0 at 0 degrees, lens 1
            // at 180, and a third lens at 360, which is the same heading as lens 0.
            sphere.setRotY(i * 180);

            spheres[i] = sphere;
        }
    }

    /**
     * 创建球体的材质
     */
    protected void createLensMaterials() {
        // Precondition: createSpheres has already run for the same source, since spheres[i] is
        // read for every lens index.
        ISource nSource = sourceManager.getCurrentSource();

        lensMaterials = new Material[nSource.getTextureVO().getLensCount()];
        for (int i = 0; i < lensMaterials.length; i++) {
            FishEyeSphere sphereDef = spheres[i];
            // Because i is always below the lens count, i modulo the count is just i here.
            LensVO lensVO = nSource.getTextureVO().getLens(i % nSource.getTextureVO().getLensCount());

            VertexShader vertexShader = new VertexShader(R.raw.simple_vertex_shader);

            StitchFragmentShader fshader = null;
            // The fragment shader is chosen by source type: image and bitmap sources use the image
            // stitch shader, and all other types use the video stitch shader.
            if (nSource.getType() == ISource.SOURCE_TYPE.IMAGE || nSource.getType() == ISource.SOURCE_TYPE.BITMAP) {
                fshader = new StitchFragmentShader(R.raw.stitch_sphere_image_fragment_shader);
            } else {
                fshader = new StitchFragmentShader(R.raw.stitch_sphere_video_fragment_shader);
            }

            vertexShader.a(false);

            fshader.a(false);
            Log.i("fa", "lens" + lensVO.toString());
            // The blend angle is the lens's used horizontal angle minus 180; for example, a lens
            // using 210 degrees gives 30.
            fshader.a("uBlendAngle", lensVO.horizontalAngleUsed - 180);


            Material lensMaterial = null;
            // Only the material at index 1 is built from the stitch shaders. Every other index
            // gets a default Material, so with two lenses only the second sphere uses the blend
            // shader.
            if (i == 1) {

                lensMaterial = new Material(vertexShader, fshader);

            } else {
                lensMaterial = new Material();
            }

            // Image sources bind the secondary texture and video sources the primary one. Each
            // texture is created on first need, and because the same texture is reused, every lens
            // shares one texture.
            try {
                if (nSource.getType() == ISource.SOURCE_TYPE.IMAGE || nSource.getType() == ISource.SOURCE_TYPE.BITMAP) {
                    if (getSecondaryTexture() == null) {
                        createSourceTexture();
                    }
                    lensMaterial.a(getSecondaryTexture());
                } else {
                    if (getTexture() == null) {
                        createSourceTexture();
                    }
                    lensMaterial.a(getTexture());
                }


            } catch (ATexture.TextureException e) {
                // A TextureException is only printed; the material is still stored and assigned to
                // its sphere.
                e.printStackTrace();
            }

            lensMaterial.a(0.0F);

            sphereDef.setMaterial(lensMaterial);


            lensMaterials[i] = lensMaterial;
        }


    }

    @Override
    public void setFinger(boolean value) {
        super.setFinger(value);
    }

    @Override
    public void setSingle(boolean value) {
        super.setSingle(value);
    }

    @Override
    public boolean isSingle() {
        return super.isSingle();
    }

    /**
     * 准备播放器的数据源
     */
    private void prepareVideoSource() {
        // Has no effect for image or bitmap sources. For video, any running playback is stopped
        // before the data source changes. The source data is cast to String, so video sources must
        // carry a String.
        ISource nSource = sourceManager.getCurrentSource();
        if (nSource.getType() == ISource.SOURCE_TYPE.VIDEO || nSource.getType() == ISource.SOURCE_TYPE.LIVE_STREAM) {
            if (playerDelegate.isPlaying()) {
                playerDelegate.stop();
            }

            playerDelegate.getPlayer().setDataSource((String) sourceManager.getCurrentSource().getData());


        }
    }

    /**
     * 创建资源贴图
     */
    protected void createSourceTexture() {
        // Returns nothing; callers read the new texture back through getTexture or
        // getSecondaryTexture. An unknown type throws StopRenderException, which is caught and
        // printed here, so in that case the textures stay as they were.
        try {

            ISource nSource = sourceManager.getCurrentSource();
            switch (nSource.getType()) {

                case BITMAP: {
                    // Bitmap sources hold the Bitmap itself as their data, while image sources
                    // load it through getBitmapByUrl below.
                    Bitmap bitmap = (Bitmap) nSource.getData();
                    setSecondaryTexture(new Texture("image", bitmap));
                    break;
                }
                case IMAGE: {
                    ImageSource imageSource = (ImageSource) nSource;
                    Bitmap bitmap = imageSource.getBitmapByUrl(this.context);


                    setSecondaryTexture(new Texture("image", bitmap));
                    break;
                }


                case VIDEO:
                case LIVE_STREAM: {
                    setTexture(new StreamingTexture("movie", this.surfacePlayer));
                    break;
                }


                default: {
                    throw new StopRenderException("unknown source type!");

                }
            }


        } catch (StopRenderException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRender(long ellapsedRealtime, double deltaTime) {
        // Order matters: applyPendingSource can set the image and model flags, and those are
        // handled by applyPendingImage and applyPendingLens later in the same frame rather than
        // one frame later.
        applyPendingCamera();
        applyPendingSource();
        applyPendingImage();
        applyPendingLens();
        applyPendingVideoView();



        //判定应该哪种模式
        if (!this.isFinger()) {
            // Each frame has exactly one active mode: the head tracker updates and the gesture
            // controller is reset, or, in finger mode, the head tracker is reset.
            if (getControllerByTag(headTrackerTag) != null)
                getControllerByTag(headTrackerTag).update();
            if (getControllerByTag(gestureTag) != null) {
                getControllerByTag(gestureTag).reset();
            }
        } else {
            if (getControllerByTag(headTrackerTag) != null) {
                getControllerByTag(headTrackerTag).reset();
            }

        }


        // Guarded by isPlaying, so the primary texture is touched only during playback; by then
        // updateVideo or createSourceTexture has created it for video sources.
        if (playerDelegate != null && playerDelegate.isPlaying()) {
            getTexture().g();
        }

        super.onRender(ellapsedRealtime, deltaTime);
    }

    private void applyPendingVideoView() {
        // playerPrepared is consumed once: the spheres switch from the placeholder material set in
        // setSource back to their lens materials.
        if (playerPrepared) {
            showVideoView();
            playerPrepared = false;
        }
    }

    private void applyPendingSource() {
        // renderReady is set by setSourceDirty, so the source switch itself always runs inside
        // onRender.
        if (renderReady) {
            setSource();
            renderReady = false;
        }
    }


    private void applyPendingCamera() {
        if (frameDirty) {
            // offsetX feeds the camera Z distance and offsetY feeds the field of view, matching
            // how configureStrategy filled them.
            this.getCurrentCamera().setZ(this.offsetX);
            this.getCurrentCamera().setFieldOfView(this.offsetY);
            frameDirty = false;
        }
    }

    private void applyPendingLens() {
        ISource nSource = sourceManager.getCurrentSource();

        // If the texture description is null, modelDirty stays set and the update is retried every
        // frame. getLens(i) must be valid for every sphere index, so the source needs at least as
        // many lenses as there are spheres.
        if (this.modelDirty&&nSource.getTextureVO() != null) {
            for (int i = 0; i < spheres.length; i++) {
                spheres[i].updateLens(nSource.getTextureVO().getLens(i));
            }
            this.modelDirty = false;

            if (this.loadSourceListener != null) {
                this.loadSourceListener.updateOffsetFinish(nSource.getType());
            }
        }
    }

    private void applyPendingImage() {
        ISource nSource = sourceManager.getCurrentSource();

        if (this.imageTextureDirty) {
            // This early return leaves imageTextureDirty set, so a non-image source or empty data
            // is checked again on every frame until an image source arrives.
            if (!(nSource.getType() == ISource.SOURCE_TYPE.IMAGE || nSource.getType() == ISource.SOURCE_TYPE.BITMAP) || nSource.getData().equals("")) {
                return;
            }

            Bitmap bitmap = nSource.getType() == ISource.SOURCE_TYPE.IMAGE ? ((ImageSource) nSource).getBitmapByUrl(this.context) : (Bitmap) nSource.getData();
            if (this.getSecondaryTexture() != null) {
                // The texture is replaced when its stored bitmap is missing or when width or
                // height differ; in that case the old texture goes through b() on every material
                // and d() on the texture manager, and its bitmap is recycled if still live.
                // Otherwise the existing texture takes the new bitmap in place.
                if (bitmap.getWidth() != getSecondaryTexture().k() || getSecondaryTexture().f() == null
                        || bitmap.getHeight() != getSecondaryTexture().f().getHeight()) {
                    for (Material lensMaterial : lensMaterials) {
                        lensMaterial.b(getSecondaryTexture());
                    }
                    this.getTextureManager().d(getSecondaryTexture());


                    if (this.getSecondaryTexture().f() != null) {
                        if (!this.getSecondaryTexture().f().isRecycled()) {
                            this.getSecondaryTexture().f().recycle();
                        }
                        this.getSecondaryTexture().a((Bitmap) null);
                    }
                    this.setSecondaryTexture(new Texture("image", bitmap));
                    for (Material lensMaterial : lensMaterials) {
                        // Failures are swallowed per material, so one material that rejects the
                        // texture does not stop the rest.
                        try {
                            lensMaterial.a(getSecondaryTexture());
                        } catch (Exception e) {

                        }
                    }

                } else {
                    // This branch runs only when f() returned a bitmap, so the log can read its
                    // size. The old bitmap is captured before a(bitmap) and recycled only after
                    // c().
                    Bitmap currentBitmap = this.getSecondaryTexture().f();
                    Log.i("", "lastBitmap.w:" + currentBitmap.getWidth() + " lastBitmap.h:" + currentBitmap.getHeight());
                    this.getSecondaryTexture().a(bitmap);
                    try {

                        this.getSecondaryTexture().c();
                    } catch (ATexture.TextureException e) {
                        e.printStackTrace();
                    }


                    if (currentBitmap != null) {
                        currentBitmap.recycle();
                    }
                }
            }
            // Cleared and reported even when no secondary texture existed and nothing was
            // replaced.
            this.imageTextureDirty = false;

            if (this.loadSourceListener != null) {
                this.loadSourceListener.updateSourceFinish(nSource.getType());
            }
        }
    }


    /**
     * 触屏事件
     */
    @Override
    public void onTouchEvent(MotionEvent event) {
        System.out.println("on touch");
        // Both branches forward to the gesture controller; they differ only in the boolean, which
        // carries the finger-mode state.
        if (!(isFinger())) {
            if (getControllerByTag(gestureTag) != null) {
                getControllerByTag(gestureTag).onTouch(event, false);
            }

        } else {
            if (getControllerByTag(gestureTag) != null) {
                getControllerByTag(gestureTag).onTouch(event, true);
            }
        }
    }

    @Override
    public void onRenderSurfaceDestroyed(SurfaceTexture surface) {
        super.onRenderSurfaceDestroyed(surface);

        Log.i(TAG, "onRenderSurfaceDestroyed");

    }

    @Override
    public void onRenderSurfaceCreated(EGLConfig config, GL10 gl, int width, int height) {
        super.onRenderSurfaceCreated(config, gl, width, height);
        Log.i(TAG, "onRenderSurfaceCreated width:" + width + " height:" + height);

    }

    @Override
    public void onRenderSurfaceSizeChanged(GL10 gl, int width, int height) {
        // Rendering is stopped before the base class handles the new size. setModelDirty then
        // makes the spheres take their lenses again on the next frame that runs.
        this.stopRendering();


        super.onRenderSurfaceSizeChanged(gl, width, height);
        Log.i(TAG, "onRenderSurfaceSizeChanged width:" + width + " height:" + height + "  code:" + gl.hashCode());
        this.setModelDirty();
    }

    @Override
    public void onRenderFrame(GL10 gl) {
        super.onRenderFrame(gl);
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        // The head tracker is paused before the base class pauses.
        if (getControllerByTag(headTrackerTag) != null) {
            getControllerByTag(headTrackerTag).onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        // Only the head tracker is resumed here; the base class's onResume is not called.
        if (getControllerByTag(headTrackerTag) != null) {
            getControllerByTag(headTrackerTag).onResume();
        }
    }

    @Override
    public void resume() {
        Log.i(TAG, "resume");
        // Unlike onResume and onPause, these act on the surface view held by surfaceView and leave
        // the controllers alone.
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

        // Rendering stops before the head tracker is destroyed; the gesture controller is not
        // notified.
        this.stopRendering();
        if (getControllerByTag(headTrackerTag) != null) {
            getControllerByTag(headTrackerTag).onDestroy();
        }
    }


    @Override
    public PlayerDelegate getPlayerDelegate() {
        return this.playerDelegate;
    }


    @Override
    public void removeController(String tag) {
        // A null tag or an unknown tag is ignored. Otherwise the controller loses its renderer
        // link before it leaves the map.
        if (tag == null || controllers.get(tag) == null) {
            return;
        }


        synchronized (controllers) {
            controllers.get(tag).setRenderer(null);
            controllers.remove(tag);
        }
    }

    @Override
    public void addController(String key, IPanoController controller) {
        // Null keys or controllers are ignored. An existing entry under the same key is
        // overwritten without setRenderer(null) being called on it.
        if (key == null || controller == null) {
            return;
        }
        synchronized (controllers) {
            controllers.put(key, controller);
            controller.setRenderer(this);
        }
    }

    @Override
    public IPanoController getControllerByTag(String tag) {
        if (tag != null) {
            synchronized (controllers) {
                return controllers.get(tag);
            }
        }
        return null;
    }

    @Override
    public boolean isFinger() {
        return super.isFinger();
    }

    @Override
    public void setSourceDirty() {
        // Only raises a flag; the switch itself happens in setSource during the next onRender.
        this.renderReady = true;
    }

    /**
     * newSource holds the previous source from getLastSource and nSource the one to show; the
     * switch branches on the pair.
     */
    public synchronized void setSource() {
        ISource newSource = sourceManager.getLastSource();
        ISource nSource = sourceManager.getCurrentSource();
        switch (nSource.getType()) {


            case BITMAP:
            case IMAGE:

                // A previous VIDEO or LIVE_STREAM source triggers this teardown.
                if (newSource != null && (newSource.getType() == ISource.SOURCE_TYPE.VIDEO || newSource.getType() == ISource.SOURCE_TYPE.LIVE_STREAM)) {  //视频切换成图片啦
                    Log.i("changex", "视频切换成图片");


                    // When leaving video, the player is destroyed, the primary texture goes
                    // through b() on each material, and a black placeholder bitmap is decoded if
                    // no secondary texture exists. The materials are then removed and rebuilt, so
                    // the image shader and secondary texture are used.
                    if (playerDelegate.getPlayer() != null) {
                        playerDelegate.getPlayer().destroy();
                    }


                    if (getTexture() != null) {
                        for (Material lensMaterial : lensMaterials) {
                            lensMaterial.b(getTexture());
                        }
                    }
                    if (getSecondaryTexture() == null) {
                        try {
                            Bitmap b;
                            b = BitmapFactory.decodeResource(context.getResources(), R.raw.black);
                            setSecondaryTexture(new Texture("image", b));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    if (lensMaterials != null) {
                        for (Material material : lensMaterials) {
                            this.removeMaterial(material);
                        }
                    }
                    createLensMaterials();

                }
                // The image and model flags are raised for every switch to an image, so the bitmap
                // and lenses reload in the same onRender.
                this.setImageTextureDirty();
                this.setModelDirty();
                break;

            case VIDEO:
            case LIVE_STREAM:

                // Any previous source that is not VIDEO takes the rebuild path, including a
                // LIVE_STREAM, an IMAGE or a BITMAP; a previous VIDEO, or no previous source, only
                // reloads the player.
                if (newSource != null && newSource.getType() != ISource.SOURCE_TYPE.VIDEO) {// 图片切换成视频啦
                    Log.i("changex", "图片切换成视频");
                    if (getSecondaryTexture() != null) {
                        for (Material lensMaterial : lensMaterials) {
                            lensMaterial.b(getSecondaryTexture());
                        }
                    }

                    this.updateVideo();
                    if (lensMaterials != null) {
                        for (Material material : lensMaterials) {
                            this.removeMaterial(material);
                        }
                    }
                    createLensMaterials();


                } else {
                    this.updateVideo();
                }


                // A single plain placeholder material is created once and reused. All spheres show
                // it until applyPendingVideoView restores the lens materials after the player is
                // prepared.
                if (this.material == null) {
                    material = new Material();
                    material.a(0);
                }
                for (int i = 0; i < this.spheres.length; i++) {
                    spheres[i].setMaterial(material);
                }


                this.setModelDirty();
                break;
        }
    }

    public void showVideoView() {
        // Requires lensMaterials to have at least as many entries as spheres, which holds when
        // both were built from the same lens count.
        for (int i = 0; i < this.spheres.length; i++) {
            spheres[i].setMaterial(lensMaterials[i]);
        }
    }

    public void updateVideo() {
        Log.i("changex", "updateVideo");
        ISource dataSource = sourceManager.getCurrentSource();
        // Does nothing for image types. For video, the player is reinitialised, a streaming
        // texture is created if missing, and the player's own surface is used or else one is built
        // from the texture's f().
        if (dataSource.getType() == ISource.SOURCE_TYPE.VIDEO || dataSource.getType() == ISource.SOURCE_TYPE.LIVE_STREAM) {


            // 重置
            this.playerDelegate.getPlayer().initPlayer();
            Surface surface = this.playerDelegate.getPlayer().getSurface();
            if (getTexture() == null) {
                setTexture(new StreamingTexture("movie", surfacePlayer));
            }
            if (surface == null && getTexture().f() != null) {
                surface = new Surface(getTexture().f());
            }
            this.playerDelegate.getPlayer().setSurface(surface);
            // Source data is cast to String here too, and the listener is told the source finished
            // even though playback has not started.
            this.playerDelegate.getPlayer().setDataSource((String) dataSource.getData());
            if (this.loadSourceListener != null) {
                this.loadSourceListener.updateSourceFinish(dataSource.getType());
            }
        }
    }

}
