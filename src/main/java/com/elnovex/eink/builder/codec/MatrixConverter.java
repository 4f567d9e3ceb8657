/*
 * Converts MatrixStyle to and from a transform value under tag 512, with ValueUtils doing the
 * encoding in both directions.
 */
package com.elnovex.eink.builder.codec;

import com.elnovex.dom.Value;
import com.elnovex.eink.style.MatrixStyle;
import com.elnovex.util.ValueUtils;

public class MatrixConverter extends BaseConverter {

	@Override
	public int getTag() {
		return 512;
	}

	@Override
	public Value toValue(Object modifier) {
		if (modifier == null)
			return null;

		MatrixStyle matrixStyle = ((MatrixStyle) modifier);
		android.graphics.Matrix matrix = matrixStyle.getMatrix();
		// A style without a matrix writes null rather than any default value.
		return matrix != null ? ValueUtils.toValue(matrix) : null;
	}

	@Override
	public Object fromValue(Value value) {
		return parseMatrix(value);
	}

	/**
	 * Returns null, not an empty style, when ValueUtils yields no matrix.
	 */
	public MatrixStyle parseMatrix(Value value) {
		android.graphics.Matrix matrix = ValueUtils.toTransform(value);
		return matrix == null ? null : new MatrixStyle(matrix);
	}
}
