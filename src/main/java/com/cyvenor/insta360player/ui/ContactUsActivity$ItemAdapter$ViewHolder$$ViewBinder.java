/*
 * Fills the holder for one ContactUsActivity list row: bind finds the title, tips, version and
 * arrow views inside the row view passed as source and assigns them, while unbind sets all four
 * fields back to null.
 */
package com.cyvenor.insta360player.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvenor.insta360player.R;

public class ContactUsActivity$ItemAdapter$ViewHolder$$ViewBinder<T extends ContactUsActivity.ItemAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so the row layout must define all four ids; castView converts the
    // found view to the field's declared type.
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
