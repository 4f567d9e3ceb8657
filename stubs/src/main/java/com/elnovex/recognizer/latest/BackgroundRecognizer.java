/* Stand-in for the Eben handwriting recognizer client (closed SDK, talks to a system service):
 * only the members EngineProvider calls. See helper.RecognizerImplementations. */
package com.elnovex.recognizer.latest;

public interface BackgroundRecognizer extends Recognizer {
	/** Starts recognition of the strokes added so far; returns the session id. */
	int submit();

	void setEventListener(EventListener listener);
}
