/*
 * Drives the folder browser from the first screen through to a played file, and through deleting
 * folders. makeFiles lays out media under emptied external storage. openFromFirstScreen opens
 * PlayListActivity, picks Open folder from its More popup and builds BroswerActivity from the
 * intent started for result. waitFor idles the main looper while the app's worker threads fill the
 * rows. leave tears down the play list controller, so each test must call openFromFirstScreen
 * first.
 */
package com.cyvenor.insta360player.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cyvenor.insta360player.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static com.cyvenor.insta360player.ui.MediaFiles.jpeg;
import static com.cyvenor.insta360player.ui.MediaFiles.mp4;
import static com.cyvenor.insta360player.ui.MediaFiles.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BroswerActivityTest extends ServerTestSupport {

    private File storage;
    private ActivityController<PlayListActivity> playListController;
    private PlayListActivity playList;
    private BroswerActivity browser;

    @Before
    public void makeFiles() throws Exception {
        storage = MediaFiles.storage();
        // a.jpg and y.mp4 are 2:1, while both wide.jpg files are 320 by 180. The tests expect only
        // the Insta360Player and Camera folders, with only x.insv and y.mp4 in Camera. So neither
        // wide.jpg is listed, and neither are the folders .hidden, Android/data and Pictures.
        jpeg(storage, "Insta360Player/a.jpg", 400, 200, 1000);
        jpeg(storage, "DCIM/Camera/x.insv", 100, 100, 2000);
        mp4(storage, "DCIM/Camera/y.mp4", 1920, 960, 30, 3000);
        jpeg(storage, "DCIM/Camera/wide.jpg", 320, 180, 3000);
        jpeg(storage, ".hidden/z.insp", 100, 100, 1000);
        jpeg(storage, "Android/data/q.insp", 100, 100, 1000);
        jpeg(storage, "Pictures/wide.jpg", 320, 180, 1000);
    }

    @After
    public void leave() {
        // Needs playListController, which only openFromFirstScreen sets; a test that never calls
        // it fails here on a null controller.
        playListController.pause().stop().destroy();
    }

    /** Opens the folder browser the way the first screen does: More, then Open folder. */
    private void openFromFirstScreen(int folders) throws Exception {
        playListController = Robolectric.buildActivity(PlayListActivity.class).setup();
        playList = playListController.get();
        shadowOf(playList).clickMenuItem(R.id.action_more);
        ArrayList<android.view.View> found = new ArrayList<>();
        // The popup's content view is searched for the open_folder text, and the first match is
        // the one clicked.
        playList.popupWindow.getContentView().findViewsWithText(found, playList.getString(R.string.open_folder), android.view.View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(playList).getNextStartedActivityForResult();
        assertEquals(101, sent.requestCode);
        browser = Robolectric.buildActivity(BroswerActivity.class, sent.intent).setup().get();
        // The rows load off the main thread, so this returns only once the browser shows as many
        // rows as the expected folder count.
        waitFor(() -> rows().getChildCount() == folders);
    }

    private RecyclerView rows() {
        return (RecyclerView) browser.findViewById(R.id.id_recyclerview);
    }

    /**
     * Gives one text per attached row, in child order, read from the view with the given id; the
     * tests pair it with indexOf to find a row's position.
     */
    private List<String> texts(int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows().getChildCount(); i++) {
            texts.add(((TextView) rows().getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void findsFoldersOpensOneGoesUpAndThePickedFilePlays() throws Exception {
        openFromFirstScreen(2);
        // Compared as sets, so the folders may appear in any order.
        assertEquals(new HashSet<>(Arrays.asList("Insta360Player", "Camera")), new HashSet<>(texts(R.id.id_tv_title)));
        int camera = texts(R.id.id_tv_title).indexOf("Camera");

        rows().getChildAt(camera).performClick();
        // A count of two is not enough, since the folder list also has two rows; a tv_filename
        // view shows that file rows have replaced the folder rows.
        waitFor(() -> rows().getChildCount() == 2 && rows().getChildAt(0).findViewById(R.id.tv_filename) != null);
        assertEquals("Camera", browser.getSupportActionBar().getTitle());
        assertEquals(new HashSet<>(Arrays.asList("x.insv", "y.mp4")), new HashSet<>(texts(R.id.tv_filename)));
        browser.onBackPressed();
        waitFor(() -> rows().getChildAt(0).findViewById(R.id.id_tv_title) != null);
        assertEquals(browser.getString(R.string.open_folder), browser.getSupportActionBar().getTitle());

        // Reuses the position found earlier, so this relies on the folders coming back in the same
        // order after going up.
        rows().getChildAt(camera).performClick();
        waitFor(() -> rows().getChildAt(0).findViewById(R.id.tv_filename) != null);
        int y = texts(R.id.tv_filename).indexOf("y.mp4");
        rows().getChildAt(y).performClick();
        assertTrue(browser.isFinishing());
        Intent result = shadowOf(browser).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        String picked = new File(storage, "DCIM/Camera/y.mp4").getAbsolutePath();
        assertEquals(picked, result.getStringExtra("result"));
        // Two entries, matching the two files listed in Camera.
        assertEquals(2, result.getStringArrayListExtra("fileList").size());

        // Hands the browser's result back to the first screen as the answer to its request. The
        // first screen then starts the player with the picked path as url and the same file list.
        shadowOf(playList).receiveResult(new Intent(playList, BroswerActivity.class), Activity.RESULT_OK, result);
        waitFor(() -> shadowOf(playList).peekNextStartedActivity() != null);
        Intent player = shadowOf(playList).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(picked, player.getStringExtra("url"));
        assertEquals(result.getStringArrayListExtra("fileList"), player.getStringArrayListExtra("fileList"));
    }

    @Test
    public void deletingTwoFoldersAtTheRootDeletesTheFilesOfBoth() throws Exception {
        openFromFirstScreen(2);
        int[] first = new int[2], now = new int[2];
        rows().getChildAt(0).getLocationInWindow(first);
        // A long click starts selection on the first folder; the location check after it asserts
        // that entering selection does not shift that row.
        rows().getChildAt(0).performLongClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        rows().getChildAt(0).getLocationInWindow(now);
        assertEquals("the first row keeps its place", first[1], now[1]);
        // The second folder joins the selection, so both root folders are deleted together.
        rows().getChildAt(1).performClick();
        browser.findViewById(R.id.tv_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(browser.getString(R.string.delete_files_confirm_tips1), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        for (String path : new String[]{"Insta360Player/a.jpg", "DCIM/Camera/x.insv", "DCIM/Camera/y.mp4"}) {
            assertFalse(path, new File(storage, path).exists());
        }
        // Only the listed files are removed: wide.jpg stays in DCIM/Camera even though its folder
        // was deleted, and the list ends up empty.
        assertTrue(new File(storage, "DCIM/Camera/wide.jpg").exists());
        assertEquals(0, rows().getChildCount());
    }
}
