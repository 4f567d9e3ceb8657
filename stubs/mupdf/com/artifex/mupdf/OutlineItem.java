package com.artifex.mupdf;

/**
 * Stand-in for the vendor's native MuPDF build, written on Apache PDFBox: one entry of the
 * document outline as MuPDFCore.getOutline() returns it (flattened depth first).
 */
public class OutlineItem {
	public final int level; // depth in the outline tree, 0 for top-level entries
	public final String title;
	public final int page; // 0-based page index, -1 when the entry has no page

	OutlineItem(int level, String title, int page) {
		this.level = level;
		this.title = title;
		this.page = page;
	}
}
