/*
 * Attaches FeedbackActivity's form views: bind finds the email and content fields, the commit
 * button and the error tips view by id and stores them on the activity, while unbind nulls all
 * four.
 */
package com.cyvenor.insta360player.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvenor.insta360player.R;

public class FeedbackActivity$$ViewBinder<T extends FeedbackActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is required, so a layout missing any of these ids makes bind fail with the field
    // named in the message.
    view = finder.findRequiredView(source, R.id.id_ed_email, "field 'mEdEmail'");
    target.mEdEmail = finder.castView(view, R.id.id_ed_email, "field 'mEdEmail'");
    view = finder.findRequiredView(source, R.id.id_ed_content, "field 'mEdContent'");
    target.mEdContent = finder.castView(view, R.id.id_ed_content, "field 'mEdContent'");
    view = finder.findRequiredView(source, R.id.id_btn_commit, "field 'mBtnCommit'");
    target.mBtnCommit = finder.castView(view, R.id.id_btn_commit, "field 'mBtnCommit'");
    view = finder.findRequiredView(source, R.id.id_layout_error_tips, "field 'mViewErrorTips'");
    target.mViewErrorTips = view;
  }

  @Override public void unbind(T target) {
    target.mEdEmail = null;
    target.mEdContent = null;
    target.mBtnCommit = null;
    target.mViewErrorTips = null;
  }
}
