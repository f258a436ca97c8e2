/*
 * Fills an AboutActivity list row holder from its row view. bind finds four required views by id
 * and casts each into the holder field of its declared type, while unbind sets all four to null.
 * Binding has to happen before the holder reads tvVersion, because the holder saves that view's
 * default text and colours right after binding.
 */
package com.cyvenor.insta360player.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvenor.insta360player.R;

public class AboutActivity$ItemAdapter$ViewHolder$$ViewBinder<T extends AboutActivity.ItemAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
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
