/*
 * Lists media files grouped by directory in a RecyclerView with two levels. With no directory
 * open, each row is a key of directoryFiles; after enterDirectory, each row is one file of that
 * key. currentDirectory alone decides the level, so counting, view types, binding and both click
 * handlers branch on it. Each bound row carries an "item:<position>" tag, which the click handlers
 * parse back into a position for the OnFileActionListener. Callers fill directoryFiles before the
 * list is shown.
 */
package com.cyvenor.insta360player.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Null means the directory list is shown; otherwise it holds the key of directoryFiles whose
     * files are listed.
     */
    public String currentDirectory = null;

    /**
     * Maps a directory name to its files. The LinkedHashMap keeps insertion order, and
     * getDirectoryName relies on that order to turn a row position into a key. Every value must be
     * a non-null list, since counting and binding call size() on it.
     */
    public Map<String, List<File>> directoryFiles = new LinkedHashMap<>();

    private OnFileActionListener listener;
    /**
     * File rows whose position is in this list are drawn with the yellow border; directory rows
     * ignore it.
     */
    public ArrayList<Integer> selectedPositions = new ArrayList<>();

    public FileAdapter(OnFileActionListener listener) {
        this.listener = listener;
    }

    /**
     * Returns false with no change when the directory list is already shown. Otherwise it returns
     * to that list and redraws every row, since all rows change type.
     */
    public final boolean leaveDirectory() {
        if (currentDirectory == null) {
            return false;
        }

        currentDirectory = null;
        notifyDataSetChanged();
        return true;
    }

    /**
     * The position is a directory-list position. A position past the last key makes
     * getDirectoryName return null, which leaves the directory list shown.
     */
    public final void enterDirectory(int position) {
        currentDirectory = getDirectoryName(position);
        notifyDataSetChanged();
    }

    public final void toggleSelection(int position) {
        if (!selectedPositions.contains(position)) {
            selectedPositions.add(position);
        } else {
            // The cast makes this call remove(Object), which removes the value rather than the
            // index. For example, toggling 7 in [7] gives []; remove(int 7) would throw instead.
            selectedPositions.remove((Integer) position);
        }

        // Only the toggled row is rebound, which redraws its border.
        notifyItemChanged(position);
    }

    public final void clearSelection() {
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The inflated layout matches getItemViewType: 10 gets the file row layout and 11 the
        // directory row layout.
        if (viewType == 10) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_source_item, parent, false);
            return new ImageViewHolder(rootView);
        } else if (viewType == 11) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_file_item, parent, false);
            return new DirectoryViewHolder(rootView);
        }

        return null;
    }

    @Override
    @Instrumented
    public final void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The tag was set in onBindViewHolder, so a tag of "item:4" splits to "4" and gives
        // position 4.
        String tag = (String) v.getTag();
        String index = tag.split(":")[1];
        int position = Integer.parseInt(index);
        // The type reported is the clicked row's type: 11 for a directory row, 10 for a file row.
        // inEditMode is false for a short click.
        if (currentDirectory == null) {
            listener.onItemClick(position, false, 11);
        } else {
            listener.onItemClick(position, false, 10);
        }
    }

    @Override
    public final boolean onLongClick(View v) {
        String tag = (String) v.getTag();
        String index = tag.split(":")[1];
        int position = Integer.parseInt(index);
        // Works like onClick but reports inEditMode true. Returning true consumes the long press.
        if (getItemViewType(position) == 10) {
            listener.onItemClick(position, true, 10);
        } else {
            listener.onItemClick(position, true, 11);
        }
        return true;
    }

    // 10: file inside the opened directory, 11: directory entry
    @Override
    public final int getItemViewType(int position) {
        // Every row at a level has the same type, so position does not affect the result.
        return currentDirectory != null ? 10 : 11;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // A directory row shows the directory name as title and previews up to two file names.
        if (getItemViewType(position) == 11) {
            DirectoryViewHolder vh = (DirectoryViewHolder) holder;
            String directory = getDirectoryName(position);
            vh.tvTitle.setText(directory);

            List<File> files = directoryFiles.get(directory);
            // All three subtitles are hidden first because a recycled holder may still show
            // another directory's previews.
            vh.tvSubtitle.setVisibility(View.GONE);
            vh.tvSubtitle2.setVisibility(View.GONE);
            vh.tvSubtitle3.setVisibility(View.GONE);
            if (files.size() > 0) {
                vh.tvSubtitle.setText(files.get(0).getName());
                vh.tvSubtitle.setVisibility(View.VISIBLE);
            }
            if (files.size() > 1) {
                vh.tvSubtitle2.setText(files.get(1).getName());
                vh.tvSubtitle2.setVisibility(View.VISIBLE);
            }
            // For three or more files, the third line is made visible; its text is not set here.
            if (files.size() > 2) {
                vh.tvSubtitle3.setVisibility(View.VISIBLE);
            }

            // The tag and listeners are set on every bind, because a recycled view still carries
            // the previous row's tag.
            vh.root.setTag("item:" + position);
            vh.root.setOnClickListener(this);
            vh.root.setOnLongClickListener(this);
        } else if (getItemViewType(position) == 10) {
            ImageViewHolder vh = (ImageViewHolder) holder;

            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) vh.ivThumbnail.getLayoutParams();
            // Thumbnail and button heights are both a third of the screen width; a 1080 px wide
            // screen gives 360 px for each.
            int screenWidth = (int) ImageAdapter.getScreenWidth(vh.ivButton.getContext());
            layoutParams.height = screenWidth / 3;

            RelativeLayout.LayoutParams parameters =
                    (RelativeLayout.LayoutParams) vh.ivButton.getLayoutParams();
            parameters.height = screenWidth / 3;

            // The shared fetcher's decode size is the screen width less 32 dp, at a 2:1 ratio. If
            // dpToPx gives 96 px, a 1080 px screen yields 984 by 492. The size is set before
            // loadImage.
            int width = screenWidth - BaseActivity.dpToPx(vh.ivButton.getContext(), 32);
            ((TaskFetcher) ImageFetcher.getInstance()).setSize(width, width / 2);

            ImageFetcher.getInstance().loadImage(getFile(currentDirectory, position).getAbsolutePath(), vh.ivThumbnail);

            vh.tvFileName.setText(getFile(currentDirectory, position).getName());
            vh.tvTime.setText("");
            // The duration is read from the file's metadata, using the source type that
            // SourceFactory reports for the same path. A value of 0 or less leaves the time blank.
            long durtation = ARMetadataRetriever.getInstance().
                    getARMetadata(getFile(currentDirectory, position).getAbsolutePath()
                            , SourceFactory.create(getFile(currentDirectory, position).getAbsolutePath(), null).getType()).getDurtation();
            if (durtation > 0) {
                // Treats the duration as seconds and pads minutes and seconds to two digits each.
                // For example, 125 gives "02:05", and 3725 gives "62:05" because minutes are not
                // wrapped into hours.
                String min = durtation / 60 + "";
                min = min.length() == 1 ? ("0" + min) : min;
                String second = durtation % 60 + "";
                second = second.length() == 1 ? ("0" + second) : second;
                vh.tvTime.setText(min + ":" + second);
            }
            // Both branches set the activated state, background and border, so a recycled row
            // never keeps the other selection state.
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

    @Override
    public final int getItemCount() {
        // Gives one row per key at the directory level, and one row per file of currentDirectory
        // inside a directory.
        if (currentDirectory == null) {
            return directoryFiles.size();
        }

        // Each file path is logged on every count request.
        List<File> files = directoryFiles.get(currentDirectory);
        for (File file : files) {
            Log.i("BroswerActivity", "file:" + file.getAbsolutePath());
        }
        return files.size();
    }

    /**
     * Walks the keys in insertion order. For keys [A, B, C], position 1 gives B, and any position
     * outside 0..2 gives null.
     */
    public final String getDirectoryName(int position) {
        int index = 0;
        for (String directory : directoryFiles.keySet()) {
            if (index == position) {
                return directory;
            }

            index++;
        }

        return null;
    }

    /**
     * directory must be a key of directoryFiles, and index must be within its list.
     */
    public final File getFile(String directory, int index) {
        return directoryFiles.get(directory).get(index);
    }

    /**
     * Paths come back in row order for that directory, so a file row's position indexes the
     * result.
     */
    public final ArrayList<String> getFilePaths(String directory) {
        ArrayList<String> paths = new ArrayList<>();
        List<File> files = directoryFiles.get(directory);
        for (File file : files) {
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.iv_thumbnail)
        RoundedImageView ivThumbnail;

        @Bind(R.id.tv_filename)
        TextView tvFileName;

        @Bind(R.id.iv_button)
        RoundedImageView ivButton;

        @Bind(R.id.id_tv_time)
        TextView tvTime;

        /**
         * The whole row view, which carries the position tag and the click listeners.
         */
        View root;

        public ImageViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            ButterKnife.bind(this, root);
        }
    }

    /**
     * Holder for a directory row: a title and three subtitle lines, bound through ButterKnife in
     * the constructor.
     */
    public static class DirectoryViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.id_tv_title)
        TextView tvTitle;
        @Bind(R.id.id_tv_subtitle)
        TextView tvSubtitle;
        @Bind(R.id.id_tv_subtitle2)
        TextView tvSubtitle2;
        @Bind(R.id.id_tv_subtitle3)
        TextView tvSubtitle3;

        View root;

        public DirectoryViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            ButterKnife.bind(this, root);
        }
    }

    /**
     * position is the row position at the level shown, and type is 10 or 11 as in getItemViewType.
     */
    public interface OnFileActionListener {
        void onItemClick(int position, boolean inEditMode, int type);
    }
}
