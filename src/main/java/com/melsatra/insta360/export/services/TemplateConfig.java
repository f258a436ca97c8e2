/*
 * Holds serializable template export settings: frame rate, duration, frame animations and a
 * projection model class name. createRenderModel builds that class reflectively, with the input as
 * its only String argument, and applies the auto-resize flag to its camera.
 */
package com.melsatra.insta360.export.services;

import com.melsatra.insta360.sdk.render.pano.animation.Tweenable;
import com.melsatra.insta360.sdk.render.projection.ProjectionModel;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

public final class TemplateConfig extends ExportTask implements Serializable {

    int fps;
    long duration;
    List<Tweenable> frameAnimations;
    private String renderModel;
    private boolean needAutoResize;

    public final ProjectionModel createRenderModel(String input) {
        try {
            // renderModel must name a class with a public (String) constructor; any caught
            // reflective failure is printed and yields null, which callers must handle.
            ProjectionModel renderModel = (ProjectionModel) Class.forName(this.renderModel)
                    .getConstructor(String.class)
                    .newInstance(input);
            renderModel.getCamera().setAutoResize(needAutoResize);
            return renderModel;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final String toString() {
        return "TemplateRequest{" + super.toString() + "mFps=" + fps + ", mDuration=" + duration + ", mNeedAutoResize=" + needAutoResize + ", mRenderModel='" + renderModel + '\'' + ", mFrameAnimations=" + frameAnimations + '}';
    }

}
