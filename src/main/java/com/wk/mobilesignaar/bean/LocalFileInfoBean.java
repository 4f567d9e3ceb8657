/*
 * Describes one local file entry: its path, signed marker, size, selection flag and receive time,
 * all stored as given with no checks.
 */
package com.wk.mobilesignaar.bean;

public class LocalFileInfoBean {

    /**
     * 存放路径
     */
    private String filePath;
    /**
     * 是否已经签署
     */
    private String isSign;
    /**
     * 文件大小
     */
    private String fileSize;
    /**
     * 是否选中
     */
    private boolean isSelect;
    /**
     * 数据接收时间
     */
    private long receiveTime;


    /**
     * A raw long; nothing here converts it or fixes its unit.
     */
    public long getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getIsSign() {
        return isSign;
    }

    /**
     * isSign is a String, not a boolean, so callers compare text values.
     */
    public void setIsSign(String isSign) {
        this.isSign = isSign;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Boolean bean naming: isSelect() and setSelect() wrap the isSelect field, which starts false.
     */
    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
