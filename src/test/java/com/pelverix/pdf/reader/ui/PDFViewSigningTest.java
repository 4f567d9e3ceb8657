package com.pelverix.pdf.reader.ui;

import static com.pelverix.pdf.reader.ui.PDFViewActivityTest.await;
import static com.pelverix.pdf.reader.ui.PDFViewActivityTest.click;
import static com.pelverix.pdf.reader.ui.PDFViewActivityTest.findType;
import static com.pelverix.pdf.reader.ui.PDFViewActivityTest.idle;
import static com.pelverix.pdf.reader.ui.PDFViewActivityTest.stamp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelverix.pdf.reader.MainActivity;
import com.pelverix.pdf.reader.R;
import com.quasadex.pdf.seal.IPDFConfig;
import com.quasadex.pdf.seal.PDFApplication;
import com.quasadex.pdf.seal.signtext.SealTextView;
import com.quasadex.pdf.seal.written.views.SignaturePad;
import com.wk.mobilesignaar.utils.check.SyncUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Signing in the viewer opened as the file cabinet opens it (the intent of SyncUtils.signPdf), under the
 * app's own Application, with PDFViewActivityTest's document, certificate and seal: the hand and the
 * text signature, the timestamp switch of the settings, the seal check of the signature detail.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PDFViewSigningTest {

    @Before
    public void setUp() throws Exception {
        new PDFViewActivityTest().setUp();
    }

    private static PDFViewActivity viewer() throws Exception {
        JSONObject json = new JSONObject().put("filePath", PDFViewActivityTest.pdf.getPath()).put("extension", "{}");
        Intent intent = new Intent(PDFViewActivityTest.app, PDFViewActivity.class).putExtra("json", SyncUtils.signPdf(null, json));
        PDFViewActivity viewer = Robolectric.buildActivity(PDFViewActivity.class, intent).setup().get();
        idle();
        return viewer;
    }

    private static void awaitSigned() throws Exception {
        await(() -> "签名成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** 验证 in the viewer: its one signature is valid; the detail of it, verified. */
    private static PDFSignatureDetailActivity verifiedDetail(PDFViewActivity viewer) throws Exception {
        click(viewer, "验证");
        await(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        PDFSignatureListActivity list = Robolectric.buildActivity(PDFSignatureListActivity.class,
                shadowOf(viewer).getNextStartedActivity()).setup().get();
        assertEquals("有效印章/签字1个", ((TextView) list.findViewById(R.id.tv_seal_verify_list_num_success)).getText().toString());
        ((ListView) list.findViewById(R.id.lv_seal_verify_list)).performItemClick(null, 0, 0);
        PDFSignatureDetailActivity detail = Robolectric.buildActivity(PDFSignatureDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        TextView overview = (TextView) detail.findViewById(R.id.tv_signature_detail_overview);
        await(() -> overview.getText().length() > 0);
        assertEquals("验证文档完好无损", overview.getText().toString());
        return detail;
    }

    /** The message of the row titled so in one of the detail's lists. */
    private static String row(PDFSignatureDetailActivity detail, int list, String title) {
        ListView rows = (ListView) detail.findViewById(list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            TextView t = (TextView) row.findViewById(list == R.id.lv_signature_detail_information_list ? R.id.tv_signature_verify_info_title : R.id.tv_signature_verify_title);
            if (title.equals(t.getText().toString()))
                return ((TextView) row.findViewById(list == R.id.lv_signature_detail_information_list ? R.id.tv_signature_verify_info_message : R.id.tv_signature_verify_message)).getText().toString();
        }
        return null;
    }

    /** 手写签名, a stroke on the write pad, 确定: the ink is signed into the file as a hand signature. */
    @Test
    public void aHandwrittenSignatureEndsInTheFileAndVerifies() throws Exception {
        PDFViewActivity viewer = viewer();
        click(viewer, "手写签名");
        SignaturePad pad = findType(viewer.getWindow().getDecorView(), SignaturePad.class);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 50, 0));
        for (int i = 1; i <= 10; i++)
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 40 + 10 * i, 50 + 3 * i, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, 140, 80, 0));
        click(viewer, "确定");
        awaitSigned();
        assertEquals("手写签字", ((TextView) verifiedDetail(viewer).findViewById(R.id.tv_signature_detail_seal_text)).getText().toString());
    }

    /** 签批 with a typed text: drawn over the page, 确定 signs it into the file. */
    @Test
    public void aTypedTextIsPlacedSignedAndVerifies() throws Exception {
        PDFViewActivity viewer = viewer();
        click(viewer, "签批");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        findType(dialog.getWindow().getDecorView(), EditText.class).setText("同意 OK");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        SealTextView text = findType(viewer.getWindow().getDecorView(), SealTextView.class);
        assertEquals(View.VISIBLE, text.getVisibility());
        Bitmap drawn = text.getmSignTextBitmap();
        int ink = 0;
        for (int x = 0; x < drawn.getWidth(); x++)
            for (int y = 0; y < drawn.getHeight(); y++)
                ink += Color.alpha(drawn.getPixel(x, y)) > 0 ? 1 : 0;
        assertTrue("the text is drawn", ink > 0);
        // dragged: a move too far is dropped, and the text follows again once the finger is back by it
        int left = text.getLeft();
        long t = SystemClock.uptimeMillis();
        text.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        int[] xs = { 110, 120, 400, 410, 140, 150 };
        for (int i = 0; i < xs.length; i++)
            text.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * (i + 1), MotionEvent.ACTION_MOVE, xs[i], 100, 0));
        assertEquals("moved by the finger's steps before it", left + 40, text.getLeft());
        click(viewer, "确定");
        awaitSigned();
        verifiedDetail(viewer);
    }

    /** The settings' timestamp switch (off at first): on, and a seal stamped then carries a verified timestamp. */
    @Test
    public void theSwitchTurnsTheTimestampOn() throws Exception {
        StubServer.ensureStarted(); // the timestamp authority
        PDFApplication.getConfig().setTimeStampEnable(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, "设置");
        main.findViewById(R.id.tb_setting_time_show_stamp_enable).performClick();
        IPDFConfig.Factory.reset();
        assertTrue(PDFApplication.getConfig().getTimeStampEnable());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_setting_time_show_stamp_content).getVisibility());
        PDFViewActivity viewer = viewer();
        stamp(viewer);
        assertEquals("验证通过", row(verifiedDetail(viewer), R.id.lv_signature_detail_catalog, "时间戳验证"));
    }

    /** The detail's 电子印章验证 of a stamped seal: the seal's checks and its user. */
    @Test
    public void theSealCheckInTheDetailShowsItsResult() throws Exception {
        PDFViewActivity viewer = viewer();
        stamp(viewer);
        PDFSignatureDetailActivity detail = verifiedDetail(viewer);
        assertEquals("验证通过", row(detail, R.id.lv_signature_detail_catalog, "电子印章验证"));
        ListView catalog = (ListView) detail.findViewById(R.id.lv_signature_detail_catalog);
        catalog.performItemClick(null, 1, 1);
        assertEquals("Signer", row(detail, R.id.lv_signature_detail_information_list, "印章用户"));
    }
}
