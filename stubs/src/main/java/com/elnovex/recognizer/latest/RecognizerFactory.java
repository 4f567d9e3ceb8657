/* Stand-in for the Eben handwriting recognizer client (closed SDK, talks to a system service):
 * only the members EngineProvider calls. See helper.RecognizerImplementations. */
package com.elnovex.recognizer.latest;

import android.content.Context;
import android.os.RemoteException;

import java.io.IOException;

public interface RecognizerFactory {
	void installEngine(Context context) throws IOException;

	BackgroundRecognizer createBackgroundRecognizer() throws RemoteException;

	SimpleRecognizer createSimpleRecognizer() throws RemoteException;
}
