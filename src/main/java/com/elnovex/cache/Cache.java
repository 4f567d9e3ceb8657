package com.elnovex.cache;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * A back buffer of the view: content is drawn into it through the callback when it is invalid,
 * and the buffer is drawn to the screen.
 */
public interface Cache {
	interface Callback {
		/** Draws the content in document coordinates onto the canvas. */
		void onDraw(Canvas canvas);

		/**
		 * The bitmap cache calls this from invalidate with the same rectangle.
		 */
		void onInvalidate(RectF rect);
	}

	void clear();

	void setTransform(Transform transform);

	void setCallback(Callback callback);

	/**
	 * In the bitmap cache this caps each side of the buffer in pixels.
	 */
	void setMaxSize(int size);

	void setCanvasSize(int width, int height);

	void draw(Canvas canvas);

	void setViewport(Rect viewport);

	void invalidate(RectF rect);

	void dispose();
}
