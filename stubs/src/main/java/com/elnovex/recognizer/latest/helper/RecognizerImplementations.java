/* Stand-in for the Eben handwriting recognizer client (closed SDK, talks to a system service).
 * No recognition engine is available off the device: the recognizers keep the strokes they are
 * given and answer with an empty result (no candidates, one range per stroke). */
package com.elnovex.recognizer.latest.helper;

import android.content.Context;

import com.elnovex.recognizer.latest.BackgroundRecognizer;
import com.elnovex.recognizer.latest.EventListener;
import com.elnovex.recognizer.latest.InputRange;
import com.elnovex.recognizer.latest.RecognizerFactory;
import com.elnovex.recognizer.latest.Result;
import com.elnovex.recognizer.latest.SimpleRecognizer;

import java.util.ArrayList;
import java.util.List;

public final class RecognizerImplementations {
	public static RecognizerFactory getRemoteImplementation() {
		return new RecognizerFactory() {
			public void installEngine(Context context) {
			}

			public BackgroundRecognizer createBackgroundRecognizer() {
				return new Local();
			}

			public SimpleRecognizer createSimpleRecognizer() {
				return new Local();
			}
		};
	}

	static final class Local implements BackgroundRecognizer, SimpleRecognizer {
		private final List<float[]> strokes = new ArrayList<float[]>();
		private EventListener listener;
		private int session;

		public void setCharacterSet(int set) {
		}

		public void addStroke(FloatArrayStroke stroke) {
			strokes.add(stroke.getPoints());
		}

		public void clear() {
			strokes.clear();
		}

		public void dispose() {
			strokes.clear();
			listener = null;
		}

		public int submit() {
			int id = ++session;
			if (listener != null) {
				listener.onComplete(id, getResult());
			}
			return id;
		}

		public void setEventListener(EventListener listener) {
			this.listener = listener;
		}

		public Result getResult() {
			final int count = strokes.size();
			return new Result() {
				public String getBestCandidate() {
					return "";
				}

				public String[][] getCharCandidates() {
					return new String[0][];
				}

				public InputRange[] splitStrokesByCharacters() {
					InputRange[] ranges = new InputRange[count];
					for (int i = 0; i < count; i++) {
						final int stroke = i;
						ranges[i] = new InputRange() {
							public int getStartStroke(int segment) {
								return stroke;
							}

							public int getEndStroke(int segment) {
								return stroke;
							}

							public int getStartPoint(int segment) {
								return 0;
							}

							public int getEndPoint(int segment) {
								return 0;
							}
						};
					}
					return ranges;
				}
			};
		}
	}
}
