package com.cyvenor.insta360player.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvenor.insta360player.R;
import com.cyvenor.insta360player.utils.LanguageUtils;

// 使用帮助页面
public class HelpActivity extends BaseActivity {

    /**
     * Both bound views must exist in activity_settings. This screen reuses the settings layout,
     * and a missing id fails in ButterKnife.bind.
     */
    @Bind(R.id.id_layout_top)
    View mViewTop;
    @Bind(R.id.listView)
    ListView mListView;
    ItemAdapter adapter;
    String[] titles = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings layout is shared; its top section does not belong on this screen and is hidden
        // further down.
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.using_help));
        }

        // Hidden on every create, so the help list fills the screen under the action bar.
        mViewTop.setVisibility(View.GONE);

        // Title order must match the case numbers in onNext. A fifth title would show a row that
        // does nothing when tapped.
        titles = new String[]{getString(R.string.help_title_1), getString(R.string.help_title_2), getString(R.string.help_title_3), getString(R.string.help_title_4)};
        // The adapter is created after titles is filled, so the first layout pass already sees
        // four rows.
        adapter = new ItemAdapter();
        mListView.setAdapter(adapter);
    }

    /**
     * Positions 0 to 3 open the same four pages in either language; only the ch/en directory
     * changes. Any other position does nothing.
     */
    @OnItemClick(value = R.id.listView)
    public void onNext(int position) {
        // The language is checked on every tap, not once at create, so a locale change shows up on
        // the next tap.
        if (LanguageUtils.isChinese(this)) {
            switch (position) {
                case 0: {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("http://static.vendor.example/html/help/Player_help/Android/ch/android_player_help_ch_addcontent.html");
                    intent.setData(content_url);
                    startActivity(intent);
                    break;
                }
                case 1: {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("http://static.vendor.example/html/help/Player_help/Android/ch/android_player_help_ch_supportdevice.html");
                    intent.setData(content_url);
                    startActivity(intent);
                    break;
                }
                case 2: {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("http://static.vendor.example/html/help/Player_help/Android/ch/android_player_help_ch_qrcode.html");
                    intent.setData(content_url);
                    startActivity(intent);
                    break;
                }
                case 3: {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("http://static.vendor.example/html/help/Player_help/Android/ch/android_player_help_ch_onlinecontent.html");
                    intent.setData(content_url);
                    startActivity(intent);
                    break;
                }
            }
        } else {
            switch (position) {
                case 0: {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("http://static.vendor.example/html/help/Player_help/Android/en/android_player_help_en_addcontent.html");
                    intent.setData(content_url);
                    startActivity(intent);
                    break;
                }
                case 1: {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("http://static.vendor.example/html/help/Player_help/Android/en/android_player_help_en_supportdevice.html");
                    intent.setData(content_url);
                    startActivity(intent);
                    break;
                }
                case 2: {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("http://static.vendor.example/html/help/Player_help/Android/en/android_player_help_en_qrcode.html");
                    intent.setData(content_url);
                    startActivity(intent);
                    break;
                }
                case 3: {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("http://static.vendor.example/html/help/Player_help/Android/en/android_player_help_en_onlinecontent.html");
                    intent.setData(content_url);
                    startActivity(intent);
                    break;
                }
            }
        }
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        // VdsAgent sees every menu selection, including the ones passed on to the superclass.
        VdsAgent.onOptionsItemSelected(this, item);
        // Home closes this screen straight away; it has no keyboard or other state to tidy first.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Rows come only from titles. While titles is null the list has zero rows, so getItem is never
     * asked for one.
     */
    public final class ItemAdapter extends BaseAdapter {
        @Override
        public final int getCount() {
            return titles != null ? titles.length : 0;
        }

        @Override
        public final Object getItem(int position) {
            return titles != null ? titles[position] : "";
        }

        @Override
        public final long getItemId(int position) {
            // Row ids are positions, because the list is fixed once onCreate has run.
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Recycled rows keep the holder in their tag, so the inflate and bind happen once per
            // row view.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(HelpActivity.this).inflate(R.layout.activity_settings_list_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }

            // All three visibilities are set on every call. The shared item layout may show tips
            // or a version, and a recycled view keeps the last state it was given.
            holder.ivArrow.setVisibility(View.VISIBLE);
            holder.ivTips.setVisibility(View.GONE);
            holder.tvVersion.setVisibility(View.GONE);
            holder.tvTitle.setText((String) this.getItem(position));
            return convertView;
        }

        /**
         * Field types must match the views in activity_settings_list_item, because the generated
         * binder casts to these types.
         */
        class ViewHolder {
            @Bind(R.id.tv_title)
            TextView tvTitle;
            @Bind(R.id.iv_tips)
            TextView ivTips;
            @Bind(R.id.tv_version)
            TextView tvVersion;
            @Bind(R.id.id_iv_arrow)
            ImageView ivArrow;


            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }
}
