// Stand-in for the contextual action bar library the app calls (an outside library under a renamed package, not served): a toolbar with the app's menu_cab laid over the top of the screen while items are selected.
package com.actionmode.cab;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyvenor.insta360player.R;

import java.io.Serializable;

public class ContextualActionMode implements Serializable {

    private static final String STATE_KEY = "[mcab_state]";

    private transient AppCompatActivity activity;
    private transient Toolbar toolbar;
    private transient ActionModeCallback callback;
    public boolean active;
    private String title;
    private int closeIcon;

    public ContextualActionMode(AppCompatActivity activity) {
        this.activity = activity;
    }

    public ContextualActionMode start(ActionModeCallback callback) {
        this.callback = callback;
        if (toolbar == null) {
            attach();
        }
        toolbar.setVisibility(View.VISIBLE);
        active = true;
        return this;
    }

    /** Drops the toolbar and its settings; the next start builds them again. */
    public ContextualActionMode reset() {
        if (toolbar != null && toolbar.getParent() != null) {
            ((ViewGroup) toolbar.getParent()).removeView(toolbar);
        }
        toolbar = null;
        title = null;
        closeIcon = 0;
        return this;
    }

    public ContextualActionMode setCloseIcon(int drawableRes) {
        closeIcon = drawableRes;
        if (toolbar != null) {
            toolbar.setNavigationIcon(drawableRes);
        }
        return this;
    }

    public ContextualActionMode setTitle(String title) {
        this.title = title;
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
        return this;
    }

    public Menu getMenu() {
        return toolbar != null ? toolbar.getMenu() : null;
    }

    public void finish() {
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
        active = false;
        if (callback != null) {
            callback.onCabFinished();
        }
    }

    /** The mode saved under "[mcab_state]", started again on the new activity if it was active. */
    public static ContextualActionMode restoreState(Bundle state, AppCompatActivity activity, ActionModeCallback callback) {
        if (state == null || !state.containsKey(STATE_KEY)) {
            return null;
        }
        ContextualActionMode mode = (ContextualActionMode) state.getSerializable(STATE_KEY);
        if (mode != null) {
            mode.activity = activity;
            if (mode.active) {
                mode.start(callback);
            }
        }
        return mode;
    }

    private void attach() {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        toolbar = new Toolbar(new ContextThemeWrapper(activity, android.support.v7.appcompat.R.style.ThemeOverlay_AppCompat_Dark_ActionBar));
        toolbar.setBackgroundColor(ContextCompat.getColor(activity, R.color.cab_background));
        toolbar.inflateMenu(R.menu.menu_cab);
        toolbar.setTitle(title);
        if (closeIcon != 0) {
            toolbar.setNavigationIcon(closeIcon);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return callback != null && callback.onCabItemClicked(item);
            }
        });
        TypedValue size = new TypedValue();
        int height = activity.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.actionBarSize, size, true)
                ? TypedValue.complexToDimensionPixelSize(size.data, activity.getResources().getDisplayMetrics())
                : ViewGroup.LayoutParams.WRAP_CONTENT;
        content.addView(toolbar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
        if (callback != null) {
            callback.onCabCreated(toolbar.getMenu());
        }
    }

    public interface ActionModeCallback {
        boolean onCabCreated(Menu menu);

        boolean onCabItemClicked(MenuItem item);

        boolean onCabFinished();
    }
}
