/*
 * Loads, verifies and draws the seal signatures of a MuPDF document through one shared instance.
 * initialize binds the core and builds the static signature pool, so it must run before the other
 * methods, which all read that pool. Signatures are loaded and sorted for every page on a
 * background task, and are verified either for one page, by a task the caller starts, or for all
 * pages in order. drawSignatureOnPageView then paints status bars and sign times onto a page
 * canvas, using the context stored by the most recent getInstance call.
 */
package com.quasadex.pdf.seal.verify;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import com.artifex.mupdf.AsyncTask;
import com.artifex.mupdf.MuPDFCore;
import com.quasadex.base.server.HttpException;
import com.quasadex.pdf.seal.IPDFSignature;
import com.quasadex.pdf.seal.IPDFVerifyListener;
import com.quasadex.pdf.seal.util.FLog;
import com.quasadex.seseal.ISignatureParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PDFSealVerifier {
    private MuPDFCore mCore;
    /**
     * Static, so every caller shares it; each initialize call replaces it with a new pool for the
     * given core.
     */
    public static SealSignaturePool mSealSignaturePool = null;
    private AsyncTask<Void, Void, Void> mLoadTasker = null;
    private AsyncTask<Void, Void, Void> mVerifyTasker = null;
    private static PDFSealVerifier instance = null;
    private static Context mContext = null;
    private SealVerifyView.OnMenuClickListener mMenuListener = null;

    private PDFSealVerifier(){}

    /**
     * Creates the instance only on the first call, but every call overwrites the stored context,
     * even when the instance already exists.
     */
    public static synchronized PDFSealVerifier getInstance(Context context){
        if(null == instance){
            instance = new PDFSealVerifier();
        }
        mContext = context;
        return instance;
    }
    /**
     * An existing pool is not cleared here: its sorted-list size is logged and the pool is then
     * replaced.
     */
    public void initialize(MuPDFCore core){
        mCore = core;
        if(null != mSealSignaturePool) {
            FLog.e("Signature pool is not null, size is %d",mSealSignaturePool.mSortSignatureList.size());
        }
        mSealSignaturePool = new SealSignaturePool(mCore);
    }

    public void clear() {
        mSealSignaturePool.clear();
    }

    public void setMenuListener(SealVerifyView.OnMenuClickListener listener){
        this.mMenuListener = listener;
    }

    /**
     * Cancels any load still running before starting a new one, so only the latest load goes on to
     * sort the pool.
     */
    public void loadSignatureAll(){
        if(null != mLoadTasker) {
            mLoadTasker.cancel(true);
            mLoadTasker = null;
        }
        mLoadTasker = new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... params) {
                for(int i=0;i<mCore.countPages();i++){
                    if(!mSealSignaturePool.loadSignatrue(i)){
                        FLog.e("Failed to load signature on page %d", i);
                        // A page that fails to load is logged and skipped, so one bad page does
                        // not stop the pages after it.
                        continue;
                    }
                }
                // Sorting runs only once every page has been tried, so the sorted list covers all
                // pages that loaded.
                mSealSignaturePool.sortAllSealAnnotList();
                return null;
            }
        };
        mLoadTasker.execute();
    }

    /**
     * Returns a task that has not been started; the caller must execute it. The view is
     * invalidated only when the task completes normally.
     */
    public AsyncTask<Void, Void, Void> createVerifyTaskInPage(final int page, final View view, final IPDFVerifyListener listener){
        return new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Log.e("verify~~~~~~~~","patch111111111111");
                // The task passes itself down so each signature's verification receives the
                // running task.
                verifySignature(page, this);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if(null != view){
                    view.invalidate();
                }
                if(null != listener){
                    listener.onVerifyFinish();
                }
            }

            @Override
            protected void onPreExecute() {
                if(null != listener){
                    listener.onVerifyPre();
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                FLog.d("Verify tasker was cancelled");
                // Reporting a finish on cancel too means the listener hears onVerifyFinish whether
                // the task completes or is cancelled.
                if(null != listener){
                    listener.onVerifyFinish();
                }
            }
        };
    }

    /**
     * The listener is called without a null check here, so it must not be null. A cancelled run
     * does not notify it.
     */
    public void verifySignatureInAll(final IPDFVerifyListener listener){
        if(null != mVerifyTasker) {
            mVerifyTasker.cancel(true);
            mVerifyTasker = null;
        }
        mVerifyTasker = new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... params) {
                for(int i=0;i<mCore.countPages();i++){
                    // Checked before each page, so a cancel stops the run between pages rather
                    // than partway through one.
                    if(this.isCancelled()){
                        break;
                    }
                    verifySignature(i,this);
                }
                return null;
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }

            @Override
            protected void onPreExecute() {
                listener.onVerifyPre();
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                listener.onVerifyFinish();
            }
        };
        mVerifyTasker.execute();
    }

    /**
     * Copies the pool's sorted signatures into a new list. Adding to or removing from the result
     * leaves the pool's list unchanged.
     */
    public List<IPDFSignature> getSignatureSortList(){
        List<IPDFSignature> verifieds = new ArrayList<>();
        for(SealSignature signatue : mSealSignaturePool.mSortSignatureList){
            verifieds.add(signatue);
        }
        return verifieds;
    }

    /**
     * Returns null when the page has no signature list. The index must lie within that page's
     * list.
     */
    public IPDFSignature getSignature(int page,int index){
        List<SealSignature> verifieds = mSealSignaturePool.getSignatureList(page);
        if(null != verifieds){
            return verifieds.get(index);
        }
        return null;
    }

    public void drawSignatureOnPageView(int page, View view, float pageScale, Canvas canvas){
        List<SealSignature> verifies = mSealSignaturePool.getSignatureList(page);
        if(null == verifies){
            FLog.e("致命错误: 该页面未加载印章");
            return;
        }
        for(SealSignature signature : verifies){
            // Status 0 and status 3 get no drawing at all. Status 2 gets two bars plus the sign
            // time, and any other status gets the sign time only.
            if(0 == signature.getVerifyStatus().mStatus || 3 == signature.getVerifyStatus().mStatus){
                continue;
            }
            RectF rectf = signature.getWidgetRect();
            if(2 == signature.getVerifyStatus().mStatus){
                Paint paint = new Paint();
                // setAlpha replaces the alpha byte of that colour, leaving its grey RGB and making
                // it almost opaque.
                paint.setColor(0x69696969);
                paint.setAlpha(250);

                RectF realRect = new RectF(rectf.left*pageScale,rectf.top*pageScale,rectf.right*pageScale,rectf.bottom*pageScale);
                // The cast applies before the division, so a scaled height of 85.6 becomes 85 / 8
                // = 10. The bars then span top+20 to top+30 and top+50 to top+60.
                int height = (int)(realRect.bottom - realRect.top) / 8;
                RectF rect1 = new RectF(realRect.left,realRect.top+height*2,realRect.right,realRect.top + height*3);
                RectF rect2 = new RectF(realRect.left,realRect.top+height*5,realRect.right,realRect.top + height*6);

                canvas.drawRect(rect1.left,rect1.top,rect1.right,rect1.bottom, paint);
                canvas.drawRect(rect2.left,rect2.top,rect2.right,rect2.bottom,paint);
            }

            ISignatureParser sp = signature.getVerifyParse();
            // The sign time is drawn only when a parser exists and it returns both a time and a
            // show setting.
            if(null != sp && null != sp.getTime() && null != sp.getSignTimeShow()){
                int signTimeColor = sp.getSignTimeColor();
                String field = sp.getSignTimeFontName();
                int size = sp.getSignTimeFontSize();
                int format = sp.getSignTimeShowFormat();
                String pos = sp.getSignTimePosition();
                Date showTime = sp.getTime();

                // It is given the unscaled widget rect; pageScale is applied through the paint and
                // path getters below.
                TimeShowDraw tshow = new TimeShowDraw(mContext, rectf, showTime, format, pos, field, size, signTimeColor);
                Paint localPaint = tshow.getTextPaint(pageScale);
                Path localPath = tshow.getTextPosition(pageScale);
                // The vertical offset of one scaled unit places the text just below the path.
                canvas.drawTextOnPath(tshow.getText(), localPath, 0.0F, 1.0F*pageScale, localPaint);
            }
        }
    }

    private void verifySignature(int page, AsyncTask<Void, Void, Void> task){
        // If the page's signatures cannot be loaded, the page is logged and left unverified.
        if(!mSealSignaturePool.loadSignatrue(page)){
            FLog.e("Failed to load signature by page %d verify", page);
            return;
        }
        // Set once a signature's verification has failed with an HttpException
        boolean httpFailed = false;
        List<SealSignature> verifies = mSealSignaturePool.getSignatureList(page);
        for (SealSignature signature : verifies) {
            try {
                // Signatures before the first HttpException on this page get false. After one
                // fails, only signatures with auth type 0 get true. The loop keeps going, so one
                // failure does not skip the rest.
                signature.verifySignature(httpFailed && signature.getAuthType() == 0, task);
            } catch (HttpException e) {
                httpFailed = true;
            }
        }
    }
}
