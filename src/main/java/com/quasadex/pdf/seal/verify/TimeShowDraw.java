/*
 * Builds the paint and a baseline path for drawing a formatted timestamp inside or beside a parent
 * rectangle. The constructor formats the date once through TimeShowUtil. getTextPaint must be
 * called before getTextPosition, because it measures the text into mFontRect, which sets the
 * path's length. Both methods take the same scale, so the font size and the rectangle stay in
 * proportion. The path is a single horizontal segment, and the position label picks its ends.
 */
package com.quasadex.pdf.seal.verify;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.quasadex.pdf.seal.PDFApplication;
import com.quasadex.pdf.seal.TimeShowUtil;

import java.util.Date;

public class TimeShowDraw {

	private Context mContext = null;	
	private RectF mPrantRect = null;
	private Date mDateTime = null;
	private int mFormat;
	private String mPosition;
	private String mFontName;
	private int mFontColor;
	private int mFontSize;
	private String mTimeText = null;
	
	/**
	 * Text bounds filled by getTextPaint; they stay zero-sized until that call.
	 */
	private Rect mFontRect = new Rect();
	
	public TimeShowDraw(Context context, RectF prantRect,Date dateTime,int format,String position,String fontName,int fontSize,int fontColor){		
		mContext = context;
		mPrantRect = prantRect;
		mDateTime = dateTime;
		mFormat = format;
		mPosition = position;
		mFontName = fontName;		
		mFontColor = fontColor;
		mFontSize = fontSize;
		
		mTimeText = TimeShowUtil.getFormatText(mFormat, mDateTime);
	}
	
	public String getText(){
		return mTimeText;
	}
	
	public Paint getTextPaint(float scale){
		Paint paint = new Paint();
		paint.setAntiAlias(true);//设置画笔的抗锯齿效果  
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(PDFApplication.getFontTypeface(mFontName));//设置字体样式  
		
		int color = getFontColor();

		paint.setColor(color);
		// Full opacity is forced after setColor, whatever alpha the converted color carried.
		paint.setAlpha(255);

		float size = getFontSize();
		// A font size of 11 at scale 2 gives 11/0.55*2 = 40; an unset size of 0 falls back to 8,
		// which gives about 14.5 at scale 1.
		float fSize = size / 0.55F * scale;		
		paint.setTextSize(fSize);
		
		// With centered alignment, text drawn along the returned path is centered on the path's
		// midpoint.
		paint.setTextAlign(Paint.Align.CENTER);//设置锚点为中心
		paint.getTextBounds(mTimeText, 0, mTimeText.length(), mFontRect);
		return paint;
	}
	
	public Path getTextPosition(float scale){

		Path path = new Path();
		
		// The parent rectangle is scaled by the same factor as the text size, so the path and the
		// glyphs share units.
		RectF rec = new RectF(mPrantRect.left * scale, mPrantRect.top * scale, mPrantRect.right * scale, mPrantRect.bottom * scale);
		
		int textWdith = mFontRect.width();
		int textHeight = mFontRect.height();
		
		int xcenter = (int) (rec.left+rec.width()/2);
		int ycenter = (int) (rec.top+rec.height()/2);
		
		int dx1 = (int)(rec.left);
		int dy1 = (int)(rec.top);
		int dx2 = (int)rec.right;
		int dy2 = dy1;
	
		// For the three centered labels, the segment is exactly as wide as the text, centered on
		// xcenter, and sits at the top edge, the middle or the bottom edge.
		if( mPosition.equals("居上")) {
			dx1 = xcenter - textWdith/2;
			dy1 = (int)rec.top;
			dx2 = xcenter + textWdith/2;
			dy2 = (int)rec.top;
		}else if( mPosition.equals("居中")) {
			dx1 = xcenter - textWdith/2;
			dy1 = ycenter;
			dx2 = xcenter + textWdith/2;
			dy2 = ycenter;
		}else if( mPosition.equals("居下")) {
			dx1 = xcenter - textWdith/2;
			dy1 = (int)rec.bottom;
			dx2 = xcenter + textWdith/2;
			dy2 = (int)rec.bottom;
		}else if( mPosition.equals("左上")) {
			
			// The left labels start at rec.left, with heights as fractions of the rectangle. For a
			// rect from 0 to 100 tall, the lines sit at 30, at 70 (ycenter 50 plus 20) and at 110,
			// which is 10 below the bottom.
			dx1 = dx1;
			dy1 = (int)(rec.top + (rec.bottom - rec.top)*0.3);
			dx2 = dx1 + textWdith;
			dy2 = (int)(rec.top + (rec.bottom - rec.top)*0.3);
		}else if( mPosition .equals("左中")) {
			dx1 = dx1;
			dy1 = (int)(ycenter+(rec.bottom - rec.top)*0.2);
			dx2 = dx1 + textWdith;
			dy2 = (int)(ycenter+(rec.bottom - rec.top)*0.2);
		}else if( mPosition.equals("左下")) {
			dx1 = dx1;
			dy1 = (int)(rec.bottom + (rec.bottom - rec.top)*0.1);
			dx2 = dx1 + textWdith;
			dy2 = (int)(rec.bottom + (rec.bottom - rec.top)*0.1);
		}else if( mPosition.equals("右上")) {
			// The right labels use the same heights but end at rec.right, starting one text width
			// to its left.
			dx1 = dx2 - textWdith;
			dy1 = (int)(rec.top + (rec.bottom - rec.top)*0.3);
			dx2 = dx1 + textWdith;
			dy2 = (int)(rec.top + (rec.bottom - rec.top)*0.3);
		}else if( mPosition.equals("右中")) {
			dx1 = dx2 - textWdith;
			dy1 = (int)(ycenter+(rec.bottom - rec.top)*0.2);
			dx2 = dx1 + textWdith;
			dy2 = (int)(ycenter+(rec.bottom - rec.top)*0.2);
		}else if( mPosition.equals("右下")) {
			dx1 = dx2 - textWdith;
			dy1 = (int)(rec.bottom + (rec.bottom - rec.top)*0.1);
			dx2 = dx1 + textWdith;
			dy2 = (int)(rec.bottom + (rec.bottom - rec.top)*0.1);
		}else {
			// Any other label gives a zero-length path at the origin. mPosition must not be null,
			// since equals is called on it.
			dx1 = 0;
			dy1 = 0;
			dx2 = 0;
			dy2 = 0;
		}
		
		path.moveTo(dx1, dy1);
		path.lineTo(dx2, dy2);
		
		return path;
	}
	
	private int getFontColor(){
		return TimeShowUtil.convertColorToRGB(mFontColor);
	}
	
	private int getFontSize(){		
		// A size of zero is treated as unset and replaced by 8.
		if( mFontSize == 0 )return 8;		
		return mFontSize;
	}
	
	private String getFontName(){
		return null;
	}
	
	
	
	
	
	
}
