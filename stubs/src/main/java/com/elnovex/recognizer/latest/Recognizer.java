/* Stand-in for the Eben handwriting recognizer client (closed SDK, talks to a system service):
 * only the members EngineProvider calls. See helper.RecognizerImplementations. */
package com.elnovex.recognizer.latest;

import com.elnovex.recognizer.latest.helper.FloatArrayStroke;

public interface Recognizer {
	void setCharacterSet(int set);

	void addStroke(FloatArrayStroke stroke);

	void clear();

	void dispose();
}
