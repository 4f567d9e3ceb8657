/*
 * On confirm, it downloads the court PDF, then seals and signs it inside the download callback.
 * Only the upload is posted to the UI thread. initData first checks that a sign certificate for
 * commonCert exists and closes the screen otherwise. The placement extras are plain strings parsed
 * only inside sealPdf, so a bad number surfaces there as an exception. It then ends in the same
 * failure toast as a missing seal. fail is the common exit for download and sealing errors, and it
 * can be called from any thread.
 */
package com.wk.mobilesignaar.activity;

import android.graphics.RectF;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.artifex.mupdf.MuPDFCore;
import com.quasadex.pdf.seal.IPDFSeal;
import com.quasadex.pdf.seal.PDFApplication;
import com.quasadex.pdf.seal.global.PDFCert;
import com.quasadex.pdf.seal.sign.PDFSealSignInternal;
import com.quasadex.pdf.seal.sign.SealSigner;
import com.tellafen.crypto.Cert;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.baseUI.BaseActivity;
import com.wk.mobilesignaar.bean.MainBean;
import com.wk.mobilesignaar.http.MOkCallBack;
import com.wk.mobilesignaar.http.SendRequest;
import com.wk.mobilesignaar.utils.CertUtil;
import com.wk.mobilesignaar.utils.DownloadUtil;
import com.wk.mobilesignaar.utils.WKUtils;

import java.io.File;

/**
 * Seals a court's PDF (opType 19): on confirm downloads pdfUrl, puts my seal of the certificate
 * commonCert on page sealPage (from 1) at sealPosition ("x,y", the seal's top left in page points
 * from the top left) in sealImgWidth x sealImgHeight points, signs it as the PDF screen does, and
 * uploads the sealed file (fayuanUploadPDF).
 */
public class SignFaYuanActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvAppName, tvConfirm;
    private String passCode = "";
    private String serviceNo = "";
    private String commonCert = "";
    private String pdfUrl = "";
    private String sealPage = "";
    private String sealPosition = "";
    private String sealImgWidth = "";
    private String sealImgHeight = "";
    /**
     * Looked up once in initData. Its device is opened and logged into just before signing.
     */
    private Cert signCert;

    @Override
    public int intiLayout() {
        return R.layout.activity_sign;
    }

    @Override
    public void initView() {
        tvAppName = (TextView) findViewById(R.id.tv_sign_app_name);
        tvConfirm = (TextView) findViewById(R.id.tv_sign_confirm);
        tvConfirm.setOnClickListener(this);
        createMyDialog("请稍候···");
    }

    @Override
    public void initData() {
        passCode = getIntent().getStringExtra("passCode");
        serviceNo = getIntent().getStringExtra("serviceNo");
        commonCert = getIntent().getStringExtra("commonCert");
        pdfUrl = getIntent().getStringExtra("pdfUrl");
        sealPage = getIntent().getStringExtra("sealPage");
        sealPosition = getIntent().getStringExtra("sealPosition");
        sealImgWidth = getIntent().getStringExtra("sealImgWidth");
        sealImgHeight = getIntent().getStringExtra("sealImgHeight");
        signCert = CertUtil.getSignCert(this, commonCert);
        if (signCert == null) {
            Toast.makeText(this, "证书不存在", Toast.LENGTH_LONG).show();
            // Without a certificate there is nothing to sign with, so the screen closes and the
            // title is not set.
            finish();
        } else {
            tvAppName.setText("文书盖章确认");
        }
    }

    @Override
    public void onClick(View v) {
        // The isFastClick check drops rapid repeat taps on confirm.
        if (v.getId() == R.id.tv_sign_confirm && !WKUtils.isFastClick()) {
            showMyDialog();
            // The numeric date prefix gives each download its own file name in the yizhengqian
            // folder.
            final String name = WKUtils.GetStringDateOnlyNumber() + "fayuan.pdf";
            DownloadUtil.get().download1(pdfUrl, "yizhengqian", new DownloadUtil.OnDownloadListener() {
                @Override
                public void onDownloadSuccess() {
                    try {
                        // Rebuilds the downloaded file's path from the same folder and name passed
                        // to download1.
                        File pdf = new File(DownloadUtil.isExistDir("yizhengqian"), name);
                        // Sealing runs here in the download callback. Only the upload is moved to
                        // the UI thread.
                        sealPdf(pdf);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                upload(pdf);
                            }
                        });
                    } catch (final Exception e) {
                        Log.e("wkException", e.toString());
                        // An exception without a message shows just "盖章失败". Otherwise a full-width
                        // colon and the message are appended.
                        fail("盖章失败" + (e.getMessage() == null ? "" : "：" + e.getMessage()));
                    }
                }

                @Override
                public void onDownloading(int progress) {
                }

                @Override
                public void onDownloadFailed() {
                    fail("文件下载失败");
                }
            }, name);
        }
    }

    /** Puts the seal image in the PDF and writes the seal signature over it. */
    private void sealPdf(File pdf) throws Exception {
        IPDFSeal seal = null;
        // Seals are reloaded, then matched by the given name of their bound certificate. The first
        // match is used.
        PDFApplication.loadSeals();
        for (IPDFSeal s : PDFApplication.getSealList()) {
            if (commonCert.equals(s.getBindingCert().getCertGivenName())) {
                seal = s;
                break;
            }
        }
        if (seal == null) {
            throw new Exception("印章不存在");
        }
        // The device holding the sign certificate is opened and logged into before SealSigner is
        // asked to sign.
        signCert.getContainer().getDevice().open();
        signCert.getContainer().getDevice().login("123456");
        // The binding certificate must be a PDFCert, or the cast throws and sealing fails.
        PDFCert pdfCert = (PDFCert) seal.getBindingCert();

        // "120, 300" gives x 120 and y 300. With width 80 and height 80 the rectangle runs from
        // (120, 300) to (200, 380). A missing comma or a non-number throws.
        String[] xy = sealPosition.split(",");
        float x = Float.parseFloat(xy[0].trim());
        float y = Float.parseFloat(xy[1].trim());
        RectF rect = new RectF(x, y, x + Float.parseFloat(sealImgWidth), y + Float.parseFloat(sealImgHeight));
        MuPDFCore core = new MuPDFCore(pdf.getPath());
        try {
            // sealPage counts from 1 and is clamped into range. On a 5-page file, "0" gives index
            // 0, "3" gives 2 and "9" gives 4. A non-number throws.
            int page = Math.min(Math.max(Integer.parseInt(sealPage.trim()) - 1, 0), core.countPages() - 1);
            PDFSealSignInternal internal = core.insertSealImage(pdf.getPath(), page, rect, seal.getPictureData(),
                    0, "SM3".equals(pdfCert.getDigestAlgorithm()) ? 2 : 1);
            if (internal == null) {
                throw new Exception("写入印章图片失败");
            }
            // The digest produced by inserting the image is what gets signed. The signature is
            // then written into the byte range that the same insertion reserved, so these steps
            // must run in this order on the same file.
            byte[] signature = new SealSigner(this, seal, pdfCert).generateSignature(pdf.getName(),
                    internal.mDigest, seal.getSealBase64(), null);
            if (signature == null || !core.insertSealSignature(pdf.getPath(), internal.mByteRange, signature)) {
                throw new Exception("写入印章签名结果失败");
            }
        } finally {
            // The core is destroyed whether sealing succeeds or throws.
            core.onDestroy();
        }
    }

    private void upload(File pdf) {
        SendRequest.fayuanUploadPDF(getApplicationContext(), passCode, serviceNo, pdf, new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                hideMyDialog();
                Log.e("wkSuccess", result);
                // An HTML reply shows a toast but leaves the screen open, unlike the other
                // outcomes.
                if (result.contains("html>")) {
                    Toast.makeText(SignFaYuanActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                MainBean mainBean = JSON.parseObject(result, MainBean.class);
                if (mainBean.getStatus() == 0) {
                    Toast.makeText(SignFaYuanActivity.this, "数据发送成功", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(SignFaYuanActivity.this, "" + mainBean.getMsg(), Toast.LENGTH_LONG).show();
                }
                // Finishes after either the success toast or the backend's message.
                finish();
            }

            @Override
            public void onFailure(Throwable t) {
                hideMyDialog();
                Toast.makeText(SignFaYuanActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /**
     * Posts to the UI thread itself, because download and sealing failures are reported from the
     * download callback.
     */
    private void fail(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideMyDialog();
                Toast.makeText(SignFaYuanActivity.this, text, Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }
}
