/*
 * Contract for stroke recognition: strokes are streamed with submitStroke and reported through a
 * ResultListener, or a whole stroke set is recognized at once, and the results give candidates and
 * stroke ranges per character.
 */
package com.elnovex.eink.recognition;

import java.util.List;

public interface RecognizerEngine {

	void dispose();
	
	int submitStroke(float [] stroke);
	
	void clear();
	
	void setResultListener(ResultListener listener);
	
	Candidates recognize(List<float []> strokeSet);
	
	interface ResultListener {
		void onCancel(int sessionId);
		void onComplete(int sessionId, Candidates result);
	}
	
	interface StrokeRange {
		int getStartStroke();
		int getEndStroke();
		int getStartPoint();
		int getEndPoint();
	}
	
	interface Candidates {
		String getBestCandidate();
		String[] getCharCandidates(int index);
		StrokeRange[] getStrokeRanges();
	}
}
