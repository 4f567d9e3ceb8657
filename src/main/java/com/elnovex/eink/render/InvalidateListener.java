/*
 * Callback that receives a dirty rectangle and returns a boolean.
 */
package com.elnovex.eink.render;

import android.graphics.RectF;

/**
 * @hide
 */
public interface InvalidateListener {
	public boolean onInvalidate(RectF dirty);
}
