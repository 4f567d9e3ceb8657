/*
 * Plain data holder of five String fields (id, seal name, image string, creation date and count),
 * set and read with no parsing or checks.
 */
package com.pelverix.pdf.reader.beans;

public class PicSealBean {
    String id;
    String sealName;
    String b64Image;
    String createDate;
    String sealCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSealName() {
        return sealName;
    }

    public void setSealName(String sealName) {
        this.sealName = sealName;
    }

    public String getB64Image() {
        return b64Image;
    }

    public void setB64Image(String b64Image) {
        this.b64Image = b64Image;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getSealCount() {
        return sealCount;
    }

    public void setSealCount(String sealCount) {
        this.sealCount = sealCount;
    }

    /**
     * Prints every field in full, including b64Image, so the output grows with the length of the
     * image string.
     */
    @Override
    public String toString() {
        return "PicSealBean{" +
                "id='" + id + '\'' +
                ", sealName='" + sealName + '\'' +
                ", b64Image='" + b64Image + '\'' +
                ", createDate='" + createDate + '\'' +
                ", sealCount='" + sealCount + '\'' +
                '}';
    }
}
