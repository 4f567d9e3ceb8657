/*
 * Robolectric tests that feed files to FileManageActivity through a fake media-store provider and
 * check what a tap on a list item starts. Each test writes real files under external storage and
 * records their paths by MIME type in the shared files map. It then registers Media under the
 * "media" authority before building the activity, and Media answers a query with the path stored
 * for the first selection argument. The PDF test checks that the path is handed on unchanged after
 * a recreate. The Word test builds a .doc and a .docx, taps each one, and reads the resulting PDF
 * back with PDFBox.
 */
package com.wk.mobilesign.activity.File;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.wk.mobilesign.R;
import com.wk.mobilesign.ServerUser;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opening a local PDF or Word document that the media store lists, through FileManageActivity. */
@RunWith(RobolectricTestRunner.class)
public class FileManageActivityTest {
    /**
     * Maps a MIME type to one file path; tests fill it before registering Media, and Media reads
     * it on every query.
     */
    static final Map<String, String> files = new HashMap<>();

    /** The media store: a file for each MIME type in files. */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Returns a cursor with the requested columns, holding one row only when the first
         * selection argument is a key of files. A query with null arguments or an unknown type
         * gets an empty cursor. The row holds only the path, so a query must ask for exactly one
         * column, because MatrixCursor rejects a row of any other length.
         */
        @Override public Cursor query(Uri u, String[] cols, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(cols);
            if (a != null && files.containsKey(a[0])) {
                c.addRow(new Object[]{files.get(a[0])});
            }
            return c;
        }
        /**
         * Every write method is a no-op, so the provider is read-only.
         */
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void tappedPdfOpensInTheViewer() throws Exception {
        ServerUser.login();
        File file = new File(Environment.getExternalStorageDirectory(), "Download/报告.pdf");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A bare header and end marker are enough, since this test checks only the path passed
            // on and never parses the file.
            out.write("%PDF-1.4\n%%EOF\n".getBytes("US-ASCII"));
        }
        String pdf = file.getPath();
        files.put("application/pdf", pdf);
        // "media" is the MediaStore authority, so the activity's media-store queries reach Media
        // instead of the real store.
        Robolectric.setupContentProvider(Media.class, "media");

        // turned once: the recreated screen keeps one PDF and one Word tab
        FileManageActivity a = Robolectric.buildActivity(FileManageActivity.class).setup().recreate().get();
        // Lets delayed main-looper work, such as the list loading, run before the counts are
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Exactly two non-null fragments means the recreate restored the tabs rather than adding a
        // second set.
        assertEquals(2, a.getSupportFragmentManager().getFragments().stream().filter(java.util.Objects::nonNull).count());
        ListView list = a.findViewById(R.id.lv_file_pdf);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);

        // getNextStartedActivity takes the intent off the queue, so each started activity is
        // checked once.
        Intent viewer = shadowOf(a).getNextStartedActivity();
        assertEquals(MyFileActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(pdf, viewer.getStringExtra("filePath"));
    }

    /** A Word 97 document (.doc) of the text: the OLE2 file of an empty document (one paragraph mark), the text put in by HWPF. */
    static HWPFDocument word97(String text) throws Exception {
        ByteBuffer main = ByteBuffer.allocate(2050).order(ByteOrder.LITTLE_ENDIAN), table = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
        // FIB: Word 97, table stream 1Table, 1 character; Dop (zeros) at 0, Clx at 512, a section at 600, the runs' page (3) at 700
        main.putShort(0, (short) 0xA5EC).putShort(2, (short) 0xC1).putShort(10, (short) 0x0200)
                .putShort(32, (short) 14).putShort(62, (short) 22).putInt(76, 1).putShort(152, (short) 93)
                .putInt(154 + 8 * 31 + 4, 500).putInt(154 + 8 * 33, 512).putInt(154 + 8 * 33 + 4, 21)
                .putInt(154 + 8 * 6, 600).putInt(154 + 8 * 6 + 4, 20).putInt(154 + 8 * 12, 700).putInt(154 + 8 * 12 + 4, 12)
                .putInt(1536, 2048).putInt(1540, 2050).put(2047, (byte) 1).putChar(2048, '\r');
        table.put(512, (byte) 2).putInt(513, 16).putInt(521, 1).putInt(527, 2048)
                .putInt(604, 1).putInt(610, -1).putInt(700, 2048).putInt(704, 2050).putInt(708, 3);
        // The two buffers become the "WordDocument" and "1Table" streams of a new OLE2 file system
        // that HWPF parses. insertBefore then puts the text ahead of the single paragraph mark.
        POIFSFileSystem fs = new POIFSFileSystem();
        fs.createDocument(new ByteArrayInputStream(main.array()), "WordDocument");
        fs.createDocument(new ByteArrayInputStream(table.array()), "1Table");
        HWPFDocument doc = new HWPFDocument(fs);
        doc.getRange().insertBefore(text);
        return doc;
    }

    /** A Word document (.docx) of the text, written by XWPF. */
    public static void docx(File f, String text) throws Exception {
        // Both resources close at the end of the block, and the write happens before either is
        // closed.
        try (XWPFDocument d = new XWPFDocument(); OutputStream out = new FileOutputStream(f)) {
            d.createParagraph().createRun().setText(text);
            d.write(out);
        }
    }

    /**
     * "Word" lists the media store's Word documents (a .DOC named in capitals, a .docx); a tap converts one on the d2p
     * service, keeps the PDF as yizhengqian/&lt;name&gt;.pdf and opens it in "my files": the PDF reads the document's text.
     */
    @Test
    public void tappedWordDocumentsBecomePdfsThatReadTheirText() throws Exception {
        ServerUser.login();
        File doc = new File(Environment.getExternalStorageDirectory(), "Download/方案.DOC"), docx = new File(doc.getParent(), "报价.docx");
        doc.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(doc)) {
            word97("第一章 plan").write(out);
        }
        docx(docx, "报价单 price list");
        files.put("application/msword", doc.getPath());
        files.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", docx.getPath());
        Robolectric.setupContentProvider(Media.class, "media");
        // Each row is the file's base name and its expected text, and index i must match the list
        // order. For example, i = 0 taps "方案.DOC" and expects yizhengqian/方案.pdf to read "第一章
        // plan".
        String[][] rows = {{"方案", "第一章 plan"}, {"报价", "报价单 price list"}}; // .doc files first
        for (int i = 0; i < rows.length; i++) {
            // A fresh activity is built on each pass because a tap finishes the host, as checked
            // at the end of the loop.
            FileManageActivity host = Robolectric.buildActivity(FileManageActivity.class).setup().get();
            FileCabinetTest.withText(host.getWindow().getDecorView(), "Word").performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            ListView list = host.findViewById(R.id.lv_file_office);
            assertEquals(2, list.getAdapter().getCount());
            ServerUser.resetClick();
            list.performItemClick(null, i, 0);
            // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity on the
            // next line can still take it.
            ServerUser.idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
            Intent open = shadowOf(host).getNextStartedActivity();
            assertEquals(MyFileActivity.class.getName(), open.getComponent().getClassName());
            // The expected file name drops the original extension and its case. "方案.DOC" becomes
            // 方案.pdf and "报价.docx" becomes 报价.pdf.
            File pdf = new File(Environment.getExternalStorageDirectory(), "yizhengqian/" + rows[i][0] + ".pdf");
            assertEquals(pdf.getPath(), open.getStringExtra("filePath"));
            try (PDDocument read = Loader.loadPDF(pdf)) {
                // The text is trimmed because PDFTextStripper adds line separators around the
                // extracted text.
                assertEquals(rows[i][1], new PDFTextStripper().getText(read).trim());
            }
            assertTrue(host.isFinishing());
        }
    }
}
