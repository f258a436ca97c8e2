/*
 * Wires the help screen's views into HelpActivity. bind fetches the list and the top layout from
 * source, stores them in the activity's fields, and routes list item clicks to onNext; unbind
 * clears both fields.
 */
package com.cyvenor.insta360player.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvenor.insta360player.R;

public class HelpActivity$$ViewBinder<T extends HelpActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails rather than returning null when the id is absent, so a layout without
    // the list stops binding here.
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView' and method 'onNext'");
    target.mListView = finder.castView(view, R.id.listView, "field 'mListView'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override
        @Instrumented
        public final void onItemClick(AdapterView<?> parent, View clickedView, int position, long rowId) {
          // The click is reported to VdsAgent before onNext gets the position; the row id is
          // ignored.
          VdsAgent.onItemClick(this, parent, clickedView, position, rowId);
          target.onNext(position
          );
        }
      });
    view = finder.findRequiredView(source, R.id.id_layout_top, "field 'mViewTop'");
    target.mViewTop = view;
  }

  @Override public void unbind(T target) {
    target.mListView = null;
    target.mViewTop = null;
  }
}
