package com.quasadex.pdf.seal;

import java.util.List;

/**
 * PDF签名接口
 */
public interface IPDFSignature
{
    /**
     * 签名验证类型：证书验证
     */
    int VERIFY_TYPE_CERT = 0;

    /**
     * 签名验证类型：印章验证
     */
    int VERIFY_TYPE_SEAL = 1;

    /**
     * 签名验证类型：本次签名验证
     */
    int VERIFY_TYPE_SIGNATURE = 2;

    /**
     * 签名验证类型：时间戳验证
     */
    int VERIFY_TYPE_TIMESTAMP = 3;

    /**
     * 签名验证类型：文档状态
     */
    int VERIFY_TYPE_DOCUMENT = 4;

    /**
     * 验证项：用户证书
     */
    int VERIFY_ITEM_USER_CERT = 0;

    /**
     * 验证项：印章签名
     */
    int VERIFY_ITEM_SEAL_SIGNATURE = 1;

    /**
     * 验证项：印章数据摘要
     */
    int VERIFY_ITEM_SEAL_SIGNATURE_DIGEST = 2;

    /**
     * 验证项：签名印章中的签名证书
     */
    int VERIFY_ITEM_SEAL_ISSUER_CERT = 3;

    /**
     * 验证项：印章有效期
     */
    int VERIFY_ITEM_SEAL_STATUS = 4;

    /**
     * 验证项：印章日期
     */
    int VERIFY_ITEM_SEAL_DATE = 5;

    /**
     * 验证项：签名印章绑定证书
     */
    int VERIFY_ITEM_SEAL_CERT_BINDING = 6;

    /**
     * 验证项：印章证书版本类型
     */
    int VERIFY_ITEM_SEAL_VERSION_TYPE = 7;

    /**
     * 验证项：签名
     */
    int VERIFY_ITEM_SIGNATURE = 8;

    /**
     * 验证项：签名数据摘要
     */
    int VERIFY_ITEM_SIGNATURE_DIGEST = 9;

    /**
     * 验证项：时间戳证书
     */
    int VERIFY_ITEM_TIMESTAMP_CERT = 10;

    /**
     * 验证项：签名时间戳
     */
    int VERIFY_ITEM_TIMESTAMP_DIGEST = 11;

    /**
     * 验证项：是否签名时间戳
     */
    int VERIFY_ITEM_TIMESTAMP_SIGNATURE = 12;

    /**
     * 验证项：时间戳状态
     */
    int VERIFY_ITEM_TIMESTAMP_STATUS = 13;

    /**
     * 验证项：文档状态
     */
    int VERIFY_ITEM_DOCUMENT_STATUS = 14;

    /**
     * 最大验证项
     */
    int VERIFY_ITEM_MAX = 15;

    /**
     * 签名验证类型状态
     */
    class Status

    {
        /**
         * The four status values below are plain codes, not bit flags, so compare with equality.
         */
        public static final int VERIFY_STATUS_NONE = 0x00000000;

        public static final int VERIFY_STATUS_SUCCESS = 0x00000001;

        public static final int VERIFY_STATUS_FAILED = 0x00000002;

        public static final int VERIFY_STATUS_UNKNOWN = 0x00000003;

        /**
         * Starts as NONE until a constructor or setStatus fills it.
         */
        public int mStatus = VERIFY_STATUS_NONE;

        public String mMessage = null;

        /**
         * VERIFY_ITEM_MAX marks a status that belongs to no single item, such as an overall or
         * per-type result.
         */
        public int mItem = VERIFY_ITEM_MAX;

        /**
         * Builds a status tied to no item; mItem stays at VERIFY_ITEM_MAX.
         */
        public Status(int status, String message)
        {
            mStatus = status;
            mMessage = message;
        }

        /**
         * item is expected in 0 to VERIFY_ITEM_MAX - 1, one of the VERIFY_ITEM_ values.
         */
        public Status(int item, int status, String message)
        {
            mStatus = status;
            mMessage = message;
            mItem = item;
        }

        /**
         * Resets mItem to VERIFY_ITEM_MAX as well, so reusing an item status turns it into an
         * item-less one.
         */
        public void setStatus(int status, String message)
        {
            mStatus = status;
            mMessage = message;
            mItem = VERIFY_ITEM_MAX;
        }

        /**
         * Overwrites all three fields, so a shared instance changes for every holder.
         */
        public void setStatus(int item, int status, String message)
        {
            mStatus = status;
            mMessage = message;
            mItem = item;
        }
    }

    /**
     * 获取签名印章
     * 
     * @return 签名印章
     */
    IPDFSeal getPDFSeal();

    /**
     * 获取签名证书
     * 
     * @return 签名证书
     */
    IPDFCert getPDFCert();

    /**
     * 获取时间戳证书
     * 
     * @return 时间戳证书
     */
    IPDFCert getTimeStampCert();

    /**
     * 获取总体验证状态
     * 
     * @return 验证状态类
     */
    Status getVerifyStatus();

    /**
     * 获取某一验证项目状态
     * 
     * @param item
     *            验证项
     * @return 验证状态类
     */
    Status getVerifyItemStatus(int item);

    /**
     * 获取分类验证项目
     * 
     * @param type
     *            验证类型
     * @return 验证状态类
     */
    List<Status> getVerifyTypeStatus(int type);

    /**
     * 验证签名
     */
    void verifySignature();

    /**
     * 获取签名序号
     * 
     * @return 签名序号
     */
    int getSequence();

    /**
     * 获取签名索引
     * 
     * @return 签名索引
     */
    int getIndex();

    /**
     * 获取签名页面的索引
     * 
     * @return 签名页面的索引
     */
    int getPage();

    /**
     * 获取签名时间
     * 
     * @return 签名时间
     */
    String getSignTime();

    /**
     * 获取签名时间戳对应签名原文的摘要值
     * 
     * @return 签名时间戳对应签名原文的摘要值
     */
    byte[] getContentDigest();

    /**
     * 获取签名时间戳Base64编码的摘要值
     * 
     * @return 签名时间戳Base64编码的摘要值
     */
    String getTimeStampBase64();

    /**
     * 获取签名时间戳的原始数据,用于验证
     * 
     * @return 签名时间戳的原始数据,用于验证
     */
    byte[] getTimeStamp();

    /**
     * 获取签章证书验证类型
     * 
     * @return 签章证书验证类型
     */
    int getAuthType();

    /**
     * 获取PDF文档名称
     * 
     * @return PDF文档名称
     */
    String getDocumentName();

    /**
     * 获取主机应用名称
     * 
     * @return 主机应用名称
     */
    String getHostAppName();

    /**
     * 获取主机应用版本
     * 
     * @return 主机应用版本
     */
    String getHostAppVersion();

    /**
     * 获取主机名称
     * 
     * @return 主机名称
     */
    String getHostComputerName();

    /**
     * 获取主机IP
     * 
     * @return 主机IP
     */
    String getHostIP();

    /**
     * 获取主机MAC
     * 
     * @return 主机MAC
     */
    String getHostMac();

    /**
     * 是否是最后一个签名
     */
    boolean isLast();
}
