/* Stand-in for the Eben handwriting recognizer client (closed SDK, talks to a system service):
 * only the members EngineProvider calls. See helper.RecognizerImplementations. */
package com.elnovex.recognizer.latest.helper;

import com.elnovex.recognizer.latest.Recognizer;

/** One stroke as x,y pairs. */
public class FloatArrayStroke {
	private final float[] points;

	public FloatArrayStroke(float[] points) {
		this.points = points;
	}

	public float[] getPoints() {
		return points;
	}

	public static void addStrokesTo(Recognizer recognizer, float[][] strokes) {
		for (float[] stroke : strokes) {
			recognizer.addStroke(new FloatArrayStroke(stroke));
		}
	}
}
