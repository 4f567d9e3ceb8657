/*
 * Draws an on/off switch as a rounded track with a white round knob and keeps only a boolean
 * state. toggle, toggleOn and toggleOff all end in setToggleOn or setToggleOff, which store the
 * state and call invalidate so onDraw repaints.
 */
package com.pelverix.pdf.reader.widget.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch drawn as a rounded track with a round knob. A tap does not flip it by itself:
 * the screen's click listener calls toggle() and reads isToggleOn().
 */
public class ToggleButton extends View {
    /**
     * Fully opaque ARGB colours: the track colour when on and when off.
     */
    private static final int ON_COLOR = 0xFF4EBB7F;
    private static final int OFF_COLOR = 0xFFDADBDA;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean mToggleOn = false;

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public boolean isToggleOn() {
        return mToggleOn;
    }

    public void toggle() {
        if (mToggleOn) {
            toggleOff();
        } else {
            toggleOn();
        }
    }

    public void toggleOn() {
        setToggleOn();
    }

    public void toggleOff() {
        setToggleOff();
    }

    public void setToggleOn() {
        mToggleOn = true;
        invalidate();
    }

    public void setToggleOff() {
        mToggleOn = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default size is 50 x 28 dp turned into pixels, and resolveSize lets a parent's exact
        // or at-most spec override it; at density 2 the wish is 100 x 56 px.
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        // The knob radius is half the height. For a 100 x 56 view, r = 28, so the knob centre sits
        // at x = 28 when off and x = 72 when on.
        float r = h / 2;
        mRect.set(0, 0, w, h);
        mPaint.setColor(mToggleOn ? ON_COLOR : OFF_COLOR);
        canvas.drawRoundRect(mRect, r, r, mPaint);
        mPaint.setColor(Color.WHITE);
        // Radius r - 2 leaves a 2 px ring of track colour around the knob.
        canvas.drawCircle(mToggleOn ? w - r : r, r, r - 2, mPaint);
    }
}
