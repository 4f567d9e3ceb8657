/*
 * Sends a time-stamp request to a time-stamping server over HTTP and returns the server's raw
 * reply, either as bytes or as Base64 text. The byte method builds the request from the given
 * bytes, which serve as the message imprint, and the chosen digest algorithm. It then POSTs the
 * DER encoding and reads the whole response body. The Base64 method only wraps that result. URL
 * and I/O errors are printed and give a null return instead of an exception.
 */
package com.quasadex.tsp;

import com.quasadex.seseal.DigestAlgorithmUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org3.bouncycastle.tsp.TimeStampRequest;
import org3.bouncycastle.tsp.TimeStampRequestGenerator;
import org3.bouncycastle.util.encoders.Base64;

/**
 * 时间戳生成
 */
public class TSGenerator {

    /**
     * 时间戳申请
     *
     * @param url         url地址
     * @param buffer      数据源
     * @param algorithm   摘要算法
     * @param needCert 是否需要返回证书
     * @return 时间戳byte数组, 异常时返回null
     */
    public static byte[] getTSResponseByte(String url, byte[] buffer, String algorithm, boolean needCert) {
        TimeStampRequestGenerator tsRequestGenerator = new TimeStampRequestGenerator();
        // When true, the server is asked to include its signing certificate in the token, which
        // TSParse.getCert later reads from the reply.
        tsRequestGenerator.setCertReq(needCert);
        TimeStampRequest tsRequest = tsRequestGenerator.generate(DigestAlgorithmUtil.getAlgorithmIdentifier(algorithm), buffer);
        byte[] encoded = null;
        OutputStream out = null;
        HttpURLConnection con = null;
        try {
            URL tsURL = new URL(url);
            con = (HttpURLConnection) tsURL.openConnection();
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setUseCaches(false);
            // Connecting and reading each give up after 10000 ms, that is 10 seconds; a timeout
            // surfaces as an IOException and so as a null result.
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            // This media type marks the body as a DER time-stamp query, as the RFC 3161 HTTP
            // transport expects.
            con.addRequestProperty("content-type", "application/timestamp-query");
            con.setRequestMethod("POST");
            con.connect();
            out = con.getOutputStream();
            out.write(tsRequest.getEncoded());
            out.flush();
            out.close();
            InputStream is = con.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int ch;
            // Copies the body one byte at a time until read returns -1 at end of stream, so the
            // array holds the complete reply.
            while ((ch = is.read()) != -1) {
                baos.write(ch);
            }
            encoded = baos.toByteArray();
            baos.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The connection is released even when the exchange failed part way through.
            if (con != null) {
                con.disconnect();
            }
        }
        return encoded;
    }

    /**
     * 时间戳申请
     *
     * @param url       url地址
     * @param buffer    数据源
     * @param algorithm 摘要算法
     * @param needCert  是否需要返回证书
     * @return 时间戳Base64串, 异常时返回null
     */
    public static String getTSResponseBase64(String url, byte[] buffer, String algorithm, boolean needCert) {
        byte[] encoded = TSGenerator.getTSResponseByte(url, buffer, algorithm, needCert);
        // Null from the byte method, meaning the exchange failed, is passed on unchanged instead
        // of being encoded.
        if (encoded == null) {
            return null;
        }
        return new String(Base64.encode(encoded));
    }

}
