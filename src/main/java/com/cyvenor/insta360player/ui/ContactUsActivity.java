/*
 * Shows a contact list whose entries depend on whether LanguageUtils reports a Chinese locale:
 * four entries (email, phone, the customer_weixin and customer_weibo items) or three (email,
 * phone, the official_facebook_homepage item). onCreate builds the options array and attaches
 * ItemAdapter, which renders each row from that array. onNext maps a tapped position to an intent
 * using the same locale check. The option order in onCreate and the case numbers in onNext must
 * stay aligned, because onNext works from the position alone and never reads options.
 */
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

public class ContactUsActivity extends BaseActivity{
    /**
     * Row labels in display order; null until onCreate fills it, and ItemAdapter treats null as an
     * empty list.
     */
    String[] options = null;
    ItemAdapter adapter;
    @Bind(R.id.listView)
    ListView mListView;
    @Bind(R.id.id_layout_top)
    View mViewTop;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.contact_us));
        }
        // The top section of the shared settings layout is hidden on this screen.
        mViewTop.setVisibility(View.GONE);
        // In both branches index 0 is email and index 1 is phone; only the entries after them
        // differ.
        if (LanguageUtils.isChinese(this)){
            options = new String[]{getString(R.string.customer_email),getString(R.string.customer_phone),getString(R.string.customer_weixin),getString(R.string.customer_weibo)};
        }else {
            options = new String[]{getString(R.string.customer_email),getString(R.string.customer_phone),getString(R.string.official_facebook_homepage)};
        }
        adapter = new ItemAdapter();
        mListView.setAdapter(adapter);
    }
    /**
     * Runs on a list item click with the row position. The locale is checked again rather than
     * read from options, so a position past the branch's last case, such as 3 outside the Chinese
     * locale, matches no case and does nothing.
     */
    @OnItemClick(R.id.listView) public void onNext(int position){
        if (LanguageUtils.isChinese(this)) {
            switch (position) {
                case 0:
                    String[] email = {"service@contact.example"};
                    // ACTION_SEND with the message/rfc822 type narrows the chooser to apps that
                    // handle mail; the address goes into both To and CC, and the subject and body
                    // are empty.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("message/rfc822");
                    intent.putExtra(Intent.EXTRA_EMAIL, email);
                    intent.putExtra(Intent.EXTRA_CC, email);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "");
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                    startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
                    break;
                case 1:
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call, so no call permission is needed.
                    Intent intent1 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-555-0100"));
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent1);
                    break;
                case 2:
                    // Opens the in-app WeiXinQRActivity instead of an external link.
                    Intent intent2 = new Intent(this, WeiXinQRActivity.class);
                    startActivity(intent2);
                    break;
                case 3:
                    // A bare ACTION_VIEW on a web URI lets the system choose a browser or a
                    // matching app.
                    Intent weibo = new Intent();
                    weibo.setAction(Intent.ACTION_VIEW);
                    weibo.setData(Uri.parse("http://weibo.com/example"));
                    startActivity(weibo);
                    break;
            }
        }else {
            switch (position) {
                case 0:
                    String[] email = {"support@contact.example"};
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("message/rfc822");
                    intent.putExtra(Intent.EXTRA_EMAIL, email);
                    intent.putExtra(Intent.EXTRA_CC, email);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "");
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                    startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
                    break;
                case 1:
                    Intent intent1 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:888-555-0100"));
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent1);
                    break;
                case 2:
                    Intent facebook = new Intent();
                    facebook.setAction(Intent.ACTION_VIEW);
                    facebook.setData(Uri.parse("https://www.facebook.com/example"));
                    startActivity(facebook);
            }
        }
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        // VdsAgent is notified first; the home (up) button finishes the activity, and any other
        // item goes to the superclass.
        VdsAgent.onOptionsItemSelected(this, item);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adapter over the outer options array; item ids are simply the positions.
     */
    public final class ItemAdapter extends BaseAdapter {
        @Override public final int getCount() {
            return options != null ? options.length : 0;
        }

        @Override public final Object getItem(int position) {
            // Returns "" when options is null; getCount is 0 in that case, so the list has no
            // positions to request.
            return options != null ? options[position] : "";
        }

        @Override public final long getItemId(int position) {
            return position;
        }

        /**
         * A recycled row reuses the ViewHolder stored in its tag; otherwise the row layout is
         * inflated and a new holder is attached. Every branch below sets ivArrow's visibility and
         * tvVersion's text, so a recycled row never shows the previous item's arrow or detail
         * text.
         */
        @Override public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(com.cyvenor.insta360player.ui.ContactUsActivity.this).inflate(R.layout.activity_settings_list_item, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            viewHolder.tvTitle.setText((String) getItem(position));
            viewHolder.ivTips.setVisibility(View.GONE);
            viewHolder.tvVersion.setText("");
            // The row kind is found by comparing the label with localized strings. The three link
            // rows show an arrow, the phone row shows the locale's number in blue, and any other
            // row (here only the email row) shows the locale's address in blue.
            if (getItem(position).equals(getString(R.string.official_facebook_homepage))) {
                viewHolder.ivArrow.setVisibility(View.VISIBLE);
            } else if (getItem(position).equals(getString(R.string.customer_weixin))) {
                viewHolder.ivArrow.setVisibility(View.VISIBLE);
            }else if (getItem(position).equals(getString(R.string.customer_weibo))) {
                viewHolder.ivArrow.setVisibility(View.VISIBLE);
            }else if (getItem(position).equals(getString(R.string.customer_phone))) {
                viewHolder.ivArrow.setVisibility(View.GONE);
                if (LanguageUtils.isChinese(com.cyvenor.insta360player.ui.ContactUsActivity.this)) {
                    viewHolder.tvVersion.setText("400-555-0100");
                }else {
                    viewHolder.tvVersion.setText("888-555-0100");
                }
                viewHolder.tvVersion.setTextColor(getResources().getColor(R.color.blue_text));
            }else {
                viewHolder.ivArrow.setVisibility(View.GONE);
                if (LanguageUtils.isChinese(com.cyvenor.insta360player.ui.ContactUsActivity.this)) {
                    viewHolder.tvVersion.setText("service@contact.example");
                }else {
                    viewHolder.tvVersion.setText("support@contact.example");
                }
                viewHolder.tvVersion.setTextColor(getResources().getColor(R.color.blue_text));
            }
            return convertView;
        }

        /**
         * Holds the four row views, which ButterKnife binds against the inflated row view in the
         * constructor.
         */
        final class ViewHolder {
            @Bind(R.id.tv_title) TextView tvTitle;
            @Bind(R.id.iv_tips) TextView ivTips;
            @Bind(R.id.tv_version) TextView tvVersion;
            @Bind(R.id.id_iv_arrow) ImageView ivArrow;

            public ViewHolder(View view) {
                ButterKnife.bind(this,view);
            }
        }
    }
}
