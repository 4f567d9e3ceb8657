package com.pelverix.pdf.reader.interf;

import com.quasadex.seseal.ISealParser;

import java.util.List;

/**
 * 印章列表获取结果回调接口（印章列表）
 */
public interface ISealListListener {
    /**
     * 印章列表获取成功
     */
    void onSealListSuccess(List<ISealParser> seals);

    /**
     * 印章列表获取失败
     */
    void onSealListFailed();
}
