/*
 * Opens the settings screen and the screens it leads to, and drives each from a row click to its
 * outcome. An outcome is a started intent, a dialog, a saved preference, a written file or a
 * request seen by the test server. click lays a list out before clicking it so its rows exist.
 * useLanguage stores a language before the next activity is built. server, serve, waitUntil,
 * cameraSees and scan are inherited from ServerTestSupport. Settings rows are used by position: 0
 * clears the cache, 1 to 3 open Feedback, Contact us and About, 4 picks the language, 5 checks the
 * version and 6 edits the IP address.
 */
package com.cyvenor.insta360player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.cyvenor.insta360player.R;
import com.melsatra.insta360.image.loader.DiskLruCache;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** Settings and the info screens, each from its start to its result. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest extends ServerTestSupport {

    /**
     * A ListView has no child rows until it is measured and laid out, so it is laid out at 1080 by
     * 1920 first. The position also serves as the item id passed to the click.
     */
    private static void click(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.listView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /**
     * commit writes synchronously, so the setting is in place before the next activity is built.
     */
    private static void useLanguage(int setting) {
        RuntimeEnvironment.getApplication().getSharedPreferences("LanguageSetting", Context.MODE_PRIVATE)
                .edit().putInt("curSetting", setting).commit();
    }

    /**
     * Gives the data of the next intent the activity started, such as a page address or a tel:
     * URI, as a string.
     */
    private static String opened(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void settingsRowsOpenTheirScreensClearTheCacheAndKeepTheIpAddress() throws Exception {
        // A 2048-byte file in the .thumbs disk cache gives the clear row something to remove.
        File thumbs = DiskLruCache.getDiskCacheDir(RuntimeEnvironment.getApplication(), ".thumbs");
        thumbs.mkdirs();
        Files.write(new File(thumbs, "a.0").toPath(), new byte[2048]);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, 0);
        // Clearing empties the folder but keeps the folder itself.
        assertTrue(thumbs.isDirectory());
        assertEquals(0, thumbs.list().length);
        ListView rows = (ListView) settings.findViewById(R.id.listView);
        // Laid out again so that row 0 is rebound and shows the new cache size.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        assertEquals("0B", ((android.widget.TextView) rows.getChildAt(0).findViewById(R.id.tv_version)).getText().toString());
        click(settings, 1);
        assertEquals(FeedbackActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        click(settings, 2);
        assertEquals(ContactUsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        click(settings, 3);
        assertEquals(AboutActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // Row 6 opens a dialog whose view is an EditText; the typed address is saved with the
        // positive button.
        click(settings, 6);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) shadowOf(dialog).getView()).setText("192.0.2.7");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Clicking row 6 again lays the list out anew, so that row now shows the saved address.
        click(settings, 6);
        ListView list = (ListView) settings.findViewById(R.id.listView);
        assertEquals("192.0.2.7", ((android.widget.TextView) list.getChildAt(6).findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void languageRowSwitchesTheLanguageAndRestarts() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Row 4 opens a choice dialog. Item 2 is clicked there, and a second dialog then asks to
        // restart.
        click(settings, 4);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choice).clickOnItem(2);
        AlertDialog restart = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(restart != choice && restart.isShowing());
        restart.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The test expects item 2 to be stored as 3; with the default of 1, a missing key fails
        // the check.
        assertEquals(3, settings.getSharedPreferences("LanguageSetting", 0).getInt("curSetting", 1));
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(PlayListActivity.class.getName(), intent.getComponent().getClassName());
        // Confirming the restart starts PlayListActivity and finishes the settings screen.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void versionRowAsksTheServerAndPromptsTheUpdate() throws Exception {
        // The reply offers a higher versionCode with notes in two languages; the test expects the
        // English note as the prompt's message.
        serve("api.qd.vendor.example/Home/Index/checkAppVersion", "{\"versionName\":\"2.0.0\",\"versionCode\":\"99\","
                + "\"versionNote\":\"新功能\",\"versionEnNote\":\"New things\",\"downloadUrl\":\"http://static.vendor.example/p.apk\",\"forced\":\"0\"}");
        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, 5);
        // The prompt appears only after the request is answered, so the test polls for it instead
        // of asserting at once.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
                return prompt != null && prompt.isShowing();
            }
        });
        assertEquals("New things", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ListView list = (ListView) settings.findViewById(R.id.listView);
        list.layout(0, 0, 1080, 1920);
        // Besides the prompt, row 5's tips icon is expected to be visible.
        assertEquals(View.VISIBLE, list.getChildAt(5).findViewById(R.id.iv_tips).getVisibility());
        // The request body carries the app's own version, 1.0.0.
        assertTrue(server.last("checkAppVersion").body.contains("appVersion=1.0.0"));
    }

    @Test
    public void helpAndAboutOpenTheirPagesInTheLanguageShown() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // With no language stored, Help row 0 and About row 4 open their English pages.
        click(help, 0);
        assertEquals("http://static.vendor.example/html/help/Player_help/Android/en/android_player_help_en_addcontent.html", opened(help));
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        click(about, 4);
        assertEquals("http://www.camera-vendor.example/product/model-4k/?locale=en", opened(about));

        // Language setting 2 moves Help to its ch pages, which are checked here on row 3.
        useLanguage(2);
        help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        click(help, 3);
        assertEquals("http://static.vendor.example/html/help/Player_help/Android/ch/android_player_help_ch_onlinecontent.html", opened(help));
    }

    @Test
    public void contactUsDialsAndSavesTheWeChatQrCode() {
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        // Row 1 dials the support number as a tel: URI.
        click(contact, 1);
        assertEquals("tel:888-555-0100", opened(contact));

        useLanguage(2);
        contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        // Under language 2, row 2 starts the QR screen, and its intent is reused to build
        // WeiXinQRActivity.
        click(contact, 2);
        Intent qrIntent = shadowOf(contact).getNextStartedActivity();
        WeiXinQRActivity qr = Robolectric.buildActivity(WeiXinQRActivity.class, qrIntent).setup().get();
        // Saving does three things: it writes player_qr_code.jpg into the public Pictures folder,
        // sends a media scan as the first broadcast, and moves on to WechatNextActivity.
        qr.onClickSave(null);

        File saved = new File(Environment.getExternalStoragePublicDirectory("Pictures"), "player_qr_code.jpg");
        assertTrue(saved.length() > 0);
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(WechatNextActivity.class.getName(), shadowOf(qr).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackIsCheckedAndPostedToTheServer() throws Exception {
        serve("api.feedback.example/rest/feedback", "{}");
        final FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        feedback.mEdEmail.setText("not an address");
        // An unusable address alone keeps commit disabled. Once content is entered the button
        // enables, even though the address is still invalid.
        assertFalse(feedback.mBtnCommit.isEnabled());
        feedback.mEdContent.setText("The stitching line shows on the horizon.");
        assertTrue(feedback.mBtnCommit.isEnabled());
        feedback.onClickCommit(null);
        // Committing checks the address and shows the error tips instead of sending.
        assertEquals(View.VISIBLE, feedback.mViewErrorTips.getVisibility());

        feedback.mEdEmail.setText("reader@example.org");
        feedback.onClickCommit(null);
        // The screen finishes only after sending, so the test polls for that before it reads the
        // request.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return feedback.isFinishing();
            }
        });
        // The request is expected to go over https, with a JSON body holding the email, app id 8
        // and version 1.0.0, and header api-version 1. A thank-you toast follows.
        assertTrue(server.last("rest/feedback").url.startsWith("https://"));
        JSONObject body = new JSONObject(server.last("rest/feedback").body);
        assertEquals("reader@example.org", body.getString("email"));
        assertEquals(8, body.getInt("app_id"));
        assertEquals("1.0.0", body.getString("app_version"));
        assertEquals("1", server.last("rest/feedback").headers.get("api-version"));
        assertEquals(feedback.getString(R.string.thank_you_for_your_feedback), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackThatCannotBeSentTakesDownItsProgressDialog() throws Exception {
        // With the server stopped, the post cannot be answered, which exercises the failure path.
        server.stop();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        feedback.mEdEmail.setText("reader@example.org");
        feedback.mEdContent.setText("Hello");
        feedback.onClickCommit(null);
        // The progress dialog is up as soon as commit returns. The test waits in turn: first for
        // the dialog to go away, then for the disconnected toast to show.
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !progress.isShowing();
            }
        });
        final String notSent = feedback.getString(R.string.playlist_activity_network_disconnected);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notSent.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void webViewScansACodeAndLoadsItsAddress() throws Exception {
        // The camera is set to see the given text as a code. After the scan action is clicked and
        // scan runs, the web view is expected to have loaded that text as its last URL.
        cameraSees("http://pages.example.org/tour");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        shadowOf(web).clickMenuItem(R.id.action_scan);
        scan(web);
        assertEquals("http://pages.example.org/tour", shadowOf(web.mWebview).getLastLoadedUrl());
    }
}
