/*
 * Builds seven labelled rows in onCreate, then on each resume registers with PlayerManager and
 * puts a fresh adapter on the list so the version row's dot follows showTips. Taps go through
 * onNext, which maps each position to its action: emptying the thumbnail folder, opening a screen,
 * choosing a language, starting a version check or editing a stored address. PlayerManager
 * callbacks reach this screen only between onResume and onPause, since the listener is removed in
 * onPause; a callback with a newer version also shows the update prompt.
 */
package com.cyvenor.insta360player.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvenor.insta360player.R;
import com.cyvenor.insta360player.adapter.SettingsAdapter;
import com.cyvenor.insta360player.model.ToggleEntry;
import com.cyvenor.insta360player.update.PlayerManager;
import com.cyvenor.insta360player.utils.FileUtils;
import com.cyvenor.insta360player.utils.LanguageUtils;
import com.cyvenor.insta360player.utils.SharedPrefs;
import com.melsatra.insta360.image.loader.DiskLruCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings. The rows follow SettingsAdapter's positions: 0 thumbnail cache size (a tap empties it), 1 feedback,
 * 2 contact us, 3 about, 4 language, 5 version (with the new-version dot), 6 IP address.
 */
public class SettingsActivity extends BaseActivity implements PlayerManager.PlayerStateListener {

    /**
     * Filled by ButterKnife.bind through the generated binder and cleared by its unbind.
     */
    @Bind(R.id.listView)
    ListView mListView;

    /**
     * Holds one entry per label, in label order; showEntries relies on index 5 being the version
     * row.
     */
    List<ToggleEntry> entries = new ArrayList<ToggleEntry>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Has to follow setContentView, because the binder looks the list view up in the inflated
        // layout.
        ButterKnife.bind(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.setting_title));
        }
        // The order of this array fixes the row positions that the cases in onNext and index 5 in
        // showEntries rely on, so reordering it needs matching changes there.
        int[] labels = {R.string.setting_cache, R.string.feedback_content, R.string.contact_us, R.string.about,
                R.string.setting_language, R.string.setting_version, R.string.setting_ip};
        for (int label : labels) {
            ToggleEntry entry = new ToggleEntry();
            entry.label = getString(label);
            entries.add(entry);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // addListener skips a listener already in the list, so repeated resumes leave a single
        // registration.
        PlayerManager.getInstance().addListener(this);
        showEntries();
    }

    @Override
    protected void onPause() {
        // After removal no state callback reaches this screen while it is paused; the next
        // onResume registers again and rebuilds the rows.
        PlayerManager.getInstance().removeListener(this);
        super.onPause();
    }

    /** A new adapter each time, since SettingsAdapter reads the IP address once. */
    private void showEntries() {
        // Marks the version row with the new-version dot while PlayerManager knows of a newer
        // version.
        entries.get(5).selected = PlayerManager.getInstance().showTips;
        mListView.setAdapter(new SettingsAdapter(this, entries));
    }

    @OnItemClick(R.id.listView)
    public void onNext(int position) {
        switch (position) {
            case 0:
                // showEntries then builds a new adapter, so the cache row is redrawn after the
                // folder is emptied.
                FileUtils.deleteRecursively(DiskLruCache.getDiskCacheDir(this, ".thumbs"), false);
                showEntries();
                break;
            case 1:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case 2:
                startActivity(new Intent(this, ContactUsActivity.class));
                break;
            case 3:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case 4:
                chooseLanguage();
                break;
            case 5:
                showVersionLoading();
                checkAppVersion();
                break;
            case 6:
                editIp();
                break;
            default:
                break;
        }
    }

    private void chooseLanguage() {
        String[] languages = {getString(R.string.setting_follow_os), getString(R.string.setting_chinese),
                getString(R.string.setting_english)};
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.setting_language)
                .setSingleChoiceItems(languages, LanguageUtils.getLanguageSetting(this) - 1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                LanguageUtils.switchLanguage(SettingsActivity.this, which + 1,
                                        new LanguageUtils.LanguageChangeCallback() {
                                            @Override
                                            public void onRestart() {
                                                Intent intent = new Intent(SettingsActivity.this, PlayListActivity.class);
                                                // NEW_TASK with CLEAR_TASK drops every screen of the
                                                // task, so the play list starts again under the new
                                                // language; finish() then ends this screen as well.
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(intent);
                                                finish();
                                            }

                                            // Declining the switch leaves everything as it was.
                                            @Override
                                            public void onCancel() {
                                            }
                                        });
                            }
                        })
                .create();
        VdsAgent.showDialog(dialog);
    }

    private void editIp() {
        final EditText input = new EditText(this);
        // Reads the same preference key that the OK button writes back.
        input.setText(SharedPrefs.getInstance(this).getString("SettingsAdapter.mIp"));
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.setting_ip)
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPrefs.getInstance(SettingsActivity.this)
                                .putString("SettingsAdapter.mIp", input.getText().toString().trim());
                        // A new adapter picks up the address that was just saved.
                        showEntries();
                    }
                })
                .create();
        VdsAgent.showDialog(dialog);
    }

    @Override
    public void onStateChanged() {
        showEntries();
        // showPrompt itself returns early when no newer version is known, this screen is
        // finishing, or a prompt is already showing.
        PlayerManager.getInstance().showPrompt(this);
    }

    @Override
    public void onStateReset() {
        // showTips is false by now, so rebuilding the rows clears the version dot and no prompt
        // appears.
        showEntries();
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        // The action bar's up arrow just finishes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
