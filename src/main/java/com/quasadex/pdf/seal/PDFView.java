/*
 * Hosts a MuPDF reader view inside a RelativeLayout and connects it to the seal signer, verifier
 * and deleter singletons. openFile builds a MuPDFCore and creates the reader view, then hands the
 * same core to the signer, verifier and deleter before stacking the reader, signer and sign-text
 * views in an inflated container. The signing entry points reset the page scale and take the
 * displayed page view, then delegate to PDFSealSigner; after success or failure they reopen the
 * file on the page that was showing. closeFile undoes openFile. saveView stores the viewport, and
 * restoreView later brings it back through a timer and a handler once the page has drawn.
 */
package com.quasadex.pdf.seal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.artifex.mupdf.MuPDFCore;
import com.artifex.mupdf.MuPDFPageAdapter;
import com.artifex.mupdf.MuPDFPageView;
import com.artifex.mupdf.MuPDFReaderView;
import com.artifex.mupdf.MuPDFView;
import com.artifex.mupdf.OutlineItem;
import com.artifex.mupdf.R;
import com.artifex.mupdf.ReaderView;
import com.quasadex.pdf.seal.delete.PDFSealDeleter;
import com.quasadex.pdf.seal.global.PDFCert;
import com.quasadex.pdf.seal.global.PDFSign;
import com.quasadex.pdf.seal.sign.PDFSealSigner;
import com.quasadex.pdf.seal.sign.SealSignView;
import com.quasadex.pdf.seal.util.PrintUtil;
import com.quasadex.pdf.seal.verify.PDFSealVerifier;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * At most one document is open at a time; a non-null mCore marks it. The reader, signer and
 * sign-text views exist only between openFile and closeFile.
 */
public class PDFView extends RelativeLayout {

	/**
	 * Non-null while a document is open. openFile returns early when it is set, and closeFile
	 * returns early when it is null.
	 */
	private MuPDFCore mCore = null;

	private MuPDFReaderView mMuPDFReaderView;

	/**
	 * Obtained from PDFSealSigner in createSealSignerInstance and stacked above the reader view;
	 * closeFile sets it to null.
	 */
	public View mSignTextView;

	public View mSignerView;
	private View mWrittenView;
	private Context mContext;
	/**
	 * Page index that reOpenFile captures before closing, so the reopened document shows the same
	 * page.
	 */
	private int mDisplayPageNum = 0;
	
	/**
	 * Scale and visible rectangle written by saveView and read back by resumeScale.
	 */
	protected float mOldScale;
	protected Rect mOldRect;
	protected Point mOldPoint;
	/**
	 * Drives the delayed viewport restore that restoreView starts.
	 */
	public ShowMenuTimer moveTimer = new ShowMenuTimer();
    /**
     * When true, onInterceptTouchEvent takes every touch event away from the child views.
     */
    public static boolean isTK = false;
	/**
	 * Receives events forwarded from the reader view built in createReaderView; stays null until
	 * setListener is called.
	 */
	private IPDFViewListener mMainListener = null;

	public static boolean isScale = false;
    public static boolean isScan = true;
    private String mFilePath;
	public PDFView(Context context) {
		super(context);
		mContext = context;
	}

	public PDFView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		mContext = context;
	}

	public void setListener(IPDFViewListener listener) {
		mMainListener = listener;
	}
	public static boolean onSign = false;
	public static boolean onWrite = false;
	/**
	 * 打开pdf文档
	 * 
	 * @param filePath
	 * @throws PDFException
	 */
	public void openFile(String filePath,int pageNumber) throws PDFException {

		// A second call while a document is open does nothing, so callers must close first, as
		// reOpenFile does.
		if (mCore != null) {
			return;
		}
		// Any failure in the core constructor is reported as PDFException code 2 with a fixed
		// message.
		try {
		    mCore = new MuPDFCore(filePath);	
		} catch (Exception ex) {
			throw new PDFException(2, "打开PDF文档失败， 文档结构可能已经损坏");
		}
		// Password-protected documents are refused, and mCore is reset to null so that a later
		// openFile can proceed.
		if (mCore.needsPassword()) {
			mCore = null;
			throw new PDFException(2, "PDF文档已被密码保护, 暂不支持打开文档");
			
		}

		// MuPDFReaderView is built from an Activity, so a plain Context is rejected before any
		// view is created.
		if (!(mContext instanceof Activity)) {
			mCore = null;
			throw new PDFException(2,
					"Context is not a Activity");
		}

		Activity activity = (Activity) mContext;
		// mFilePath must be set before createSealSignerInstance passes it to the signer, and
		// before any reOpenFile reads it.
		mFilePath = filePath;
		// Order matters: the reader view and the signer's views must exist before they are added
		// to the container below.
		createReaderView(activity);
		createSealSignerInstance();
		createSealVeriferInstance();
		createSealDeleterInstance();

		
		// Children added later draw on top, so the signer view and then the sign-text view overlay
		// the reader view.
		RelativeLayout view = (RelativeLayout) View.inflate(mContext, R.layout.pdf_reader_view_layout, null);
		view.setBackgroundColor(Color.parseColor("#F0F0F0"));
		view.addView(mMuPDFReaderView);
		view.addView(mSignerView);
		view.addView(mSignTextView);
		addView(view);
		// The page jump happens after the views are attached; reOpenFile passes the page that was
		// showing before.
		mMuPDFReaderView.setDisplayedViewIndex(pageNumber);
		OutlineItem outline[] = mCore.getOutline();
		if (outline != null) {
			// outline exists, add the outline
			PDFApplication.setDocOutline(outline);
		}
	}
	public View getmSignerView() {
		return mSignerView;
	}
	public View getmSignTextView() {
		return mSignTextView;
	}
	/** 关闭pdf */
	public void closeFile() {
		if (mCore == null) {
			return;
		}
		// Global outline and verifier state are cleared before the views are torn down.
		PDFApplication.setDocOutline(null);
		PDFSealVerifier verifier = PDFSealVerifier.getInstance(mContext);
		verifier.clear();
		// All three views share the inflated container as parent, and that container is the child
		// openFile added. Removing the views and then the container reverses openFile.
		RelativeLayout view = (RelativeLayout) mMuPDFReaderView.getParent();
		view.removeView(mMuPDFReaderView);
		view.removeView(mSignerView);
		view.removeView(mSignTextView);
		mMuPDFReaderView.clearReaderView();
		mMuPDFReaderView = null;
		mSignerView = null;
		mSignTextView = null;
		removeView(view);
		// The core is destroyed only after the views are released; setting mCore to null marks the
		// document closed.
		mCore.onDestroy();
		mCore = null;
		System.gc();
	}

	/**
	 * 判断是否加密
	 * 
	 * @return
	 */
	public boolean isFileEncrypted() {
		// Valid only while a document is open, because mCore is null otherwise.
		return mCore.isEncryptedPDF();
	}

	public boolean isFileCloseSafely() {
		// True only when a reader view exists and its page drawing has finished; false with no
		// document. isFileLoadFinished below gives the same answer.
		if (mMuPDFReaderView != null) {
			if (!mMuPDFReaderView.isPageDrawFinished()) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	public boolean isFileLoadFinished() {
		if (mMuPDFReaderView != null) {
			if (!mMuPDFReaderView.isPageDrawFinished()) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	public void reOpenFile(String filePath) {
		// Reloads the file from disk after every signing attempt. The page index must be read
		// before closeFile nulls the reader view. An open failure is only logged, which leaves the
		// view with no document.
		mDisplayPageNum = mMuPDFReaderView.getDisplayedViewIndex();
		closeFile();
		try {
			openFile(filePath, mDisplayPageNum);
		} catch (PDFException e) {
			Log.e("gpf", Log.getStackTraceString(e));
		}
	}

	/**
	 * 打印当前页
	 */
	public void printCurrentPage(View v) {
		// Does nothing with no document; otherwise it passes the displayed page view to PrintUtil
		// along with v.
		if (mMuPDFReaderView != null) {
			MuPDFPageView pageView = (MuPDFPageView) mMuPDFReaderView.getDisplayedView();
			PrintUtil shotUtil = new PrintUtil();
			shotUtil.shotViewAsImage(v, pageView, false);
		}
	}

    public MuPDFReaderView getmMuPDFReaderView() {
        if (mMuPDFReaderView != null) {
            return mMuPDFReaderView;
        }else
            return null;
    }

	public int getCurrentPage() {
		// Returns 0 when no document is open, the same value as the first page.
		if (mMuPDFReaderView != null) {
			return mMuPDFReaderView.getDisplayedViewIndex();
		} else
			return 0;
	}

	public int getPageCount() {
		if (mCore != null)
			return mCore.countPages();
		else
			return 0;
	}

	/**
	 * 获取真实的逻辑坐标点 (根据页码 和 当前手机屏幕的点)
	 * 
	 * @param realloc
	 * @return
	 */
	public Point getRealLoc(Point realloc) {
		Point loc = null;
		// Returns null when no document is open.
		if (mMuPDFReaderView != null) {
			loc = mMuPDFReaderView.getRealLoc(realloc);
		}
		return loc;
	}

	public float getCurrentScale() {
		if (mMuPDFReaderView != null) {
			// Falls back to 1.0 when no document is open.
			return mMuPDFReaderView.getCurrentScale();
		} else
			return 1.0f;
	}
	public void saveView() {
		// Requires an open document; stores the state that resumeScale restores.
		mOldRect = mMuPDFReaderView.getCurrentView();
		mOldScale= mMuPDFReaderView.getCurrentScale();
	}

	public void resumeScale(){
		// Waits in 500 ms sleeps until a reader view exists, for example while reOpenFile rebuilds
		// it. The calling thread is blocked meanwhile.
		while(mMuPDFReaderView==null){
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		mMuPDFReaderView.restoreView(mOldScale,mOldRect);

		// Starts a 1-pixel scroll lasting 10 ms and posts the reader view, which is itself a
		// Runnable, to its own queue so that its run step handles that scroll.
		mMuPDFReaderView.getmScroller().startScroll(0, 0, 1,1, 10);
		mMuPDFReaderView.post(mMuPDFReaderView);
	}
	public void restoreView() {
		// After 200 ms the timer thread checks whether the page has drawn, rechecking every 100 ms
		// until it has. It then messages moveHandler, which calls resumeScale. saveView must have
		// run first so that the saved rectangle is set.
		moveTimer.flushTimer(200);
	}

	public void gotoPrePage(){
		mMuPDFReaderView.moveToPrevious();
	}
	public void gotoNextPage(){
		mMuPDFReaderView.moveToNext();
	}
	
	public void gotoPage(int pageNum) {
		mMuPDFReaderView.setDisplayedViewIndex(pageNum);
	}

	/**
	 * 获取签名批注个数 对外提供
	 * 
	 * @return
	 */
	public int getSignatureCount() {
		// Counts the verifier's sorted list, which loadSignatureAll filled during openFile.
		// Returns 0 with no document.
		if (mCore != null) {
			PDFSealVerifier verifier = PDFSealVerifier.getInstance(mContext);
			List<IPDFSignature> sigList = verifier.getSignatureSortList();
			return sigList.size();
		}
		return 0;
	}

    public void addWritePadImp(Context context){
        // Requires an open document; the write pad goes onto the page view that is currently
        // displayed.
        MuPDFView muPDFView = (MuPDFView) mMuPDFReaderView.getDisplayedView();
        Log.e("cccccccccccssqqqqqqqq", muPDFView+"");
        muPDFView.addWritePad(context);
    }

	/**
	 * 拖动签章 对外提供
	 */
	public void signSealByDraggable(final IPDFSeal seal, final PointF cursorMidBottomLocR, View cursor, View cursorParent, final IPDFSignListener listener) {
		// Every signing entry point follows the same pattern. It resets the page scale, takes the
		// displayed page, and fails with code 1 if there is none. It then delegates to the signer
		// singleton with a wrapper listener that forwards each callback and reloads the file after
		// success or failure; cancel is only forwarded, with no reload.
		mMuPDFReaderView.resumePageScale();
		MuPDFView pageView = (MuPDFView) mMuPDFReaderView.getDisplayedView();
		if (pageView == null) {
			listener.onSignFailed(new PDFException(1,"无效的PDF文档页"));
			return;
		}
		PDFSealSigner signer = PDFSealSigner.getInstance(mContext);
		signer.signSealByDraggable(pageView, seal, cursorMidBottomLocR, cursor, cursorParent, new IPDFSignListener() {
			@Override
			public void onSignPre() {
				listener.onSignPre();
			}

			@Override
			public void onSignSuccess() {
				// The caller's listener runs first, while the old views still exist, and the
				// reload follows.
				listener.onSignSuccess();
				reOpenFile(mFilePath);
			}

			@Override
			public void onSignFailed(PDFException ex) {
				listener.onSignFailed(ex);
				reOpenFile(mFilePath);
			}

			@Override
			public void onSignCancle() {
				listener.onSignCancle();
			}
		});
	}


    /**
     * Variant that passes a prepared bitmap and its width and height to the signer.
     */
    public void signSealByDraggable(final PDFSign sign,final Bitmap bitmap, final int signWidth, final int signHeight, final PointF cursorMidBottomLocR, View cursor, View cursorParent, final IPDFSignListener listener) {
        mMuPDFReaderView.resumePageScale();
        MuPDFView pageView = (MuPDFView) mMuPDFReaderView.getDisplayedView();
        if (pageView == null) {
            listener.onSignFailed(new PDFException(1,"无效的PDF文档页"));
            return;
        }
        PDFSealSigner signer = PDFSealSigner.getInstance(mContext);
        signer.signSealByDraggable(pageView, sign,bitmap,signWidth,signHeight, cursorMidBottomLocR, cursor, cursorParent, new IPDFSignListener() {
            @Override
            public void onSignPre() {
                listener.onSignPre();
            }

            @Override
            public void onSignSuccess() {
                listener.onSignSuccess();
                reOpenFile(mFilePath);
            }

            @Override
            public void onSignFailed(PDFException ex) {
                listener.onSignFailed(ex);
                reOpenFile(mFilePath);
            }

            @Override
            public void onSignCancle() {
                listener.onSignCancle();
            }
        });
    }

    public static boolean test1 =false;

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent){
        // super.onTouchEvent runs twice per event: once for the log line and once for the returned
        // value.
        Log.e("PDFViewTouchEvent", "+"+super.onTouchEvent(motionEvent));
       return super.onTouchEvent(motionEvent);
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent){
        // Returning true here routes the whole gesture to this view's onTouchEvent instead of to
        // the reader view.
        if (isTK){
            return true;
        }else
            return super.onInterceptTouchEvent(motionEvent);
    }
	/**
	 * Variant with a sign bitmap and position but no cursor views.
	 */
	public void signSealByDraggable(final PDFSign sign,final Bitmap bitmap,
									final PointF cursorMidBottomLocR,
									final IPDFSignListener listener) {
		mMuPDFReaderView.resumePageScale();
		MuPDFView pageView = (MuPDFView) mMuPDFReaderView.getDisplayedView();
		if (pageView == null) {
			listener.onSignFailed(new PDFException(1,"无效的PDF文档页"));
			return;
		}
		PDFSealSigner signer = PDFSealSigner.getInstance(mContext);
		signer.signSealByDraggable(pageView, sign,bitmap,cursorMidBottomLocR, new IPDFSignListener() {
			@Override
			public void onSignPre() {
				listener.onSignPre();
			}

			@Override
			public void onSignSuccess() {
				listener.onSignSuccess();
				reOpenFile(mFilePath);
			}

			@Override
			public void onSignFailed(PDFException ex) {
				listener.onSignFailed(ex);
				reOpenFile(mFilePath);
			}

			@Override
			public void onSignCancle() {
				listener.onSignCancle();
			}
		});
	}

	/**
	 * Dragged-seal variant that also passes a caption to the signer.
	 */
	public void signSealByDraggable(final IPDFSeal seal, final PointF cursorMidBottomLocR, View cursor, View cursorParent, String caption, final IPDFSignListener listener) {
		mMuPDFReaderView.resumePageScale();
		MuPDFView pageView = (MuPDFView) mMuPDFReaderView.getDisplayedView();
		if (pageView == null) {
			listener.onSignFailed(new PDFException(1,"无效的PDF文档页"));
			return;
		}
		PDFSealSigner signer = PDFSealSigner.getInstance(mContext);
		signer.signSealByDraggable(pageView, seal, cursorMidBottomLocR, cursor, cursorParent, caption, new IPDFSignListener() {
			@Override
			public void onSignPre() {
				listener.onSignPre();
			}

			@Override
			public void onSignSuccess() {
				listener.onSignSuccess();
				reOpenFile(mFilePath);
			}

			@Override
			public void onSignFailed(PDFException ex) {
				listener.onSignFailed(ex);
				reOpenFile(mFilePath);
			}

			@Override
			public void onSignCancle() {
				listener.onSignCancle();
			}
		});
	}

	/**
	 * 定位签章 对外提供
	 */
	public void signSealByLocation(final IPDFSeal seal, final PointF signLocR, final IPDFSignListener listener) {
		// Places the seal at a given position instead of by dragging; otherwise it follows the
		// same pattern.
		mMuPDFReaderView.resumePageScale();
		MuPDFView pageView = (MuPDFView) mMuPDFReaderView.getDisplayedView();
		if (pageView == null) {
			listener.onSignFailed(new PDFException(1,"无效的PDF文档页"));
			return;
		}
		PDFSealSigner signer = PDFSealSigner.getInstance(mContext);
		signer.signSealByLocation(pageView, seal, signLocR, new IPDFSignListener() {
			@Override
			public void onSignPre() {
				listener.onSignPre();
			}

			@Override
			public void onSignSuccess() {
				listener.onSignSuccess();
				reOpenFile(mFilePath);
			}

			@Override
			public void onSignFailed(PDFException ex) {
				listener.onSignFailed(ex);
				reOpenFile(mFilePath);
			}

			@Override
			public void onSignCancle() {
				listener.onSignCancle();
			}
		});
	}

	/**
	 * 定位签章 对外提供
	 */
	public void signSealByRealLocation(final IPDFSeal seal, final Point signLocR, String caption, final IPDFSignListener listener) {
		// Takes an integer Point and a caption; the reload behaviour matches the other entry
		// points.
		mMuPDFReaderView.resumePageScale();
		MuPDFView pageView = (MuPDFView) mMuPDFReaderView.getDisplayedView();
		if (pageView == null) {
			listener.onSignFailed(new PDFException(1,"无效的PDF文档页"));
			return;
		}
		PDFSealSigner signer = PDFSealSigner.getInstance(mContext);
		signer.signSealByRealLocation(pageView, seal, signLocR, caption, new IPDFSignListener() {
			@Override
			public void onSignPre() {
				listener.onSignPre();
			}

			@Override
			public void onSignSuccess() {
				listener.onSignSuccess();
				reOpenFile(mFilePath);
			}

			@Override
			public void onSignFailed(PDFException ex) {
				listener.onSignFailed(ex);
				reOpenFile(mFilePath);
			}

			@Override
			public void onSignCancle() {
				listener.onSignCancle();
			}
		});
	}
	
	
	public void resumePageScale(){
		mMuPDFReaderView.resumePageScale();
	}
	
	public void signByLocation(final PDFSign sign,final PointF loc,final IPDFSignListener listener) {
		// Places a PDFSign at loc on the displayed page.
		mMuPDFReaderView.resumePageScale();
		MuPDFView pageView = (MuPDFView) mMuPDFReaderView.getDisplayedView();

		if (pageView == null) {
			listener.onSignFailed(new PDFException(1,"无效的PDF文档页"));
			return;
		}
		PDFSealSigner signer = PDFSealSigner.getInstance(mContext);
		signer.signByLocation(pageView, sign, loc, new IPDFSignListener() {
			@Override
			public void onSignPre() {
				listener.onSignPre();
			}

			@Override
			public void onSignSuccess() {
				listener.onSignSuccess();
				reOpenFile(mFilePath);
			}

			@Override
			public void onSignFailed(PDFException ex) {
				listener.onSignFailed(ex);
				reOpenFile(mFilePath);
			}

			@Override
			public void onSignCancle() {
				listener.onSignCancle();
			}
		});
	}
	
	public void signByLocation(final PDFSign sign,final PointF loc,int pageWidth,float scale ,final IPDFSignListener listener) {
		mMuPDFReaderView.resumePageScale();
		MuPDFView pageView = (MuPDFView) mMuPDFReaderView.getDisplayedView();

		if (pageView == null) {
			listener.onSignFailed(new PDFException(1,"无效的PDF文档页"));
			return;
		}
		PDFSealSigner signer = PDFSealSigner.getInstance(mContext);
		// Also passes the scale and the displayed page's current page to the signer.
		signer.signByLocation(pageView, sign, loc,scale,pageView.getCurrentPage(), new IPDFSignListener() {
			@Override
			public void onSignPre() {
				listener.onSignPre();
			}

			@Override
			public void onSignSuccess() {
				// Unlike the other entry points, the reload runs before the caller is notified, so
				// the listener already sees the reopened document.
				reOpenFile(mFilePath);
				listener.onSignSuccess();
			}

			@Override
			public void onSignFailed(PDFException ex) {
				reOpenFile(mFilePath);
				listener.onSignFailed(ex);
			}

			@Override
			public void onSignCancle() {
				listener.onSignCancle();
			}
		});
	}

	/**
	 * 签名进行中状态
	 * 
	 * @return
	 */
	public boolean isSigningState() {
		// True if the signer is writing or signing; always false when no document is open.
		if (mCore != null) {
			PDFSealSigner signer = PDFSealSigner.getInstance(mContext);

			if (signer.isWriting()) {
				return true;
			}
			return signer.isSigning();
		}
		return false;
	}

	/** 停止签名 */
	public void stopSign() {
		// Has no effect when no document is open.
		if (mCore != null) {
			PDFSealSigner signer = PDFSealSigner.getInstance(mContext);
			signer.stopSignature();
		}
	}

	/** 对外提供验证 */
	public void verifySignature(IPDFVerifyListener listener) {
		// Verifies every signature that the verifier loaded, reporting through listener. It does
		// not check for an open document.
		PDFSealVerifier verifier = PDFSealVerifier.getInstance(mContext);
		verifier.verifySignatureInAll(listener);
	}

	/**
	 * 验证签名
	 * 
	 * @param signature
	 */
	public void verifySignature(IPDFSignature signature) {
		signature.verifySignature();
	}

	/**
	 * 删除签名
	 * 
	 * @param signature
	 * @param listener
	 */
	public void deleteSignature(final IPDFSignature signature, final IPDFDeleteListener listener) {
		PDFSealDeleter deleter = PDFSealDeleter.getInstance(mContext);
		// Identifies the signature by page, index and authorisation type. The result arrives
		// through listener, and no reload happens here.
		deleter.deleteSignature(signature.getPage(), signature.getIndex(), listener, signature.getAuthType());
	}

	/** 创建签名实例 */
	private void createSealSignerInstance() {
		PDFSealSigner signer = PDFSealSigner.getInstance(mContext);
		// The signer receives the path together with the core, and its two views are fetched right
		// after initialisation for openFile to attach.
		signer.initialize(mFilePath, mCore);
		mSignerView = signer.getSignerView();
		mSignTextView = signer.getSignTextView();
		// The menu's OK and Cancel clicks have no action in this class.
		signer.setMenuListener(new SealSignView.OnMenuClickListener() {
			@Override
			public void onClickOK(PointF loc) {
								
			}
			
			@Override
			public void onClickCancel() {
			}
		});
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// After the normal pass, each direct child of the container is measured again through
		// measureView. Before openFile, getChildAt(0) is null, and the instanceof test below skips
		// it.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		View v = getChildAt(0);
		getAllChildViews(v);
	}

	private void getAllChildViews(View v) {
		// Only one level deep: only v's direct children are measured. A null or non-group v does
		// nothing.
		if (v instanceof ViewGroup) {
			ViewGroup vp = (ViewGroup) v;
			for (int i = 0; i < vp.getChildCount(); i++) {
				View vv = vp.getChildAt(i);
				measureView(vv);
			}
		}
	}

	public void signTextByDraggable(Point location, PDFCert cert, View cursor,
									View cursorParent, Bitmap defaultBitmap, String signerName,
									String caption, final IPDFSignListener listener) {
		// Signs text that includes the signer name and caption, with defaultBitmap, at a dragged
		// location, and follows the same reload pattern.
		mMuPDFReaderView.resumePageScale();
		MuPDFView pageView = (MuPDFView) mMuPDFReaderView.getDisplayedView();

		if (pageView == null) {
			listener.onSignFailed(new PDFException(1,"无效的PDF文档页"));
			return;
		}
		PDFSealSigner signer = PDFSealSigner.getInstance(mContext);
		signer.signSealTextByDraggable(pageView, cert, cursor, cursorParent, defaultBitmap,location, signerName,
				caption, new IPDFSignListener() {
					@Override
					public void onSignPre() {
						listener.onSignPre();
					}

					@Override
					public void onSignSuccess() {
						listener.onSignSuccess();
						reOpenFile(mFilePath);
					}

					@Override
					public void onSignFailed(PDFException ex) {
						listener.onSignFailed(ex);
						reOpenFile(mFilePath);
					}

					@Override
					public void onSignCancle() {
						listener.onSignCancle();
					}
				});
	}

	private void measureView(View v) {
		// Spec value 0 is UNSPECIFIED with size 0, which yields the child's natural size.
		v.measure(0, 0);
		// 未重排时按当前缩放比例放大子项，否则沿用测量出的宽高
        if (!ReaderView.mReflow) {
            // Uses the last laid-out size and not the measured one. For example, width 300 at
            // mScale 1.5 gives 450 OR EXACTLY. A child not yet laid out has width 0, so it is
            // fixed at 0.
            int width = (int) (v.getWidth() * ReaderView.mScale);
            width = width | MeasureSpec.EXACTLY;
            int height = (int) (v.getHeight() * ReaderView.mScale);
            height = height | MeasureSpec.EXACTLY;
            v.measure(width, height);// 设置子项的宽高
        } else {
            // The natural size from the first pass is fixed as an exact size.
            int width = v.getMeasuredWidth();
            width = width | MeasureSpec.EXACTLY;
            int height = v.getMeasuredHeight();
            height = height | MeasureSpec.EXACTLY;
            v.measure(width, height);// 设置子项的宽高
        }
	}

	private void createSealVeriferInstance() {
		PDFSealVerifier verifier = PDFSealVerifier.getInstance(mContext);
		// Signatures are loaded now; getSignatureCount and verifySignature(listener) rely on that
		// list.
		verifier.initialize(mCore);
		verifier.loadSignatureAll();
	}

	private void createSealDeleterInstance() {
		PDFSealDeleter seal = PDFSealDeleter.getInstance(mContext);
		// The deleter shares the same core as the reader view and the signer.
		seal.initialize(mCore);
	}

	/**** 初始化MuPDFReaderView操作****/
	private void createReaderView(Activity act) {

		// Anonymous subclass that forwards reader events to mMainListener.
		mMuPDFReaderView = new MuPDFReaderView(act, mCore) {
			@Override
			protected void onMoveToChild(int i) {
				super.onMoveToChild(i);
				Log.e("::::::::::::::::::::", "///////////////////////"+mMuPDFReaderView.getWidth()+ "+++"+  mMuPDFReaderView.getHeight());
                // On non-phone devices a background thread busy-waits until the new page has drawn
                // and then calls onPDFWriteon() if a listener is set.
                if(!PDFApplication.isPhone) {
                    final MuPDFReaderView readerView = this;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Gives the background thread a Looper, so a Handler created inside
                            // onPDFWriteon can be constructed there. Looper.loop is never called.
                            Looper.prepare();
                            while (!readerView.isPageDrawFinished()) {

                            }
                            // The listener is read once into a local so the null check and the
                            // call see the same object.
                            IPDFViewListener listener = mMainListener;
                            if (listener != null) {
                                listener.onPDFWriteon();
                            }
                        }
                    }).start();
                }
				if (mMainListener != null) {
					// Reports the new page index together with the total page count.
					mMainListener.onPDFDocPageMoveProgress(i, getPageCount());
				}
			}

			@Override
			protected void onTapMainDocArea() {
				if (mMainListener != null) {
					mMainListener.onPDFTapDocMainArea();
				}
			}

			@Override
			protected void onTapSignatureArea(IPDFSignature signature, float x, float y) {
				if (mMainListener != null) {
					mMainListener.onPDFTapSignatureArea(signature, x, y);
				}
			}

			@Override
			protected void onDocMotion() {
				if (mMainListener != null) {
					mMainListener.onPDFDocMotion();
				}
			}
			//长按事件
			@Override
			protected void onTapLongPress(int x, int y) {
				super.onTapLongPress(x, y);
				// These three callbacks call the listener without a null check, so setListener
				// must be called before a long press or a signature menu click can occur.
				mMainListener.onPDFDocLongPress(x,y);
			}
			@Override
			protected void onPDFMenuClickVerifySignature(IPDFSignature index) {
				super.onPDFMenuClickVerifySignature(index);
				mMainListener.onPDFMenuClickVerifySignature(index);
			}
			
			@Override
			protected void onPDFMenuClickDeleteSignature(IPDFSignature index) {
				super.onPDFMenuClickDeleteSignature(index);
				mMainListener.onPDFMenuClickDeleteSignature(index);
			}
		};
		// Pages are rendered by an adapter built over the same core.
		mMuPDFReaderView.setAdapter(new MuPDFPageAdapter(mContext, mCore));
	}

    public MuPDFCore getmCore() {
        return mCore;
    }

	/**
	 * Timer that keeps at most one pending task: flushTimer cancels the previous one before
	 * scheduling a new one.
	 */
	private class ShowMenuTimer extends Timer {

		private ShowMenuTask perTask;

		public void flushTimer(long time) {

			cancaleTimer();
			perTask = new ShowMenuTask();
			this.schedule(perTask, time);
		}

		public void cancaleTimer() {
			if (perTask != null) {
				perTask.cancel();
			}
			perTask = null;
		}

		/**
		 * Runs on the timer thread and reschedules itself 100 ms later while drawing continues. If
		 * the reader view is gone, the exception is logged and the message is still sent, and the
		 * handler's null check then stops it.
		 */
		private class ShowMenuTask extends TimerTask {

			@Override
			public void run() {
				try {
				if (!mMuPDFReaderView.isPageDrawFinished()) {
					flushTimer(100);
					return;
				}
				
				}catch(Exception e){
					Log.e("gpf", Log.getStackTraceString(e));
				}
				moveHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Built with the no-argument constructor, so it is bound to the Looper of the thread that
	 * constructed this PDFView, and resumeScale runs on that thread.
	 */
	private Handler moveHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// With no reader view (document closed) there is nothing to restore.
			if (mMuPDFReaderView == null) {
				return;
			}
			resumeScale();
		}
	};
}
