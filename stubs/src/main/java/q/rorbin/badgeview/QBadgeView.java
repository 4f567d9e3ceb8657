package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for QBadgeView (q.rorbin.badgeview, not served by any registry; its R class is a file of
 * the first commit): a round badge showing a number over the top-right corner of a target view.
 * A number of 0 or less hides it; outside exact mode, numbers above 99 show as "99+".
 */
public class QBadgeView extends TextView {
    private final GradientDrawable background = new GradientDrawable();
    private int number;
    private boolean exactMode;

    public QBadgeView(Context context) {
        super(context);
        background.setCornerRadius(dp(9));
        background.setColor(Color.RED);
        setBackground(background);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        setMinWidth((int) dp(18));
        setMinHeight((int) dp(18));
        setPadding((int) dp(4), 0, (int) dp(4), 0);
        setVisibility(GONE);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public QBadgeView setBadgeNumber(int badgeNumber) {
        number = badgeNumber;
        show();
        return this;
    }

    public QBadgeView setBadgeBackgroundColor(int color) {
        background.setColor(color);
        return this;
    }

    public QBadgeView setExactMode(boolean isExact) {
        exactMode = isExact;
        show();
        return this;
    }

    private void show() {
        setText(!exactMode && number > 99 ? "99+" : String.valueOf(number));
        // A negative number hides the badge here, while the library shows a plain dot for it and
        // hides only on 0.
        setVisibility(number > 0 ? VISIBLE : GONE);
    }

    /**
     * Puts the badge over the target: the target's place in its parent is taken by a frame holding
     * the target and the badge at its top-right corner.
     */
    public QBadgeView bindTarget(View target) {
        ViewParent parent = target.getParent();
        if (!(parent instanceof ViewGroup)) {
            throw new IllegalStateException("the badge's target must be in a layout");
        }
        ViewGroup group = (ViewGroup) parent;
        int index = group.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        group.removeView(target);
        FrameLayout frame = new FrameLayout(getContext());
        frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        group.addView(frame, index, params);
        return this;
    }
}
