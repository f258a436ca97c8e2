/*
 * Binds the URL entry screen's address field, checkbox and mode radio group into InputUrlActivity
 * by id, casting each to its field type; unbind sets all three back to null.
 */
package com.cyvenor.insta360player.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.cyvenor.insta360player.R;

public class InputUrlActivity$$ViewBinder<T extends InputUrlActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // Each id is required, so whichever of the two layouts onCreate picks must contain all three
    // for binding to succeed.
    view = finder.findRequiredView(source, R.id.id_ed_input_url, "field 'mEdInputUrl'");
    target.mEdInputUrl = finder.castView(view, R.id.id_ed_input_url, "field 'mEdInputUrl'");
    view = finder.findRequiredView(source, R.id.id_cb_use_gvr, "field 'mCbUseGvr'");
    target.mCbUseGvr = finder.castView(view, R.id.id_cb_use_gvr, "field 'mCbUseGvr'");
    view = finder.findRequiredView(source, R.id.id_rg_modetype, "field 'mRgModeType'");
    target.mRgModeType = finder.castView(view, R.id.id_rg_modetype, "field 'mRgModeType'");
  }

  @Override public void unbind(T target) {
    target.mEdInputUrl = null;
    target.mCbUseGvr = null;
    target.mRgModeType = null;
  }
}
