/*
 * Abstract renderer base built on b, parallel to the other panorama renderers but with its own
 * view setup. initScene creates a new c instance, configures it from projectionMode, passes it to
 * the scene and adds a holder Object3D, without calling super.initScene(). Each instance owns a
 * PlayerDelegate and a SourceManager created in the constructor. Camera orientation, single mode,
 * touch and destroy do nothing here. The surface callbacks and getCurrentCamera only defer to the
 * superclass, so subclasses can override them.
 */
package com.melsatra.insta360.sdk.render.renderer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.melsatra.insta360.sdk.render.player.PlayerDelegate;
import com.melsatra.insta360.sdk.render.player.PlayerHost;
import com.melsatra.insta360.sdk.render.source.ISourceControllable;
import com.melsatra.insta360.sdk.render.source.OnLoadSourceListener;
import com.melsatra.insta360.sdk.render.source.SourceManager;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

import javax.microedition.khronos.opengles.GL10;

import org.rajawali3d.Object3D;
import org.rajawali3d.cameras.Camera;
import org.rajawali3d.cameras.c;
import org.rajawali3d.materials.textures.h;
import org.rajawali3d.materials.textures.i;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.renderer.b;

public abstract class PanoramaRenderer extends b implements PlayerHost, IPanoRenderer, ISourceControllable {

    ///////// Player
    protected PlayerDelegate playerDelegate;
    protected SourceManager sourceManager;
    ///////// Rajawali

    protected OnLoadSourceListener loadSourceListener;
    protected WeakReference<GLSurfaceView> surfaceView;
    /**
     * Drives both setProjectionMatrix arguments in initScene. With the default 2, the call
     * receives 4 and 2. A change affects only what initScene builds after it.
     */
    protected int projectionMode = 2;
    /**
     * Both textures sit behind soft references, so the getters may return null after a set once
     * the memory is reclaimed.
     */
    private SoftReference<h> texture;
    private SoftReference<i> secondaryTexture;
    /**
     * Set by setModelDirty and setImageTextureDirty. This class neither reads nor clears either
     * flag.
     */
    protected boolean modelDirty = false;
    protected boolean imageTextureDirty = false;
    protected boolean renderReady = false;
    /**
     * Turns true in onPlayerPrepareOK and stays true; nothing in this class resets it.
     */
    protected boolean playerPrepared = false;

    protected h getTexture() {
        return texture != null && texture.get() != null ? texture.get() : null;
    }

    protected void setTexture(h texture) {
        this.texture = new SoftReference<h>(texture);
    }

    protected i getSecondaryTexture() {
        return secondaryTexture != null && secondaryTexture.get() != null ? secondaryTexture.get() : null;
    }

    protected void setSecondaryTexture(i secondaryTexture) {
        this.secondaryTexture = new SoftReference<i>(secondaryTexture);
    }

    protected org.rajawali3d.materials.b material = null;
    protected Object3D holder;

    @Override
    public void setOnLoadSourceLinstener(OnLoadSourceListener loadSourceListener) {
        this.loadSourceListener = loadSourceListener;
    }

    @Override
    public void setSurfaceView(GLSurfaceView surfaceView) {
        this.surfaceView = new WeakReference<GLSurfaceView>(surfaceView);
    }

    @Override
    public Object3D getHolder() {
        return holder;
    }

    public PanoramaRenderer(Context context) {
        super(context);

        playerDelegate = new PlayerDelegate();
        sourceManager = new SourceManager(this);
    }

    /**
     * Same setup as the one-argument constructor; registerForResources is only passed on to the
     * superclass.
     */
    public PanoramaRenderer(Context context, boolean registerForResources) {
        super(context, registerForResources);
        playerDelegate = new PlayerDelegate();
        sourceManager = new SourceManager(this);
    }

    @Override
    protected void initScene() {
        final org.rajawali3d.scene.b currentScene = getCurrentScene();

        // The far and near planes are fixed values here rather than fields, so changing them means
        // editing this method.
        c camera = new c();
        camera.setFarPlane(10000);
        camera.setNearPlane(0.0001);
        camera.setProjectionMatrix(projectionMode * 2, projectionMode);
        camera.a(1.0);
        currentScene.c(camera);

        holder = new Object3D();
        // Unlike the side-by-side and double-side bases, this method does not delegate to
        // super.initScene().
        currentScene.a(holder);
    }

    @Override
    public PlayerDelegate getPlayerDelegate() {
        return playerDelegate;
    }

    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {

    }

    ///////// Source
    @Override
    public SourceManager getSourceManager() {
        return sourceManager;
    }

    @Override
    public void setModelDirty() {
        modelDirty = true;
    }

    public void setImageTextureDirty() {
        imageTextureDirty = true;
    }

    @Override
    public void onTouchEvent(MotionEvent event) {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * Kept only as an override point; the behaviour is the superclass's.
     */
    @Override
    public void onRenderSurfaceDestroyed(SurfaceTexture surface) {
        super.onRenderSurfaceDestroyed(surface);
    }

    @Override
    public void onRenderSurfaceSizeChanged(GL10 gl, int width, int height) {
        super.onRenderSurfaceSizeChanged(gl, width, height);
    }

    @Override
    public Camera getCurrentCamera() {
        return super.getCurrentCamera();
    }

    /**
     * Ignores the quaternion, so orientation changes made through IPanoRenderer have no effect
     * unless a subclass overrides this.
     */
    @Override
    public void setCameraOrientation(Quaternion orientation) {

    }

    /**
     * Does nothing, so single mode cannot be switched through this base class.
     */
    @Override
    public void setSingle(boolean single) {

    }

    @Override
    public Context getContext() {
        return s;
    }

    @Override
    public void onPlayerPrepareOK() {
        playerPrepared = true;
    }
}
