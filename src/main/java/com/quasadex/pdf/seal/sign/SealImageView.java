/*
 * Shows a seal image as a movable overlay on a page: white pixels are made transparent, and the
 * image is drawn inside a dashed frame with a corner drag icon and two button icons (SignOk and
 * SignCan). Callers load the image, then call setImageSize, which loads the icons and sizes the
 * layout, and only then setPosition and setSreenRegion, because those read the sizes and onDraw
 * reads the bitmap. Touches move the view with layout() and pinch-zoom it through setScale. On
 * release, the view snaps back inside the screen with a short slide. Four corner points, kept in
 * step by setPosition, dragging, scaling and the snap-back, together with the isBottom flag chosen
 * while drawing, decide whether a tap hits a button. Taps reach the registered listener through a
 * Handler message.
 */
package com.quasadex.pdf.seal.sign;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.artifex.mupdf.PageView;
import com.artifex.mupdf.R;
import com.quasadex.pdf.seal.PDFApplication;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 移动ImageView
 */
public class SealImageView  extends ImageView {
    public final int MIN_CLICK_DISTANCE = 10;
    private Rect mDestRect;
    /**
     * Dashed stroke for the frame; it is created in setImageSize, so onDraw needs that call to
     * have run first.
     */
    private Paint mPaint;
    private Rect mSrcRect;

    /**
     * Gesture state: DOWN sets DRAG, a second finger far enough away sets ZOOM when zoom is
     * enabled, and UP or POINTER_UP resets it to NONE; MOVE acts only in DRAG or ZOOM.
     */
    private int mEventMode = NONE;
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * These two are passed to setScale as the direction of a zoom step; they are never stored in
     * mEventMode.
     */
    static final int BIGGER = 3;
    static final int SMALLER = 4;

    /**
     * Screen size from setSreenRegion; while both are 0 dragInsideScreen does nothing, and onDraw
     * compares the view's bottom edge with mScreenH.
     */
    private int mScreenW,mScreenH;

    private TranslateAnimation transAnimation;
    private Canvas tempcanvas;
    private Rect rect;

    private Drawable controlDrawable;
    private Drawable SignOk ;
    private Drawable SignCan ;

    /**
     * Finger distance at the last applied zoom step; MOVE compares the current distance against
     * it.
     */
    private float mPointerLenBefore;
    private float mPointerLenAfter;
    /**
     * Fraction of the current width and height that each side moves per zoom step.
     */
    private float mZoomScale = 0.01f;

    /**
     * Size the seal bitmap is scaled to when drawn; the frame follows it and setScale changes it.
     */
    public int mImageWidth, mImageHeight;

    private boolean mIsZoomEnable = false;
    /**
     * Corners read by tapOnSign and tapOnCancle; setPosition, dragging, setScale and the snap-back
     * each rewrite them, so a tap is tested against wherever the view last moved.
     */
    private Point LTpoint = new Point();
    private Point RTpoint = new Point();
    private Point LBpoint = new Point();
    private Point RBpoint = new Point();
    /**
     * Intrinsic size of the drag icon, fixed in setImageSize.
     */
    public int mDrawableWidth, mDrawableHeight;
    /**
     * Intrinsic size of the SignOk icon; both button boxes and both hit areas use it.
     */
    public int mSignWidth, mSignHeight;
    /**
     * mDragStart is the raw touch point minus the view's left/top at DOWN, so a later raw point
     * minus it gives the new left/top; mDragStop holds the last raw touch point.
     */
    private int mDragStartX, mDragStartY, mDragStopX, mDragStopY;

    /**
     * View-local coordinates at DOWN and UP; UP treats a movement under 10 px on both axes as a
     * tap.
     */
    int mClickDownX = 0;
    int mClickDownY = 0;
    int mClickTempX = 0;
    int mClickTempY = 0;
    int tempX = 0;
    int tempY = 0;

    /**
     * Seal with white made transparent, set by loadImage; onDraw reads its size, so an image must
     * be loaded before the first draw.
     */
    Bitmap bitmap=null;
    Bitmap canbitmap=null;

    private Path mPath = new Path();

    private OntapSignCancleListener ontapSignCancleListener = null;
    private MotionEvent ClickEvent = null;
    /**
     * Set in onDraw: true when the buttons sit below the frame, false when they sit above; the hit
     * tests pick their vertical band from it.
     */
    private  boolean isBottom = true;

    /**
     * Runs the tap hit tests after the current touch event has finished dispatching; the
     * no-argument Handler binds to the looper of the thread that builds the view.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ClickEvent = (MotionEvent) msg.obj;
            if (ontapSignCancleListener != null) {
                // The two x ranges touch only at the centre, which both tests exclude, so at most
                // one callback fires per tap.
                if (tapOnSign(ClickEvent)) {
                    ontapSignCancleListener.tapOnSign();
                }
                if (tapOnCancle(ClickEvent)) {
                    ontapSignCancleListener.tapOnCanle();
                }
            }
        }
    };

    /**
     * Stores the screen size used by dragInsideScreen and onDraw; until it is set, the snap-back
     * is skipped.
     */
    public void setSreenRegion(int screenW, int screenH) {
        this.mScreenW = screenW;
        this.mScreenH = screenH;
    }

    /**
     * Pinch zoom works only when enabled; otherwise POINTER_DOWN never enters ZOOM.
     */
    public void setZoomEnable(boolean isZoomEnable) {
        mIsZoomEnable = isZoomEnable;
    }

    public SealImageView(Context context) {
		super(context);
	}
    public SealImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    /**
     * Decodes data and turns every fully opaque pure-white pixel fully transparent, so a white
     * seal background vanishes; near-white pixels are kept. The bytes must decode to an image,
     * because BitmapFactory returns null otherwise and getWidth is called on the result. The copy
     * is ARGB_4444, which keeps an alpha channel at 4 bits per component.
     */
    public boolean loadImage(byte[] data){

        Bitmap temp = BitmapFactory.decodeByteArray(data, 0, data.length);
        int imageW, imageH;
        Bitmap bitmapOrg = temp;
        imageW = bitmapOrg.getWidth();
        imageH = bitmapOrg.getHeight();

        int i, rgb;
        // One int per pixel, row by row; for example, a 500 x 400 image needs 200000 entries.
        int[] pixels = new int[imageW * imageH];
        bitmapOrg.getPixels(pixels, 0, imageW, 0, 0, imageW, imageH);
        for (i = 0; i < pixels.length; i++) {
            rgb = pixels[i];
            if (rgb == 0xFFFFFFFF) {
                pixels[i] = 0x00000000;
            }
        }
        bitmap = Bitmap.createBitmap(pixels, imageW, imageH, Bitmap.Config.ARGB_4444);
        return true;
    }

    /**
     * Same white-to-transparent copy as the byte version, starting from an existing bitmap;
     * bitmapOrg is only read, and the result replaces bitmap.
     */
    public boolean loadImage(Bitmap bitmapOrg){

        int imageW, imageH;

        imageW = bitmapOrg.getWidth();
        imageH = bitmapOrg.getHeight();

        int i, rgb;
        int[] pixels = new int[imageW * imageH];
        bitmapOrg.getPixels(pixels, 0, imageW, 0, 0, imageW, imageH);
        for (i = 0; i < pixels.length; i++) {
            rgb = pixels[i];
            if (rgb == 0xFFFFFFFF) {
                pixels[i] = 0x00000000;
            }
        }
        bitmap = Bitmap.createBitmap(pixels, imageW, imageH, Bitmap.Config.ARGB_4444);
        return true;
    }

    /**
     * Sets the seal's drawn size, prepares the frame paint and the three icons, and resizes the
     * layout to hold the frame plus one button row above and one below. The view must already have
     * layout params, since they are read and changed here.
     */
    public void setImageSize(int width, int height) {
        mImageWidth = width;
        mImageHeight = height;


        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        //设置画笔颜色
        mPaint.setColor(getResources().getColor(R.color.green));
        //设置线宽
        mPaint.setStrokeWidth(3f);
        //设置画笔的效果 ，为虚线效果
        mPaint.setPathEffect(new DashPathEffect(new float[] { 5, 5, 5, 5 },0));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Icons load only once, so a second call only recomputes the sizes and the layout.
        if (controlDrawable == null) {
            controlDrawable = getContext().getResources().getDrawable(R.drawable.icon_drag_move);
        }

        if (SignOk == null) {
            SignOk = getContext().getResources().getDrawable(R.drawable.icon_sign_ok);
        }
        if (SignCan == null) {

            SignCan = getContext().getResources().getDrawable(R.drawable.icon_sign_can);
        }

        mDrawableWidth = controlDrawable.getIntrinsicWidth();
        mDrawableHeight = controlDrawable.getIntrinsicHeight();

        mSignWidth = SignOk.getIntrinsicWidth();
        mSignHeight = SignOk.getIntrinsicHeight();

        ViewGroup.LayoutParams lp = getLayoutParams();
        // Height is the image plus two button rows, each mSignHeight tall with 10 px of spacing.
        // Example: image 60 and icon 40 give 60 + 80 + 20 = 160.
        lp.height = mImageHeight+mSignHeight*2+20;
        // Width is either two buttons side by side with a 10 px gap, or the image with half a drag
        // icon on each side. Example: image 100 and icons 40 and 30 give 40 + 5 - 50 = -5, which
        // is not above 15, so the width is 130; an image of 40 gives 25, so the width is 90.
        // onDraw repeats this test, so both places must change together.
        if(mSignWidth+5-mImageWidth/2>mDrawableWidth/2){
            lp.width =mSignWidth*2+10;
        }else{
            lp.width = mImageWidth+mDrawableWidth;
        }
        Log.e("signOk",mImageHeight+"+"+mImageWidth+"+"+mSignWidth+"+"+mSignHeight+"+"+lp.height+"+"+lp.width);
        setLayoutParams(lp);


    }

    /**
     * Places the view from a point: the left margin subtracts the larger of half the image and one
     * button width, and the top margin subtracts half the image plus one button row. The parent
     * must be a FrameLayout, because the params are cast. Example: pos (300, 400) with image 100 x
     * 60 and icon 40 gives left 250 and top 330.
     */
    public void setPosition(PointF pos) {
        int x = (int) pos.x;
        int y = (int) pos.y;

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.leftMargin = x - getMaxValue(mImageWidth/2,mSignWidth);
        lp.topMargin = y -(mImageHeight / 2+mSignHeight);
        // Corners come from getWidth and getHeight, the size from the last layout pass rather than
        // from the params just set; the vertical ones are shifted by 120.
        LTpoint.x = x - getWidth() / 2;
        LTpoint.y = y - getHeight() / 2+120;
        RTpoint.x = x + getWidth() / 2;
        RTpoint.y = y - getHeight() / 2 + 120;
        LBpoint.x = x - getWidth() / 2;
        LBpoint.y = y + getHeight() / 2 + 120;
        RBpoint.x = x + getWidth() / 2;
        RBpoint.y = y + getHeight() / 2 + 120;
        setLayoutParams(lp);
        invalidate();
    }

    /**
     * Returns the largest argument by sorting a list view of the varargs array, which also
     * reorders that array. It needs at least one non-null argument: an empty call reaches get(-1),
     * and a null fails in the sort.
     */
    public int getMaxValue(Integer... args) {
        List<Integer> arrayList = Arrays.asList(args);
        Collections.sort(arrayList);
        return arrayList.get(arrayList.size() - 1);
    }

    /**
     * Smallest argument by the same sort; the same non-empty, non-null rule applies.
     */
    public int getMinValue(Integer... args) {
        List<Integer> arrayList = Arrays.asList(args);
        Collections.sort(arrayList);
        return arrayList.get(0);
    }

    /**
     * Returning true for every event, DOWN included, keeps the whole gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // 手指压下屏幕
            case MotionEvent.ACTION_DOWN:
                mEventMode = DRAG;

                // Local coordinates, compared at UP to tell a tap from a drag.
                mClickDownX = (int) event.getX();
                mClickDownY = (int) event.getY();

                //记录触摸点坐标
                mDragStopX = (int) event.getRawX();
                mDragStopY = (int) event.getRawY();
                // Example: a raw x of 500 with left 320 gives 180, so a later raw x of 520 puts
                // left at 340.
                mDragStartX = mDragStopX - getLeft();
                mDragStartY = mDragStopY - getTop();

                //触摸点的个数
                if (event.getPointerCount() == 2 && true == mIsZoomEnable) {
                    mPointerLenBefore = getPointerSpacing(event);
                }
                break;

            // 手指在屏幕上移动，改事件会被不断触发
            case MotionEvent.ACTION_MOVE:

                if (mEventMode == DRAG) {
                    // Moves the view only when the new position is within 200 px of the current
                    // left and top. A larger jump, such as one caused by a stale start point, is
                    // ignored for that event; the touch point is still recorded below, so the view
                    // follows again once the finger is back within reach.
                    if (Math.abs(mDragStopX - mDragStartX - getLeft())<200 && Math.abs(mDragStopY - mDragStartY - getTop())<200) {
                        // The new position uses the touch point stored by the previous event,
                        // which is updated just below, so the view trails the finger by one event.
                        layout(
                                mDragStopX - mDragStartX,
                                mDragStopY - mDragStartY,
                                mDragStopX + getWidth() - mDragStartX,
                                mDragStopY - mDragStartY + getHeight());

                        // Corners take the same left, top, right and bottom that were passed to
                        // layout, in parent coordinates.
                        LTpoint.x = mDragStopX - mDragStartX;
                        LTpoint.y = mDragStopY - mDragStartY;
                        RTpoint.x = mDragStopX + getWidth() - mDragStartX;
                        RTpoint.y = mDragStopY - mDragStartY;
                        LBpoint.x = mDragStopX - mDragStartX;
                        LBpoint.y = mDragStopY - mDragStartY + getHeight();
                        RBpoint.x = mDragStopX + getWidth() - mDragStartX;
                        RBpoint.y = mDragStopY - mDragStartY + getHeight();
                    }
                    //记录触摸点坐标
                    mDragStopX = (int) event.getRawX();
                    mDragStopY = (int) event.getRawY();
                    invalidate();
                }
               else if (mEventMode == ZOOM) {
                    // A spacing of 10 px or less is skipped, so fingers almost on top of each
                    // other do not zoom.
                    if(getPointerSpacing(event)>10){
                        mPointerLenAfter = getPointerSpacing(event);
                        //通过两个手指开始距离和结束距离，来给图片缩放比例，越大，放的越多，缩的越少
                        float f = mPointerLenAfter - mPointerLenBefore;
                        if (f != 0) {
                            // Changes of 5 px or less keep the old baseline, so a slow pinch adds
                            // up until it passes 5. Example: with baseline 100, 104 does nothing,
                            // while 107 grows one step and 107 becomes the new baseline.
                            if (Math.abs(f) > 5f) {
                                if (f > 0) {
                                    setScale(mZoomScale, BIGGER);
                                } else {
                                    setScale(mZoomScale, SMALLER);
                                }
                                mPointerLenBefore = mPointerLenAfter;
                            }
                        }

                    }

                }
                break;

            //当屏幕上已经有一个点被按住，此时再按下其他点时触发
            case MotionEvent.ACTION_POINTER_DOWN:
                Log.e("ddd",getPointerSpacing(event)+"++"+mIsZoomEnable);

                // Zoom starts only with two fingers more than 10 px apart and zoom enabled;
                // otherwise the mode stays DRAG, and the view keeps following the first finger.
                if (getPointerSpacing(event)> 10f&& true == mIsZoomEnable) {
                    Log.e("fffff",getPointerSpacing(event)+"");
                    mEventMode = ZOOM;
                    mPointerLenBefore = getPointerSpacing(event);
                }
                break;

            //手指离开屏幕
            case MotionEvent.ACTION_UP:
                mEventMode = NONE;

                mClickTempX = (int) event.getX();
                mClickTempY = (int) event.getY();
                // A movement under 10 px on each axis between DOWN and UP is treated as a tap.
                if(Math.abs(mClickTempX - mClickDownX) < 10 && Math.abs(mClickTempY - mClickDownY)  < 10) {
                    Log.e("event", ""+event);
                    //单击
                    Message msg = Message.obtain();
                    msg.what = 0;
                    // The event is copied because the framework recycles the original after
                    // dispatch, while the handler reads it later.
                    msg.obj  = MotionEvent.obtain(event);
                    handler.sendMessage(msg);
                }

                // This runs after the message is queued but before it is handled, so the hit tests
                // see the corner points after any snap-back.
                dragInsideScreen();
                break;
            //当有非主要的手指抬起时。（说白了就是 多个手指的情况下抬起非主要的手指）
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of two fingers ends the gesture; the remaining finger does not drag
                // until a new DOWN.
                mEventMode = NONE;
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Draws the scaled seal, a dashed frame around it, the drag icon on a right-hand corner and
     * the two buttons side by side at the frame's centre. When the bottom edge is within mScreenH
     * minus PageView.temptopoff, the buttons go below the frame and the icon top-right; otherwise
     * the buttons go above and the icon bottom-right, and isBottom records which.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Log.e("canvasssss",""+canvas.getWidth()+canvas.getHeight());
        if (getBottom()<=mScreenH-PageView.temptopoff) {
            isBottom = true;
            // The seal is rescaled to mImageWidth x mImageHeight on every draw, so setScale
            // changes show on the next frame. Example: a 400 x 200 bitmap drawn at 100 x 50 uses
            // 0.25 on both axes.
            float scaleWidht = (float) mImageWidth / (float) bitmap.getWidth();
            float scaleHeight = (float) mImageHeight / (float) bitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidht, scaleHeight);
            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // Same test as the width choice in setImageSize: when the buttons are wider, the image
            // sits centred in the view, since signW + 5 - imgW/2 is half the width minus half the
            // image.
            if(mSignWidth+5-mImageWidth/2>mDrawableWidth/2){
                canvas.drawBitmap(newBitmap, mSignWidth+5- mImageWidth / 2, mSignHeight+10, null);
                rect = canvas.getClipBounds();
                Log.e("csaaaaaaaa",rect.left+"++"+rect.right+"++"+rect.bottom+"++"+rect.left);

                // Insetting the clip bounds by one button row top and bottom leaves a frame as
                // tall as the image: height 160 with icon 40 gives 160 - 2 * 50 = 60.
                // Horizontally, the frame is 5 px wider than the image on each side.
                rect.left += (mSignWidth- mImageWidth / 2);
                rect.top += (mSignHeight+10);
                rect.bottom -= mSignHeight+10;
                rect.right -= (mSignWidth- mImageWidth / 2);
                canvas.drawRect(rect, mPaint);
                if (controlDrawable != null) {
                    controlDrawable.setBounds(
                            rect.right - mDrawableWidth / 2, rect.top - mDrawableHeight / 3,
                            rect.right + mDrawableWidth / 3, rect.top + mDrawableHeight / 2);

                    controlDrawable.draw(canvas);
                }
                if (SignOk != null) {
                    // Each button is mSignWidth wide, with a 5 px gap on each side of the frame's
                    // centre, 10 px below the frame: SignOk goes to the right, SignCan to the
                    // left.
                    SignOk.setBounds(
                            (rect.left + rect.right) / 2+5, rect.bottom + 10,
                            (rect.left + rect.right) / 2 + +5 + mSignWidth, rect.bottom + 10 + mSignHeight);
                    SignOk.draw(canvas);
                }
                if (SignCan != null) {
                    SignCan.setBounds(
                            (rect.left + rect.right) / 2-5 - mSignWidth, rect.bottom + 10,
                            (rect.left + rect.right) / 2 -5, rect.bottom + 10 + mSignHeight);
                    SignCan.draw(canvas);
                }

            }else{
                // The image starts half a drag icon in, and the frame is inset by the same amount,
                // so the frame matches the image width when the icon width is even.
                canvas.drawBitmap(newBitmap, mDrawableWidth / 2, mSignHeight+10, null);
                rect = canvas.getClipBounds();
                Log.e("csaaaaaaaa",rect.left+"++"+rect.right+"++"+rect.bottom+"++"+rect.left);

                rect.left += mDrawableWidth / 2;
                rect.top += mSignHeight+10;
                rect.bottom -= mSignHeight+10;
                rect.right -= mDrawableWidth / 2;
                canvas.drawRect(rect, mPaint);
                if (controlDrawable != null) {
                    controlDrawable.setBounds(
                            rect.right - mDrawableWidth / 2, rect.top - mDrawableHeight / 3,
                            rect.right + mDrawableWidth / 3, rect.top + mDrawableHeight / 2);

                    controlDrawable.draw(canvas);
                }
                if (SignOk != null) {
                    SignOk.setBounds(
                            (rect.left + rect.right) / 2+5, rect.bottom + 10,
                            (rect.left + rect.right) / 2 + +5 + mSignWidth, rect.bottom + 10 + mSignHeight);
                    SignOk.draw(canvas);
                }
                if (SignCan != null) {
                    SignCan.setBounds(
                            (rect.left + rect.right) / 2-5 - mSignWidth, rect.bottom + 10,
                            (rect.left + rect.right) / 2 -5, rect.bottom + 10 + mSignHeight);
                    SignCan.draw(canvas);
                }
            }

        }else{
             // Here the buttons span from the top of the view down to 10 px above the frame, and
             // the drag icon moves to the bottom-right corner.
             isBottom = false;
            float scaleWidht = (float) mImageWidth / (float) bitmap.getWidth();
            float scaleHeight = (float) mImageHeight / (float) bitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidht, scaleHeight);
            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if(mSignWidth+5-mImageWidth/2>mDrawableWidth/2){
                canvas.drawBitmap(newBitmap, mSignWidth+5- mImageWidth / 2, mSignHeight+10, null);
                rect = canvas.getClipBounds();
                rect.left += mSignWidth- mImageWidth / 2;
                rect.top += mSignHeight+10;
                rect.bottom -= mSignHeight+10;
                rect.right -= mSignWidth- mImageWidth / 2;
                canvas.drawRect(rect, mPaint);
                if (controlDrawable != null) {
                    controlDrawable.setBounds(
                            rect.right - mDrawableWidth / 2, rect.bottom - mDrawableHeight / 2,
                            rect.right + mDrawableWidth / 3, rect.bottom + mDrawableHeight / 3);

                    controlDrawable.draw(canvas);
                }
                if (SignOk != null) {
                    SignOk.setBounds(
                            (rect.left + rect.right) / 2+5, rect.top - 10-mSignHeight,
                            (rect.left + rect.right) / 2 + +5 + mSignWidth,rect.top - 10);
                    SignOk.draw(canvas);
                }
                if (SignCan != null) {
                    SignCan.setBounds(
                            (rect.left + rect.right) / 2-5 - mSignWidth,rect.top - 10-mSignHeight,
                            (rect.left + rect.right) / 2 -5, rect.top - 10);
                    SignCan.draw(canvas);
                }
            }else{
                canvas.drawBitmap(newBitmap, mDrawableWidth / 2, mSignHeight+10, null);
                rect = canvas.getClipBounds();
                rect.left += mDrawableWidth / 2;
                rect.top += mSignHeight+10;
                rect.bottom -= mSignHeight+10;
                rect.right -= mDrawableWidth / 2;
                canvas.drawRect(rect, mPaint);
                if (controlDrawable != null) {
                    controlDrawable.setBounds(
                            rect.right - mDrawableWidth / 2, rect.bottom - mDrawableHeight / 2,
                            rect.right + mDrawableWidth / 3, rect.bottom + mDrawableHeight / 3);

                    controlDrawable.draw(canvas);
                }
                if (SignOk != null) {
                    SignOk.setBounds(
                            (rect.left + rect.right) / 2+5, rect.top - 10-mSignHeight,
                            (rect.left + rect.right) / 2 + +5 + mSignWidth,rect.top - 10);
                    SignOk.draw(canvas);
                }
                if (SignCan != null) {
                    SignCan.setBounds(
                            (rect.left + rect.right) / 2-5 - mSignWidth,rect.top - 10-mSignHeight,
                            (rect.left + rect.right) / 2 -5, rect.top - 10);
                    SignCan.draw(canvas);
                }
            }


        }
    }
     /* 获取两个触摸点的间距*/
    private float getPointerSpacing(MotionEvent event) {
        // Straight-line distance between pointers 0 and 1, for example 30 and 40 apart giving 50.
        // The event must hold two pointers, which ZOOM and POINTER_DOWN guarantee; the DOWN call
        // checks the count first.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Tests raw screen coordinates against the right-hand button box built from the corner points.
     * x must lie strictly between the horizontal centre and centre plus mSignWidth. y must fall
     * within one mSignHeight below the bottom corner when isBottom, or else in a band ending 80 px
     * below the top corner. Example: corners at x 200 and 400 with icon 40 pass any x from 301 to
     * 339.
     */
    public boolean tapOnSign(MotionEvent event){

        boolean result=true;
        if(isBottom) {
            Log.e("tapOnSign11111",LBpoint+"+++"+event.getRawX()+"+++"+event.getRawY() + (event.getRawX() - (LBpoint.x + RBpoint.x) / 2) + "++" +
                    (mSignWidth + (RBpoint.x + LBpoint.x) / 2 - event.getRawX()) + "++" + (LBpoint.y +mSignHeight- event.getRawY()) + "++" + (event.getRawY() - LBpoint.y));

            if (event.getRawX() > ((LBpoint.x + RBpoint.x) / 2)
                    && event.getRawX() < mSignWidth + (RBpoint.x + LBpoint.x) / 2
                    && event.getRawY() < LBpoint.y + mSignHeight
                    && event.getRawY() > LBpoint.y) {
                result = true;
            } else {

                result = false;
            }
        }else{
            Log.e("tapOnSign22222",event.getRawX() - (LBpoint.x +RBpoint.x)/2 + "++" +
                    (mSignWidth + (RBpoint.x + LBpoint.x)/2 - event.getRawX()) + "++" + (event.getRawY() - LTpoint.y + mSignHeight-80) + "++" + (LTpoint.y - event.getRawY()+80));

            if (event.getRawX() > ((LBpoint.x +RBpoint.x)/2)
                    && event.getRawX() < mSignWidth + (RBpoint.x + LBpoint.x)/2
                    && event.getRawY() > LTpoint.y - mSignHeight+80
                    && event.getRawY() < LTpoint.y+80) {
                result = true;
            } else {

                result = false;
            }
        }

        return result;
    }

    /**
     * Same test as tapOnSign for the left-hand box, from centre minus mSignWidth up to the centre
     * with both ends excluded, so a tap exactly on the centre hits neither button.
     */
    public  boolean tapOnCancle(MotionEvent event){
        boolean result=true;
        if(isBottom) {
            if (event.getRawX() > ((LBpoint.x + RBpoint.x) / 2-mSignWidth)
                    && event.getRawX() < (LBpoint.x + RBpoint.x) / 2
                    && event.getRawY() < LBpoint.y + mSignHeight
                    && event.getRawY() > LBpoint.y) {
                result = true;
            } else {

                result = false;
            }
        }else{
            if (event.getRawX() > ((LBpoint.x +RBpoint.x)/2-mSignWidth)
                    && event.getRawX() < (LBpoint.x +RBpoint.x)/2
                    && event.getRawY() > LTpoint.y - mSignHeight+80
                    && event.getRawY() < LTpoint.y+80) {
                result = true;
            } else {

                result = false;
            }
        }
        return  result;
    }

    /**
     * Pulls the view back at the end of a gesture when it has left the visible area, whose edges
     * are shifted by PageView.temptopoff and templeftoff. Each axis is checked once and corrected
     * with layout(). If either moved, the corners are refreshed and a 500 ms slide runs. The
     * isPhone branches apply the same checks and layouts and differ only in the disY start offset.
     */
    private void dragInsideScreen() {
        // 移动出屏幕外的处理
        if (mScreenW == 0 && mScreenH == 0) {  //未初始化屏幕大小
            return;
        }
        Log.e("+++++++++++++++++", PageView.temptopoff+"++++"+PageView.templeftoff+getWidth()+"+++"+mScreenW
                +"+++"+mScreenH+"++"+getHeight()+"++++"+ getLeft()+"++"+ getTop()+"++"+getBottom()+"++"+getRight());
        //判断是在手机还是平板使用
        if (PDFApplication.isPhone) {  //底部看不到签章区
            int disX = 0, disY = 0;

            // Vertical correction is tried when the view fits the height or its top is above
            // temptopoff. A top above -temptopoff is pinned there; a bottom lower than mScreenH -
            // temptopoff + mSignHeight is raised so it ends 10 px below that.
            if (getHeight() <= mScreenH-PageView.temptopoff
                    || getTop() < PageView.temptopoff) {
                if (getTop() < -PageView.temptopoff) {  //向上拖动向上滚动
                    disY = getTop() - (int) PageView.temptopoff;
                    layout(getLeft(), (int) -PageView.temptopoff, getRight(),
                            (int) -PageView.temptopoff + getHeight());
                    disY -= getTop();
                } else if (getBottom()>(mScreenH-PageView.temptopoff+mSignHeight)){ //需要增加签名等提示所占大小
                    //上面向下拖动弹回去
                    disY = getBottom()-getHeight()-mScreenH+mSignHeight/2 ;
                    Log.e("11111111111111111",PageView.temptopoff+"++++"+PageView.templeftoff+getWidth()+"+mScreenW:+"+mScreenW+"+mScreenH:+"+mScreenH
                            +"+getHeight:+"+getHeight()+"+getBottom:+"+getBottom()
                            +"+disY:+"+disY+"+..+"+((int) -PageView.temptopoff+mScreenH-getHeight()+10)+"+..+"+(mScreenH-(int) PageView.temptopoff+10));
                    layout(getLeft(),(int) -PageView.temptopoff+mScreenH-getHeight()+10+mSignHeight ,getRight(),mScreenH-(int) PageView.temptopoff+10+mSignHeight);
                }
            }

            // A view wider than the usable width is left where it is. Example: templeftoff 0,
            // screen 1080, width 300 and left 900 give a right edge of 1200, so disX = 300 - 1080
            // + 900 = 120 and the view moves to left 780.
            if (getWidth() <= mScreenW-PageView.templeftoff) {
                if (getLeft() < -PageView.templeftoff) {  //向左拖动
                    disX = getLeft() + (int) PageView.templeftoff; // 获取需要移动的距离
                    // 实际执行移动操作
                    layout((int) -PageView.templeftoff, getTop(), (int) -PageView.templeftoff
                            + getWidth(), getBottom());
                } else if (getRight() > mScreenW-PageView.templeftoff) {  //向右拖动
                    disX = getWidth() - mScreenW + (int) PageView.templeftoff + getLeft(); // 获取需要移动的距离
                    // 实际执行移动操作
                    layout((int) -PageView.templeftoff + mScreenW - getWidth(),
                            getTop(), (int) -PageView.templeftoff + mScreenW, getBottom());
                }
            }
            Log.e("disX++disY","disX:"+disX+"disY:"+disY);
            if (disX != 0 || disY != 0) {
                updateCornerPoints();
                // The animation starts displaced by disX and disY from the new place and ends on
                // it; only the drawing moves, because the layout is already final.
                transAnimation = new TranslateAnimation(disX, 0, disY, 0); // 这是移动动画
                transAnimation.setDuration(500);
                startAnimation(transAnimation); // 启动移动动画
            }
        } else { //底部能看到签章区
            int disX = 0, disY = 0;
            // Same conditions and target layouts as the phone branch; only the disY values worked
            // out below differ.
            if (getHeight() <= mScreenH-PageView.temptopoff
                    || getTop() < PageView.temptopoff) {
                if (getTop() <- PageView.temptopoff) {  //向上拖动，向上移动
                    disY = getTop() + (int) PageView.temptopoff;
                    layout(getLeft(), (int) -PageView.temptopoff, getRight(),
                            (int) -PageView.temptopoff + getHeight());
                    disY -= getTop();
                    //底部能看见签章区,底部在屏幕外
                } else if (getBottom()-mSignHeight > mScreenH - PageView.temptopoff ){ //需要增加签名等提示所占大小
                    //上面向下拖动弹回去
                    disY = getBottom()-mSignHeight-mScreenH+ (int) PageView.temptopoff-10;
                    Log.e("11111111111111111",PageView.temptopoff+"++++"+PageView.templeftoff+getWidth()+"+mScreenW:+"+mScreenW+"+mScreenH:+"+mScreenH
                            +"+getHeight:+"+getHeight()+"+getBottom:+"+getBottom()
                            +"+disY:+"+disY+"+..+"+((int) -PageView.temptopoff+mScreenH-getHeight()+10)+"+..+"+(mScreenH-(int) PageView.temptopoff+10));
                    layout(getLeft(),(int) -PageView.temptopoff+mScreenH-getHeight()+10+mSignHeight ,getRight(),mScreenH-(int) PageView.temptopoff+10+mSignHeight);

                }
            }


            if (getWidth() <= mScreenW-PageView.templeftoff) {
                if (getLeft() < -PageView.templeftoff) {  //向左拖动
                    disX = getLeft() + (int) PageView.templeftoff; // 获取需要移动的距离
                    // 实际执行移动操作
                    layout((int) -PageView.templeftoff, getTop(), (int) -PageView.templeftoff
                            + getWidth(), getBottom());
                } else if (getRight() > mScreenW-PageView.templeftoff) {   //向右拖动
                    disX = getWidth() - mScreenW + (int) PageView.templeftoff + getLeft(); // 获取需要移动的距离
                    // 实际执行移动操作
                    layout((int) -PageView.templeftoff + mScreenW - getWidth(),
                            getTop(), (int) -PageView.templeftoff + mScreenW, getBottom());
                }
            }
            Log.e("disX++disY","disX:"+disX+"disY:"+disY);
            if (disX != 0 || disY != 0) {
                updateCornerPoints();
                transAnimation = new TranslateAnimation(disX, 0, disY, 0); // 这是移动动画
                transAnimation.setDuration(500);
                startAnimation(transAnimation); // 启动移动动画
            }
        }
    }

    /**
     * Each step grows or shrinks each side by zoomScale times the current size, and the image by
     * the same amount, so the button rows and the drag icon keep the room setImageSize gave them.
     * Example: a 200 px wide view with scale 0.01 changes by 2 px per side, so the view becomes
     * 204 px wide and mImageWidth grows by 4 when growing.
     */
    private void setScale(float zoomScale, int mode) {
        // Each side moves by the truncated step, so a view under 100 px wide with scale 0.01 gets
        // a step of 0 and does not change.
        if (mode == BIGGER) {
            mImageWidth = mImageWidth + 2 * (int) (zoomScale * getWidth());
            mImageHeight = mImageHeight + 2 * (int) (zoomScale * getHeight());
            Log.e("biggggggg",mImageWidth+"++"+mImageHeight +"++"+getWidth()+"++"+getHeight());
            // setFrame sets the bounds directly, moving all four sides by the same step so the
            // centre stays put.
            setFrame(getLeft() - (int) (zoomScale * getWidth()), getTop()
                    - (int) (zoomScale * getHeight()), getRight()
                    + (int) (zoomScale * getWidth()), getBottom()
                    + (int) (zoomScale * getHeight()));

        } else if (mode == SMALLER) {
            mImageWidth = mImageWidth - 2 * (int) (zoomScale * getWidth());
            mImageHeight = mImageHeight - 2 * (int) (zoomScale * getHeight());
            Log.e("smallerrrrrr",mImageWidth+"++"+mImageHeight +"++"+getWidth()+"++"+getHeight());

            setFrame(getLeft() + (int) (zoomScale * getWidth()), getTop()
                    + (int) (zoomScale * getHeight()), getRight()
                    - (int) (zoomScale * getWidth()), getBottom()
                    - (int) (zoomScale * getHeight()));
        }
        // Keeps the hit-test corners on the new bounds.
        updateCornerPoints();

    }

    /**
     * Corners in the parent's coordinates, taken from the current bounds.
     */
    private void updateCornerPoints() {
        LTpoint.set(getLeft(), getTop());
        RTpoint.set(getRight(), getTop());
        LBpoint.set(getLeft(), getBottom());
        RBpoint.set(getRight(), getBottom());
    }

    /**
     * Registers the single listener the handler calls; a later call replaces it, and null stops
     * the callbacks.
     */
    protected void onSingleClick(OntapSignCancleListener ontapSignCancleListener) {
        this.ontapSignCancleListener = ontapSignCancleListener;
    }

    /**
     * Callbacks for a tap on the right-hand (SignOk) or left-hand (SignCan) button; the handler
     * ignores the returned booleans.
     */
    public interface OntapSignCancleListener {
        public boolean tapOnSign();
        public boolean tapOnCanle();
    }

}
