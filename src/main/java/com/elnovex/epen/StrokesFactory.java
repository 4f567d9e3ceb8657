package com.elnovex.epen;

/**
 * Makes renderers for strokes with the current pen width and color.
 */
public class StrokesFactory {
	private static final StrokesFactory instance = new StrokesFactory();

	private float width = 1f;
	/**
	 * Opaque black in ARGB.
	 */
	private int color = 0xff000000;

	public static StrokesFactory getInstance() {
		return instance;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public StrokesRenderer getRenderer(Strokes strokes) {
		// Width and color are taken now; later setWidth or setColor calls do not change this
		// renderer.
		return new StrokesRenderer(strokes, width, color);
	}
}
