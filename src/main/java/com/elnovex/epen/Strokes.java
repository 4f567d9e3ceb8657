package com.elnovex.epen;

/**
 * The points of one or more pen strokes: x,y pairs with the pressure and time of each point.
 */
public class Strokes {
	private final float[] points;
	private final float[] pressures;
	private final long[] eventTimes;

	/**
	 * Arrays are kept as given; points are x,y pairs, so points.length / 2 is the point count.
	 */
	public Strokes(float[] points, float[] pressures, long[] eventTimes) {
		this.points = points;
		this.pressures = pressures;
		this.eventTimes = eventTimes;
	}

	public Strokes(Strokes other) {
		// Copies all three arrays, so the copy does not share them with the original.
		this(other.points.clone(), other.pressures.clone(), other.eventTimes.clone());
	}

	public float[] getPoints() {
		return points;
	}

	public float[] getPressures() {
		return pressures;
	}

	public long[] getEventTimes() {
		return eventTimes;
	}
}
