/*
 * Connects the title, tips, version and arrow views of a SettingsAdapter.ViewHolder to views in a
 * settings row, and nulls all four on unbind.
 */
package com.cyvenor.insta360player.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvenor.insta360player.R;

public class SettingsAdapter$ViewHolder$$ViewBinder<T extends SettingsAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * ivTips is cast to TextView, the type the holder declares for it, and ivArrow is cast to
   * ImageView. An id missing from the row layout makes findRequiredView fail and name the field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.iv_tips, "field 'ivTips'");
    target.ivTips = finder.castView(view, R.id.iv_tips, "field 'ivTips'");
    view = finder.findRequiredView(source, R.id.tv_version, "field 'tvVersion'");
    target.tvVersion = finder.castView(view, R.id.tv_version, "field 'tvVersion'");
    view = finder.findRequiredView(source, R.id.id_iv_arrow, "field 'ivArrow'");
    target.ivArrow = finder.castView(view, R.id.id_iv_arrow, "field 'ivArrow'");
  }

  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.ivTips = null;
    target.tvVersion = null;
    target.ivArrow = null;
  }
}
