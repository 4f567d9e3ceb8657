/*
 * Defines the settings contract for the seal module: time-stamp and SVS verification endpoints and
 * switches, seal server URLs, handwriting and time display styling, default signature colour and
 * width, device options, and the public certificate credentials. The nested Factory keeps one
 * shared instance, built on the first getInstance call from ConfigManager.getSealEdition(): the
 * offline value yields PDFConfigSingle and any other value yields PDFConfigNet. Callers then
 * receive that same object until reset clears it, so a change in edition only takes effect after
 * reset.
 */
package com.quasadex.pdf.seal;

import android.content.Context;

import com.quasadex.base.ConfigManager;
import com.quasadex.pdf.seal.config.PDFConfigNet;
import com.quasadex.pdf.seal.config.PDFConfigSingle;

public interface IPDFConfig {

    /**
     * Only this value selects the offline implementation in the Factory; the online value below is
     * never compared there, so any edition other than 1 is served by the network implementation.
     */
    final int PDF_SEAL_EDITION_OFFLINE = 1;

    final int PDF_SEAL_EDITION_ONLINE = 2;

    /**
     * 加载服务端配置
     *
     */
    void loadServerConfig() throws PDFException;

    /**
     * 返回时间戳服务地址
     *
     */
    String getTimeStampURL();

    /**
     * 设置时间戳服务地址
     *
     */
    void setTimeStampURL(String url);

    /**
     * 返回时间戳服务开关
     *
     */
    boolean getTimeStampEnable();

    /**
     * 设置时间戳服务开关
     *
     */
    void setTimeStampEnable(boolean enable);

    boolean isTimeStampEnableCustom();

    /**
     * 获取SVS验证服务地址
     *
     */
    String getSVSVerifyURL();

    /**
     * 设置SVS验证服务地址
     *
     */
    void setSVSVerifyURL(String url);

    /**
     * 获取SVS验证服务开关
     *
     */
    boolean getSVSVerifyEnable();

    /**
     * 设置SVS验证服务开关
     *
     */
    void setSVSVerifyEnable(boolean enable);

    String getSealServerURL();

    void setSealServerURL(String url);

    String getSingleSealServerURL();

    void setSingleSealServerURL(String url);

    /**
     * 获取是否验证印章证书有效期
     *
     */
    boolean isVerifySealEndDate();

    /**
     * 获取手写印章开关
     *
     */
    boolean getHandWriteEnable();

    /**
     * 设置手写印章开关
     *
     */
    void setHandWriteEnable(boolean isHandWhite);

    /**
     * 获取时间显示开关
     *
     */
    boolean getTimeShowEnable();

    /**
     * 设置时间显示开关
     *
     */
    void setTimeShowEnable(boolean isTimeShow);

    boolean isTimeShowEnableCustom();

    /**
     * 获取时间显示位置
     *
     */
    String getTimeShowPosition();

    /**
     * 设置时间显示位置
     *
     */
    void setTimeShowPosition(String timeShowPosition);

    /**
     * 获取时间显示格式
     *
     */
    int getTimeShowFormat();

    /**
     * 设置时间显示格式
     *
     */
    void setTimeShowFormat(int format);

    /**
     * 获取时间显示颜色
     *
     */
    int getTimeShowFontColor();

    /**
     * 设置时间显示颜色
     *
     */
    void setTimeShowFontColor(int fontColor);

    /**
     * 获取时间显示字体大小
     *
     */
    int getTimeShowFontSize();

    /**
     * 设置时间显示字体大小
     *
     */
    void setTimeShowFontSize(int size);

    /**
     * 获取时间显示字体类型
     *
     */
    String getTimeShowFontName();

    /**
     * 设置时间显示字体类型
     *
     */
    void setTimeShowFontName(String fontName);

    /**
     * 获取印章可用类型
     *
     */
    int getSignEnable();

    /**
     * 设置印章可用类型
     *
     */
    void setSignEnable(int enable);

    /**
     * 获取可选颜色
     *
     */
    int[] getSignUseableColor();

    /**
     * 设置可选颜色
     *
     */
    void setSignUseableColor(int[] color);

    /**
     * 获取文档默认签名颜色
     *
     */
    int getSignColor();

    /**
     * 设置文档默认签名颜色
     *
     */
    void setSignColor(int color);

    /**
     * 获取文档默认签名宽度
     *
     */
    int getSignWidth();

    /**
     * 设置文档默认签名宽度
     *
     */
    void setSignWidth(int width);

    /**
     * 返回屏幕翻转模式
     *
     */
    String getScreenOrientation();

    /**
     * 保存屏幕翻转模式
     *
     */
    void setScreenOrientation(String value);

    /**
     * 返回是否公用设备
     *
     */
    boolean isPublicEquipment();

    void setPublicEquipment(boolean is);

    /**
     * 返回手写签字采样密度
     *
     */
    int getFingerprintTimes();

    boolean isFingerprint();

    void setFingerprint(boolean is);

    void setFingerprintTimes(int times);

    /**
     * 返回生物识别为一体化产品开关
     *
     */
    boolean getHscBaseCloudEnable();

    void setHscBaseCloudEnable(boolean is);

    String getHscCloudUrl();

    void setHscCloudUrl(String url);

    /**
     * 返回APP名称
     *
     */
    String getAPPName();

    /**
     * 返回APP版本
     *
     */
    String getAPPVersion();

    /**
     * 返回印章历史记录版本
     *
     */
    String getSealVersion();

    /**
     * 获取版本类型
     *
     */
    int getSealEdition();

    /**
     * The Factory picks its implementation class from ConfigManager.getSealEdition(), not from the
     * value kept through this setter.
     */
    void setSealEdition(int sealEdition);

    /**
     * 返回公共证书密码
     */
    String getPublicPassword();

    void setPublicPassword(String password);

    /**
     * 返回公共证书
     */
    String getPublicCertUnique();

    void setPublicCertUnique(String certUnique);

    public static class Factory {

        /**
         * Shared by all callers; the Context passed on the first call is the only one handed to
         * the implementation, and later Context arguments are ignored while this is set.
         */
        private static IPDFConfig instance;

        public static IPDFConfig getInstance(Context context) {
            if (instance == null) {
                // The edition is read once per build: if ConfigManager.getSealEdition() returns 1
                // the result is PDFConfigSingle, while 2, or any other number, gives PDFConfigNet.
                if (PDF_SEAL_EDITION_OFFLINE == ConfigManager.getSealEdition()) {
                    instance = new PDFConfigSingle(context);
                } else {
                    instance = new PDFConfigNet(context);
                }
            }
            return instance;

        }

        /**
         * Clears the cache so the next getInstance re-reads the edition and builds a new object
         * with its Context; references already handed out still point at the old instance.
         */
        public static void reset() {
            instance = null;
        }

    }

}
