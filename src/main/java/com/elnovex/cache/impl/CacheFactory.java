/*
 * Provides the one Cache implementation, a bitmap back buffer. Setting a canvas size allocates the
 * buffer, clamped to the maximum size. After that, draw re-renders the buffer through the callback
 * only once clear, setViewport or invalidate have marked it stale, and otherwise just copies it to
 * the target. Rendering applies the viewport clip and then the transform's view matrix before the
 * callback draws.
 */
package com.elnovex.cache.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elnovex.cache.Cache;
import com.elnovex.cache.Transform;

public class CacheFactory {
	/**
	 * A bitmap cache; the type is not used.
	 */
	public static Cache getInstance(int type) {
		return new BitmapCache();
	}

	/**
	 * Redraws the whole buffer after any invalidation. Until a canvas size is set it draws the
	 * content straight to the target canvas.
	 */
	static class BitmapCache implements Cache {
		private Transform transform;
		private Callback callback;
		private Bitmap buffer;
		/**
		 * Unlimited until setMaxSize is called; it only affects buffers made by later
		 * setCanvasSize calls.
		 */
		private int maxSize = Integer.MAX_VALUE;
		private final Rect viewport = new Rect();
		private boolean valid;

		public void clear() {
			valid = false;
		}

		public void setTransform(Transform transform) {
			this.transform = transform;
		}

		public void setCallback(Callback callback) {
			this.callback = callback;
		}

		public void setMaxSize(int size) {
			maxSize = size;
		}

		public void setCanvasSize(int width, int height) {
			// Frees the old bitmap and marks the cache stale first. A zero or negative size leaves
			// no buffer, so draw falls back to drawing directly. Example: 2000x800 with maxSize
			// 1024 gives a 1024x800 buffer.
			dispose();
			if (width > 0 && height > 0) {
				buffer = Bitmap.createBitmap(Math.min(width, maxSize), Math.min(height, maxSize),
						Bitmap.Config.ARGB_8888);
			}
		}

		public void setViewport(Rect rect) {
			viewport.set(rect);
			valid = false;
		}

		public void invalidate(RectF rect) {
			valid = false;
			if (callback != null) {
				callback.onInvalidate(rect);
			}
		}

		public void draw(Canvas canvas) {
			if (buffer == null) {
				render(canvas);
				return;
			}
			if (!valid) {
				// Cleared to transparent so content from the previous render does not show
				// through.
				buffer.eraseColor(Color.TRANSPARENT);
				render(new Canvas(buffer));
				valid = true;
			}
			canvas.drawBitmap(buffer, 0, 0, null);
		}

		private void render(Canvas canvas) {
			if (callback == null) {
				return;
			}
			// Stays the identity matrix when no transform is set.
			Matrix view = new Matrix();
			if (transform != null) {
				transform.getViewTransform(view);
			}
			// save and restore keep the clip and matrix from leaking into the caller's canvas when
			// rendering directly.
			canvas.save();
			// An empty viewport, the initial state, means no clipping.
			if (!viewport.isEmpty()) {
				canvas.clipRect(viewport);
			}
			canvas.concat(view);
			callback.onDraw(canvas);
			canvas.restore();
		}

		public void dispose() {
			if (buffer != null) {
				buffer.recycle();
				buffer = null;
			}
			valid = false;
		}
	}
}
