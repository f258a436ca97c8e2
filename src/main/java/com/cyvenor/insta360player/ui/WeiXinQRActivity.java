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
    /**
     * Sets up the action bar only when there is one.
     */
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

    /**
     * Saves the QR image as Pictures/player_qr_code.jpg, then opens WechatNextActivity.
     */
    public void onClickSave(View view) {
        Bitmap decodeResource = BitmapFactory.decodeResource(getResources(), R.mipmap.pic_weixin_qr);
        File externalStoragePublicDirectory = Environment.getExternalStoragePublicDirectory("Pictures");
        // If the file already exists, it is neither rewritten nor rescanned; the next screen opens
        // directly.
        if (new File(externalStoragePublicDirectory, "player_qr_code" + ".jpg").exists()) {
            startActivity(new Intent(this, WechatNextActivity.class));
            return;
        }
        File externalStoragePublicDirectory2 = Environment.getExternalStoragePublicDirectory("Pictures");
        if (!externalStoragePublicDirectory2.exists()) {
            externalStoragePublicDirectory2.mkdirs();
        }
        File file = new File(externalStoragePublicDirectory2, "player_qr_code" + ".jpg");
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // JPEG at quality 100, the highest setting, so the code stays sharp when scanned.
        if (fileOutputStream != null) {
            decodeResource.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
        }
        // The stream is flushed before closing. A close failure is logged and does not stop the
        // method.
        if (fileOutputStream != null) {
            try {
                fileOutputStream.flush();
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
            } catch (IOException e22) {
                e22.printStackTrace();
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e222) {
                        e222.printStackTrace();
                    }
                }
            } catch (Throwable th) {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                }
                throw th;
            }
        }
        // Let the media scanner index the saved image so it shows up in the gallery.
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        // An open or write failure above is only logged. This broadcast and the next screen still
        // follow.
        intent.setData(Uri.fromFile(file));
        sendBroadcast(intent);
        startActivity(new Intent(this, WechatNextActivity.class));
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean z = true;
        VdsAgent.onOptionsItemSelected(this, menuItem);
        if (menuItem.getItemId() == 16908332) {
            finish();
        } else {
            z = super.onOptionsItemSelected(menuItem);
        }
        return z;
    }
}
