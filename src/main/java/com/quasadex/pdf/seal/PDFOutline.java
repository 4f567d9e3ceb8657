package com.quasadex.pdf.seal;

/**
 * One entry of the open document's outline (level from 0, title, 0-based page).
 */
public class PDFOutline {

	private int level;
	private String title;
	private int page;

	/**
	 * There are no setters, so an entry is fixed once built.
	 */
	public PDFOutline(int level, String title, int page) {
		this.level = level;
		this.title = title;
		this.page = page;
	}

	public int getLevel() {
		return level;
	}

	public String getTitle() {
		return title;
	}

	public int getPage() {
		return page;
	}
}
