package com.quasadex.pdf.seal.delete;

import android.content.Context;

import com.artifex.mupdf.MuPDFCore;
import com.quasadex.pdf.seal.IPDFDeleteListener;
import com.quasadex.pdf.seal.IPDFSignature;
import com.quasadex.pdf.seal.PDFException;
import com.quasadex.pdf.seal.sign.PDFSealSigner;
import com.quasadex.pdf.seal.verify.PDFSealVerifier;
import com.quasadex.pdf.seal.verify.SealSignatureWidget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

/**
 * Deletes the last signature of the open document by giving the file back its revision from before
 * that signature: each signing is an incremental update, so the file is cut after the end
 * ("%%EOF") of the revision before it.
 */
public class PDFSealDeleter {

	/**
	 * Plain ASCII, so these 5 bytes match the marker as it appears in the file.
	 */
	private static final byte[] EOF = "%%EOF".getBytes();

	private static PDFSealDeleter instance = null;
	private Context mContext;
	private MuPDFCore mCore;

	private PDFSealDeleter() {
	}

	/**
	 * One deleter is shared; each call replaces the stored context, so the latest caller's context
	 * is the one used.
	 */
	public synchronized static PDFSealDeleter getInstance(Context context) {
		if (null == instance) {
			instance = new PDFSealDeleter();
		}
		instance.mContext = context;
		return instance;
	}

	/**
	 * Must run before deleteSignature, which loads the page's seal widgets through this core.
	 */
	public void initialize(MuPDFCore core) {
		mCore = core;
	}

	/** The document is to be opened again after onDeleteSuccess. */
	public void deleteSignature(int page, int index, IPDFDeleteListener listener, int authType) {
		// onDeletePre always comes first, then exactly one of onDeleteFailed or onDeleteSuccess.
		listener.onDeletePre();
		try {
			IPDFSignature signature = PDFSealVerifier.getInstance(mContext).getSignature(page, index);
			// Only the last signature can go, because cutting the file drops every update written
			// after the cut.
			if (signature == null || !signature.isLast()) {
				throw new PDFException(1, "只能删除最后一个签名");
			}
			SealSignatureWidget[] widgets = mCore.loadSealAnnot(page);
			if (widgets == null || index >= widgets.length) {
				throw new PDFException(1, "无法找到签名");
			}
			String path = PDFSealSigner.getInstance(mContext).getFileName();
			byte[] data = readFile(path);
			// Clamped so a value past the end searches from the file's end.
			int end = Math.min(widgets[index].mObjNum, data.length); // end of the signed revision
			// last is the final "%%EOF" lying wholly before end; prev is the one before it. With
			// markers at 1000 and 5000 and end 5006, last is 5000 and prev is 1000.
			int last = lastIndexOf(data, end - EOF.length);
			int prev = last < 0 ? -1 : lastIndexOf(data, last - 1);
			// A file with a single revision has no earlier version to keep.
			if (prev < 0) {
				throw new PDFException(1, "无法找到签名前的文档版本");
			}
			// the revision's own line end; the update after it starts with one of its own
			int cut = prev + EOF.length;
			// The check cut < last keeps these bytes inside the earlier revision. With prev 1000,
			// cut is 1005, or 1007 after "\r\n".
			if (cut < last && data[cut] == '\r') {
				cut++;
			}
			if (cut < last && data[cut] == '\n') {
				cut++;
			}
			// This overwrites the file in place with its first cut bytes; the open core still
			// holds the old contents.
			FileOutputStream out = new FileOutputStream(new File(path));
			try {
				out.write(data, 0, cut);
			} finally {
				out.close();
			}
		} catch (PDFException e) {
			// A PDFException keeps its own message; any other exception is wrapped with code 1.
			listener.onDeleteFailed(e);
			return;
		} catch (Exception e) {
			listener.onDeleteFailed(new PDFException(1, "删除签名失败:" + e.getMessage()));
			return;
		}
		listener.onDeleteSuccess();
	}

	/** Start of the last "%%EOF" that begins at or before from; -1 when none. */
	private static int lastIndexOf(byte[] data, int from) {
		// Starting no later than length - 5 keeps the 5-byte compare in bounds. A from below 0, or
		// a file shorter than 5 bytes, returns -1.
		for (int i = Math.min(from, data.length - EOF.length); i >= 0; i--) {
			int j = 0;
			while (j < EOF.length && data[i + j] == EOF[j]) {
				j++;
			}
			if (j == EOF.length) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Reads the whole file into memory.
	 */
	private static byte[] readFile(String path) throws Exception {
		RandomAccessFile file = new RandomAccessFile(path, "r");
		try {
			byte[] data = new byte[(int) file.length()];
			file.readFully(data);
			return data;
		} finally {
			file.close();
		}
	}
}
