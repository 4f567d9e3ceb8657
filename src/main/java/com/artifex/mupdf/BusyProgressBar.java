/*
 * A ProgressBar that also draws a text message, centred horizontally near the view's bottom edge.
 * Every constructor picks a dark grey paint whose text size depends on PDFApplication.isPhone.
 * setMessage only stores the text, which appears on the next draw.
 */
package com.artifex.mupdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ProgressBar;

import com.quasadex.pdf.seal.PDFApplication;

public class BusyProgressBar extends ProgressBar {
	
	private String text="";
	Rect rect=null;
	public BusyProgressBar(Context context) {
		super(context);
		initText();
	}
	public BusyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initText();
	}
	public BusyProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initText();
	}
	public void setMessage(String text){
		this.text=text;
	}
	@Override
	synchronized protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Text is measured and drawn on every draw, so redraws keep it and a message set
		// afterwards is shown.
		rect=new Rect();
		mPaint.getTextBounds(text, 0, text.length(), rect);
		int centerH=getWidth()/2-rect.centerX();
		// The baseline sits one text height above the bottom: a 40-pixel-high view with
		// 14-pixel-tall bounds draws at y=26. With text bounds 0–100 wide in a 300-wide view, x is
		// 150-50=100.
		int centerV=getHeight()-rect.height();
		Log.e("canvas...",""+canvas.getHeight()+"+"+canvas.getWidth()+"+"+rect+"+"+getWidth()+"+"+getHeight()+"+"+getBottom()+"+"+getRight());
		canvas.drawText(text, centerH, centerV, mPaint);
	}
	private Paint mPaint;
	private void initText(){
		// Phones get 20-pixel text, other devices 30.
		if(PDFApplication.isPhone){
			mPaint = new Paint();
			mPaint.setColor(Color.DKGRAY);
			mPaint.setTextSize(20);
		}else{
			mPaint = new Paint();
			mPaint.setColor(Color.DKGRAY);
			mPaint.setTextSize(30);
		}
	}
}
