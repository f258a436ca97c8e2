/*
 * Declares the operations the panorama renderers in this package share: the camera, holder object,
 * player delegate and source manager, lifecycle calls, touch input and source reloading.
 */
package com.melsatra.insta360.sdk.render.renderer;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.melsatra.insta360.sdk.render.player.PlayerDelegate;
import com.melsatra.insta360.sdk.render.source.OnLoadSourceListener;
import com.melsatra.insta360.sdk.render.source.SourceManager;

import org.rajawali3d.Object3D;
import org.rajawali3d.cameras.Camera;
import org.rajawali3d.math.Quaternion;

public interface IPanoRenderer {

    boolean isSingle();

    void setSingle(boolean single);

    boolean isFinger();

    void setFinger(boolean finger);

    Camera getCurrentCamera();

    void setCameraOrientation(Quaternion orientation);

    /**
     * Each implementation in this package creates its delegate in its constructor, so this is
     * non-null once the renderer is constructed.
     */
    PlayerDelegate getPlayerDelegate();

    void pause();

    void resume();

    void onDestroy();

    void setSurfaceView(GLSurfaceView surfaceView);

    void onTouchEvent(MotionEvent event);

    void setOnLoadSourceLinstener(OnLoadSourceListener listener);

    void reloadSource();

    SourceManager getSourceManager();

    Object3D getHolder();
}
