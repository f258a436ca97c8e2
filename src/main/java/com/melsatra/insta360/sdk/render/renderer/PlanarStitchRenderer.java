/*
 * Renders fisheye images, bitmaps, video or live streams as a flat horizontal strip of stitched
 * planes, with one plane per lens plus a repeat of the first lens. The constructor registers the
 * source and player and sizes the plane array. initScene then builds the planes, then the
 * materials that index them, and passes the video path to the player. Requested changes are kept
 * as flags (source, image, model, player prepared) and applied at the start of each onRender.
 * setSource swaps shaders and textures when the source switches between still and video kinds.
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
import com.melsatra.insta360.sdk.render.exception.StopRenderException;
import com.melsatra.insta360.sdk.render.ext3d.geometry.FishEyeStitchPlane;
import com.melsatra.insta360.sdk.render.ext3d.shaders.FragmentShader;
import com.melsatra.insta360.sdk.render.player.PlayerDelegate;
import com.melsatra.insta360.sdk.render.source.ISource;
import com.melsatra.insta360.sdk.render.source.ImageSource;
import com.melsatra.insta360.sdk.render.util.DebugLog;
import com.melsatra.insta360.sdk.render.vo.FishEyeTextureVO;
import com.melsatra.insta360.sdk.render.vo.LensVO;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.shaders.VertexShader;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.ISurfacePlayer;
import org.rajawali3d.materials.textures.h;
import org.rajawali3d.materials.textures.i;
import org.rajawali3d.surface.IRajawaliSurface;

public class PlanarStitchRenderer extends PanoramaRenderer {

    private static final String TAG = PlanarStitchRenderer.class.getSimpleName();
    /**
     * Holds lensCount + 1 planes, laid out left to right; plane i shows lens i % lensCount, so the
     * last plane repeats lens 0.
     */
    private FishEyeStitchPlane[] planes;
    /**
     * Kept parallel to planes: lensMaterials[i] belongs to planes[i], and showVideoView depends on
     * the two arrays having the same length.
     */
    private Material[] lensMaterials;
    private ISurfacePlayer surfacePlayer;

    /**
     * 渲染视频和图片
     * @param source
     */
    public PlanarStitchRenderer(Context context, ISource source) throws StopRenderException {
        super(context);

        // A null source is rejected before anything reads its texture description, which the plane
        // array size below depends on.
        if (source == null) {
            throw new StopRenderException("unsuporrted file");
        }

        setAntiAliasingMode(IRajawaliSurface.ANTI_ALIASING_CONFIG.MULTISAMPLING);

        sourceManager.addSource(source);

        surfacePlayer = PlayerDelegate.makePlayer(this);
        playerDelegate.setPlayer(surfacePlayer);

        // With two lenses this gives three planes, for lenses 0, 1 and 0.
        planes = new FishEyeStitchPlane[sourceManager.getCurrentSource().getTextureVO().getLensCount() + 1];
    }

    /**
     * Touch mode, single-lens mode and wallpaper offsets do not apply to this flat layout, so
     * these overrides do nothing or report false.
     */
    @Override
    public void setFinger(boolean b) {

    }

    @Override
    public boolean isFinger() {
        return false;
    }

    @Override
    public boolean isSingle() {
        return false;
    }

    @Override
    public void onOffsetsChanged(float v, float v1, float v2, float v3, int i, int i1) {

    }

    /** 初始化 */
    @Override
    public void initScene() {

        DebugLog.log(TAG, "initScene");
        super.initScene();

        // Planes must exist before createMaterials runs, because each material is attached to
        // planes[i] by index.
        createPlanes();
        createMaterials();

        for (int i = 0; i < planes.length; i++) {
            holder.addChild(planes[i]);
        }

        // For video and live sources this passes the path to the player; for still sources it does
        // nothing.
        prepareVideoSource();
    }

    /** 设置窗口 */
    @Override
    public void setViewPort(int width, int height) {
        super.setViewPort(width, height);
    }

    protected void createPlanes() {

        // Set only while building plane 0 and then used as the left edge for every later plane.
        double lastOffset=0;


        FishEyeTextureVO textureVO = sourceManager.getCurrentSource().getTextureVO();
        for (int i = 0; i < planes.length; i++) {

            LensVO lensVO = textureVO.getLens(i % textureVO.getLensCount());
            FishEyeStitchPlane plane = new FishEyeStitchPlane(lensVO, projectionMode, 100, 50);
            System.out.println("plane:" + plane.getWidth() + ";" + plane.getHeight());

            // The first plane's position comes from its lens angle: with horizontalAngleUsed 200,
            // width 10 and projectionMode 0, lx = -(110 * 10 / 200) = -5.5 and lastOffset = -5.5 +
            // 5 = -0.5.
            if(i==0){
                float sw = plane.getWidth();
                float lx = -(lensVO.horizontalAngleUsed-90)* sw/lensVO.horizontalAngleUsed;
                lx-=projectionMode;
                lastOffset = lx+ sw /2f;
            }


            // each plane is shifted by the width that covers 180 degrees of its lens
            double baseOffset = 180.0f* plane.getWidth()/ lensVO.horizontalAngleUsed;

            // Continuing the example, baseOffset = 180 * 10 / 200 = 9, so three planes sit at
            // -0.5, 8.5 and 17.5.
            double offsetX = lastOffset+(i*baseOffset);
            System.out.println("offsetx:"+offsetX);

            plane.setX(offsetX);

            plane.setTransparent(true);
            planes[i] = plane;
        }

    }

    protected void createMaterials() {
        ISource source = sourceManager.getCurrentSource();
        // Sized from the lens count in the same way as planes, so both arrays stay the same
        // length.
        lensMaterials = new Material[source.getTextureVO().getLensCount() + 1];
        for (int i = 0; i < lensMaterials.length; i++) {

            FishEyeStitchPlane plane = planes[i];
            LensVO lens =source.getTextureVO().getLens(i % source.getTextureVO().getLensCount());

            VertexShader vertexShader= new VertexShader(R.raw.simple_vertex_shader);
            FragmentShader fragmentShader;

            // Still sources and video sources use different fragment shaders; setSource rebuilds
            // these materials when the source kind changes.
            if (source.getType() == ISource.SOURCE_TYPE.IMAGE || source.getType() == ISource.SOURCE_TYPE.BITMAP) {
                fragmentShader = new FragmentShader(R.raw.stitch_plane_image_fragment_shader);
            } else {
                fragmentShader = new FragmentShader(R.raw.stitch_plane_video_fragment_shader);

            }

            vertexShader.a(false);
            fragmentShader.a(false);

            fragmentShader.a("uWidth",plane.getWidth());
            // Passes how far the lens coverage exceeds 180 degrees; a 200 degree lens gives a
            // blend angle of 20.
            fragmentShader.a("uBlendAngle",lens.horizontalAngleUsed-180);

            Material material = new Material( vertexShader,fragmentShader);
            try {
                // Still sources bind the secondary texture and video sources bind the main
                // texture. Each is loaded the first time it is needed, so every material after the
                // first reuses the same texture.
                if (source.getType() == ISource.SOURCE_TYPE.IMAGE || source.getType() == ISource.SOURCE_TYPE.BITMAP) {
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
            } catch (ATexture.TextureException e) {
                e.printStackTrace();
            }
            material.a(0f);
            plane.setMaterial(material);
            lensMaterials[i] = material;
        }
    }

    /** 准备播放器 */
    private void prepareVideoSource() {
        ISource source = sourceManager.getCurrentSource();

        if (source.getType() == ISource.SOURCE_TYPE.VIDEO || source.getType() == ISource.SOURCE_TYPE.LIVE_STREAM) {
            if(playerDelegate.isPlaying()){
                playerDelegate.stop();
            }
            playerDelegate.getPlayer().setDataSource((String) sourceManager.getCurrentSource().getData());
        }
    }

    /** 加载资源 */
    protected void loadSourceTexture() {
        // An unknown source type is only logged, so no texture is set and the material setup that
        // follows finds none.
        try {
            ISource source = sourceManager.getCurrentSource();
            switch (source.getType()) {
                case IMAGE:
                    // IMAGE sources decode their bitmap from the source's URL, while BITMAP
                    // sources already carry a Bitmap as their data.
                    Bitmap bitmap = ((ImageSource) source).getBitmapByUrl(context);
                    setSecondaryTexture(new i("image",bitmap));
                    break;
                case VIDEO:
                case LIVE_STREAM:
                    setTexture(new h("movie", surfacePlayer));
                    break;
                case BITMAP:
                    Bitmap bitmap0 = (Bitmap) source.getData();
                    setSecondaryTexture(new i("image", bitmap0));
                    break;
                default:
                    throw new StopRenderException("unknown source type!");
            }

        } catch (StopRenderException e) {
            e.printStackTrace();
        }

    }

    /** 绘图 */
    @Override
    public void onRender(final long ellapsedRealtime, final double deltaTime) {
        // Order matters: setSource sets the image and model flags, so applying the source first
        // lets the new image and lens settings take effect in the same frame.
        applyPendingSource();
        applyPendingImage();
        applyPendingLens();
        applyPendingVideoView();
        // The texture call runs only while the player is playing, and only video sources create
        // that texture.
        if (playerDelegate != null && playerDelegate.isPlaying()) {
            getTexture().g();
        }

        super.onRender(ellapsedRealtime, deltaTime);

    }

    private void applyPendingVideoView() {
        // Set elsewhere once the player is ready; it puts the lens materials back in place of the
        // placeholder material that setSource gave every plane for video.
        if (playerPrepared) {
            showVideoView();
            playerPrepared = false;
        }
    }

    private void applyPendingSource() {
        if (sourceDirty) {
            setSource();
            sourceDirty = false;
        }
    }

    /** 应用改变的镜头参数 */
    private void applyPendingLens() {
        ISource source = sourceManager.getCurrentSource();
        FishEyeTextureVO textureVO = source.getTextureVO();
        // Runs only when the model flag is set and a texture description exists. It pushes the
        // current lens settings onto each plane with the same i % lensCount mapping that
        // createPlanes uses.
        if ((modelDirty) && textureVO != null) {
            for (int i = 0; i < planes.length; i++) {
                LensVO lens = textureVO.getLens(i % textureVO.getLensCount());
                planes[i].updateLens(lens);
            }
            modelDirty = false;
            if (loadSourceListener != null) {
                loadSourceListener.updateOffsetFinish(source.getType());
            }
        }
    }

    /** 应用切换后的图片 */
    private void applyPendingImage() {
        ISource sources = sourceManager.getCurrentSource();
        // Only still sources are handled here; for video sources the flag stays set until a still
        // source is current.
        if (imageTextureDirty && (sources.getType() == ISource.SOURCE_TYPE.IMAGE || sources.getType() == ISource.SOURCE_TYPE.BITMAP) && !sources.getData().equals("")) {
            Bitmap oldBitmap;
            Bitmap bitmap = sources.getType() == ISource.SOURCE_TYPE.IMAGE ? ((ImageSource) sources).getBitmapByUrl(context) : (Bitmap) sources.getData();

            if (getSecondaryTexture() != null) {

                // When the new bitmap does not match the current texture, the texture is rebuilt.
                // It is taken off every lens material, its old bitmap is recycled, and a new
                // texture made from the new bitmap is attached to all the materials again.
                if (bitmap.getWidth() != getSecondaryTexture().k() || getSecondaryTexture().f() == null
                        || bitmap.getHeight() != getSecondaryTexture().f().getHeight()) {

                    for (Material material : lensMaterials) {
                        material.b(getSecondaryTexture());
                    }

                    getTextureManager().d(getSecondaryTexture());

                    if (getSecondaryTexture().f() != null) {
                        if (!getSecondaryTexture().f().isRecycled()) {
                            getSecondaryTexture().f().recycle();
                        }
                        getSecondaryTexture().a((Bitmap) null);
                    }

                    setSecondaryTexture(new i("image", bitmap));

                    for (Material material : lensMaterials) {
                        // Errors while attaching the new texture are ignored, so a material that
                        // fails keeps no image texture.
                        try {
                            material.a(getSecondaryTexture());
                        } catch (Exception e) {
                        }
                    }

                } else {
                    // When the size matches, the existing texture object is reused: the new bitmap
                    // goes into it, and the previous bitmap is recycled only after the swap.
                    oldBitmap = getSecondaryTexture().f();
                    Log.i("","lastBitmap.w:"+oldBitmap.getWidth()+" lastBitmap.h:"+ oldBitmap.getHeight());

                    getSecondaryTexture().a(bitmap);
                    try {
                        getSecondaryTexture().c();
                    } catch (ATexture.TextureException e) {
                        e.printStackTrace();
                    }

                    if(oldBitmap!=null) {
                        oldBitmap.recycle();
                    }
                }

            }

            // The flag is cleared and listeners are notified even when there was no secondary
            // texture and nothing was swapped.
            imageTextureDirty = false;
            if (loadSourceListener != null) {
                loadSourceListener.updateSourceFinish(sources.getType());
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

        Log.i(TAG, "onRenderSurfaceCreated");
    }

    @Override
    public void onRenderSurfaceSizeChanged(GL10 gl, int width, int height) {
        // Rendering is stopped before the base class resizes, and the model flag makes the next
        // frame apply the lens settings to the planes again.
        stopRendering();
        super.onRenderSurfaceSizeChanged(gl, width, height);
        Log.i(TAG, "onRenderSurfaceSizeChanged");
        setModelDirty();
    }

    @Override
    public void onTouchEvent(MotionEvent motionEvent) {
        Log.i(TAG, "onTouchEvent");
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        stopRendering();
    }

    @Override
    public PlayerDelegate getPlayerDelegate() {
        return playerDelegate;
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
    }


    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
    }

    @Override
    public void resume() {
        Log.i(TAG, "resume");
        // Pausing and resuming are passed on to the surface view held by the base class; onResume
        // itself only logs.
        surfaceViewRef.get().onResume();

    }

    @Override
    public void pause() {
        Log.i(TAG, "pause");
        surfaceViewRef.get().onPause();

    }

    @Override
    public void setSourceDirty() {
        sourceDirty = true;
    }

    /**
     * Synchronized so that two calls cannot rebuild materials at the same time.
     */
    public synchronized void setSource() {
        ISource lastSource = sourceManager.getLastSource();
        ISource currentSource = sourceManager.getCurrentSource();
        switch (currentSource.getType()) {
            case BITMAP:
            case IMAGE:
                // When moving from video to a still source, the player is destroyed and the movie
                // texture is taken off the materials. A black placeholder image is loaded if there
                // is no image texture yet, and the materials are rebuilt so they use the image
                // shader.
                if (lastSource != null && (lastSource.getType() == ISource.SOURCE_TYPE.VIDEO || lastSource.getType() == ISource.SOURCE_TYPE.LIVE_STREAM)) {
                    Log.i("changex", "视频切换成图片");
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
                            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.raw.black);
                            setSecondaryTexture(new i("image", bitmap));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (lensMaterials != null) {
                        for (Material lensMaterial : lensMaterials) {
                            removeMaterial(lensMaterial);
                        }
                    }
                    createMaterials();
                }
                // The actual bitmap and lens settings are applied on later frames by
                // applyPendingImage and applyPendingLens.
                setImageTextureDirty();
                setModelDirty();
                break;
            case LIVE_STREAM:
            case VIDEO:
                // Only a missing or VIDEO previous source skips the material rebuild; a previous
                // LIVE_STREAM, IMAGE or BITMAP source takes the rebuild branch.
                if (lastSource == null || lastSource.getType() == ISource.SOURCE_TYPE.VIDEO) {
                    updateVideo();
                } else {
                    Log.i("changex", "图片切换成视频");
                    // The image texture is taken off the old materials before the video shader
                    // materials are created by createMaterials.
                    if (getSecondaryTexture() != null) {
                        for (Material lensMaterial : lensMaterials) {
                            lensMaterial.b(getSecondaryTexture());
                        }
                    }

                    updateVideo();

                    if (lensMaterials != null) {
                        for (Material lensMaterial : lensMaterials) {
                            removeMaterial(lensMaterial);
                        }
                    }
                    createMaterials();
                }

                // Until the player reports it is ready, every plane shares this one placeholder
                // material; applyPendingVideoView later restores the lens materials.
                if (material == null) {
                    material = new Material();
                    material.a(0);
                }
                for (int i = 0; i < planes.length; i++) {
                    planes[i].setMaterial(material);
                }
                setModelDirty();
                break;
        }
    }

    public void showVideoView() {
        for (int i = 0; i < planes.length; i++) {
            planes[i].setMaterial(lensMaterials[i]);
        }
    }

    @Override
    public void reloadSource() {

        ISource source = sourceManager.getCurrentSource();
        switch (source.getType()) {
            case BITMAP:
            case IMAGE:
                setImageTextureDirty();
                setModelDirty();
                break;
            case LIVE_STREAM:
            case VIDEO:
                updateVideo();
                setModelDirty();
                break;
        }
    }

    public void updateVideo() {
        Log.i("changex", "updateVideo");
        ISource source = sourceManager.getCurrentSource();
        if (source.getType() == ISource.SOURCE_TYPE.VIDEO || source.getType() == ISource.SOURCE_TYPE.LIVE_STREAM) {
            // The player's own surface is preferred. If it has none, a Surface is built from the
            // movie texture, which is created here if it is still missing.
            playerDelegate.getPlayer().initPlayer();
            Surface surface = playerDelegate.getPlayer().getSurface();
            if (getTexture() == null) {
                setTexture(new h("movie", surfacePlayer));
            }

            if (surface == null && getTexture().f() != null) {
                surface = new Surface(getTexture().f());
            }

            playerDelegate.getPlayer().setSurface(surface);
            // The data of a video or live source is treated as a path string here and in
            // prepareVideoSource.
            playerDelegate.getPlayer().setDataSource((String) source.getData());

            if (loadSourceListener != null) {
                loadSourceListener.updateSourceFinish(source.getType());
            }
        }
    }

}
