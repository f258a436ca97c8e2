/*
 * Wires SettingsActivity's list view: bind finds R.id.listView, stores it in mListView and sends
 * each item click to onNext with the row position, after reporting the click to VdsAgent; unbind
 * only clears the field and leaves the click listener on the view.
 */
package com.cyvenor.insta360player.ui;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvenor.insta360player.R;

public class SettingsActivity$$ViewBinder<T extends SettingsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the layout has no such view, so the layout must contain
    // R.id.listView.
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView' and method 'onNext'");
    target.mListView = finder.castView(view, R.id.listView, "field 'mListView'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override
        @Instrumented
        public final void onItemClick(AdapterView<?> parent, View clickedView, int position, long rowId) {
          VdsAgent.onItemClick(this, parent, clickedView, position, rowId);
          // Only the position reaches onNext; the row id and the view are dropped.
          target.onNext(position);
        }
      });
  }

  @Override public void unbind(T target) {
    target.mListView = null;
  }
}
