package com.melsatra.insta360.image.loader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.melsatra.insta360.arutils.protobuf.PBExtraDataOperator;
import com.melsatra.insta360.arutils.source.DataSource;
import com.melsatra.insta360.arutils.source.MediaType2;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.utils.ExtraDataOperator;
import com.melsatra.insta360.arutils.utils.Md5Utils;
import com.melsatra.insta360.export.services.ExportManager;
import com.melsatra.insta360.export.services.ExportTask;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

public abstract class ImageWorker
{
  /**
   * Static, so every ImageWorker shares this one thread: all loads and preloads run one at a time,
   * in the order they were submitted.
   */
  protected static ExecutorService sExecutor = Executors.newSingleThreadExecutor();
  public boolean fadeIn = false;
  public boolean exitFlag = false;
  protected ImageCache imageCache;
  protected Bitmap loadingImage;
  private Bitmap placeholder;
  protected ExportManager cacheService;
  protected LoadCallback listener;
  protected boolean enabled = true;
  protected boolean keepAlive = true;
  protected Context context = null;

  private Md5Utils hasher = new Md5Utils();
  
  /**
   * Load an image specified by the data parameter into an ImageView (override
   * {@link ImageWorker#processBitmap(BitmapWorkerTask)} to define the
   * processing logic). A memory and disk cache will be used if an
   * {@link ImageCache} has been set using
   * {@link ImageWorker#setImageCache(ImageCache)}. If the image is found in the
   * memory cache, it is set immediately, otherwise an {@link AsyncTask} will be
   * created to asynchronously load the bitmap.
   * 
   * @param source
   *          The source of the image to load.
   * @param imageView
   *          The ImageView to bind the loaded image to.
   */
  public final void loadImage(String source, ImageView imageView) {

    // The key depends on the file's extra data and gyro flag as well as its path, so a change to
    // either misses the old cache entry.
    String key = buildCacheKey(source);

    Bitmap bitmap = null;

    if (imageCache != null)
      bitmap = imageCache.getFromMemory(key);

    if (bitmap != null)
    {
      // Replacing the drawable unbinds any earlier task from this view. Its getAttachedImageView
      // then returns null, so its late result is never shown here.
      imageView.setImageBitmap(bitmap);
      if (listener != null)
      {
      }
    }
    else
    {

      // Check if this task is safe to launch and update view reference
      BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
      boolean execute;
      // Tasks are compared by source, not key. A task for another source is cancelled; one for the
      // same source is left to finish and no new task starts.
      if (bitmapWorkerTask != null)
      {
        String bitmapData = bitmapWorkerTask.source;
        Log.i("ImageWorker", bitmapData + source.toString());
        if (bitmapData == null || !bitmapData.equals(source))
        {
          // Cancel previous task
          bitmapWorkerTask.cancelLoad();
          Log.d("ImageWorker", "cancelPotentialWork - cancelled work for " + source);
          execute = true;
        }
        else
        {
          // The same work is already in progress
          Log.i("ImageWorker", "cancelPotentialWork bitmapData:" + bitmapData + " Object:" + source);
          execute = false;
        }
      }
      else
      {
        Log.i("ImageWorker", "cancelPotentialWork bitmapWorkerTask:" + bitmapWorkerTask + " VIEW:" + imageView.hashCode());
        // No task associated with this view yet, safe to run
        execute = true;
      }

      if (execute)
      {
        // The constructor may already call queueTask, before the drawable is set or the task is
        // executed.
        BitmapWorkerTask task = new BitmapWorkerTask(key, source, imageView);
        // context starts null, so setContext must be called before a load reaches this point.
        final AsyncDrawable asyncDrawable = new AsyncDrawable(this.context.getResources(), this.placeholder, task);
        // The drawable must be on the view before execute. loadBitmap skips all work unless
        // getAttachedImageView finds this task on the view.
        imageView.setImageDrawable(asyncDrawable);

        task.executeOnExecutor(sExecutor);
        Log.i("ImageWorker", "executeOnExecutor view:" + imageView.hashCode());
      }
      else
      {
        Log.i("trace", "cancelPotentialWork else");
      }
    }
  }

  /**
   * For an existing file, the extra-data string id and gyro flag are appended before hashing. For
   * example, "/a.mp4" with id "abc" and gyro applied hashes "/a.mp4abc_pbgyro_true". A missing
   * file hashes its bare path.
   */
  private static String buildCacheKey(String source)
  {

    
    String postfixKey = "";
    boolean hasPbGyro = false;

    if (new File(source).exists()) {
      ExtraDataOperator.Data data = ExtraDataOperator.getInstace().getData(source);

      try {
        DataSource mediaInfo = SourceFactory.create(source, null);
        // Only videos are checked for gyro data; other existing files always get "_pbgyro_false".
        if (mediaInfo.getType() == MediaType2.VIDEO) {

          PBExtraDataOperator pbExtraDataOperator = new PBExtraDataOperator(source);
          if (pbExtraDataOperator.getPBExtraData() != null && pbExtraDataOperator.getPBExtraData().gyrodata != null)
          hasPbGyro = pbExtraDataOperator.getPBExtraData().gyrodata.isApply;

        }
      } catch (IOException e) {
        e.printStackTrace();
        hasPbGyro = false;
      }

      // With no extra data, the id part is empty but the "_pbgyro_" suffix is still added.
      postfixKey = (data != null? data.getStringId() : "") + "_pbgyro_" + hasPbGyro;
    }

    String filenew = source + postfixKey;

    String key;
    key = Md5Utils.hashToBase36(filenew);

    Log.i("trace", "fileName:" + filenew  + " key:" + key);
    return key;
  }

  /**
   * Returns the BitmapWorkerTask associated with a given ImageView.
   * 
   * @param imageView
   *          Any ImageView.
   * @return Retrieve the currently active work task (if any) associated with
   *         this ImageView. null if there is no such task.
   */
  private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView)
  {
    if (imageView != null)
    {
      final Drawable drawable = imageView.getDrawable();
      // Only an AsyncDrawable carries a task. Once the finished bitmap replaces it, the view
      // reports no task.
      if (drawable instanceof AsyncDrawable)
      {
        final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
        return asyncDrawable.taskRef.get();
      }
    }
    return null;
  }

  /**
   * The actual AsyncTask that will asynchronously process the image.
   */
  protected class BitmapWorkerTask extends AsyncTask
  {
    protected int progress = -1;
    protected boolean exited = false;
    protected String tag;
    protected String diskKey;
    protected String key;
    protected String source;
    protected ExportTask exportTask;
    protected DataSource mediaInfo;
    /**
     * Starts with no permits. cancelLoad releases one, so anything waiting on it wakes when the
     * load is cancelled.
     */
    Semaphore waitSignal = new Semaphore(0);
    private final WeakReference<ImageView> imageViewRef;

    public BitmapWorkerTask(String key, String source, ImageView imageView)
    {
      this.key = key;
      this.source = source;
      mediaInfo = SourceFactory.create(source, null);
      // A snapshot of exitFlag. Later changes to exitFlag do not reach this task.
      exited = exitFlag;
      imageViewRef = new WeakReference<ImageView>(imageView);
      // imageCache is used here without a null check, so setImageCache must precede any load or
      // preload. queueTask runs only when neither memory nor disk file holds the key.
      if (!exited
          && imageCache.getFromMemory(key) == null
          && imageCache.getFile(key) == null)
        ImageWorker.this.queueTask(this);
    }

    /**
     * Runs on the executor thread. The disk read and processBitmap are both skipped once the task
     * is cancelled, exited or unbound from its view.
     */
    protected Bitmap loadBitmap()
    {

      Log.i("loader", "source:" + source + " key:" + key);

      Log.i("ImageWorker", "source:" + source + " mImageCache:" + imageCache + " isCancelled():" + isCancelled() + " getAttachedImageView():" + getAttachedImageView() + " mTaskExitFlag:" + exited);

      Bitmap bitmap = null;

      Log.i("loading", "source:" + source);
      if (imageCache != null && !isCancelled() && getAttachedImageView() != null
              && !exited)
        try
        {
          bitmap = imageCache.getDiskBitmap(key);
        }
        catch (Throwable e)
        {
          // A failed disk read is only logged; the bitmap stays null and processBitmap builds it
          // instead.
          e.printStackTrace();
        }

      if (bitmap == null && !isCancelled() && getAttachedImageView() != null
              && !exited)
      {
        bitmap = processBitmap(this);
      }

      // The result is cached even if the view was rebound meanwhile, so a later load of the same
      // key hits memory.
      if (bitmap != null && imageCache != null)
        imageCache.put(key, bitmap);

      return bitmap;
    }

    @Override
    protected Object doInBackground(Object[] p1)
    {
      return loadBitmap();

    }

    @Override
    protected void onPostExecute(Object result)
    {
      Bitmap bitmap = (Bitmap) result;

      if (isCancelled() || exited)
      {
        // The view is cleared only while it still points to this task, so a newer load on the same
        // view is not blanked.
        ImageView imageView = getAttachedImageView();
        if (imageView != null)
        {
          imageView.setImageBitmap(null);
        }
      }
      else
      {
       
          Log.i("loading succeed", "source :" + source);
          ImageView imageView = getAttachedImageView();

          // A null bitmap leaves the placeholder drawable in place.
          if (bitmap != null && imageView != null) {
            if (fadeIn) {
              Drawable bd;
              if (placeholder != null) {
                bd = new BitmapDrawable(context.getResources(), placeholder);
              } else {
                // Without a placeholder, the fade starts from fully transparent.
                bd = new ColorDrawable(Color.TRANSPARENT);
              }
              final TransitionDrawable td = new TransitionDrawable(new Drawable[]{bd, new BitmapDrawable(context.getResources(), bitmap)});
              // Setting the transition replaces the AsyncDrawable, which unbinds this task from
              // the view.
              imageView.setImageDrawable(td);
              td.startTransition(500);
            } else {
              imageView.setImageBitmap(bitmap);
            }
          }
      }

      if (listener != null)
        getAttachedImageView();
    }

    /**
     * Returns the ImageView associated with this task as long as the ImageView's
     * task still points to this task as well. Returns null otherwise.
     */
    private ImageView getAttachedImageView()
    {
      final ImageView imageView = imageViewRef.get();
      // A collected view gives null here, and getBitmapWorkerTask returns null for a null view.
      final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

      if (this == bitmapWorkerTask)
        return imageView;

      return null;
    }

    public final ExportTask getExportTask()
    {
      return exportTask;
    }

    public final void setProgress(int progress)
    {
      this.progress = progress;
    }

    public final void setExportTask(ExportTask exportTask)
    {
      this.exportTask = exportTask;
    }

    public final void setTag(String tag)
    {
      this.tag = tag;
    }

    public final String getTag()
    {
      return tag;
    }

    public final void setDiskKey(String diskKey)
    {
      this.diskKey = diskKey;
    }

    public final String getDiskKey()
    {
      return diskKey;
    }

    public final String getSource()
    {
      return source;
    }

    public final DataSource getMediaInfo()
    {
      return mediaInfo;
    }

    public final int getProgress()
    {
      return progress;
    }

    public final String getKey()
    {
      return key;
    }

    public final void cancelLoad()
    {
      cancel(true);
      // Progress returns to its initial value of -1.
      progress = -1;
      waitSignal.release();
      Log.i("ssss", "callCancel:" + waitSignal.hashCode());

      // The export task is cancelled only when a disk key was set and keepAlive is false.
      // keepAlive starts true in this class.
      if (this.diskKey != null && !keepAlive)
        cacheService.cancelTask(this.diskKey);
    }
  }

  /**
   * Loads a bitmap into the cache without binding it to an ImageView.
   */
  private final class PreloadTask extends BitmapWorkerTask
  {

    /**
     * With a null view, getAttachedImageView is always null. That is why loadBitmap below drops
     * the view checks; the inherited version would never load.
     */
    public PreloadTask(String key, String source)
    {
      super(key, source, null);
    }

    @Override
    protected final Object doInBackground(Object[] p1)
    {
      return loadBitmap();
    }

    @Override
    protected final Bitmap loadBitmap()
    {

      Log.i("trace", " start task source:" + source + " key:" + key);

      Log.i("ImageWorker", "source:" + source + " mImageCache:" + imageCache
          + " isCancelled():" + isCancelled() + " mTaskExitFlag:" + exited);

      Bitmap bitmap = null;

      Log.i("trace", "source:" + source);
      if (imageCache != null && !isCancelled() && !exited)
        try
        {
          bitmap = imageCache.getDiskBitmap(key);
        }
        catch (Throwable e)
        {
          e.printStackTrace();
        }

      if (bitmap == null && !isCancelled() && !exited)
      {
        bitmap = processBitmap(this);
      }

      if (bitmap != null && imageCache != null)
      {
        imageCache.put(key, bitmap);
      }

      return bitmap;
    }

  }

  /**
   * A custom Drawable that will be attached to the imageView while the work is
   * in progress. Contains a reference to the actual worker task, so that it can
   * be stopped if a new binding is required, and makes sure that only the last
   * started worker task can bind its result.
   */
  private static final class AsyncDrawable extends BitmapDrawable
  {
    /**
     * Held weakly, so the drawable does not keep a task alive. A collected task makes the view
     * look task-free, and the next load starts fresh.
     */
    final WeakReference<BitmapWorkerTask> taskRef;

    public AsyncDrawable(Resources res, Bitmap bitmap,
        BitmapWorkerTask bitmapWorkerTask)
    {
      super(res, bitmap);
      taskRef = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
    }

  }

  /**
   * Defines the processing to be done on the source to generate the image that
   * will be stored in the cache.
   * 
   * @param task
   */
  protected abstract Bitmap processBitmap(BitmapWorkerTask task);

  protected abstract void queueTask(BitmapWorkerTask task);

  protected ImageWorker()
  {
  }

  public final void setContext(Context context)
  {
    this.context = context;
  }

  public final void preload(final String source)
  {
    String key = buildCacheKey(source);

    Bitmap bitmap = null;

    if (imageCache != null)
      bitmap = imageCache.getFromMemory(key);

    // On a memory miss, a PreloadTask goes onto the shared executor behind any pending view loads.
    if (bitmap == null)
    {
      PreloadTask task = new PreloadTask(key, source);

        task.executeOnExecutor(sExecutor);
    }
    else if (imageCache != null)
      imageCache.put(key, bitmap);

  }

  public final void setImageCache(ImageCache imageCache)
  {
    this.imageCache = imageCache;
  }

  public final ImageCache getImageCache()
  {
    return imageCache;
  }

  public interface LoadCallback
  {
  }

  /**
   * Enables the keep-alive flag.
   */
  public final void enableKeepAlive()
  {
    this.keepAlive = true;
  }

}
