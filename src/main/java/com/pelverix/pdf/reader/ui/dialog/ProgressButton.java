/*
 * Clamps the progress to 0-100 and shows it as the text whenever it is set. onDraw paints a
 * translucent bar whose width is that share of the view, then draws the text on top.
 */
package com.pelverix.pdf.reader.ui.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A button that fills from the left with the progress of its download (0-100), showing the
 * percentage while it runs.
 */
public class ProgressButton extends TextView {
    private final Paint mPaint = new Paint();
    private int mProgress = 0;

    public ProgressButton(Context context) {
        this(context, null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0x664EBB7F);
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped: 150 shows as 100 with the done text, and -5 shows as
        // 0%.
        mProgress = Math.max(0, Math.min(100, progress));
        setText(mProgress >= 100 ? "完成" : mProgress + "%");
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A 200 px wide button at 30 fills 60 px. Drawing before super keeps the text above the
        // bar.
        canvas.drawRect(0, 0, getWidth() * mProgress / 100f, getHeight(), mPaint);
        super.onDraw(canvas);
    }
}
