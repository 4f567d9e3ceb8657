/*
 * Drives the signing overlay: the constructor inflates a layout with a seal image and a
 * single-touch image and hides both along with the root. Each show overload fills one child,
 * positions it, wires confirm and cancel to a listener and fades the root in over 200 ms, while
 * hidden makes both children invisible and fades the root out. The two seal-image overloads take
 * confirm and cancel either from taps on the seal image itself or, when a background view is
 * given, from clicks on the background and menu views. The third uses the single-touch view's taps
 * and also reports a scale factor.
 */
package com.quasadex.pdf.seal.sign;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.artifex.mupdf.PageView;
import com.artifex.mupdf.R;
import com.quasadex.pdf.seal.signtext.SingleTouchView;

/**
 * Control the contract signer view.
 * 
 */
public class SealSignView {

	public View mView;
	private SealImageView mSealImageView;
	private SingleTouchView mSignleTouchView;
	private boolean mIsShowing = false;
	/**
	 * Each show call replaces this listener. The click handlers read the field when clicked, so
	 * handlers wired by an earlier call report to the latest listener.
	 */
	private OnMenuClickListener mMenuClickListener = null;
	private OnScaleMenuClickListener onScaleMenuClickListener = null;

	public SealImageView getmSealImageView() {
		return mSealImageView;
	}

	public void setmSealImageView(SealImageView mSealImageView) {
		this.mSealImageView = mSealImageView;
	}

	/**
	 * The context is cast to Activity for its inflater, so any other Context type fails here. Both
	 * children start GONE and three-quarters opaque, and the root starts invisible.
	 */
	public SealSignView(Context context) {
		mView = ((Activity) context).getLayoutInflater().inflate(
				R.layout.seal_sign_layout, null);
		mSealImageView = (SealImageView) mView
				.findViewById(R.id.signer_seal_image);
		mSignleTouchView = (SingleTouchView) mView
				.findViewById(R.id.signer_seal_pic);
		mView.setVisibility(View.INVISIBLE);
		mSealImageView.setVisibility(View.GONE);
		mSealImageView.setAlpha(0.75f);
		mSignleTouchView.setVisibility(View.GONE);
		mSignleTouchView.setAlpha(0.75f);
	}

	/**
	 * contract signer showing
	 * 
	 * @param imageBytes
	 *            The content of the seal image's bytes.
	 * @param sealStyleRect
	 *            The rectangle whose size is used as the seal image size.
	 * @param signerSealPoint
	 *            The center position of the seal image.
	 * @param originalArg
	 * @param updateArg
	 * @param backgroundView
	 *            Clicking it confirms the position. When null, the seal
	 *            image's own tap callbacks are used instead.
	 * @param menuView
	 *            Clicking it cancels.
	 * @param listener
	 */
	public void show(byte[] imageBytes, RectF sealStyleRect,
			PointF signerSealPoint, String originalArg, String updateArg,
			View backgroundView, View menuView, OnMenuClickListener listener) {
		this.mMenuClickListener = listener;

		// load the signer image content(the really bitmap content of the seal
		// image).
		mSealImageView.loadImage(imageBytes); 

		// initilize the image size of the seal image.
		int imageWidth = (int) (sealStyleRect.right - sealStyleRect.left);
		int imageHeight = (int) (sealStyleRect.bottom - sealStyleRect.top);

		mSealImageView.setImageSize(imageWidth, imageHeight);

		mSealImageView.setPosition(signerSealPoint);

		// The static page size from PageView becomes the bounds for the seal image.
		mSealImageView.setSreenRegion(PageView.width, PageView.height);

		// bind the background view and control panel view.
		if (backgroundView == null) {
			mSealImageView
					.onSingleClick(new SealImageView.OntapSignCancleListener() {
						@Override
						public boolean tapOnSign() {
							PointF position;

							// Picks the confirm x: when mSignWidth + 5 exceeds half of mImageWidth
							// by more than half of mDrawableWidth, x is left + mSignWidth + 5;
							// otherwise it is left + (imageWidth + mDrawableWidth) / 2. With
							// widths 100 and 40, mSignWidth 80 gives 35 > 20 and x = left + 85,
							// while mSignWidth 60 gives 15 and x = left + 70.
							if (mSealImageView.mSignWidth
									+ 5
									- mSealImageView.mImageWidth / 2 > mSealImageView.mDrawableWidth / 2) {
								// In both branches y is top plus half the image height plus
								// mSignHeight plus 10.
								position = new PointF(
										mSealImageView.getLeft()
												+ mSealImageView.mSignWidth
												+ 5,
										mSealImageView.getTop() + imageHeight
												/ 2
												+ mSealImageView.mSignHeight
												+ 10);
							} else {

								position = new PointF(
										mSealImageView.getLeft()
												+ (imageWidth + mSealImageView.mDrawableWidth)
												/ 2, mSealImageView.getTop()
												+ imageHeight / 2
												+ mSealImageView.mSignHeight
												+ 10);
							}

							// The listener is used here without a null check, so show must receive
							// a non-null listener when backgroundView is null.
							mMenuClickListener.onClickOK(position);

							Log.e("QQQQQQQ",
									"111111111111" + mSealImageView.getWidth()
											+ "+" + mSealImageView.getHeight()
											+ "+" + sealStyleRect.left + "+"
											+ sealStyleRect.top + "+"
											+ mSealImageView.getTop() + "+"
											+ mSealImageView.getLeft() + "+"
											+ position);
							return true;
						}

						@Override
						public boolean tapOnCanle() {
							mMenuClickListener.onClickCancel();

							return true;
						}
					});

		} else {
			backgroundView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mMenuClickListener != null) {
						Log.e("onclick~~~~~~~~~~~", "1111111");
						// Confirm reports the centre of the seal image in its parent's
						// coordinates; for example, left 150 and width 100 give x 200.
						PointF position = new PointF(
								mSealImageView.getLeft()
										+ mSealImageView.getWidth() / 2,
								mSealImageView.getTop()
										+ mSealImageView.getHeight() / 2);
						mMenuClickListener.onClickOK(position);
					}
				}
			});

			// menuView is dereferenced whenever backgroundView is given, so it must not be null
			// then.
			menuView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.e("onclick~~~~~~~~~~~", "0000000");
					if (mMenuClickListener != null) {
						mMenuClickListener.onClickCancel();
					}
				}
			});
		}
		// The child is made visible before the root fades in.
		mSealImageView.setVisibility(View.VISIBLE);
		showBackground();
	}

	/**
	 * seal signer show up with the seal image's bitmap.
	 * 
	 * @param bitmap
	 * @param width
	 * @param height
	 * @param position
	 * @param background
	 * @param menuView
	 * @param listener
	 */
	public void show(Bitmap bitmap, int width, int height, PointF position,
			View background, View menuView, OnMenuClickListener listener) {

		// Follows the same flow as the byte[] overload, but the bitmap and size are passed in
		// directly.
		this.mMenuClickListener = listener;
		mSealImageView.loadImage(bitmap);
		mSealImageView.setImageSize(width, height);
		mSealImageView.setPosition(position);
		mSealImageView.setSreenRegion(PageView.width, PageView.height);
		// bind the background view and control panel view.
		if (background == null) {
			mSealImageView
					.onSingleClick(new SealImageView.OntapSignCancleListener() {
						@Override
						public boolean tapOnSign() {
							Log.e("qqqqqqqqqq",
									"111111111111"
											+ mSealImageView.getWidth() + "+"
											+ mSealImageView.getHeight() + "+");

							PointF position;
							if (mSealImageView.mSignWidth
									+ 5
									- mSealImageView.mImageWidth / 2 > mSealImageView.mDrawableWidth / 2) {
								// Here the first branch adds 20 to y instead of 10; the second
								// branch matches the byte[] overload.
								position = new PointF(
										mSealImageView.getLeft()
												+ mSealImageView.mSignWidth
												+ 5,
										mSealImageView.getTop() + height / 2
												+ mSealImageView.mSignHeight
												+ 20);
							} else {

								position = new PointF(
										mSealImageView.getLeft()
												+ (width + mSealImageView.mDrawableWidth)
												/ 2, mSealImageView.getTop()
												+ height / 2
												+ mSealImageView.mSignHeight
												+ 10);
							}

							mMenuClickListener.onClickOK(position);

							return true;
						}

						@Override
						public boolean tapOnCanle() {
							mMenuClickListener.onClickCancel();

							return true;
						}
					});

		} else {
			background.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mMenuClickListener != null) {
						Log.e("ddddddd",
								mSealImageView.getLeft() + "++"
										+ mSealImageView.getTop() + "++"
										+ mSealImageView.getRight() + "++"
										+ mSealImageView.getBottom());
						PointF position = new PointF(
								mSealImageView.getLeft()
										+ mSealImageView.getWidth() / 2,
								mSealImageView.getTop()
										+ mSealImageView.getHeight() / 2);
						mMenuClickListener.onClickOK(position);

					}
				}
			});

			menuView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.e("onclick~~~~~~~~~~~", "0000000");
					if (mMenuClickListener != null) {
						mMenuClickListener.onClickCancel();
					}
				}
			});
		}
		mSealImageView.setVisibility(View.VISIBLE);
		showBackground();

	}

	public void show(Bitmap bitmap, PointF position,
			OnScaleMenuClickListener listener) {

		// This overload uses the single-touch view instead of the seal image and leaves the seal
		// image's visibility unchanged.
		this.onScaleMenuClickListener = listener;
		mSignleTouchView.setImageBitamp(bitmap);
		mSignleTouchView.setCenterPoint(position);

		mSignleTouchView
				.onSingleClick(new SingleTouchView.OntapSignCancleListener() {
					@Override
					public boolean tapOnSign(float scaleZoom) {
						Log.e("qqqqqqqqqq",
								"111111111111" + mSealImageView.getWidth()
										+ "+" + mSealImageView.getHeight() + "+");

						PointF position = null;
						// Confirm reports the touch view's centre moved up 40 px, together with
						// the scale factor the view passes to tapOnSign.
						position = new PointF(mSignleTouchView.getCenterPoint().x,
								mSignleTouchView.getCenterPoint().y - 40);

						onScaleMenuClickListener.onClickOK(position, scaleZoom);
						return true;
					}

					@Override
					public boolean tapOnCanle(float scaleZoom) {
						onScaleMenuClickListener.onClickCancel();
						return true;
					}
				});
		mSignleTouchView.setVisibility(View.VISIBLE);

		showBackground();

	}

	/**
	 * contract signer hidden, and it's control panel.
	 */
	public void hidden() {
		// INVISIBLE keeps both children in the layout, unlike the GONE set in the constructor.
		mSealImageView.setVisibility(View.INVISIBLE);
		mSignleTouchView.setVisibility(View.INVISIBLE);
		hiddenBackground();
	}

	private void showBackground() {
		mView.setVisibility(View.VISIBLE);
		// The root becomes visible first so the 200 ms fade from transparent to opaque is drawn;
		// startNow sets the animation's start time to the current time.
		AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
		alphaAnim.setDuration(200);
		mView.setAnimation(alphaAnim);
		alphaAnim.startNow();
	}

	private void hiddenBackground() {
		mView.setVisibility(View.INVISIBLE);
		AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
		alphaAnim.setDuration(200);
		mView.setAnimation(alphaAnim);
		alphaAnim.startNow();
	}

	/**
	 * onClickOK receives the position computed by the show overload that wired the handler;
	 * onClickCancel takes no data.
	 */
	public interface OnMenuClickListener {
		void onClickCancel();

		void onClickOK(PointF position);
	}

	public interface OnScaleMenuClickListener {
		void onClickCancel();

		/**
		 * scaleZoom is passed through unchanged from the single-touch view's tap callback.
		 */
		void onClickOK(PointF position, float scaleZoom);
	}
}
