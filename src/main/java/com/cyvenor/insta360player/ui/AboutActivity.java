/*
 * Shows an About screen as a list of five labelled links that open website pages in a browser.
 * onCreate binds views, sets up the action bar with an up arrow, hides the top layout, builds the
 * labels and attaches ItemAdapter, which draws each row from those labels. A tap calls onNext with
 * the row index; onNext adds a locale query chosen by the device language and sends a VIEW intent.
 * The home button finishes the activity.
 */
package com.cyvenor.insta360player.ui;

import android.content.Intent;
import android.content.res.ColorStateList;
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

public class AboutActivity extends BaseActivity {

    /**
     * Set by ButterKnife.bind in onCreate; the field is null before that call.
     */
    @Bind(R.id.listView)
    ListView mListView;
    @Bind(R.id.id_layout_top)
    View mViewTop;

    ItemAdapter adapter;

    /**
     * Stays null until onCreate fills it; while it is null, the adapter reports zero rows.
     */
    String[] itemLabels = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);
        final ActionBar abar = getSupportActionBar();
        if (abar != null) {
            abar.setDisplayShowTitleEnabled(true);
            abar.setDisplayHomeAsUpEnabled(true);
            abar.setTitle(getString(R.string.about));
        }
        // The top layout is hidden on this screen.
        mViewTop.setVisibility(View.GONE);

        // This order must match the case numbers in onNext and the row 0 special case in getView.
        // Index 0 is the official website and indexes 1 to 4 are the product pages.
        itemLabels  = new String[]{
                getString(R.string.official_website), getString(R.string.buy_insta360_nano), getString(R.string.buy_insta360_air), getString(R.string.buy_insta360_pro),
                getString(R.string.buy_insta360_camera)
        };
        // The adapter is attached only after the labels exist, so its first getCount call returns
        // 5.
        adapter = new ItemAdapter();
        mListView.setAdapter(adapter);
    }

    @OnItemClick(R.id.listView)
    public void onNext(int position) {
        // English is the default. For example, on a Chinese device row 0 opens the site root
        // followed by ?locale=zh.
        String localeQuery = "?locale=en";
        if (LanguageUtils.isChinese(this)) {
            localeQuery = "?locale=zh";
        }
        switch (position) {
            case 0: {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                // For the site root the query follows the host directly, while the product URLs
                // put it after a trailing slash.
                Uri content_url = Uri.parse("http://www.camera-vendor.example" + localeQuery);
                intent.setData(content_url);
                startActivity(intent);
                break;
            }
            case 1: {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("http://www.camera-vendor.example/product/model-nano/"+localeQuery);
                intent.setData(content_url);
                startActivity(intent);
                break;
            }
            case 2: {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("http://www.camera-vendor.example/product/model-air/"+localeQuery);
                intent.setData(content_url);
                startActivity(intent);
                break;
            }
            case 3: {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("http://www.camera-vendor.example/product/model-pro/"+localeQuery);
                intent.setData(content_url);
                startActivity(intent);
                break;
            }
            case 4: {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("http://www.camera-vendor.example/product/model-4k/"+localeQuery);
                intent.setData(content_url);
                startActivity(intent);
                break;
            }
            // Positions outside 0 to 4 do nothing.
            default: {
                break;
            }
        }
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each menu selection is reported to analytics before it is handled.
        VdsAgent.onOptionsItemSelected(this, item);
        // The up arrow closes this screen instead of navigating to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public final class ItemAdapter
            extends BaseAdapter
    {

        @Override
        public final int getCount()
        {
            return itemLabels != null ? itemLabels.length : 0;
        }

        @Override
        public final Object getItem(int position)
        {
            // Positions must lie between 0 and getCount() minus 1. When labels are set, any other
            // index throws ArrayIndexOutOfBoundsException.
            return itemLabels != null ? itemLabels[position] : "";
        }

        @Override
        public final long getItemId(int position)
        {
            // Each row's id is its position.
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;

            if (convertView != null)
            {
                // A recycled row already carries its holder in its tag, so its views are not
                // looked up again.
                holder = (ViewHolder) convertView.getTag();
            }
            else
            {
                // The parent supplies layout parameters, but attachToRoot is false because the
                // ListView adds the row itself.
                convertView = LayoutInflater.from(AboutActivity.this).inflate(
                        R.layout.activity_settings_list_item,
                        parent,
                        false);

                holder = new ViewHolder(convertView);

                convertView.setTag(holder);
            }

            holder.tvTitle.setText((String)getItem(position));
            holder.ivTips.setVisibility(View.GONE);
            // Row 0 shows the site address in blue and has no arrow. Other rows restore the text
            // and colour saved in the holder; without that, a recycled view that was row 0 would
            // keep the blue address.
            if (position == 0) {
                holder.ivArrow.setVisibility(View.GONE);
                holder.tvVersion.setText("www.camera-vendor.example");
                holder.tvVersion.setTextColor(getResources().getColor(
                        R.color.blue_text));
            } else {
                holder.ivArrow.setVisibility(View.VISIBLE);
                holder.tvVersion.setText(holder.defaultVersionText);
                holder.tvVersion.setTextColor(holder.defaultVersionColors);
            }

            return convertView;
        }

        /**
         * Caches one row's views together with that row's original version text and colours.
         */
        class ViewHolder{

            @Bind(R.id.tv_title)
            TextView tvTitle;

            @Bind(R.id.iv_tips)
            TextView ivTips;

            @Bind(R.id.tv_version)
            TextView tvVersion;

            @Bind(R.id.id_iv_arrow)
            ImageView ivArrow;

            CharSequence defaultVersionText;
            ColorStateList defaultVersionColors;

            public ViewHolder(View view){
                ButterKnife.bind(this,view);
                // Runs once per inflated row, before getView changes tvVersion, so the saved
                // values are the layout's defaults.
                defaultVersionText = tvVersion.getText();
                defaultVersionColors = tvVersion.getTextColors();
            }
        }
    }
}
