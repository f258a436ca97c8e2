/*
 * Connects the four text views of a FileAdapter.DirectoryViewHolder to views in its row, and
 * disconnects them again. ButterKnife.bind on the holder reaches bind, which looks up each id in
 * the source view and casts the result to the field's type. unbind sets all four fields back to
 * null.
 */
package com.cyvenor.insta360player.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvenor.insta360player.R;

public class FileAdapter$DirectoryViewHolder$$ViewBinder<T extends FileAdapter.DirectoryViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the quoted field description when an id is not in the layout.
   * Every id used here must therefore exist in the directory row layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.id_tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.id_tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.id_tv_subtitle, "field 'tvSubtitle'");
    target.tvSubtitle = finder.castView(view, R.id.id_tv_subtitle, "field 'tvSubtitle'");
    view = finder.findRequiredView(source, R.id.id_tv_subtitle2, "field 'tvSubtitle2'");
    target.tvSubtitle2 = finder.castView(view, R.id.id_tv_subtitle2, "field 'tvSubtitle2'");
    view = finder.findRequiredView(source, R.id.id_tv_subtitle3, "field 'tvSubtitle3'");
    target.tvSubtitle3 = finder.castView(view, R.id.id_tv_subtitle3, "field 'tvSubtitle3'");
  }

  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.tvSubtitle = null;
    target.tvSubtitle2 = null;
    target.tvSubtitle3 = null;
  }
}
