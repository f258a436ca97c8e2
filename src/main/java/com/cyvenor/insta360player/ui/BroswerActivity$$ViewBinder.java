/*
 * Wires a BroswerActivity to its inflated layout. Each required view is found by id, cast and
 * stored in the matching target field, and clicks on the delete button are passed to
 * target.delete() through a debouncing listener. Unbinding clears only the three stored fields.
 */
package com.cyvenor.insta360player.ui;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyvenor.insta360player.R;

public class BroswerActivity$$ViewBinder<T extends BroswerActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.id_recyclerview, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.id_recyclerview, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.layout_toolbar, "field 'layoutToolbar'");
    target.layoutToolbar = finder.castView(view, R.id.layout_toolbar, "field 'layoutToolbar'");
    // The delete view is not kept in a field, so unbind leaves its listener in place, and that
    // listener still holds the target.
    view = finder.findRequiredView(source, R.id.tv_delete, "method 'delete'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.delete();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.toolbar = null;
    target.layoutToolbar = null;
  }
}
