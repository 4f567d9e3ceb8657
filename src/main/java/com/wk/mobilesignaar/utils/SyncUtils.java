/*
 * Picks which locally installed seals to show by matching them against a seal-authorisation list.
 * filterSealList uses getSplitStr to turn each local entry of the form name--serial into
 * comma-joined names and serials. It keeps the seals from PDFApplication whose bound certificate
 * given name matches, narrows them by serial number and removes duplicates. It then wraps in a
 * PDFSealModel each seal whose serial number appears in the authorisation list.
 */
package com.wk.mobilesignaar.utils;

import android.support.annotation.NonNull;
import android.util.Log;

import com.quasadex.pdf.seal.IPDFSeal;
import com.quasadex.pdf.seal.PDFApplication;
import com.quasadex.pdf.seal.PDFException;
import com.wk.mobilesignaar.bean.GetSealAuthListBean;
import com.wk.mobilesignaar.bean.PDFSealModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SyncUtils {
    /**
     * Separates the certificate given name (part 0) from the serial number (part 1) in each local
     * entry.
     */
    private static final String SPLITTER = "--";
    /**
     * 印章数据同步主要思路
     * 1.0 获取本地所有印章与系统提供印章 取证书名称交集
     * 2.0 通过本地印章证书名 过滤得到的印章集合 获取证书对应的序列号
     * 3.0 通过本地集合与系统提供的印章列表 过滤得到 符合此用户的印章 展示到印章管理列表中
     *
     * @param sealCertNameSet 本地所有印章证书名称（含序列号）
     */

    public static List<PDFSealModel> filterSealList(GetSealAuthListBean getSealListBean, Set<String> sealCertNameSet) {
        // For entries {"A--01","B--02"} this gives "01,02" and the next line gives "A,B", in set
        // iteration order. Entries without "--" are skipped.
        String sealSNStr = getSplitStr(sealCertNameSet, ",", SPLITTER, 1);
        String sealCertGivenName = getSplitStr(sealCertNameSet, ",", SPLITTER, 0);
        //1.0 本地所有印章证书集合
        List<IPDFSeal> sealList_all = PDFApplication.getSealList();
        //2.0 根据系统返回印章证书名称集合截取本地印章证书集合
        List<IPDFSeal> sealList_String = new ArrayList<>();
        //3.0 根据系统返回印章序列号截取本地印章证书集合
        List<IPDFSeal> sealList_SN = new ArrayList<>();
        // Splitting on commas breaks any given name that itself contains a comma into separate
        // names.
        if (sealCertGivenName.contains(",")) {
            String[] str_givenNameArr = sealCertGivenName.split(",");
            for (int i = 0; i < str_givenNameArr.length; i++) {
                for (IPDFSeal seal : sealList_all) {
                    try {
                        if (seal.getBindingCert().getCertGivenName().equals(str_givenNameArr[i])) {
                            sealList_String.add(seal);
                        }
                    } catch (PDFException e) {
                        // A seal whose certificate cannot be read is skipped, and the loop carries
                        // on with the next seal.
                        e.printStackTrace();
                    }
                }
            }
        } else {
            for (IPDFSeal seal : sealList_all) {
                try {
                    if (seal.getBindingCert().getCertGivenName().equals(sealCertGivenName)) {
                        sealList_String.add(seal);
                    }
                } catch (PDFException e) {
                    e.printStackTrace();
                }
            }
        }

        // When no serial numbers were extracted, every seal that matched by name is kept without
        // serial filtering.
        if (!sealSNStr.equals("")) {
            if (sealSNStr.contains(",")) {
                String[] str_sealSNArr = sealSNStr.split(",");
                for (int i = 0; i < str_sealSNArr.length; i++) {
                    for (IPDFSeal seal : sealList_String) {
                        // A seal is tested against each serial number in turn, so repeated serials
                        // or repeated names can add it more than once. The HashSet below removes
                        // those copies.
                        if (seal.getSerialNumber().equals(str_sealSNArr[i])) {
                            sealList_SN.add(seal);
                        }
                    }
                }
            } else {
                for (IPDFSeal seal : sealList_String) {
                    if (seal.getSerialNumber().equals(sealSNStr)) {
                        sealList_SN.add(seal);
                    }
                }
            }
        } else {
            sealList_SN.addAll(sealList_String);
        }
        //去重复
        HashSet<IPDFSeal> h = new HashSet<>(sealList_SN);
        sealList_SN.clear();
        sealList_SN.addAll(h);
        List<PDFSealModel> mList = new ArrayList<>();
        for (IPDFSeal seal : sealList_SN) {
            // Every authorisation group is scanned for each seal. A seal listed in several groups
            // or details yields one model per match, so mList can again hold repeats.
            for (GetSealAuthListBean.DataBean.SealAuthListBean sl : getSealListBean.getData().getSealAuthList()) {
                boolean isExisted = false;
                for (GetSealAuthListBean.DataBean.SealAuthListBean.SealDetailAuthListBean bean : sl.getSealDetailAuthList()) {
                    if (bean.getSealSn().equals(seal.getSerialNumber())) {
                        isExisted = true;
                        PDFSealModel model = new PDFSealModel();
                        model.setIpdfSeal(seal);
                        mList.add(model);
                    }
                }
                // A seal absent from a group is only logged, once for each group that lacks it,
                // and gets no model from that group.
                if (!isExisted) {
                    Log.e("检验", "" + seal.getSerialNumber());
                }
            }
        }
        return mList;
    }

    /**
     * Joins part index of every entry containing splitter1, separated by splitter. An entry like
     * "A--" splits into a single part, so index 1 then throws ArrayIndexOutOfBoundsException.
     */
    private static String getSplitStr(Collection<String> collection, @NonNull String splitter, @NonNull String splitter1, int index) {
        if (collection == null || collection.size() == 0) return "";
        StringBuilder builder = new StringBuilder();
        for (String s : collection) {
            if (s.contains(splitter1)) {
                builder.append(s.split(splitter1)[index]);
                builder.append(splitter);
            }
        }
        String temp = builder.toString();
        // no entry contained splitter1
        if (temp.length() == 0) return "";
        // Parts "01" and "02" build "01,02,". Cutting splitter.length() characters off the end
        // leaves "01,02".
        return temp.substring(0, temp.length() - splitter.length());
    }
}
