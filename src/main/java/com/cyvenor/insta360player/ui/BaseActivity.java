/*
 * Shared base for the app's screens. It reapplies the saved language on create, resume and
 * configuration change, and offers dialog, keyboard and popup helpers. The three loaders handle a
 * live stream link, a live post lookup, and a web or post page. Each does its network or parsing
 * work through runAsync on a background thread and hands the result to a UI-thread callback, which
 * hides the progress dialog and either shows a Toast or calls startPlayer. checkAppVersion posts
 * the installed version, and VersionCheckCallback copies any newer release into the PlayerManager
 * singleton.
 */
package com.cyvenor.insta360player.ui;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.melsatra.insta360.arutils.source.DataSource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.metadata.ARMetadata;
import com.melsatra.insta360.arutils.metadata.ARMetadataRetriever;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyvenor.insta360player.Insta360PlayerApplication;
import com.cyvenor.insta360player.R;
import com.cyvenor.insta360player.bean.DataBean;
import com.cyvenor.insta360player.bean.ShareResult;
import com.cyvenor.insta360player.model.Version;
import com.cyvenor.insta360player.update.PlayerManager;
import com.cyvenor.insta360player.utils.AppUtils;
import com.cyvenor.insta360player.utils.HttpUtils;
import com.cyvenor.insta360player.utils.LanguageUtils;
import com.cyvenor.insta360player.utils.LiveInfo;
import com.cyvenor.insta360player.utils.Result;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Shared with VersionCheckCallback, which dismisses it and sets it back to null, so each
     * version check after a finished one builds a fresh dialog.
     */
    protected SweetAlertDialog sweetDialog;
    PopupWindow popupWindow;
    private ProgressDialog progressDialog;
    private okhttp3.Callback callback;
    /**
     * Static and shared by every activity: when true, the version callback publishes an update
     * even if the server's version code is not higher than the installed one.
     */
    public static boolean forceCheck = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored language is applied here, again in onResume and again on every configuration
        // change, so each path into a visible screen uses the saved setting.
        LanguageUtils.setLanguage(this, LanguageUtils.getLanguageSetting(this));
    }


    /**
     * Reuses the dialog if one is still held and otherwise creates a progress-style one; only the
     * title text is reset on reuse.
     */
    protected final void showVersionLoading() {
        if (sweetDialog == null) {
            sweetDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        }
        sweetDialog.setTitleText(getString(R.string.setting_activity_request_the_latest_version_information));
        sweetDialog.show();
    }

    /**
     * Sends the installed version name as a form post and returns at once. The reply arrives on an
     * OkHttp background thread in VersionCheckCallback, which keeps only a weak reference to this
     * activity.
     */
    protected final void checkAppVersion() {
        OkHttpClient okHttpClient = HttpUtils.client;

        RequestBody requestBody = new FormBody.Builder()
                .add("appId", "YOUR_APP_ID")
                .add("appVersion", AppUtils.getVersionName(this))
                .build();

        Request request = new Request.Builder().url("https://api.qd.vendor.example/Home/Index/checkAppVersion")
                .post(requestBody)
                .build();

        okHttpClient.newCall(request).enqueue(new VersionCheckCallback(this));
    }



    @Override
    protected void onDestroy() {
        callback = null;
        super.onDestroy();
    }

    /**
     * Null or empty input gives false without compiling the pattern. matches() requires the whole
     * input to fit, so a pattern that fits only a prefix returns false.
     */
    public static boolean matchesPattern(String pattern, String input) {
        return TextUtils.isEmpty(input) ? false : Pattern.compile(pattern).matcher(input).matches();
    }

    /**
     * The cast truncates toward zero: 10 dp at density 1.5 gives 15, but 3 dp gives 4.5 and
     * returns 4.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics());
    }

    @Override
    protected void onResume() {
        super.onResume();
        LanguageUtils.setLanguage(this, LanguageUtils.getLanguageSetting(this));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LanguageUtils.setLanguage(this, LanguageUtils.getLanguageSetting(this));
    }


    /**
     * Focus is requested right away on the calling thread, while the request to show the soft
     * keyboard runs 150 ms later on the Timer's own thread.
     */
    public final void showKeyboard(final EditText editText) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                // Cancelling inside the single run ends the Timer's thread once the task is done.
                timer.cancel();
                InputMethodManager imm = (InputMethodManager)
                        editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if ("open".equals("close")) {
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                } else if ("open".equals("open")) {
                    imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);

                }
            }
        }, 150);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.findFocus();
    }

    public void hideKeyboard(View view) {
        TimerHideKeyboard(view);
    }

    /**
     * Same 150 ms deferral as showKeyboard. The hide request goes through the view's application
     * window token.
     */
    public void TimerHideKeyboard(final View view) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                timer.cancel();
                InputMethodManager imm = (InputMethodManager)
                        view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Skips the hide when the input method manager reports no active input.
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                }
            }
        }, 150);

    }

    public final void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Packs every argument into the Bundle for PlayerActivity and adds an integer "mode" chosen
     * from offset, comment and, when there is no offset, the media's frame size.
     */
    public final void startPlayer(String url, String title, String offset, String comment,
                                  ArrayList<String> fileList, boolean isLocalFile) {
        sendBroadcast(new Intent("com.cyvenor.insta360player.start_new_instance"));

        // Start new player activity
        Bundle extras = new Bundle();
        extras.putString("url", url);
        extras.putString("title", title);
        extras.putString("offset", offset);
        extras.putString("comment", comment);
        extras.putStringArrayList("fileList", fileList);
        extras.putBoolean("isLocalFile", isLocalFile);
        int mode;
        // With no offset, the media is probed: a square frame such as 2880×2880 gives mode 4, and
        // a 3840×1920 frame gives mode 1. With an offset, a comment of exactly "stereo" gives mode
        // 3 and any other comment, including null, gives mode 2.
        if (TextUtils.isEmpty(offset)) {
            // The metadata lookup runs on the calling thread, so this branch blocks for as long as
            // the retriever takes.
            ARMetadata metadata = ARMetadataRetriever.getInstance().
                    getARMetadata(url, SourceFactory.create(url, null).getType());
            if (metadata.getWidth() == metadata.getHeight()) {
                mode = 4;
                Log.i("test", "MODE_3D_UD_360的全景FILE OR STREAM ：" + url);
            } else {
                mode = 1;
                Log.i("test", "普通的全景FILE OR STREAM ：" + url);
            }
        } else {
            if (comment != null && comment.equals("stereo")) {//3D
                mode = 3;
                Log.i("test", "3DFILE OR STREAM：" + url);

            } else {
                mode = 2;
                Log.i("test", "B端 or C端 FILE OR STREAM：" + url);

            }


        }
        extras.putInt("mode", mode);

        Insta360PlayerApplication.launchActivity(this, PlayerActivity.class, extras);
    }

    /**
     * Turns a live page link into a stream name and a playable stream URL off the UI thread, then
     * starts the player or shows a failure Toast.
     */
    protected final void loadLiveUrl(final String url) {

        runAsync(new BackgroundTask<String[]>() {
            @Override
            public String[] compute() {
                String domain = null;
                String streamName = null;
                // The match runs from the start of the URL through the "name" part and the word
                // characters after its "/" or "=". Only that matched prefix is used below.
                String regex = "^(https?)://ml(cdn)?\\.([a-zA-Z]+)\\.vendor.example/live(.*)name(/|=)([\\w]+)";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(url);
                if (matcher.find()) {
                    String newUrl = matcher.group();
                    Log.i("player", "url:" + newUrl);


                    // The trailing run of word characters becomes the stream name; for a match
                    // ending "name=abc12" it is "abc12".
                    Pattern p = Pattern.compile("[\\w]+$");
                    Matcher m = p.matcher(newUrl);
                    if (m.find()) {
                        streamName = m.group();
                        Log.i("player", "streamName:" + streamName);
                    }
                    // Takes "://" plus the following run of word characters and dots, then strips
                    // "://" to leave the host.
                    regex = "://[\\w.]+";
                    pattern = Pattern.compile(regex);
                    m = pattern.matcher(newUrl);
                    if (m.find()) {
                        domain = m.group();
                        if (!TextUtils.isEmpty(domain)) {
                            domain = domain.replace("://", "");
                        }
                        Log.i("player", "domain:" + domain);
                    }

                }

                // Both parts are required. A URL that fails the first regex leaves both null and
                // yields null, which the callback reports as a failed request.
                if (!TextUtils.isEmpty(streamName) && !TextUtils.isEmpty(domain)) {
                    return new String[]{streamName, HttpUtils.getRtmpUrl(streamName, domain)};
                } else {
                    return null;
                }


            }
        }, new ResultCallback<String[]>() {
            @Override
            public void onResult(String[] streamNameUrl) {
                hideProgress();
                if (streamNameUrl == null) {
                    Toast.makeText(BaseActivity.this, R.string.playlist_activity_request_data_failed,
                            Toast.LENGTH_LONG).show();
                } else {
                    // Index 1 holds the stream URL and index 0 the stream name, which becomes the
                    // player title.
                    startPlayer(streamNameUrl[1], streamNameUrl[0], null, null,
                            null, false);
                }

            }
        });
    }

    /**
     * Accepts either a post number or a page URL. AppUtils.isLiveUrl decides which HttpUtils
     * lookup is used.
     */
    protected final void loadLiveInfo(final String postNumber_url) {
        runAsync(new BackgroundTask<Result<LiveInfo>>() {
            @Override
            public Result<LiveInfo> compute() {
                if (AppUtils.isLiveUrl(postNumber_url)) {
                    return HttpUtils.getLiveInfoByPostNumber(postNumber_url);
                } else {
                    return HttpUtils.getLiveInfoByPageUrl(postNumber_url);
                }
            }
        }, new ResultCallback<Result<LiveInfo>>() {
            @Override
            public void onResult(Result<LiveInfo> liveInfoResult) {
                hideProgress();
                if (liveInfoResult == null) {
                    Toast.makeText(BaseActivity.this, R.string.playlist_activity_request_data_failed,
                            Toast.LENGTH_LONG).show();
                    return;
                }

                // Error codes 301 and 500 are checked before the success flag, so they get their
                // own messages even when isFlag() is set.
                if (liveInfoResult.getErrCode() == 301) {
                    Toast.makeText(BaseActivity.this, R.string.invalid_post, Toast.LENGTH_LONG).show();
                } else if (liveInfoResult.getErrCode() == 500) {
                    Toast.makeText(BaseActivity.this, R.string.canot_find_post, Toast.LENGTH_LONG).show();
                } else if (liveInfoResult.isFlag()) {// success
                    // All three times use minute precision, so events within the same minute
                    // compare as equal.
                    Date start_time = parseDate(liveInfoResult.getData().getStart_time(), "yyyy-MM-dd HH:mm");
                    Date end_time = parseDate(liveInfoResult.getData().getEnd_time(), "yyyy-MM-dd HH:mm");
                    Date now_time = parseDate(liveInfoResult.getData().getNow_time(), "yyyy-MM-dd HH:mm");
                    // Date.compareTo returns -1, 0 or 1. A start at or after now means not yet
                    // open, and an end at or before now means finished. For example, start 10:00,
                    // now 10:30 and end 11:00 passes both checks and starts playback.
                    if (start_time.compareTo(now_time) != -1) {
                        Toast.makeText(BaseActivity.this, R.string.live_unopened,
                                Toast.LENGTH_LONG).show();
                    } else if (end_time.compareTo(now_time) != 1) {
                        Toast.makeText(BaseActivity.this, R.string.live_completed,
                                Toast.LENGTH_LONG).show();
                    } else
                        startPlayer(liveInfoResult.getData().getRtmp_url(), liveInfoResult.getData().getTitle(), null, null,
                                null, false);

                } else {
                    // The string concatenation makes a null error text show as "null" instead of
                    // throwing.
                    Toast.makeText(BaseActivity.this, liveInfoResult.getError() + "", Toast.LENGTH_LONG).show();
                }


            }
        });
    }

    /**
     * A new SimpleDateFormat is built for each call with the default locale. On a ParseException
     * the trace is printed and null is returned.
     */
    protected static Date parseDate(String time, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = null;
        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;

    }

    /**
     * Runs two blocking steps, a page fetch and then a source lookup, so it must be called off the
     * UI thread. It returns null when no video address can be pulled from the page.
     */
    protected static DataSource resolveArMedia(String url, Context context) {
        DataSource dataSource;
        // The Accept-Language header follows the app's language check, so the page's title text
        // matches the UI language.
        String language = LanguageUtils.isChinese(context) ? "zh-CN" : "en";
        String pageContent = HttpUtils.getWithHeader(url, "Accept-Language", language);
        String videoSourceUrl = HttpUtils.getVideoSourceUrl(url, pageContent);
        String title = HttpUtils.extractTitle(pageContent);
        if (TextUtils.isEmpty(videoSourceUrl)) {
            Log.e("error", "the web page url " + url + " ,can't find the real url");
            return null;
        }else {
            dataSource = SourceFactory.create(videoSourceUrl, null);
            dataSource.setParam("title", title);
        }
        return dataSource;
    }

    /**
     * Synchronous request: it blocks the calling thread, and here it is only called from inside a
     * runAsync background task. It returns null on a network error, a non-2xx reply, a non-zero
     * code or an empty download map.
     */
    final String getDownloadUrl(String postId) {
        String json = "{ \"id\":\"" + postId + "\", \"type\":\"post\" }";
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody reqBody = RequestBody.create(JSON, json);

        String url = "https://api.vendor.example/share/v1/userShare/download";

        Request request = new Request.Builder()
                .url(url)
                .post(reqBody)
                .build();
        try {
            Response response = HttpUtils.client.newCall(request).execute();
            try {
            if (response.isSuccessful()) {
                String result = response.body().string();
                Gson gson = new Gson();
                ShareResult<DataBean> shareResult = gson.fromJson(result, new TypeToken<ShareResult<DataBean>>() {
                }.getType());
                if (shareResult != null && shareResult.getCode() == 0) {
                    // With an empty map, toArray fills the length-1 array's slot with null, so
                    // null is returned. Otherwise the value returned is whichever one the map
                    // iterates first.
                    String[] downloadUrls = shareResult.getData().getDownloadInfo().values().toArray(new String[1]);
                    if (downloadUrls != null && downloadUrls.length > 0) {
                        return downloadUrls[0];
                    }
                }
            }
            } finally {
                // The finally block closes the body on every path, including early returns and a
                // JSON parse exception.
                response.body().close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Resolves an arbitrary link into a DataSource. The factory is tried first, and two page-URL
     * forms are used as fallbacks only when it returns null.
     */
    protected final void loadWebUrl(final String url) {
        runAsync(new BackgroundTask<DataSource>() {
            @Override
            public DataSource compute() {
                DataSource dataSource = SourceFactory.create(url, null);
                if (dataSource == null) {
                    // The first form is read directly from the page HTML. The second form takes
                    // the post id from the URL's last path segment and asks the share API for a
                    // download link.
                    if (matchesPattern("^(https?)://cloud.vendor.example/post/.+$", url)) {
                        dataSource = resolveArMedia(url, BaseActivity.this);
                    } else if (matchesPattern("^(https?)://.*\\.vendor\\.example/(post|p)/.+$", url)) {

                        String postId = null;
                        // The post id is the trailing run of word characters, so a URL ending
                        // "/post/Ab9x" yields "Ab9x".
                        String regex = "[\\w]+$";
                        Pattern p = Pattern.compile(regex);
                        Matcher m = p.matcher(url);
                        if (m.find()) {
                            postId = m.group();
                            Log.i("player", "postId:" + postId);
                        }

                        if (!TextUtils.isEmpty(postId)) {
                            String downloadUrl = getDownloadUrl(postId);
                            Log.i("player", "realUrl:" + downloadUrl);
                            if (!TextUtils.isEmpty(downloadUrl)) {
                                // The download link is downgraded from https to http before the
                                // source is built.
                                dataSource = SourceFactory.create(downloadUrl.replace("https:", "http:"), null);
                            } else {
                                Log.e("error", "the web page url " + url + " ,can't find the real url");
                                dataSource = null;
                            }

                        } else {
                            Log.e("error", "the web page url " + url + " ,can't find the real url");
                            dataSource = null;
                        }

                    }
                }
                if (dataSource != null) {
                    String realUrl = dataSource.getData().toString();
                    Log.i("player", "realUrl:" + realUrl);
                    // Only loaded sources get the metadata comment, and the comment is read on
                    // this background thread.
                    if (dataSource.isLoaded()) {
                        String comment = ARMetadataRetriever.getInstance()
                                .getComment(realUrl, dataSource.getType());
                        dataSource.setParam("comment", comment);
                    }
                }
                return dataSource;
            }
        }, new ResultCallback<DataSource>() {
            @Override
            public void onResult(DataSource dataSource) {
                hideProgress();
                if (dataSource == null) {
                    Toast.makeText(BaseActivity.this, R.string.playlist_activity_request_data_failed,
                            Toast.LENGTH_SHORT).show();
                } else {
                    // For a loaded source its path is passed as the offset. A non-empty path makes
                    // startPlayer skip the frame-size probe and choose mode 2 or 3 from the
                    // comment.
                    startPlayer(dataSource.getData().toString(), dataSource.getParam("title"),
                            dataSource.isLoaded() ? dataSource.getPath() : null,
                            dataSource.isLoaded() ? dataSource.getParam("comment") : null,
                            null, false);
                }
            }
        });
    }

    /**
     * Each call starts its own thread with no pooling or cancellation. compute() runs on that
     * thread, and onResult is posted to the UI thread, so callbacks may touch views, dialogs and
     * Toasts.
     */
    public final <T> void runAsync(final BackgroundTask<T> task, final ResultCallback<T> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final T result = task.compute();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        }).start();
    }

    /**
     * Any dialog already showing is dismissed first, so at most one progress dialog is held; the
     * new one takes the given message under the "tip" title.
     */
    public synchronized void showProgress(String msg) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = ProgressDialog.show(BaseActivity.this, getString(R.string.tip), msg);

    }

    /**
     * Any throwable from dismiss is swallowed, and in that case progressDialog stays set.
     */
    public synchronized void hideProgress() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Throwable e) {
            }
        }
    }

    interface BackgroundTask<T> {
        T compute();
    }

    interface ResultCallback<T> {
        void onResult(T result);
    }

    /**
     * Static class with a weak activity reference, so a pending request does not keep a destroyed
     * activity alive. The Application is held strongly for version lookup and resources.
     */
    public static final class VersionCheckCallback implements okhttp3.Callback {
        private WeakReference<BaseActivity> activityRef;
        private Application app;
        final Gson gson = new Gson();

        public VersionCheckCallback(BaseActivity activity) {
            this.activityRef = new WeakReference(activity);
            this.app = activity.getApplication();
        }

        @Override
        public final void onFailure(Call call, IOException e) {
            Log.i("BaseActivity", "onFailure: " + e.getMessage() + "\n");
            // The dialog is cleared only while the activity still exists and is not finishing.
            if (activityRef.get() != null && activityRef.get().sweetDialog != null && !activityRef.get().isFinishing()) {
                activityRef.get().sweetDialog.dismiss();
                activityRef.get().sweetDialog = null;
            }
        }

        @Override
        public final void onResponse(Call call, Response response) throws IOException {
            if (activityRef.get() != null && activityRef.get().sweetDialog != null && !activityRef.get().isFinishing()) {
                activityRef.get().sweetDialog.dismiss();
                activityRef.get().sweetDialog = null;
            }
            Log.i("BaseActivity", "response=" + response.code());
            int resCode = response.code();
            if (response.isSuccessful()) {
                // The body is read as a character stream straight into Gson. A non-2xx reply skips
                // parsing and publishes nothing.
                Version version = gson.fromJson(response.body().charStream(), Version.class);
                Log.i("BaseActivity", "version=" + version.toString());

                int currentVersionCode = AppUtils.getVersionCode(app);
                String currentVersionName = AppUtils.getVersionName(app);
                int newVersionCode = Integer.parseInt(version.getVersionCode());
                String newVersionName = version.getVersionName();
                // Forced stays false unless the server sends "1"; any other value, "0" included,
                // means optional. Example: installed code 12 and server "13" publishes an update,
                // while 13 against 13 publishes false unless forceCheck is set.
                boolean forced = false;
                //是否有新版本
                if (forceCheck || currentVersionCode < newVersionCode) {
                    if (version.getForced().equals("0")) {//不强制更新
                    } else if (version.getForced().equals("1")) {//强制更新
                        forced = true;
                    }
                    String downloadUrl = version.getDownloadUrl();
                    // The Chinese note is chosen only when the app locale's language is Chinese;
                    // every other language gets the English note.
                    String releaseNote = app.getResources()
                            .getConfiguration().locale.getLanguage()
                            .equals(Locale.CHINESE.getLanguage()) ? version
                            .getVersionNote() : version.getVersionEnNote();

                    // All fields are written on this background thread before
                    // publishCheckResult(true) announces the result.
                    PlayerManager updateManager = PlayerManager.getInstance();
                    updateManager.currentVersionCode = currentVersionCode;
                    updateManager.currentVersionName = currentVersionName;
                    updateManager.newVersionCode = newVersionCode;
                    updateManager.newVersionName = newVersionName;
                    updateManager.forced = forced;
                    updateManager.releaseNote = releaseNote;
                    updateManager.downloadUrl = downloadUrl;
                    updateManager.publishCheckResult(true);
                } else {
                    PlayerManager updateManager = PlayerManager.getInstance();
                    updateManager.publishCheckResult(false);
                }
            }
            // Closes the body on both successful and failed responses once handling is done.
            if (response != null && response.body() != null) {
                response.body().close();
            }
        }
    }
}
