/*
 * Builds the display strings for one file-browser row once, in the constructor, so the adapter
 * only reads final fields. Document rows take their title, time and size from the file on disk or,
 * when opened from history, from the stored record. Other row types keep the caller's title and
 * fixed placeholder labels.
 */
package com.pelverix.pdf.reader.adapter;

import com.pelverix.pdf.reader.util.FileHistory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件列表项
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class FileListItem {
    public final Type mType;
    public final String mPath;
    public final String mTitle;
    public final String mTime;
    public final String mFileLen;
    public final String mHistoryRecord;  // 用于查看最近浏览过的历史记录

    public FileListItem(Type type, String title, String path, String strHistoryRecord) {
        mType = type;
        mPath = path; // 用于保存文件在SD卡上的路径
        mHistoryRecord = strHistoryRecord;  // 保存的历史记录
        if (Type.DOC == mType) {
            if (strHistoryRecord != null) {
                // 如果是根据历史浏览记录进入到该函数，则存在该字段；否则不存在
                String[] strArr = FileHistory.parseRecord(strHistoryRecord);
                String sztitle = strArr[0];
                // Field 2 of the parsed record is epoch milliseconds; a non-numeric value makes
                // Long.parseLong throw out of the constructor.
                String sztime = strArr[2];
                File f = new File(mPath);
                // 当文件在sd卡中存在的时候
                if (f.exists()) {
                    mTitle = f.getName();
                    mFileLen = "";
                } else {
                    // Takes the text after the last slash, so /sdcard/docs/a.pdf gives a.pdf; a
                    // path without a slash gives the whole path, because lastIndexOf returns -1
                    // and adding 1 makes 0.
                    mTitle = mPath.substring(mPath.lastIndexOf("/") + 1);
                    // For files no longer on disk, the size slot carries the deleted mark instead
                    // of a size.
                    mFileLen = "已删除";
                }
                mTime = "访问时间: " + formatTime(Long.parseLong(sztime));

            } else {
                File f = new File(mPath);
                if (f.exists()) {
                    mTitle = f.getName();
                    mTime = formatTime(f.lastModified());
                    mFileLen = formatSize(f.length());
                } else {
                    mTitle = mPath.substring(mPath.lastIndexOf("/") + 1);
                    mTime = "不存在";
                    mFileLen = "";
                }
            }
        } else {
            mTitle = title;
            mTime = "时间";
            mFileLen = "大小";
        }
    }

    private String formatTime(long millis) {
        Date date = new Date(millis);
        // Creates a new formatter on each call; the pattern puts three spaces between date and
        // time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss", Locale.CHINA);
        return sdf.format(date);
    }

    private String formatSize(long size) {
        // Integer division truncates: 1536 bytes shows as 1KB and 5,000,000 as 4MB. A negative
        // size falls to the last branch and shows 0MB.
        if (size >= 0 && size < 1024) {
            return String.format("%dBytes", size);
        } else if (size >= 1024 && size < 1024 * 1024) {
            return String.format("%dKB", size / 1024);
        } else {
            return String.format("%dMB", size / (1024 * 1024));
        }
    }

    public enum Type {
        PARENT,
        DIR,
        DOC,
        CAT
    }
}
