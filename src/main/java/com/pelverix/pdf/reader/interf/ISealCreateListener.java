/*
 * Callback pair for seal creation: success carries the new seal's GUID, and failure carries an
 * error message.
 */
package com.pelverix.pdf.reader.interf;

public interface ISealCreateListener {

    /**
     * 印章创建成功
     */
    void onSealCreateSuccess(String sealGUID);

    /**
     * 印章创建失败
     */
    void onSealCreateFailed(String errorMessage);
}
