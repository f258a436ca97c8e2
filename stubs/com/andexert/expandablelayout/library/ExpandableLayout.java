// Stand-in for the ExpandableLayout the player calls (the served one has no state listener): its first child is the header, a tap on it shows or hides the other children and tells the listener.
package com.andexert.expandablelayout.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ExpandableLayout extends LinearLayout {

    /** a() when the content opens, b() when it closes. */
    public interface a {
        void a();

        void b();
    }

    private a listener;
    private boolean opened;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showContent(false);
        getChildAt(0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showContent(!opened);
                if (listener != null) {
                    if (opened) listener.a();
                    else listener.b();
                }
            }
        });
    }

    private void showContent(boolean open) {
        opened = open;
        for (int i = 1; i < getChildCount(); i++) getChildAt(i).setVisibility(open ? VISIBLE : GONE);
    }

    public void setOnStateListener(a listener) {
        this.listener = listener;
    }
}
