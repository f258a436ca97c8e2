// Stand-in for the blur dialog library (not served by any registry): while the dialog shows, a blurred copy of the activity's screen lies under it.
package fr.tvbarthel.lib.blurdialogfragment;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class BlurDialogFragment extends DialogFragment {

    private ImageView blurView;
    private Toolbar toolbar;
    private Bitmap customBitmap;

    @Override
    public void onStart() {
        super.onStart();
        if (blurView == null && getActivity() != null) {
            showBlur();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        removeBlur();
    }

    @Override
    public void onDestroyView() {
        removeBlur();
        super.onDestroyView();
    }

    /** The screen is shrunk by this factor before blurring. */
    protected float getDownScaleFactor() {
        return 4;
    }

    /** Box radius, in pixels of the shrunk screen. */
    protected int getBlurRadius() {
        return 8;
    }

    /** False keeps the toolbar given to setToolbar sharp: only the screen below it is blurred. */
    protected boolean isActionBarBlurred() {
        return false;
    }

    /** Kept for the callers; the stand-in always blurs in Java. */
    protected boolean isRenderScriptEnable() {
        return false;
    }

    /** The screen's top bar: kept sharp unless isActionBarBlurred. */
    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    /** A picture to blur in place of the screen (a GL surface draws nothing into the decor view). */
    public void setCustomBitmap(Bitmap bitmap) {
        this.customBitmap = bitmap;
    }

    private void showBlur() {
        ViewGroup decor = (ViewGroup) getActivity().getWindow().getDecorView();
        int top = 0;
        if (!isActionBarBlurred() && toolbar != null) {
            int[] toolbarOnScreen = new int[2];
            int[] decorOnScreen = new int[2];
            toolbar.getLocationOnScreen(toolbarOnScreen);
            decor.getLocationOnScreen(decorOnScreen);
            top = toolbarOnScreen[1] - decorOnScreen[1] + toolbar.getHeight();
        }
        int blurHeight = decor.getHeight() - top;
        if (decor.getWidth() == 0 || blurHeight <= 0) {
            return;
        }
        float scale = Math.max(1f, getDownScaleFactor());
        Bitmap small = Bitmap.createBitmap(Math.max(1, (int) (decor.getWidth() / scale)),
                Math.max(1, (int) (blurHeight / scale)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(small);
        canvas.scale(1f / scale, 1f / scale);
        canvas.translate(0, -top);
        if (customBitmap != null) {
            canvas.drawBitmap(customBitmap, null, new Rect(0, top, decor.getWidth(), decor.getHeight()), null);
        } else {
            decor.draw(canvas);
        }
        blur(small, getBlurRadius());

        blurView = new ImageView(getActivity());
        blurView.setScaleType(ImageView.ScaleType.FIT_XY);
        blurView.setImageDrawable(new BitmapDrawable(getResources(), small));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(decor.getWidth(), blurHeight);
        params.topMargin = top;
        decor.addView(blurView, params);
    }

    private void removeBlur() {
        if (blurView != null && blurView.getParent() != null) {
            ((ViewGroup) blurView.getParent()).removeView(blurView);
        }
        blurView = null;
    }

    /** Two passes of a horizontal and a vertical box blur, in place. */
    static void blur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (radius < 1) {
            return;
        }
        int[] pixels = new int[w * h];
        int[] out = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, out, w, h, radius, 1, w);
            boxBlur(out, pixels, h, w, radius, w, 1);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** Averages each pixel with its neighbours along one axis (step) for every line (lineStep). */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = in[base + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
