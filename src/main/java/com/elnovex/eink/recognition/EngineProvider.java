/*
 * Adapts a recognizer supplied by the factory to the RecognizerEngine interface. create installs
 * the engine through the factory and returns an Engine that builds, on first use, one background
 * recognizer for streamed strokes and one simple recognizer for whole stroke sets, both given the
 * same character set. Results and ranges from the recognizer library are wrapped in small
 * adapters, so callers only see RecognizerEngine types. dispose releases both recognizers, and
 * later calls build new ones.
 */
package com.elnovex.eink.recognition;

import android.content.Context;
import android.os.RemoteException;

import com.elnovex.recognizer.latest.BackgroundRecognizer;
import com.elnovex.recognizer.latest.EventListener;
import com.elnovex.recognizer.latest.InputRange;
import com.elnovex.recognizer.latest.Recognizer;
import com.elnovex.recognizer.latest.RecognizerFactory;
import com.elnovex.recognizer.latest.Result;
import com.elnovex.recognizer.latest.SimpleRecognizer;
import com.elnovex.recognizer.latest.helper.EmptyObject;
import com.elnovex.recognizer.latest.helper.FloatArrayStroke;
import com.elnovex.recognizer.latest.helper.RecognizerImplementations;

import java.io.IOException;
import java.util.List;

public class EngineProvider {
	
	/**
	 * Created on the first create call and reused by later ones.
	 */
	private RecognizerFactory factory;
	private Context context;

	public RecognizerEngine create(Context context) {
		if (factory == null) {
			factory = RecognizerImplementations.getRemoteImplementation();
		}
		try {
			this.context = context;
			// An install failure is only printed; an Engine is returned anyway.
			factory.installEngine(context);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new Engine(factory);
	}
	
	private static final class Engine implements RecognizerEngine {

		private BackgroundRecognizer backgroundRecognizer;	
		private SimpleRecognizer simpleRecognizer;
		
		/**
		 * Chooses which of the two values applyCharacterSet passes; nothing in this class sets it
		 * to false.
		 */
		private boolean fullCharSet = true;
		
		private RecognizerFactory factory;
		
		public Engine(RecognizerFactory factory) {
			this.factory = factory;
		}
		
		private void applyCharacterSet(Recognizer r) {
			if (fullCharSet) {
				r.setCharacterSet(51839031);
			} else {
				r.setCharacterSet(51838983);
			}
		}
		
		private BackgroundRecognizer getBackgroundRecognizer() {
			// Built on first use; if creation throws RemoteException the field stays null and the
			// next call tries again.
			if (backgroundRecognizer == null) {
				try {
					backgroundRecognizer = factory.createBackgroundRecognizer();
					applyCharacterSet(backgroundRecognizer);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			return backgroundRecognizer;
		}
		
		private SimpleRecognizer getSimpleRecognizer() {
			if (simpleRecognizer == null) {
				try {
					simpleRecognizer = factory.createSimpleRecognizer();
					// The character set is applied once, when the recognizer is created.
					applyCharacterSet(simpleRecognizer);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			return simpleRecognizer;
		}
		
		@Override
		public int submitStroke(float[] stroke) {
			// Each stroke is added and then submitted at once, and submit's int is returned.
			getBackgroundRecognizer().addStroke(new FloatArrayStroke(stroke));
			return getBackgroundRecognizer().submit();
		}

		@Override
		public Candidates recognize(List<float[]> strokeSet) {
			SimpleRecognizer r = getSimpleRecognizer();
			// Cleared first so strokes from an earlier call do not mix into this result, which is
			// returned directly.
			r.clear();
			// toArray allocates a new array of the list's size because the shared array is too
			// small for any non-empty list.
			float[][] strokes = strokeSet.toArray(EmptyObject.EMPTY_FLOAT_ARRAY_ARRAY);
			FloatArrayStroke.addStrokesTo(r, strokes);
			return new ResultAdapter(r.getResult());
		}

		@Override
		public void clear() {
			getBackgroundRecognizer().clear();
		}

		@Override
		public void setResultListener(ResultListener listener) {
			// Each call replaces the listener with a new adapter around the given one.
			getBackgroundRecognizer().setEventListener(new ListenerAdapter(listener));
		}
		
		@Override
		public void dispose() {
			if (backgroundRecognizer != null) {
				backgroundRecognizer.dispose();
				// Nulling the fields lets the getters build fresh recognizers if the engine is
				// used after dispose.
				backgroundRecognizer = null;
			}
			
			if (simpleRecognizer != null) {
				simpleRecognizer.dispose();
				simpleRecognizer = null;
			}
		}

		private static final class ListenerAdapter implements EventListener {

			private ResultListener listener;

			public ListenerAdapter(ResultListener listener) {
				this.listener = listener;
			}

			@Override
			public void onCancel(int sessionId) {
				listener.onCancel(sessionId);
			}

			@Override
			public void onComplete(int sessionId, Result result) {
				listener.onComplete(sessionId, new ResultAdapter(result));
			}
			
		}
		
		private static final class RangeAdapter implements StrokeRange {

			private InputRange range;
			
			public RangeAdapter(InputRange range) {
				this.range = range;
			}

			@Override
			public int getStartStroke() {
				// Each getter reads only entry 0 of the wrapped InputRange.
				return range.getStartStroke(0);
			}

			@Override
			public int getEndStroke() {
				return range.getEndStroke(0);
			}

			@Override
			public int getStartPoint() {
				return range.getStartPoint(0);
			}

			@Override
			public int getEndPoint() {
				return range.getEndPoint(0);
			}
			
		}
		
		private static final class ResultAdapter implements Candidates {
			
			private Result result;

			public ResultAdapter(Result result) {
				this.result = result;
			}

			@Override
			public String getBestCandidate() {
				return result.getBestCandidate();
			}

			@Override
			public String[] getCharCandidates(int index) {
				// An index outside the per-character candidate arrays throws
				// ArrayIndexOutOfBoundsException.
				return result.getCharCandidates()[index];
			}

			@Override
			public StrokeRange[] getStrokeRanges() {
				// One StrokeRange per split range, in the order the result returns them.
				InputRange[] ranges = result.splitStrokesByCharacters();
				int nranges = ranges.length;
				StrokeRange[] out = new StrokeRange[nranges];
				for (int i = 0; i < nranges; ++i) {
					out[i] = new RangeAdapter(ranges[i]);
				}
				return out;
			}

		}

	}

}
