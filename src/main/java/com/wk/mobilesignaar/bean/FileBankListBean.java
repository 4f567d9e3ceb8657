/*
 * Holds the parsed reply for a file list: status, msg and a list of DataBean file entries, each
 * with a FromUserBean sender. Fields have JavaBean accessors, so a JSON mapper fills them by name,
 * and a key missing from the reply leaves null, 0 or false. The read and select flags sit beside
 * the server fields and start as false. FromUserBean is a separate static class that DataBean
 * refers to.
 */
package com.wk.mobilesignaar.bean;

import java.util.List;

/**
 * Reply of filebank/qryFileBanklist: the files of the file centre.
 */
public class FileBankListBean {
    private int status;
    private String msg;
    /**
     * Null when the reply carries no data key.
     */
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String id;
        private String fileShowName;
        private FromUserBean fromUser;
        private String filePath;
        private String fileHash;
        /**
         * createDate is numeric, while receiveTime, fileSize and the three is* flags arrive and
         * stay as strings, so compare those as text.
         */
        private long createDate;
        private String receiveTime;
        private String fileSize;
        /**
         * The getters getIsLocked, getIsShared and getIsSign give the property names isLocked,
         * isShared and isSign, matching the fields.
         */
        private String isLocked;
        private String isShared;
        private String isSign;
        /**
         * The boolean getters isRead and isSelect map to the properties read and select; both
         * default to false when not set.
         */
        private boolean read;
        private boolean select;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getFileShowName() {
            return fileShowName;
        }

        public void setFileShowName(String fileShowName) {
            this.fileShowName = fileShowName;
        }

        public FromUserBean getFromUser() {
            return fromUser;
        }

        public void setFromUser(FromUserBean fromUser) {
            this.fromUser = fromUser;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public String getFileHash() {
            return fileHash;
        }

        public void setFileHash(String fileHash) {
            this.fileHash = fileHash;
        }

        public long getCreateDate() {
            return createDate;
        }

        public void setCreateDate(long createDate) {
            this.createDate = createDate;
        }

        public String getReceiveTime() {
            return receiveTime;
        }

        public void setReceiveTime(String receiveTime) {
            this.receiveTime = receiveTime;
        }

        public String getFileSize() {
            return fileSize;
        }

        public void setFileSize(String fileSize) {
            this.fileSize = fileSize;
        }

        public String getIsLocked() {
            return isLocked;
        }

        public void setIsLocked(String isLocked) {
            this.isLocked = isLocked;
        }

        public String getIsShared() {
            return isShared;
        }

        public void setIsShared(String isShared) {
            this.isShared = isShared;
        }

        public String getIsSign() {
            return isSign;
        }

        public void setIsSign(String isSign) {
            this.isSign = isSign;
        }

        public boolean isRead() {
            return read;
        }

        public void setRead(boolean read) {
            this.read = read;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }

    /** The sender of a received file, as the file lists show it. */
    public static class FromUserBean {
        /**
         * The getter getIscompany maps to the property iscompany, so the JSON key must be spelled
         * that way, all in lower case.
         */
        private int iscompany;
        private String companyName;
        private String name;
        private String phoneNumber;

        public int getIscompany() {
            return iscompany;
        }

        public void setIscompany(int iscompany) {
            this.iscompany = iscompany;
        }

        public String getCompanyName() {
            return companyName;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }
    }
}
