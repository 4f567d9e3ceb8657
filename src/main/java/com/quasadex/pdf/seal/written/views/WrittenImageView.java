/*
 * An image view that the user moves with one finger and resizes with two, and whose bitmap is then
 * rescaled to the size shown. A drag places the view with layout, using raw screen coordinates
 * minus the touch offset taken at press. A pinch grows or shrinks the frame by mZoomScale of its
 * size per step. Lifting the finger snaps the view back inside the region set by setSreenRegion
 * with a 500 ms slide. setImageSize and setPosition size and place it through layout params, and
 * setPosition needs a FrameLayout parent. getResult scales mPic by the shown width over
 * mImageWidth, so mPic and the image size must be set first.
 */
package com.quasadex.pdf.seal.written.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class WrittenImageView extends ImageView {

    /**
     * Offset of the touch from the view's left and top at press, kept so the view does not jump
     * under the finger.
     */
    private int mDragStartX;
    private int mDragStartY;
    /**
     * Raw screen position of the last move event, used as the target of the next layout.
     */
    private int mDragStopX;
    private int mDragStopY;
    /**
     * Gesture state: DRAG after a press, ZOOM after a second finger at least 10 px away, NONE once
     * any finger lifts.
     */
    private int mEventMode = NONE;
    static final int NONE=0;
    static final int DRAG=1;
    static final int ZOOM=2;
    /**
     * Pointer spacing at the last applied scale step; it changes only when a step is taken.
     */
    private float mPointerLenBefore;
    private float mPointerLenAfter;
    static final int BIGGER = 3;
    static final int SMALLER = 4;
    /**
     * Each zoom step moves each edge by 4% of the size, e.g. a 200 px wide view grows by 8 px per
     * side to 216.
     */
    private float mZoomScale = 0.04f;
    private boolean mIsZoomEnable = true;

    private TranslateAnimation transAnimation;
    /**
     * Screen region for the snap-back; when both values are 0 the snap-back is skipped.
     */
    private int mScreenW;
    private int mScreenH;
    public int mImageWidth;        // the width of the image;
    public int mImageHeight;    // the height of the image;

    public WrittenImageView(Context c) {
        super(c);
    }
    public WrittenImageView(Context c, AttributeSet as) {
        super(c, as);
    }
    public void setSreenRegion(int width, int height) {
        mScreenW = width;
        mScreenH = height;
    }
    public void setZoomEnable(boolean enable) {
        mIsZoomEnable = enable;
    }

    // Donot call this function unless you are 1000% confident.
    public void setImageSize(int w, int h) {
        mImageWidth = w;
        mImageHeight = h;

        // The view must already have layout params, which are resized to the image size.
        ViewGroup.LayoutParams rl = getLayoutParams();
        rl.height = mImageHeight;
        rl.width = mImageWidth;
        setLayoutParams(rl);

    }

    // x,y is the center position of your view;
    public void setPosition(Point pos) {
        int left = pos.x;
        int top = pos.y;

        // Turns the centre into a top-left corner, e.g. a 200 by 100 image at (300, 400) gets
        // margins 200 and 350.
        left -= mImageWidth/2;
        top -= mImageHeight/2;

        FrameLayout.LayoutParams rl = (FrameLayout.LayoutParams)getLayoutParams();
        rl.leftMargin = left;
        rl.topMargin = top;
        setLayoutParams(rl);
    }
    int mClickDownX = 0;
    int mClickDownY = 0;
    int mClickTempX = 0;
    int mClickTempY = 0;
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mEventMode = DRAG;
                
                mClickDownX = (int)event.getX();
                mClickDownY = (int)event.getY();
                
                mDragStopX = (int)event.getRawX();
                mDragStopY = (int)event.getRawY();
                // Offset of the press inside the view, e.g. raw x 500 with left 420 gives 80.
                mDragStartX = mDragStopX - getLeft();
                mDragStartY = mDragStopY - getTop();
                
                if(event.getPointerCount() == 2 && true ==mIsZoomEnable) {
                    mPointerLenBefore = getPointerSpacing(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                mEventMode = NONE;

                mClickTempX = (int)event.getX();
                mClickTempY = (int)event.getY();
                // A click needs both truncated coordinates at the same integer pixel as the press.
                if (Math.abs(mClickTempX - mClickDownX) < 1 && Math.abs(mClickTempY - mClickDownY) < 1) {
                    onSingleClick();
                }

                // drag to bound when out of range
                dragInsideScreen();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either of two fingers ends zoom and drag; the remaining finger moves
                // nothing until a new press.
                mEventMode = NONE;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger within 10 px of the first does not start zoom, which avoids
                // dividing a tiny spacing into steps.
                if(getPointerSpacing(event) > 10f && true ==mIsZoomEnable) {
                    mEventMode = ZOOM;
                    mPointerLenBefore = getPointerSpacing(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mEventMode == DRAG) {
                    // The view only follows when the pending move is under 88 px across and 85 px
                    // down from its current place; larger jumps are skipped, but the stop point is
                    // refreshed on every move, so the view follows again once the finger is back
                    // within reach.
                    if(
                            Math.abs(mDragStopX - mDragStartX - getLeft()) < 88 && 
                            Math.abs(mDragStopY - mDragStartY - getTop()) < 85) {
                        layout(mDragStopX - mDragStartX, 
                                mDragStopY - mDragStartY, 
                                mDragStopX+ getWidth() - mDragStartX, 
                                mDragStopY - mDragStartY + getHeight());
                    }
                    // The stop point is updated after the layout, so the view is placed at the
                    // position of the previous move event.
                    mDragStopX = (int)event.getRawX();
                    mDragStopY = (int)event.getRawY();
                } else if(mEventMode == ZOOM) {
                    if(getPointerSpacing(event) > 10f) {
                        mPointerLenAfter = getPointerSpacing(event);
                        float gapLenght = mPointerLenAfter - mPointerLenBefore;
                        // Changes of 5 px or less add up because the base spacing is kept, e.g.
                        // from 100, a spacing of 104 does nothing, while 107 scales up and becomes
                        // the new base.
                        if(gapLenght ==0) {
                            break;
                        }else if(Math.abs(gapLenght) > 5f) {
                            if(gapLenght > 0) {
                                setScale(mZoomScale, BIGGER);
                            } else {
                                setScale(mZoomScale, SMALLER);
                            }
                            mPointerLenBefore = mPointerLenAfter;
                        }
                    }
                }
                break;
        }
        // The base class still gets every event, so normal ImageView click handling keeps working.
        return super.onTouchEvent(event);
    }

    private float getPointerSpacing(MotionEvent event) {
        // Uses the first two pointers, so at least two must be down.
        float x = event.getX(0)-event.getX(1);
        float y = event.getY(0)-event.getY(1);
        return (float)Math.sqrt(x*x+y*y);
    }

    protected void onSingleClick() {

    }
    private void dragInsideScreen() {
        // The snap-back is skipped only when both sizes are 0; a region with one side set still
        // checks both directions.
        if ((mScreenW == 0)  && (mScreenH == 0)){
            return;
        }
        
        int distanceX = 0;
        int distanceY = 0;

        // A view taller than the screen with its top at or below 0 is left where it is vertically.
        if ((getHeight() > mScreenH) && (getTop() >= 0)){
            
        } else if (getTop() < 0){
            distanceY = getTop();
            layout(getLeft(), 0, getRight(), getHeight()+0);
            // After the layout the top is 0, so distanceY keeps the old top, e.g. -30, and the
            // slide starts 30 px above.
            distanceY -= getTop();
        } else if (getBottom() > mScreenH){
            // The overshoot is the old bottom minus the screen height, e.g. top 700, height 200
            // and screen 800 give 100.
            distanceY = getHeight() - mScreenH + getTop();
            layout(getLeft(), mScreenH-getHeight(), getRight(), mScreenH);
        }
        
        // Horizontal snap-back happens only when the view fits the screen width.
        if (getWidth() <= mScreenW) {
            if (getLeft() < 0){
                distanceX = getLeft();
                layout(0, getTop(), getWidth()+0, getBottom());
            } else if (getRight() > mScreenW){
                distanceX = getWidth() - mScreenW;
                distanceX = getLeft() + distanceX;
                layout(mScreenW-getWidth(), getTop(), mScreenW, getBottom());
            } 
        }
        
        if (distanceX != 0 || distanceY != 0) {
            // The view is already at its new place; animating from the old offset to 0 makes it
            // appear to slide there.
            transAnimation = new TranslateAnimation(distanceX, 0, distanceY, 0);
            transAnimation.setDuration(500);
            startAnimation(transAnimation);
        }
    }
    private void setScale(float scale, int type) {
        if (type == BIGGER) {
            setFrame(getLeft()-(int)(getWidth()*scale), 
                    getTop()-(int)(getHeight()*scale), 
                    getRight()+(int)(getWidth()*scale), 
                    getBottom()+(int)(getHeight()*scale));
        } else if (type == SMALLER) {
            // Shrinking stops once either side is 100 px or less, which keeps the view from
            // collapsing.
            if (getRight()-getLeft() > 100 && getBottom()-getTop() > 100) {
                setFrame(getLeft()+(int)(getWidth()*scale), 
                        getTop()+(int)(getHeight()*scale), 
                        getRight()-(int)(getWidth()*scale), 
                        getBottom()-(int)(getHeight()*scale));
            }
        }
    }

    float pageScale;
    Bitmap mPic;

    // Donot call it unless you are 1000% confident.
    public Bitmap getResult() {
        // compute the shrink ratio;
        float ratio = (getWidth()+0.0f)/mImageWidth;
        Matrix m = new Matrix();
        // E.g. a shown width of 150 with mImageWidth 300 gives 0.5, so a 400 by 200 picture
        // becomes 200 by 100.
        m.setScale(ratio, ratio);
        // mPic must be set before this call; it is recycled afterwards unless it is the result,
        // and cleared, so this can only run once per picture.
        Bitmap bm = Bitmap.createBitmap(mPic, 0, 0, mPic.getWidth(), mPic.getHeight(), m, true);
        // With a ratio of 1, createBitmap can hand back mPic itself, so mPic is recycled only when
        // a new bitmap came back.
        if (bm != mPic) {
            mPic.recycle();
        }
        mPic = null;
        return bm;
    }
    public Point getCenterLocation() {
        // The inverse of setPosition while the view keeps its image size.
        int x = getLeft() + getWidth()/2;
        int y = getTop() + getHeight()/2;
        return new  Point(x, y);
    }
    public void setPageScale(float scale) {
       pageScale = scale;
    }
}
