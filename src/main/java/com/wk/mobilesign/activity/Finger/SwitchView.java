package com.wk.mobilesign.activity.Finger;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The on/off switch of the safety centre's fingerprint login: a rounded track with a knob and the
 * word 开/关. A tap only reaches the click listener; the screen decides and then sets the state
 * (setChecked), moves the knob (changeCheckedNew) and colours the word (changeTextColorNew).
 */
public class SwitchView extends View {
    private static final int ON = Color.parseColor("#F5A623"), OFF = Color.parseColor("#DDDDDD");
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked, knobOn, textOn;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        knobOn = checked;
        textOn = checked;
        invalidate();
    }

    /** Moves the knob to the on (true) or off side. */
    public void changeCheckedNew(boolean on) {
        knobOn = on;
        invalidate();
    }

    /** Colours the word for on (true) or off. */
    public void changeTextColorNew(boolean on) {
        textOn = on;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float dp = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (52 * dp), widthMeasureSpec), resolveSize((int) (30 * dp), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight(), w = Math.min(getWidth(), h * 1.8f), left = getWidth() - w;
        paint.setColor(knobOn ? ON : OFF);
        canvas.drawRoundRect(new RectF(left, 0, getWidth(), h), h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        float r = h / 2 - h / 10;
        canvas.drawCircle(knobOn ? getWidth() - h / 2 : left + h / 2, h / 2, r, paint);
        paint.setColor(textOn ? Color.WHITE : Color.GRAY);
        paint.setTextSize(h / 2.5f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(textOn ? "开" : "关", knobOn ? left + w / 3 : getWidth() - w / 3, h / 2 + h / 7, paint);
    }
}
