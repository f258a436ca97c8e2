/*
 * Blurred-background dialog whose body is a layout chosen by the caller. showDialog stores the
 * layout id and shows the fragment. onCreateDialog then inflates that layout into a translucent
 * Dialog and wires its confirm and cancel buttons, plus the back key, to the optional
 * DialogListener. The layout id is saved in onSaveInstanceState and read back in onCreateDialog,
 * so a recreated fragment rebuilds the same content.
 */
package com.cyvenor.insta360player.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvenor.insta360player.R;

import fr.tvbarthel.lib.blurdialogfragment.BlurDialogFragment;

public class CustomDialogFragment extends BlurDialogFragment {

    /**
     * Layout resource inflated as the dialog body; it must be set through showDialog before the
     * dialog is created.
     */
    private int layoutId;
    DialogListener listener;

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            layoutId = savedInstanceState.getInt("layoutId", layoutId);
        }
        Dialog customDialog = new Dialog(getActivity(), R.style.activity_translucent);
        View view = LayoutInflater.from(getActivity()).inflate(layoutId, null);

        // The layout must contain active_btn and cancel_btn. The buttons only notify the listener;
        // nothing here dismisses the dialog, and with no listener a tap does nothing.
        view.findViewById(R.id.active_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (listener != null) listener.onConfirm();
            }
        });
        view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (listener != null) listener.onCancel();
            }
        });
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.setContentView(view);
        customDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first back event (repeat count 0) reports onCancel; returning false
                // leaves the key to the dialog's default back handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    if (listener != null) listener.onCancel();
                }
                return false;
            }
        });
        if (!(customDialog instanceof Dialog)) {
            customDialog.show();
        } else {
            VdsAgent.showDialog((Dialog) customDialog);
        }
        return customDialog;
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("layoutId", layoutId);
    }

    /**
     * Blur settings read by BlurDialogFragment: the screen is scaled down by 20 and blurred with
     * radius 5, the action bar is blurred too, and RenderScript is enabled.
     */
    @Override
    protected float getDownScaleFactor() {
        return 20;
    }

    @Override
    protected int getBlurRadius() {
        return 5;
    }

    @Override
    protected boolean isActionBarBlurred() {
        return true;
    }

    @Override protected boolean isRenderScriptEnable() {
        return true;
    }

    public final void showDialog(FragmentManager fragmentManager, String tag, int layoutId) {
        this.layoutId = layoutId;
        if (!(this instanceof DialogFragment)) {
            super.show(fragmentManager, tag);
        } else {
            VdsAgent.showDialogFragment((DialogFragment) this, fragmentManager, tag);
        }
    }

    public interface DialogListener {
        void onConfirm();
        void onCancel();
    }

}
