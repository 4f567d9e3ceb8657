/*
 * Reads, writes, copies, moves, lists and deletes files under one root folder on external storage.
 * Paths are built as rootPath + "/" + folder + "/" + filename, so every helper goes through
 * getFolderPath and getFilePath. The instance from getInstance is shared, and its constructor sets
 * the static rootPath and creates the pfxcert and capture folders. Byte copies run through a 4 KB
 * buffer, and text reads join lines into one string.
 */
package com.quasadex.pdf.seal.written.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 该类用于操作本地文件
 */
public class FileManager {
    private static FileManager manager;
    private Context context;
    public static String rootPath;

    /**
     * The first call builds the shared instance; later calls only swap in a non-null context and
     * never rerun the folder setup, so a failed first construction is retried on the next call.
     */
    public static FileManager getInstance(Context context) throws IOException {
        if (manager == null) {
            manager = new FileManager(context);
        } else {
            if (context != null) {
                manager.context = context;
            }

        }
        return manager;
    }

    private FileManager(Context context) throws IOException {
        this.context = context;
        // rootPath already ends in "/", so a path becomes "<external>/quasadex//capture/a.pdf",
        // and java.io.File collapses the doubled slash.
        rootPath = Environment.getExternalStorageDirectory() + "/quasadex/";
        // 创建pfxcert目录
        checkDir(getFolderPath(FOLDER_PFXCERT));
        // 创建capture目录
        checkDir(getFolderPath(FOLDER_CAPTURE));
    }

    /**
     * An existing path passes even if it is a plain file; only a failed mkdirs raises IOException.
     */
    private void checkDir(String path) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            if (!file.mkdirs())
                throw new IOException("无法创建缓存目录");
        }
    }

    public static final String FOLDER_PFXCERT = "pfxcert";

    public static final String FOLDER_CAPTURE = "capture";

    /**
     * With a null context the folder string is returned as is, so it is then read relative to the
     * process working directory, for example "capture/a.pdf".
     */
    public String getFolderPath(String folder) {
        if (context != null) {
            return rootPath + "/" + folder;
        } else {
            return folder;
        }
    }

    public boolean existFile(String folder, String filename) {
        return new File(getFilePath(folder, filename)).exists();
    }

    public String getFilePath(String folder, String filename) {
        return getFolderPath(folder) + "/" + filename;
    }

    /**
     * filepath大小
     *
     * @param folder   folder
     * @param filename filename
     */
    public long getFileSize(String folder, String filename) {
        return new File(getFilePath(folder, filename)).length();
    }

    public void moveFile(String folder, String filename, String desFolder, String desFilename) throws IOException {
        moveFile(getFilePath(folder, filename), desFolder, desFilename);
    }

    /**
     * 移动文件
     *
     * @param path        源文件路径
     * @param desFolder   目标目录
     * @param desFilename 目标文件名
     */
    public void moveFile(String path, String desFolder, String desFilename) throws IOException {
        // Moves by copying and then deleting the source; if the copy throws, the source stays, and
        // the exception is printed and rethrown.
        try {
            writeFile(new FileInputStream(path), desFolder, desFilename);
            new File(path).delete();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 拷贝文件
     *
     * @param path        源文件路径
     * @param desFolder   目标目录
     * @param desFilename 目标文件名
     */
    public void copyFile(String path, String desFolder, String desFilename) throws IOException {
        writeFile(new FileInputStream(path), desFolder, desFilename);
    }

    /**
     * 写文件
     *
     * @param is           inputstream
     * @param desFolder    目标目录
     * @param destFilename 目标文件名
     */
    public void writeFile(InputStream is, String desFolder, String destFilename) throws IOException {
        // Reads until read returns zero or less, and tlen keeps the running byte count that is
        // logged after each chunk. The destination is truncated if it already exists.
        byte[] buf = new byte[1024 * 4];
        int len = 0;
        int tlen = 0;
        OutputStream out = new FileOutputStream(getFilePath(desFolder, destFilename));
        try {
            while ((len = is.read(buf)) > 0) {
                tlen += len;
                out.write(buf, 0, len);
                Log.d("下载长度", tlen + "");
            }
            out.flush();
        } finally {
            // Both streams are closed even when read or write throws; out is not flushed on that
            // path.
            is.close();
            out.close();
        }
    }

    /**
     * 移除单个文件
     *
     * @param folder   folder
     * @param filename filename
     */
    public void deleteFile(String folder, String filename) {
        new File(getFilePath(folder, filename)).delete();
    }

    /**
     * 清除所有缓存文件
     */
    public void deleteFiles(String folder) {
        // listFiles gives null for a missing folder or one that is not a directory, and then
        // nothing is deleted; only direct entries are removed, and a subfolder that is not empty
        // stays.
        File[] fs = listFile(folder);
        if (fs != null) {
            for (File f : fs) {
                f.delete();
            }
        }
    }

    /**
     * Adds up the lengths of direct entries only; for a subfolder, File.length gives the size of
     * the folder entry itself, not its contents.
     */
    public long getAllFileSize(String folder) {
        long size = 0;
        File[] fs = listFile(folder);
        for (File f : fs) {
            size += f.length();
        }
        return size;
    }

    public File[] listFile(String folder) {
        return new File(getFolderPath(folder)).listFiles();
    }

    /**
     * path is used as given, not through getFolderPath. Each name is split at its last dot, so
     * "cert.PFX" with type "pfx" maps "cert" to its absolute path. Names with no dot, or whose
     * only dot comes first as in ".pfx", are skipped.
     */
    public Map<String, String> getTypeOfFiles(String path, String type) {
        Map<String, String> map = new HashMap<String, String>();
        File root = new File(path);
        File[] files = root.listFiles();
        for (File file : files) {
            String filename = file.getName();
            int todex = filename.lastIndexOf(".");
            if (todex > 0) {
                String exname = filename.substring(todex);
                if (exname != null && exname != "") {
                    if (exname.toUpperCase().equalsIgnoreCase("." + type.toUpperCase())) {
                        map.put(filename.substring(0, todex), file.getAbsolutePath());
                    }
                }
            }
        }
        return map;
    }


    public void writeFile(InputStream is, String dst) throws IOException {
        writeFile(is, dst, true);
    }

    /**
     * 写入文件,closeInput为false时is不关闭
     *
     * @param is  inputstream
     * @param dst destsfilepath
     */
    public void writeFile(InputStream is, String dst, boolean closeInput) throws IOException {
        // dst is a full path. The output is always flushed and closed, but the input is closed
        // only when closeInput is true, so a caller can keep reading it.
        byte[] buf = new byte[1024 * 4];
        int len = 0;
        FileOutputStream out = new FileOutputStream(dst);
        try {
            while ((len = is.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            if (closeInput)
                is.close();
            out.flush();
            out.close();
        }
    }


    public InputStream getFileStream(String folder, String filename) throws IOException {
        return new FileInputStream(getFilePath(folder, filename));
    }

    /**
     * 将内容写入文本文件
     *
     * @param value value
     */
    public void writeFileString(String value, String folder, String filename) throws IOException {
        // FileWriter uses the platform default charset and replaces any earlier content.
        FileWriter out = new FileWriter(getFilePath(folder, filename));
        try {
            out.write(value);
        } finally {
            out.close();
        }
    }

    /**
     * 读取文本文件内容
     *
     * @param folder   folder
     * @param filename filename
     */
    public String getFileString(String folder, String filename) throws IOException {
        // Reads lines while ready() reports buffered data and joins them with no separator, so
        // "a\nb" becomes "ab".
        FileReader reader = new FileReader(getFilePath(folder, filename));
        BufferedReader br = new BufferedReader(reader);
        try {

            StringBuilder builder = new StringBuilder();
            while (br.ready()) {
                builder.append(br.readLine());
            }
            return builder.toString();
        } finally {
            reader.close();
            br.close();
        }
    }

    /**
     * 以gbk编码读取模板文件内容
     *
     * @param folder   folder
     * @param filename filename
     */
    public String getTemplateFileString(String folder, String filename) throws IOException {
        // Same line joining as getFileString, but the bytes are decoded as GBK.
        InputStreamReader reader = new InputStreamReader(new FileInputStream(getFilePath(folder, filename)), "gbk");
        BufferedReader br = new BufferedReader(reader);
        try {
            StringBuilder builder = new StringBuilder();
            while (br.ready()) {
                builder.append(br.readLine());
            }
            return builder.toString();
        } finally {
            reader.close();
            br.close();
        }
    }
}
