/*
 * A square color swatch sized in dp and scaled by screen density. It fills itself with its color,
 * outlines itself in black, and draws a check mark while selected through prass. Releasing a touch
 * reports the swatch's color to the registered ClickListener. Clicking does not change the
 * selection, so callers must call prass themselves, and prass only repaints when the state
 * actually changes.
 */
package com.quasadex.pdf.seal.written.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class ColorButton extends View {

    public interface ClickListener {
        void onClick(int color);
    }

    protected final float density;
    protected final float mBoardWidth = 0.1f;
    protected final int mBoardColor = Color.BLACK;
    protected final int mSelectedColor = Color.GREEN;

    protected Paint mPaint;
    protected int mSize;
    protected boolean mIsSelected;
    protected int mColor;

    protected ClickListener mListener;

    public ColorButton(Context context, int color, int size) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;


        mColor = color;
        // Converts dp to pixels, rounding to the nearest; for example, size 40 at density 1.5
        // gives 60 px.
        mSize = (int) (size * density + 0.5f);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // The stroke is a tenth of the side, e.g. 6 px for a 60 px swatch, and is shared by the
        // check lines and the border.
        mPaint.setStrokeWidth(mSize * mBoardWidth);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // A 15 dp left margin separates the swatch from whatever sits to its left.
        int margin = (int) (15 * density + 0.5f);
        params.setMargins(margin, 0, 0, 0);
        setLayoutParams(params);
    }

    public void prass(boolean prassed) {
        if (mIsSelected != prassed) {
            mIsSelected = prassed;
            invalidate();
        }
    }

    public int getColor() {
        return mColor;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and always reports an mSize square.
        setMeasuredDimension(mSize, mSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect rect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());

        // Draw background
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mColor);
        canvas.drawRect(rect, mPaint);

        // Draw state
        if (mIsSelected) {
            // On a green swatch the check mark is drawn in black so it stays visible.
            mPaint.setColor(Color.GREEN == mColor ? Color.BLACK : Color.GREEN);
            canvas.drawLine(0.25f * mSize, 0.5f * mSize, 0.5f * mSize, 0.75f * mSize, mPaint);
            canvas.drawLine(0.5f * mSize, 0.75f * mSize, 0.75f * mSize, 0.25f * mSize, mPaint);
        }

        // Draw board
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.BLACK);
        canvas.drawRect(rect, mPaint);
    }

    public void setListener(ClickListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on down is what lets the view receive the later up event.
                return true;
            case MotionEvent.ACTION_UP:
                if(mListener != null) {
                    // Fires on any up event, even if the finger moved off the swatch.
                    mListener.onClick(mColor);
                }
                break;
        }

        return super.onTouchEvent(event);
    }
}
