/*
 * Captures a handwritten signature into an offscreen bitmap and can stamp a red-tinted fingerprint
 * image at the centre of the strokes. Touch coordinates are divided by PageView.wscale and passed
 * to addPoint. addPoint turns each window of four points into a cubic Bezier whose width shrinks
 * as pen speed rises, and addBezier paints that curve dot by dot into mSignatureBitmap. onDraw
 * scales the bitmap back up by the same factor. mTrimRect grows with every point and later drives
 * cropping and fingerprint placement; when the config enables fingerprints, a FingerprintHelper
 * reports to mhandler, which snapshots the strokes and redraws them with the print on top.
 */
package com.quasadex.pdf.seal.written.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.artifex.mupdf.PageView;
import com.artifex.mupdf.R;
import com.quasadex.pdf.fingerprint.FingerPrint;
import com.quasadex.pdf.fingerprint.FingerprintHelper;
import com.quasadex.pdf.seal.IPDFConfig;
import com.quasadex.pdf.seal.PDFApplication;
import com.quasadex.pdf.seal.PDFView;
import com.quasadex.pdf.seal.util.PDFConstant;
import com.quasadex.pdf.seal.written.utils.Bezier;
import com.quasadex.pdf.seal.written.utils.ControlTimedPoints;
import com.quasadex.pdf.seal.written.utils.TimedPoint;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class SignaturePadH extends View implements View.OnTouchListener {
    private class DrawPath {
		public Path path;
		public Paint paint;
	}
	private Context context;
	/**
	 * Driven by setIsEmpty: onClear fires on every clear() and onSigned on every accepted
	 * ACTION_UP, even if the empty state did not change.
	 */
	public interface OnSignedListener {
        void onSigned();
        void onClear();
    }
    static {
    	// image-rect: its stand-in ImageRect is plain Java
    }

    /**
     * checkTransparentSignatureBitmap reads the four returned ints as left, top, right and bottom
     * of the inked area.
     */
    protected int[] GetImageBounds(Bitmap bmp) { return ImageRect.GetImageBounds(bmp); }
    
    private Paint mPaint = new Paint();
    private Path mPath = new Path();
    private Bitmap mSignatureBitmapWithOutFinger = null;
    private boolean fingerFlag = false;
    /**
     * While true, onTouchEvent consumes every touch without drawing; set through setFingerState
     * and reset by clear().
     */
    private boolean onfinger=false;
    
    private FingerprintHelper fpHelper;
    public ImageView fiv = null;
    public ImageView siv = null;
    public ImageView placeHolder = null;
    int[] bound = new int[4];
	
    private float eventX;
    private float eventY;
	/**
	 * Null until the first point after clear(); otherwise it covers every added point, padded by
	 * mMaxWidth, in unscaled bitmap coordinates.
	 */
	private Rect mTrimRect;
    private OnSignedListener mOnSignedListener;
    private Bitmap mSignatureBitmap = null;
    
    private RectF mDirtyRect;
    
    /**
     * Sliding window of at most four points for curve building; emptied at each ACTION_DOWN so
     * strokes are not joined.
     */
    private List<TimedPoint> mPoints;
    private float mLastVelocity;
    private float mLastWidth = 2;
    /**
     * Pixel defaults that only the one-argument constructor keeps; the attribute constructor
     * replaces them.
     */
    private int mMinWidth = 2;
    private int mMaxWidth = 5;
    private float mLastTouchX;
    private float mLastTouchY;
    /**
     * Share of the newest velocity in the smoothed value; the rest comes from mLastVelocity.
     */
    private float mVelocityFilterWeight;
    private boolean mIsEmpty;
    private Canvas mSignatureBitmapCanvas = null;
    private IPDFConfig mConfig;
    /**
     * Reads no config, so fingerprint support stays off and mConfig stays null; widths stay at 2
     * and 5 pixels.
     */
    public SignaturePadH(Context context) {
        super(context);
        this.context = context;
        if (isInEditMode()) {
            return;
        }
        mPaint.setColor(Color.BLACK);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        
        setVelocityFilterWeight(0.3f);
        
        mDirtyRect = new RectF();
        
        // Sets mLastWidth to the integer average of the widths; no listener is registered yet, so
        // no callback fires.
        clear();
    }
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@SuppressLint("NewApi")
	public SignaturePadH(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
       
        if (isInEditMode()) {
            return;
        }
        mConfig = PDFApplication.getConfig();
        fingerFlag = mConfig.isFingerprint();
        if(fingerFlag) {
        	// mhandler is initialised as a field, and field initialisers run before this
        	// constructor body, so it already exists here. The cast needs the context to be an
        	// Activity, otherwise ClassCastException is thrown.
        	fpHelper = new FingerprintHelper((Activity)context,mhandler);
        	int fingerprintTimes = mConfig.getFingerprintTimes();
        	fpHelper.setFingerprintTimes(fingerprintTimes);
        	new Thread(new Runnable(){

    			@Override
    			public void run() {
    				// Preparing a Looper before init gives this background thread a message queue
    				// for any Handler created during init; loop() then blocks, keeping the thread
    				// alive after the result is posted.
    				Looper.prepare();
    				boolean flag = fpHelper.init();
    				
    				Message m = Message.obtain();
                    // Code 4 carries init's boolean result back to mhandler on the view's thread.
                    m.what = 4;
                    m.obj = flag;
                    mhandler.sendMessage(m);
    				Looper.loop();
    				
    			}
        		
        	}).start();
        	
        }
        //下面是设置画线的一些基本属性
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SignaturePad, 0, 0);
        try {
            // Defaults are 3dp and 7dp through convertDpToPx, and 0.9 for the velocity weight.
            mMinWidth = ta.getDimensionPixelSize(R.styleable.SignaturePad_minWidth, convertDpToPx(3));
            mMaxWidth = ta.getDimensionPixelSize(R.styleable.SignaturePad_maxWidth, convertDpToPx(7));
            mVelocityFilterWeight = ta.getFloat(R.styleable.SignaturePad_velocityFilterWeight, 0.9f);
            mPaint.setColor(ta.getColor(R.styleable.SignaturePad_penColor, Color.BLACK));
        } finally {
            // TypedArray must be recycled even if a lookup throws, hence the finally block.
            ta.recycle();
        }
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        // The width here is the field default of 2; addBezier sets a width for each dot and
        // restores this value afterwards.
        mPaint.setStrokeWidth(mLastWidth);
        
        mDirtyRect = new RectF();
        
        clear();
    }

    public void setPenColorRes(int colorId) {
        try {
            setPenColor(getResources().getColor(colorId));
        } catch (Resources.NotFoundException ex) {
            setPenColor(getResources().getColor(0));
        }
    }

    /**
     * setAlpha(255) after setColor makes even a translucent colour opaque; DARKEN keeps the darker
     * of the pen and the existing pixel.
     */
    public void setPenColor(int color) {
        mPaint.setColor(color);
        mPaint.setAlpha(255);
        //增加了蒙版的效果
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
    }

    /**
     * With CLEAR, dots drawn by this paint reset pixels to transparent, so later strokes erase;
     * the colour has no visible effect.
     */
    public void setEraserColor(int color) {
        mPaint.setColor(color);
        mPaint.setAlpha(0);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }
    
    /**
     * Example: minWidth 3 at xdpi 160 gives 3 px; with mMaxWidth 7, mLastWidth becomes (3+7)/2 =
     * 5. Results under 1 px become 5.
     */
    public void setMinWidth(float minWidth) { 
        mMinWidth = convertDpToPx(minWidth);
        if (mMinWidth < 1) mMinWidth = 5;
        mLastWidth = (mMinWidth + mMaxWidth) / 2;
        mPaint.setStrokeWidth(mLastWidth);
    }

    public void setMaxWidth(float maxWidth)  {
        mMaxWidth = convertDpToPx(maxWidth);
        if (mMaxWidth < 2) mMaxWidth = 2;
        mLastWidth = (mMinWidth + mMaxWidth) / 2;
        mPaint.setStrokeWidth(mLastWidth);
    }

    public void setVelocityFilterWeight(float velocityFilterWeight) {
        mVelocityFilterWeight = velocityFilterWeight;
    }
    
    /**
     * Drops both bitmaps, the point window, the trim rect and finger mode, so the next stroke or
     * fingerprint starts from nothing.
     */
    public void clear() {
        mPoints = new ArrayList<TimedPoint>();
        mLastVelocity = 0;
        mLastWidth = (mMinWidth + mMaxWidth) / 2;
        mPath.reset();
        mTrimRect = null;
        onfinger = false;
        if (mSignatureBitmap != null) {
            mSignatureBitmap.recycle();
            mSignatureBitmap = null;
        }
        if(mSignatureBitmapWithOutFinger != null) {
        	mSignatureBitmapWithOutFinger.recycle();
        	mSignatureBitmapWithOutFinger = null;
        }
        setIsEmpty(true);
        invalidate();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
    	return false;
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
    	super.dispatchTouchEvent(event);
    	return PDFView.isScale;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	if (!isEnabled()) return false;
    	if(onfinger) {
    		return true;
    	}
    	// Maps screen coordinates into unscaled bitmap space; with wscale 2, a touch at (200,100)
    	// becomes (100,50), and onDraw multiplies back by 2.
    	eventX=event.getX()/PageView.wscale;
    	eventY=event.getY()/PageView.wscale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(false);

                // mLastVelocity and mLastWidth are not reset here, so a new stroke starts with the
                // previous stroke's final width.
                mPoints.clear();
                mPath.moveTo(eventX, eventY);
                mLastTouchX = eventX;
                mLastTouchY = eventY;
                
                break;
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(false);
                // Points are recorded only while PDFView.isScale is true and PDFView.isScan is
                // false; other moves are ignored.
                if (PDFView.isScale) {
					if (!PDFView.isScan) {
					
						addPoint(new TimedPoint(eventX, eventY));

					}
				}
                break;
                
            case MotionEvent.ACTION_UP:
            	if(PDFView.isScale){
					if (!PDFView.isScan) {
						
						// Uses mLastTouchX/Y from ACTION_DOWN, so the dirty rect first spans
						// stroke start to end before addBezier widens it.
						resetDirtyRect(eventX, eventY);
						addPoint(new TimedPoint(eventX, eventY));
						getParent().requestDisallowInterceptTouchEvent(true);
						// Marks the pad signed and fires onSigned once per finished stroke.
						setIsEmpty(false);
					}
            	}
                break;
                
            default:
                return PDFView.isScale;
        }

        return PDFView.isScale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mSignatureBitmap != null) {
        	Matrix matrix = new Matrix();
			// The bitmap holds unscaled coordinates, so it is scaled by the same factor that
			// onTouchEvent divided by.
			matrix.setScale(PageView.wscale, PageView.wscale);// 再次缩放
            canvas.drawBitmap(mSignatureBitmap, matrix, null);
        }
    }

    public void setOnSignedListener(OnSignedListener listener) {
        mOnSignedListener = listener;
    }
    
    public boolean isEmpty() {
        return mIsEmpty;
    }

    /**
     * Returns the live internal bitmap, not a copy, creating an empty one if needed; clear() later
     * recycles this same object.
     */
    public Bitmap getTransparentSignatureBitmap() {
    	ensureSignatureBitmap();
        return mSignatureBitmap;
    }
    public Bitmap checkTransparentSignatureBitmap() {
    	ensureSignatureBitmap();
    	int top=0,left=0,right=0,bottom=0;
    	synchronized (mSignatureBitmap) {
    		bound = GetImageBounds(mSignatureBitmap);
		}
    	left=bound[0];
    	top=bound[1];
    	right=bound[2];
    	bottom=bound[3];
    	// Without a stroke since clear() this returns null, even if the bitmap holds pixels such
    	// as a stamped print.
    	if(mTrimRect!=null){

    		mTrimRect.left=left;
    		mTrimRect.right = right;
    		mTrimRect.top =top;
    		mTrimRect.bottom=bottom;
    		Log.e("createBitmap::::::","++"+left+"++"+top+"++"+right+"++"+bottom);
    		// Crop width is right - left and height is bottom - top; bounds (10,20,110,60) give a
    		// 100x40 crop.
    		int imgHeight = right - left;
    		int imgWidht = bottom - top;
    		
    		// Null only when both sides are under 5 pixels; a thin line that is long in one
    		// direction is still returned.
    		if(imgHeight<5&&imgWidht<5){
    		 return null;
    		}else{
    			Log.e("createBitmap::::::","++"+left+"++"+top+"++"+right+"++"+bottom);
    			return Bitmap.createBitmap(mSignatureBitmap, left, top, imgHeight,imgWidht);
    		}
    		
    	}
    	return null;
        }
    public Bitmap getTransparentSignatureBitmap(boolean trimBlankSpace) {
        if (!trimBlankSpace) {
            return getTransparentSignatureBitmap();
        }
        
        ensureSignatureBitmap();
        
        int imgHeight = mSignatureBitmap.getHeight();
        int imgWidth = mSignatureBitmap.getWidth();
        Log.e("imgHeight||||||", imgHeight+"++"+imgWidth+"+"+mTrimRect);
        // No stroke since clear(), or a zero-width rect, yields null.
        if (mTrimRect == null||mTrimRect.right==mTrimRect.left) {
            return null;
        }
        
	        if (mTrimRect.left < 0) {
	            mTrimRect.left = 0;
	        } else {
	            // Scans the column at the left edge; each inked pixel moves the edge out by
	            // mMaxWidth and restarts the scan, until the column is clear or the edge passes 0.
	            for (int x = 0; x < imgHeight; x++) {
	                if (mSignatureBitmap.getPixel(mTrimRect.left, x) != 0) {
	                    mTrimRect.left -= mMaxWidth;
	                    if (mTrimRect.left < 0) break;
	                    x = 0;
	                }
	            }
	        }
        
	        if (mTrimRect.top < 0) {
	            mTrimRect.top = 0;
	        } else {
	            for (int y = 0; y < imgWidth; y++) {
	                if (mSignatureBitmap.getPixel(y, mTrimRect.top) != 0) {
	                    mTrimRect.top -= mMaxWidth;
	                    if (mTrimRect.top < 0) break;
	                    y = 0;
	                }
	            }
	        }
        // The right and bottom edges grow the same way, bounded by the view's width and height.
        if (mTrimRect.right >= getWidth()) {
            mTrimRect.right = getWidth() - 1;
        } else {
            for (int x = 0; x < imgHeight; x++) {
                if (mSignatureBitmap.getPixel(mTrimRect.right, x) != 0) {
                    mTrimRect.right += mMaxWidth;
                    if (mTrimRect.right > getWidth() - 1) break;
                    x = 0;
                }
            }
        }
        if (mTrimRect.bottom >= getHeight()) {
            mTrimRect.bottom = getHeight() - 1;
        } else {
            for (int y = 0; y < imgWidth; y++) {
                if (mSignatureBitmap.getPixel(y, mTrimRect.bottom) != 0) {
                    mTrimRect.bottom += mMaxWidth;
                    if (mTrimRect.bottom > getHeight() - 1) break;
                    y = 0;
                }
            }
        }
        
        // A negative edge left by the scans becomes 1 and an overshoot becomes size - 1, so
        // createBitmap gets coordinates inside the bitmap.
        int left = mTrimRect.left<0 ? 1 : mTrimRect.left;
        int top = mTrimRect.top<0 ? 1 : mTrimRect.top;
        int right = mTrimRect.right>getWidth() ? getWidth()-1 : mTrimRect.right;
        int bottom = mTrimRect.bottom>getHeight() ? getHeight()-1 : mTrimRect.bottom;
        int width = mMaxWidth;
        // Crops smaller than mMaxWidth on either side count as no signature and give null.
        if ((right - left)< width || (bottom - top) < width) {
            return null;
        } else {
            mTrimRect.left = left;
            mTrimRect.top = top;
            mTrimRect.right = right;
            mTrimRect.bottom = bottom;
            return Bitmap.createBitmap(mSignatureBitmap, left, top, right - left, bottom - top);
        }
    }

    /**
     * Example: with mMaxWidth 7, a first point at (50,80) sets the rect to (43,73,57,87); later
     * points only push edges outward, clamped at 0 and getRight()-1 or getBottom()-1.
     */
    private void extendRect(TimedPoint p) {
        if (mTrimRect == null) {
            mTrimRect = new Rect((int) p.x - mMaxWidth, (int) p.y - mMaxWidth, (int) p.x + mMaxWidth, (int) p.y + mMaxWidth);
        }
        
        int x = (int) (p.x - mMaxWidth);
        if (mTrimRect.left > x)
            mTrimRect.left = x <= 0 ? 0 : x;
        x = (int) (p.x + mMaxWidth);
        if (mTrimRect.right < x)
            mTrimRect.right = x >= getRight() ? getRight() - 1 : x;
        x = (int) (p.y - mMaxWidth);
        if (mTrimRect.top > x)
            mTrimRect.top = x <= 0 ? 0 : x;
        x = (int) (p.y + mMaxWidth);
        if (mTrimRect.bottom < x)
            mTrimRect.bottom = x >= getBottom() ? getBottom() - 1 : x;
    }
    
    /**
     * Each call past the third point draws one Bezier segment between the window's second and
     * third points, then drops the oldest point.
     */
    private void addPoint(TimedPoint newPoint) {
        extendRect(newPoint);
        
        mPoints.add(newPoint);
        if (mPoints.size() > 2) {
            // Repeating the first point lets the first segment use it as its own predecessor.
            if (mPoints.size() == 3) 
                mPoints.add(0, mPoints.get(0)); // to balance the first one
            
            // The segment's first control point comes from the triple ending at its end point's
            // predecessor, and its second from the following triple, so neighbouring segments
            // share tangents.
            ControlTimedPoints tmp = calculateCurveControlPoints(mPoints.get(0), mPoints.get(1), mPoints.get(2));
            TimedPoint c2 = tmp.c2;
            tmp = calculateCurveControlPoints(mPoints.get(1), mPoints.get(2), mPoints.get(3));
            TimedPoint c3 = tmp.c1;
            Bezier curve = new Bezier(mPoints.get(1), c2, c3, mPoints.get(2));
           
            TimedPoint p1 = curve.startPoint;
            TimedPoint p2 = curve.endPoint;
           
            float velocity = p2.velocityFrom(p1);
            // The velocity is computed by TimedPoint.velocityFrom; NaN is replaced by 0 so the
            // width stays a number.
            velocity = Float.isNaN(velocity) ? 0.0f : velocity; // 求平均速度
           
            // Example with weight 0.9: new velocity 2 and last velocity 0 give 0.9*2 + 0.1*0 =
            // 1.8.
            velocity = mVelocityFilterWeight * velocity + (1 - mVelocityFilterWeight) * mLastVelocity;
            float newWidth = strokeWidth(velocity); //获得画笔宽度
            addBezier(curve, mLastWidth, newWidth); //画出来
            mLastVelocity = velocity;
            mLastWidth = newWidth;
            
            // Remove the first element from the list,
            // so that we always have no more than 4 points in mPoints array.
            mPoints.remove(0);
        }
    }

    /**
     * Draws floor(curve length) dots, so a curve shorter than one pixel paints nothing but still
     * updates the width state in addPoint.
     */
    private void addBezier(Bezier curve, float startWidth, float endWidth) { //画出bezier点
        ensureSignatureBitmap();
        float originalWidth = mPaint.getStrokeWidth(); 
        float widthDelta = endWidth - startWidth;
        float drawSteps = (float) Math.floor(curve.length());
        
        for (int i = 0; i < drawSteps; i++) {
            float t = ((float) i) / drawSteps;
            float tt = t * t;
            float ttt = tt * t;
            float u = 1 - t;
            float uu = u * u;
            float uuu = uu * u;

            // Standard cubic Bezier formula evaluated at t.
            float x = uuu * curve.startPoint.x + 3 * uu * t * curve.control1.x + 3 * u * tt * curve.control2.x + ttt * curve.endPoint.x;
            float y = uuu * curve.startPoint.y + 3 * uu * t * curve.control1.y + 3 * u * tt * curve.control2.y + ttt * curve.endPoint.y;
            // Width moves by t cubed, so most of the change happens near the end; from 5 to 3 at t
            // = 0.5 gives 5 - 0.125*2 = 4.75.
            mPaint.setStrokeWidth(startWidth + ttt * widthDelta);
            if(mSignatureBitmapCanvas!=null)
            	mSignatureBitmapCanvas.drawPoint(x, y, mPaint);
            expandDirtyRect(x, y);
        }

    	// Repaints one screen-sized area at PageView's current offsets rather than only the dirty
    	// rect.
    	invalidate((int)PageView.templeftoff, (int)PageView.temptopoff, (int)(PageView.templeftoff+PDFConstant.screenWidth), (int)(PageView.temptopoff+PDFConstant.screenHeight));
        
        // Restoring the width keeps the per-dot widths from leaking into the paint's base state.
        mPaint.setStrokeWidth(originalWidth);
    }

    /**
     * Example: s1 (0,0), s2 (4,0), s3 (4,2) give midpoints (2,0) and (4,1); k = 2/6 puts cm at
     * about (3.33,0.67), and shifting by s2 - cm gives about (2.67,-0.67) and (4.67,0.33).
     */
    private ControlTimedPoints calculateCurveControlPoints(TimedPoint s1, TimedPoint s2, TimedPoint s3) { //获得三点的两个 控制点
        float dx1 = s1.x - s2.x;
        float dy1 = s1.y - s2.y;
        float dx2 = s2.x - s3.x;
        float dy2 = s2.y - s3.y;
        
        TimedPoint m1 = new TimedPoint((s1.x + s2.x) / 2.0f, (s1.y + s2.y) / 2.0f);
        TimedPoint m2 = new TimedPoint((s2.x + s3.x) / 2.0f, (s2.y + s3.y) / 2.0f);
        
        float l1 = (float) Math.sqrt((dx1*dx1) + (dy1*dy1));
        float l2 = (float) Math.sqrt((dx2*dx2) + (dy2*dy2));
        
        float dxm = (m1.x - m2.x);
        float dym = (m1.y - m2.y);
        // k splits the midpoint line in the ratio of the two segment lengths, so the longer side
        // gets the longer tangent.
        float k = l2 / (l1 + l2);
        TimedPoint cm = new TimedPoint(m2.x + dxm*k, m2.y + dym*k);
        
        float tx = s2.x - cm.x;
        float ty = s2.y - cm.y;
        
        return new ControlTimedPoints(new TimedPoint(m1.x + tx, m1.y + ty), new TimedPoint(m2.x + tx, m2.y + ty));
    }

    /**
     * Example with mMaxWidth 7 and mMinWidth 3: velocity 0 gives 7, velocity 1 gives 3.5, velocity
     * 4 gives 1.4, raised to 3.
     */
    private float strokeWidth(float velocity) { //笔的宽度
        return Math.max(mMaxWidth / (velocity + 1), mMinWidth);
    }

    /**
     * Each axis moves at most one side per point, which is enough because resetDirtyRect leaves
     * left <= right and top <= bottom.
     */
    private void expandDirtyRect(float historicalX, float historicalY) { 
        if (historicalX < mDirtyRect.left) {
            mDirtyRect.left = historicalX;
        } else if (historicalX > mDirtyRect.right) {
            mDirtyRect.right = historicalX;
        }
        if (historicalY < mDirtyRect.top) {
            mDirtyRect.top = historicalY;
        } else if (historicalY > mDirtyRect.bottom) {
            mDirtyRect.bottom = historicalY;
        }
    }

    private void resetDirtyRect(float eventX, float eventY) {
        mDirtyRect.left = Math.min(mLastTouchX, eventX);
        mDirtyRect.right = Math.max(mLastTouchX, eventX);
        mDirtyRect.top = Math.min(mLastTouchY, eventY);
        mDirtyRect.bottom = Math.max(mLastTouchY, eventY);
    }

    private void setIsEmpty(boolean newValue) {
        mIsEmpty = newValue;
        if (mOnSignedListener != null) {
            if (mIsEmpty) {
                mOnSignedListener.onClear();
            } else {
                mOnSignedListener.onSigned();
            }
        }
    }
    /**
     * Needs a laid-out view, since Bitmap.createBitmap rejects zero width or height. After an
     * OutOfMemoryError it retries once after a GC; a second failure propagates.
     */
    private void ensureSignatureBitmap() {
        if (mSignatureBitmap == null) {
        	try {
				mSignatureBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
				mSignatureBitmapCanvas = new Canvas(mSignatureBitmap);
        	} catch (OutOfMemoryError e) {
				if(mSignatureBitmap != null) {
					mSignatureBitmap.recycle();
					mSignatureBitmap = null;
				}
				e.printStackTrace();
				System.gc();
				mSignatureBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
				mSignatureBitmapCanvas = new Canvas(mSignatureBitmap);
			}
        }
    }

    private int convertDpToPx(float dp) {
        // Scales by horizontal dpi over 160; at xdpi 320, 3dp becomes 6 px.
        return Math.round(dp * (getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }
    
    /**
     * 获取签名区域的中心点
     * @return 中心点，没有签名区域时为null
     */
    public Point getBitmapLoc() {
    	if(mTrimRect==null){
    		return null;
    	}
    	Log.e("222222222", ""+(mTrimRect.right+mTrimRect.left)/2+(mTrimRect.top+mTrimRect.bottom)/2+"++"+PageView.templeftoff+"sss"+PageView.temptopoff+"++"+PageView.scale);
		// Integer centre of the trim rect; (43,73,57,87) gives (50,80), in the same unscaled
		// coordinates draw() uses on the bitmap.
		return new Point((mTrimRect.right+mTrimRect.left)/2,(mTrimRect.top+mTrimRect.bottom)/2);
    }
	//----------------------------------------以下是指纹方法----------------------------------------//
    public String isShutUp = "0";
    //------------------handler用于得到各种消息------------------//
    private Handler mhandler = new Handler() {
    	public void handleMessage(android.os.Message msg) {
    		switch (msg.what) {
    		case 0:
    			String s = (String)msg.obj;
    			speaker(s);
    			break;
    		case 1:
    			FingerPrint fp = (FingerPrint)msg.obj;
    			draw(fp);
    			break;
    		
    		case 2:
    			  // Keeps a reference to the strokes-only bitmap; draw() then builds a new
    			  // mSignatureBitmap, so this one stays free of prints. Code 2 must arrive before
    			  // 1 or 3, because draw() paints it as the base layer.
    			  mSignatureBitmapWithOutFinger = getTransparentSignatureBitmap(); //mSignatureBitmapWithOutFinger保存原始数据图像
    			
    			break;
    		case 3:
    			FingerPrint fp1 = (FingerPrint)msg.obj;
    			draw(fp1);
    			break;
    			
    		case 4:
    			boolean fb = (boolean)msg.obj;
    			if(!fb) {
    				isShutUp = "1";
    			} else {
    				isShutUp = "2";
    			}
    			break;
    			
    		case 5:
    			Toast toast = Toast.makeText(context, "指纹录入前后不一致!", Toast.LENGTH_LONG);
    			toast.show();
    			break;
    		}
    		
    	};
    };
    public View notice = null;
    /**
     * Starting each time from a fresh bitmap that holds only the strokes snapshot means a new
     * print replaces the previous one instead of stacking.
     */
    private void draw(FingerPrint fp) {	
		Log.i("gpf++++","质量：" + fp.getQuality() + "图片：" + fp.getFpImg());
		mSignatureBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
		mSignatureBitmapCanvas = new Canvas(mSignatureBitmap);
		mSignatureBitmapCanvas.drawBitmap(mSignatureBitmapWithOutFinger, 0, 0, null);
		
		Bitmap bm = fp.getFpImg();
		
		Matrix matrix = new Matrix();
		// Shrinks the print to 40 percent; for example, 250x300 becomes 100x120.
		matrix.postScale(0.4f, 0.4f);
		int sw = bm.getWidth();
		int sh = bm.getHeight();
		
		bm = Bitmap.createBitmap(bm, 0, 0, sw, sh, matrix, true);
		
		int width = bm.getWidth();
		int height = bm.getHeight();
		int[] pixels = new int[width*height];
		bm.getPixels(pixels, 0, width, 0, 0, width, height);
		
		// 指纹图转为红色，颜色越深越不透明
		for(int i=0;i<pixels.length;i++) {
			// Uses the lowest byte as darkness: an opaque pixel 0xFF404040 gives alpha 0xBF and
			// gray 0x40, so the result is 0xBFFF4040; white becomes fully transparent.
			int alpha = (0xFF - pixels[i]) & 0xFF;
			int gray = 0xFF - alpha;
			pixels[i] = gray | (alpha << 24 | 0xFF0000 | gray << 8);
		}
		Bitmap fingerBm = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_4444);
		
		bm.recycle();
		// Without a stroke since the last clear there is no centre, so the print is not placed.
		Point p = getBitmapLoc();
		
		if (p != null)
			mSignatureBitmapCanvas.drawBitmap(fingerBm, p.x-fingerBm.getWidth()/2, p.y-fingerBm.getHeight()/2, null);
		fingerBm.recycle();
		// Repaints the last stroke's dirty area padded by mMaxWidth; the print itself sits at the
		// trim rect's centre.
		invalidate((int) (mDirtyRect.left - mMaxWidth), (int) (mDirtyRect.top - mMaxWidth), (int) (mDirtyRect.right + mMaxWidth), (int) (mDirtyRect.bottom + mMaxWidth));
	}
    
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@SuppressLint("NewApi")
	private void speaker(String s) {
		Log.i("gpf+++++++++",s);
    }
    
    // ----------------------------指纹中的一些方法----------------------------//
	public FingerprintHelper getFpHelper() {
		return fpHelper;
	}
	public void setFpHelper(FingerprintHelper fpHelper) {
		this.fpHelper = fpHelper;
	}
    public boolean isFingerFlag() {
		return fingerFlag;
	}
    
    /**
     * Setting true freezes drawing, since onTouchEvent then consumes touches without recording
     * points.
     */
    public void setFingerState(boolean s){
    	this.onfinger = s;
    }

	public void setFingerFlag(boolean fingerFlag) {
		this.fingerFlag = fingerFlag;
	}
	public Bitmap getmSignatureBitmapWithOutFinger() {
		return mSignatureBitmapWithOutFinger;
	}
	public void setmSignatureBitmapWithOutFinger(Bitmap mSignatureBitmapWithOutFinger) {
		this.mSignatureBitmapWithOutFinger = mSignatureBitmapWithOutFinger;
	}
}
