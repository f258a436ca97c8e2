/*
 * Collects a contact email and feedback text and posts them as JSON to a feedback endpoint.
 * onCreate binds the form and installs two text watchers that enable the commit button only when
 * both fields hold text. onClickCommit validates the input on the UI thread, then sends the
 * request on a new thread and returns to the UI thread through mEdEmail.post to report success or
 * a network error. getAppVersion caches the version name, which is included in each request.
 */
package com.cyvenor.insta360player.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvenor.insta360player.R;
import com.cyvenor.insta360player.utils.HttpUtils;
import com.cyvenor.insta360player.utils.NetworkUtils;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity{
    @Bind(R.id.id_ed_email) EditText mEdEmail;
    @Bind(R.id.id_ed_content) EditText mEdContent;
    @Bind(R.id.id_btn_commit) Button mBtnCommit;
    @Bind(R.id.id_layout_error_tips) View mViewErrorTips;
    /**
     * Cached versionName; null until getAppVersion first succeeds.
     */
    private String appVersion=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ButterKnife.bind(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.feedback_content));
        }
        showKeyboard(mEdEmail);

        mEdEmail.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            @Override public void afterTextChanged(Editable s) {
                // Any edit to the email clears a format error shown by onClickCommit.
                if (mViewErrorTips.getVisibility() == View.VISIBLE){
                    mEdEmail.setActivated(false);
                    mViewErrorTips.setVisibility(View.GONE);
                }
                // Enabling needs text in both fields, and only an empty email forces a disable.
                // Example: email "a" with empty content matches neither branch, so the button
                // keeps its current state.
                if (s.length() > 0 && mEdContent.getText().length() > 0){
                    mBtnCommit.setEnabled(true);
                }else if (s.length() == 0){
                    mBtnCommit.setEnabled(false);
                }
            } });
        mEdContent.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            @Override public void afterTextChanged(Editable s) {
                // Same rule as the email watcher, with the roles of the two fields swapped.
                if (s.length() > 0 && mEdEmail.getText().length() > 0){
                    mBtnCommit.setEnabled(true);
                }else if (s.length() == 0){
                    mBtnCommit.setEnabled(false);
                }
            } });
    }

    /**
     * Checks run in order: network, non-empty email, email format, non-empty content. The first
     * failure shows its message and returns before any progress UI or request. Only a malformed
     * email uses the inline error tips instead of a toast.
     */
    public void onClickCommit(View view){
        final String email= mEdEmail.getText().toString();
        final String content = mEdContent.getText().toString();
        NetworkUtils networkUtils = new NetworkUtils(getApplicationContext());
        if (!networkUtils.isNetworkAvailable()){
            Toast toast = Toast.makeText(this,R.string.playlist_activity_network_disconnected,Toast.LENGTH_LONG);
            if (!(toast instanceof Toast)) {
                toast.show();
            } else {
                VdsAgent.showToast((Toast) toast);
            }
            return;
        }
        if (TextUtils.isEmpty(email)) {
            Toast toast = Toast.makeText(this,R.string.please_input_feedback_email,Toast.LENGTH_SHORT);
            if (!(toast instanceof Toast)) {
                toast.show();
            } else {
                VdsAgent.showToast((Toast) toast);
            }
            return;
        }
        if (!isValidEmail(email)){
            mEdEmail.setActivated(true);
            mViewErrorTips.setVisibility(View.VISIBLE);
            return;
        }
        if (TextUtils.isEmpty(content)){
            Toast toast = Toast.makeText(this,R.string.please_input_feedback_content,Toast.LENGTH_SHORT);
            if (!(toast instanceof Toast)) {
                toast.show();
            } else {
                VdsAgent.showToast((Toast) toast);
            }
            return;
        }
        showProgress(getString(R.string.commiting_please_wait));

        // The HTTP call blocks, so it runs on a plain thread; the email and content were captured
        // as finals before the thread starts.
        new Thread(new Runnable() {
            @Override public void run() {
                JSONObject json=new JSONObject();
                try {
                    json.put("email", email);
                    json.put("content",content);
                    json.put("app_id",8);
                    json.put("app_version",getAppVersion());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String jsonContent = json.toString();
                RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonContent);
                Request request = new Request.Builder().url("https://api.feedback.example/rest/feedback").
                        post(body).addHeader("API-VERSION", "1").build();
                try {
                    // execute runs synchronously on this thread. hideProgress is called before the
                    // status is checked, so the progress UI is dropped on every outcome, and a
                    // non-success status is only logged.
                    Response response = HttpUtils.client.newCall(request).execute();
                    String result = response.body().string();
                    hideProgress();
                    if (response.isSuccessful()){
                        // The toast and finish must run on the UI thread, so they are posted
                        // through the email field's view.
                        mEdEmail.post(new Runnable() {
                            @Override public void run() {
                                Toast toast = Toast.makeText(FeedbackActivity.this,R.string.thank_you_for_your_feedback,Toast.LENGTH_SHORT);
                                if (!(toast instanceof Toast)) {
                                    toast.show();
                                } else {
                                    VdsAgent.showToast((Toast) toast);
                                }
                                finish();
                            }
                        });
                    }else {
                        Log.e("error","result:" + result);
                    }

                } catch (IOException e) {
                    // A network failure reports the same disconnected message as the pre-check,
                    // posted to the UI thread; the screen stays open so the user can retry.
                    hideProgress();
                    e.printStackTrace();
                    mEdEmail.post(new Runnable() {
                        @Override public void run() {
                            Toast toast = Toast.makeText(FeedbackActivity.this,R.string.playlist_activity_network_disconnected,Toast.LENGTH_LONG);
                            if (!(toast instanceof Toast)) {
                                toast.show();
                            } else {
                                VdsAgent.showToast((Toast) toast);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Looks up versionName once. If the package lookup fails, the value stays null and the lookup
     * is retried on the next call.
     */
    private String getAppVersion(){
        if (appVersion == null) {
            PackageManager pm = getPackageManager();
            PackageInfo pi = null;
            try {
                pi = pm.getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (pi != null) {
                appVersion = pi.versionName;
            }
        }
        return appVersion;
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        switch (item.getItemId()) {
            case android.R.id.home:
                hideKeyboard(mEdEmail);
                // The keyboard is hidden first and the activity finishes 300 ms later rather than
                // at once.
                mEdEmail.postDelayed(new Runnable() {
                    @Override public void run() {
                        finish();
                    }
                }, 300);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private static boolean isValidEmail(String email) {
        boolean check = false;

        try {
            Pattern p;
            Matcher m;
            String EMAIL_STRING = "^[a-z0-9A-Z]([-|_|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
            p = Pattern.compile(EMAIL_STRING);
            m = p.matcher(email);
            check = m.matches();
        } catch(Exception e) {
            check = false;
        }
        return check;
    }

}
