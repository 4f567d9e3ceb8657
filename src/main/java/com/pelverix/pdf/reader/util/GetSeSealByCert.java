/*
 * Loads, on a new background thread, the seal parsers bound to a certificate and hands them to an
 * ISealListListener. ConfigManager's cloud flag picks the server: the "seal.hsc.url" system
 * property or else the HscCloudURL resource, otherwise "seal.base.url" or else BaseSEALURL. When
 * turn is false the list is reversed before delivery. Any exception is reported through
 * onSealListFailed instead. Both callbacks run on the worker thread, not on the UI thread.
 */
package com.pelverix.pdf.reader.util;

import android.app.Activity;

import com.tellafen.crypto.Cert;
import com.quasadex.base.ConfigManager;
import com.quasadex.base.SealManager;
import com.quasadex.seseal.ISealParser;
import com.pelverix.pdf.reader.R;
import com.pelverix.pdf.reader.interf.ISealListListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GetSeSealByCert {
    Activity context;

    public GetSeSealByCert(Activity context) {
        this.context = context;
    }

    /**
     * Holds the list from the latest call: each run clears it, then replaces it with the list
     * SealManager returns.
     */
    List<ISealParser> iSealParserList = new ArrayList<>();

    public void CreateSeal(Cert cert, boolean turn, ISealListListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A new SealManager is built on each run, on the worker thread, from the Activity
                // given to the constructor.
                SealManager sealManager = new com.quasadex.base.SealManager(context);
                iSealParserList.clear();
                try {
                    if (!ConfigManager.getSealHscCloudEnable()){
                        if (turn){//正向
                            iSealParserList =sealManager.getSealParserListByCert(cert,System.getProperty("seal.base.url", context.getString(R.string.BaseSEALURL)));
                        } else {
                            iSealParserList =sealManager.getSealParserListByCert(cert,System.getProperty("seal.base.url", context.getString(R.string.BaseSEALURL)));
                            // The list is reversed in place, so [a, b, c] reaches the listener as
                            // [c, b, a].
                            Collections.reverse(iSealParserList);//集合倒序
                        }
                        listener.onSealListSuccess(iSealParserList);
                    } else {
                        if (turn){//正向
                            iSealParserList =sealManager.getSealParserListByCert(cert,System.getProperty("seal.hsc.url", context.getString(R.string.HscCloudURL)));
                        } else {
                            iSealParserList =sealManager.getSealParserListByCert(cert,System.getProperty("seal.hsc.url", context.getString(R.string.HscCloudURL)));
                            Collections.reverse(iSealParserList);//集合倒序
                        }
                        listener.onSealListSuccess(iSealParserList);
                    }
                } catch (Exception e) {
                    // The listener still gets one callback on failure, but onSealListFailed
                    // carries no detail; the stack trace goes only to the log.
                    e.printStackTrace();
                    listener.onSealListFailed();
                }

            }
        }).start();
    }
}
