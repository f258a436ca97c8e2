/*
 * Fills the thumbnail, button, file name and time fields of a FileAdapter.ImageViewHolder from the
 * inflated row view, and nulls all four on unbind.
 */
package com.cyvenor.insta360player.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvenor.insta360player.R;

public class FileAdapter$ImageViewHolder$$ViewBinder<T extends FileAdapter.ImageViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each id is found in the source view, then castView converts it to the field's declared type.
   * ivThumbnail and ivButton must be RoundedImageViews in the layout, and tvFileName and tvTime
   * must be TextViews.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_thumbnail, "field 'ivThumbnail'");
    target.ivThumbnail = finder.castView(view, R.id.iv_thumbnail, "field 'ivThumbnail'");
    view = finder.findRequiredView(source, R.id.tv_filename, "field 'tvFileName'");
    target.tvFileName = finder.castView(view, R.id.tv_filename, "field 'tvFileName'");
    view = finder.findRequiredView(source, R.id.iv_button, "field 'ivButton'");
    target.ivButton = finder.castView(view, R.id.iv_button, "field 'ivButton'");
    view = finder.findRequiredView(source, R.id.id_tv_time, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.id_tv_time, "field 'tvTime'");
  }

  @Override public void unbind(T target) {
    target.ivThumbnail = null;
    target.tvFileName = null;
    target.ivButton = null;
    target.tvTime = null;
  }
}
