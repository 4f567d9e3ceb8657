/*
 * Shows a movable image. loadImage decodes bytes and turns pure-white pixels transparent.
 * setImageSize fixes the view size and prepares the dashed border paint and corner handle that
 * onDraw needs, and setPosition centres the view on a point through its FrameLayout margins. One
 * finger drags the view; when zoom is enabled, two fingers step its frame larger or smaller, and a
 * tap with no movement calls onSingleClick. On finger up, if setSreenRegion gave bounds, the view
 * is pushed back inside them with a short slide, and the four corner points are updated by
 * setPosition and by dragging.
 */
package com.quasadex.pdf.seal.sign;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.artifex.mupdf.R;

public class SealImageView_old1 extends ImageView {

	private Rect mSrcRect;
	private Rect mDestRect;
	public int mImageHeight;
	public int mImageWidth;
	private TranslateAnimation transAnimation; // 动画
	private int mScreenW; // 屏幕宽度
	private int mScreenH; // 屏幕高度
	private int mDrawableWidth;
	private int mDrawableHeight;
	private Paint mPaint;
	private Drawable controlDrawable;
	private Canvas tempcanvas;

	/**
	 * mEventMode takes NONE, DRAG or ZOOM; BIGGER and SMALLER are only direction flags passed to
	 * setScale.
	 */
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	static final int BIGGER = 3;
	static final int SMALLER = 4;
	private int mEventMode = NONE;

	// 控制图片的两根手指的距离
	private float mPointerLenBefore; // 初始值
	private float mPointerLenAfter; // 更新后一直变化的值
	private float mZoomScale = 0.04f; // 调节放大缩小的一个系数，调节图片大小
	private boolean mIsZoomEnable = false; // 是否允许放大

	// 四个点
	private Point LTpoint = new Point(); // 左上角的点
	private Point RTpoint = new Point(); // 右上角的点
	private Point LBpoint = new Point(); // 左下角的点
	private Point RBpoint = new Point(); // 右下角的点
	/**
	 * These are view-local touch coordinates at ACTION_DOWN and ACTION_UP; equal integer positions
	 * mark a tap.
	 */
	int mClickDownX = 0;
	int mClickDownY = 0;
	int mClickTempX = 0;
	int mClickTempY = 0; // 过去坐标

	private int mDragStartX; // 拖动开始位置X
	private int mDragStartY; // 拖动开始位置Y
	private int mDragStopX; // 拖动终止位置X
	private int mDragStopY; // 拖动终止位置Y
	int tempX = 0;
	int tempY = 0;
	Bitmap bitmap = null;
	Bitmap canbitmap = null;
	private Path mPath = new Path();;

	public SealImageView_old1(Context context) {
		super(context);
	}

	public SealImageView_old1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * These are the bounds dragInsideScreen uses when a touch ends; leaving both at 0 turns the
	 * snap-back off.
	 */
	public void setSreenRegion(int w, int h) {
		mScreenW = w;
		mScreenH = h;
	}

	public void setZoomEnable(boolean zoomEnable) {
		mIsZoomEnable = zoomEnable;
	}

	/**
	 * Decodes the bytes, rewrites the pixels and shows the result; it always returns true once it
	 * completes.
	 */
	public boolean loadImage(byte[] buffer) {
		Bitmap mbitmap = BitmapFactory.decodeByteArray(buffer, 0,
				buffer.length);

		int bitwidth = mbitmap.getWidth();
		int bithigh = mbitmap.getHeight();
		// 这两个是分别是图片的长和宽

		int[] pix = new int[bitwidth * bithigh];
		mbitmap.getPixels(pix, 0, bitwidth, 0, 0, bitwidth, bithigh);

		// 白色像素变为透明
		for (int i = 0; i < pix.length; i++) {
			// Only exact opaque white matches, since 0xFFFFFFFF is -1 as a signed int; near-white
			// edge pixels keep their colour, and 0 is fully transparent black.
			if (pix[i] == -1) {
				pix[i] = 0;
			}
		}
		Log.e("cccccc", bitwidth + "++" + bithigh);
		// ARGB_4444 keeps the new transparency but stores each channel in 4 bits.
		setImageBitmap(Bitmap.createBitmap(pix, bitwidth, bithigh,
				Bitmap.Config.ARGB_4444));
		return true;
	}

	/**
	 * Fixes the view to the given size and builds the paint and handle drawable that onDraw
	 * dereferences, so it must run before the view is first drawn; getLayoutParams must already be
	 * non-null here.
	 */
	public void setImageSize(int width, int height) {

		mImageWidth = width;
		mImageHeight = height;

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(getResources().getColor(R.color.black)); // 定义画笔的颜色
		mPaint.setStrokeWidth(3); // 以像素为单位定义画笔的宽度
		mPaint.setPathEffect(new DashPathEffect(
				new float[] { 5, 5, 5, 5 }, 0)); // 定义路径的交叉点的类型(此处为虚线)
		// setLayerType exists only from API 11, hence the guard; the view is then drawn in a
		// software layer.
		if (Build.VERSION.SDK_INT >= 11) {
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}

		// The handle is loaded once; later calls reuse the same drawable and its intrinsic size.
		if (controlDrawable == null) {
			controlDrawable = getContext().getResources().getDrawable(
					R.drawable.icon_drag_move);
		}
		mDrawableWidth = controlDrawable.getIntrinsicWidth();
		mDrawableHeight = controlDrawable.getIntrinsicHeight();

		ViewGroup.LayoutParams params = getLayoutParams();
		params.height = mImageHeight;
		params.width = mImageWidth;
		this.setLayoutParams(params);
	}

	/**
	 * Treats position as the centre: with centre (200, 150) and size 100 x 60, the margins and
	 * top-left corner become (150, 120) and the bottom-right corner (250, 180). The parent must
	 * use FrameLayout params or the cast fails.
	 */
	public void setPosition(Point position) {
		int x = position.x;
		int y = position.y;
		FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) this
				.getLayoutParams();
		params.leftMargin = x - mImageWidth / 2;
		params.topMargin = y -  mImageHeight / 2;
		LTpoint.x = x - mImageWidth / 2;
		LTpoint.y = y - mImageHeight  / 2;
		RTpoint.x = mImageWidth / 2 + x;
		RTpoint.y = y - mImageHeight  / 2;
		LBpoint.x = x - mImageWidth / 2;
		LBpoint.y = mImageHeight / 2 + y;
		RBpoint.x = x + mImageWidth  / 2;
		RBpoint.y = y + mImageHeight  / 2;

		this.setLayoutParams(params);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Masking removes the pointer index bits so that secondary-finger down and up events match
		// their cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: // 手指按下屏幕
			mEventMode = DRAG;
			mClickDownX = (int) event.getX();
			mClickDownY = (int) event.getY();

			mDragStopX = (int) event.getRawX();
			mDragStopY = (int) event.getRawY();
			// These hold the finger's offset from the view's left and top, not a start point.
			// Later moves place the left edge at raw X minus this offset, which keeps the same
			// spot of the image under the finger.
			mDragStartX = mDragStopX - getLeft();
			mDragStartY = mDragStopY - getTop();
			if (event.getPointerCount() == 2 && true == mIsZoomEnable) {
				mPointerLenBefore = getPointerSpacing(event);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN: // 当屏幕上已经有一个点被按住，此时再按下其他点时触发
			// A second finger switches to zoom only when zoom is enabled and the fingers are more
			// than 10 px apart; otherwise the gesture stays a drag.
			if (getPointerSpacing(event) > 10f && true == mIsZoomEnable) {
				mEventMode = ZOOM;
				mPointerLenBefore = getPointerSpacing(event);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mEventMode == DRAG) {// 拖拉图片
				// A move is applied only while the planned offset from the current position stays
				// under 88 px horizontally and 85 px vertically, which drops large jumps. The raw
				// position below is recorded on every move, so after a dropped jump the view
				// follows again once the finger is back within that reach.
				if (Math.abs(mDragStopX - mDragStartX - getLeft()) < 88
						&& Math.abs(mDragStopY - mDragStartY - getTop()) < 85) {
					// The layout uses the raw position stored on the previous event, so each move
					// applies the position of the event before it, and the first move repeats the
					// ACTION_DOWN position.
					layout(mDragStopX - mDragStartX, mDragStopY - mDragStartY,
							mDragStopX + getWidth() - mDragStartX, mDragStopY
									- mDragStartY + getHeight());
					// The corner points follow the new frame in parent coordinates.
					LTpoint.x = mDragStopX - mDragStartX;
					LTpoint.y = mDragStopY - mDragStartY;
					RTpoint.x = mDragStopX + getWidth() - mDragStartX;
					RTpoint.y = mDragStopY - mDragStartY;
					LBpoint.x = mDragStopX - mDragStartX;
					LBpoint.y = mDragStopY - mDragStartY + getHeight();
					RBpoint.x = mDragStopX + getWidth() - mDragStartX;
					RBpoint.y = mDragStopY - mDragStartY + getHeight();
				}
				mDragStopX = (int) event.getRawX();
				mDragStopY = (int) event.getRawY();
				invalidate();
			} else if (mEventMode == ZOOM) {
				// The fingers must stay more than 10 px apart, and the baseline moves only after a
				// step, so slow spreads add up: from 100, a reading of 103 does nothing, then 107
				// gives a gap of 7, one BIGGER step and a new baseline of 107.
				if (getPointerSpacing(event) > 10f) // 限制缩
				{
					mPointerLenAfter = getPointerSpacing(event);
					float gapPointerLen = mPointerLenAfter - mPointerLenBefore;
					if (gapPointerLen == 0) {
						break;
					} else if (Math.abs(gapPointerLen) > 5f) {
						// Each event makes one fixed step whatever the gap size; only the
						// direction comes from the gap's sign.
						if (gapPointerLen > 0)
							setScale(mZoomScale, BIGGER);
						else
							setScale(mZoomScale, SMALLER);
						mPointerLenBefore = mPointerLenAfter;
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// 手指离开屏幕
			mEventMode = NONE;
			// Coordinates are truncated to int, so a difference below 1 means the same pixel as at
			// ACTION_DOWN.
			mClickTempX = (int) event.getX();
			mClickTempY = (int) event.getY();
			if (Math.abs(mClickTempX - mClickDownX) < 1
					&& Math.abs(mClickTempY - mClickDownY) < 1) {
				onSingleClick();
			}
			// This runs on every ACTION_UP, after a tap or a drag alike.
			dragInsideScreen();
			break;
		case MotionEvent.ACTION_POINTER_UP: // 当屏幕上有多个点被按住，松开其中一个点时触发（即非最后一个点被放开时）
			// Lifting one of two fingers ends the gesture; the remaining finger neither drags nor
			// zooms until a new ACTION_DOWN.
			mEventMode = NONE;
			break;
		}
		// Later MOVE and UP events arrive only if ACTION_DOWN returns true, which the base class
		// gives when the view is clickable.
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		Log.e("weight", "" + canvas.getHeight() + canvas.getWidth());
		// The clip bounds serve as the border, and the handle is centred on their bottom-right
		// corner, with half its intrinsic size to each side.
		Rect rect = canvas.getClipBounds();
		canvas.drawRect(rect, mPaint);
		controlDrawable.setBounds(rect.right - mDrawableWidth / 2, rect.bottom
				- mDrawableHeight / 2, rect.right + mDrawableWidth / 2,
				rect.bottom + mDrawableHeight / 2);
		controlDrawable.draw(canvas);

	}

	/**
	 * Called from ACTION_UP after a tap; subclasses override it.
	 */
	protected void onSingleClick() {
		// 这个是提供给外部进行单击事件的回调接口。
	}

	/**
	 * 两点的距离
	 */
	private float getPointerSpacing(MotionEvent event) {
		// Returns the Euclidean distance between pointers 0 and 1; for example, (0, 0) and (30,
		// 40) give 50. The event must carry at least two pointers.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Moves the view back inside the screen bounds at once with layout, then a 500 ms
	 * TranslateAnimation starts from the old offset and returns to 0, so the jump looks like a
	 * slide.
	 */
	private void dragInsideScreen() {
		if (mScreenW == 0 && mScreenH == 0) {
			return;
		}

		int transOffsetX = 0;
		int transOffsetY = 0;

		// A view taller than the screen is left alone vertically unless its top is above 0.
		if (getHeight() > mScreenH && getTop() >= 0) {

		} else {
			if (getTop() < 0) {
				transOffsetY = getTop();
				layout(getLeft(), 0, getRight(), 0 + getHeight());
				// After the layout getTop() is 0, so the offset stays the old negative top.
				transOffsetY -= getTop();
			} else if (getBottom() > mScreenH) {
				// The offset is the old bottom minus the screen height: with mScreenH 800, top 750
				// and height 100 this is 50, the view moves to top 700 and the slide starts 50 px
				// lower.
				transOffsetY = (getHeight() - mScreenH);
				transOffsetY += getTop();

				layout(getLeft(), mScreenH - getHeight(), getRight(), mScreenH);
			}
		}

		// A view wider than the screen gets no horizontal correction at all, even with its left
		// edge off screen.
		if (getWidth() > mScreenW) {
		} else {
			if (getLeft() < 0) {
				transOffsetX = getLeft();
				layout(0, getTop(), 0 + getWidth(), getBottom());
			} else if (getRight() > mScreenW) {
				transOffsetX = getWidth() - mScreenW;
				transOffsetX += getLeft();
				layout(mScreenW - getWidth(), getTop(), mScreenW, getBottom());
			}
		}

		if (!(transOffsetX == 0 && transOffsetY == 0)) {
			transAnimation = new TranslateAnimation(transOffsetX, 0,
					transOffsetY, 0);
			transAnimation.setDuration(500);
			startAnimation(transAnimation);
		}
	}

	/**
	 * Moves every edge by the truncated fraction zoomScale of the current size: with 0.04, a 100 x
	 * 60 view grows to 108 x 64 or shrinks to 92 x 56. At 24 px or less the step truncates to 0,
	 * and that dimension stops changing.
	 */
	private void setScale(float zoomScale, int flag) {
		if (flag == BIGGER) {
			setFrame(getLeft() - (int) (getWidth() * zoomScale), getTop()
					- (int) (getHeight() * zoomScale),
					getRight() + (int) (getWidth() * zoomScale), getBottom()
							+ (int) (zoomScale * getHeight()));
		} else {
			if (flag == SMALLER) {
				setFrame(getLeft() + (int) (getWidth() * zoomScale), getTop()
						+ (int) (getHeight() * zoomScale),
						getRight() - (int) (getWidth() * zoomScale), getBottom()
								- (int) (zoomScale * getHeight()));

			}
		}
	}

}
