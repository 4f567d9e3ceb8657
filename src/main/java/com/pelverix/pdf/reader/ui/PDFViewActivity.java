package com.pelverix.pdf.reader.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdf.PageView;
import com.pelverix.pdf.reader.MainActivity;
import com.pelverix.pdf.reader.base.BaseActivity;
import com.pelverix.pdf.reader.beans.SealAndPwdBean;
import com.quasadex.pdf.seal.IPDFCert;
import com.quasadex.pdf.seal.IPDFDeleteListener;
import com.quasadex.pdf.seal.IPDFSeal;
import com.quasadex.pdf.seal.IPDFSignListener;
import com.quasadex.pdf.seal.IPDFSignature;
import com.quasadex.pdf.seal.IPDFVerifyListener;
import com.quasadex.pdf.seal.IPDFViewListener;
import com.quasadex.pdf.seal.PDFApplication;
import com.quasadex.pdf.seal.PDFException;
import com.quasadex.pdf.seal.PDFView;
import com.quasadex.pdf.seal.global.PDFCert;
import com.quasadex.pdf.seal.sign.PDFSealSigner;
import com.quasadex.pdf.seal.signtext.SealTextView;
import com.quasadex.pdf.seal.written.utils.SealMeaker;
import com.quasadex.pdf.seal.written.views.SignaturePad;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The PDF viewer. The file is the path in the ACTION_VIEW data (a Uri holding a path, with or
 * without the file scheme) or the "filePath" of the extra "json" (built by the host app's
 * SyncUtils.signPdf: filePath, extension, passCode, commonCert, ...). A row of actions sits over
 * the document: stamp a seal picked in yzqSealListDialog, hand sign on a write pad over the page,
 * text sign (the typed text placed on the page), both confirmed or cancelled with the row's
 * 确定/取消, verify (then the signature list), the outline, and with "json" also share and
 * send (the host's "tellafen.yzq.qz.share"/".send" broadcasts with the extension). A stamped seal
 * is told to the host by "com.yizhengqian.qianzhang" (signResult "0", sealSN, sealId, pdfName);
 * closing sends "com.yizhengqian.qianzhang.doc" (DocResult "finished"), and that broadcast from
 * elsewhere closes the viewer. "com.change" (a stamp cancelled) makes it ready again.
 */
public class PDFViewActivity extends BaseActivity implements IPDFViewListener {
    public static final String ACTION_SIGN = "com.yizhengqian.qianzhang";
    public static final String ACTION_DOC = "com.yizhengqian.qianzhang.doc";
    public static final String ACTION_SHARE = "tellafen.yzq.qz.share";
    public static final String ACTION_SEND = "tellafen.yzq.qz.send";
    public static final String ACTION_CHANGE = "com.change";
    private static final int REQUEST_OUTLINE = 1;
    private static final int REQUEST_SIGNATURES = 2;

    private PDFView mPDFView;
    private String mFilePath;
    private JSONObject mJson;
    private TextView mTvPage;
    private TextView mConfirm;
    private TextView mCancel;
    private boolean mSigning = false;
    private boolean mClosedByHost = false;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_DOC.equals(intent.getAction())) {
                mClosedByHost = true;
                finish();
            } else if (ACTION_CHANGE.equals(intent.getAction())) {
                mSigning = false;
                showConfirm(false);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void onBeforeSetContentLayout() {
        MainActivity.applyScreenOrientation(this);
    }

    @Override
    public void initView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        HorizontalScrollView barScroll = new HorizontalScrollView(this);
        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(0xFFF5F5F5);
        barScroll.addView(bar);
        root.addView(barScroll);
        addAction(bar, "盖章", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSealPicker();
            }
        });
        addAction(bar, "手写签名", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startWrite();
            }
        });
        addAction(bar, "签批", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signText();
            }
        });
        addAction(bar, "验证", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify();
            }
        });
        addAction(bar, "目录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(PDFViewActivity.this, PDFOutlineActivity.class), REQUEST_OUTLINE);
            }
        });
        mTvPage = addAction(bar, "", null);
        mConfirm = addAction(bar, "确定", null);
        mCancel = addAction(bar, "取消", null);
        showConfirm(false);
        FrameLayout content = new FrameLayout(this);
        content.setBackgroundColor(Color.parseColor("#F0F0F0"));
        mPDFView = new PDFView(this);
        content.addView(mPDFView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        mFilePath = readFilePath(getIntent());
        if (mJson != null) {
            addAction(bar, "分享", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendExtension(ACTION_SHARE);
                }
            });
            addAction(bar, "发送", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendExtension(ACTION_SEND);
                }
            });
        }
    }

    private TextView addAction(LinearLayout bar, String text, View.OnClickListener listener) {
        TextView action = new TextView(this);
        action.setText(text);
        action.setPadding(28, 24, 28, 24);
        action.setTextColor(Color.DKGRAY);
        if (listener != null) {
            action.setOnClickListener(listener);
        }
        bar.addView(action);
        return action;
    }

    /**
     * The document's path: the ACTION_VIEW data (a path, or a file Uri), else "filePath" of the
     * extra "json".
     */
    private String readFilePath(Intent intent) {
        String json = intent.getStringExtra("json");
        if (json != null) {
            try {
                mJson = new JSONObject(json);
                return mJson.getString("filePath");
            } catch (Exception e) {
                return null;
            }
        }
        Uri data = intent.getData();
        return data == null ? null : data.getPath();
    }

    @Override
    public void initData() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DOC);
        filter.addAction(ACTION_CHANGE);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter, getPackageName() + ".permission.BROADCAST", null);
        }
        if (mFilePath == null || !new File(mFilePath).exists()) {
            Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setTitle(new File(mFilePath).getName());
        mPDFView.setListener(this);
        try {
            mPDFView.openFile(mFilePath, 0);
        } catch (PDFException e) {
            Toast.makeText(this, e.getErrorMessage(), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        showPage(mPDFView.getCurrentPage(), mPDFView.getPageCount());
    }

    private void showPage(int page, int total) {
        mTvPage.setText((page + 1) + "/" + total);
    }

    /**
     * The certificate's given name whose seals are offered: the host's commonCert, else the
     * first signing certificate on the device.
     */
    private String getCertG() {
        if (mJson != null && mJson.optString("commonCert", "").length() > 0) {
            return mJson.optString("commonCert");
        }
        List<IPDFCert> certs = PDFApplication.getCertList();
        if (certs.isEmpty()) {
            try {
                PDFApplication.loadCerts();
            } catch (PDFException e) {
                return "";
            }
            certs = PDFApplication.getCertList();
        }
        return certs.isEmpty() ? "" : certs.get(0).getCertGivenName();
    }

    private void showSealPicker() {
        if (mSigning || mPDFView.isSigningState()) {
            return;
        }
        final yzqSealListDialog dialog = new yzqSealListDialog(this, new ArrayList<SealAndPwdBean>(), getCertG(), "1", false);
        dialog.setOnSealListItemClickListener(new yzqSealListDialog.OnSealListItemClick() {
            @Override
            public void OnSealClick(IPDFSeal seal) {
                dialog.dismiss();
                stamp(seal);
            }
        });
        dialog.show();
    }

    /**
     * Drags the seal over the current page (it starts in the middle); the user places it and
     * confirms. A stamped seal goes to the host.
     */
    public void stamp(final IPDFSeal seal) {
        mSigning = true;
        mPDFView.signSealByDraggable(seal, null, null, null, new SignListener() {
            @Override
            public void onSignSuccess() {
                super.onSignSuccess();
                Intent intent = new Intent(ACTION_SIGN);
                intent.putExtra("signResult", "0");
                intent.putExtra("sealSN", seal.getSerialNumber());
                intent.putExtra("sealId", "");
                intent.putExtra("pdfName", new File(mFilePath).getName());
                sendBroadcast(intent);
            }
        });
    }

    /**
     * The signing certificate: the one of getCertG, else the first; null (and a message) when
     * the device has none.
     */
    private PDFCert signingCert() {
        PDFCert cert = PDFApplication.getCert(getCertG());
        if (cert == null && !PDFApplication.getCertList().isEmpty()) {
            cert = (PDFCert) PDFApplication.getCertList().get(0);
        }
        if (cert == null) {
            Toast.makeText(this, "没有可用的证书", Toast.LENGTH_SHORT).show();
        }
        return cert;
    }

    /** The row's 确定/取消, shown while a hand or text sign waits for the user. */
    private void showConfirm(boolean shown) {
        mConfirm.setVisibility(shown ? View.VISIBLE : View.GONE);
        mCancel.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /**
     * Hand sign: a write pad over the page on show takes one-finger strokes (the page stands
     * still) until 确定 signs its ink or 取消 (or back) drops it.
     */
    private void startWrite() {
        if (mSigning || mPDFView.isSigningState()) {
            return;
        }
        PDFSealSigner.getInstance(this).startWrite();
        PDFView.isScale = true;
        PDFView.isScan = false;
        mPDFView.addWritePadImp(this);
        showConfirm(true);
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signWritten();
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /** The write pad of the page on show, if any. */
    private SignaturePad writePad() {
        ViewGroup page = (ViewGroup) mPDFView.getmMuPDFReaderView().getDisplayedView();
        for (int i = page.getChildCount() - 1; i >= 0; i--) {
            if (page.getChildAt(i) instanceof SignaturePad) {
                return (SignaturePad) page.getChildAt(i);
            }
        }
        return null;
    }

    /** Leaves write mode: the page scrolls again and its pad goes. */
    private void endWrite() {
        mPDFView.stopSign();
        PDFView.isScale = false;
        PDFView.isScan = true;
        SignaturePad pad = writePad();
        if (pad != null) {
            ((ViewGroup) pad.getParent()).removeView(pad);
        }
        showConfirm(false);
    }

    /**
     * Signs the pad's ink (cut to its bounds) where it was written: a PDFSign of authType 1 whose
     * size is the ink's at the pad's zoom.
     */
    private void signWritten() {
        SignaturePad pad = writePad();
        Bitmap ink = pad == null ? null : pad.checkTransparentSignatureBitmap();
        if (ink == null) {
            Toast.makeText(this, "请先书写签名", Toast.LENGTH_SHORT).show();
            return;
        }
        PDFCert cert = signingCert();
        if (cert == null) {
            return;
        }
        PointF at = pad.getBitmapLoc();
        endWrite();
        mSigning = true;
        mPDFView.signByLocation(SealMeaker.getSign(cert, ink, 1.0f, this), new PointF(at.x * PageView.wscale, at.y * PageView.wscale),
                PageView.width, PageView.wscale, new SignListener());
    }

    /** Text sign: the typed text is drawn on the page, dragged into place and confirmed. */
    private void signText() {
        if (mSigning || mPDFView.isSigningState()) {
            return;
        }
        final PDFCert cert = signingCert();
        if (cert == null) {
            return;
        }
        final EditText input = new EditText(this);
        new AlertDialog.Builder(this).setTitle("签批内容").setView(input)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (input.getText().toString().trim().length() > 0) {
                            placeText(cert, input.getText().toString());
                        }
                    }
                }).setNegativeButton("取消", null).show();
    }

    private void placeText(PDFCert cert, String text) {
        mSigning = true;
        SealTextView textView = PDFSealSigner.getInstance(this).getSealSignTextView().mSealTextView;
        textView.draw(text);
        showConfirm(true);
        String name = cert.getCertGivenName().isEmpty() ? cert.getCertCommonName() : cert.getCertGivenName();
        mPDFView.signTextByDraggable(null, cert, mConfirm, mCancel, textView.getmSignTextBitmap(), name, null, new SignListener());
    }

    private void verify() {
        mPDFView.verifySignature(new IPDFVerifyListener() {
            @Override
            public void onVerifyPre() {
                showWaitDialog("正在验证签名, 请稍候...");
            }

            @Override
            public void onVerifyFinish() {
                hideWaitDialog();
                Intent intent = new Intent(PDFViewActivity.this, PDFSignatureListActivity.class);
                if (mJson != null) {
                    intent.putExtra("userType", mJson.optString("userType", ""));
                }
                startActivityForResult(intent, REQUEST_SIGNATURES);
            }

            @Override
            public void onVerifyFailed(PDFException e) {
                hideWaitDialog();
                showAlertDialog("验证失败", e.getErrorMessage());
            }
        });
    }

    private void sendExtension(String action) {
        Intent intent = new Intent(action);
        intent.putExtra("extension", mJson.optString("extension", ""));
        sendBroadcast(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == REQUEST_OUTLINE || requestCode == REQUEST_SIGNATURES)
                && resultCode == RESULT_OK && data != null && data.hasExtra("page")) {
            mPDFView.gotoPage(data.getIntExtra("page", 0));
        }
    }

    /**
     * Keeps the viewer's state in step with a signing: busy until it ends, then the message.
     */
    private class SignListener implements IPDFSignListener {
        @Override
        public void onSignPre() {
            showWaitDialog("正在签名, 请稍候...");
        }

        @Override
        public void onSignSuccess() {
            mSigning = false;
            showConfirm(false);
            hideWaitDialog();
            Toast.makeText(PDFViewActivity.this, "签名成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSignFailed(PDFException e) {
            mSigning = false;
            showConfirm(false);
            hideWaitDialog();
            showAlertDialog("签名失败", e.getErrorMessage());
        }

        @Override
        public void onSignCancle() {
            mSigning = false;
            showConfirm(false);
            hideWaitDialog();
        }
    }

    // ---- IPDFViewListener

    @Override
    public void onPDFTapDocMainArea() {
    }

    @Override
    public void onPDFDocMotion() {
    }

    @Override
    public void onPDFDocPageMoveProgress(int currentPageIndex, int sumPageTotal) {
        showPage(currentPageIndex, sumPageTotal);
    }

    @Override
    public void onPDFDocLongPress(int px, int py) {
    }

    /** Pen devices: the page turned to (drawn, on a thread) gets a write pad while writing. */
    @Override
    public void onPDFWriteon() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (PDFSealSigner.getInstance(PDFViewActivity.this).isWriting() && writePad() == null) {
                    mPDFView.addWritePadImp(PDFViewActivity.this);
                }
            }
        });
    }

    @Override
    public void onPDFMenuClickDeleteSignature(IPDFSignature signature) {
        mPDFView.deleteSignature(signature, new IPDFDeleteListener() {
            @Override
            public void onDeletePre() {
                showWaitDialog("正在撤销签名, 请稍候...");
            }

            @Override
            public void onDeleteSuccess() {
                hideWaitDialog();
                mPDFView.reOpenFile(mFilePath);
            }

            @Override
            public void onDeleteFailed(PDFException e) {
                hideWaitDialog();
                showAlertDialog("撤销失败", e.getErrorMessage());
            }

            @Override
            public void onDeleteCancel() {
                hideWaitDialog();
            }
        });
    }

    @Override
    public void onPDFMenuClickVerifySignature(IPDFSignature signature) {
        mPDFView.verifySignature(signature);
    }

    @Override
    public void onPDFTapSignatureArea() {
    }

    @Override
    public void onPDFTapSignatureArea(IPDFSignature signature, float x, float y) {
    }

    @Override
    public void onBackPressed() {
        if (mPDFView.isSigningState()) {
            mSigning = false;
            endWrite();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        if (!mClosedByHost && mJson != null) {
            Intent intent = new Intent(ACTION_DOC);
            intent.putExtra("DocResult", "finished");
            intent.putExtra("isShare", false);
            sendBroadcast(intent);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            // never registered (no file)
        }
        if (mPDFView != null) {
            mPDFView.closeFile();
        }
        super.onDestroy();
    }
}
