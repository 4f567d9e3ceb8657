package com.wk.mobilesign.bean;

import java.io.File;

/**
 * A local file in the file picker, with its id.
 */
public class FileManageBean {
    private File file;
    private String id;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
