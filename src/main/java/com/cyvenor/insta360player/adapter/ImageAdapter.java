/*
 * Lists media sources held as strings in urls, such as local paths or network addresses, as rows
 * showing a thumbnail, a display name and a duration. When updateSingleItemState finds at most one
 * url, one extra row follows the urls; getItemViewType marks it as type 0, and it is inflated from
 * the help layout. Each bound source row carries an "item:<position>" tag, which the click
 * handlers parse back into a url index for the OnImageActionListener. selectedPositions decides
 * which rows are highlighted.
 */
package com.cyvenor.insta360player.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360.arutils.metadata.ARMetadataRetriever;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.image.loader.ImageFetcher;
import com.melsatra.insta360.image.loader.TaskFetcher;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvenor.insta360player.R;
import com.cyvenor.insta360player.ui.BaseActivity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.util.ArrayList;

public final class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    private OnImageActionListener listener;
    /**
     * Only updateSingleItemState changes this flag, so it must be called after urls changes for
     * the count and types to match.
     */
    private boolean singleItem = false;

    public ArrayList<String> urls = null;
    public ArrayList<Integer> selectedPositions = null;
    public final ThumbnailLoads thumbnailLoads = new ThumbnailLoads();

    public ImageAdapter(OnImageActionListener listener) {
        this.listener = listener;
        urls = new ArrayList<>();
        selectedPositions = new ArrayList<>();
    }

    /** Thumbnail loads skipped while the list flung (ImageFetcher.exitFlag) are asked for again. */
    public final class ThumbnailLoads {
        /**
         * Rebinds every row, which calls loadImage again for each visible thumbnail.
         */
        public void resume() {
            notifyDataSetChanged();
        }
    }

    // With at most one item, a help item is appended after the list
    public final void updateSingleItemState() {
        // 0 or 1 urls set the flag, giving 1 or 2 rows; 2 or more urls clear it.
        singleItem = urls.size() <= 1;
    }

    public final void toggleSelection(int position) {
        if (!selectedPositions.contains(position)) {
            selectedPositions.add(position);
        } else {
            // The Integer cast removes the value rather than the element at that index.
            selectedPositions.remove((Integer) position);
        }

        notifyItemChanged(position);
    }

    public final void clearSelection() {
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 1 gets the source row and type 0 the help row; any other type throws.
        switch (viewType) {
            case 1:
                View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_source_item, parent, false);
                return new MainViewHolder(rootView);
            case 0:
                View rootView1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_help, parent, false);
                return new HelpViewHolder(rootView1);
            default:
                throw new RuntimeException("there is no type that matches the type " +
                        viewType + " + make sure your using types correctly");
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The help row is never filled, so its position never reaches getUrl.
        if (holder instanceof MainViewHolder) {
            MainViewHolder vh = (MainViewHolder) holder;

            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) vh.ivThumbnail.getLayoutParams();
            // Both heights are a third of the screen width, for example 360 px on a 1080 px
            // screen.
            int screenWidth = (int) getScreenWidth(vh.ivButton.getContext());
            layoutParams.height = screenWidth / 3;

            RelativeLayout.LayoutParams parameters =
                    (RelativeLayout.LayoutParams) vh.ivButton.getLayoutParams();
            parameters.height = screenWidth / 3;

            // The decode size set on the shared fetcher is the screen width less 32 dp, at a 2:1
            // ratio, and it applies to the loadImage call that follows.
            int width = screenWidth - BaseActivity.dpToPx(vh.ivButton.getContext(), 32);
            ((TaskFetcher) ImageFetcher.getInstance()).setSize(width, width / 2);
            String url = getUrl(position);
            Log.i("ImageAdapter", "onBindViewHolder: url = " + url + " view:" + vh.ivThumbnail);
            ImageFetcher.getInstance().loadImage(url, vh.ivThumbnail);

            // The name comes from getSourceName, using the same url as the thumbnail.
            vh.tvFileName.setText(getSourceName(vh.ivButton.getContext(), getUrl(position)));
            vh.tvTime.setText("");
            // The source type passed to the metadata lookup comes from SourceFactory for the same
            // url. A duration of 0 or less leaves the time blank.
            long durtation = ARMetadataRetriever.getInstance().
                    getARMetadata(getUrl(position)
                            , SourceFactory.create(getUrl(position), null).getType()).getDurtation();
            if (durtation > 0) {
                // Treats the duration as seconds and pads each part to two digits: 65 gives
                // "01:05", and 600 gives "10:00".
                String min = durtation / 60 + "";
                min = min.length() == 1 ? ("0" + min) : min;
                String second = durtation % 60 + "";
                second = second.length() == 1 ? ("0" + second) : second;
                vh.tvTime.setText(min + ":" + second);
            }
            if (selectedPositions.contains(position)) {
                vh.ivThumbnail.setActivated(true);

                vh.ivButton.setBackgroundColor(Color.TRANSPARENT);
                vh.ivButton.setBorderColor(0xffffd200);
            } else {
                vh.ivThumbnail.setActivated(false);
                vh.ivButton.setBackgroundResource(R.drawable.btn_image_item);
                vh.ivButton.setBorderColor(Color.TRANSPARENT);
            }

            vh.root.setTag("item:" + position);
            vh.root.setOnClickListener(this);
            vh.root.setOnLongClickListener(this);
        }
    }

    /**
     * Returns the display width in pixels as a float; both adapters cast it to int.
     */
    public static float getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    @Override
    public final int getItemCount() {
        // With one url, singleItem is true and the count is 2: the url row at 0 and the help row
        // at 1.
        return urls.size() + (singleItem ? 1 : 0);
    }

    // 0: help item, 1: source item
    @Override
    public final int getItemViewType(int position) {
        // Only the row just past the last url is a help row, and only while singleItem is set.
        return singleItem && position == urls.size() ? 0 : 1;
    }

    public final String getUrl(int index) {
        return urls.get(index);
    }

    public static String getSourceName(Context context, String source) {
        String name = "";

        String lowerCaseSource = source.toLowerCase();
        if (TextUtils.isEmpty(source)) {
            return name;
        }

        if (source.startsWith("/")) {
            name = new File(source).getName();
        } else if (lowerCaseSource.startsWith("http")) {
            name = source.substring(source.lastIndexOf("/") + 1, source.length());
        } else if (lowerCaseSource.startsWith("rtmp://") || lowerCaseSource.startsWith("rtsp://")) {
            name = context.getString(R.string.network_stream);
        }

        return name;
    }

    @Override
    @Instrumented
    public final void onClick(View v) {
        VdsAgent.onClick(this, v);
        String tag = (String) v.getTag();
        String index = tag.split(":")[1];
        int position = Integer.parseInt(index);
        // When no listener is set, the click does nothing.
        if (listener != null) {
            listener.onItemClick(position, false);
        }
    }

    @Override
    public final boolean onLongClick(View v) {
        // A long press reports inEditMode true and returns true, which consumes the event.
        String tag = (String) v.getTag();
        String index = tag.split(":")[1];
        int position = Integer.parseInt(index);
        if (listener != null) {
            listener.onItemClick(position, true);
        }
        return true;
    }

    public static class MainViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.iv_thumbnail)
        RoundedImageView ivThumbnail;

        @Bind(R.id.tv_filename)
        TextView tvFileName;

        @Bind(R.id.iv_button)
        RoundedImageView ivButton;

        @Bind(R.id.id_tv_time)
        TextView tvTime;

        View root;

        public MainViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            ButterKnife.bind(this, root);
        }
    }

    public final static class HelpViewHolder extends RecyclerView.ViewHolder {
        View root;

        public HelpViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            ButterKnife.bind(this, root);
        }
    }


    /**
     * position is the index into urls, and inEditMode is true for a long press.
     */
    public interface OnImageActionListener {
        void onItemClick(int position, boolean inEditMode);
    }
}
