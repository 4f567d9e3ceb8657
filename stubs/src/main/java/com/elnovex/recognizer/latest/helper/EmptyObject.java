/* Stand-in for the Eben handwriting recognizer client (closed SDK, talks to a system service):
 * only the members EngineProvider calls. See helper.RecognizerImplementations. */
package com.elnovex.recognizer.latest.helper;

public final class EmptyObject {
	public static final float[][] EMPTY_FLOAT_ARRAY_ARRAY = new float[0][];
}
