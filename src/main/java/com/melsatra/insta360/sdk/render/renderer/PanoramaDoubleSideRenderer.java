/*
 * Abstract renderer base built on d. It owns one PlayerDelegate and one SourceManager, both
 * created in the constructor, and passes this renderer to the SourceManager. Subclasses get
 * textures held through soft references, dirty flags raised by setModelDirty and
 * setImageTextureDirty, and a holder Object3D handed to the scene in initScene. The touch,
 * destroy, offset and render-effect hooks are empty here, left for subclasses to override.
 */
package com.melsatra.insta360.sdk.render.renderer;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.melsatra.insta360.sdk.render.player.PlayerDelegate;
import com.melsatra.insta360.sdk.render.player.PlayerHost;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.source.ISourceControllable;
import com.melsatra.insta360.sdk.render.source.OnLoadSourceListener;
import com.melsatra.insta360.sdk.render.source.SourceManager;
import com.melsatra.insta360.sdk.render.util.DebugLog;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

import org.rajawali3d.Object3D;
import org.rajawali3d.materials.textures.h;
import org.rajawali3d.materials.textures.i;
import org.rajawali3d.renderer.d;

public abstract class PanoramaDoubleSideRenderer extends d implements PlayerHost, IPanoRenderer, ISourceControllable {

    ///////// Player
    protected PlayerDelegate playerDelegate;
    protected SourceManager sourceManager;
    ///////// Rajawali

    protected OnLoadSourceListener loadSourceListener;
    /**
     * Held weakly so the renderer does not keep the view alive. Read it with get() and expect null
     * once the view has been collected.
     */
    protected WeakReference<GLSurfaceView> surfaceView;
    protected int backgroundColor = 0x00ff00;
    protected double farPlane = 10000;
    /**
     * Soft references let the runtime reclaim these textures when memory runs low, so getTexture
     * and getSecondaryTexture may return null even after a set.
     */
    private SoftReference<h> texture;
    private SoftReference<i> secondaryTexture;
    /**
     * Raised by setModelDirty. No method in this class reads or clears it, so that work falls to
     * subclasses.
     */
    protected boolean modelDirty = false;
    protected boolean imageTextureDirty = false;
    protected boolean frameDirty = false;
    protected boolean renderReady = false;
    /**
     * Becomes true in onPlayerPrepareOK and is not reset anywhere in this class.
     */
    protected boolean playerPrepared = false;

    protected double offsetX = 0;
    protected double offsetY = 0;

    protected h getTexture() {
        // Returns null both when no texture was ever set and when the soft referent has been
        // cleared.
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

    /**
     * Both constructors create the delegate and source manager after super returns, so both are
     * still null while the superclass constructor runs.
     */
    public PanoramaDoubleSideRenderer(Context context) {
        super(context);

        playerDelegate = new PlayerDelegate();
        sourceManager = new SourceManager(this);
    }

    public PanoramaDoubleSideRenderer(Context context, double farPlane) {
        super(context, farPlane);

        playerDelegate = new PlayerDelegate();
        sourceManager = new SourceManager(this);
    }

    @Override
    public void initScene() {
        DebugLog.log("PanoramaSideBySideRenderer","initScene");

        // The holder is created and passed to the scene before super.initScene() runs, so
        // getHolder returns it from that call onwards.
        final org.rajawali3d.scene.b currentScene = getCurrentScene();
        currentScene.a(backgroundColor);
        getCurrentCamera().setFarPlane(farPlane);

        holder = new Object3D();
        currentScene.a(0.0f, 0.0f, 0.0f, 0.0f);
        currentScene.a(holder);
        super.initScene();
    }

    @Override
    public PlayerDelegate getPlayerDelegate() {
        return playerDelegate;
    }

    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {

    }

    @Override
    public void onTouchEvent(MotionEvent event) {

    }

    @Override
    public void onDestroy() {

    }

    public void setRenderEffectStrategy(IRenderEffectStrategy strategy) {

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
    public Context getContext() {
        return s;
    }

    @Override
    public void onPlayerPrepareOK() {
        playerPrepared = true;
    }
}
