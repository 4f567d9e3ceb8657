/*
 * Declares the matrices that relate document, object and view coordinates, and the moves,
 * rotations and scalings that change them; the bitmap cache reads only the view matrix when
 * rendering.
 */
package com.elnovex.cache;

import android.graphics.Matrix;

/**
 * The transforms between document, object and view coordinates.
 */
public interface Transform {
	void getDocTransform(Matrix matrix);

	void getObjectTransform(Matrix matrix);

	void getViewTransform(Matrix matrix);

	void move(float dx, float dy);

	void rotate(float degrees, float px, float py);

	void scale(float sx, float sy);

	void scale(float sx, float sy, boolean concat);

	void setExportTransform(Matrix matrix);

	void setObjectTransform(Matrix matrix);

	void setViewTransform(Matrix matrix);
}
