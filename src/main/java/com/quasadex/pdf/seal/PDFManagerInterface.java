/*
 * Counts the seal annotations in a PDF file. getSealCount submits a SealCountCallable to a new
 * single-thread pool and blocks on its Future, so the call is synchronous for the caller; the
 * callable opens the file with MuPDFCore, sums loadSealAnnot results page by page and destroys the
 * core before returning. The open core lives in the outer mCore field while counting.
 */
package com.quasadex.pdf.seal;

import android.content.Context;

import com.artifex.mupdf.MuPDFCore;
import com.quasadex.pdf.seal.verify.SealSignatureWidget;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * PDFManager控制类
 */

public class PDFManagerInterface
{

    /**
     * 构造方法
     * 
     * @param context
     *            上下文
     */
    public PDFManagerInterface(Context context)
    {
        mContext = context;
    }

    /** 上下文 */
    private Context                mContext = null;
    
    /** MuPDFCore */
    private MuPDFCore              mCore    = null;

    public int getSealCount(String filePath) 
    {

        int sealCount = 0;
        
        //创建一个线程池
        ExecutorService pool = Executors.newFixedThreadPool(1);
        Callable<Integer> c = new SealCountCallable(filePath);
        //执行任务并获取Future对象
        Future<Integer> f = pool.submit(c);
        try {
            // Blocks until counting ends; if interrupted, sealCount stays at its initial 0, so 0
            // is returned in that case rather than the -1 the callable uses for failures.
            sealCount = f.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }finally {
            //关闭线程池
            pool.shutdown();
        }
        
        return sealCount;

    }
    
    class SealCountCallable implements Callable{

        private String pdfPath;
        private int sealCount = 0;
        
        SealCountCallable(String pdfPath)
        {
            this.pdfPath = pdfPath;
        }
        @Override
        public Object call() throws Exception {

            sealCount = 0;
            try
            {
                // Stores the opened document in the outer field until the finally block destroys
                // it.
                mCore = new MuPDFCore(pdfPath);

                for (int i = 0; i < mCore.countPages(); i++)
                {
                    SealSignatureWidget[] widgets = mCore.loadSealAnnot(i);
                    // Pages with null or empty results add nothing: pages holding 2, 0 and 1 seals
                    // give a total of 3.
                    if (widgets == null || widgets.length == 0)
                    {
                        continue;
                    }
                    sealCount += widgets.length;
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Any failure while opening or loading discards the partial sum and reports -1.
                sealCount=-1;
            }
            finally
            {
                if (mCore != null)
                {
                    mCore.onDestroy();
                    mCore = null;
                }
            }
            return sealCount;
        }
        
    }
    
}
