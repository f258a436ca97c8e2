/*
 * Screen opened by WeiXinQRActivity after its save action, showing the activity_weixin_next layout
 * under the customer_weixin title with an up arrow in the action bar. Both the up arrow and
 * onClickGoBack simply finish it.
 */
package com.cyvenor.insta360player.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;

import butterknife.ButterKnife;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvenor.insta360player.R;

public class WechatNextActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_weixin_next);
        ButterKnife.bind(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.customer_weixin));
        }
    }

    /**
     * Takes a View like a click handler, but the argument is ignored and the activity just
     * finishes.
     */
    public void onClickGoBack(View view) {
        finish();
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // handled stays true for the home item; for every other item it takes whatever the
        // superclass returns.
        boolean handled = true;
        // The selection is reported first. Home closes the screen and every other item goes
        // to the superclass.
        VdsAgent.onOptionsItemSelected(this, menuItem);
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        } else {
            handled = super.onOptionsItemSelected(menuItem);
        }
        return handled;
    }
}
