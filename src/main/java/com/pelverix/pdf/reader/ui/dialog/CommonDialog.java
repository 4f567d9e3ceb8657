/*
 * Builds a dialog window in code: a white vertical panel holding a title line, a content frame and
 * a right-aligned button row. The title and the button row start hidden and appear only once
 * setTitle or a button setter is called. The content frame holds one view at a time, and both item
 * setters wrap a ListView around their items and pass it to setContent. Each button forwards its
 * click, with the dialog and the Android button constant, to the listener supplied with it.
 */
package com.pelverix.pdf.reader.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The reader's dialog: a title, a content area (a view, or a list of items, optionally with one
 * checked) and up to two buttons. The buttons do not close it: their listener does.
 */
public class CommonDialog extends Dialog {
    private final TextView mTitle;
    private final FrameLayout mContent;
    private final LinearLayout mButtons;
    private TextView mNegative;
    private TextView mPositive;

    public CommonDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // At least 80% of the screen's pixel width, e.g. 864 px on a 1080 px wide display. The
        // paddings below are raw pixels, not dp.
        root.setMinimumWidth((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8));
        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        mTitle.setTextColor(Color.BLACK);
        mTitle.setPadding(30, 30, 30, 20);
        mTitle.setVisibility(View.GONE);
        mContent = new FrameLayout(context);
        mContent.setPadding(30, 10, 30, 10);
        mButtons = new LinearLayout(context);
        mButtons.setGravity(Gravity.END);
        mButtons.setVisibility(View.GONE);
        root.addView(mTitle);
        root.addView(mContent);
        root.addView(mButtons);
        setContentView(root);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
        // A null title hides the line again, while an empty string keeps it visible but blank.
        mTitle.setVisibility(title == null ? View.GONE : View.VISIBLE);
    }

    public void setTitle(String title) {
        // The cast routes to the CharSequence overload, so both overloads share the hiding rule.
        setTitle((CharSequence) title);
    }

    public void setContent(View view) {
        // Removes the previous content, so each setContent or setItems call replaces the content
        // rather than adding to it.
        mContent.removeAllViews();
        mContent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setItems(CharSequence[] items, int checked, AdapterView.OnItemClickListener listener) {
        ListView list = new ListView(getContext());
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<CharSequence>(getContext(),
                android.R.layout.simple_list_item_single_choice, items));
        // A negative index leaves nothing checked. In single-choice mode a tap then moves the
        // check to the tapped row.
        if (checked >= 0) {
            list.setItemChecked(checked, true);
        }
        list.setOnItemClickListener(listener);
        setContent(list);
    }

    public void setItems(BaseAdapter adapter, AdapterView.OnItemClickListener listener) {
        ListView list = new ListView(getContext());
        list.setAdapter(adapter);
        list.setOnItemClickListener(listener);
        setContent(list);
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        mPositive = addButton(mPositive, text, listener, DialogInterface.BUTTON_POSITIVE);
    }

    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        mNegative = addButton(mNegative, text, listener, DialogInterface.BUTTON_NEGATIVE);
    }

    /**
     * When called again for the same kind of button, it reuses the existing view and only replaces
     * its text and click listener. A new negative button is inserted at index 0 and a positive one
     * is appended, so the negative button always sits to the left whatever the call order.
     */
    private TextView addButton(TextView button, String text, final DialogInterface.OnClickListener listener, final int which) {
        if (button == null) {
            button = new TextView(getContext());
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            button.setTextColor(Color.rgb(0x4E, 0xBB, 0x7F));
            button.setPadding(40, 30, 40, 30);
            if (which == DialogInterface.BUTTON_POSITIVE) {
                mButtons.addView(button);
            } else {
                mButtons.addView(button, 0);
            }
        }
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the button does nothing when tapped.
                if (listener != null) {
                    listener.onClick(CommonDialog.this, which);
                }
            }
        });
        mButtons.setVisibility(View.VISIBLE);
        return button;
    }
}
