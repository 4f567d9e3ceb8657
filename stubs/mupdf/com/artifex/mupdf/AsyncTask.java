package com.artifex.mupdf;

/**
 * Stand-in for the vendor's native MuPDF build, written on Apache PDFBox: the vendor ships its
 * own copy of android.os.AsyncTask under this name; here it is the platform class itself.
 */
public abstract class AsyncTask<Params, Progress, Result>
		extends android.os.AsyncTask<Params, Progress, Result> {
}
