/*
 * Wraps a decoded time-stamp response and exposes its status and the fields of its token through
 * simple getters. The constructor decodes the Base64 text and parses it once, and every getter
 * then reads from that same parsed response. Optional fields such as failure info, accuracy and
 * nonce are read inside try blocks, which give null or 0 when the field is absent. The other token
 * getters call through the token directly, so they need a response that carries one.
 */
package com.quasadex.tsp;

import java.io.IOException;
import java.util.Collection;
import java.util.Date;

import org3.bouncycastle.asn1.ASN1ObjectIdentifier;
import org3.bouncycastle.cert.X509CertificateHolder;
import org3.bouncycastle.tsp.TSPException;
import org3.bouncycastle.tsp.TimeStampResponse;
import org3.bouncycastle.util.Store;
import org3.bouncycastle.util.encoders.Base64;

/**
 *时间戳解析
 */
public class TSParse{

    /**
     * 时间戳响应对象
     */
    private TimeStampResponse tsResponse;

    /**
     * 构造方法
     * @param base64 时间戳Base64串
     * @throws TSPException 时间戳响应解析失败
     * @throws IOException 数据读取失败
     */
    public TSParse(String base64) throws TSPException, IOException {
        // Decoding and parsing both happen here, so malformed input fails at construction with
        // TSPException or IOException rather than later in a getter.
        byte[] timeStampTokenByte = Base64.decode(base64);
        tsResponse=new TimeStampResponse(timeStampTokenByte);
    }

    /**
     * 获取时间戳状态码: 0或1表示获取成功,其他表示获取失败
     * @return 时间戳状态码
     */
    public int getStatus() {
        return tsResponse.getStatus();
    }


    /**
     * 获取时间戳状态字符串
     * @return 返回请求结果说明
     */
    public String getStatusString() {
        return tsResponse.getStatusString();
    }

    /**
     * 失效原因
     * @return 失效原因, 无法获取时返回null
     */
    public String getFailureInfo() {
        try {
            // A response without failure info makes getFailInfo return null, so the toString call
            // throws and the method answers null.
            return tsResponse.getFailInfo().toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 唯一序列号
     * @return 返回获取到的时间戳令牌的序列号
     */
    public long getSerialNumber() {
        // The BigInteger serial is narrowed with longValue, so a serial wider than 64 bits keeps
        // only its low-order 64 bits.
        return tsResponse.getTimeStampToken().getTimeStampInfo().getSerialNumber().longValue();
    }

    /**
     * 签发时间
     * @return 签发时间
     */
    public Date getGenTime() {
        return tsResponse.getTimeStampToken().getTimeStampInfo().getGenTime();
    }

    /**
     * 秒级时间误差
     * @return 秒级误差, 无法获取时返回0
     */
    public int getAccuracySeconds() {
        try {
            // Any missing link in the chain, such as a token without an accuracy field or an
            // accuracy without seconds, lands in the catch and yields 0, the same as a real zero.
            return tsResponse.getTimeStampToken().getTimeStampInfo().getAccuracy().getSeconds().getValue().intValue();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 毫秒级时间误差
     * @return 毫秒级误差, 无法获取时返回0
     */
    public int getAccuracyMillis() {
        try {
            // As with seconds, an absent millis part reads as 0.
            return tsResponse.getTimeStampToken().getTimeStampInfo().getAccuracy().getMillis().getValue().intValue();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 微秒级时间误差
     * @return 微秒级误差, 无法获取时返回0
     */
    public int getAccuracyMicros() {
        try {
            return tsResponse.getTimeStampToken().getTimeStampInfo().getAccuracy().getMicros().getValue().intValue();
        } catch (Exception e) {
            return 0;
        }
    }


    /**
     * 随机数(非必备信息)
     * @return 随机数, 无法获取时返回null
     */
    public Integer getNonce() {
        try {
            // An absent nonce gives null here, which is why the return type is Integer rather than
            // int.
            return tsResponse.getTimeStampToken().getTimeStampInfo().getNonce().intValue();
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * 获取时间戳中的消息摘要值
     * @return 摘要值
     */
    public byte[] getMessageImprint() {
        return tsResponse.getTimeStampToken().getTimeStampInfo().getMessageImprintDigest();
    }

    /**
     * 摘要算法
     * @return 摘要算法名称
     */
    public String getHashAlgorithm() {
        //返回摘要算法的OID
        ASN1ObjectIdentifier oid = tsResponse.getTimeStampToken().getTimeStampInfo().getHashAlgorithm().getAlgorithm();
        // TSPUtil.getDigestAlgName turns the OID's dotted string into a name, and TSVerifier
        // passes that name to MessageDigest.getInstance.
        return TSPUtil.getDigestAlgName(oid.getId());
    }

    /**
     * 获取TSA的Policy
     * @return 经TSPUtil.getDigestAlgName转换后的策略OID
     */
    public String getTsaPolicyId() {
        ASN1ObjectIdentifier oid = tsResponse.getTimeStampToken().getTimeStampInfo().getPolicy();
        return TSPUtil.getDigestAlgName(oid.getId());
    }


    /**
     * 获取TSA证书二进制
     * @return 证书二进制, 无证书或出错时返回null
     */
    public byte[] getCert() {
        Store store = tsResponse.getTimeStampToken().getCertificates();
        // Only certificates that match the token's signer identifier are returned. A store that
        // holds other certificates but not the signer's gives null, and when several match, the
        // first is used.
        Collection c = store.getMatches(tsResponse.getTimeStampToken().getSID());
        if (c.size() != 0) {
            X509CertificateHolder holder = (X509CertificateHolder) c.iterator().next();
            try {
                byte[] encoded = holder.getEncoded();
                return encoded;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获取TSA证书base64串
     * @return 证书Base64串, 无证书时返回null
     */
    public String getCertBase64(){
        // getCert runs twice, once for the null test and once to encode, and searches the store
        // again each time.
        if(getCert()==null){
            return null;
        }
        return new String(Base64.encode(getCert()));
    }

}
