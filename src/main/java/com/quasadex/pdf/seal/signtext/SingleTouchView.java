/*
 * Draws a bitmap centred on mCenterPoint at mScale, with an OK icon on its top-right corner and a
 * cancel icon on its top-left corner. A one-finger drag moves the centre, a two-finger pinch
 * scales relative to the finger distance at the second touch, and a touch starting on an icon goes
 * to the listener with the current scale instead.
 */
package com.quasadex.pdf.seal.signtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.artifex.mupdf.R;

/**
 * A picture the user drags with one finger and scales with two; a tap on the OK icon (top right)
 * or the cancel icon (top left) of the picture is reported with the current scale.
 */
public class SingleTouchView extends View {

	private Bitmap mBitmap;
	private final Bitmap mOkIcon;
	private final Bitmap mCancelIcon;
	private PointF mCenterPoint = new PointF();
	private float mScale = 1.0f;
	/**
	 * mLastX and mLastY hold the last drag position; mStartDistance and mStartScale hold the pinch
	 * start.
	 */
	private float mLastX, mLastY, mStartDistance, mStartScale;
	private OntapSignCancleListener mListener;

	public SingleTouchView(Context context) {
		this(context, null);
	}

	public SingleTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mOkIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_sign_ok);
		mCancelIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_sign_can);
	}

	public void setImageBitamp(Bitmap bitmap) {
		mBitmap = bitmap;
		// Each new picture starts at its natural size.
		mScale = 1.0f;
		invalidate();
	}

	public void setCenterPoint(PointF point) {
		// The caller's point is copied, but getCenterPoint hands out the live point that drags
		// offset.
		mCenterPoint = new PointF(point.x, point.y);
		invalidate();
	}

	public PointF getCenterPoint() {
		return mCenterPoint;
	}

	public void onSingleClick(OntapSignCancleListener listener) {
		mListener = listener;
	}

	/** Where the picture is drawn now, in view pixels. */
	private RectF getImageRect() {
		// Half sizes around the centre, e.g. a 200×100 bitmap at scale 1.5 centred at (300, 400)
		// gives left 150, top 325, right 450, bottom 475; no bitmap gives an empty rect at the
		// centre.
		float hw = mBitmap == null ? 0 : mBitmap.getWidth() * mScale / 2;
		float hh = mBitmap == null ? 0 : mBitmap.getHeight() * mScale / 2;
		return new RectF(mCenterPoint.x - hw, mCenterPoint.y - hh, mCenterPoint.x + hw, mCenterPoint.y + hh);
	}

	private static RectF iconRect(Bitmap icon, float cx, float cy) {
		// An icon that failed to load still gets a 40-pixel-square hit area, though it is not
		// drawn.
		float hw = icon == null ? 20 : icon.getWidth() / 2f, hh = icon == null ? 20 : icon.getHeight() / 2f;
		return new RectF(cx - hw, cy - hh, cx + hw, cy + hh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap == null) {
			return;
		}
		RectF rect = getImageRect();
		canvas.drawBitmap(mBitmap, null, rect, null);
		if (mOkIcon != null) {
			canvas.drawBitmap(mOkIcon, null, iconRect(mOkIcon, rect.right, rect.top), null);
		}
		if (mCancelIcon != null) {
			canvas.drawBitmap(mCancelIcon, null, iconRect(mCancelIcon, rect.left, rect.top), null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			RectF rect = getImageRect();
			// The OK icon is tested first, so where the two hit areas overlap OK wins; the
			// listener's return value becomes this event's result.
			if (mListener != null && iconRect(mOkIcon, rect.right, rect.top).contains(event.getX(), event.getY())) {
				return mListener.tapOnSign(mScale);
			}
			if (mListener != null && iconRect(mCancelIcon, rect.left, rect.top).contains(event.getX(), event.getY())) {
				return mListener.tapOnCanle(mScale);
			}
			mLastX = event.getX();
			mLastY = event.getY();
			return true;
		case MotionEvent.ACTION_POINTER_DOWN:
			mStartDistance = distance(event);
			mStartScale = mScale;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1 && mStartDistance > 0) {
				// Scale is the start scale times the distance ratio, e.g. 1.0 with fingers moving
				// from 100 to 150 pixels apart gives 1.5; a zero start distance drags instead.
				mScale = mStartScale * distance(event) / mStartDistance;
			} else {
				mCenterPoint.offset(event.getX() - mLastX, event.getY() - mLastY);
				mLastX = event.getX();
				mLastY = event.getY();
			}
			invalidate();
			return true;
		default:
			return true;
		}
	}

	private static float distance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1), dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	public interface OntapSignCancleListener {
		boolean tapOnSign(float scale);

		boolean tapOnCanle(float scale);
	}
}
