/*
 * Binds the four child views of one help list row into a ViewHolder, looking each one up by id in
 * the row view passed as source and casting it to the field's type; unbind drops all four
 * references.
 */
package com.cyvenor.insta360player.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvenor.insta360player.R;

public class HelpActivity$ItemAdapter$ViewHolder$$ViewBinder<T extends HelpActivity.ItemAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // Each lookup is required, so a row layout missing any of these ids fails during binding
    // instead of leaving a null field.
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
