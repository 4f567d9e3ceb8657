package com.pelverix.pdf.reader.interf;

import org.json.JSONObject;

/**
 * 印章解析结果回调接口（防伪印章）
 */
public interface ISealResultListener {
    /**
     * 解析结果
     */
    void onSealResultSuccess(JSONObject jsonObject);

    /**
     * 解析失败
     */
    void onSealResultFailed(String errorMessage);
}
