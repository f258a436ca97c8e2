/*
 * Binds a PlayListActivity's views to its fields and its delete handler, and releases them again.
 * bind looks up each view by id in source, casts it to the field's type and stores it on target.
 * It then hooks the delete button to target.delete(). unbind nulls the same five fields.
 */
package com.cyvenor.insta360player.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyvenor.insta360player.R;

public class PlayListActivity$$ViewBinder<T extends PlayListActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the field when the id is absent from the layout,
    // so a layout change shows up at bind time rather than later.
    target.toolbar = finder.castView((View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
    target.listView = finder.castView((View) finder.findRequiredView(source, R.id.list, "field 'listView'"), R.id.list, "field 'listView'");
    target.layoutToolbar = finder.castView((View) finder.findRequiredView(source, R.id.layout_toolbar, "field 'layoutToolbar'"), R.id.layout_toolbar, "field 'layoutToolbar'");
    target.mRefreshLayout = finder.castView((View) finder.findRequiredView(source, R.id.rl_modulename_refresh, "field 'mRefreshLayout'"), R.id.rl_modulename_refresh, "field 'mRefreshLayout'");
    target.mLineView = finder.findRequiredView(source, R.id.id_line, "field 'mLineView'");
    // Only the delete button gets a listener. The debouncing listener ignores a click that follows
    // another too closely, so a quick double tap calls delete() once.
    view = finder.findRequiredView(source, R.id.tv_delete, "method 'delete'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.delete();
      }
    });
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.listView = null;
    target.layoutToolbar = null;
    target.mRefreshLayout = null;
    target.mLineView = null;
  }
}
