/*
 * Captures a handwritten signature into an offscreen ARGB_4444 bitmap the size of the view, then
 * can stamp a fingerprint image at the centre of the ink. Touch points are divided by
 * PageView.wscale, smoothed into cubic Bezier segments in addPoint, and drawn as dots whose width
 * follows a filtered pen velocity. onDraw scales the bitmap back up by the same factor. extendRect
 * keeps mTrimRect around all ink, and the trimming getters and getBitmapLoc read it. Static flags
 * on PDFView, ReaderView and PageView decide when input is accepted and when the bitmap is shown.
 * A fingerprint is drawn only after message 2 has stored the ink-only layer and message 1 or 3
 * supplies the print.
 */
package com.quasadex.pdf.seal.written.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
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
import com.artifex.mupdf.ReaderView;
import com.quasadex.pdf.fingerprint.FingerPrint;
import com.quasadex.pdf.fingerprint.FingerprintHelper;
import com.quasadex.pdf.seal.IPDFConfig;
import com.quasadex.pdf.seal.PDFApplication;
import com.quasadex.pdf.seal.PDFView;
import com.quasadex.pdf.seal.written.utils.Bezier;
import com.quasadex.pdf.seal.written.utils.ControlTimedPoints;
import com.quasadex.pdf.seal.written.utils.TimedPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * All drawing goes into mSignatureBitmap rather than straight onto the view canvas, so the ink
 * survives redraws and can be cropped or exported.
 */
public class SignaturePad extends View {


    /**
     * Shared by every segment; addBezier changes its stroke width for each dot and restores it
     * afterwards.
     */
    private Paint mPaint = new Paint();
    private Path mPath = new Path();


    /**
     * Set on ACTION_DOWN and read by resetDirtyRect on ACTION_UP, so the dirty area spans from
     * where the stroke began to where it ended.
     */
    private float mLastTouchX;
    private float mLastTouchY;
    /**
     * Low-pass filtered velocity of the previous segment; clear() sets it to 0, and a new
     * ACTION_DOWN keeps it.
     */
    private float mLastVelocity;
    /**
     * Width at the end of the previous segment, used as the start width of the next so adjoining
     * segments meet without a jump.
     */
    private float mLastWidth = 2;
    private OnSignedListener mOnSignedListener;

    static {
        // image-rect: its stand-in ImageRect is plain Java
    }

    /**
     * Its int array is read as left, top, right, bottom in checkTransparentSignatureBitmap.
     */
    protected int[] GetImageBounds(Bitmap bmp) { return ImageRect.GetImageBounds(bmp); }

    /**
     * Holds "0" until message 4 arrives, then "1" when the message carries false and "2" when it
     * carries true.
     */
    public String isShutUp = "0";
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the view, so every
     * case below runs on that thread. msg.obj must hold the type each case casts to.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    final String speaker = (String) msg.obj;
                    speaker(speaker);
                    break;
                case 1:
                    FingerPrint fp = (FingerPrint) msg.obj;
                    draw(fp);
                    break;
                case 2:
                    // Holds a reference, not a copy. draw() then puts a new bitmap in
                    // mSignatureBitmap, so this object stays as the ink-only layer and each print
                    // is laid over it.
                    mSignatureBitmapWithOutFinger = getTransparentSignatureBitmap();
                    break;
                case 3:
                    FingerPrint wltFp = (FingerPrint) msg.obj;
                    draw(wltFp);
                    break;
                case 4:
                    // Unboxing means msg.obj must be a non-null Boolean here.
                    boolean isShutUp = (Boolean) msg.obj;
                    if (!isShutUp) {
                        SignaturePad.this.isShutUp = "1";
                    } else {
                        SignaturePad.this.isShutUp = "2";
                    }
                    break;
                case 5:
                    Toast.makeText(context, "指纹录入前后不一致!", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Kept in bitmap coordinates (touch divided by wscale). It widens with each drawn dot and is
     * reset at each ACTION_UP; invalidation adds a margin of mMaxWidth on every side.
     */
    private RectF mDirtyRect;
    /**
     * A sliding window of at most four recent points of the current stroke; addPoint trims it back
     * to three after drawing each segment.
     */
    private List<TimedPoint> mPoints;
    /**
     * Box around all ink, padded by mMaxWidth. It stays null until the first point of a stroke is
     * added and is set back to null by clear().
     */
    private Rect mTrimRect;
    /**
     * Weight of the newest velocity in the low-pass filter; 1 means no smoothing and values near 0
     * react slowly.
     */
    private float mVelocityFilterWeight;
    /**
     * Widths are pixels in bitmap space; the attribute constructor and the setters overwrite these
     * defaults.
     */
    private int mMinWidth = 2;
    private int mMaxWidth = 5;


    private Bitmap mSignatureBitmapWithOutFinger = null;
    private Bitmap mSignatureBitmap = null;

    /**
     * Draws into mSignatureBitmap and is replaced together with it by ensureSignatureBitmap and
     * draw().
     */
    private Canvas mSignatureBitmapCanvas = null;
    /**
     * Only stored and returned; nothing else in this view reads it.
     */
    private boolean isExists = false;

    public ImageView fiv = null;
    public ImageView siv = null;
    public ImageView placeHolder = null;
    public View notice = null;

    public void setFingerFlag(boolean fingerFlag) {
        this.isExists = fingerFlag;
    }

    /**
     * onClear fires whenever the pad is set empty, and onSigned fires at the end of every stroke.
     */
    public interface OnSignedListener {
        void onSigned();
        void onClear();
    }

    private float mEventX, mEventY;

    /**
     * With no attributes the defaults 2 and 5 stay, and clear() turns mLastWidth into the integer
     * average 3. mConfig stays null. In edit mode it returns before mDirtyRect exists.
     */
    public SignaturePad(Context context) {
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
        clear();
    }

    private FingerprintHelper fpHelper;
    private IPDFConfig mConfig;
    private Context context;

    @TargetApi(14)
    public SignaturePad(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if (isInEditMode()) {
            return;
        }
        mConfig = PDFApplication.getConfig();

        // Defaults are 3dp and 7dp, converted through convertDpToPx, and a velocity weight of 0.9;
        // recycle in finally releases the TypedArray even if a read throws.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SignaturePad, 0, 0);
        try {
            mMinWidth = typedArray.getDimensionPixelSize(R.styleable.SignaturePad_minWidth, convertDpToPx(3));
            mMaxWidth = typedArray.getDimensionPixelSize(R.styleable.SignaturePad_maxWidth, convertDpToPx(7));
            mVelocityFilterWeight = typedArray.getFloat(R.styleable.SignaturePad_velocityFilterWeight, 0.9f);
            mPaint.setColor( typedArray.getColor(R.styleable.SignaturePad_penColor, Color.BLACK) );
        } finally {
            typedArray.recycle();
        }

        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        // Set while mLastWidth is still its initial 2, before clear() recomputes mLastWidth as the
        // min/max average.
        mPaint.setStrokeWidth(mLastWidth);

        mDirtyRect = new RectF();

        clear();
    }

    /**
     * If the resource lookup throws NotFoundException, it calls getColor with resource id 0.
     */
    public void setPenColorRes(int resid) {
        try {
            setPenColor(getResources().getColor(resid));
        } catch (Resources.NotFoundException e) {
            setPenColor(getResources().getColor(0));
        }
    }
    /**
     * DARKEN blending with full alpha means a dot over existing ink never lightens it, so
     * overlapping dots along a curve keep an even colour.
     */
    public void setPenColor(int color) {
        mPaint.setColor(color);
        mPaint.setAlpha(0xff);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
    }
    /**
     * CLEAR mode wipes the bitmap pixels under each dot back to transparent, turning the pen into
     * an eraser.
     */
    public void setEraserColor(int color) {
        mPaint.setColor(color);
        mPaint.setAlpha(0x00);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * Sizes under 1 px become 5. The new mLastWidth is an integer average: min 5 and max 8 give
     * (5+8)/2 = 6, not 6.5.
     */
    public void setMinWidth(float minWidth) {
        mMinWidth = convertDpToPx(minWidth);
        if (mMinWidth < 1) {
            mMinWidth = 5;
        }
        mLastWidth = (mMinWidth + mMaxWidth) / 2;
        mPaint.setStrokeWidth(mLastWidth);
    }

    /**
     * Sizes under 2 px become 2, and mLastWidth is recomputed with the same integer average as
     * setMinWidth.
     */
    public void setMaxWidth(float maxWidth) {
        mMaxWidth = convertDpToPx(maxWidth);
        if (mMaxWidth < 2) {
            mMaxWidth = 2;
        }
        mLastWidth = (mMinWidth + mMaxWidth) / 2;
        mPaint.setStrokeWidth(mLastWidth);
    }

    public void setVelocityFilterWeight(float velocityFilterWeight) {
        mVelocityFilterWeight = velocityFilterWeight;
    }

    /**
     * Recycles both bitmaps but leaves mSignatureBitmapCanvas as it is. The next addBezier or
     * getter runs ensureSignatureBitmap first, which makes a new bitmap and canvas. It also turns
     * off the fingerprint lock and notifies onClear.
     */
    public void clear() {
        mPoints = new ArrayList<>();
        mLastVelocity = 0;
        mLastWidth = (mMinWidth + mMaxWidth) / 2;
        mPath.reset();
        mTrimRect = null;
        onfinger = false;
        if (mSignatureBitmap != null) {
            mSignatureBitmap.recycle();
            mSignatureBitmap = null;

        }
        if (mSignatureBitmapWithOutFinger != null) {
            mSignatureBitmapWithOutFinger.recycle();
            mSignatureBitmapWithOutFinger = null;

        }

        setIsEmpty(true);

        invalidate();

    }


    /**
     * Always passes the event on to onTouchEvent, but reports it consumed only while
     * PDFView.isScale is true. Returning false on ACTION_DOWN means the rest of that gesture is
     * not delivered here.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        super.dispatchTouchEvent(event);
        return PDFView.isScale;
    }
    /**
     * While true, onTouchEvent consumes every event without drawing, so a fingerprint capture
     * cannot leave stray ink.
     */
    private boolean onfinger = false;
    public void setFingerState(boolean b){
        this.onfinger=b;
    }
    /**
     * Coordinates are divided by wscale because onDraw scales the bitmap up by wscale. With wscale
     * 2, a touch at x 300 is stored at x 150.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if(onfinger){//按下录入指纹的时候
            return true;
        }
        mEventX = event.getX()/ PageView.wscale;
        mEventY = event.getY()/ PageView.wscale;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The parent may still intercept during down and move; only a completed stroke at
                // ACTION_UP turns interception off.
                getParent().requestDisallowInterceptTouchEvent(false);
                // Emptying the window stops the new stroke from joining the last one, while
                // mLastVelocity and mLastWidth carry over.
                mPoints.clear();
                mPath.moveTo(mEventX, mEventY);
                mLastTouchX = mEventX;
                mLastTouchY = mEventY;
                break;

            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(false);
                if(PDFView.isScale && !PDFView.isScan) {//当单指操作的时候
                    addPoint(new TimedPoint(mEventX, mEventY));
                }
                break;

            case MotionEvent.ACTION_UP:
                // The dirty rect is reset to span the down and up points before the final point
                // extends it. setIsEmpty(false) then fires onSigned once per stroke.
                if(PDFView.isScale && !PDFView.isScan) {
                    resetDirtyRect(mEventX, mEventY);
                    addPoint(new TimedPoint(mEventX, mEventY));
                    getParent().requestDisallowInterceptTouchEvent(true);
                    setIsEmpty(false);
                }
                break;
        }
        // Repaints only the area touched since the last reset, padded by mMaxWidth so the widest
        // dots at the edge are included.
        invalidate((int) (mDirtyRect.left - mMaxWidth), (int) (mDirtyRect.top - mMaxWidth),
                (int) (mDirtyRect.right + mMaxWidth), (int) (mDirtyRect.bottom + mMaxWidth));
        return PDFView.isScale;

    }

    /**
     * The bitmap is drawn only while ReaderView.mScaling or ReaderView.isScrollFinished is set,
     * once for each flag that is true. bringToFront keeps the pad above its sibling views on every
     * draw.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        if(ReaderView.mScaling){
            if(mSignatureBitmap!=null){
                Log.e("canvas1111111",canvas.getWidth()+"++++"+mSignatureBitmap.getWidth());
                Matrix m = new Matrix();
                m.setScale(PageView.wscale, PageView.wscale); // 图的缩放
                canvas.drawBitmap(mSignatureBitmap, m, null);
            }
        }
        if(ReaderView.isScrollFinished) {
            if (mSignatureBitmap != null) {
                Log.e("save2222222222",mSignatureBitmap.getWidth()+"++"+canvas.getWidth());
                Matrix m = new Matrix();
                m.setScale(PageView.wscale, PageView.wscale); // 图的缩放
                canvas.drawBitmap(mSignatureBitmap, m, null);

            }
        }
        bringToFront();
        super.onDraw(canvas);
    }

    public void setOnSignedListener(OnSignedListener listener) {
        mOnSignedListener = listener;
    }

    /**
     * False from the first completed stroke until clear() is called.
     */
    public boolean isEmpty() {
        return mIsEmpty;
    }

    /**
     * Returns the live bitmap that strokes keep drawing into, created at view size on first use,
     * so the view must already have a non-zero size.
     */
    public Bitmap getTransparentSignatureBitmap() {
        ensureSignatureBitmap();
        return mSignatureBitmap;
    }

    /**
     * Replaces the padded stroke box with the exact ink bounds from GetImageBounds. It returns
     * null when no stroke has set mTrimRect, or when the ink is under 5 px in both directions (a
     * 3x4 dot). Otherwise it returns a crop of that size.
     */
    public Bitmap checkTransparentSignatureBitmap(){
        ensureSignatureBitmap();
        synchronized (mSignatureBitmap) {
            int[] rect = GetImageBounds(mSignatureBitmap);
            if (mTrimRect != null) {
                mTrimRect.left = rect[0];
                mTrimRect.right = rect[2];
                mTrimRect.top = rect[1];
                mTrimRect.bottom = rect[3];
                Log.e("createBitmap::::::", "++" + mTrimRect.left + "++" + mTrimRect.top + "++" + mTrimRect.right + "++" + mTrimRect.bottom);
                int w = mTrimRect.right - mTrimRect.left;
                int h = mTrimRect.bottom - mTrimRect.top;
                if(w<5&&h<5){//当签名为点的时候控制签名的生成
                    return null;
                }
                    Log.e("createBitmap::::::", "++" + mTrimRect.left + "++" + mTrimRect.top + "++" + mTrimRect.right + "++" + mTrimRect.bottom);
                return Bitmap.createBitmap(mSignatureBitmap, mTrimRect.left, mTrimRect.top, w, h);
            } else {
                return null;
            }
        }
    }

    /**
     * Grows each side of mTrimRect outward by mMaxWidth until its edge column or row has no opaque
     * pixel, then crops. For example, with mMaxWidth 7 and ink in column 40, the left edge moves
     * to 33, and the scan of that column starts again. It returns null with no stroke, a
     * zero-width box, or a result narrower or shorter than mMaxWidth.
     */
    public Bitmap getTransparentSignatureBitmap(boolean trimBlankSpace) {
        if (!trimBlankSpace) {
            return getTransparentSignatureBitmap();
        }
        ensureSignatureBitmap();
        int height = mSignatureBitmap.getHeight();
        int width = mSignatureBitmap.getWidth();
        Log.e("imgHeight||||||",height+"++"+width+"+"+mTrimRect);
        if(mTrimRect == null||(mTrimRect.right==mTrimRect.left)){
            return null;
        }
        int xMin = 0;
        int xMax = 0;
        int yMin = 0;
        int yMax = 0;

        // Despite its name, x walks the rows of the left column; y in the next loop walks the
        // columns of the top row.
        if(mTrimRect.left<0){
            mTrimRect.left = 0;
        }else {
            for (int x = 0; x < height; x++) {
                int tempX = mTrimRect.left;
                if (mSignatureBitmap.getPixel(tempX, x) != Color.TRANSPARENT) {
                    mTrimRect.left = mTrimRect.left - mMaxWidth;
                    if(mTrimRect.left<0){
                        break;
                    }
                    x = 0;
                    continue;
                }
            }
        }

        if(mTrimRect.top<0){
            mTrimRect.top = 0;
        }else {
            for (int y = 0; y < width; y++) {
                if (mSignatureBitmap.getPixel(y, mTrimRect.top) != Color.TRANSPARENT) {
                    mTrimRect.top = mTrimRect.top - mMaxWidth;
                    if(mTrimRect.top<0){
                        break;
                    }
                    y=0;
                    continue;
                }
            }
        }

        if(mTrimRect.right>=getWidth()){
            mTrimRect.right = getWidth()-1;
        }else {
            for (int x = 0; x < height; x++) {
                int tempX = mTrimRect.right;
                if (mSignatureBitmap.getPixel(tempX, x) != Color.TRANSPARENT) {
                    mTrimRect.right = mTrimRect.right + mMaxWidth;
                    if(mTrimRect.right>getWidth()-1){
                        break;
                    }
                    x = 0;
                    continue;
                }
            }
        }

        if(mTrimRect.bottom>=getHeight()){
            mTrimRect.bottom = getHeight()-1;
        }else {
            for (int y = 0; y < width; y++) {
                if (mSignatureBitmap.getPixel(y, mTrimRect.bottom) != Color.TRANSPARENT) {
                    mTrimRect.bottom = mTrimRect.bottom + mMaxWidth;
                    if(mTrimRect.bottom>getHeight()-1){
                        break;
                    }
                    y=0;
                    continue;
                }
            }
        }
        xMin = mTrimRect.left;
        xMax = mTrimRect.right;
        yMin= mTrimRect.top;
        yMax = mTrimRect.bottom;

        // An edge pushed below zero by the loops becomes 1, while an edge that started below zero
        // was set to 0 above and stays 0.
        if(xMin<0) xMin=1;
        if(yMin<0) yMin=1;
        if(xMax>getWidth()) xMax=getWidth()-1;
        if(yMax>getHeight()) yMax=getHeight()-1;
        int w = xMax-xMin;
        int h = yMax - yMin;
       if(w<mMaxWidth||h<mMaxWidth){
           return null;
       }
        // Writes the final bounds back, so getBitmapLoc then centres on the trimmed area.
        mTrimRect.top = yMin;
        mTrimRect.bottom = yMax;
        mTrimRect.left = xMin;
        mTrimRect.right = xMax;
        return Bitmap.createBitmap(mSignatureBitmap, xMin, yMin, w, h);
    }


    /**
     * The first point makes a box of mMaxWidth on each side, without clamping. Later points only
     * grow it, clamped at 0 and at getRight()-1 or getBottom()-1. With mMaxWidth 7, point (10,20)
     * gives (3,13,17,27), and a next point at x 2 gives l = -5, so left becomes 0.
     */
    private void extendRect(TimedPoint point) {
        if (mTrimRect == null) {
            mTrimRect = new Rect((int) point.x - mMaxWidth, (int) point.y - mMaxWidth,
                    (int) point.x + mMaxWidth, (int) point.y + mMaxWidth);
        }

        int l = (int) (point.x - mMaxWidth);
        if (mTrimRect.left > l) {
            mTrimRect.left = (l <= 0) ? 0 : l;
        }
        int r = (int) (point.x + mMaxWidth);
        if (mTrimRect.right < r) {
            mTrimRect.right = (r >= getRight()) ? getRight() - 1 : r;
        }
        int t = (int) (point.y - mMaxWidth);
        if (mTrimRect.top > t) {
            mTrimRect.top = (t <= 0) ? 0 : t;
        }
        int b = (int) (point.y + mMaxWidth);
        if (mTrimRect.bottom < b) {
            mTrimRect.bottom = (b >= getBottom()) ? getBottom() - 1 : b;
        }
    }

    /**
     * When the third point arrives, the first is repeated, so the window becomes p0,p0,p1,p2 and
     * the segment p0 to p1 is drawn. Each later point draws the segment between the two middle
     * points, then the oldest point is dropped so the window holds three again.
     */
    private void addPoint(TimedPoint newPoint) {
        extendRect(newPoint);

        mPoints.add(newPoint);
        if (mPoints.size() > 2) {
            if (mPoints.size() == 3) mPoints.add(0, mPoints.get(0));

            ControlTimedPoints tmp = calculateCurveControlPoints(mPoints.get(0), mPoints.get(1), mPoints.get(2));
            TimedPoint c2 = tmp.c2;
            tmp = calculateCurveControlPoints(mPoints.get(1), mPoints.get(2), mPoints.get(3));
            TimedPoint c3 = tmp.c1;
            //开始点，前方趋势的点，
            Bezier curve = new Bezier(mPoints.get(1), c2, c3, mPoints.get(2));

            TimedPoint startPoint = curve.startPoint;
            TimedPoint endPoint = curve.endPoint; 

            float velocity = endPoint.velocityFrom(startPoint);
            // A NaN velocity is treated as 0, so it neither poisons the filter nor the width.
            velocity = Float.isNaN(velocity) ? 0.0f : velocity;

            // With weight 0.9, a new velocity of 2 and a last velocity of 1 give 0.9*2 + 0.1*1 =
            // 1.9.
            velocity = mVelocityFilterWeight * velocity
                    + (1 - mVelocityFilterWeight) * mLastVelocity;

            float newWidth = strokeWidth(velocity);

            addBezier(curve, mLastWidth, newWidth);

            mLastVelocity = velocity;
            mLastWidth = newWidth;

            mPoints.remove(0);
        }
    }

    /**
     * Draws about one dot per unit of curve.length(). t runs from 0 up to just under 1, and a
     * curve shorter than 1 draws nothing.
     */
    private void addBezier(Bezier curve, float startWidth, float endWidth) {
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

            // Cubic Bezier in Bernstein form: u^3 start + 3u^2t control1 + 3ut^2 control2 + t^3
            // end.
            float x = uuu * curve.startPoint.x;
            x += 3 * uu * t * curve.control1.x;
            x += 3 * u * tt * curve.control2.x;
            x += ttt * curve.endPoint.x;

            float y = uuu * curve.startPoint.y;
            y += 3 * uu * t * curve.control1.y;
            y += 3 * u * tt * curve.control2.y;
            y += ttt * curve.endPoint.y;

            // The width follows t cubed, so it stays near the start width for most of the curve.
            // At t 0.5, only one eighth of the change has happened.
            float width = startWidth + ttt * widthDelta;
            // Divided by wscale because the bitmap is drawn enlarged by wscale, which keeps the
            // width seen on screen as computed.
            mPaint.setStrokeWidth(width/PageView.wscale);

            if(mSignatureBitmapCanvas!=null){
                mSignatureBitmapCanvas.drawPoint(x, y, mPaint);
            }
            expandDirtyRect(x, y);

        }

        mPaint.setStrokeWidth(originalWidth);

    }

    /**
     * Takes the midpoints m1 and m2 of the two legs and splits m1 to m2 by the ratio of the leg
     * lengths. It then shifts both midpoints so that split point lands on s2. For s1 (0,0), s2
     * (10,0) and s3 (10,10): k 0.5, cm (7.5,2.5), shift (2.5,-2.5), controls (7.5,-2.5) and
     * (12.5,2.5).
     */
    private ControlTimedPoints calculateCurveControlPoints(TimedPoint s1, TimedPoint s2, TimedPoint s3) {
        float dx1 = s1.x - s2.x;
        float dy1 = s1.y - s2.y;
        float dx2 = s2.x - s3.x;
        float dy2 = s2.y - s3.y;

        TimedPoint m1 = new TimedPoint((s1.x + s2.x) / 2.0f, (s1.y + s2.y) / 2.0f);
        TimedPoint m2 = new TimedPoint((s2.x + s3.x) / 2.0f, (s2.y + s3.y) / 2.0f);

        float l1 = (float) Math.sqrt(dx1 * dx1 + dy1 * dy1);
        float l2 = (float) Math.sqrt(dx2 * dx2 + dy2 * dy2);

        float dxm = (m1.x - m2.x);
        float dym = (m1.y - m2.y);

        float k = l2 / (l1 + l2);

        TimedPoint cm = new TimedPoint(m2.x + dxm * k, m2.y + dym * k);

        float tx = s2.x - cm.x;
        float ty = s2.y - cm.y;

        return new ControlTimedPoints(new TimedPoint(m1.x + tx, m1.y + ty), new TimedPoint(m2.x + tx, m2.y + ty));
    }

    /**
     * Faster strokes draw thinner lines, never below mMinWidth. With max 7 and min 3: velocity 0
     * gives 7, velocity 1 gives 3.5, and velocity 3 gives 1.75, raised to 3.
     */
    private float strokeWidth(float velocity) {
        return Math.max(mMaxWidth / (velocity + 1), mMinWidth);
    }

    /**
     * else-if is enough per axis because after resetDirtyRect, left is at most right and top at
     * most bottom.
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

    private boolean mIsEmpty;

    /**
     * Notifies on every call, even when the value is unchanged.
     */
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
     * Creates the bitmap lazily at the current view size. After an OutOfMemoryError it asks for
     * garbage collection and tries once more; a second failure is thrown to the caller.
     */
    private void ensureSignatureBitmap() {
        if (mSignatureBitmap == null) {
            try {
                mSignatureBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
                mSignatureBitmapCanvas = new Canvas(mSignatureBitmap);
            }catch (OutOfMemoryError error){
                if (mSignatureBitmap != null) {
                    mSignatureBitmap.recycle();
                    mSignatureBitmap = null;
                }
                error.printStackTrace();
                System.gc();
                mSignatureBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
                mSignatureBitmapCanvas = new Canvas(mSignatureBitmap);
            }
        }
    }

    /**
     * Uses the screen's physical horizontal dpi over the 160 dpi baseline instead of the logical
     * density. For example, 3dp at xdpi 320 gives round(6.0) = 6 px.
     */
    private int convertDpToPx(float dp) {
        return Math.round(dp * (getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Integer centre of the ink box, for example left 40 and right 120 give x 80. Returns null
     * before any stroke.
     */
    public PointF getBitmapLoc() {
        if (mTrimRect == null) {
            return null;
        }
        Log.e("222222222",""+(mTrimRect.right+mTrimRect.left)/2+(mTrimRect.top+mTrimRect.bottom)/2+
                "++"+PageView.templeftoff+"sss"+PageView.temptopoff+"++"+PageView.scale);
        return new PointF((mTrimRect.right+mTrimRect.left)/2,(mTrimRect.top+mTrimRect.bottom)/2);
    }



    /**
     * Rebuilds the signature from the ink-only layer each time, so a second print replaces the
     * first instead of stacking on it. The earlier mSignatureBitmap is not recycled here.
     */
    private void draw(FingerPrint fp) {
        Log.i("gpf++++", "特征值：" + fp.getFpVal() + "质量：" + fp.getQuality() + "图片：" + fp.getFpImg());
        // Requires that case 2 has stored the finger-less bitmap. Without a stroke getBitmapLoc
        // returns null and the print is not placed.
        mSignatureBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
        mSignatureBitmapCanvas = new Canvas(mSignatureBitmap);
        mSignatureBitmapCanvas.drawBitmap(mSignatureBitmapWithOutFinger, 0, 0,null);
        Bitmap before = fp.getFpImg();
        Matrix mz = new Matrix();
        // A 500x400 print becomes 200x160 before it is placed.
        mz.postScale(0.4f, 0.4f); //长和宽放大缩小的比例
        int width = before.getWidth();
        int height = before.getHeight();
        Bitmap fpBitmap = Bitmap.createBitmap(before, 0, 0, width, height, mz, true);
        int w = fpBitmap.getWidth();
        int h = fpBitmap.getHeight();
        int[] pixarr = new int[w*h];
        fpBitmap.getPixels(pixarr, 0, w, 0, 0, w, h);
        int i=0;
        int alpha;
        int gray;
        // dark fingerprint pixels become opaque, light ones transparent
        for (; i != pixarr.length; ++i) {
            // The subtraction binds before the mask, so gray is 255 minus the blue byte. Gray
            // becomes the alpha channel, red is forced to 255, and green and blue become 255 minus
            // gray. Blue 0x20 gives gray 223, so the pixel is 0xDFFF2020.
            gray  = 255-pixarr[i]&0xFF;
            alpha = (255-gray);
            pixarr[i] = alpha|(((gray)<<24)|0x00ff0000|((alpha)<<8));
        }
        Bitmap bitmap = Bitmap.createBitmap(pixarr, w, h, Bitmap.Config.ARGB_4444);
        fpBitmap.recycle();
        PointF locfinger = getBitmapLoc();
        if (locfinger != null)
            mSignatureBitmapCanvas.drawBitmap(bitmap,locfinger.x - bitmap.getWidth() /2, locfinger.y - bitmap.getHeight() / 2,null);
        bitmap.recycle();
        invalidate((int) (mDirtyRect.left - mMaxWidth),
                (int) (mDirtyRect.top - mMaxWidth),
                (int) (mDirtyRect.right + mMaxWidth),
                (int) (mDirtyRect.bottom + mMaxWidth));



    }

    private class DrawPath{
        public Path path;
        public Paint paint;
    }

    /**
     * The helper is only stored and returned; nothing in this view calls it.
     */
    public FingerprintHelper getFpHelper() {
        return fpHelper;
    }

    public void setFpHelper(FingerprintHelper fpHelper) {
        this.fpHelper = fpHelper;
    }
    /**
     * Message 0 only logs its text through here.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void speaker(String text) {
        Log.i("gpf+++++++++", text);

    }

    public boolean isFingerFlag() {
        return isExists;
    }

    public Bitmap getmSignatureBitmapWithOutFinger() {
        return this.mSignatureBitmapWithOutFinger;
    }

    /**
     * draw() reads whatever layer is set here as its base, so a caller can supply its own ink-only
     * bitmap instead of sending message 2.
     */
    public void setmSignatureBitmapWithOutFinger(Bitmap bitmap) {
        this.mSignatureBitmapWithOutFinger = bitmap;
    }

}
