/* Stand-in for the Eben handwriting recognizer client (closed SDK, talks to a system service):
 * only the members EngineProvider calls. See helper.RecognizerImplementations. */
package com.elnovex.recognizer.latest;

public interface InputRange {
	int getStartStroke(int segment);

	int getEndStroke(int segment);

	int getStartPoint(int segment);

	int getEndPoint(int segment);
}
