/*
 * Connects ContactUsActivity to its layout: bind looks up the list view and the top view by id,
 * stores them in the activity's fields, and routes each list item click to onNext with the tapped
 * position, while unbind clears both fields.
 */
package com.cyvenor.insta360player.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvenor.insta360player.R;

public class ContactUsActivity$$ViewBinder<T extends ContactUsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the id is absent, so the activity's
    // layout must contain both views.
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView' and method 'onNext'");
    target.mListView = finder.castView(view, R.id.listView, "field 'mListView'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override
        @Instrumented
        public final void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
          VdsAgent.onItemClick(this, parent, itemView, position, id);
          target.onNext(position);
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
