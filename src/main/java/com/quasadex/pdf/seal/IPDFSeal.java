package com.quasadex.pdf.seal;

import java.util.Date;

/**
 * A seal image and its metadata as carried inside a signature.
 */
public interface IPDFSeal
{
    /**
     * 获取签名版本类型
     * return 签名版本类型
     */
    int getFormatType();

    /**
     * 获取签名的固有属性
     * return 签名的固有属性
     */
    String getEdition();

    /**
     * 获取签章者所属的实体或组织名称
     * 
     * @return 签章者所属的企业或组织名称
     */
    String getName();

    /**
     * 获取印章单位名称
     * 
     * @return 印章单位名称名称
     */
    String getHolder();

    /**
     * 获取印章图片
     * 
     * @return 印章图片
     */
    byte[] getPictureData();

    /**
     * 获取印章图片Base64编码
     * 
     * @return 获取印章图片Base64编码
     */
    String getSealBase64();

    /**
     * 获取印章图片的制作日期
     * 
     * @return 印章图片的制作日期
     */
    String getIssueDate();

    /**
     * 获取印章图片的发行商
     * 
     * @return 印章图片的发行商名称名称
     */
    String getIssuerName();

    /**
     * 获取印章图片有效期起始日期对象
     * 
     * @return 印章图片有效期起始日期
     */
    Date getValidDataBegin();

    /**
     * 获取印章图片有效期结束日期对象
     * 
     * @return 印章图片有效期结束日期
     */
    Date getValidDataEnd();

    /**
     * 返回简洁有效期起止日期
     * 
     * @return 印章图片有效期范围
     */
    String getValidDateSimply();

    /**
     * 获取印章图片的流水号
     * 
     * @return 印章图片的流水号
     */
    String getSerialNumber();

    /**
     * 获取印章图片的类型
     * 
     * @return 印章图片的类型
     */
    String getType();

    /**
     * 获取用户标识
     * 
     * @return 用户标识
     */
    String getUser();

    /**
     * 获取印章图片绑定的证书
     * 
     * @return 印章图片绑定的证书
     * @throws PDFException
     *             获取失败
     */
    IPDFCert getBindingCert() throws PDFException;

}
