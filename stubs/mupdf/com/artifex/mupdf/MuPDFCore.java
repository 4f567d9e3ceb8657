package com.artifex.mupdf;

/*
 * Stand-in for the vendor's native MuPDF build (the patched libmupdf with its seal functions),
 * written on Apache PDFBox from the calls the app makes. It runs where java.awt exists (the JVM,
 * Robolectric), headless.
 *
 * Page space, used by every rectangle here: PDF points, origin at the top left of the page's crop
 * box as displayed (after /Rotate), y growing downwards.
 * Digest algorithm codes: 1 = SHA-1, 2 = SM3.
 */

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import com.quasadex.pdf.seal.sign.PDFSealSignInternal;
import com.quasadex.pdf.seal.verify.SealSignatureWidget;
import com.tellafen.ext3.digest.sm3.SM3Digest;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.ExternalSigningSupport;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureOptions;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.util.Hex;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class MuPDFCore {

	static {
		// PDFBox draws with java.awt; there is no display.
		System.setProperty("java.awt.headless", "true");
	}

	/** Key in the signature dictionary that keeps the authType given to insertSealImage. */
	private static final COSName AUTH_TYPE = COSName.getPDFName("AuthType");
	/** Placeholder room beyond the image: certificate chain, seal structure, time stamp. */
	private static final int PLACEHOLDER_EXTRA = 32 * 1024;

	private final byte[] mFileData; // the file as opened; digests are taken over these bytes
	private PDDocument mDoc; // null when the file needs a user password
	private PDFRenderer mRenderer;

	/** Opens the file; throws when it is no readable PDF. A password-protected one opens locked. */
	public MuPDFCore(String path) throws Exception {
		mFileData = readFile(path);
		try {
			mDoc = Loader.loadPDF(mFileData);
			mRenderer = new PDFRenderer(mDoc);
		} catch (InvalidPasswordException e) {
			mDoc = null;
		}
	}

	public synchronized boolean needsPassword() {
		return mDoc == null;
	}

	/** Any encryption, also one that opens without a password. */
	public synchronized boolean isEncryptedPDF() {
		return mDoc == null || mDoc.isEncrypted();
	}

	public synchronized int countPages() {
		return mDoc == null ? 0 : mDoc.getNumberOfPages();
	}

	/** Width and height of the page as displayed, in points. */
	public synchronized PointF getPageSize(int page) {
		PDPage p = mDoc.getPage(page);
		PDRectangle cb = p.getCropBox();
		if (quarterTurns(p) % 2 == 1) {
			return new PointF(cb.getHeight(), cb.getWidth());
		}
		return new PointF(cb.getWidth(), cb.getHeight());
	}

	/**
	 * Renders the page scaled to pageW x pageH pixels and returns the patch at
	 * (patchX, patchY) of size patchW x patchH of it; the whole page for (0, 0, pageW, pageH).
	 * Null when the page cannot be drawn.
	 */
	public synchronized Bitmap drawPage(int page, int pageW, int pageH,
			int patchX, int patchY, int patchW, int patchH) {
		try {
			PointF size = getPageSize(page);
			BufferedImage image = new BufferedImage(patchW, patchH, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = image.createGraphics();
			g.setBackground(java.awt.Color.WHITE); // PDFBox clears the page with it
			g.clearRect(0, 0, patchW, patchH);
			g.translate(-patchX, -patchY);
			mRenderer.renderPageToGraphics(page, g, pageW / size.x, pageH / size.y);
			g.dispose();
			int[] pixels = image.getRGB(0, 0, patchW, patchH, null, 0, patchW);
			return Bitmap.createBitmap(pixels, patchW, patchH, Bitmap.Config.ARGB_8888);
		} catch (IOException e) {
			return null;
		}
	}

	/** The outline flattened depth first; null when the document has none. */
	public synchronized OutlineItem[] getOutline() {
		PDDocumentOutline outline = mDoc.getDocumentCatalog().getDocumentOutline();
		if (outline == null) {
			return null;
		}
		List<OutlineItem> items = new ArrayList<OutlineItem>();
		addOutline(outline.children(), 0, items);
		return items.isEmpty() ? null : items.toArray(new OutlineItem[0]);
	}

	private void addOutline(Iterable<PDOutlineItem> children, int level, List<OutlineItem> items) {
		for (PDOutlineItem child : children) {
			int page = -1;
			try {
				PDPage target = child.findDestinationPage(mDoc);
				if (target != null) {
					page = mDoc.getPages().indexOf(target);
				}
			} catch (IOException e) {
				// an entry without a usable destination keeps page -1
			}
			items.add(new OutlineItem(level, child.getTitle(), page));
			addOutline(child.children(), level + 1, items);
		}
	}

	public synchronized void onDestroy() {
		if (mDoc != null) {
			try {
				mDoc.close();
			} catch (IOException e) {
				// nothing left to release
			}
			mDoc = null;
			mRenderer = null;
		}
	}

	/**
	 * The signed signature fields on the page, in the page's annotation order (the index used by
	 * the calls below). mObjNum is the end of the signature's ByteRange, so it grows with each
	 * signing; mAuthType is the authType given when inserting, -1 when unknown.
	 */
	public synchronized SealSignatureWidget[] loadSealAnnot(int page) {
		try {
			List<PDRectangle> rects = new ArrayList<PDRectangle>();
			List<PDSignature> sigs = pageSignatures(page, rects);
			PDPage p = mDoc.getPage(page);
			SealSignatureWidget[] widgets = new SealSignatureWidget[sigs.size()];
			for (int i = 0; i < widgets.length; i++) {
				PDRectangle r = rects.get(i);
				float[] a = toPage(p, r.getLowerLeftX(), r.getLowerLeftY());
				float[] b = toPage(p, r.getUpperRightX(), r.getUpperRightY());
				int[] range = sigs.get(i).getByteRange();
				widgets[i] = new SealSignatureWidget(Math.min(a[0], b[0]), Math.min(a[1], b[1]),
						Math.max(a[0], b[0]), Math.max(a[1], b[1]), range[2] + range[3],
						sigs.get(i).getCOSObject().getInt(AUTH_TYPE, -1), 0);
			}
			return widgets;
		} catch (Exception e) {
			return null;
		}
	}

	/** The signature's DER (the /Contents without its zero padding); null on failure. */
	public synchronized byte[] getSealAnnotSignature(int page, int annotIndex) {
		try {
			byte[] contents = pageSignatures(page, null).get(annotIndex).getContents(mFileData);
			return derPrefix(contents);
		} catch (Exception e) {
			return null;
		}
	}

	/** Digest (alg 1 SHA-1, 2 SM3) of the bytes the signature's ByteRange covers; null on failure. */
	public synchronized byte[] getSealAnnotDigest(int page, int annotIndex, int alg) {
		try {
			int[] range = pageSignatures(page, null).get(annotIndex).getByteRange();
			MessageDigest md = digestFor(alg);
			md.update(mFileData, range[0], range[1]);
			md.update(mFileData, range[2], range[3]);
			return md.digest();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * True when bytes were appended after the signature that later signatures do not account for,
	 * i.e. the file is longer than the furthest ByteRange of all its signatures; also true when the
	 * signature cannot be found.
	 */
	public synchronized boolean checkSealAnnot(int page, int annotIndex) {
		try {
			pageSignatures(page, null).get(annotIndex);
			long covered = 0;
			for (PDSignature sig : mDoc.getSignatureDictionaries()) {
				int[] range = sig.getByteRange();
				covered = Math.max(covered, (long) range[2] + range[3]);
			}
			return mFileData.length > covered;
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * Adds to the PDF at outPath, as an incremental update, a visible signature field on the page
	 * at rect (page space) showing the image stretched to it, with a zero-filled /Contents
	 * placeholder. Returns the ByteRange ("a b c d") and its digest (alg 1 SHA-1, 2 SM3); null on
	 * failure.
	 */
	public synchronized PDFSealSignInternal insertSealImage(String outPath, int page, RectF rect,
			byte[] image, int authType, int alg) {
		PDDocument doc = null;
		SignatureOptions options = new SignatureOptions();
		try {
			doc = Loader.loadPDF(readFile(outPath));
			PDPage p = doc.getPage(page);
			RectF r = new RectF(rect);
			r.sort();
			float[] a = toUser(p, r.left, r.top);
			float[] b = toUser(p, r.right, r.bottom);
			PDRectangle userRect = new PDRectangle(Math.min(a[0], b[0]), Math.min(a[1], b[1]),
					Math.abs(a[0] - b[0]), Math.abs(a[1] - b[1]));

			PDSignature sig = new PDSignature();
			sig.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
			sig.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
			sig.setSignDate(Calendar.getInstance());
			sig.getCOSObject().setInt(AUTH_TYPE, authType);

			options.setPage(page);
			options.setPreferredSignatureSize(image.length + PLACEHOLDER_EXTRA);
			options.setVisualSignature(sealTemplate(p, userRect, image));
			doc.addSignature(sig, options);

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ExternalSigningSupport external = doc.saveIncrementalForExternalSigning(out);
			MessageDigest md = digestFor(alg);
			InputStream content = external.getContent();
			byte[] buffer = new byte[8192];
			for (int n; (n = content.read(buffer)) > 0; ) {
				md.update(buffer, 0, n);
			}
			external.setSignature(new byte[0]); // writes the file, placeholder left as zeros

			FileOutputStream file = new FileOutputStream(outPath);
			try {
				out.writeTo(file);
			} finally {
				file.close();
			}
			int[] range = sig.getByteRange();
			return new PDFSealSignInternal(range[0] + " " + range[1] + " " + range[2] + " "
					+ range[3], md.digest());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				options.close();
				if (doc != null) {
					doc.close();
				}
			} catch (IOException e) {
				// nothing left to release
			}
		}
	}

	/**
	 * Writes the signature, as hex, into the /Contents placeholder of the file at outPath that the
	 * ByteRange ("a b c d" from insertSealImage) leaves out. False when it does not fit or on error.
	 */
	public boolean insertSealSignature(String outPath, String byteRange, byte[] signature) {
		try {
			String[] range = byteRange.trim().split("\\s+");
			long start = Long.parseLong(range[0]) + Long.parseLong(range[1]);
			long end = Long.parseLong(range[2]);
			byte[] hex = Hex.getBytes(signature);
			if (hex.length > end - start - 2) {
				return false;
			}
			RandomAccessFile file = new RandomAccessFile(outPath, "rw");
			try {
				file.seek(start);
				if (file.read() != '<') {
					return false;
				}
				file.write(hex);
			} finally {
				file.close();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Signatures (fields with a signed /V) of the page's widgets; their rects into rects. */
	private List<PDSignature> pageSignatures(int page, List<PDRectangle> rects) throws IOException {
		List<PDSignature> sigs = new ArrayList<PDSignature>();
		for (PDAnnotation annot : mDoc.getPage(page).getAnnotations()) {
			COSDictionary field = annot.getCOSObject();
			if (!field.containsKey(COSName.FT)) {
				field = field.getCOSDictionary(COSName.PARENT);
			}
			if (field == null || !COSName.SIG.equals(field.getCOSName(COSName.FT))) {
				continue;
			}
			COSDictionary value = field.getCOSDictionary(COSName.V);
			if (value == null || !value.containsKey(COSName.BYTERANGE)) {
				continue;
			}
			sigs.add(new PDSignature(value));
			if (rects != null) {
				PDRectangle r = annot.getRectangle();
				rects.add(r != null ? r : new PDRectangle(0, 0));
			}
		}
		return sigs;
	}

	/**
	 * A one-page document holding a signature field whose widget sits at rect (user space) with
	 * the image as its appearance, upright as the page is displayed; PDFBox copies rect and
	 * appearance from it into the signed document.
	 */
	private static InputStream sealTemplate(PDPage target, PDRectangle rect, byte[] image)
			throws IOException {
		PDDocument doc = new PDDocument();
		try {
			doc.addPage(new PDPage(target.getMediaBox()));
			PDAcroForm acroForm = new PDAcroForm(doc);
			doc.getDocumentCatalog().setAcroForm(acroForm);
			PDSignatureField field = new PDSignatureField(acroForm);
			acroForm.getFields().add(field);
			acroForm.setSignaturesExist(true);
			acroForm.setAppendOnly(true);
			acroForm.getCOSObject().setDirect(true);
			PDAnnotationWidget widget = field.getWidgets().get(0);
			widget.setRectangle(rect);

			int turns = quarterTurns(target);
			float width = turns % 2 == 1 ? rect.getHeight() : rect.getWidth();
			float height = turns % 2 == 1 ? rect.getWidth() : rect.getHeight();
			PDFormXObject form = new PDFormXObject(doc);
			form.setResources(new PDResources());
			form.setBBox(new PDRectangle(width, height));
			// turned back against /Rotate so that it shows upright
			form.setMatrix(AffineTransform.getQuadrantRotateInstance(turns));
			PDAppearanceDictionary appearance = new PDAppearanceDictionary();
			appearance.getCOSObject().setDirect(true);
			PDAppearanceStream stream = new PDAppearanceStream(form.getCOSObject());
			appearance.setNormalAppearance(stream);
			widget.setAppearance(appearance);
			PDPageContentStream cs = new PDPageContentStream(doc, stream);
			try {
				cs.drawImage(PDImageXObject.createFromByteArray(doc, image, "seal"), 0, 0, width, height);
			} finally {
				cs.close();
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			return new ByteArrayInputStream(out.toByteArray());
		} finally {
			doc.close();
		}
	}

	/** Clockwise quarter turns of the page's /Rotate, 0 to 3. */
	private static int quarterTurns(PDPage page) {
		return ((page.getRotation() / 90) % 4 + 4) % 4;
	}

	/** Page space (displayed, y down) to PDF user space. */
	private static float[] toUser(PDPage page, float x, float y) {
		PDRectangle cb = page.getCropBox();
		switch (quarterTurns(page)) {
		case 1:
			return new float[] { cb.getLowerLeftX() + y, cb.getLowerLeftY() + x };
		case 2:
			return new float[] { cb.getUpperRightX() - x, cb.getLowerLeftY() + y };
		case 3:
			return new float[] { cb.getUpperRightX() - y, cb.getUpperRightY() - x };
		default:
			return new float[] { cb.getLowerLeftX() + x, cb.getUpperRightY() - y };
		}
	}

	/** PDF user space to page space, the inverse of toUser. */
	private static float[] toPage(PDPage page, float ux, float uy) {
		PDRectangle cb = page.getCropBox();
		switch (quarterTurns(page)) {
		case 1:
			return new float[] { uy - cb.getLowerLeftY(), ux - cb.getLowerLeftX() };
		case 2:
			return new float[] { cb.getUpperRightX() - ux, uy - cb.getLowerLeftY() };
		case 3:
			return new float[] { cb.getUpperRightY() - uy, cb.getUpperRightX() - ux };
		default:
			return new float[] { ux - cb.getLowerLeftX(), cb.getUpperRightY() - uy };
		}
	}

	private static MessageDigest digestFor(int alg) throws Exception {
		return alg == 2 ? new SM3Digest() : MessageDigest.getInstance("SHA-1");
	}

	/** The DER element at the start of the data, without what follows it (the zero padding). */
	private static byte[] derPrefix(byte[] data) {
		if (data == null || data.length < 2 || data[0] == 0) {
			return null;
		}
		int length = data[1] & 0xff;
		int offset = 2;
		if (length == 0x80) {
			return data; // indefinite length: its end-of-contents marks the end
		}
		if (length > 0x80) {
			int count = length & 0x7f;
			length = 0;
			for (int i = 0; i < count && offset < data.length; i++) {
				length = (length << 8) | (data[offset++] & 0xff);
			}
		}
		if (length < 0 || offset + length > data.length) {
			return null;
		}
		return Arrays.copyOf(data, offset + length);
	}

	private static byte[] readFile(String path) throws IOException {
		File file = new File(path);
		byte[] data = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int done = 0;
			for (int n; done < data.length && (n = in.read(data, done, data.length - done)) > 0; ) {
				done += n;
			}
		} finally {
			in.close();
		}
		return data;
	}
}
