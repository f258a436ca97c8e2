/*
 * Shows the media files found under rootFolder as a refreshable list, and lets the user open,
 * multi-select and delete them. Other files and network sources can be opened through a popup
 * menu, a file browser and a scanner screen. onRefresh scans the folder in the background with
 * listMediaFiles, then swaps the adapter's urls and remaps the selected positions by path. Long
 * presses start a ContextualActionMode, and the selection drives the bottom delete bar through
 * updateToolbarVisibility; delete asks for confirmation, then deleteSelectedFiles removes the
 * files and their entries. The static lastListPaths set is loaded from preferences in onCreate and
 * written back from adapter.urls in onDestroy. A broadcast receiver sets needsRefresh, so the next
 * onResume rescans.
 */
package com.cyvenor.insta360player.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.actionmode.cab.ContextualActionMode;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.image.loader.ImageFetcher;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvenor.insta360player.Insta360PlayerApplication;
import com.cyvenor.insta360player.R;
import com.cyvenor.insta360player.adapter.ImageAdapter;
import com.cyvenor.insta360player.update.PlayerManager;
import com.cyvenor.insta360player.utils.NetworkUtils;
import com.cyvenor.insta360player.utils.SharedPrefs;
import com.cyvenor.insta360player.utils.SplashManager;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PlayListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, ContextualActionMode.ActionModeCallback, PlayerManager.PlayerStateListener, ImageAdapter.OnImageActionListener {

    /**
     * Always ends with a separator, so a file name can be appended directly, as listMediaFiles
     * does with "demo.jpg".
     */
    public static final String rootFolder = Environment.getExternalStorageDirectory().getPath() + File.separator + "Insta360Player" + File.separator;
    private ImageAdapter adapter;
    @Bind(R.id.id_line)
    View mLineView;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.layout_toolbar)
    LinearLayout layoutToolbar;

    @Bind(R.id.list)
    RecyclerView listView;
    @Bind(R.id.rl_modulename_refresh)
    SwipeRefreshLayout mRefreshLayout;

    private ContextualActionMode actionMode;

    /**
     * Holds keys of the form absolutePath + "_" + lastModified. It is static so that the static
     * collectMediaFiles can read it. A file whose key matches skips the media-type check; changing
     * the file changes its modification time and so its key.
     */
    private static Set<String> lastListPaths = null;

    /**
     * Starts true so the first onResume scans. The receiver sets it again, and onResume clears it
     * before scheduling the scan, so each request yields one refresh.
     */
    private boolean needsRefresh = true;
    /**
     * Limits the prompt from onResume to once per activity instance; onStateChanged shows the
     * prompt regardless of this flag.
     */
    private boolean promptShown = false;

    private NetworkUtils networkMonitor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_list);
        ButterKnife.bind(this);
        // SplashManager's singleton is run as a Runnable on a thread of its own instead of inside
        // onCreate.
        new Thread(SplashManager.getInstance()).start();
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.mipmap.pic_title_logo);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            actionBar.setTitle("");
        }
        // Must be loaded before any refresh runs, because collectMediaFiles reads it. The empty
        // default means every file goes through the media-type check.
        lastListPaths = SharedPrefs.getInstance(this).preferences.getStringSet("last_list", new HashSet<String>());
        adapter = new ImageAdapter(this);
        listView.setLayoutManager(new LinearLayoutManager(this));
        // Converts 15 dp to pixels for the gap between rows.
        listView.addItemDecoration(new SpacingItemDecoration(dpToPx(this, 15)));
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setAdapter(adapter);
        // Both this listener and homeScrollListener, added at the end of onCreate, are registered
        // and both receive scroll state changes.
        listView.setOnScrollListener(scrollListener);
        networkMonitor = new NetworkUtils(getApplicationContext());
        mRefreshLayout.setOnRefreshListener(this);
        // The action mode and the adapter's list and selection are restored only when an action
        // mode was saved. onResume still refreshes afterwards, and the refresh remaps the restored
        // selection by path.
        if (savedInstanceState != null) {
            actionMode = ContextualActionMode.restoreState(savedInstanceState, this, this);
            if (actionMode != null) {
                actionMode.setCloseIcon(R.mipmap.btn_cancel);
                // Keys match onSaveInstanceState. The unchecked casts rely on that method having
                // stored these ArrayLists.
                adapter.urls = (ArrayList<String>) savedInstanceState.getSerializable("[main_adapter_items]");
                adapter.selectedPositions = (ArrayList<Integer>) savedInstanceState.getSerializable("[main_adapter_selected]");
                adapter.notifyDataSetChanged();
                adapter.thumbnailLoads.resume();
            }
        }
        // pageUrl takes precedence over sourceUrl. A sourceUrl is loaded only if it is http,
        // https, rtsp or rtmp followed by "://" and more text, and the network is available;
        // otherwise it is ignored without a message.
        if (getIntent() != null && getIntent().getExtras() != null) {
            String pageUrl = getIntent().getExtras().getString("pageUrl");
            String sourceUrl = getIntent().getExtras().getString("sourceUrl");
            if (!TextUtils.isEmpty(pageUrl)) {
                showProgress(getString(R.string.playlist_activity_request_data));
                loadWebUrl(pageUrl);
            } else if (!TextUtils.isEmpty(sourceUrl) && matchesPattern("^(https?|rtsp|rtmp)://.+$", sourceUrl) && networkMonitor.isNetworkAvailable()) {
                showProgress(getString(R.string.playlist_activity_request_data));
                // runAsync receives both the task and the handler for its result.
                runAsync(new SourceUrlTask(this, sourceUrl), new SourceUrlResult(this));
            }
        }
        // Listens for system dialogs closing, which carry the home and recent-apps reasons, and
        // for this app's delete broadcast. The receiver stays registered until onDestroy,
        // including while paused, so it can mark needsRefresh while the screen is in the
        // background.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction("com.cyvenor.insta360player.DELETE_FILE");
        registerReceiver(homeKeyReceiver, intentFilter);
        listView.addOnScrollListener(homeScrollListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(homeKeyReceiver);
        // Runs after super.onDestroy. It saves each listed file that still exists under the same
        // key format collectMediaFiles checks, so the next scan accepts these files without the
        // media-type check. Example: a.mp4 last modified at 1000 is stored as its full path
        // followed by "_1000". commit writes the set before onDestroy returns.
        Set<String> listPaths = new HashSet<String>();
        for (String path : adapter.urls) {
            File file = new File(path);
            if (file.exists()) {
                listPaths.add(path + "_" + file.lastModified());
            }
        }
        SharedPrefs sharedPrefs = SharedPrefs.getInstance(this);
        sharedPrefs.editor.putStringSet("last_list", listPaths);
        sharedPrefs.editor.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The prompt appears on the first resume where PlayerManager asks for tips. The listener
        // added here is removed in onPause, so only a resumed activity gets state callbacks.
        if (!promptShown && PlayerManager.getInstance().showTips) {
            promptShown = true;
            PlayerManager.getInstance().showPrompt(this);
        }
        PlayerManager.getInstance().addListener(this);
        if (needsRefresh) {
            needsRefresh = false;
            // The scan starts from a post 25 ms later rather than directly in onResume. onRefresh
            // launches the background scan, setRefreshing(true) shows the spinner, and
            // onPostExecute hides it.
            mRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onRefresh();
                    mRefreshLayout.setRefreshing(true);
                }
            }, 25);
        }
    }

    /**
     * Dragging sets exitFlag on the shared ImageFetcher. Coming to rest clears it and resumes
     * pending thumbnail loads. The settling state is left to homeScrollListener.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
            super.onScrollStateChanged(recyclerView, scrollState);
            Log.i("onScrollStateChanged", "scrollState:" + scrollState);
            if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                ImageFetcher.getInstance().exitFlag = true;
            } else if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                ImageFetcher.getInstance().exitFlag = false;
                adapter.thumbnailLoads.resume();
            }
        }
    };

    /**
     * A short tap while no action mode is active opens that file, passing the whole list as the
     * playlist. A long press, or any tap during the action mode, toggles that row's selection
     * instead.
     */
    @Override
    public void onItemClick(int pos, boolean longClick) {
        if (!longClick && (actionMode == null || !actionMode.active)) {
            if (!longClick) {
                loadSource(adapter.getUrl(pos), adapter.urls);
            }
        } else {
            adapter.toggleSelection(pos);
            // Deselecting the last row ends the action mode and shows the divider line again.
            if (adapter.selectedPositions.size() == 0) {
                actionMode.finish();
                mLineView.setVisibility(View.VISIBLE);
            } else {
                // Customize menu item
                if (actionMode != null && adapter.selectedPositions.size() == adapter.urls.size()) {
                    // The menu item switches to the deselect-all string only when every row is
                    // selected. Example: 3 of 3 selected gives deselect-all, while 2 of 3 gives
                    // select-all.
                    actionMode.getMenu().findItem(R.id.action_select).setTitle(R.string.action_deselect_all);
                } else if (actionMode != null) {
                    actionMode.getMenu().findItem(R.id.action_select).setTitle(R.string.action_select_all);
                }
                // Launch Action Mode if not running
                if (actionMode == null) {
                    // The first selection creates the action mode, and a finished one is reset and
                    // restarted. The close icon is set again each time.
                    actionMode = new ContextualActionMode(this).start(this);
                    actionMode.setCloseIcon(R.mipmap.btn_cancel);
                } else if (!actionMode.active) {
                    actionMode.reset().start(this);
                    actionMode.setCloseIcon(R.mipmap.btn_cancel);
                }

                // Set title
                mLineView.setVisibility(View.INVISIBLE);
                // Shows the delete bar and pads the list. The title then shows the count; for
                // example, two selected rows format R.string.x_selected with 2.
                updateToolbarVisibility();
                actionMode.setTitle(getString(R.string.x_selected, adapter.selectedPositions.size()));
            }
        }
    }

    @Override
    public void onStateChanged() {
        // Posted to the UI thread because views are touched here, whatever thread PlayerManager
        // calls from. The prompt is shown on every state change.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // view is null when the activity layout holds no iv_tips. The popup's own tip
                // marker is set in onOptionsItemSelected.
                View view = findViewById(R.id.iv_tips);
                if (PlayerManager.getInstance().showTips) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
                PlayerManager.getInstance().showPrompt(PlayListActivity.this);
            }
        });
    }

    @Override
    public void onStateReset() {

    }

    @Override
    public boolean onCabFinished() {
        // Ending the action mode drops every selection and hides the delete bar.
        adapter.clearSelection();
        updateToolbarVisibility();
        return true;
    }

    @Override
    public boolean onCabCreated(Menu menu) {
        // Forces icons to show in the overflow menu by setting MenuBuilder's private
        // mOptionalIconsVisible flag through reflection. The class-name check limits this to that
        // menu type. A failure is only printed, and the menu then shows without icons.
        if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
            try {
                Field m = menu.getClass().getDeclaredField("mOptionalIconsVisible");
                m.setAccessible(true);
                m.setBoolean(menu, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public boolean onCabItemClicked(MenuItem mi) {
        switch (mi.getItemId()) {
            case R.id.action_select:
                // Acts as a toggle. With every row selected it clears them all. Otherwise it
                // clears first and then toggles each index, because toggling on top of a partial
                // selection would deselect rows already chosen. Example: 1 of 3 selected, cleared,
                // then 0, 1 and 2 toggled gives 3 of 3.
                if (adapter.selectedPositions.size() == adapter.urls.size()) {
                    mi.setTitle(R.string.action_select_all);
                    adapter.clearSelection();
                } else {
                    mi.setTitle(R.string.action_deselect_all);
                    adapter.clearSelection();
                    for (int i = 0; i < adapter.urls.size(); i++) {
                        adapter.toggleSelection(i);
                    }
                }
                updateToolbarVisibility();
                actionMode.setTitle(getString(R.string.x_selected, adapter.selectedPositions.size()));
                break;
        }
        return true;
    }

    @OnClick(R.id.tv_delete)
    public void delete() {
        // Stops scrolling and builds a drawing cache of the list before the dialog opens. Both
        // dialog buttons destroy and disable that cache again.
        listView.stopScroll();
        listView.stopNestedScroll();
        listView.destroyDrawingCache();
        listView.setDrawingCacheEnabled(true);
        listView.buildDrawingCache(true);
        // No dialog opens unless at least one row is selected.
        if (adapter.selectedPositions.size() > 0) {
            final CustomDialogFragment dialog = new CustomDialogFragment();
            dialog.setToolbar(toolbar);
            dialog.listener = new CustomDialogFragment.DialogListener() {
                @Override
                public void onConfirm() {
                    deleteSelectedFiles();
                    Toast toast = Toast.makeText(PlayListActivity.this, getString(R.string.delete_successful), Toast.LENGTH_SHORT);
                    if (toast instanceof Toast) {
                        VdsAgent.showToast(toast);
                    } else {
                        toast.show();
                    }
                    dialog.dismiss();
                    listView.destroyDrawingCache();
                    listView.setDrawingCacheEnabled(false);
                }

                @Override
                public void onCancel() {
                    dialog.dismiss();
                    listView.destroyDrawingCache();
                    listView.setDrawingCacheEnabled(false);
                }
            };
            dialog.showDialog(getFragmentManager(), "deleteFragment", R.layout.fragment_delete_list);
        }
    }

    /**
     * Collects the paths first and removes them by value afterwards, because removing by index
     * while walking selectedPositions would shift later indices. Example: urls [a, b, c] with
     * selection [0, 2] collects a and c and leaves [b]. A path is dropped from the list even when
     * its file no longer existed.
     */
    private void deleteSelectedFiles() {
        List<String> deletedPaths = new ArrayList<>();
        for (Integer position : adapter.selectedPositions) {
            String path = adapter.urls.get(position);
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            deletedPaths.add(path);
        }
        for (String path : deletedPaths) {
            adapter.urls.remove(path);
        }
        // The list is updated before the selection is cleared. An active action mode is then
        // finished and discarded, so the next long press builds a new one.
        adapter.updateSingleItemState();
        adapter.notifyDataSetChanged();
        adapter.clearSelection();
        if (actionMode != null && actionMode.active) {
            actionMode.finish();
            mLineView.setVisibility(View.VISIBLE);
            actionMode = null;
        }
    }

    /**
     * The list gets 56 dp of bottom padding while the bar is visible, and the padding goes back to
     * zero when the bar is hidden.
     */
    private void updateToolbarVisibility() {
        if (adapter.selectedPositions.size() > 0) {
            layoutToolbar.setVisibility(View.VISIBLE);
            listView.setPadding(0, 0, 0, dpToPx(this, 56));
        } else {
            layoutToolbar.setVisibility(View.GONE);
            listView.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The action mode is stored under "[mcab_state]". The adapter's list and selection go
        // under the keys that onCreate reads back.
        if (actionMode != null) {
            outState.putSerializable("[mcab_state]", actionMode);
        }
        if (adapter != null) {
            outState.putSerializable("[main_adapter_items]", adapter.urls);
            outState.putSerializable("[main_adapter_selected]", adapter.selectedPositions);
        }
    }

    /**
     * Called from onRefresh's background thread. Returns every file collected under rootFolder,
     * sorted newest first by modification time, with rootFolder's demo.jpg moved to the end if
     * present. Returns an empty list when rootFolder does not exist.
     */
    public static ArrayList<String> listMediaFiles() {
        ArrayList<String> listFiles = new ArrayList<>();
        File rootDir = new File(rootFolder);
        if (rootDir.exists()) {
            collectMediaFiles(listFiles, rootDir);
            // sorted by date, newest first
            Collections.sort(listFiles, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    File f1 = new File(lhs);
                    File f2 = new File(rhs);
                    // A file that disappeared between scan and sort compares equal to anything.
                    if (!f1.exists() || !f2.exists()) {
                        return 0;
                    }
                    long lhsModified = f1.lastModified();
                    long rhsModified = f2.lastModified();
                    if (lhsModified == rhsModified) {
                        return 0;
                    }
                    // Reversed order puts the larger time first; times 500 and 900 sort as 900,
                    // then 500.
                    return lhsModified < rhsModified ? 1 : -1;
                }
            });
            // put demo to last pos
            for (String path : listFiles) {
                // The loop breaks right after the remove and add, so the changed list is never
                // iterated again.
                if (path.equals(rootFolder + "demo.jpg")) {
                    listFiles.remove(path);
                    listFiles.add(path);
                    break;
                }
            }
        }
        return listFiles;
    }

    /**
     * Walks dir depth-first. A regular file is added if its path-and-time key is in lastListPaths
     * or if BroswerActivity.isMediaFile accepts it; subdirectories recurse. A missing dir is
     * created first, and a null from listFiles adds nothing.
     */
    private static void collectMediaFiles(List<String> list, File dir) {
        if (dir != null) {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File[] files = dir.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (!files[i].isDirectory()) {
                        // Builds the same key onDestroy stores, e.g. the full path followed by
                        // "_1000" for a file modified at 1000.
                        String path = files[i].getAbsolutePath() + "_" + files[i].lastModified();
                        if (lastListPaths != null && lastListPaths.contains(path)) {
                            Log.i("ARUtilsJni", "s:" + lastListPaths.size() + " contains:" + path);
                            list.add(files[i].getAbsolutePath());
                            continue;
                        }
                        if (BroswerActivity.isMediaFile(files[i])) {
                            list.add(files[i].getAbsolutePath());
                        }
                        continue;
                    }
                    // Only directories reach this line, because every file branch ends in
                    // continue.
                    collectMediaFiles(list, files[i]);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // The scan runs off the UI thread. onPostExecute runs back on the UI thread and replaces
        // the adapter's data there.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return listMediaFiles();
            }

            @Override
            protected void onPostExecute(Object o) {
                ArrayList<String> list = (ArrayList<String>) o;
                // Empties ImageFetcher's memory cache before the new list is shown, so thumbnails
                // are loaded again.
                ImageFetcher.getInstance().getImageCache().memoryCache.evictAll();
                // The whole list is replaced. Selected positions are remapped by path.
                ArrayList<Integer> remapped = new ArrayList<>();
                // Must read the old urls before they are replaced. Example: old [a, b, c] with
                // selection [1], new [x, a, b]: b is found at 2, so the selection becomes [2]. A
                // selected path missing from the new list is dropped.
                for (Integer position : adapter.selectedPositions) {
                    int newPosition = list.indexOf(adapter.urls.get(position));
                    if (newPosition >= 0) {
                        remapped.add(newPosition);
                    }
                }
                adapter.selectedPositions = remapped;
                adapter.urls = list;
                adapter.updateSingleItemState();
                adapter.notifyDataSetChanged();
                adapter.thumbnailLoads.resume();
                mRefreshLayout.setRefreshing(false);
            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the file browser started from onClickOpenFolder; 102 is the scanner started from
        // the scan menu item.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                // result holds the chosen path. fileList is handed on as the playlist for that
                // file.
                String selectedFilePath = data.getExtras().getString("result");
                ArrayList<String> fileList = data.getExtras().getStringArrayList("fileList");
                Log.i("", "==== path:" + selectedFilePath);
                if (!TextUtils.isEmpty(selectedFilePath)) {
                    openSelectedFile(selectedFilePath, fileList);
                } else {
                    Toast toast = Toast.makeText(PlayListActivity.this, R.string.tip_file_isnot_exist, Toast.LENGTH_SHORT);
                    if (toast instanceof Toast) {
                        VdsAgent.showToast(toast);
                    } else {
                        toast.show();
                    }
                }
            } else {
                Log.i("xym", "onActivityResult cancel");
            }
        } else if (102 == requestCode) {
            if (resultCode == RESULT_OK) {
                // The scanned text is tried against three patterns in order. A live page URL goes
                // to loadLiveInfo, an ml or mlcdn live URL goes to loadLiveUrl, and any other
                // http, https, rtsp or rtmp URL goes to loadWebUrl. Each of these needs the
                // network, and text that matches none is ignored without a message.
                String web_url = data.getExtras().getString("result");
                if (TextUtils.isEmpty(web_url)) {
                    Toast toast = Toast.makeText(PlayListActivity.this, R.string.playlist_activity_scan_failed, Toast.LENGTH_LONG);
                    if (toast instanceof Toast) {
                        VdsAgent.showToast(toast);
                    } else {
                        toast.show();
                    }
                } else if (matchesPattern("^(https?)://live.vendor.example.+$", web_url)) {
                    if (!networkMonitor.isNetworkAvailable()) {
                        Toast toast = Toast.makeText(PlayListActivity.this, R.string.playlist_activity_network_disconnected, Toast.LENGTH_LONG);
                        if (toast instanceof Toast) {
                            VdsAgent.showToast(toast);
                        } else {
                            toast.show();
                        }
                    } else {
                        showProgress(getString(R.string.playlist_activity_request_data));
                        loadLiveInfo(web_url);
                    }
                } else if (matchesPattern("^(https?)://ml(cdn)?\\.([a-zA-Z]+)\\.vendor.example/live.+$", web_url)) {
                    if (!networkMonitor.isNetworkAvailable()) {
                        Toast toast = Toast.makeText(PlayListActivity.this, R.string.playlist_activity_network_disconnected, Toast.LENGTH_LONG);
                        if (toast instanceof Toast) {
                            VdsAgent.showToast(toast);
                        } else {
                            toast.show();
                        }
                    } else {
                        showProgress(getString(R.string.playlist_activity_request_data));
                        loadLiveUrl(web_url);
                    }
                } else if (matchesPattern("^(https?|rtsp|rtmp)://.+$", web_url)) {
                    if (!networkMonitor.isNetworkAvailable()) {
                        Toast toast = Toast.makeText(PlayListActivity.this, R.string.network_disconnected, Toast.LENGTH_LONG);
                        if (toast instanceof Toast) {
                            VdsAgent.showToast(toast);
                        } else {
                            toast.show();
                        }
                    } else {
                        showProgress(getString(R.string.playlist_activity_request_data));
                        loadWebUrl(web_url);
                    }
                }
            }
        }
    }

    /**
     * Shows the progress message, then hands loading to LoadSourceTask. LoadSourceResult gets
     * fileList to use as the playlist.
     */
    private void loadSource(String sourceUrl, ArrayList<String> fileList) {
        showProgress(getString(R.string.playlist_activity_request_data));
        runAsync(new LoadSourceTask(this, sourceUrl), new LoadSourceResult(this, fileList));
    }

    /**
     * A null from SourceFactory.create means the file is treated as unsupported, and only a toast
     * appears. Otherwise the path is loaded the same way as a tap in the list.
     */
    private synchronized void openSelectedFile(String selectedFilePath, ArrayList<String> filelist) {
        if (SourceFactory.create(selectedFilePath, null) == null) {
            Toast toast = Toast.makeText(PlayListActivity.this, R.string.playlist_activity_dont_support_this_file, Toast.LENGTH_SHORT);
            if (toast instanceof Toast) {
                VdsAgent.showToast(toast);
            } else {
                toast.show();
            }
        } else {
            loadSource(selectedFilePath, filelist);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_play_list, menu);
        return true;
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reports the selection to VdsAgent before handling it.
        VdsAgent.onOptionsItemSelected(this, item);
        boolean handled;
        int id = item.getItemId();
        // Home calls finish() but does not return. handled is then set by
        // super.onOptionsItemSelected in the last branch.
        if (id == android.R.id.home) {
            finish();
        }
        if (id == R.id.action_more) {
            // Inflate popup menu
            View popupView = LayoutInflater.from(this).inflate(R.layout.popup_more, null);
            // A new PopupWindow is built on every tap and kept in popupWindow for dismissPopup.
            // The transparent background together with outside-touchable lets a touch outside
            // close it.
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int[] location = new int[2];
            listView.getLocationOnScreen(location);
            // Anchors the popup at the list's top-right corner on screen, 15 dp higher. Example: a
            // list at (0, 200) and 1080 px wide gives x 1080 and y 200 minus 15 dp in pixels.
            int x = location[0] + listView.getMeasuredWidth();
            int y = location[1] - dpToPx(this, 15);
            if (popupWindow instanceof PopupWindow) {
                VdsAgent.showAtLocation(popupWindow, listView, Gravity.NO_GRAVITY, x, y);
            } else {
                popupWindow.showAtLocation(listView, Gravity.NO_GRAVITY, x, y);
            }
            // The popup's tip marker follows showTips at the moment the popup opens.
            View tips = popupView.findViewById(R.id.iv_tips);
            if (PlayerManager.getInstance().showTips) {
                tips.setVisibility(View.VISIBLE);
            } else {
                tips.setVisibility(View.GONE);
            }
            handled = true;
        } else if (id == R.id.action_scan) {
            dismissPopup();
            Insta360PlayerApplication.launchForResult(this, CaptureActivity.class, 102);
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * onClick input url
     */
    public void onClickInputUrl(View view) {
        // Each popup handler closes the popup before starting the next screen.
        dismissPopup();
        Insta360PlayerApplication.launch(this, InputUrlActivity.class);
    }

    /**
     * onClick open folder
     */
    public void onClickOpenFolder(View view) {
        dismissPopup();
        Intent intent = new Intent(this, BroswerActivity.class);
        // Only these extensions are offered. The chosen file comes back through onActivityResult
        // with request code 101.
        intent.putExtra("FilterListed", new String[]{"jpg", "mp4", "insp", "insv"});
        startActivityForResult(intent, 101);
    }

    /**
     * onClick setting
     */
    public void onClickSetting(View view) {
        dismissPopup();
        Insta360PlayerApplication.launch(this, SettingsActivity.class);
    }

    /**
     * onClick help
     */
    public void onClickHelp(View view) {
        dismissPopup();
        Insta360PlayerApplication.launch(this, HelpActivity.class);
    }

    /**
     * Finishes a running action mode before leaving the screen.
     */
    @Override
    public void onBackPressed() {
        // The first back press only leaves selection mode; a later press runs the default back
        // handling. Setting actionMode to null makes the next long press create a fresh one.
        if (actionMode != null && actionMode.active) {
            actionMode.finish();
            mLineView.setVisibility(View.VISIBLE);
            actionMode = null;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Offsets are in pixels; onCreate passes 15 dp already converted. No side or bottom offsets
     * are set, and a view whose adapter position is NO_POSITION also gets the top gap.
     */
    public static final class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Space above every item except the first
            if (parent.getChildAdapterPosition(view) != 0) {
                outRect.top = spacing;
            }
        }
    }

    /**
     * Only marks needsRefresh; the rescan waits for onResume. The home-key reason and the delete
     * broadcast set the flag, while the recent-apps reason changes nothing.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        String reasonKey = "reason";
        String homeKeyValue = "homekey";
        String recentAppsValue = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);
                if (TextUtils.equals(reason, homeKeyValue)) {
                    // Home key
                    needsRefresh = true;
                } else if (TextUtils.equals(reason, recentAppsValue)) {
                    // Recent apps key
                }
            } else if (action.equals("com.cyvenor.insta360player.DELETE_FILE")) {
                needsRefresh = true;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with addListener in onResume, so PlayerManager callbacks stop while the activity
        // is paused.
        PlayerManager.getInstance().removeListener(this);
    }

    /**
     * Runs alongside scrollListener. During a fling, dragging sets exitFlag through that listener
     * and settling sets it through this one, and the idle state resumes thumbnail loads in both.
     */
    private RecyclerView.OnScrollListener homeScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
            // Settling sets exitFlag and idle clears it. Idle also resumes queued
            // loads.
            if (scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
                ImageFetcher.getInstance().exitFlag = true;
            } else if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                ImageFetcher.getInstance().exitFlag = false;
            }
            if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                adapter.thumbnailLoads.resume();
            }
            Log.i("BaseActivity","newState:" + scrollState);
        }
    };

}
