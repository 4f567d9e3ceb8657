package com.wk.mobilesign.bean;

import java.util.List;

/**
 * The home file tab (filebank/getFileInfo): my files and one row per sender.
 */
public class FileIndexBean {
    private int status;
    private String msg;
    private DataBean data;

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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private MyFileInfoBean myFileInfo;
        private List<ShareFileListBean> shareFileList;

        public MyFileInfoBean getMyFileInfo() {
            return myFileInfo;
        }

        public void setMyFileInfo(MyFileInfoBean myFileInfo) {
            this.myFileInfo = myFileInfo;
        }

        public List<ShareFileListBean> getShareFileList() {
            return shareFileList;
        }

        public void setShareFileList(List<ShareFileListBean> shareFileList) {
            this.shareFileList = shareFileList;
        }

        public static class MyFileInfoBean {
            private int notReadCount;
            private String fileShowName;

            public int getNotReadCount() {
                return notReadCount;
            }

            public void setNotReadCount(int notReadCount) {
                this.notReadCount = notReadCount;
            }

            public String getFileShowName() {
                return fileShowName;
            }

            public void setFileShowName(String fileShowName) {
                this.fileShowName = fileShowName;
            }
        }

        public static class ShareFileListBean {
            private String userName;
            private String fileShowName;
            private int notReadCount;
            private String icon;
            private String fromUserId;
            private int fileCount;
            private boolean myFile;

            public String getUserName() {
                return userName;
            }

            public void setUserName(String userName) {
                this.userName = userName;
            }

            public String getFileShowName() {
                return fileShowName;
            }

            public void setFileShowName(String fileShowName) {
                this.fileShowName = fileShowName;
            }

            public int getNotReadCount() {
                return notReadCount;
            }

            public void setNotReadCount(int notReadCount) {
                this.notReadCount = notReadCount;
            }

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public String getFromUserId() {
                return fromUserId;
            }

            public void setFromUserId(String fromUserId) {
                this.fromUserId = fromUserId;
            }

            public int getFileCount() {
                return fileCount;
            }

            public void setFileCount(int fileCount) {
                this.fileCount = fileCount;
            }

            public boolean isMyFile() {
                return myFile;
            }

            public void setMyFile(boolean myFile) {
                this.myFile = myFile;
            }
        }
    }
}
