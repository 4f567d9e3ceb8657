/*
 * Carries an Android Matrix as a paint style; apply leaves the paint alone and returns false, so
 * callers read the matrix through getMatrix instead, as ClipFile does when shifting pasted nodes.
 */
package com.elnovex.eink.style;

import android.graphics.Matrix;

public class MatrixStyle implements PaintStyle {
    /**
     * Stored without copying, so changes made through getMatrix alter this style in place.
     */
    private final Matrix matrix;

    public MatrixStyle(Matrix matrix) {
        this.matrix = matrix;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    @Override
    public boolean apply(ExtendedTextPaint paint) {
        return false;
    }

    @Override
    public boolean equals(Object object) {
        if (object != null && (object instanceof MatrixStyle)) {
            MatrixStyle matrixStyle = (MatrixStyle) object;
            if (getMatrix().equals(matrixStyle.getMatrix())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return matrix.hashCode();
    }
}
