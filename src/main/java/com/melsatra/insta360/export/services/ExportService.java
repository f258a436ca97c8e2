/*
 * Runs export, template and capture jobs off the main thread and keeps itself alive while any job
 * is registered. onStartCommand maps the intent's "type" code to either submitting a task or
 * cancelling. A submitted task goes to the batch media processor, a two-thread pool or a single
 * thread, and is recorded in the shared tasks map by id. The map is also handed to each task. A
 * worker thread running run polls the map, broadcasts a heartbeat and, once the map is empty,
 * posts to the main thread to restart itself or stop the service. The service also becomes the
 * process-wide uncaught exception handler and exits the process on any crash.
 */
package com.melsatra.insta360.export.services;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.melsatra.arcompose.MediaProcessor;
import com.melsatra.insta360.export.format.FormatCodes;
import com.melsatra.insta360.resources.ResourceIds;
import com.melsatra.nativeutils.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExportService extends Service implements Runnable, Thread.UncaughtExceptionHandler {

    /**
     * Video exports, templates and captures run here one at a time, in submission order.
     */
    private ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
    /**
     * Non-video local exports, up to two at once.
     */
    private ExecutorService poolExecutor = Executors.newFixedThreadPool(2);
    /**
     * Maps task id to task. The same map is passed to each task's constructor, and the worker loop
     * ends only when it is empty.
     */
    private ConcurrentHashMap<String, CancellableTask> tasks = new ConcurrentHashMap<>();
    protected MediaProcessor mediaProcessor;
    /**
     * Holds whatever handler was the process default before onCreate replaced it.
     */
    protected Thread.UncaughtExceptionHandler defaultExceptionHandler;
    /**
     * Set and cleared only from main-thread code (startWorker, startForegroundTask, the posted
     * runnable, onDestroy), and a new worker starts only when it is null.
     */
    Thread workerThread;
    private Handler mainHandler;
    /**
     * Only the remainder mod 4 matters, so wrapping past Integer.MAX_VALUE still broadcasts every
     * fourth pass, because Integer.MIN_VALUE % 4 is 0.
     */
    private int broadcastCounter;

    @Override
    public void onCreate() {
        super.onCreate();
        mediaProcessor = new MediaProcessor(this);
        mainHandler = new Handler();
        Log.debug("ExportService", "onCreate");
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Applies to every thread in the process, not just this service's workers.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    // Logs the crash and terminates the export process.
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        String stacktrace = writer.toString();
        Log.error("xym", "exception :" + stacktrace + " Thread:" + t.getName());
        System.exit(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        singleExecutor.shutdown();
        poolExecutor.shutdown();
        tasks.clear();
        workerThread = null;
        if (mainHandler != null) {
            // Drops any pending stop or restart runnable. With mainHandler null, run skips its
            // final post and startWorker does nothing.
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
        mediaProcessor.release();
        mediaProcessor = null;
        Log.debug("ExportService", "onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        android.util.Log.d("ExportService", "onBind");
        return null;
    }

    // Broadcasts a "running" heartbeat about once per second while tasks remain, then stops the service.
    @Override
    public void run() {
        while (true) {
            // The map is checked every 240 ms, so the loop can end up to that long after the last
            // task leaves.
            if (tasks.size() <= 0) {
                break;
            }
            try {
                // Every fourth pass sends a broadcast, that is every 4 × 240 = 960 ms.
                if (broadcastCounter++ % 4 == 0) {
                    Intent intent = new Intent();
                    intent.setAction("com.melsatra.insta360.export.RUNNING");
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                }
                Thread.sleep(240L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    workerThread = null;
                    if (!tasks.isEmpty()) {
                        startWorker();
                        return;
                    }
                    stopForeground(true);
                    stopSelf();
                }
            });
        }
    }

    private void startForegroundTask(TaskInfo taskInfo) {
        // The whole block is skipped while a worker runs, so a later foreground request gets no
        // notification of its own.
        if (mainHandler != null && taskInfo != null && workerThread == null) {
            workerThread = new Thread(this);
            workerThread.start();
            if (taskInfo.isForeground()) {
                // Falls back to the app label for the title and a string resource for the content.
                String title = taskInfo.getNotificationTitle() == null ? getAppLabel() : taskInfo.getNotificationTitle();
                String content = taskInfo.getNotificationContent() == null ? getString(ResourceIds.StringIds.libs_export_content) : taskInfo.getNotificationContent();
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                builder.setContentTitle(title);
                builder.setContentText(content);
                builder.setSmallIcon(ResourceIds.ColorIds.black);
                Notification notification = builder.build();
                // The process id doubles as the notification id.
                startForeground(android.os.Process.myPid(), notification);
            }
        }
    }

    private void startWorker() {
        if (mainHandler != null && workerThread == null) {
            workerThread = new Thread(this);
            workerThread.start();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Codes: 1002 export, 1003 cancel one by id, 1004 cancel all, 1005 template, 1006 drop
            // queued batch tasks, 1007 capture. A missing extra reads as 0 and hits default.
            int type = intent.getIntExtra("type", 0);
            android.util.Log.d("ExportService", "onStartCommand type:" + type);
            switch (type) {
                case 1002:
                    ExportRequest exportRequest = (ExportRequest) intent.getSerializableExtra("request");
                    if (exportRequest != null) {
                        // Only non-video exports that ask for batch processing go through the
                        // media processor.
                        if (exportRequest.batchProcesses && !FormatCodes.isVideoFormat(exportRequest.getExportType())) {
                            ExportBatchTask exportBatchTask = new ExportBatchTask(this, tasks, exportRequest);
                            tasks.put(exportRequest.getId(), exportBatchTask);
                            mediaProcessor.submit(exportBatchTask);
                        } else {
                            LocalExportTask localExportTask = new LocalExportTask(this, tasks, exportRequest);
                            tasks.put(exportRequest.getId(), localExportTask);
                            if (!FormatCodes.isVideoFormat(exportRequest.getExportType())) {
                                poolExecutor.execute(localExportTask);
                            } else {
                                singleExecutor.execute(localExportTask);
                            }
                        }
                    }
                    // Called even when the request extra was missing; startForegroundTask returns
                    // early on null.
                    startForegroundTask(exportRequest);
                    break;
                case 1003:
                    String id = intent.getStringExtra("id");
                    // A missing or empty id cancels nothing.
                    CancellableTask cancellableTask = TextUtils.isEmpty(id) ? null : tasks.get(id);
                    if (cancellableTask != null) {
                        cancellableTask.cancel();
                    }
                    // Ensures a worker is running, and that worker stops the service once the map
                    // is empty.
                    startWorker();
                    break;
                case 1004:
                    for (Map.Entry<String, CancellableTask> entry : tasks.entrySet())
                        if (entry.getValue() != null) {
                            entry.getValue().cancel();
                        }
                    // Besides cancelling registered tasks, this drops batch tasks still queued in
                    // the media processor.
                    mediaProcessor.cancelAllQueueingTasks();
                    startWorker();
                    break;
                case 1005:
                    TemplateConfig templateConfig = (TemplateConfig) intent.getSerializableExtra("request");
                    if (templateConfig != null) {
                        TemplateTask task = new TemplateTask(this, tasks, templateConfig);
                        tasks.put(templateConfig.getId(), task);
                        singleExecutor.execute(task);
                    }
                    startForegroundTask(templateConfig);
                    break;
                case 1006:
                    mediaProcessor.cancelAllQueueingTasks();
                    startWorker();
                    break;
                case 1007:
                    CaptureRequest captureRequest = (CaptureRequest) intent.getSerializableExtra("request");
                    if (captureRequest != null) {
                        CaptureTask captureTask = new CaptureTask(this, tasks, captureRequest);
                        tasks.put(captureRequest.getId(), captureTask);
                        singleExecutor.execute(captureTask);
                    }
                    startForegroundTask(captureRequest);
                    break;
                default:
                    break;
            }
        }
        // The start mode is whatever Service returns by default.
        return super.onStartCommand(intent, flags, startId);
    }

    private String getAppLabel() {
        ApplicationInfo applicationInfo = null;
        PackageManager packageManager = null;
        try {
            packageManager = getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }
}
