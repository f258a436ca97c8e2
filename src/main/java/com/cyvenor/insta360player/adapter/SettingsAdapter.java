/*
 * Supplies rows for a settings list from ToggleEntry items; each row shows its label plus a value
 * or marker chosen by its position. getView reuses rows through a ViewHolder stored as the view's
 * tag. It first resets every optional part to its default, then fills the part for that position:
 * cache size, arrow, language, version or the stored IP address. The address is read from
 * SharedPrefs once, in the constructor.
 */
package com.cyvenor.insta360player.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360.image.loader.DiskLruCache;
import com.cyvenor.insta360player.R;
import com.cyvenor.insta360player.model.ToggleEntry;
import com.cyvenor.insta360player.utils.AppUtils;
import com.cyvenor.insta360player.utils.FileUtils;
import com.cyvenor.insta360player.utils.LanguageUtil;
import com.cyvenor.insta360player.utils.LanguageUtils;
import com.cyvenor.insta360player.utils.SharedPrefs;

import java.io.File;
import java.util.List;

public final class SettingsAdapter extends BaseAdapter {

    private List<ToggleEntry> items;
    private Context context;

    public SettingsAdapter(Context context, List<ToggleEntry> items) {
        this.context = context;
        this.items = items;
        ipAddress = SharedPrefs.getInstance(context).getString("SettingsAdapter.mIp");
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // A row's id is its position.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        // A recycled view already holds its ViewHolder as its tag; a new view gets a holder
        // created and stored as its tag.
        if (convertView != null) {
            view = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            view = LayoutInflater.from(context).
                    inflate(R.layout.activity_settings_list_item, parent, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }

        ToggleEntry entry = items.get(position);
        viewHolder.tvTitle.setText(entry.label);
        // Every optional part is reset, including the version text's original colors and
        // background, because a recycled view may come from a row that changed them.
        viewHolder.ivArrow.setVisibility(View.GONE);
        viewHolder.ivTips.setVisibility(View.GONE);
        viewHolder.tvVersion.setText("");
        viewHolder.tvVersion.setTextColor(viewHolder.defaultTextColors);
        viewHolder.tvVersion.setBackgroundDrawable(viewHolder.defaultBackground);
        // Position 5 shows the app version, and it shows the tips marker when the entry is
        // selected.
        if (position == 5) {
            if (entry.selected) {
                viewHolder.ivTips.setVisibility(View.VISIBLE);
            }
            viewHolder.tvVersion.setText(AppUtils.getVersionName(context));
        } else if (position == 4) {
            // Any setting other than follow-OS or Chinese is shown as English.
            int languageSetting = LanguageUtils.getLanguageSetting(context);
            String language;
            if (languageSetting == LanguageUtil.LANGUAGE_FOLLOW_OS) {
                language = context.getString(R.string.setting_follow_os);
            } else if (languageSetting == LanguageUtil.LANGUAGE_CHINESE) {
                language = context.getString(R.string.setting_chinese);
            } else {
                language = context.getString(R.string.setting_english);
            }
            viewHolder.tvVersion.setText(language);
        } else if (position == 0) {
            // Position 0 shows the formatted size of the ".thumbs" disk cache directory.
            File diskCacheDir = DiskLruCache.getDiskCacheDir(context, ".thumbs");
            viewHolder.tvVersion.setText(FileUtils.getFormattedSize(diskCacheDir.getAbsolutePath()));
        } else if (position == 3) {
            // Positions 1 to 3 show only the arrow.
            viewHolder.ivArrow.setVisibility(View.VISIBLE);
        } else if (position == 2) {
            viewHolder.ivArrow.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            viewHolder.ivArrow.setVisibility(View.VISIBLE);
        } else {
            // Positions past 5 show the stored address in blue with no background. With no address
            // stored, they show the edit-IP image as background and no text.
            if (TextUtils.isEmpty(ipAddress)) {
                viewHolder.tvVersion.setBackgroundResource(R.mipmap.pic_edit_ip);
                viewHolder.tvVersion.setText("");
            } else {
                viewHolder.tvVersion.setText(ipAddress);
                viewHolder.tvVersion.setTextColor(Color.BLUE);
                viewHolder.tvVersion.setBackgroundDrawable(null);
            }
        }
        return view;
    }

    /**
     * Read once in the constructor, so getView shows the value from when the adapter was created.
     */
    private String ipAddress = null;

    static class ViewHolder {
        @Bind(R.id.tv_title)
        TextView tvTitle;

        @Bind(R.id.iv_tips)
        TextView ivTips;

        @Bind(R.id.tv_version)
        TextView tvVersion;

        @Bind(R.id.id_iv_arrow)
        ImageView ivArrow;

        ColorStateList defaultTextColors;

        Drawable defaultBackground;

        /**
         * The version view's colors and background are saved before any row changes them, so
         * getView can restore them on reuse.
         */
        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
            defaultTextColors = tvVersion.getTextColors();
            defaultBackground = tvVersion.getBackground();
        }
    }
}
