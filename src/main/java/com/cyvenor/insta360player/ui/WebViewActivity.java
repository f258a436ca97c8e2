/*
 * Activity that shows a WebView on a fixed start page and lets the user scan a QR code from the
 * menu to open the scanned address. onCreate binds the views and creates the network helper before
 * any page loads. onOptionsItemSelected starts CaptureActivity with request code 101.
 * onActivityResult loads the scanned text only when it is an http or https URL and the network is
 * available, and shows a toast otherwise.
 */
package com.cyvenor.insta360player.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvenor.insta360player.Insta360PlayerApplication;
import com.cyvenor.insta360player.R;
import com.cyvenor.insta360player.utils.NetworkUtils;
import com.zxing.activity.CaptureActivity;

public class WebViewActivity extends BaseActivity {
    private NetworkUtils networkHelper;
    @Bind({R.id.webview})
    WebView mWebview;

    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * The WebView settings are applied again on every load: no saved passwords or form data,
     * JavaScript on, and zoom off.
     */
    private void loadPage(String url) {
        WebSettings settings = mWebview.getSettings();
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        mWebview.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_webview);
        ButterKnife.bind(this);
        // networkHelper has to exist before onActivityResult runs, because that method calls
        // isNetworkAvailable on it.
        networkHelper = new NetworkUtils(getApplicationContext());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            actionBar.setDisplayShowHomeEnabled(false);
        }
        loadPage("http://www.baidu.com");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_play_list, menu);
        return true;
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = true;
        VdsAgent.onOptionsItemSelected(this, menuItem);
        int itemId = menuItem.getItemId();
        // Home finishes the activity but does not return, so its id still reaches the switch and
        // falls into the default case, which passes it to the superclass.
        if (itemId == android.R.id.home) {
            finish();
        }
        switch (itemId) {
            case R.id.action_more:
                break;
            case R.id.action_scan:
                dismissPopup();
                // onActivityResult does not look at requestCode, so it treats any RESULT_OK result
                // as a scan and reads the "result" extra from it.
                Insta360PlayerApplication.launchForResult(this, CaptureActivity.class, 101);
                break;
            default:
                handled = super.onOptionsItemSelected(menuItem);
                break;
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            String scannedText = intent.getExtras().getString("result");
            if (TextUtils.isEmpty(scannedText) || !isWebUrl(scannedText)) {
                Toast makeText = Toast.makeText(this, R.string.playlist_activity_scan_failed, Toast.LENGTH_LONG);
                if (!(makeText instanceof Toast)) {
                    makeText.show();
                } else {
                    VdsAgent.showToast(makeText);
                }
            } else if (networkHelper.isNetworkAvailable()) {
                loadPage(scannedText);
            } else {
                Toast makeText2 = Toast.makeText(this, R.string.playlist_activity_network_disconnected, Toast.LENGTH_LONG);
                if (!(makeText2 instanceof Toast)) {
                    makeText2.show();
                } else {
                    VdsAgent.showToast(makeText2);
                }
            }
        }
    }
}
