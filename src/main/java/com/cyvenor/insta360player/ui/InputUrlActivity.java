package com.cyvenor.insta360player.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360.arutils.source.DataSource;
import com.melsatra.insta360.arutils.source.MediaType2;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvenor.insta360player.Insta360PlayerApplication;
import com.cyvenor.insta360player.R;
import com.cyvenor.insta360player.utils.AppUtils;
import com.cyvenor.insta360player.utils.NetworkUtils;
import com.cyvenor.insta360player.utils.SharedPrefs;

/**
 * Takes a network address and picks a player path: the external GVR app, live info, live URL, or a
 * plain web/stream URL.
 */
public class InputUrlActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    @Bind(R.id.id_ed_input_url)
    EditText mEdInputUrl;
    @Bind(R.id.id_cb_use_gvr)
    CheckBox mCbUseGvr;
    @Bind(R.id.id_rg_modetype)
    RadioGroup mRgModeType;

    private NetworkUtils networkMonitor;

    /**
     * 0 is mono, 1 is horizontal stereo, and any other checked button gives 2. It stays 0 until
     * the user picks a mode.
     */
    int modeType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both layouts must contain the three bound views, or binding fails in dev mode or in
        // release.
        setContentView(Insta360PlayerApplication.isDevMode ? R.layout.activity_input_url_dev : R.layout.activity_input_url);
        ButterKnife.bind(this);
        networkMonitor = new NetworkUtils(getApplicationContext());
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.input_network_address));
        }

        mRgModeType.setOnCheckedChangeListener(InputUrlActivity.this);

        // Restores the last URL that passed a pattern check here; URLs sent to the GVR app are
        // never stored.
        String lastUrl = SharedPrefs.getInstance(this).getString("InputUrlActivity.lastUrl");
        if (!TextUtils.isEmpty(lastUrl)) {
            mEdInputUrl.setText(lastUrl);
        }
        showKeyboard(mEdInputUrl);
    }

    @Override
    @Instrumented
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        VdsAgent.onCheckedChanged(this, radioGroup, id);
        if (id == R.id.id_rbtn_mono) {
            modeType = 0;
        } else if (id == R.id.id_hori_stereo) {
            modeType = 1;
        } else {
            modeType = 2;
        }
    }

    /**
     * Both paths reject an empty field. Only the non-GVR path checks the URL pattern and the
     * network.
     */
    public void onClickGoTo(View view) {
        if (mCbUseGvr.isChecked()) {
            String url = mEdInputUrl.getText().toString();
            if (TextUtils.isEmpty(url)) {
                VdsAgent.showToast(Toast.makeText(InputUrlActivity.this, getString(R.string.input_valid_network_address), Toast.LENGTH_SHORT));
            } else {
                // parse url

                DataSource source = SourceFactory.create(url, null);

                // The explicit package limits delivery to that app. If it is not installed,
                // startActivity throws and the catch below shows a toast.
                Intent intent = new Intent("org.gearvrf.gvrinsta360extend.player");

                intent.putExtra("modeType", modeType);
                // Any type other than IMAGE counts as video.
                intent.putExtra("isVideo", source.getType() != MediaType2.IMAGE);
                intent.putExtra("url", url);

                intent.setPackage("org.gearvrf.gvrinsta360extend");
                try {
                    startActivity(intent);
                } catch (Throwable ex) {
                    VdsAgent.showToast(Toast.makeText(InputUrlActivity.this, "没有安装gvr-insta360extend应用!!", Toast.LENGTH_SHORT));
                    ex.printStackTrace();
                }
            }
        } else {
            String url = mEdInputUrl.getText().toString();
            if (TextUtils.isEmpty(url)) {
                VdsAgent.showToast(Toast.makeText(InputUrlActivity.this, getString(R.string.input_valid_network_address), Toast.LENGTH_SHORT));
            } else if (AppUtils.isLiveUrl(url)
                    || matchesPattern("^(https?)://live.vendor.example.+$", url.toLowerCase())) {
                // Saved before the network check, so the URL comes back next time even if this
                // attempt was offline.
                SharedPrefs.getInstance(this).putString("InputUrlActivity.lastUrl", url);
                hideKeyboard(mEdInputUrl);
                if (!networkMonitor.isNetworkAvailable()) {
                    VdsAgent.showToast(Toast.makeText(this, R.string.network_disconnected, Toast.LENGTH_LONG));
                    return;
                }
                // The progress dialog is shown only after the network check passes, so an offline
                // return never leaves it open.
                showProgress(getString(R.string.playlist_activity_request_data));
                loadLiveInfo(url);
            } else if (matchesPattern("^(https?)://ml(cdn)?\\.([a-zA-Z]+)\\.vendor.example/live.+$", url.toLowerCase())) {
                SharedPrefs.getInstance(this).putString("InputUrlActivity.lastUrl", url);
                hideKeyboard(mEdInputUrl);
                if (!networkMonitor.isNetworkAvailable()) {
                    VdsAgent.showToast(Toast.makeText(this, R.string.playlist_activity_network_disconnected, Toast.LENGTH_LONG));
                    return;
                }
                showProgress(getString(R.string.playlist_activity_request_data));
                loadLiveUrl(url);
            } else if (matchesPattern("^(https?|rtsp|rtmp)://.+$", url.toLowerCase())) {
                SharedPrefs.getInstance(this).putString("InputUrlActivity.lastUrl", url);
                hideKeyboard(mEdInputUrl);
                if (!networkMonitor.isNetworkAvailable()) {
                    VdsAgent.showToast(Toast.makeText(this, R.string.network_disconnected, Toast.LENGTH_LONG));
                    return;
                }
                showProgress(getString(R.string.playlist_activity_request_data));
                loadWebUrl(url);
            } else {
                VdsAgent.showToast(Toast.makeText(InputUrlActivity.this, R.string.input_valid_network_address, Toast.LENGTH_SHORT));
            }
        }
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        if (item.getItemId() == android.R.id.home) {
            hideKeyboard(mEdInputUrl);

            // Finishing 300 ms after hideKeyboard gives the keyboard time to close before the
            // screen goes.
            mEdInputUrl.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    finish();
                }
            }, 300);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
