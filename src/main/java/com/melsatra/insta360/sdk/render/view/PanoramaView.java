/*
 * FrameLayout that reads frame rate, render mode and view type from XML attributes, then adds one
 * full-size child, a TextureRenderView or SurfaceRenderView, and applies the first two settings to
 * it. Each constructor calls readAttributes before initView, since initView reads the fields it
 * sets. Touches go to the stored renderer and an optional GestureDetector; setRenderer accepts
 * only a renderer whose getSourceHost() is non-null.
 */
package com.melsatra.insta360.sdk.render.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.pano.Insta360PanoRenderer;

public class PanoramaView extends FrameLayout {

    /**
     * Stays 0 when no frameRate attribute is given, since readAttributes only visits attributes
     * present in XML, so its 60 fallback is not reached for an absent one.
     */
    private float frameRate;
    private int renderMode;
    /**
     * Read only by initView, so the child type is fixed for this view's lifetime.
     */
    private boolean usedTextureView;
    /**
     * Returned by onTouchEvent; true by default, so this view keeps receiving the rest of a
     * gesture after the down event.
     */
    private boolean consumeTouch = true;

    private Insta360PanoRenderer renderer;
    private RenderView renderView;
    private GestureDetector gestureDetector;

    public PanoramaView(Context context) {
        super(context);
        readAttributes(context, null);
        initView(context);
    }

    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initView(context);
    }

    public PanoramaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PanoramaView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
        initView(context);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PanoramaView);
            int count = typedArray.getIndexCount();
            for (int i = 0; i < count; ++i) {
                int index = typedArray.getIndex(i);
                if (index == R.styleable.PanoramaView_frameRate) {
                    frameRate = typedArray.getFloat(index, 60.0F);
                } else if (index == R.styleable.PanoramaView_renderMode) {
                    renderMode = typedArray.getInt(index, 0);
                } else if (index == R.styleable.PanoramaView_usedTextureView) {
                    usedTextureView = typedArray.getBoolean(index, false);
                }
            }
            typedArray.recycle();
        }
    }

    /**
     * 得到展示全景的View
     */
    public View getView() {
        return (View) renderView;
    }

    @Override
    public void setDrawingCacheEnabled(boolean enabled) {
        // renderView is null until initView runs, so earlier calls are dropped; the layout's own
        // cache flag is not changed here.
        if (renderView != null) {
            renderView.setDrawingCacheEnabled(enabled);
        }
    }

    @Override
    public Bitmap getDrawingCache() {
        return renderView == null ? null : renderView.getDrawingCache();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super runs first, then the same event goes to the renderer and the detector; their
        // results do not affect the returned value.
        super.onTouchEvent(event);
        // 拖拽操作
        if (renderer != null) {
            renderer.onMotionEvent(event);
        }
        // 手势操作
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        return consumeTouch;
    }

    /**
     * 设置是否拦截处理Touch事件（默认拦截）
     */
    public void setInterceptTouchEvent(boolean consumeTouch) {
        this.consumeTouch = consumeTouch;
    }

    /**
     * 设置手势回调
     */
    public void setOnGestureListener(GestureDetector.OnGestureListener gestureListener) {
        // Only the first listener takes effect: once the detector exists, later calls are ignored.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(getContext(), gestureListener);
        }
    }

    /**
     * Must run after readAttributes, because it reads usedTextureView, frameRate and renderMode;
     * the child is transparent and fills the layout.
     */
    private void initView(Context context) {
        // SurfaceRenderView/TextureRenderView
        renderView = usedTextureView ? new TextureRenderView(context) : new SurfaceRenderView(context);
        ((View) renderView).setBackgroundColor(Color.TRANSPARENT);

        // 添加renderView
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView((View) renderView, layoutParams);

        // 设置帧率
        setFrameRate(frameRate);
        // 设置渲染模式：持续渲染/按需渲染
        setRenderMode(renderMode);
    }

    public Insta360PanoRenderer getRenderer() {
        return renderer;
    }

    /**
     * 设置Renderer
     *
     * @param renderer {@link Insta360PanoRenderer}
     */
    public void setRenderer(Insta360PanoRenderer renderer) {
        // A null renderer throws NullPointerException here; a rejected one leaves the previous
        // renderer in place.
        if (renderer.getSourceHost() == null) {
            // Insta360PanoRenderer没有调用'init'
            throw new RuntimeException("Insta360PanoRenderer must call 'init' before setRenderer");
        }
        // Stored so onTouchEvent can forward events to it.
        this.renderer = renderer;
        // 设置Renderer
        setSurfaceRenderer(renderer);
    }

    /**
     * 设置帧率
     */
    public void setFrameRate(double fps) {
        // No null check here, unlike setDrawingCacheEnabled; every constructor runs initView,
        // which creates renderView before calling this.
        renderView.setFrameRate(fps);
    }

    /**
     * 设置渲染模式：持续渲染/按需渲染
     */
    public void setRenderMode(int mode) {
        renderView.setRenderMode(mode);
    }

    /**
     * 设置Renderer
     */
    private void setSurfaceRenderer(Insta360PanoRenderer renderer) {
        // The interface allows IllegalStateException here; by then this.renderer has already been
        // replaced.
        renderView.setSurfaceRenderer(renderer);
    }
}
