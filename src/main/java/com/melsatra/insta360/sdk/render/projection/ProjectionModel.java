/*
 * Scene root for a projection that holds pre and post rotation matrices, a camera, and the arrays
 * meshes, imageMaterials and videoMaterials, indexed in step. It also builds a chain of nested c_2
 * nodes recorded in sceneNodes, and adding, finding and removing children is redirected to the
 * last node in that chain. Subclasses fill meshes in createModel and both material arrays in
 * createMaterials; initialize calls the two once. applyTexture then picks, for each mesh, the
 * video or the image material by texture kind. Tasks queued from any thread run at the start of
 * the next a(camera, ...) call, before super.a.
 */
package com.melsatra.insta360.sdk.render.projection;

import android.util.Log;

import com.melsatra.insta360.arutils.source.DataSource;
import com.melsatra.insta360.arutils.utils.Logger;
import com.melsatra.insta360.sdk.render.pano.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.sticker.StickerManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import org.b.c_2;

public abstract class ProjectionModel extends c_2 {

    protected org.b.h.a_2 preRotation;
    protected org.b.h.a_2 postRotation;

    protected org.b.d.a camera;

    protected org.b.g.a_2[] imageMaterials;
    protected org.b.g.a_2[] videoMaterials;
    protected c_2[] meshes;
    protected org.b.g.d.a texture;

    /**
     * The field starts at 3, which the String constructor uses; the no-argument constructor lowers
     * it to 1 before building the chain.
     */
    private int layerCount = 3;
    protected boolean modelInitialized;

    /**
     * FIFO queue guarded by synchronizing on the list itself; queueTask fills it and a(camera,
     * ...) drains it.
     */
    private final LinkedList<Runnable> pendingTasks;

    protected List<c_2> sceneNodes;

    public ProjectionModel() {
        imageMaterials = null;
        videoMaterials = null;
        meshes = null;
        texture = null;

        modelInitialized = false;
        pendingTasks = new LinkedList<Runnable>();

        preRotation = new org.b.h.a_2();
        postRotation = new org.b.h.a_2();

        // With 1, sceneNodes holds a single node attached directly to this; the String
        // constructor's 3 gives this → n0 → n1 → n2 with sceneNodes [n0, n1, n2].
        layerCount = 1;
        this.sceneNodes = new ArrayList<>();
        // build a chain of nested nodes; models are attached to the deepest one
        c_2 last = this;
        for (int i = 0; i < layerCount; ++i) {
            c_2 ni = new c_2();
            if (last.equals(this)) {
                // super.a is needed because the overridden a(c_2) below attaches to the last
                // sceneNodes entry, and on the first pass the list is still empty, so get(-1)
                // would throw.
                super.a(ni);
            } else {
                last.a(ni);
            }
            last = ni;

            sceneNodes.add(last);
        }
    }

    public ProjectionModel(String sceneName) {
        this.imageMaterials = null;
        this.videoMaterials = null;
        this.meshes = null;
        this.texture = null;
        this.modelInitialized = false;
        this.pendingTasks = new LinkedList<Runnable>();

        this.preRotation = new org.b.h.a_2();
        this.postRotation = new org.b.h.a_2();

        this.sceneNodes = new ArrayList<>();
        c_2 last = this;
        for (int i = 0; i < layerCount; ++i) {
            c_2 ni = new c_2();
            if (last.equals(this)) {
                super.a(ni);
            } else {
                last.a(ni);
            }
            last = ni;

            sceneNodes.add(last);
        }

        // Unlike the no-argument constructor, this one builds its own camera named by sceneName,
        // with fov 105 and distance 0.
        org.b.d.a camera = new org.b.d.a(sceneName);
        camera.setFov(105.0D);
        camera.f(10.0D);
        camera.g(10000.0D);
        camera.setDistance(0.0D);

        this.camera = camera;
    }

    public static void warmUp() {

    }

    public final org.b.d.a getCamera() {
        return this.camera;
    }

    public StickerManager getState() {
        return null;
    }

    public void setPreRotation(org.b.h.a_2 rotation) {
        this.preRotation = rotation;
    }

    public final org.b.h.a_2 getPreRotation() {
        return this.preRotation;
    }

    public void setPostRotation(org.b.h.a_2 rotation) {
        this.postRotation = rotation;
    }

    public final org.b.h.a_2 getPostRotation() {
        return this.postRotation;
    }

    /*
     * Queues a task that is run on the next render pass, before the scene is drawn.
     */
    public final boolean queueTask(Runnable task) {
        synchronized (this.pendingTasks) {
            // LinkedList.offer always appends and returns true.
            return this.pendingTasks.offer(task);
        }
    }

    @Override
    public final void a(org.b.d.a camera, org.b.h.a_2 viewMatrix, org.b.h.a_2 projectionMatrix,
                        org.b.h.a_2 modelMatrix,
                        org.b.g.a_2 material) {
        // go through pending tasks
        while (true) {
            // The lock is held only for each poll, so task.run executes unlocked and other threads
            // can keep queuing. A task queued by a running task also runs in this same pass,
            // because the loop stops only when poll returns null.
            Runnable task;
            synchronized (this.pendingTasks) {
                task = this.pendingTasks.poll();
            }

            if (task == null) {
                break;
            }

            task.run();
        }

        super.a(camera, viewMatrix, projectionMatrix, modelMatrix, material);
    }

    public final c_2 getRootNode() {
        // Returns the first node of the chain, not this.
        return this.sceneNodes.get(0);
    }

    public Stack<org.b.h.a.b> pick(double screenX, double screenY, int[] screenSize) {
        return null;
    }

    public final void addNode(String name, c_2 model) {
        c_2 node = getLastNode();
        node.a(model);
        model.c(name);
    }

    /**
     * Behaves exactly like addNode.
     */
    public final void appendNode(String name, c_2 model) {
        c_2 node = getLastNode();
        node.a(model);
        model.c(name);
    }

    @Override
    public final void a(c_2 gameObject) {
        // Children added through a are attached to the last node and given the empty name.
        c_2 node = getLastNode();
        node.a(gameObject);
        gameObject.c("");
    }

    private c_2 getLastNode() {
        return this.sceneNodes.get(this.sceneNodes.size() - 1);
    }

    @Override
    public final c_2 getChildByName(String modelName) {
        c_2 node = getLastNode();
        return node.getChildByName(modelName);
    }

    @Override
    public final boolean b(c_2 gameObject) {
        c_2 node = getLastNode();
        return node.b(gameObject);
    }

    /**
     * getChildByName searches only the deepest node, so names attached elsewhere are not found.
     */
    public final boolean removeNode(String name) {
        // Returns true only when the name is found under the last node and b reports it removed.
        c_2 obj = getChildByName(name);
        if (obj != null) {
            c_2 node = getLastNode();
            if (node.b(obj)) {
                return true;
            }
        }
        return false;
    }

    public boolean isStereo() {
        return false;
    }

    /**
     * Runs createModel and then createMaterials once; setModelLoaded(false) lets the next call
     * rebuild both.
     */
    public final void initialize(BasePanoRenderer renderer, DataSource source) {
        if (!modelInitialized) {
            Logger.info("jason", "before init model");
            createModel(renderer, source);
            Logger.info("jason", "before init material");
            createMaterials(renderer.getRenderer(), source);
            Logger.info("jason", "after init material");
            modelInitialized = true;
        }
    }

    /**
     * Builds only the model, not the materials. If it runs before initialize it sets
     * modelInitialized, and initialize then skips createMaterials.
     */
    public void updateModel(BasePanoRenderer renderer, DataSource source) {
        if (!modelInitialized) {
            Log.i("cccc", "updateModel initModel");
            createModel(renderer, source);
            Log.i("cccc", "updateModel initModele");
            modelInitialized = true;
        }
    }

    public abstract void createModel(BasePanoRenderer renderer, DataSource source);

    public abstract void createMaterials(String sceneName, DataSource source);

    public final void applyTexture(org.b.g.d.a texture) {
        try {
            // texture must be non-null and both material arrays must have at least meshes.length
            // entries; only org.b.g.d.a.b is caught below.
            Logger.info("xym", "updateTexture:" + texture.j());
            for (int i = 0; i < meshes.length; i++) {
                videoMaterials[i].h();
                imageMaterials[i].h();

                // swith shader
                org.b.g.a_2 mat = texture.k() == org.b.g.d.a.c.VIDEO_TEXTURE ? videoMaterials[i] : imageMaterials[i];
                mat.a(texture);
                meshes[i].a(mat);
            }

            // The field is stored only after every mesh got its material; if org.b.g.d.a.b is
            // thrown, the previous texture stays.
            this.texture = texture;
        } catch (org.b.g.d.a.b e) {
            e.printStackTrace();
        }

    }

    public final void setModelLoaded(boolean loaded) {
        this.modelInitialized = loaded;
    }

    public final org.b.g.d.a getTexture() {
        return this.texture;
    }
}
