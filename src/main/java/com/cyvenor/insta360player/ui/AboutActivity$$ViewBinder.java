/*
 * Connects an AboutActivity's views after its layout is set: bind finds the list and the top view
 * by id and stores them in the activity's fields. It also routes each list item click to onNext
 * with the clicked index. unbind clears both fields, so they must not be used after it runs.
 */
package com.cyvenor.insta360player.ui;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvenor.insta360player.R;

public class AboutActivity$$ViewBinder<T extends AboutActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView' and method 'onNext'");
    // The found view is cast to the ListView type of the mListView field.
    target.mListView = finder.castView(view, R.id.listView, "field 'mListView'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override
        @Instrumented
        public final void onItemClick(AdapterView<?> parent, View view, int index, long id) {
          // The analytics agent sees each click before the activity handles it.
          VdsAgent.onItemClick(this, parent , view , index , id );
          target.onNext(index);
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
