/* Stand-in for the Eben handwriting recognizer client (closed SDK, talks to a system service):
 * only the members EngineProvider calls. See helper.RecognizerImplementations. */
package com.elnovex.recognizer.latest;

public interface SimpleRecognizer extends Recognizer {
	Result getResult();
}
