// Stand-in for the modified DiscreteSeekBar the player calls (the served one has no setVideoIsPlaying and a listener of other shape): a SeekBar whose thumb shows the indicator text while dragged.
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class DiscreteSeekBar extends SeekBar {

    /** Progress listener: a(bar, value) on a change, a(bar) when a drag starts, b(bar) when it ends. */
    public interface d {
        void a(DiscreteSeekBar seekBar, int value);

        void a(DiscreteSeekBar seekBar);

        void b(DiscreteSeekBar seekBar);
    }

    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String indicator;
    private boolean dragging;
    private boolean videoIsPlaying;

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicatorPaint.setColor(Color.WHITE);
        indicatorPaint.setTextAlign(Paint.Align.CENTER);
        indicatorPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnProgressChangeListener(final d listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A bar that follows a playing video hears only the user's moves, not the clock's.
                if (fromUser || !videoIsPlaying) listener.a(DiscreteSeekBar.this, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                dragging = true;
                listener.a(DiscreteSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                dragging = false;
                listener.b(DiscreteSeekBar.this);
                invalidate();
            }
        });
    }

    public void setIndicatorFormatter(String text) {
        indicator = text;
        invalidate();
    }

    public void setVideoIsPlaying(boolean playing) {
        videoIsPlaying = playing;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dragging && indicator != null && getThumb() != null) {
            float x = getPaddingLeft() + getThumb().getBounds().centerX() - getThumbOffset();
            canvas.drawText(indicator, x, getThumb().getBounds().top + getPaddingTop() - indicatorPaint.descent(), indicatorPaint);
        }
    }
}
