/*
 * Client-side coordinator for exports that run in ExportService. addTask prepares a request,
 * starts the service with it and records it in pendingRequests; cancelTask asks the service to
 * cancel by id. ExportReceiver listens for the service's broadcast actions. For ids still pending,
 * it posts an EventBus event, re-arms the watchdog and notifies registered TaskListeners through
 * the handler; finish, error and cancel also remove the id. The manager itself is the watchdog
 * Runnable: if no broadcast re-arms it in time, run reports every pending request as failed with
 * code 998.
 */
package com.melsatra.insta360.export.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

import com.melsatra.insta360.arutils.metadata.ARMetadataRetriever;
import com.melsatra.insta360.arutils.source.DataSource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.utils.ExtraDataOperator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ExportManager implements Runnable {
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the manager; both
     * listener callbacks and the timeout run there.
     */
    private Handler handler = new Handler();

    /**
     * Posted for SIZECHANGED broadcasts with the reported output path and size; the long size is
     * widened to float on assignment.
     */
    public static final class SizeChangedEvent extends Event {
        private String path;
        private float fileSize;

        public SizeChangedEvent(String id, String path, long fileSize) {
            super(id);
            this.path = path;
            this.fileSize = fileSize;
        }
    }

    public static final class CancelEvent extends Event {
        public CancelEvent(String id) {
            super(id);
        }
    }

    public static final class ProgressEvent extends Event {
        private float progress;

        public ProgressEvent(String id, float progress) {
            super(id);
            this.progress = progress;
        }
    }

    public static final class ErrorEvent extends Event {
        private int error;

        public ErrorEvent(String id, int error) {
            super(id);
            this.error = error;
        }
    }

    public static final class FinishEvent extends Event {
        public FinishEvent(String id) {
            super(id);
        }
    }

    /**
     * Base of all posted events; it carries the request id that each event refers to.
     */
    static class Event {
        private String id;

        public Event(String id) {
            this.id = id;
        }
    }

    public final class ExportReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every branch except RUNNING ignores ids not in pendingRequests, so late broadcasts
            // for requests already finished, cancelled or timed out are dropped.
            if (action.equals("com.melsatra.insta360.export.FINISH")) {
                String id = intent.getStringExtra("id");
                if (ExportManager.this.pendingRequests.containsKey(id)) {
                    com.melsatra.nativeutils.Log.info("ExportManager", "task finish id:" + id);
                    // The id is removed before scheduleTimeout, so the watchdog is not re-armed
                    // when this was the last pending request.
                    synchronized (pendingRequests) {
                        ExportManager.this.pendingRequests.remove(id);
                    }
                    ExportManager.this.scheduleTimeout(2000);
                    EventBus.getDefault().post(new FinishEvent(id));
                    // Listeners run on the handler's thread while the list lock is held, so adding
                    // or removing listeners waits until the loop ends.
                    ExportManager.this.handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            synchronized (ExportManager.this.listeners) {
                                for (TaskListener taskListener : ExportManager.this.listeners) {
                                    taskListener.onFinish(id);
                                }
                            }
                        }
                    });
                }
            } else if (action.equals("com.melsatra.insta360.export.ERROR")) {
                String id = intent.getStringExtra("id");
                if (ExportManager.this.pendingRequests.containsKey(id)) {
                    // A missing error extra is reported as 0.
                    final int error = intent.getIntExtra("error", 0);
                    com.melsatra.nativeutils.Log.info("ExportManager", "task error id:" + id + " error:" + error);
                    synchronized (pendingRequests) {
                        ExportManager.this.pendingRequests.remove(id);
                    }
                    ExportManager.this.scheduleTimeout(2000);
                    EventBus.getDefault().post(new ErrorEvent(id, error));
                    ExportManager.this.handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            synchronized (ExportManager.this.listeners) {
                                for (TaskListener taskListener : ExportManager.this.listeners) {
                                    taskListener.onError(id, error);
                                }
                            }
                        }
                    });
                }
            } else if (action.equals("com.melsatra.insta360.export.PROGRESS")) {
                String id = intent.getStringExtra("id");
                if (ExportManager.this.pendingRequests.containsKey(id)) {
                    // Progress and size updates keep the request pending and only push the
                    // watchdog back by 2 seconds.
                    final float progress = intent.getFloatExtra("progress", 0.0f);
                    Log.i("ExportManager", "task running id:" + id + " progress:" + progress);
                    ExportManager.this.scheduleTimeout(2000);
                    EventBus.getDefault().post(new ProgressEvent(id, progress));
                    ExportManager.this.handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            synchronized (ExportManager.this.listeners) {
                                for (TaskListener taskListener : ExportManager.this.listeners) {

                                }
                            }
                        }
                    });
                }
            } else if (action.equals("com.melsatra.insta360.export.CANCEL")) {
                String id = intent.getStringExtra("id");
                if (ExportManager.this.pendingRequests.containsKey(id)) {
                    com.melsatra.nativeutils.Log.info("ExportManager", "CANCEL TASK!!!! id:" + id);
                    synchronized (pendingRequests) {
                        ExportManager.this.pendingRequests.remove(id);
                    }
                    ExportManager.this.scheduleTimeout(2000);
                    EventBus.getDefault().post(new CancelEvent(id));
                    ExportManager.this.handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            synchronized (ExportManager.this.listeners) {
                                for (TaskListener taskListener : ExportManager.this.listeners) {
                                    taskListener.onCancel(id);
                                }
                            }
                        }
                    });
                }
            } else if (action.equals("com.melsatra.insta360.export.SIZECHANGED")) {
                String id = intent.getStringExtra("id");
                if (ExportManager.this.pendingRequests.containsKey(id)) {
                    final long fileSize = intent.getLongExtra("file_size", 0);
                    final String path = intent.getStringExtra("file");
                    Log.i("ExportManager", "task running id:" + id + " path:" + path + " fileSize:" + fileSize);
                    ExportManager.this.scheduleTimeout(2000);
                    EventBus.getDefault().post(new SizeChangedEvent(id, path, fileSize));
                    ExportManager.this.handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            synchronized (ExportManager.this.listeners) {
                                for (TaskListener taskListener : ExportManager.this.listeners) {

                                }
                            }
                        }
                    });
                }
            } else if (action.equals("com.melsatra.insta360.export.RUNNING")) {
                // RUNNING carries no id and only re-arms the watchdog, so a service that is still
                // working keeps pending requests from timing out.
                ExportManager.this.scheduleTimeout(2000);
            } else {
                Log.e("ExportManager", intent.getAction());
            }
        }
    }

    public Context context;
    public ExportReceiver receiver;
    public IntentFilter filter;
    /**
     * Thread-safe list, but iterating it still needs the list's own lock, which is why every
     * notification loop takes it.
     */
    public List<TaskListener> listeners = Collections.synchronizedList(new ArrayList<>());
    /**
     * Holds requests sent to the service and not yet answered, keyed by id. It is
     * insertion-ordered, so timeout reports go out in the order tasks were added. Changes are made
     * under this map's own monitor.
     */
    private Map<String, TaskInfo> pendingRequests = new LinkedHashMap<>();

    public ExportManager(Context context) {
        Log.i("ExportManager", "INIT receiver");
        this.context = context;
        this.filter = new IntentFilter();
        this.filter.addAction("com.melsatra.insta360.export.ERROR");
        this.filter.addAction("com.melsatra.insta360.export.FINISH");
        this.filter.addAction("com.melsatra.insta360.export.PROGRESS");
        this.filter.addAction("com.melsatra.insta360.export.CANCEL");
        this.filter.addAction("com.melsatra.insta360.export.RUNNING");
        this.filter.addAction("com.melsatra.insta360.export.SIZECHANGED");
        this.receiver = new ExportReceiver();
        this.context.registerReceiver(this.receiver, this.filter);
    }

    /**
     * Synchronized on the manager, as are cancelTask and scheduleTimeout, so concurrent adds start
     * the service one at a time.
     */
    public final synchronized String addTask(ExportRequest exportRequest) {
        Intent intent = new Intent(this.context, ExportService.class);
        // The id is generated first because the intent, the log line and the pending map all key
        // on it.
        exportRequest.generateId();
        DataSource source = SourceFactory.create(exportRequest.getInput(), null);
        // Metadata is only read for local files, not for http/rtmp/rtsp streams
        if (!(exportRequest.getInput() != null && (exportRequest.getInput().toLowerCase().startsWith("http")
                || exportRequest.getInput().toLowerCase().startsWith("rtmp")
                || exportRequest.getInput().toLowerCase().startsWith("rtsp")))) {
            // A null input also takes this branch and is treated as local.
            exportRequest.setMetadata(ARMetadataRetriever.getInstance().getARMetadata(exportRequest.getInput(), source.getType()));
        }
        exportRequest.setData(ExtraDataOperator.getInstace().getData(exportRequest.getInput()));
        // The crop is prepared before the service is started with the request, so the service
        // receives the computed crop.
        exportRequest.prepareCrop();
        intent.putExtra("type", 1002);
        intent.putExtra("request", exportRequest);
        this.context.startService(intent);
        com.melsatra.nativeutils.Log.info("ExportManager", "task add id:" + exportRequest.getId());
        synchronized (this.pendingRequests) {
            if (!this.pendingRequests.containsKey(exportRequest.getId())) {
                // Only the first add of an id arms the watchdog, giving the service 5 seconds to
                // send its first broadcast, against 2 seconds between later ones.
                this.pendingRequests.put(exportRequest.getId(), exportRequest);
                scheduleTimeout(5000);
            }
        }
        return exportRequest.getId();
    }

    @Override
    public final void run() {
        Log.i("ExportManager", "time out running .................");
        synchronized (this.pendingRequests) {
            if (this.pendingRequests.size() > 0) {
                for (Map.Entry<String, TaskInfo> entry : this.pendingRequests.entrySet()) {
                    TaskInfo pr = entry.getValue();
                    String id = entry.getKey();
                    // Output files are deleted only for requests that are TemplateConfig
                    // instances; any other request leaves its output in place.
                    if (!(pr == null || !(pr instanceof TemplateConfig))) {
                        File file = new File(((TemplateConfig) pr).getOutput());
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    com.melsatra.nativeutils.Log.error("ExportManager", "check export service was killed id:" + id + " error:998 requestId:" + pr.getId());
                    EventBus.getDefault().post(new ErrorEvent(id, 998));
                    // Unlike in the receiver, listeners are called right here on the handler's
                    // thread while the pendingRequests lock is still held.
                    synchronized (this.listeners) {
                        for (TaskListener taskListener : this.listeners) {
                            taskListener.onError(id, 998);
                        }
                    }
                }
                // The map is cleared after the loop so it is not modified while being iterated.
                this.pendingRequests.clear();
            }
        }
    }

    /**
     * Only sends the cancel to the service; the id stays pending until a CANCEL, ERROR or FINISH
     * broadcast or the timeout removes it.
     */
    public final synchronized void cancelTask(String id) {
        com.melsatra.nativeutils.Log.info("ExportManager", "task request cancel id:" + id);
        Intent intent = new Intent(this.context, ExportService.class);
        intent.putExtra("type", 1003);
        intent.putExtra("id", id);
        this.context.startService(intent);
    }

    private synchronized void scheduleTimeout(int delayMs) {
        // Any earlier timeout is removed first, so at most one run is scheduled; with nothing
        // pending none is posted, so an idle manager reports no timeouts.
        this.handler.removeCallbacks(this);
        synchronized (this.pendingRequests) {
            if (this.pendingRequests.size() > 0) {
                this.handler.postDelayed(this, (long) delayMs);
            }
        }
    }
}
