/*
 * Launches the list screen the way the launcher does, then checks how it lists, opens, selects and
 * deletes media files that the tests write into a folder in test storage, along with its update
 * prompt and overflow popup. Each test writes files with MediaFiles, calls launch with the row
 * count it expects, and drives the RecyclerView's child views directly. Loading runs off the main
 * thread, so waitFor polls for row counts and thumbnails, while dialogs and broadcasts are flushed
 * by idling the main looper. launch stores the controller, and leave uses it after each test to
 * take the activity through pause, stop and destroy.
 */
package com.cyvenor.insta360player.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.cyvenor.insta360player.R;
import com.cyvenor.insta360player.update.PlayerManager;
import com.makeramen.roundedimageview.RoundedDrawable;
import com.makeramen.roundedimageview.RoundedImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.cyvenor.insta360player.ui.MediaFiles.jpeg;
import static com.cyvenor.insta360player.ui.MediaFiles.mp4;
import static com.cyvenor.insta360player.ui.MediaFiles.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayListActivityTest extends ServerTestSupport {

    /**
     * Folder the screen lists from. MediaFiles writes test files under it.
     */
    private File root;
    /**
     * Set by launch. It stays null when a test never launches, and leave checks for that.
     */
    private ActivityController<? extends Activity> controller;
    private PlayListActivity activity;

    /**
     * Runs before every test. Only the path is set here; the jpeg and mp4 helpers create the
     * files.
     */
    @Before
    public void makeFolder() {
        root = new File(MediaFiles.storage(), "Insta360Player");
    }

    @After
    public void leave() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Starts what the manifest names as the launcher, as the host does, and waits for the first list. */
    private void launch(final int rows) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Asks the package manager which activity answers MAIN with the LAUNCHER category in this
        // package, then builds that class with the same intent.
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(app, found.get(0).activityInfo.name);
        controller = Robolectric.buildActivity(Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class), main).setup();
        activity = (PlayListActivity) controller.get();
        // Done only when the expected row count is shown and the refresh spinner has stopped, so a
        // stale list that happens to match the count does not pass.
        waitFor(() -> list().getChildCount() == rows && !activity.mRefreshLayout.isRefreshing());
    }

    private RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.list);
    }

    /**
     * Reads a text view by id inside the row's child view. Only rows currently laid out exist as
     * children.
     */
    private String text(int row, int id) {
        return ((TextView) list().getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void launcherReachesResumedWithItsList() throws Exception {
        jpeg(root, "a.jpg", 400, 200, 1000);
        // With one media file, the list shows that file followed by a help row.
        launch(2);
        assertEquals(Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity));
        assertEquals("a.jpg", text(0, R.id.tv_filename));
        // The help row is itself a plain TextView rather than a file row.
        assertEquals(activity.getString(R.string.list_help), ((TextView) list().getChildAt(1)).getText().toString());
    }

    @Test
    public void listsMediaNewestFirstWithThumbnailsAndDurationsAndRefreshesAfterDelete() throws Exception {
        jpeg(root, "a.jpg", 400, 200, 1000);
        mp4(root, "b.mp4", 1920, 960, 125, 2000);
        jpeg(root, "sub/c.insp", 300, 300, 1500);
        jpeg(root, "demo.jpg", 400, 200, 3000);
        jpeg(root, "wide.jpg", 320, 180, 2500);
        launch(4);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            names.add(text(i, R.id.tv_filename));
        }
        // demo.jpg comes last despite having the largest value, and wide.jpg at 320x180 is left
        // out, so five files give four rows.
        assertEquals(Arrays.asList("b.mp4", "c.insp", "a.jpg", "demo.jpg"), names);
        // 125 seconds renders as 02:05.
        assertEquals("02:05", text(0, R.id.id_tv_time));
        // Photos show an empty duration.
        assertEquals("", text(2, R.id.id_tv_time));
        final RoundedImageView thumbnail = (RoundedImageView) list().getChildAt(2).findViewById(R.id.iv_thumbnail);
        // The thumbnail loads asynchronously and counts as loaded once the view holds a rounded
        // drawable.
        waitFor(() -> thumbnail.getDrawable() instanceof RoundedDrawable);

        new File(root, "a.jpg").delete();
        // The delete broadcast is sent while the screen is paused and is delivered by idling. The
        // shorter list is only waited for after resume.
        controller.pause();
        activity.sendBroadcast(new Intent("com.cyvenor.insta360player.DELETE_FILE"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        controller.resume();
        waitFor(() -> list().getChildCount() == 3);
        // a.jpg is gone and demo.jpg keeps its last place.
        assertEquals("demo.jpg", text(2, R.id.tv_filename));
    }

    @Test
    public void clickOpensThePlayerWithTheWholeList() throws Exception {
        File photo = jpeg(root, "a.jpg", 400, 200, 1000);
        File video = mp4(root, "v.mp4", 960, 960, 10, 2000);
        launch(2);
        // Row 1 is the photo, because the video's larger value put it first.
        list().getChildAt(1).performClick();
        final ShadowActivity shadow = shadowOf(activity);
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent player = shadow.getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), player.getStringExtra("url"));
        // url is the clicked file, while fileList carries the whole list in display order.
        assertEquals(Arrays.asList(video.getAbsolutePath(), photo.getAbsolutePath()), player.getStringArrayListExtra("fileList"));
        assertNull(player.getStringExtra("offset"));
        // Opening from the list sends mode 1 and no offset.
        assertEquals(1, player.getIntExtra("mode", 0));
    }

    @Test
    public void selectAllThenDeleteAfterTheConfirmDialog() throws Exception {
        File a = jpeg(root, "a.jpg", 400, 200, 1000);
        File b = jpeg(root, "b.jpg", 400, 200, 2000);
        launch(2);
        // The window y position of row 0 is taken before selection, then again after each change,
        // to check the row does not move.
        int[] first = new int[2], now = new int[2];
        list().getChildAt(0).getLocationInWindow(first);
        // A long press enters selection mode and shows the selection toolbar. Idling 100 ms lets
        // the layout settle before the position is compared.
        list().getChildAt(0).performLongClick();
        assertEquals(View.VISIBLE, activity.layoutToolbar.getVisibility());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list().getChildAt(0).getLocationInWindow(now);
        assertEquals("the first row keeps its place", first[1], now[1]);
        // action_select marks every row, so the delete below removes both files.
        activity.findViewById(R.id.action_select).performClick();

        // Delete shows a dialog fragment tagged deleteFragment, which appears only after the
        // looper is idled.
        activity.findViewById(R.id.tv_delete).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("deleteFragment");
        assertTrue(dialog.getDialog().isShowing());
        // active_btn is the confirm button inside the dialog.
        dialog.getDialog().findViewById(R.id.active_btn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertFalse(a.exists() || b.exists());
        assertEquals(activity.getString(R.string.delete_successful), ShadowToast.getTextOfLatestToast());
        // A successful delete leaves selection mode, toasts and hides the toolbar, and the first
        // row still keeps its position.
        assertEquals(View.GONE, activity.layoutToolbar.getVisibility());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list().getChildAt(0).getLocationInWindow(now);
        assertEquals(first[1], now[1]);
    }

    @Test
    public void aRefreshWhileSelectingDeletesTheSelectedFileOnly() throws Exception {
        File a = jpeg(root, "a.jpg", 400, 200, 1000);
        File b = jpeg(root, "b.jpg", 400, 200, 2000);
        launch(2);
        // Long-pressing row 1 selects a.jpg. After c.jpg is added and the list refreshes, a.jpg
        // moves to row 2, so the selection must follow the file rather than its position.
        list().getChildAt(1).performLongClick();
        File c = jpeg(root, "c.jpg", 400, 200, 3000);
        activity.onRefresh();
        waitFor(() -> list().getChildCount() == 3 && "c.jpg".equals(text(0, R.id.tv_filename)));

        activity.findViewById(R.id.tv_delete).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("deleteFragment");
        dialog.getDialog().findViewById(R.id.active_btn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(a.exists());
        // Only the file chosen before the refresh is deleted. b.jpg and the new c.jpg survive.
        assertTrue(b.exists() && c.exists());
    }

    @Test
    public void theDeleteDialogComesBackAfterARotation() throws Exception {
        jpeg(root, "a.jpg", 400, 200, 1000);
        launch(2);
        list().getChildAt(0).performLongClick();
        activity.findViewById(R.id.tv_delete).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Recreating rebuilds the activity as a configuration change would, so the field must be
        // read from the controller again.
        controller.recreate();
        activity = (PlayListActivity) controller.get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("deleteFragment");
        // The fragment manager restores the delete dialog with its confirm button.
        assertTrue(dialog.getDialog().isShowing());
        assertTrue(dialog.getDialog().findViewById(R.id.active_btn) != null);
    }

    @Test
    public void newVersionFoundOffTheMainThreadShowsThePromptAndTheMark() throws Exception {
        launch(1);
        // The singleton's fields are filled directly, so publishing needs no network check.
        PlayerManager manager = PlayerManager.getInstance();
        manager.newVersionName = "9.9.9";
        manager.releaseNote = "notes";
        manager.downloadUrl = "http://download.example/app.apk";
        // Publishes from a worker thread. Joining and then idling the main looper lets whatever it
        // posted run before the dialog is read.
        Thread check = new Thread(() -> manager.publishCheckResult(true));
        check.start();
        check.join();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals(activity.getString(R.string.update_new_version, "9.9.9"), shadowOf(prompt).getTitle());
        // The positive button opens the download address as the data of the started intent.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("http://download.example/app.apk", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.action_more);
        // The popup's tips mark shows while an update is pending.
        assertEquals(View.VISIBLE, activity.popupWindow.getContentView().findViewById(R.id.iv_tips).getVisibility());
        // The singleton outlives the test, so a negative result is published before the test ends.
        manager.publishCheckResult(false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void morePopupOpensEachScreen() throws Exception {
        launch(1);
        // labels and screens are parallel arrays: each popup entry label is paired with the screen
        // it must open.
        int[] labels = {R.string.input_url, R.string.open_folder, R.string.settings, R.string.help};
        Class<?>[] screens = {InputUrlActivity.class, BroswerActivity.class, SettingsActivity.class, HelpActivity.class};
        for (int i = 0; i < labels.length; i++) {
            shadowOf(activity).clickMenuItem(R.id.action_more);
            assertTrue(activity.popupWindow.isShowing());
            ArrayList<View> found = new ArrayList<>();
            activity.popupWindow.getContentView().findViewsWithText(found, activity.getString(labels[i]), View.FIND_VIEWS_WITH_TEXT);
            // The label may sit inside a clickable parent row. The click goes to the label if it
            // is clickable, otherwise to its direct parent.
            View entry = found.get(0).isClickable() ? found.get(0) : (View) found.get(0).getParent();
            entry.performClick();
            // Choosing an entry closes the popup, so the next loop pass has to reopen it.
            assertFalse(activity.popupWindow.isShowing());
            Intent sent = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), sent.getComponent().getClassName());
        }
    }
}
