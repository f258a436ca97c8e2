/*
 * Lets the user pick a media file from a folder-grouped list of external storage and returns its
 * path to the caller. A single background thread walks the storage tree and hands each folder's
 * matching files to the UI thread, which merges them into the adapter's name-to-files map. Taps
 * either move between the root folder list and one folder, or toggle selection while the
 * contextual action mode is active. Selected folders or files can be deleted after confirmation.
 * The selection and action mode survive recreation through the saved state bundle.
 */
package com.cyvenor.insta360player.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.actionmode.cab.ContextualActionMode;
import com.melsatra.insta360.arutils.metadata.ARMetadata;
import com.melsatra.insta360.arutils.metadata.ARMetadataRetriever;
import com.melsatra.insta360.arutils.source.DataSource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.image.loader.ImageFetcher;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvenor.insta360player.R;
import com.cyvenor.insta360player.adapter.FileAdapter;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BroswerActivity extends BaseActivity
        implements ContextualActionMode.ActionModeCallback, Runnable, FileAdapter.OnFileActionListener {
	
	/**
	 * Read once when the class loads, so every scan starts from the same root.
	 */
	private static final String externalStoragePath = Environment.getExternalStorageDirectory().getPath();
	private static final List<String> mediaExtensions = Arrays.asList("jpg", "jpeg", "mp4", "insp", "insv");
	private static final List<String> ratioCheckedExtensions = Arrays.asList("jpg", "jpeg", "mp4");
	/**
	 * Compared exactly as floats, so only width/height of exactly 1.0 or 2.0 passes.
	 */
	private static final List<Float> aspectRatios = Arrays.asList(1f, 2f);
	static final List<String> ignoredDirNames = Arrays.asList("Android", "MicroMsg");
	
	@Bind(R.id.id_recyclerview) RecyclerView mRecyclerView;
	@Bind(R.id.toolbar) Toolbar toolbar;
	@Bind(R.id.layout_toolbar) LinearLayout layoutToolbar;
	
	FileAdapter fileAdapter;
	ContextualActionMode actionMode;
	
	/**
	 * Static and single-threaded, so scans started by successive instances (for example after a
	 * rotation) queue one behind another instead of running at once.
	 */
	private static final ExecutorService searchExecutor = Executors.newSingleThreadExecutor();
	
	/**
	 * Written on the UI thread and read on the scan thread, which is why it is volatile.
	 */
	private volatile boolean destroyed;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_broswer);
		
		ButterKnife.bind(this);
		setSupportActionBar(this.toolbar);
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			actionBar.setTitle(R.string.open_folder);
		}
		
		this.fileAdapter = new FileAdapter(this);
		this.mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		this.mRecyclerView.addItemDecoration(new PlayListActivity.SpacingItemDecoration(dpToPx(this, 15)));
		this.mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		this.mRecyclerView.setAdapter(this.fileAdapter);
		
		// Selected positions are restored only when an action mode comes back; otherwise the
		// adapter keeps its fresh selection.
		if (savedInstanceState != null) {
			this.actionMode = ContextualActionMode.restoreState(savedInstanceState, this, this);
			if (this.actionMode != null) {
				this.actionMode.setCloseIcon(R.mipmap.btn_cancel);
				this.fileAdapter.selectedPositions = (ArrayList<Integer>) savedInstanceState.getSerializable("[file_adapter_selected]");
				this.fileAdapter.notifyDataSetChanged();
			}
		}
		
		this.mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// 列表快速滑动时停止加载缩略图
				if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
					ImageFetcher.getInstance().exitFlag = true;
				}
				else {
					ImageFetcher.getInstance().exitFlag = false;
				}
				// Rows bound while the fling was settling are bound again once scrolling stops.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					BroswerActivity.this.fileAdapter.notifyDataSetChanged();
				}
				Log.i("BroswerActivity", "newState:" + newState);
			}
		});
		Log.i("BroswerActivity", "onCreate");
		// The scan starts on every creation, including after recreation, and fills the list as
		// folders are found.
		searchExecutor.execute(this);
	}

	@Override
	public final void onItemClick(int position, boolean longClick, int fileType) {
		// Long press, or any tap while the action mode is active, toggles selection instead of
		// opening.
		switch (fileType) {
			// 目录
			case 11:
				if (longClick || (actionMode != null && actionMode.active)) {
					toggleSelection(position);
				} else {
					this.fileAdapter.enterDirectory(position);
					android.support.v7.app.ActionBar actionBar = getSupportActionBar();
					if (actionBar != null) {
						actionBar.setTitle(this.fileAdapter.currentDirectory);
					}
				}
				break;
			// 文件
			case 10:
				if (longClick || (actionMode != null && actionMode.active)) {
					toggleSelection(position);
				} else {
					// The caller gets the chosen path under "result" plus every path in the same
					// folder under "fileList".
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("result", fileAdapter.getFile(this.fileAdapter.currentDirectory, position).getAbsolutePath());
					bundle.putStringArrayList("fileList", fileAdapter.getFilePaths(this.fileAdapter.currentDirectory));
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					this.finish();
				}
		}
	}

	@Override
	@Instrumented
	public boolean onOptionsItemSelected(MenuItem item) {
		VdsAgent.onOptionsItemSelected(this, item);
		if (item.getItemId() == android.R.id.home) {
		   // leaveDirectory returning false means the list is already at the root, so Up closes
		   // the picker as cancelled; otherwise the title goes back to the root title.
		   if (!this.fileAdapter.leaveDirectory()) {
			   setResult(RESULT_CANCELED);
			   finish();
		   } else {
			   android.support.v7.app.ActionBar actionBar = this.getSupportActionBar();
			   if (actionBar != null) {
				   actionBar.setTitle(R.string.open_folder);
			   }
		   }
		   return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first ends the action mode, then leaves the open folder, and only at the root
		// closes the activity.
		if (actionMode != null && actionMode.active) {
			this.actionMode.finish();
			actionMode = null;
		} else if (this.fileAdapter.leaveDirectory()) {
			android.support.v7.app.ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setTitle(R.string.open_folder);
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void run() {
		File directory = new File(externalStoragePath);
		Log.i("BroswerActivity", "searchFile");
		searchFiles(directory);
		Log.i("BroswerActivity", "setFileList UPDATE");
	}

	private void searchFiles(final File directory) {
		// Checked for every folder, so a scan still running after the activity finishes or is
		// destroyed stops at the next folder.
		if(isFinishing() || destroyed) {
			return ;
		}

		// listFiles returns null when the folder can't be read; both results are null-checked
		// below. Hidden folders and the ignored names are not descended into.
		File[] directories = directory.listFiles(new FileFilter() {
			@Override
			public final boolean accept(File f) {
				return f.isDirectory() && !f.getName().startsWith(".") && !ignoredDirNames.contains(f.getName());
			}
		});
		
		FileFilter fileFilter = new FileFilter() {
			@Override
			public final boolean accept(File f) {
				return !f.isDirectory() && isMediaFile(f);
			}
		};
		
		final File[] mediaFiles = directory.listFiles(fileFilter);
		if (mediaFiles != null && mediaFiles.length > 0) {
			// directoryFiles is changed only inside this UI-thread runnable, so the adapter never
			// sees it change mid-layout. Folders are keyed by name alone, so two folders with the
			// same name merge into one list; contains() stops a file being added twice.
			this.runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					FileAdapter adapter = BroswerActivity.this.fileAdapter;
					String name = directory.getName();
					List<File> list = adapter.directoryFiles.get(name);
					if (list == null) {
						list = new ArrayList<>();
					}
					for (File file : mediaFiles) {
						if (!list.contains(file)) {
							list.add(file);
						}
					}
					adapter.directoryFiles.put(name, list);
					adapter.notifyDataSetChanged();
				}
			});
		}
		// Depth-first recursion, so nesting depth sets the stack depth on the scan thread.
		if (directories != null) {
			for (File f : directories) {
				this.searchFiles(f);
			}
		}
	}

	/**
	 * insp and insv pass on extension alone; jpg, jpeg and mp4 must also have metadata giving a
	 * 1:1 or 2:1 shape. For example 4000x2000 gives 2.0 and passes, while 1920x1080 gives about
	 * 1.78 and fails.
	 */
	public static boolean isMediaFile(File file) {
		if (mediaExtensions.contains(getExtension(file.getName()))) {
			if (ratioCheckedExtensions.contains(getExtension(file.getName()))) {
				DataSource dataSource = SourceFactory.create(file.getAbsolutePath(), null);
				ARMetadata metadata = ARMetadataRetriever.getInstance().getARMetadata(dataSource.getData().toString(), dataSource.getType());
				float ratio = metadata.getWidth() * 1.0f / metadata.getHeight();
				if (aspectRatios.contains(ratio)) {
					return true;
				}
			} else {
				return true;
			}
		}
		return false;
	}

	private static String getExtension(String fileName) {
		// "clip.MP4" gives "mp4"; a name with no dot gives "", which matches no extension.
		int dot = fileName.lastIndexOf(".");
		return dot == -1 ? "" : fileName.substring(dot + 1, fileName.length()).toLowerCase(Locale.ROOT);
	}
	
	@Override
	public final boolean onCabFinished() {
		BroswerActivity.this.fileAdapter.clearSelection();
		updateToolbar();
		return true;
	}

	@Override
	public final boolean onCabCreated(Menu menu) {
		// Sets MenuBuilder's private flag through reflection so menu icons also show in the
		// overflow. Any failure is only printed and the menu still opens.
		if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
			try {
				Field m = menu.getClass().getDeclaredField(
						"mOptionalIconsVisible");
				m.setAccessible(true);
				m.setBoolean(menu, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	@Override
	public final boolean onCabItemClicked(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_select:
			{
				// Acts as a toggle: when everything is already selected it clears the selection,
				// otherwise it selects every row.
				if (this.fileAdapter.selectedPositions.size() == this.fileAdapter.getItemCount()) {
					item.setTitle(R.string.action_select_all);
					this.fileAdapter.clearSelection();
				} else {
					item.setTitle(R.string.action_deselect_all);
					FileAdapter adapter = this.fileAdapter;
					adapter.clearSelection();
					// 根目录下逐个选中目录，否则选中当前目录下的全部文件
					if (adapter.currentDirectory == null) {
						int position = 0;
						for (String directoryName : adapter.directoryFiles.keySet()) {
							adapter.toggleSelection(position);
							position++;
						}
					} else {
						for (int position = 0; position < adapter.directoryFiles.get(adapter.currentDirectory).size(); position++) {
							adapter.toggleSelection(position);
						}
					}
				}
				updateToolbar();
				this.actionMode.setTitle(getString(R.string.x_selected, this.fileAdapter.selectedPositions.size()));
				break;
			}
		}
		return true;
	}

	private void updateToolbar() {
		// The 56dp bottom padding keeps the last rows clear of the delete bar while it is shown.
		if (this.fileAdapter.selectedPositions.size() == 0) {
			this.layoutToolbar.setVisibility(View.GONE);
			this.mRecyclerView.setPadding(0, 0, 0, 0);
		} else {
			this.layoutToolbar.setVisibility(View.VISIBLE);
			this.mRecyclerView.setPadding(0, 0, 0, dpToPx(this, 56));
		}
	}

	private void toggleSelection(int position) {
		this.fileAdapter.toggleSelection(position);
		// Deselecting the last item ends the action mode.
		if (this.fileAdapter.selectedPositions.size() == 0) {
			this.actionMode.finish();
		} else {
			if (this.actionMode != null
					&& this.fileAdapter.selectedPositions.size() == this.fileAdapter.getItemCount()) {
				this.actionMode.getMenu().findItem(R.id.action_select).setTitle(R.string.action_deselect_all);
			} else if (this.actionMode != null) {
				this.actionMode.getMenu().findItem(R.id.action_select).setTitle(R.string.action_select_all);
			}
			// A new action mode is built only the first time; after that the finished one is reset
			// and started again.
			if (actionMode == null) {
				this.actionMode = new ContextualActionMode(this).start(this);
				this.actionMode.setCloseIcon(R.mipmap.btn_cancel);
			} else if (!this.actionMode.active) {
				this.actionMode.reset().start(this);
				this.actionMode.setCloseIcon(R.mipmap.btn_cancel);
			}
			updateToolbar();
			this.actionMode.setTitle(getString(R.string.x_selected, this.fileAdapter.selectedPositions.size()));
		}
	}

	private void deleteSelectedFiles() {
		FileAdapter adapter = this.fileAdapter;
		// 根目录下删除选中目录中的全部文件，否则删除当前目录下选中的文件
		if (adapter.currentDirectory == null) {
			// At the root, every listed file in each selected folder is deleted and its key is
			// dropped. The folders themselves stay on disk. Names are read before any key is
			// dropped, since dropping one shifts the positions that follow.
			List<String> directoryNames = new ArrayList<>();
			for (Integer position : adapter.selectedPositions) {
				directoryNames.add(adapter.getDirectoryName(position));
			}
			for (String directoryName : directoryNames) {
				for (File file : adapter.directoryFiles.get(directoryName)) {
					file.delete();
				}
				adapter.directoryFiles.remove(directoryName);
			}
		} else {
			// Files are looked up before any removal, since removing one shifts the positions
			// after it.
			List<File> files = new ArrayList<>();
			for (Integer position : adapter.selectedPositions) {
				files.add(adapter.getFile(adapter.currentDirectory, position.intValue()));
			}
			for (File file : files) {
				if (file.exists()) {
					file.delete();
				}
				// The entry leaves the list even when the file was already gone from disk.
				adapter.directoryFiles.get(adapter.currentDirectory).remove(file);
			}
		}
		adapter.clearSelection();
	}

	@OnClick(R.id.tv_delete)
	public void delete() {
		int size = this.fileAdapter.selectedPositions.size();
		if (size > 0) {
			// The root and folder views use different confirmation texts, because at the root
			// whole folders' contents are deleted.
			String deleteMessage = this.fileAdapter.currentDirectory != null ? getString(R.string.delete_files_confirm_tips) : getString(R.string.delete_files_confirm_tips1);
			AlertDialog deleteDialog = (new AlertDialog.Builder(this))
					.setMessage(deleteMessage).setTitle(getString(R.string.tip))
					.setPositiveButton(getString(R.string.huawei_dialog_confirm), new DialogInterface.OnClickListener() {
						@Override
						@Instrumented
						public final void onClick(DialogInterface dialogInterface, int which) {
							VdsAgent.onClick(this, dialogInterface, which);
							BroswerActivity.this.deleteSelectedFiles();
							// The action mode is ended here, since deletion has already cleared
							// the selection.
							if (BroswerActivity.this.actionMode != null && BroswerActivity.this.actionMode.active) {
								BroswerActivity.this.actionMode.finish();
								BroswerActivity.this.actionMode = null;
							}
							VdsAgent.showToast(Toast.makeText(BroswerActivity.this, getString(R.string.delete_successful), Toast.LENGTH_SHORT));
						}
					})
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						@Instrumented
						public final void onClick(DialogInterface dialogInterface, int which) {
							VdsAgent.onClick(this, dialogInterface, which);
							dialogInterface.dismiss();
							// With the action mode active, this goes through the first branch of
							// onBackPressed and only ends the selection.
							BroswerActivity.this.onBackPressed();
						}
					}).create();
			VdsAgent.showDialog(deleteDialog);
		}
	}

	@Override
	protected void onDestroy() {
		// Set before super so a scan still running stops at its next folder.
		this.destroyed = true;
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (this.actionMode != null) {
			savedInstanceState.putSerializable("[mcab_state]", this.actionMode);
		}
		if (this.fileAdapter != null) {
			// Stored under the same key that onCreate reads back when it restores the action mode.
			savedInstanceState.putSerializable("[file_adapter_selected]", this.fileAdapter.selectedPositions);
		}
	}

}
