/*
 * Shows a piece of text as a movable seal overlay. draw renders the text into an offscreen bitmap
 * sized to hold three things: a dashed frame, a corner control icon, and a row of OK and cancel
 * icons beneath the frame. onDraw paints that bitmap and lays the frame and icons over it. Touches
 * move the view with layout(), resize it with a pinch when zoom is enabled, and hand short taps to
 * a Handler that hit-tests the icons against the frame rect kept from the last onDraw. After each
 * release the view is pulled back inside the region set by setSreenRegion, shifted by PageView's
 * top and left offsets.
 */
package com.quasadex.pdf.seal.signtext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.artifex.mupdf.PageView;
import com.artifex.mupdf.R;
import com.quasadex.pdf.seal.PDFApplication;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@SuppressLint("NewApi")
public class SealTextView extends View {
    public int mImageWidth;
    public int mImageHeight;
    public int mDrawableWidth,mDrawableHeight;
    public int mSignWidth,mSignHeight;
    /**
     * Touch modes kept in mEventMode; BIGGER and SMALLER are only the direction arguments of
     * setScale, not modes.
     */
    static final int DRAG = 1;
    static final int BIGGER = 3;
    static final int SMALLER = 4;
    static final int ZOOM = 2;
    static final int NONE = 0;
    private int mEventMode = NONE;
    /**
     * Finger spacing at the last applied zoom step; it moves only when a step is applied, so small
     * changes add up until they pass 5 px.
     */
    private float mPointerLenBefore;
    private float mPointerLenAfter;
    /**
     * Fraction of the current width and height added to or removed from each side per zoom step.
     */
    private float mZoomScale = 0.04f;
    private Drawable controlDrawable;
    private Drawable SignOk;
    private Drawable SignCan;
    
    /**
     * During a drag, the finger's raw screen position minus the view's left and top at
     * ACTION_DOWN, so left = rawX - mDragStartX keeps the finger at the same spot inside the view.
     */
    private int mDragStartX;
    private int mDragStartY;
    /**
     * Raw screen position from the previous touch event, used by the next ACTION_MOVE.
     */
    private int mDragStopX;
    private int mDragStopY;
    /**
     * Size of the region dragInsideScreen keeps the view in; both 0 turns that clamping off.
     */
    private int mScreenW;
    private int mScreenH;
    private boolean mIsZoomEnable = false;
    /**
     * Local touch-down point, compared with the ACTION_UP point to tell a tap from a drag.
     */
    int mClickDownX = 0;
	int mClickDownY = 0;
    int mClickTempX = 0;
	int mClickTempY = 0;
	private Bitmap mSignTextBitmap = null;
	private Point mControlPoint = new Point();
	private Rect mTrimRect;
	private Canvas mSignTextBitmapCanvas = null;
    private Paint mPaint = new Paint();
    private OntapSignCancleListener ontapSignCancleListener = null;
    private MotionEvent ClickEvent = null;
    /**
     * Frame rect from the last onDraw, in view coordinates; the tap tests read it to place the
     * icon boxes.
     */
    Rect rect;
	TextPaint textPaint;
	/**
	 * Measured text width plus 20 px and text height from draw; onDraw repeats the layout choice
	 * from them.
	 */
	int measuredWidth;
	int measureHeight;

	public SealTextView(Context context) {
		super(context);
		}
	@SuppressLint("NewApi")
	public SealTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		 // Dashed 3 px stroke used for the frame around the text.
		 mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	     mPaint.setStyle(Paint.Style.STROKE);
	     mPaint.setColor(getResources().getColor(R.color.green));
	     mPaint.setStrokeWidth(3);
	     mPaint.setPathEffect(new DashPathEffect(new float[] { 5, 5, 5, 5 }, 0));
	     // Forces software rendering for this view from API 11 on.
	     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    	 setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	     }
			// Only this constructor loads the icons and their sizes; the one-argument constructor
			// leaves them null and the sizes 0.
			if (controlDrawable == null) {
				controlDrawable = getContext().getResources().getDrawable(
						R.drawable.icon_drag_move);
			}
			if(SignOk==null){
				SignOk = getContext().getResources().getDrawable(
				R.drawable.icon_sign_ok);
			}
			if(SignCan==null){
				SignCan = getContext().getResources().getDrawable(
				R.drawable.icon_sign_can);
			}
	     	// The bitmap size in draw and the frame and icon placement in onDraw are derived from
	     	// these intrinsic sizes.
	     	mDrawableWidth = controlDrawable.getIntrinsicWidth();
			mDrawableHeight = controlDrawable.getIntrinsicHeight();
			mSignWidth = SignOk.getIntrinsicWidth();
			mSignHeight = SignOk.getIntrinsicHeight();
	}
	/**
	 * Must be called with the real region size for dragInsideScreen to do anything.
	 */
	public void setSreenRegion(int w, int h) {
        mScreenW = w;
        mScreenH = h;
    }
	public Bitmap getmSignTextBitmap() {
		return mSignTextBitmap;
	}
	public void setmSignTextBitmap(Bitmap mSignTextBitmap) {
		 this.mSignTextBitmap = mSignTextBitmap;
	}
	
	public void setZoomEnable(boolean enable) {
		mIsZoomEnable = enable;
	}
	/**
	 * Measures the text with a throwaway TextView at 12 sp under an unbounded spec, so the width
	 * is the text's natural one-line width.
	 */
	public void draw(String text) {
		 TextView notifyTextView2 = new TextView(getContext());
         notifyTextView2.setTextSize(12);
         notifyTextView2.setText(text);
		 int w = View.MeasureSpec.makeMeasureSpec(0,
		                 View.MeasureSpec.UNSPECIFIED);
		 int h = View.MeasureSpec.makeMeasureSpec(0,
 		                 View.MeasureSpec.UNSPECIFIED);
         notifyTextView2.measure(w, h);
         measuredWidth =notifyTextView2.getMeasuredWidth()+20;
         measureHeight = notifyTextView2.getMeasuredHeight();
         Log.e("cccs111111",""+measuredWidth+"sss"+measureHeight);
         // The previous bitmap is recycled before a new one is made, so a bitmap taken earlier
         // from getmSignTextBitmap must not be used after this.
         if(mSignTextBitmap!=null){
             mSignTextBitmap.recycle();
             mSignTextBitmap = null;
             System.gc();
         }
         // Picks the bitmap width: when the icon row (two icons and 10 px of gaps) is wider than
         // the frame plus half a control icon on each side, the row sets it. Example: mSignWidth
         // 40, mDrawableWidth 30, text 50 gives 45 - 25 = 20 > 15, so width 90; text 100 gives -5,
         // so width 100 + 30 = 130.
         if(((mSignWidth+5)-(measuredWidth/2))>(mDrawableWidth/2)){
         	// Height is the text height, half a control icon, then the icon row with 10 px above
         	// it.
         	mSignTextBitmap = Bitmap.createBitmap(2*mSignWidth+10,measureHeight+(mDrawableHeight/2)+mSignHeight+10, Bitmap.Config.ARGB_4444);
             mSignTextBitmapCanvas = new Canvas(mSignTextBitmap);
         }else{
         	mSignTextBitmap = Bitmap.createBitmap(measuredWidth+mDrawableWidth,measureHeight+(mDrawableHeight/2)+mSignHeight+10, Bitmap.Config.ARGB_4444);
             mSignTextBitmapCanvas = new Canvas(mSignTextBitmap);
         }
         // Blank or whitespace-only text still gets a bitmap, frame and icons, just no glyphs.
         if(!text.trim().equals("")){
         	 textPaint = new TextPaint(TextPaint.DEV_KERN_TEXT_FLAG | TextPaint.ANTI_ALIAS_FLAG);
    		 textPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.DARKEN));
    		 textPaint.setColor(Color.BLACK);
    		 textPaint.setTextSize(sp2px(12));
    		 textPaint.setTypeface(Typeface.MONOSPACE);
    		 textPaint.setAntiAlias(true);
    		 textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    		 textPaint.setStrokeCap(Paint.Cap.ROUND);
    		 textPaint.setStrokeJoin(Paint.Join.ROUND);
    		 // The text starts half a control icon from the left, with its baseline at the
    		 // measured height.
    		 mSignTextBitmapCanvas.drawText(text, mDrawableWidth/2, measureHeight, textPaint);
         }
        	invalidate();
    	 }
	 /**
	  * Rounds to the nearest pixel: at scaledDensity 2.0, 12 sp gives 24.5, cast to 24.
	  */
	 public int sp2px(int spValue) {
		 final float fontScale = getContext().getResources().getDisplayMetrics().scaledDensity;
		 return (int) (spValue * fontScale + 0.5f);
	    }
	
	/**
	 * Drops the bitmap; onDraw then draws nothing until draw is called again.
	 */
	public void clear() {
        if (mSignTextBitmap != null) {
            mSignTextBitmap.recycle();
            mSignTextBitmap = null;
        }
        if (mSignTextBitmapCanvas != null) {
            mSignTextBitmapCanvas = null;
        }
    }
	/**
	 * Tests for the OK icon. It reads rect, which is only set in onDraw, so the view must have
	 * drawn once before a tap is tested. The box matches the drawn OK icon, 5 px right of the
	 * frame centre and 10 px below the frame bottom.
	 */
	public boolean tapOnSign(MotionEvent event) {
		Log.e("tapOnSign!!!!!!!!!!",(((rect.left+rect.right)/2)+"+"+rect.bottom+"+"+event.getX()+"++++++"+event.getY()+"++++++"+getLeft()+"++++++"+getTop()));
		// The bounds are strict, so a tap exactly on an icon edge misses.
		if((event.getX()>((rect.left+rect.right)/2+5)) && (event.getX()<((rect.left+rect.right)/2+5+mSignWidth)) && (event.getY()>(rect.bottom+10)) && (event.getY()<(rect.bottom+mSignHeight+10))){
			 return true;
		}
		return false;
	}
	/**
	 * Tests for the cancel icon. It mirrors tapOnSign on the left of the centre, matching the
	 * drawn cancel icon.
	 */
	public boolean tapOnCancle(MotionEvent event) {
		Log.e("tapOnCancel!!!!!!!!!!",(((rect.left+rect.right)/2)+"+"+rect.bottom+"+"+event.getX()+"++++++"+event.getY()+"++++++"+event.getRawX()+"++++++"+event.getRawY()));
		if((event.getX()>((rect.left+rect.right)/2-5-mSignWidth)) && (event.getX()<((rect.left+rect.right)/2-5)) && (event.getY()>(rect.bottom+10)) && (event.getY()<(rect.bottom+mSignHeight+10))){
			 return true;
		}
		return false;
	}
	/**
	 * Returns the largest value by sorting a list view over the array; an array passed in directly
	 * is reordered in place, and an empty one throws from list.get.
	 */
	public  int getMaxValue(Integer... array) {  
		// 首先把数组转换为链表  
		List<Integer> list = Arrays.asList(array);  
		Collections.sort(list);  
		return list.get(list.size() - 1);  
		}  
	/**
	 * Same as getMaxValue but takes the first element after sorting.
	 */
	public  int getMinValue(Integer... array) {  
			// 首先把数组转换为链表  
			List<Integer> list = Arrays.asList(array);  
			Collections.sort(list);  
			return list.get(0);  
			}  
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn until draw has made a bitmap.
		if (mSignTextBitmap != null) {
			// Same test as in draw, so the frame layout matches the bitmap width chosen there.
			if(((mSignWidth+5)-(measuredWidth/2))>(mDrawableWidth/2)){
				Log.e("111111","1111111");
				canvas.drawBitmap(mSignTextBitmap,0, 0, null);
				Log.e("weight", canvas.getHeight()+"++"+canvas.getWidth()+"++"+mSignTextBitmapCanvas.getWidth()+"++"+mSignTextBitmapCanvas.getHeight());
				// The clip bounds of the bitmap canvas cover the whole bitmap, and the frame is
				// cut from them. Example with width 90, text 50, mSignWidth 40: left 0 + 45 - 25 =
				// 20, right 90 - 20 = 70, a centred 50 px frame; the bottom rises by the icon row.
				rect = mSignTextBitmapCanvas.getClipBounds();
				rect.left = rect.left+mSignWidth+5-(measuredWidth/2);
				rect.bottom = rect.bottom - (mSignHeight+10);
				rect.right = rect.right - (mSignWidth+5-(measuredWidth/2));
				canvas.drawRect(rect, mPaint);
				if(controlDrawable!=null){
					// The control icon is centred on the frame's top edge 10 px in from the right,
					// so its upper half extends above the view's top.
					controlDrawable.setBounds(rect.right-10-(mDrawableWidth/2),
							rect.top -(mDrawableHeight/2 ),
							rect.right -10+(mDrawableWidth/2),
							rect.top +(mDrawableHeight/2));
					controlDrawable.draw(canvas);
				}
				if(SignOk!=null){
					// The OK icon sits right of the frame centre and the cancel icon left of it, 5
					// px from the centre each, in the strip 10 px below the frame; tapOnSign and
					// tapOnCancle test these same boxes.
					SignOk.setBounds((rect.left+rect.right)/2+5, rect.bottom+10, (rect.left+rect.right)/2+5+mSignWidth, rect.bottom+mSignHeight+10);
					SignOk.draw(canvas);
				}
				if(SignCan!=null){
					SignCan.setBounds((rect.left+rect.right)/2-5-mSignWidth, rect.bottom+10, (rect.left+rect.right)/2-5, rect.bottom+mSignHeight+10);
					SignCan.draw(canvas);
				}
			}else{
				canvas.drawBitmap(mSignTextBitmap,0, 0, null);
				Log.e("weight", canvas.getHeight()+"++"+canvas.getWidth()+"++"+mSignTextBitmapCanvas.getWidth()+"++"+mSignTextBitmapCanvas.getHeight());
				Log.e("111111", "222222222222222==="+((mSignWidth+5)-(mImageWidth/2)));
				rect = mSignTextBitmapCanvas.getClipBounds();
            	// Here the frame is inset by half a control icon on each side, leaving
            	// measuredWidth between the edges when mDrawableWidth is even.
            	rect.left = rect.left+mDrawableWidth/2;
            	rect.bottom = rect.bottom - (mSignHeight+10);
    			rect.right = rect.right - mDrawableWidth/2;
				canvas.drawRect(rect, mPaint);
				if(controlDrawable!=null){
					controlDrawable.setBounds(rect.right-10-(mDrawableWidth/2),
							rect.top -(mDrawableHeight/2 ),
							rect.right -10+(mDrawableWidth/2),
							rect.top +(mDrawableHeight/2));
					controlDrawable.draw(canvas);
				}
				if(SignOk!=null){
					SignOk.setBounds((rect.left+rect.right)/2+5, rect.bottom+10, (rect.left+rect.right)/2+5+mSignWidth, rect.bottom+mSignHeight+10);
					SignOk.draw(canvas);
				}
				if(SignCan!=null){
					SignCan.setBounds((rect.left+rect.right)/2-5-mSignWidth, rect.bottom+10, (rect.left+rect.right)/2-5, rect.bottom+mSignHeight+10);
					SignCan.draw(canvas);
				}
			}
		     
		}
	}

	/**
	 * Loads fonts/<name>.ttf from assets and returns null when createFromAsset throws, so callers
	 * must handle null.
	 */
	protected Typeface ConfigTypeface(String TypefaceString) {
		AssetManager mgr = getContext().getAssets();
		Typeface tf = null;
		try {
			tf = Typeface.createFromAsset(mgr, "fonts/" + TypefaceString
					+ ".ttf");
		} catch (RuntimeException e) {
			return null;
		}
		if (tf != null) {
			return tf;
		}
		return null;
	}

	/**
	 * Resizes through the layout params, which must already be set, for example by adding the view
	 * to a parent.
	 */
	public void setImageSize(int width, int height) {
		mImageWidth = width;
		mImageHeight = height;
		ViewGroup.LayoutParams laParams = getLayoutParams();
		laParams.height = mImageHeight ;
		laParams.width = mImageWidth ;
		setLayoutParams(laParams);
	}

	/**
	 * Centres the view on point through FrameLayout margins, so the parent must be a FrameLayout;
	 * it uses the size from setImageSize. Example: point (300, 400) with a 200 by 100 image gives
	 * margins 200 and 350.
	 */
	public void setPosition(Point point) {
		int x = point.x;
		int y = point.y;
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		params.leftMargin = x - (mImageWidth  / 2);
		params.topMargin = y - (mImageHeight / 2);
		setLayoutParams(params);
	}
	/**
	 * Runs the icon hit tests after the touch event has returned, on the looper of the thread that
	 * built the view; both tests run, but their boxes do not overlap, so at most one callback
	 * fires.
	 */
	Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ClickEvent = (MotionEvent) msg.obj;
            if(ontapSignCancleListener!=null){
            	if(tapOnSign(ClickEvent)){
            		ontapSignCancleListener.tapOnSign();
            	}
            	 if(tapOnCancle(ClickEvent)){
            		 ontapSignCancleListener.tapOnCanle();
            	 }
            }
        }

       
    };
	/**
	 * Always returns true so the view keeps receiving the rest of each gesture.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mEventMode = DRAG;
			mClickDownX = (int) event.getX();
			mClickDownY = (int) event.getY();
			// Seeds the previous position with the down position so the first move compares
			// against it.
			mDragStopX = (int) event.getRawX();
			mDragStopY = (int) event.getRawY();
			// Example: raw x 500 with left 300 gives 200, so a finger later at raw 520 places left
			// at 320.
			mDragStartX = mDragStopX - getLeft();
			mDragStartY = mDragStopY-getTop();
			if (event.getPointerCount() == 2	&& true == mIsZoomEnable ) {
				mPointerLenBefore = getPointerSpacing(event);
			}
			break;
		case MotionEvent.ACTION_UP:
			mEventMode = NONE;
			mClickTempX = (int) event.getX();
			mClickTempY = (int) event.getY();
			// Under 10 px of travel on both axes counts as a tap. The event is copied with
			// MotionEvent.obtain because the framework may reuse the original after dispatch.
			if (Math.abs(mClickTempX - mClickDownX) < 10	&& Math.abs(mClickTempY - mClickDownY) < 10) {
				Message msg = Message.obtain();
		        msg.what = 0;
		        msg.obj = MotionEvent.obtain(event);
		        handler.sendMessage(msg);
			}
			// Runs after every release, taps included.
			dragInsideScreen();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mEventMode == DRAG) {//如果是拖动签章图片
				// Moves the view only when the step from its current position is under 200 px.
				// This drops large jumps. The raw position is recorded after the layout on every
				// move, so each move applies the position seen on the previous event, and after a
				// dropped jump the view follows again once the finger is back within reach.
				if((Math.abs(mDragStopX-mDragStartX-getLeft())<200) && (Math.abs(mDragStopY-mDragStartY-getTop())<200)){
				     layout(mDragStopX - mDragStartX, mDragStopY - mDragStartY, mDragStopX - mDragStartX + getWidth(), mDragStopY - mDragStartY + getHeight());
				}
				mDragStopX = (int) event.getRawX();
				mDragStopY = (int) event.getRawY();
				break;
			} else if (mEventMode == ZOOM) {//如果是缩放签章图片
				if (getPointerSpacing(event) > 10f) {
					mPointerLenAfter = getPointerSpacing(event);
					// A spacing change of more than 5 px in either direction applies one grow or
					// shrink step.
					float gapLenth = mPointerLenAfter - mPointerLenBefore;
					if (gapLenth == 0) {
						break;
					} else if (Math.abs(gapLenth) > 5f) {
						if (gapLenth > 0) {
							setScale(mZoomScale, BIGGER);
						} else {
							setScale(mZoomScale, SMALLER);
						}
						mPointerLenBefore = mPointerLenAfter;
					}
				}
				break;
			}
			break;
		// A second finger switches to zoom only when zoom is enabled and the fingers are over 10
		// px apart; otherwise the drag goes on.
		case MotionEvent.ACTION_POINTER_DOWN:
			if (getPointerSpacing(event) > 10f	&& true == mIsZoomEnable) {
				mEventMode = ZOOM;
				mPointerLenBefore = getPointerSpacing(event);
			}
			break;
		// Lifting any extra finger ends both zoom and drag until the next ACTION_DOWN.
		case MotionEvent.ACTION_POINTER_UP:
			mEventMode = NONE;
			break;
	}
		return true;
	}
	
	/**
	 * Returns 2, the ZOOM value, when (x, y) lies within half the smaller control icon side of
	 * mControlPoint, else 1, the DRAG value; the half sizes use integer division.
	 */
	private int JudgeStatus(float x, float y) {
		PointF p1 = new PointF(x, y);
		PointF p2 = new PointF(mControlPoint);
        float d = distance4PointF(p1, p2);
        if (d < Math.min(mDrawableWidth / 2, mDrawableHeight / 2)) {
            return 2;
        }
        return 1;
    }

    /**
     * 获取点p1到点p2的距离
     */
    private float distance4PointF(PointF p1, PointF p2) {
        float disX = p2.x - p1.x;
        float disY = p2.y - p1.y;
        return (float) Math.sqrt(disX * disX + disY * disY);
    }
    /**
     * 获取两指之间的间距
     */
    private float getPointerSpacing(MotionEvent event){ 
        float x=event.getX(0)-event.getX(1); 
        float y=event.getY(0)-event.getY(1); 
        return (float) Math.sqrt(x * x + y * y);
    }
	private TranslateAnimation transAnimation;
	/**
	 * Clamps the view after a release: vertically against -temptopoff and the region bottom,
	 * horizontally only when the view fits. It then animates from the offset disX, disY back to
	 * zero over 500 ms. The phone and tablet paths differ only in the bottom test and its disY.
	 */
	private void dragInsideScreen() {
		if (mScreenW == 0 && mScreenH == 0) {
			return;
		}
		if (PDFApplication.isPhone) {
			int disX = 0;
			int disY = 0;
	    	// A view taller than the region whose top is at or below temptopoff is left where it
	    	// is vertically.
	    	if ((getHeight() > mScreenH-PageView.temptopoff)&&(getTop()>=PageView.temptopoff)) {
	    		
			} else if (getTop() < -PageView.temptopoff) {
				// Example: temptopoff 50 and top -80 give disY -30; the view moves to top -50, and
				// disY becomes -30 - (-50) = 20.
				disY = getTop() + (int) PageView.temptopoff;
				
				layout(getLeft(), -(int) PageView.temptopoff, getRight(),
						getHeight() - (int) PageView.temptopoff);
				
				disY = disY - getTop();
			} else if (getBottom() > mScreenH-PageView.temptopoff+mSignHeight) {
				disY = getHeight() - mScreenH + (int) PageView.temptopoff + getTop()-mDrawableWidth/2;
				Log.e("11111111111111111", PageView.temptopoff+"++++"+PageView.templeftoff+getWidth()+"+mScreenW:+"+mScreenW+"+mScreenH:+"+mScreenH+"+getHeight:+"+getHeight()+"+getBottom:+"+getBottom()+"+disY:+"+disY+"+..+"+(-(int) PageView.temptopoff + mScreenH - getHeight()+10)+"+..+"+(mScreenH - (int) PageView.temptopoff+10));
				// Places the bottom mSignHeight + 10 below mScreenH - temptopoff, the height of
				// the icon strip under the frame.
				layout(getLeft(), (int) -PageView.temptopoff + mScreenH - getHeight()+mSignHeight+10, getRight(), mScreenH - (int) PageView.temptopoff +mSignHeight+10);
				
			}
			// Horizontal clamping is skipped when the view is wider than the region.
			if (getWidth() <= mScreenW-PageView.templeftoff) {
				if (getLeft() < -PageView.templeftoff) {
					disX = getLeft() + (int) PageView.templeftoff;
					
					layout(-(int) PageView.templeftoff, getTop(), (int) -PageView.templeftoff + getWidth(),
							getBottom());
				} else if (getRight() > mScreenW-PageView.templeftoff) {
					// Equals the old left minus the new left. Example: mScreenW 1000, templeftoff
					// 0, width 200, left 900 give disX 100, and the view moves to left 800.
					disX = getWidth() - mScreenW + (int) PageView.templeftoff + getLeft();
					
					layout((int) -PageView.templeftoff + mScreenW - getWidth(), getTop(), (int) -PageView.templeftoff + mScreenW, getBottom());
				}
			}
			if ((disX != 0) || (disY != 0)) {
				// The view starts drawn at the offset and slides into its new layout position
				// instead of jumping there.
				transAnimation = new TranslateAnimation(disX,0,disY,0);
				transAnimation.setDuration(500);
				startAnimation(transAnimation);
			}
		} else {
			int disX = 0;
			int disY = 0;
	    	if ((getHeight() > mScreenH-PageView.temptopoff)&&(getTop()>=PageView.temptopoff)) {
	    		
			} else if (getTop() < -PageView.temptopoff) {
				disY = getTop() + (int) PageView.temptopoff;
				
				layout(getLeft(), -(int) PageView.temptopoff, getRight(),
						getHeight() - (int) PageView.temptopoff);
				
				disY = disY - getTop();
			} else if (getBottom()-mSignHeight > mScreenH-PageView.temptopoff) {
				disY = getBottom()-mSignHeight - mScreenH + (int) PageView.temptopoff-10;
				Log.e("11111111111111111", PageView.temptopoff+"++++"+PageView.templeftoff+getWidth()+"+mScreenW:+"+mScreenW+"+mScreenH:+"+mScreenH+"+getHeight:+"+getHeight()+"+getBottom:+"+getBottom()+"+disY:+"+disY+"+..+"+(-(int) PageView.temptopoff + mScreenH - getHeight()+10)+"+..+"+(mScreenH - (int) PageView.temptopoff+10));
				layout(getLeft(), (int) -PageView.temptopoff + mScreenH - getHeight()+mSignHeight+10, getRight(), mScreenH - (int) PageView.temptopoff +mSignHeight+10);
				
			}
			if (getWidth() <= mScreenW-PageView.templeftoff) {
				if (getLeft() < -PageView.templeftoff) {
					disX = getLeft() + (int) PageView.templeftoff;
					
					layout(-(int) PageView.templeftoff, getTop(), (int) -PageView.templeftoff + getWidth(),
							getBottom());
				} else if (getRight() > mScreenW-PageView.templeftoff) {
					disX = getWidth() - mScreenW + (int) PageView.templeftoff + getLeft();
					
					layout((int) -PageView.templeftoff + mScreenW - getWidth(), getTop(), (int) -PageView.templeftoff + mScreenW, getBottom());
				}
			}
			if ((disX != 0) || (disY != 0)) {
				transAnimation = new TranslateAnimation(disX,0,disY,0);
				transAnimation.setDuration(500);
				startAnimation(transAnimation);
			}
		}
	}
	
	/**
	 * Grows or shrinks each side by zoomScale of the current size, keeping the view roughly
	 * centred; only the bounds change, and onDraw still paints the bitmap unscaled at 0,0.
	 * Example: width 200 at 0.04 gives 8 px per side, so 216 wide after a grow step.
	 */
	private void setScale(float zoomScale, int bigger) {
		if (bigger == BIGGER) {
			layout(getLeft() - (int) (getWidth() * zoomScale), getTop() - (int) (getHeight() * zoomScale), getRight() + (int) (getWidth() * zoomScale), getBottom()+(int) (getHeight() * zoomScale));
		} else if (bigger == SMALLER) {
			layout(getLeft() + (int) (getWidth() * zoomScale), getTop()+ (int) (getHeight() * zoomScale), getRight()-(int) (getWidth() * zoomScale), getBottom()-(int) (getHeight() * zoomScale));
		}
	}
	/**
	 * Registers the listener that the tap handler calls; taps before this call trigger nothing.
	 */
	protected void onSingleClick(OntapSignCancleListener ontapListener) {
		ontapSignCancleListener = ontapListener ;
	}
/**
 * Callbacks for taps on the OK and cancel icons; the handler ignores the returned booleans.
 */
public interface OntapSignCancleListener {
	public boolean tapOnSign();
	public boolean tapOnCanle();
}
}
