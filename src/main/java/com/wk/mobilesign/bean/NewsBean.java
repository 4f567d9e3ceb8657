package com.wk.mobilesign.bean;

import java.util.List;

/**
 * The app log list (getLogList): status, msg, data.logs.
 */
public class NewsBean {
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
        private List<LogsBean> logs;

        public List<LogsBean> getLogs() {
            return logs;
        }

        public void setLogs(List<LogsBean> logs) {
            this.logs = logs;
        }

        public static class LogsBean {
            private String typeflag;
            private String descript;
            private long logdate;

            public String getTypeflag() {
                return typeflag;
            }

            public void setTypeflag(String typeflag) {
                this.typeflag = typeflag;
            }

            public String getDescript() {
                return descript;
            }

            public void setDescript(String descript) {
                this.descript = descript;
            }

            public long getLogdate() {
                return logdate;
            }

            public void setLogdate(long logdate) {
                this.logdate = logdate;
            }
        }
    }
}
