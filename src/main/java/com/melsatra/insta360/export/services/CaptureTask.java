/*
 * Runs one capture export on the editor. run builds the media items, background music and
 * frame-buffer size from the CaptureRequest, installs a StrategyExport with a
 * CaptureTextureFilter, and starts the editor. The editor reports back through onComplete or
 * onError; each drops the request's id from the shared task map and then sends a finish or error
 * notice. cancel stops the editor only if run has reached the start call and cancel has not
 * already run.
 */
package com.melsatra.insta360.export.services;

import android.content.Context;
import android.util.Log;

import com.melsatra.arveditor.INSEditor;
import com.melsatra.arveditor.strategy.Strategy;
import com.melsatra.arveditor.strategy.StrategyExport;

import java.util.Map;

public final class CaptureTask extends ExportTask2 implements INSEditor.Callback, CaptureTextureFilter.ExportListener {
    private Strategy strategy;
    /**
     * Starts true, so cancel does nothing before run; run clears it just before editor.start.
     */
    private boolean stopped = true;
    private INSEditor editor;
    private CaptureRequest request;
    private Map taskMap;
    private CaptureTextureFilter exportFilter;

    public CaptureTask(Context context, Map map, CaptureRequest captureRequest) {
        this.request = captureRequest;
        this.context = context;
        this.taskMap = map;
        Log.i("xym", "CaptureTask init:" + this.request.toString());
    }

    @Override
    public final void run() {
        super.run();
        this.editor = new INSEditor();
        this.exportFilter = new CaptureTextureFilter(this.context, this.request, this);
        StrategyExport.MediaItem[] mediaItems = new StrategyExport.MediaItem[this.request.captureItems.size()];
        for (int i = 0; i < this.request.captureItems.size(); i++) {
            mediaItems[i] = new StrategyExport.MediaItem();
            mediaItems[i].startTime = this.request.captureItems.get(i).startTime;
            mediaItems[i].endTime = this.request.captureItems.get(i).endTime;
            mediaItems[i].playbackSpeed = this.request.captureItems.get(i).playbackSpeed;
            mediaItems[i].align = StrategyExport.MediaItem.Align.Video;
            mediaItems[i].enableOST = this.request.captureItems.get(i).enableOST;
        }
        StrategyExport.BGM bgm = new StrategyExport.BGM();
        bgm.fileUrl = this.request.bgmUrl;
        bgm.offset = this.request.bgmOffset;
        bgm.weight = this.request.bgmWeight;
        // Rounds the crop size down to a multiple of 4 for the frame buffer; for example, a
        // 1922x1081 crop gives 1920x1080.
        int fboWidth = (this.request.getCropRect().getWidth() / 4) * 4;
        int fboHeight = (this.request.getCropRect().getHeight() / 4) * 4;
        Log.i("CaptureTask", "fboWidth:" + fboWidth + " fboHeight:" + fboHeight);
        this.strategy = new StrategyExport(this.request.getInput(), this.request.getOutput(), fboWidth, fboHeight, mediaItems, bgm, this.exportFilter);
        this.editor.setStrategy(this.strategy);
        // The callback is registered before start so that completion and errors from this run
        // reach onComplete and onError.
        this.editor.addCallback(this);
        this.stopped = false;
        this.editor.start();
    }

    @Override
    public final void onComplete() {
        taskMap.remove(request.getId());
        sendFinish(request.getId());
    }

    @Override
    public final void onError(int errorCode) {
        taskMap.remove(request.getId());
        sendError(request.getId(), errorCode);
    }

    @Override
    public final void cancel() {
        // Guards against a second stop call and against cancelling before run has created the
        // editor.
        if (!this.stopped && this.editor != null) {
            this.stopped = true;
            Log.i("CaptureTask", "mEditor.stop begin");
            this.editor.stop();
            Log.i("CaptureTask", "mEditor.stop end");
        }
    }
}
