package com.pelverix.pdf.reader.util;

import android.app.Activity;

import com.pelverix.pdf.reader.interf.ISealResultListener;
import com.quasadex.pdf.seal.IPDFSeal;
import com.quasadex.pdf.seal.PDFApplication;
import com.quasadex.pdf.seal.global.PDFCert;
import com.quasadex.pdf.seal.sign.SealSigner;

import org.json.JSONObject;

/**
 * Signs a digest with one of the device's seals (found by its serial number) and the seal's
 * certificate: the signing module's seal signature of a document hash. Runs on the caller's
 * thread; the result ({"signature": byte[]}) or the error goes to the listener.
 */
public class GetSealResult {
    private final Activity context;

    public GetSealResult(Activity context) {
        this.context = context;
    }

    /**
     * @param json fileName (the document's name), digest (byte[]), sealSN
     */
    public void SignResult(JSONObject json, ISealResultListener listener) {
        try {
            String fileName = json.optString("fileName", "");
            // The digest must be stored as a byte[] object. Anything else throws
            // ClassCastException, which is caught below and reported to the listener.
            byte[] digest = (byte[]) json.get("digest");
            String sealSN = json.getString("sealSN");
            IPDFSeal seal = findSeal(sealSN);
            // After a miss, certificates and seals are reloaded and the search runs once more.
            if (seal == null) {
                PDFApplication.loadCerts();
                PDFApplication.loadSeals();
                seal = findSeal(sealSN);
            }
            if (seal == null) {
                // Every path ends with exactly one listener call.
                listener.onSealResultFailed("没有找到印章: " + sealSN);
                return;
            }
            // Fails with ClassCastException, reported to the listener, if the binding certificate
            // is not a PDFCert.
            PDFCert cert = (PDFCert) seal.getBindingCert();
            if (!cert.isLogin()) {
                // the device's default password, as the SDK's silent signing uses it
                cert.login("123456");
            }
            byte[] signature = new SealSigner(context, seal, cert).generateSignature(fileName, digest, seal.getSealBase64(), null);
            if (signature == null) {
                listener.onSealResultFailed("生成签名结果失败");
                return;
            }
            JSONObject result = new JSONObject();
            // The signature is stored as a byte[] object; read it back with get and a cast.
            result.put("signature", signature);
            listener.onSealResultSuccess(result);
        } catch (Exception e) {
            e.printStackTrace();
            // Falls back to toString() so the listener never receives a null message.
            listener.onSealResultFailed(e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }

    private static IPDFSeal findSeal(String sealSN) {
        for (IPDFSeal seal : PDFApplication.getSealList()) {
            // Calling equals on sealSN lets seals without a serial number pass; with duplicates,
            // the first in the list wins.
            if (sealSN.equals(seal.getSerialNumber())) {
                return seal;
            }
        }
        return null;
    }
}
