/*
 * Plain holder for the handwriting details attached when a seal is inserted. It carries the type,
 * device name and content as strings, plus a list of InsertSealExtendData entries. The fields are
 * public, so the getters and setters are just another way to reach the same values.
 */
package com.artifex.mupdf;

import java.util.List;

public class InsertSealExtendParam {

    public String handWriteType;
    public String handWriteDeviceName;
    public String handWriteContent;
    public List<InsertSealExtendData> extendData; // 扩展字段，其他类型的追加数据可以放入这里

    public String getHandWriteType(){
        return handWriteType;
    }
    public void setHandWriteType(String handWriteType){
        this.handWriteType = handWriteType;
    }
    public String getHandWriteDeviceName(){
        return handWriteDeviceName;
    }
    public void setHandWriteDeviceName(String handWriteDeviceName){
        this.handWriteDeviceName = handWriteDeviceName;
    }
    public String getHandWriteContent(){
        return handWriteContent;
    }
    public void setHandWriteContent(String handWriteContent){
        this.handWriteContent = handWriteContent;
    }
    public List<InsertSealExtendData> getExtendData(){
        return extendData;
    }
    /**
     * Keeps the caller's list reference as given, so later changes to that list show here too.
     */
    public void setExtendData(List<InsertSealExtendData> extendData){
        this.extendData = extendData;
    }
}
