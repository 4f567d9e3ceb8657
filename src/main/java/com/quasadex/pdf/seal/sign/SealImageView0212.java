/*
 * A seal overlay that shows a stamp image on a page inside a dashed frame, with a drag handle and
 * confirm and cancel buttons, and that can be dragged and pinch-resized. The image comes in
 * through loadImage and is sized by setImageSize, then placed with setPosition. onDraw scales the
 * image to the box and puts the buttons below it or above it, depending on the room left under
 * mScreenH minus PageView.temptopoff. onTouchEvent moves the view with layout and resizes it with
 * setScale, keeping four corner points in the parent's coordinates. A short tap is posted as a
 * copied MotionEvent to handler, which hit-tests it against those corners and calls the listener
 * set by onSingleClick. On release, dragInsideScreen pulls the view back inside the limits set by
 * setSreenRegion; setImageSize needs existing layout params, and both it and loadImage must run
 * before the first draw.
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
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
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

public class SealImageView0212 extends ImageView{
	public int mDrawableWidth;
	public int mDrawableHeight;
	public int mSignWidth;
	public int mSignHeight;

	/**
	 * onDraw scales the bitmap to exactly this size, and setScale changes it on every zoom step.
	 */
	public int mImageWidth;// 截图框的宽度
	public int mImageHeight; // 截图框高度


	private int mScreenW; //屏幕宽度
	private int mScreenH; //屏幕高度

	private TranslateAnimation transAnimation;

	private Rect mSrcRect, mDestRect;
	private int mDragStartX;
	private int mDragStartY;
	/**
	 * These hold the raw screen position from the previous touch event. ACTION_MOVE places the
	 * view from them before storing the new position, so the view trails the finger by one event.
	 */
	private int mDragStopX;
	private int mDragStopY;

	/**
	 * Only NONE, DRAG and ZOOM are ever stored here; BIGGER and SMALLER only choose the direction
	 * passed to setScale.
	 */
	private int mEventMode = NONE;
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	static final int BIGGER = 3;
	static final int SMALLER = 4;

	// 抬起时与按下位置的距离小于该值视为点击
	public final int MIN_CLICK_DISTANCE = 100;

	/**
	 * This is the finger spacing at the last zoom step that was applied, not at the start of the
	 * gesture, so each step is measured against the one before it.
	 */
	private float mPointerLenBefore;
	private float mPointerLenAfter;
	/**
	 * Each zoom step moves every side by 1% of the current size; a 300 px wide view changes by 3
	 * px per side.
	 */
	private float mZoomScale = 0.01f;

	private Paint mPaint;// 画笔
	private boolean mIsZoomEnable = true;// 是否可以缩放

	private Drawable controlDrawable;
	private Drawable SignOk;
	private Drawable SignCan;

	/**
	 * The four corners are tracked in the parent's coordinates. tapOnSign and tapOnCancle convert
	 * MotionEvent.getRawX/getRawY into them. setPosition and ACTION_MOVE must keep them in
	 * step with the layout.
	 */
	private Point LTpoint = new Point();// 截图框位置，相对于父视图
	private Point RTpoint = new Point();
	private Point LBpoint = new Point();
	private Point RBpoint = new Point();

	/**
	 * Replaced on each draw by the canvas clip bounds, inset to the frame that is drawn.
	 */
	private Rect rect;
	/**
	 * Press and release positions are view-local; their difference decides whether ACTION_UP
	 * counts as a tap.
	 */
	int mClickDownX = 0;
	int mClickDownY = 0;
	int mClickTempX = 0 ;
	int mClickTempY = 0 ;
	int tempX = 0 ;
	int tempY = 0 ;
	Bitmap bitmap=null;
	Bitmap canbitmap=null;
	private Canvas tempcanvas;
	private Path mPath = new Path() ;


	public SealImageView0212(Context context) {
		super(context);

	}

	public SealImageView0212(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSreenRegion(int width, int height) {
		this.mScreenW = width;
		this.mScreenH = height;
	}

	public void setZoomEnable(boolean enable) {
		this.mIsZoomEnable = enable;
	}

	/**
	 * Pure white pixels (0xFFFFFFFF) become fully transparent, so that only the seal strokes cover
	 * the page. Any other colour, even near-white, is kept. If decoding fails, false is returned.
	 */
	public boolean loadImage(byte[] imageBuffer) {
		// imageBuffer must not be null, because its length is read before decoding.
		Bitmap bt = BitmapFactory.decodeByteArray(imageBuffer, 0,
				imageBuffer.length); // 生成位图
		if (bt == null) {
			return false;
		}

		int w = bt.getWidth();
		int h = bt.getHeight();
		int[] pixels = new int[w * h];
		bt.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < pixels.length; i++) {
			if (pixels[i] == 0xFFFFFFFF) {
				pixels[i] = 0x00000000;
			}
		}
		// ARGB_4444 keeps the alpha channel that the transparent pixels need, but stores 4 bits
		// per channel, so colours are quantised.
		bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_4444);

		return true;
	}

	/**
	 * Applies the same white-to-transparent pass to an already decoded bitmap and writes the
	 * result into a new bitmap field without changing bt; it always returns true, and bt must not
	 * be null.
	 */
	public boolean loadImage(Bitmap bt){
		int w = bt.getWidth();
		int h = bt.getHeight();
		int[] pixels = new int[w * h];

		bt.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < pixels.length; i++) {
			if (pixels[i] == 0xFFFFFFFF) {
				pixels[i] = 0x00000000;
			}
		}
		bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_4444);
		return true;
	}

	/**
	 * The view must already have layout params, since the box size is written straight into them.
	 * The three icons are loaded once, and their intrinsic sizes feed the offsets used by
	 * setPosition, onDraw and the hit tests.
	 */
	public void setImageSize(int imgW, int imgH) { //截图框

		this.mImageWidth = imgW;
		this.mImageHeight = imgH;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		//选择框的颜色
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(getResources().getColor(R.color.green));
		mPaint.setStrokeWidth(3);

		// The dash array alternates 5 px drawn and 5 px gap, and phase 0 starts on a dash.
		mPaint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 0));
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);//关闭硬件加速，部分图形操作不支持硬件加速
		}
		if(controlDrawable==null){
			controlDrawable = getContext().getResources().getDrawable(R.drawable.icon_drag_move);
		}
		if(SignOk==null){
			SignOk = getContext().getResources().getDrawable(R.drawable.icon_sign_ok);
		}
		if(SignCan==null){
			SignCan = getContext().getResources().getDrawable(R.drawable.icon_sign_can);
		}
		// The handle sizes come from the drag icon, and the button sizes come only from the OK
		// icon; the cancel icon is drawn in a box of that same size.
		mDrawableWidth = controlDrawable.getIntrinsicWidth();
		mDrawableHeight = controlDrawable.getIntrinsicHeight();
		mSignWidth=SignOk.getIntrinsicWidth();
		mSignHeight=SignOk.getIntrinsicHeight();

		ViewGroup.LayoutParams params = this.getLayoutParams();
		params.height = this.mImageHeight;
		params.width = this.mImageWidth;
		this.setLayoutParams(params);


	}

	/**
	 * 将截图框定位在指定点
	 */
	public void setPosition(Point p) {
		// The params are cast, so the parent must be a FrameLayout. Example: p=(300,400), a
		// 200x100 box and mSignHeight 40 give leftMargin 200, topMargin 330 and corners LT
		// (200,350) to RB (400,450). The corners centre the box on p, while the top margin
		// subtracts a further mSignHeight/2.
		int x = p.x;
		int y = p.y;
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams();
		params.leftMargin = x - mImageWidth / 2;
		params.topMargin = y - (mImageHeight+mSignHeight) / 2;
		LTpoint.x = x - mImageWidth/2;
		LTpoint.y = y - mImageHeight/2;
		RTpoint.x = x + mImageWidth/2;
		RTpoint.y = y- mImageHeight/2;
		LBpoint.x = x - mImageWidth/2;
		LBpoint.y = y+ mImageHeight/2;
		RBpoint.x = x + mImageWidth/2;
		RBpoint.y = y + mImageHeight/2;

		this.setLayoutParams(params); // 写布局文件
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_MASK strips the pointer index, so events from a second finger match
		// ACTION_POINTER_DOWN and ACTION_POINTER_UP.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_POINTER_DOWN://多点触摸
				Log.e("ddd", getPointerSpacing(event) + "++" + mIsZoomEnable);
				// A second finger starts zooming only when the fingers are more than 10 px apart
				// and zoom is enabled; otherwise the mode stays DRAG and later moves keep
				// dragging.
				if (getPointerSpacing(event) > 10f && true == mIsZoomEnable) {
					Log.e("fffff", "" + getPointerSpacing(event));
					mEventMode = ZOOM; //缩放模式
					mPointerLenBefore = getPointerSpacing(event);
				}
				break;
			case MotionEvent.ACTION_DOWN:
				mEventMode = DRAG;
				mClickDownX = (int) event.getX();
				mClickDownY = (int) event.getY();

				mDragStopX = (int)event.getRawX();
				mDragStopY = (int)event.getRawY();
				mDragStartX = mDragStopX - this.getLeft();
				// mDragStartX/Y hold the finger's offset inside the view. Subtracting them from
				// the raw position gives the new left/top on each move. Both use raw minus
				// getLeft/getTop, so they mix screen and parent coordinates.
				mDragStartY = mDragStopY - this.getTop();

				if (event.getPointerCount() == 2 && true == mIsZoomEnable) {
					mPointerLenBefore = getPointerSpacing(event);
				}

				break;

			case MotionEvent.ACTION_UP:
				mEventMode = NONE;
				mClickTempX = (int) event.getX();
				mClickTempY = (int) event.getY();
				// Both axes must move less than 100 px. For example, a press at (50,50) and a
				// release at (120,140) move 70 and 90, which is still a tap. The mode is already
				// NONE here, so the next draw shows the buttons.
				if(Math.abs(mClickTempX - mClickDownX)<MIN_CLICK_DISTANCE &&
						Math.abs(mClickTempY - mClickDownY)<MIN_CLICK_DISTANCE){
					Log.e("event", "" + event);
					Message msg = Message.obtain();
					msg.what = 0;
					// The original event belongs to the current dispatch and may be reused after
					// it returns, so a copy is sent; the handler recycles that copy.
					msg.obj = MotionEvent.obtain(event);
					handler.sendMessage(msg);
				}
				dragInsideScreen();
				break;
			case MotionEvent.ACTION_POINTER_UP:

				// Lifting any one finger ends both zoom and drag, and moves of the remaining
				// finger are ignored until a new ACTION_DOWN.
				mEventMode = NONE;
				break;
			case MotionEvent.ACTION_MOVE:

				if (mEventMode == DRAG) {
					//单次移动跨度过大时不跟随
					if(Math.abs((mDragStopX - mDragStartX)-this.getLeft())< 88 &&
							Math.abs((mDragStopY - mDragStartY)-this.getTop()) < 85){
						// layout keeps the current width and height, and the corners are set to
						// the same rectangle so that the hit tests follow the view.
						layout(mDragStopX-mDragStartX, mDragStopY-mDragStartY,
								mDragStopX+this.getWidth()-mDragStartX, mDragStopY-mDragStartY+this.getHeight());//(l, t, r, b); 事实上就是改变四个边界点
						LTpoint.x = mDragStopX-mDragStartX;
						LTpoint.y = mDragStopY-mDragStartY;
						RTpoint.x = mDragStopX+getWidth()-mDragStartX;
						RTpoint.y = mDragStopY-mDragStartY;
						LBpoint.x = mDragStopX-mDragStartX;
						LBpoint.y = mDragStopY-mDragStartY+getHeight();
						RBpoint.x = mDragStopX+getWidth()-mDragStartX;
						RBpoint.y = mDragStopY-mDragStartY+getHeight();
					}
					// The raw position is recorded on every move, accepted or not, so after a
					// dropped jump the view follows again once the finger is back within reach.
					mDragStopX = (int)event.getRawX();
					mDragStopY = (int)event.getRawY();
					invalidate();
				} else if (mEventMode == ZOOM) {
					if(getPointerSpacing(event)>10f){
						mPointerLenAfter = getPointerSpacing(event);

						float temp = mPointerLenAfter - mPointerLenBefore;
						// Changes of 5 px or less return without updating mPointerLenBefore, so a
						// slow pinch builds up until it passes 5 px. For example, spacing 200 to
						// 203 does nothing, while 207 then applies one grow step and becomes the
						// new base.
						if (temp == 0 || (Math.abs(temp) > 5f) == false) {
							return true;
						}

						if (temp > 0) {
							setScale(mZoomScale, BIGGER);
						} else {
							setScale(mZoomScale, SMALLER);
						}
						mPointerLenBefore = mPointerLenAfter;
					}
				}
				break;
			default:
				break;
		}

		// Returning true for every action keeps the whole gesture coming to this view, including
		// every move and the final up.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Log.e("canvasssss", canvas.getWidth() + "" + canvas.getHeight());
		int left ;
		int top ;
		int right ;
		int bottom ;
		// The buttons go below the box when the view's bottom is no lower than mScreenH minus
		// PageView.temptopoff, and above it otherwise; isBottom records this choice for tapOnSign
		// and tapOnCancle.
		if(getBottom()<=mScreenH-PageView.temptopoff) {//下面有空余，按钮在下
			isBottom = true;
			// The bitmap must be loaded before the first draw. It is rescaled to mImageWidth by
			// mImageHeight on every draw; a 400x200 seal in a 200x100 box gives sx = sy = 0.5.
			float sx = (float) mImageWidth / bitmap.getWidth();
			float sy = (float) mImageHeight / bitmap.getHeight();
			Matrix matrix = new Matrix();
			matrix.postScale(sx, sy);
			Bitmap bitmap = Bitmap.createBitmap(this.bitmap, 0, 0, this.bitmap.getWidth(), this.bitmap.getHeight(), matrix, true);
			// Example: mSignWidth 60, mImageWidth 80 and mDrawableWidth 40 give 60+5-40=25, which
			// exceeds 20, so the image is drawn 25 px in. Otherwise it is drawn half a handle
			// width in.
			if (mSignWidth + 5 - mImageWidth / 2 > mDrawableWidth / 2) {
				//总需要确认取消比ds移动图标宽度大就画
				canvas.drawBitmap(bitmap, mSignWidth + 5 - mImageWidth / 2, mSignHeight + 10, null);//本来是居中对齐的
				// The clip bounds at draw time are taken as the view's area. The frame is inset
				// from them by the same left offset as the image, and by mSignHeight+10 at top and
				// bottom.
				rect = canvas.getClipBounds();//截图得区域
				Log.e("csaaaaaaaa", rect.left + "++" + rect.right + "++" + rect.bottom + "++" + rect.left);
				left = rect.left+mSignWidth-mImageWidth/2;
				top =  rect.top+mSignHeight+10;
				bottom = rect.bottom-mSignHeight-10;
				right = rect.right-(mSignWidth-mImageWidth/2);

				rect.left = left;
				rect.top = top;
				rect.bottom = bottom;
				rect.right = right;

				canvas.drawRect(rect, mPaint);//画边框
				if (controlDrawable != null) {
					//改变位置
					controlDrawable.setBounds(rect.right - mDrawableWidth/2, rect.top - mDrawableHeight/3, rect.right
							+ mDrawableWidth / 3, rect.top + mDrawableHeight/2);
					controlDrawable.draw(canvas);
				}
				if (mEventMode == NONE) {//拖动的时候没有确认取消按钮
					if (SignOk !=null) {//确认按钮放在右下角
						// The buttons are centred on the frame's midline with a 5 px gap on each
						// side, OK to the right and cancel to the left, 10 px below the frame.
						SignOk.setBounds((left+right)/2+5, bottom + 10, (left+right)/2+5
								+ mSignWidth, bottom + 10 + mSignHeight);
						SignOk.draw(canvas);
					}
					if (SignCan !=null) {//取消按钮放在左下角
						SignCan.setBounds((left+right)/2-5-mSignWidth, bottom + 10, (left+right)/2-5, bottom + 10 + mSignHeight);

						SignCan.draw(canvas);
					}
				}
			} else {//直接画图
				canvas.drawBitmap(bitmap, mDrawableWidth / 2, mSignHeight + 10, null);//本来是居中对齐的
				rect = canvas.getClipBounds();//截图得区域
				Log.e("csaaaaaaaa", rect.left + "++" + rect.right + "++" + rect.bottom + "++" + rect.left);

				left = rect.left+mDrawableWidth / 2;
				top = rect.top + mSignHeight+10;
				bottom = rect.bottom-mSignHeight-10;
				right = rect.right-mDrawableWidth / 2;

				rect.left = left ;
				rect.top = top ;
				rect.bottom = bottom ;
				rect.right = right ;

				canvas.drawRect(rect, mPaint);//画边框
				if (controlDrawable != null) {
					//改变位置
					controlDrawable.setBounds(rect.right - mDrawableWidth/2, rect.top - mDrawableHeight/3, rect.right
							+ mDrawableWidth / 3, rect.top + mDrawableHeight/2);
					controlDrawable.draw(canvas);
				}
				if (mEventMode == NONE) {//拖动的时候没有确认取消按钮
					if (SignOk !=null) {//确认按钮放在右下角
						SignOk.setBounds((left+right)/2+5, bottom + 10, (left+right)/2+5
								+ mSignWidth, bottom + 10 + mSignHeight);
						SignOk.draw(canvas);
					}
					if (SignCan !=null) {//取消按钮放在左下角
						SignCan.setBounds((left+right)/2-5-mSignWidth, bottom + 10, (left+right)/2-5, bottom + 10 + mSignHeight);

						SignCan.draw(canvas);
					}
				}
			}
		}else{//下面没有空余，按钮在上
			isBottom = false;
			// The bitmap is scaled here exactly as in the lower-button branch.
			float sx = (float) mImageWidth / bitmap.getWidth();
			float sy = (float) mImageHeight / bitmap.getHeight();
			Matrix matrix = new Matrix();
			matrix.postScale(sx, sy);
			Bitmap bitmap = Bitmap.createBitmap(this.bitmap, 0, 0, this.bitmap.getWidth(), this.bitmap.getHeight(), matrix, true);
			if (mSignWidth + 5 - mImageWidth / 2 > mDrawableWidth / 2) {
				canvas.drawBitmap(bitmap, mSignWidth + 5 - mImageWidth / 2, mSignHeight + 10, null);//本来是居中对齐的
				rect = canvas.getClipBounds();//截图得区域

				left = rect.left + mSignWidth - mImageWidth/2;
				top = rect.top + mSignHeight + 10;
				bottom = rect.bottom - mSignHeight - 10;
				right = rect.right - (mSignWidth - mImageWidth/2);

				rect.left = left;
				rect.top = top;
				rect.bottom = bottom;
				rect.right = right;
				canvas.drawRect(rect, mPaint);//画边框

				// In this branch the handle moves to the bottom-right corner and the buttons sit
				// 10 px above the frame. They are drawn even while dragging, unlike in the
				// lower-button branch.
				if (controlDrawable != null) {
					//改变位置
					controlDrawable.setBounds(rect.right - mDrawableWidth / 2, rect.bottom - mDrawableHeight / 2,
							rect.right + mDrawableWidth / 3, rect.bottom + mDrawableHeight / 3);
					controlDrawable.draw(canvas);
				}
				if (SignOk != null) {//确认按钮放在右上方
					SignOk.setBounds((left + right) / 2 + 5, top - 10 - mSignHeight, (left + right) / 2 + 5
							+ mSignWidth, top - 10);
					SignOk.draw(canvas);
				}
				if (SignCan != null) {//取消按钮放在左上方
					SignCan.setBounds(((left + right) / 2 - 5 - mSignWidth), top - 10 - mSignHeight, (left + right) / 2 - 5, top - 10);

					SignCan.draw(canvas);
				}
			} else {
				canvas.drawBitmap(bitmap, mDrawableWidth / 2, mSignHeight + 10, null);//本来是居中对齐的
				rect = canvas.getClipBounds();//截图得区域

				left = rect.left + mDrawableWidth / 2;
				top = rect.top + mSignHeight + 10;
				bottom = rect.bottom - mSignHeight - 10;
				right = rect.right - mDrawableWidth / 2;

				rect.left = left ;
				rect.top = top ;
				rect.bottom = bottom ;
				rect.right = right ;
				canvas.drawRect(rect, mPaint);//画边框

				if (controlDrawable != null) {
					//改变位置
					controlDrawable.setBounds(rect.right-mDrawableWidth / 2, rect.bottom-mDrawableHeight /  2, rect.right
							+ mDrawableWidth / 3, rect.bottom + mDrawableHeight /  3);
					controlDrawable.draw(canvas);
				}
				if (SignOk !=null) {//确认按钮放在右上方
					SignOk.setBounds((left + right)/2 + 5, top-10-mSignHeight, (left + right)/2 + 5
							+ mSignWidth, top-10);
					SignOk.draw(canvas);
				}
				if (SignCan !=null) {//取消按钮放在左上方
					SignCan.setBounds(((left + right)/2 - 5-mSignWidth), top-10-mSignHeight, (left + right)/2 - 5, top-10);

					SignCan.draw(canvas);
				}
			}
		}

	}

	/**
	 * Written only in onDraw and starting as true, so the hit tests always follow the layout that
	 * was last drawn.
	 */
	private boolean isBottom = true;

	/**
	 * 判断两个触摸点的距离
	 */
	private float getPointerSpacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1); // 获取x轴移动距离
		float y = event.getY(0) - event.getY(1); // 获取y轴移动距离
		return (float) Math.sqrt(x * x + y * y); // 返回两个触摸点的距离
	}

	/**
	 * 点击时候判断是否点击在签名按钮上
	 */
	public boolean tapOnSign(MotionEvent m){
		// Raw screen coordinates are shifted by the parent's screen position so that they can be
		// compared with the corner points, which are in parent coordinates.
		int[] origin = new int[2];
		((View) getParent()).getLocationOnScreen(origin);
		float x = m.getRawX() - origin[0];
		float y = m.getRawY() - origin[1];
		if (isBottom) {
			// The OK zone runs from the box's integer-halved midline to one button width right of
			// it, and one button height below the bottom edge. Corners at x 200..400 with a 60 px
			// button give x in (300,360), and the strict bounds exclude the edges.
			if (x > (LBpoint.x + RBpoint.x) / 2
					&& x < (RBpoint.x + LBpoint.x) / 2+mSignWidth
					&& y < LBpoint.y + mSignHeight && y > LBpoint.y) {
				return true;
			} else {
				return false;
			}
		}else{
			Log.e("tapOnSign22222", "" + (m.getRawX() - (LBpoint.x + RBpoint.x) / 2) + "++" + ((RBpoint.x + LBpoint.x) / 2 +
					mSignWidth - m.getRawX()) + "++" + (m.getRawY() - LTpoint.y) + "++" +
					(LTpoint.y + mSignHeight - m.getRawY()));
			// In top mode the zone starts at the top corner and spans one button height downward.
			if (x > (LBpoint.x + RBpoint.x) / 2
					&& x < (RBpoint.x + LBpoint.x) / 2+mSignWidth
					&& y > LTpoint.y
					&& y < LTpoint.y+mSignHeight) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * 点击时候判断是否点击在取消按钮上
	 */
	public boolean tapOnCancle(MotionEvent m){
		int[] origin = new int[2];
		((View) getParent()).getLocationOnScreen(origin);
		float x = m.getRawX() - origin[0];
		float y = m.getRawY() - origin[1];
		if (isBottom) {
			// The cancel zone mirrors the OK zone to the left of the midline. Both use strict
			// bounds there, so a tap exactly on the midline hits neither.
			if (x > (LBpoint.x + RBpoint.x) / 2 - mSignWidth
					&& x < (LBpoint.x + RBpoint.x) / 2
					&& y < LBpoint.y + mSignHeight && y > LBpoint.y) {
				return true;
			} else {
				return false;
			}
		}else{
			if (x > (LBpoint.x + RBpoint.x) / 2 - mSignWidth
					&& x < (LBpoint.x + RBpoint.x) / 2
					&& y > LTpoint.y && y < LTpoint.y+mSignHeight) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * A Handler made without a looper binds to the thread that creates the view, so the callbacks
	 * run on that thread after the current touch dispatch. The OK and cancel zones are disjoint,
	 * so at most one callback fires, and the copy is recycled even when no listener is set.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ClickEvent = (MotionEvent) msg.obj;
			if (ontapSignCancleListener !=null) {
				if (tapOnSign(ClickEvent)){
					//消息通知
					ontapSignCancleListener.tapOnSign();
				}
				if (tapOnCancle(ClickEvent)) {
					//消息通知
					ontapSignCancleListener.tapOnCanle();
				}
			}
			ClickEvent.recycle();
		}
	};


	private OntapSignCancleListener ontapSignCancleListener = null;
	private MotionEvent ClickEvent = null;

	/**
	 * The handler ignores the values that both callbacks return.
	 */
	public interface OntapSignCancleListener {
		boolean tapOnSign();

		boolean tapOnCanle();
	}


	/**
	 * 让imageview带着实际截图框再拖拽
	 */
	private void dragInsideScreen() {
		// Both sizes zero means setSreenRegion was not called, so nothing is clamped; if only one
		// size is set, clamping still runs.
		if (mScreenW == 0 && mScreenH == 0) {
			return;
		}

		int disX = 0;
		int disY = 0;
		// The phone and non-phone branches share the same vertical test and target positions; they
		// differ only in how disY is computed for the bottom case.
		if(PDFApplication.isPhone) {
			// Vertical clamping runs when the view fits within mScreenH minus temptopoff, or when
			// its top is above temptopoff.
			if (this.getHeight() <= mScreenH-PageView.temptopoff || this.getTop() < PageView.temptopoff) {
				if (this.getTop() < -PageView.temptopoff) {
					//往上移

					disY = this.getTop() + (int)PageView.temptopoff;

					// The top is snapped to -temptopoff and the height is kept.
					layout(this.getLeft(), (int)-PageView.temptopoff, this.getRight(),
							(int)-PageView.temptopoff + this.getHeight());
					disY = disY - this.getTop();

				} else if (this.getBottom() > mScreenH-PageView.temptopoff+mSignHeight) {
					disY = this.getHeight() - mScreenH + (int)PageView.temptopoff
							+ this.getTop() - mDrawableWidth / 2;
					Log.e("11111111111111111", "" + PageView.temptopoff + "++++" + PageView.templeftoff + this.getWidth() + "+mScreenW:+" + mScreenW + "+mScreenH:+" + mScreenH +
							"+getHeight:+" + this.getHeight() + "+getBottom:+" + this.getBottom() + "+disY:+" + disY +
							"+..+" + (-(int)PageView.temptopoff + mScreenH - this.getHeight()+10) + "+..+" + (mScreenH - (int)PageView.temptopoff+10));
					// The view is laid out so that its bottom sits mSignHeight+10 below mScreenH
					// minus temptopoff.
					layout(this.getLeft(),-(int)PageView.temptopoff + mScreenH - this.getHeight()+mSignHeight+10,
							this.getRight(), mScreenH - (int)PageView.temptopoff+mSignHeight+10);
				}
			}

			// Horizontal clamping runs only when the view fits within the width. disX is the old
			// left minus the new left; for example, left -50 with templeftoff 0 is snapped to 0,
			// giving disX -50.
			if (this.getWidth() <= mScreenW-PageView.templeftoff) {
				if (this.getLeft() < -PageView.templeftoff) {
					disX = this.getLeft() + (int)PageView.templeftoff;
					layout(-(int)PageView.templeftoff, this.getTop(), -(int)PageView.templeftoff
							+ this.getWidth(), this.getBottom());//layout(l, t, r, b); 事实上就是改变四个边界点
				} else if (this.getRight() > mScreenW-PageView.templeftoff) {
					disX = this.getWidth() - mScreenW + (int)PageView.templeftoff + this.getLeft();
					layout(-(int)PageView.templeftoff + mScreenW - this.getWidth(), this.getTop(),
							-(int)PageView.templeftoff + mScreenW, this.getBottom());
				}
			}

			if (disX != 0 || disY != 0) {

				// The animation draws the view at its old offset and slides it to the new layout
				// over 500 ms. This method changes only the layout, not the corner points that the
				// hit tests use.
				transAnimation = new TranslateAnimation(disX, 0, disY, 0);

				transAnimation.setDuration(500);
				this.startAnimation(transAnimation);

			}
		}else{
			if (this.getHeight() <= mScreenH-PageView.temptopoff || this.getTop() < PageView.temptopoff) {
				if (this.getTop() < -PageView.temptopoff) {//滑出屏幕
					//往上移

					disY = this.getTop() + (int)PageView.temptopoff;

					layout(this.getLeft(), (int)-PageView.temptopoff, this.getRight(),
							(int)-PageView.temptopoff + this.getHeight());
					disY = disY - this.getTop();

				} else if (this.getBottom() -mSignHeight> mScreenH-PageView.temptopoff) {//确认取消按钮要圈到图片中间
					disY = this.getBottom() -mSignHeight- mScreenH + (int)PageView.temptopoff - 10;
					Log.e("11111111111111111", "" + PageView.temptopoff + "++++" + PageView.templeftoff + this.getWidth() + "+mScreenW:+" + mScreenW + "+mScreenH:+" + mScreenH +
							"+getHeight:+" + this.getHeight() + "+getBottom:+" + this.getBottom() + "+disY:+" + disY +
							"+..+" + (-(int)PageView.temptopoff + mScreenH - this.getHeight()+10) + "+..+" + (mScreenH - (int)PageView.temptopoff+10));
					layout(this.getLeft(),-(int)PageView.temptopoff + mScreenH - this.getHeight()+mSignHeight+10,
							this.getRight(), mScreenH - (int)PageView.temptopoff+mSignHeight+10);
				}
			}

			if (this.getWidth() <= mScreenW-PageView.templeftoff) {
				if (this.getLeft() < -PageView.templeftoff) {
					disX = this.getLeft() + (int)PageView.templeftoff;
					layout(-(int)PageView.templeftoff, this.getTop(), -(int)PageView.templeftoff
							+ this.getWidth(), this.getBottom());//layout(l, t, r, b); 事实上就是改变四个边界点
				} else if (this.getRight() > mScreenW-PageView.templeftoff) {
					disX = this.getWidth() - mScreenW + (int)PageView.templeftoff + this.getLeft();
					layout(-(int)PageView.templeftoff + mScreenW - this.getWidth(), this.getTop(),
							-(int)PageView.templeftoff + mScreenW, this.getBottom());
				}
			}

			if (disX != 0 || disY != 0) {

				transAnimation = new TranslateAnimation(disX, 0, disY, 0);

				transAnimation.setDuration(500);
				this.startAnimation(transAnimation);

			}
		}
	}


	/**
	 * 放大或缩小imageview
	 */
	private void setScale(float scale, int type) {
		if (type == BIGGER) {
			// Example: width 300, height 200 and scale 0.01 give mImageWidth 306 and mImageHeight
			// 204. The frame grows by 3 px on the left and right and 2 px at the top and bottom.
			// setFrame changes the bounds directly, without a layout request.
			mImageWidth = getRight() - getLeft() + (int) (2*scale * this.getWidth());
			mImageHeight = getBottom() - getTop() + (int) (2*scale * this.getHeight());
			Log.e("biggggggg", mImageWidth + "++" + mImageHeight + "++" + getWidth() + "++" + getHeight());
			// The top moves up and the bottom down by an extra mSignHeight; shrinking reverses it.
			// mImageWidth/Height do not include this extra.
			this.setFrame(this.getLeft() - (int) (scale * this.getWidth()), this.getTop()
							- (int) (scale * this.getHeight())-mSignHeight, this.getRight()
							+ (int) (scale * this.getWidth()),
					this.getBottom() + (int) (scale * this.getHeight())+mSignHeight);
		} else if (type == SMALLER) {
			// Mirrors BIGGER by subtracting, with amounts taken from the current, already resized
			// size.
			mImageWidth = getRight() - getLeft() - (int) (2*scale * this.getWidth());
			mImageHeight = getBottom() - getTop() - (int) (2*scale * this.getHeight());
			Log.e("smallerrrrrr", mImageWidth + "++" + mImageHeight + "++" + getWidth() + "++" + getHeight());
			this.setFrame(this.getLeft() + (int) (scale * this.getWidth()), this.getTop()
							+ (int) (scale * this.getHeight())+mSignHeight, this.getRight()
							- (int) (scale * this.getWidth()),
					this.getBottom() - (int) (scale * this.getHeight())-mSignHeight);
		}

	}

	//点击时候设置取消确认监听事件
	protected void onSingleClick(OntapSignCancleListener ontapSignCancleListener) {
		// Only one listener is kept: a later call replaces it, and null stops the callbacks.
		this.ontapSignCancleListener = ontapSignCancleListener;
	}
}
