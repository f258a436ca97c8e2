/*
 * Screen whose save action writes the pic_weixin_qr resource image as player_qr_code.jpg into the
 * shared Pictures directory, asks the media scanner to index it, and then opens
 * WechatNextActivity. If that file already exists, nothing is written and WechatNextActivity opens
 * at once, so an existing file is never replaced.
 */
package com.cyvenor.insta360player.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;

import butterknife.ButterKnife;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvenor.insta360player.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class WeiXinQRActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_weixin_qr);
        ButterKnife.bind(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.customer_weixin));
        }
    }

    public void onClickSave(View view) {
        Bitmap qrBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.pic_weixin_qr);
        File picturesDir = Environment.getExternalStoragePublicDirectory("Pictures");
        // The existence check uses only the file name, so any file already saved under this name
        // counts as done.
        if (new File(picturesDir, "player_qr_code" + ".jpg").exists()) {
            startActivity(new Intent(this, WechatNextActivity.class));
            return;
        }
        File outputDir = Environment.getExternalStoragePublicDirectory("Pictures");
        // mkdirs creates Pictures and any missing parents. Its result is not checked, and a
        // failure surfaces as FileNotFoundException below.
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        File file = new File(outputDir, "player_qr_code" + ".jpg");
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fileOutputStream != null) {
            // The image is written as a JPEG at quality 100, the highest setting, which is still
            // lossy.
            qrBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
        }
        if (fileOutputStream != null) {
            try {
                // On success the stream is flushed and then closed, and a failure to close is
                // printed rather than rethrown.
                fileOutputStream.flush();
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                }
            } catch (Throwable th) {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                throw th;
            }
        }
        // Let the media scanner index the saved image so it shows up in the gallery.
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        intent.setData(Uri.fromFile(file));
        sendBroadcast(intent);
        // This path ends on WechatNextActivity after the broadcast, the same screen the early
        // return opens.
        startActivity(new Intent(this, WechatNextActivity.class));
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = true;
        VdsAgent.onOptionsItemSelected(this, menuItem);
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        } else {
            handled = super.onOptionsItemSelected(menuItem);
        }
        return handled;
    }
}
