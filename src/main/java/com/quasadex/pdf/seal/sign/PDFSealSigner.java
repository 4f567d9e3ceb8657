/*
 * Manages placing seal images and handwritten signatures into the open PDF and cryptographically
 * signing the result, for one document at a time. A caller obtains the shared instance, calls
 * initialize with the document path and core, and then starts either a drag flow, which shows a
 * draggable overlay and on confirmation calls one of the location methods, or a location method
 * directly. Each location method checks the document and certificate on the calling thread, then
 * runs a background task that copies the file to a temporary path, inserts the image, signs the
 * returned digest, writes the signature and swaps the temporary file in over the original. Flow
 * state lives in instance fields shared by all methods, and clearSignData resets it when any flow
 * ends.
 */
package com.quasadex.pdf.seal.sign;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;

import com.artifex.mupdf.AsyncTask;
import com.artifex.mupdf.MuPDFCore;
import com.artifex.mupdf.MuPDFView;
import com.quasadex.seseal.tx.seal.written.Base64;
import com.quasadex.base.server.request.qz.LogRequest;
import com.quasadex.pdf.fingerprint.FingerprintHelper;
import com.quasadex.pdf.seal.IPDFCert;
import com.quasadex.pdf.seal.IPDFConfig;
import com.quasadex.pdf.seal.IPDFSeal;
import com.quasadex.pdf.seal.IPDFSignListener;
import com.quasadex.pdf.seal.PDFApplication;
import com.quasadex.pdf.seal.PDFException;
import com.quasadex.pdf.seal.global.PDFCert;
import com.quasadex.pdf.seal.global.PDFSeal;
import com.quasadex.pdf.seal.global.PDFSign;
import com.quasadex.pdf.seal.signtext.SealSignTextView;
import com.quasadex.pdf.seal.util.FLog;
import com.quasadex.pdf.seal.util.SignLoginDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Single shared signer. The fields hold the state of one signing flow at a time: the "current"
 * fields are filled when a flow starts and are reset together by clearSignData.
 */
public class PDFSealSigner {

	/**
	 * Created lazily by getInstance and never replaced afterwards, so every caller shares the same
	 * fields and views.
	 */
	private static PDFSealSigner instance = null;
	/**
	 * Static, and replaced by every getInstance call, so the dialogs, views and broadcasts use
	 * whichever context asked for the instance last.
	 */
	private static Context mContext = null;

	/**
	 * Signature data for the text and handwriting flows. It is set before the background task
	 * starts, and the task reads its auth type when inserting the image.
	 */
	private PDFSign msigninfo;// 当前签批信息
	private String mFileName; // 已打开的文件
	private MuPDFCore mCore; // 已打开的文件
	private MuPDFView mCurrentPdfView; // 当前页面控件
	private PDFSeal mCurrentSealInfo; // 当前盖章数据
	private PDFCert mCurrentCert;
	/**
	 * Set on the calling thread before a background task starts and read inside doInBackground, so
	 * it must not be changed while a task is running.
	 */
	private RectF mCurrentSealPosition; // 当前盖章位置(单位：页面固有分辨率)
	/**
	 * At most one background signing task is kept. Each location method cancels the previous task
	 * before it creates a new one, and the cancel and stop methods cancel it too.
	 */
	private AsyncTask<Void, Void, PDFException> mSignTasker;
	/**
	 * Set true by the seal drag flows and by startSign, and cleared only by clearSignData. While
	 * it is true, the drag entry points refuse to start and report a failure instead.
	 */
	private boolean mIsSigning = false; // 是否正在签名
	/**
	 * Only startWrite sets this flag, and clearSignData resets it along with mIsSigning.
	 */
	private boolean mIsWriting = false; // 是否正在签批
	private SealSignView mSealSignView; // 印章盖章页面
	private SealSignTextView mSealSignTextView; // 签批页面
	private float sealSizePoints =  226.775f;
	/**
	 * Taken from PDFApplication in initialize. The four-argument signSealByLocation reads it to
	 * pick the login path, so initialize must run before that method.
	 */
	private IPDFConfig mConfig;
	/**
	 * Replaced by each drag entry point. The first seal drag overload reads this field, not its
	 * parameter, inside its confirmation callback, so a later call changes which listener receives
	 * that flow's result.
	 */
	private IPDFSignListener mSignListener = null;
	/**
	 * The external menu listener. The cancel callbacks of every seal drag overload call it without
	 * a null check, so setMenuListener must be called before the user can cancel a drag flow.
	 */
	private SealSignView.OnMenuClickListener onMenuClickListener = null;

	private PDFSealSigner() {
		super();
	}

	/**
	 * The method is synchronized, so two threads cannot both create an instance. The context is
	 * reassigned on every call, including calls that reuse the existing instance.
	 */
	public synchronized static PDFSealSigner getInstance(Context context) {

		if (null == instance) {
			instance = new PDFSealSigner();
		}
		mContext = context;
		return instance;
	}

	/**
	 * Must run before any signing or view accessor. It creates both overlay views from the stored
	 * context, and getSignerView, getSignTextView and the show calls would otherwise dereference
	 * null. Calling it again for a new document replaces the views and the core.
	 */
	public void initialize(String docName, MuPDFCore core) {

		mCore = core;
		mFileName = docName;
		// The views are built from mContext, so getInstance must have been given a usable context
		// before this call.
		mSealSignView = new SealSignView(mContext);
		mSealSignTextView=new SealSignTextView(mContext);
		mConfig = PDFApplication.getConfig();
	}

	/** The open document's path. */
	public String getFileName() {
		return mFileName;
	}

	/**
	 * 设置盖章页面事件监听
	 * 
	 * @param listener
	 *            OnMenuClickListener
	 */
	public void setMenuListener(SealSignView.OnMenuClickListener listener) {

		this.onMenuClickListener = listener;
	}

	/**
	 * Returns the root view of the seal overlay created in initialize. The caller is expected to
	 * add it to its layout so the drag flows have something to show.
	 */
	public View getSignerView() {
		return mSealSignView.mView;
	}

	public View getSignTextView() {
		return mSealSignTextView.mView;
	}

	/**
	 * 获取签批操作窗口
	 * 
	 * @return SealSignTextView
	 */
	public SealSignTextView getSealSignTextView() {
		return mSealSignTextView;
	}

	/**
	 * 当前是否正在盖章
	 * 
	 * @return true:正在盖章
	 */
	public boolean isSigning() {
		return mIsSigning;
	}

	/**
	 * 当前是否在写
	 * 
	 * @return true:正在签批
	 */
	public boolean isWriting() {
		return mIsWriting;
	}

	/**
	 * 根据据中点点位置生成该印章图片的显示区域(用于展示和给盖章传递Rect)
	 * 
	 * @param muPDFView
	 *            页面控件
	 * @param sealImgData
	 *            印章数据
	 * @param centerPoint
	 *            印章中点位置(屏幕实际位置)
	 * @return
	 */
	public RectF getSealImageRect(MuPDFView muPDFView,IPDFSeal sealImgData, PointF centerPoint) {
		// The cast requires a PDFSeal instance. The drag entry points check this before calling,
		// but signSealByLocation passes the seal straight through.
		PDFSeal sealInfo = (PDFSeal) sealImgData;
		
		Log.e("dpi++++++", "++"+sealInfo.getWidth()+"++"+sealInfo.getHeight()+"++"
		+PDFApplication.getMetrics().density+"++"
		+PDFApplication.getMetrics().heightPixels+"++"+PDFApplication.getMetrics().widthPixels);
		// The seal's stored width and height are multiplied by 198 and divided by 40, giving the
		// on-screen size. For example, a width of 40 gives a picture width of 198, which places
		// the edges 99 on either side of the centre.
		float pictureWidth = sealInfo.getWidth()*198/40;
		float pictureHeight = sealInfo.getHeight()*198/40;
		float imageHalfWidth = pictureWidth / 2;
		float imageHalfHeight = pictureHeight / 2;

		// The rectangle is centred on the given point. With centre (300, 400) and a 198 by 198
		// picture, the result is left 201, top 301, right 399, bottom 499.
		RectF tempRect = new RectF(centerPoint.x - imageHalfWidth, centerPoint.y - imageHalfHeight, 
				centerPoint.x + imageHalfWidth, centerPoint.y + imageHalfHeight);
		Log.e("rectf+++++", ""+tempRect+ "picWidth"+pictureHeight+"picHeight"+pictureHeight);
		return tempRect;
	}

	/**
	 * 根据据中点点位置生成该印章图片的显示区域(用于展示和给盖章传递Rect)
	 * 
	 * @param sealImgBitmap
	 *            印章图片位图
	 * @param centerPoint
	 *            印章中点位置(屏幕实际位置)
	 * @return
	 */
	public RectF getSealImageRect(Bitmap sealImgBitmap, Point centerPoint) {

		// Uses the bitmap's pixel size directly with no scaling. For example, a 200 by 100 bitmap
		// centred at (300, 400) gives the rectangle (200, 350, 400, 450).
		float imageWidth = sealImgBitmap.getWidth();
		float imageHeight = sealImgBitmap.getHeight();

		float imageHalfWidth = imageWidth / 2;
		float imageHalfHeight = imageHeight / 2;

		return new RectF(centerPoint.x - imageHalfWidth, centerPoint.y
				- imageHalfHeight, centerPoint.x + imageHalfWidth, centerPoint.y
				+ imageHalfHeight);
	}

	/**
	 * 根据指定(tip位置)生成并显示一个盖章印章,并且根据用户的操作完成拖动,放大, 缩小和移动操作
	 * 
     * @param pdfView 盖章已打开文件View
	 * @param sealInfo
	 *            印章数据
	 * @param initTopLeft
	 *            初始展示位置(单位：PDF页面文件逻辑尺寸), 如果为null,则放置到文档中心
	 * @param finger
	 *            指纹按钮
	 * @param menu
	 *            菜单
	 * @param signListener
	 *            盖章结果通知回调函数接口
	 */
	public void signSealByDraggable(MuPDFView pdfView,
			IPDFSeal sealInfo, PointF initTopLeft, View finger, View menu,IPDFSignListener signListener) {

		// The listener is stored before the busy check, so even a refused call replaces the
		// listener that a running flow will later notify through this field.
		mSignListener = signListener;
		// 检查状态
		if (mIsSigning) {
			mSignListener.onSignFailed(new PDFException(
					1, "不能终止正在盖章的操作"));
			return;
		}
		// The instanceof test also rejects null, so the explicit null check only makes the intent
		// visible. Any non-PDFSeal implementation is reported as invalid seal data.
		if (null == sealInfo || !(sealInfo instanceof PDFSeal)) {
			mSignListener.onSignFailed(new PDFException(
					1, "无效的印章数据"));
			return;
		}

		// 更改状态
		mIsSigning = true;
		mCurrentSealInfo = (PDFSeal) sealInfo;
		mCurrentPdfView = pdfView;

	
		// 待展示印章图片数据
		byte[] imgData = mCurrentSealInfo.getPictureData();
		String sealTitle = "印章 " + mCurrentSealInfo.getName();
		String sealHolder = "持有人：" + mCurrentSealInfo.getHolder();

		// 初始指定位置为文档中屏幕分辨率的中点坐标
		PointF initLocation = initTopLeft;
		// With no start position, the seal is placed at half the page size in each direction,
		// which is the page centre in the units getPageSize returns.
		if (null == initLocation) {
			initLocation = new PointF(mCurrentPdfView.getPageSize().x / 2,
					mCurrentPdfView.getPageSize().y / 2);

		}

		// 绘制印章logo(用于展示和给盖章传递Rect)
		RectF tempRect = getSealImageRect(pdfView,sealInfo, initLocation);
		Log.e("tempRecerssss", ""+tempRect);
		// 展示签名界面
		mSealSignView.show(imgData, tempRect, initLocation, sealTitle,
				sealHolder, finger, menu, new SealSignView.OnMenuClickListener() {

					// After the user confirms, the dragged position is handed to the four-argument
					// signSealByLocation, which runs on the current signer state, and then the
					// external menu listener is told. The external listener is notified even if
					// signing fails immediately.
					public void onClickOK(PointF realLocation) {

						// 检测无误后开始盖章逻辑
						signSealByLocation(mCurrentPdfView, mCurrentSealInfo,
								realLocation, mSignListener);
						onMenuClickListener.onClickOK(realLocation);
					}

					// On cancel, the overlay sends a broadcast with a fixed action, then
					// onSignCancel hides the seal view and clears all flow state, which releases
					// the mIsSigning lock so a new drag flow can start.
					public void onClickCancel() {

						Intent intent = new Intent();
						intent.setAction("com.change");
						mContext.sendBroadcast(intent);
						onSignCancel();
						onMenuClickListener.onClickCancel();

					}
				});
	}

	/**
	 * Bitmap variant for a handwritten signature. No seal is validated and mCurrentSealInfo is
	 * left untouched. On confirmation, the signature is signed through signByDragLocation with the
	 * unscaled size from signInfo.
	 */
	public void signSealByDraggable(MuPDFView pdfView, PDFSign signInfo, Bitmap bitmap, int width, int height,PointF initTopLeft, View finger,
			View menu, IPDFSignListener signListener) {

		mSignListener = signListener;
		// 检查状态
		if (mIsSigning) {
			mSignListener.onSignFailed(new PDFException(
					1, "不能终止正在盖章的操作"));
			return;
		}

		// 更改状态
		mIsSigning = true;
		mCurrentPdfView = pdfView;

		// 初始指定位置为文档中屏幕分辨率的中点坐标
		PointF initLocation = initTopLeft;
		if (null == initLocation) {
			initLocation = new PointF(mCurrentPdfView.getPageSize().x / 2,
					mCurrentPdfView.getPageSize().y / 2);
		}

		// 展示签名界面
		mSealSignView.show(bitmap, width, height, initLocation,
				finger, menu, new SealSignView.OnMenuClickListener() {

					// Unlike the first seal overload, confirmation here does not notify the
					// external menu listener. It only starts the signing task, using the listener
					// passed as a parameter.
					public void onClickOK(PointF realLocation) {

						Log.e("listener~~~~~~~~~~~~~", realLocation+"");
						// 检测无误后开始签名逻辑
						signByDragLocation(mCurrentPdfView, signInfo,
								realLocation, signListener);
					}

					public void onClickCancel() {

						Intent intent = new Intent();
						intent.setAction("com.change");
						mContext.sendBroadcast(intent);
						onSignCancel();
						onMenuClickListener.onClickCancel();

					}
				});
	}

	/**
	 * Scalable bitmap variant. The overlay reports a scale factor along with the location, and
	 * that factor is forwarded to the scaled signByDragLocation, which multiplies the signature
	 * size by it.
	 */
	public void signSealByDraggable(MuPDFView pdfView,
			PDFSign signInfo, Bitmap bitmap, PointF initTopLeft,
			IPDFSignListener signListener) {

		mSignListener = signListener;
		// 检查状态
		if (mIsSigning) {
			mSignListener.onSignFailed(new PDFException(
					1, "不能终止正在盖章的操作"));
			return;
		}

		// 更改状态
		mIsSigning = true;
		mCurrentPdfView = pdfView;

		// 初始指定位置为文档中屏幕分辨率的中点坐标
		PointF initLocation = initTopLeft;
		if (null == initLocation) {
			initLocation = new PointF(mCurrentPdfView.getPageSize().x / 2,
					mCurrentPdfView.getPageSize().y / 2);
		}

		// 展示签名界面
		mSealSignView.show(bitmap, initLocation,new SealSignView.OnScaleMenuClickListener() {
					// The scale comes from the overlay and enlarges or shrinks the signature
					// rectangle computed later. For example, a scale of 2 doubles both the width
					// and the height.
					@Override
					public void onClickOK(PointF realLocation, float scale) {

						Log.e("listener~~~~~~~~~~~~~", realLocation+"");
						// 检测无误后开始签名逻辑
						signByDragLocation(mCurrentPdfView, signInfo,
								realLocation, scale, signListener);
					}

					public void onClickCancel() {

						Intent intent = new Intent();
						intent.setAction("com.change");
						mContext.sendBroadcast(intent);
						onSignCancel();
						onMenuClickListener.onClickCancel();

					}
				});
	}

	/**
	 * Seal drag flow that also takes a certificate name. On confirmation, the name is forwarded to
	 * the five-argument signSealByLocation, which shows an extra authorization dialog when the
	 * name is non-empty.
	 */
	public void signSealByDraggable(MuPDFView pdfView,
			IPDFSeal sealInfo, PointF initTopLeft, View finger, View menu,
			String crtGName,IPDFSignListener signListener) {

		mSignListener = signListener;
		// 检查状态
		if (mIsSigning) {
			mSignListener.onSignFailed(new PDFException(
					1, "不能终止正在盖章的操作"));
			return;
		}
		if (null == sealInfo || !(sealInfo instanceof PDFSeal)) {
			mSignListener.onSignFailed(new PDFException(
					1, "无效的印章数据"));
			return;
		}

		// 更改状态
		mIsSigning = true;
		mCurrentSealInfo = (PDFSeal) sealInfo;
		mCurrentPdfView = pdfView;
		
		// 待展示印章图片数据
		byte[] imgData = mCurrentSealInfo.getPictureData();
		String sealTitle = "印章 " + mCurrentSealInfo.getName();
		String sealHolder = "持有人：" + mCurrentSealInfo.getHolder();

		// 初始指定位置为文档中屏幕分辨率的中点坐标
		PointF initLocation;
		// A null start position falls back to the page centre, the same rule as the first
		// overload.
		if (null == initTopLeft) {
			
			initLocation = new PointF(mCurrentPdfView.getPageSize().x / 2,
					mCurrentPdfView.getPageSize().y / 2);

		} else {
			initLocation = initTopLeft;
		}

		// 绘制印章logo(用于展示和给盖章传递Rect)
		 RectF tempRect = getSealImageRect(mCurrentPdfView,sealInfo, initLocation);

		// 展示签名界面
		mSealSignView.show(imgData, tempRect, initLocation, sealTitle,
				sealHolder, finger, menu, new SealSignView.OnMenuClickListener() {

					// The external menu listener is not notified on confirmation here. Only the
					// signing call is made, with the parameter listener.
					public void onClickOK(PointF realLocation) {

						// 检测无误后开始盖章逻辑
						signSealByLocation(mCurrentPdfView, mCurrentSealInfo,
								realLocation, crtGName,signListener);
					}

					// Cancelling here behaves exactly like the other seal drag flows: broadcast,
					// hide the seal view, clear state, then notify the external listener.
					public void onClickCancel() {

						Intent intent = new Intent();
						intent.setAction("com.change");
						mContext.sendBroadcast(intent);
						onSignCancel();
						onMenuClickListener.onClickCancel();

					}
				});
	}

	/**
	 * 根据指定位置绑定印章信息
	 * 
     * @param pdfView 盖章已打开文件View
	 * @param sLocation
	 *            盖章位置(单位：PDF页面文件逻辑尺寸)
	 * @param signListener
	 *            盖章结果通知回调函数接口
	 */
	public void signSealByLocation(final MuPDFView pdfView,
			final IPDFSeal seal, PointF sLocation, final String crtGName, final IPDFSignListener signListener) {

		// 检查状态
		if (mCore.isEncryptedPDF()) {
			signListener.onSignFailed(new PDFException(
					1, "文档已加密无法盖章"));
			return;
		}

		// 计算并更改数据
		try {

			// The seal must carry a bound certificate of the concrete PDFCert type, because the
			// later steps use PDFCert-only methods such as login and getDigestAlgorithm.
			IPDFCert pdfCert = seal.getBindingCert();
			if (null == pdfCert || !(pdfCert instanceof PDFCert)) {
				throw new PDFException(1, "无法获取印章证书");
			}

			mCurrentCert = (PDFCert) pdfCert;
			
			// The screen rectangle is computed now on the calling thread and stored, and the
			// background task converts it to page coordinates with getRealRect.
			mCurrentSealPosition = getSealImageRect(pdfView,seal, sLocation);
			// 静默登录
			mCurrentCert.login("123456");
            // crtGName must not be null, because equals is called on it. An empty name skips the
            // authorization dialog entirely.
            if(!crtGName.equals("")){

                SignLoginDialog signLoginDialog = new SignLoginDialog(mContext,
                        "请输入授权密码",crtGName,null);
                signLoginDialog.showDialog();
                // The dialog's result is read right after showDialog returns, so this depends on
                // the dialog blocking until the user answers. A result of 0 ends the flow as a
                // cancellation and notifies the listener through onSignCancle.
                if(0 == signLoginDialog.getDialogResult()){
                    onSignCancel();
                    signListener.onSignCancle();
                    return;
                }
            }
		} catch (PDFException ex) {
			// Error code 5 is handled as a user cancellation: flow state is cleared and the
			// listener receives no failure. Any other error is passed on with its message and code
			// 1.
			if (5 == ex.getErrorCode()) {
				onSignCancel();
			} else {
				signListener.onSignFailed(new PDFException(
						1, ex.getErrorMessage()));
			}
			return;
		}

		// 取消盖章操作
		if (null != mSignTasker) {
			// Cancelling with interruption lets the old task stop at its next isCancelled check.
			// Its onCancelled then calls clearSignData, which may reset state that this new call
			// has already set.
			mSignTasker.cancel(true);
			mSignTasker = null;
		}

		// 盖章操作入口方法
		 mSignTasker=new AsyncTask<Void, Void, PDFException>(){

			/**
			 * 执行耗时的盖章处理
			 */
			@RequiresApi(api = Build.VERSION_CODES.O)
			@Override
			protected PDFException doInBackground(Void... params) {

				// Kept outside the try block so the logging step after the file swap can read the
				// signature metadata it produced.
				SealSigner sealSigner = null;
				try {
					// 校验印章有效期
					if (PDFApplication.getConfig().getHscBaseCloudEnable()) {
						// Server status codes, as handled here: 0 means the seal is unknown to the
						// server, 1 lets signing continue, 2, 3 and 4 each fail with their own
						// message, and anything else fails as an unknown status. All of these
						// failures use error code 3.
						int sealStatus = PDFApplication
								.getSealStatusInSealServer(seal);
						if (sealStatus == 0) {
							throw new PDFException(3,
									"印章服务器不存在该印章");
						} else if (1 == sealStatus) {// 1 可用、2 已停用、3 已废除、4 未生效
							FLog.d("印章状态可用");
						} else if (2 == sealStatus) {
							FLog.d("印章状态已停用");
							throw new PDFException(3,
									"印章已停用，无法盖章");
						} else if (3 == sealStatus) {
							FLog.d("印章状态已废除");
							throw new PDFException(3,
									"印章已废除，无法盖章");
						} else if (4 == sealStatus) {
							FLog.d("印章未生效");
							throw new PDFException(3,
									"印章未生效，无法盖章");
						} else {
							FLog.d("印章状态未知");
							throw new PDFException(3,
									"印章状态未知，无法盖章");
						}
						// 刷新用户云笺配置信息
						PDFApplication.getConfig().loadServerConfig();
						// 校验印章有效性
						  PDFApplication.verifySealInSealServer(seal.getSealBase64(), seal.getFormatType());
						 
					} else if (2 == PDFApplication.getConfig().getSealEdition()) {
						// Same status rules as the cloud branch. This branch is reached only when
						// the cloud option is off and the seal edition is 2.
						int sealStatus = PDFApplication.getSealStatusInSealServer(seal);
						if (sealStatus == 0) {
							throw new PDFException(3, "印章服务器不存在该印章");
						} else if (1 == sealStatus) {// 1 可用、2 已停用、3 已废除、4 未生效
							FLog.d("印章状态可用");
						} else if (2 == sealStatus) {
							FLog.d("印章状态已停用");
							throw new PDFException(3, "印章已停用，无法盖章");
						} else if (3 == sealStatus) {
							FLog.d("印章状态已废除");
							throw new PDFException(3, "印章已废除，无法盖章");
						} else if (4 == sealStatus) {
							FLog.d("印章未生效");
							throw new PDFException(3, "印章未生效，无法盖章");
						} else {
							FLog.d("印章状态未知");
							throw new PDFException(3, "印章状态未知，无法盖章");
						}
						// 刷新用户云笺配置信息
						PDFApplication.getConfig().loadServerConfig();
						// 校验印章有效性
						 PDFApplication.verifySealInSealServer(seal.getSealBase64(), seal.getFormatType());
					} else {
						// 判断印章是否过期
						java.util.Date nowDate = new java.util.Date();

						// Local validity check used when neither server option applies. Signing
						// before the start date always fails. The end date is enforced only when
						// the configuration asks for it, so an expired seal can still be applied
						// otherwise.
						if (nowDate.getTime() < seal.getValidDataBegin()
								.getTime()) {
							throw new PDFException(1,
									"印章未生效, 无法盖章");
						} else if (PDFApplication.getConfig()
								.isVerifySealEndDate()) {
							if (nowDate.getTime() > seal.getValidDataEnd()
									.getTime()) {
								throw new PDFException(1,
										"印章已过期, 无法盖章");
							}
						}
					}

					// If the picture data is shorter than four bytes, reading it throws an index
					// exception. That exception reaches the generic catch and is reported as code
					// 1 with its message.
					byte[] pictureData = seal.getPictureData();

					// 检查印章数据格式
					if (((pictureData[0] & 0xFF) == 0x89)// PNG图
							&& ((pictureData[1] & 0xFF) == 0x50)
							&& ((pictureData[2] & 0xFF) == 0x4E)
							&& ((pictureData[3] & 0xFF) == 0x47)) {
						// Only data starting with the PNG signature bytes is decoded here. Other
						// formats skip the alpha check. If decoding returns null, hasAlpha throws,
						// and the generic catch reports the error.
						Bitmap bmp = BitmapFactory.decodeByteArray(pictureData,
								0, pictureData.length);
						// A PNG without an alpha channel is refused with code 4, because an opaque
						// image would cover the page content under the seal.
						if (!bmp.hasAlpha()) {
							throw new PDFException(4,
									"PNG格式印章图片没有Alpha信息，无法盖章");
						}
					}

					// 创建临时文件
					tempFileCreate();

					// 检测是否需要停止
					if (isCancelled()) {
						return null;
					}

					// 调用底层盖章接口生成提取签名原文

					int pageNum = pdfView.getCurrentPage();
					// Converts the stored screen rectangle into page coordinates through the view.
					// The view must still show the same page and zoom as when the user confirmed.
					RectF realPosition = pdfView
							.getRealRect(mCurrentSealPosition);

					 // The digest algorithm of the certificate selects a mode flag for
					 // insertSealImage: SM3 gives 2 and any other name gives 1. The name must not
					 // be null.
					 String dAlgName = mCurrentCert.getDigestAlgorithm();

					 // Writes the seal image and a signature placeholder into the temporary file.
					 // The returned object carries the digest to sign and the byte range the
					 // signature must fill. The fifth argument is 0 for seals, while the
					 // handwriting flows pass the auth type here.
					 PDFSealSignInternal retObject = mCore
								.insertSealImage(getTempFileName(),
										pageNum, realPosition, seal
												.getPictureData(),
										0, dAlgName.equals("SM3") ? 2 : 1);
						
					Log.e("picture......", seal.getPictureData()+"");
					if (null == retObject) {
						throw new PDFException(4,
								"写入印章图片失败");
					}
					// 检测是否需要停止
					if (isCancelled()) {
						return null;
					}
					// Signs the digest returned by insertSealImage with the bound certificate,
					// passing the document's base name and the seal's Base64 data. A null result
					// is treated as a failure with code 4.
					sealSigner = new SealSigner(mContext, seal,
							mCurrentCert);
					// 调用签名方法生成签名数据
					byte[] sealSignature = sealSigner.generateSignature(
							getDocName(), retObject.mDigest,
							seal.getSealBase64(), null);
					
					Log.e("picture++++++++", seal.getPictureData()+"");

					if (null == sealSignature) {
						throw new PDFException(4,
								"生成签名结果失败");
					}
					// 检测是否需要停止
					if (isCancelled()) {
						return null;
					}

					// 调用接口写入签名原文
					boolean ret = mCore.insertSealSignature(getTempFileName(),
							retObject.mByteRange, sealSignature);
					// The signature is written into the temporary file at the byte range from
					// insertSealImage, so these two calls must use the same temporary path and run
					// in this order.
					if (!ret) {
						throw new PDFException(4,
								"写入印章签名结果失败");
					}

					// 检测是否需要停止
					if (isCancelled()) {
						return null;
					}

					// 替换原文件
					tempFileReplace();

					// 记录日志
					if (!PDFApplication.getConfig().getHscBaseCloudEnable()) {
						// An audit log is sent only when the cloud option is off and the seal
						// edition is 2. It is sent after the file has been replaced, so a logging
						// failure cannot undo a completed signature.
						if (2 == PDFApplication.getConfig().getSealEdition()) {
							// Logging errors are caught and only printed, so they never reach the
							// listener and the signing result stays a success.
							try {
								// 登录签章服务器
								PDFApplication
										.loginSealServer(mCurrentCert);

								// 构造盖章日志
								LogRequest logRequest = new LogRequest();

								logRequest.setAppName(sealSigner.mSignature
										.getAppName());
								logRequest.setAppVersion(sealSigner.mSignature
										.getAppVersion());
								logRequest.setDocDigest(Base64
										.encodeBase64(sealSigner.mSignature
												.getDigest()));
								logRequest.setDocName(sealSigner.mSignature
										.getDocName());
								logRequest.setHostIp(sealSigner.mSignature
										.getHostIp());
								logRequest.setHostMac(sealSigner.mSignature
										.getHostMac());
								logRequest
										.setHostName(sealSigner.mSignature.getComputerName());
								logRequest.setOpType("1");
								logRequest.setSealSN(seal.getSerialNumber());
								logRequest.setSealResult(Base64.encodeBase64(sealSignature));

								// 发送日志
								PDFApplication.sendLogToSealServer(mCurrentCert,
										logRequest);
							} catch (PDFException px) {
								px.printStackTrace();
								FLog.e("记录日志失败 " + px.getErrorMessage());
							} catch (Exception ex) {
								ex.printStackTrace();
								FLog.e("记录日志失败 " + ex.getMessage());
							}
						}
					}
				} catch (PDFException ex) { // 返回详细错误
					// A PDFException keeps its own code and message for the listener. Any other
					// exception, such as an index or null error, becomes code 1 with its message
					// appended.
					return ex;
				} catch (Exception ex) {
					return new PDFException(1, "盖章发生异常:"
							+ ex.getMessage());
				}
				// A null result means success. The isCancelled exits also return null, so
				// onPostExecute checks isCancelled first to tell a cancellation apart from a
				// success.
				return null;
			}

			/**
			 * 盖章开始
			 */
			@Override
			protected void onPreExecute() {

				// Runs on the UI thread before the background work, so the listener sees onSignPre
				// before any success or failure callback.
				FLog.d("开始在第%d页进行盖章", pdfView.getCurrentPage());
				signListener.onSignPre();
			}

			/**
			 * 结束盖章
			 */
			@Override
			protected void onPostExecute(PDFException ret) {

				// 根据用户操作的返回结果调用回调方法
				 if (isCancelled()) {
						// A cancelled task only clears flow state and does not notify the
						// listener. Success and failure both clear state first and then notify, so
						// a listener that starts a new flow finds mIsSigning already false.
						clearSignData();
					} 
				else 
				if (null == ret) {
					// 清除盖章相关数据
					clearSignData();
					signListener.onSignSuccess();
				} else {
					// 清除盖章相关数据
					clearSignData();
					signListener.onSignFailed(ret);
				}
			}


			/**
			 * 取消操作
			 */
			@Override
			protected void onCancelled() {
				// clearSignData resets the shared fields and the busy flags, which lets a new drag
				// flow start.
				super.onCancelled();
				// 清除盖章相关数据
				clearSignData();
			}
		 };
		// Started from the thread that called this method. Its onPreExecute and onPostExecute
		// hooks touch the listener and the views, so this is expected to be the UI thread.
		mSignTasker.execute();
	}
	
	/**
	 * Sets the busy flag without starting a flow. Only clearSignData clears it, so a caller that
	 * uses this must make sure a signing flow or a cancel follows.
	 */
	public void startSign(){
		mIsSigning = true;
	}
	
	/**
	 * Sets the writing flag read by isWriting. It is cleared only by clearSignData when a flow
	 * ends or is cancelled.
	 */
	public void startWrite(){
		mIsWriting = true;
	}
/**
 * 根据页面实际坐标盖章
 * @param pdfView
 * @param seal
 * @param realposition 盖章位置
 * @param Pwd
 * @param signListener
 */
	public void signSealByRealLocation(final MuPDFView pdfView,
			final IPDFSeal seal, final Point realposition, final String Pwd,
			final IPDFSignListener signListener) {

		// 检查状态
		if (mCore.isEncryptedPDF()) {
			signListener.onSignFailed(new PDFException(
					1, "文档已加密无法盖章"));
			return;
		}

		// 计算并更改数据
		try {

			// Same certificate requirement as the other seal paths. The certificate is stored in
			// mCurrentCert for use by the background task.
			IPDFCert pdfCert = seal.getBindingCert();
			if (null == pdfCert || !(pdfCert instanceof PDFCert)) {
				throw new PDFException(1, "无法获取印章证书");
			}

			mCurrentCert = (PDFCert) pdfCert;

			// Unlike the screen-position variants, the password passed by the caller goes to the
			// login dialog. A failure with error code 5 counts as a cancellation.
			mCurrentCert.showLoginDialog(mContext, "盖章 数字证书登录", false,
					true,false,Pwd);

		} catch (PDFException ex) {
			// Code 5 clears the flow without notifying the listener. Other failures reach
			// onSignFailed with code 1.
			if (5 == ex.getErrorCode()) {
				onSignCancel();
			} else {
				signListener.onSignFailed(new PDFException(
						1, ex.getErrorMessage()));
			}
			return;
		}

		// 取消盖章操作
		if (null != mSignTasker) {
			// Replacing the task also cancels any flow still running, with the same side effect on
			// shared state as in the other location methods.
			mSignTasker.cancel(true);
			mSignTasker = null;
		}

		// 盖章操作入口方法
		mSignTasker = new AsyncTask<Void, Void, PDFException>() {

			/**
			 * 执行耗时的盖章处理
			 */
			@Override
			protected PDFException doInBackground(Void... params) {

				// This variant has no cloud branch. Server status is checked only for seal edition
				// 2, and the local date check applies otherwise.
				SealSigner sealSigner = null;
				try {
					// 校验印章有效期
					 if (2 == PDFApplication.getConfig()
								.getSealEdition()) {
							// Status codes follow the same rules as in the screen-position
							// variant, and every failure uses code 3.
							int sealStatus = PDFApplication
									.getSealStatusInSealServer(seal);
							if (sealStatus == 0) {
								throw new PDFException(3,
										"印章服务器不存在该印章");
							} else if (1 == sealStatus) {// 1 可用、2 已停用、3 已废除、4 未生效
								FLog.d("印章状态可用");
							} else if (2 == sealStatus) {
								FLog.d("印章状态已停用");
								throw new PDFException(3,
										"印章已停用，无法盖章");
							} else if (3 == sealStatus) {
								FLog.d("印章状态已废除");
								throw new PDFException(3,
										"印章已废除，无法盖章");
							} else if (4 == sealStatus) {
								FLog.d("印章未生效");
								throw new PDFException(3,
										"印章未生效，无法盖章");
							} else {
								FLog.d("印章状态未知");
								throw new PDFException(3,
										"印章状态未知，无法盖章");
							}
							// 刷新用户云笺配置信息
							PDFApplication.getConfig().loadServerConfig();
							// 校验印章有效性
							PDFApplication.verifySealInSealServer(
									seal.getSealBase64(), seal.getFormatType());
						} else {
							// 判断印章是否过期
							java.util.Date nowDate = new java.util.Date();
							if (nowDate.getTime() < seal.getValidDataBegin()
									.getTime()) {
								throw new PDFException(1,
										"印章未生效, 无法盖章");
							} else if (PDFApplication.getConfig()
									.isVerifySealEndDate()) {
								if (nowDate.getTime() > seal.getValidDataEnd()
										.getTime()) {
									throw new PDFException(
											1, "印章已过期, 无法盖章");
								}
							}
						}

					// Same four-byte PNG test and alpha requirement as the other seal paths.
					// Shorter data fails through the generic catch.
					byte[] pictureData = seal.getPictureData();

					// 检查印章数据格式
					if (((pictureData[0] & 0xFF) == 0x89)// PNG图片
							&& ((pictureData[1] & 0xFF) == 0x50)
							&& ((pictureData[2] & 0xFF) == 0x4E)
							&& ((pictureData[3] & 0xFF) == 0x47)) {
						Bitmap bmp = BitmapFactory.decodeByteArray(pictureData,
								0, pictureData.length);
						if (!bmp.hasAlpha()) {
							throw new PDFException(4,
									"PNG格式印章图片没有Alpha信息，无法盖章");
						}
					}

					// 创建临时文件
					tempFileCreate();

					// 检测是否需要停止
					if (isCancelled()) {
						return null;
					}

					// 调用底层盖章接口生成提取签名原文

					int pageNum = pdfView.getCurrentPage();

					// The position is already in page units, so no view conversion is done and
					// mCurrentSealPosition is not used.
					RectF realRect = new RectF();
					PDFSeal mSeal = (PDFSeal)seal;
					// The stored seal size is multiplied by 86.974 and divided by 25.4. For
					// example, a width of 40 gives about 136.97, so the edges fall about 68.5 on
					// either side of the point.
					float width  = (mSeal.getWidth()*86.974f) /25.4f;
					float height = (mSeal.getHeight()*86.974f)/25.4f;
					// With the point at (300, 500) and a 40 by 40 seal, left is about 231.5 and
					// right about 368.5.
					realRect.left   = realposition.x-(width/2);
					// Top is set to y plus half the height and bottom to y minus half, so top is
					// numerically greater than bottom. In the example above, top is about 568.5
					// and bottom about 431.5.
					realRect.top    = realposition.y+(height/2);
					realRect.right  = realposition.x+(width/2);
					realRect.bottom = realposition.y-(height/2);
					String dAlgName = mCurrentCert.getDigestAlgorithm();

					// The rectangle built above goes straight to insertSealImage on the current
					// page. The seal mode flag is 0, and the algorithm flag is 2 for SM3 and 1
					// otherwise.
					PDFSealSignInternal retObject = mCore.insertSealImage(
							getTempFileName(), pageNum, realRect,
							seal.getPictureData(), 0, dAlgName.equals("SM3") ? 2 : 1);
					if (null == retObject) {
						throw new PDFException(4,
								"写入印章图片失败");
					}
					// 检测是否需要停止
					if (isCancelled()) {
						return null;
					}
					sealSigner = new SealSigner(mContext, seal,
							mCurrentCert);
					// 调用签名方法生成签名数据
					byte[] sealSignature = sealSigner.generateSignature(
							getDocName(), retObject.mDigest,
							seal.getSealBase64(), null);

					if (null == sealSignature) {
						throw new PDFException(4,
								"生成签名结果失败");
					}
					// 检测是否需要停止
					if (isCancelled()) {
						return null;
					}

					// 调用接口写入签名原文
					boolean ret = mCore.insertSealSignature(getTempFileName(),
							retObject.mByteRange, sealSignature);
					if (!ret) {
						throw new PDFException(4,
								"写入印章签名结果失败");
					}

					// 检测是否需要停止
					if (isCancelled()) {
						return null;
					}

					// 替换原文件
					tempFileReplace();

					// 记录日志
						if (2 == PDFApplication.getConfig()
								.getSealEdition()) {
							// This audit log depends only on seal edition 2, with no cloud check,
							// and its failures are printed and swallowed.
							try {
								// 登录签章服务器
								PDFApplication
										.loginSealServer(mCurrentCert);

								// 构造盖章日志
								LogRequest logRequest = new LogRequest();

								logRequest
										.setAppName(sealSigner.mSignature
												.getAppName());
								logRequest.setAppVersion(sealSigner.mSignature
										.getAppVersion());
								logRequest.setDocDigest(Base64
										.encodeBase64(sealSigner.mSignature
												.getDigest()));
								logRequest
										.setDocName(sealSigner.mSignature
												.getDocName());
								logRequest
										.setHostIp(sealSigner.mSignature
												.getHostIp());
								logRequest
										.setHostMac(sealSigner.mSignature
												.getHostMac());
								logRequest
										.setHostName(sealSigner.mSignature
												.getComputerName());
								logRequest.setOpType("1");
								logRequest.setSealSN(seal.getSerialNumber());
								logRequest.setSealResult(Base64
										.encodeBase64(sealSignature));

								// 发送日志
								PDFApplication.sendLogToSealServer(
										mCurrentCert, logRequest);
							} catch (PDFException px) {
								px.printStackTrace();
								FLog.e("记录日志失败 " + px.getErrorMessage());
							} catch (Exception ex) {
								ex.printStackTrace();
								FLog.e("记录日志失败 " + ex.getMessage());
							}
						}
				} catch (PDFException ex) { // 返回详细错误
					return ex;
				} catch (Exception ex) {
					return new PDFException(1, "盖章发生异常:"
							+ ex.getMessage());
				}
				return null;
			}

			/**
			 * 盖章开始
			 */
			@Override
			protected void onPreExecute() {

				FLog.d("开始在第%d页进行盖章", pdfView.getCurrentPage());
				signListener.onSignPre();
			}

			/**
			 * 结束盖章
			 */
			@Override
			protected void onPostExecute(PDFException ret) {

				// 根据用户操作的返回结果调用回调方法
				if (isCancelled()) {
					clearSignData();
				} else if (null == ret) {
					// 清除盖章相关数据
					clearSignData();
					signListener.onSignSuccess();
				} else {
					// 清除盖章相关数据
					clearSignData();
					signListener.onSignFailed(ret);
				}
			}

			/**
			 * 取消操作
			 */
			@Override
			protected void onCancelled() {
				super.onCancelled();
				// 清除盖章相关数据
				clearSignData();
			}
		};
		// The task is started only after the login dialog returned without an exception.
		mSignTasker.execute();
	}

	/**
	 * 根据指定位置绑定印章信息
	 * @param signListener
	 *            盖章结果通知回调函数接口
	 */
	public void signSealByLocation(final MuPDFView pdfView, 
			final IPDFSeal seal,final PointF sLocation, final IPDFSignListener signListener) {
	
		// 检查状态
		if (mCore.isEncryptedPDF()) {
			signListener.onSignFailed(new PDFException(
					1, "文档已加密无法盖章"));
			return;
		}

		// 计算并更改数据
		try {
			// The seal's bound certificate must be a PDFCert, because the later login and digest
			// calls need that type.
			IPDFCert pdfCert = seal.getBindingCert();
			if (null == pdfCert || !(pdfCert instanceof PDFCert)) {
				throw new PDFException(1, "无法获取印章证书");

			}
			mCurrentCert = (PDFCert) pdfCert;
			// The screen rectangle uses the 198/40 scaling from getSealImageRect and is stored for
			// the background task.
			mCurrentSealPosition = getSealImageRect(pdfView,seal, sLocation);
			Log.e("!!!!!!!", mConfig.getPublicCertUnique()+"++"+mCurrentCert.getCertGivenName());
			// mConfig must have been set by initialize. On a public device, a certificate whose
			// given name matches the configured unique name is logged in directly with the
			// configured password, and any other certificate gets the login dialog.
			if(mConfig.isPublicEquipment()){
				// The configured unique name must not be null, because equals is called on it.
				if(mConfig.getPublicCertUnique().equals(mCurrentCert.getCertGivenName())){
					mCurrentCert.login(mConfig.getPublicPassword());
				}else {
					mCurrentCert.showLoginDialog(mContext, "盖章 数字证书登录", false,
							true,"","123456");	
				}
			}else {
				mCurrentCert.showLoginDialog(mContext, "盖章 数字证书登录", false,
						true,"","123456");
			}
			} 
			
		
	
		catch (PDFException ex) {
			Log.e("eccccccc", ex.getErrorMessage()+"");
			// In this variant, code 5 both clears the flow and calls onSignCancle, so the listener
			// learns of the cancellation. Other failures become code 1.
			if (5 == ex.getErrorCode()) {
				onSignCancel();
				signListener.onSignCancle();
			} else {
				signListener.onSignFailed(new PDFException(
						1, ex.getErrorMessage()));
			}
			return;
		}

		// 取消盖章操作
		if (null != mSignTasker) {
			// Any previous task is cancelled before the new one is created, as in the other
			// location methods.
			mSignTasker.cancel(true);
			mSignTasker = null;
		}

		// 盖章操作入口方法
		 mSignTasker=new AsyncTask<Void, Void, PDFException>(){

			/**
			 * 执行耗时的盖章处理
			 */
			@Override
			protected PDFException doInBackground(Void... params) {

				// Edition 2 does not query seal status here. It only refreshes the configuration
				// and verifies the seal on the server. Other editions use the local date check.
				SealSigner sealSigner = null;
				try {
					// 校验印章有效期	
					
						if (2 == PDFApplication.getConfig().getSealEdition()) {
								// This message is logged without any status lookup in this
								// variant.
								FLog.d("印章状态可用");
							// 刷新用户云笺配置信息
							PDFApplication.getConfig().loadServerConfig();
							// 校验印章有效性
							 PDFApplication.verifySealInSealServer(seal.getSealBase64(), seal.getFormatType());
						} else {
							// 判断印章是否过期
							java.util.Date nowDate = new java.util.Date();
							// Signing before the seal's start date always fails. The end date is
							// checked only when isVerifySealEndDate is set.
							if (nowDate.getTime() < seal.getValidDataBegin().getTime()) {
								throw new PDFException(1, "印章未生效, 无法盖章");
							} else if (PDFApplication.getConfig().isVerifySealEndDate()) {
								if (nowDate.getTime() > seal.getValidDataEnd().getTime()) {
									throw new PDFException(1, "印章已过期, 无法盖章");
								}
							}
						}
					
					  byte[] pictureData = seal.getPictureData();
					  Log.e("picdata~~~~~", pictureData+"");
					// 检查印章数据格式
					  if (((pictureData[0] & 0xFF) == 0x89)// PNG图片
							  && ((pictureData[1] & 0xFF) == 0x50)
							  && ((pictureData[2] & 0xFF) == 0x4E) && ((pictureData[3] & 0xFF) == 0x47))
						  { Bitmap bmp =
							  BitmapFactory.decodeByteArray(pictureData,0,
							  pictureData.length); if (!bmp.hasAlpha()) { throw new
							  PDFException(4, "PNG格式印章图片没有Alpha信息，无法盖章"); } }
					 
					// 创建临时文件
					tempFileCreate();

					// 检测是否需要停止
					if (isCancelled()) {
						return null;
					}

					// 调用底层盖章接口生成提取签名原文

					int pageNum = pdfView.getCurrentPage();
					
					 RectF realPosition = pdfView.getRealRect(mCurrentSealPosition);
					 
					
					 Log.e("realPosition", realPosition+"");
					 
					 
					String dAlgName = mCurrentCert.getDigestAlgorithm();

					// Inserts the seal image into the temporary file on the page shown when the
					// task runs, using the rectangle converted by getRealRect.
					PDFSealSignInternal retObject = mCore.insertSealImage(getTempFileName(),
							pageNum, realPosition, seal.getPictureData(), 
							0, dAlgName.equals("SM3") ? 2 : 1);

					if (null == retObject) {
						throw new PDFException(4, "写入印章图片失败");
					}
					// 检测是否需要停止
					if (isCancelled()) {
						return null;
					}
					sealSigner = new SealSigner(mContext, seal, mCurrentCert);
					// 调用签名方法生成签名数据
					byte[] sealSignature = sealSigner.generateSignature(getDocName(), 
							retObject.mDigest, seal.getSealBase64(), null);

					if (null == sealSignature) {
						throw new PDFException(4, "生成签名结果失败");
					}
					// 检测是否需要停止
					if (isCancelled()) {
						return null;
					}

					// 调用接口写入签名原文
					boolean ret = mCore.insertSealSignature(getTempFileName(),
							retObject.mByteRange, sealSignature);
					if (!ret) {
						throw new PDFException(4, "写入印章签名结果失败");
					}

					// 检测是否需要停止
					if (isCancelled()) {
						return null;
					}

					// 替换原文件
					tempFileReplace();

					// 记录日志
						if (2 == PDFApplication.getConfig().getSealEdition()) {
							// The audit log is sent for edition 2 after the file swap, and logging
							// errors do not change the result.
							try {
								// 登录签章服务器
								PDFApplication.loginSealServer(mCurrentCert);

								// 构造盖章日志
								LogRequest logRequest = new LogRequest();

								logRequest.setAppName(sealSigner.mSignature.getAppName());
								logRequest.setAppVersion(sealSigner.mSignature.getAppVersion());
								logRequest.setDocDigest(Base64.encodeBase64(sealSigner.mSignature.getDigest()));
								logRequest.setDocName(sealSigner.mSignature.getDocName());
								logRequest.setHostIp(sealSigner.mSignature.getHostIp());
								logRequest.setHostMac(sealSigner.mSignature.getHostMac());
								logRequest.setHostName(sealSigner.mSignature.getComputerName());
								logRequest.setOpType("1");
								logRequest.setSealSN(seal.getSerialNumber());
								logRequest.setSealResult(Base64.encodeBase64(sealSignature));

								// 发送日志
								PDFApplication.sendLogToSealServer(mCurrentCert, logRequest);
							} catch (PDFException px) {
								px.printStackTrace();
								FLog.e("记录日志失败 " + px.getErrorMessage());
							} catch (Exception ex) {
								ex.printStackTrace();
								FLog.e("记录日志失败 " + ex.getMessage());
							}
						}
				} catch (PDFException ex) { // 返回详细错误
					return ex;
				} catch (Exception ex) {
					return new PDFException(1, "盖章发生异常:"
							+ ex.getMessage());
				}
				return null;
			}

			/**
			 * 盖章开始
			 */
			@Override
			protected void onPreExecute() {

				FLog.d("开始在第%d页进行盖章", pdfView.getCurrentPage());
				signListener.onSignPre();
			}

			/**
			 * 结束盖章
			 */
			@Override
			protected void onPostExecute(PDFException ret) {

				// 根据用户操作的返回结果调用回调方法
				 if (isCancelled()) {
					clearSignData();
				} 
				else 
				if (null == ret) {
					// 清除盖章相关数据
					clearSignData();
					signListener.onSignSuccess();
				} else {
					// 清除盖章相关数据
					clearSignData();
					signListener.onSignFailed(ret);
				}
			}


			/**
			 * 取消操作
			 */
			@Override
			protected void onCancelled() {
				super.onCancelled();
				// 清除盖章相关数据
				clearSignData();
			}
		 };
		mSignTasker.execute();
	}
	
	/**
	 * Shows the text and handwriting overlay and starts signTextByLocation on confirmation. It
	 * refuses to start while a seal flow holds mIsSigning, but it does not set the flag itself.
	 * The view parameter has the same name as the field, so this.mSealSignTextView refers to the
	 * overlay object.
	 */
	public void signSealTextByDraggable(final MuPDFView pdfView,final PDFCert pdfCert,View
			mSealSignTextView, View menu, final Bitmap bitmap, Point initTopLeft,final String  crtGName,String pwd
			,final IPDFSignListener signListener) {

		// The listener is stored in the field before the busy check, as in the drag entry points.
		mSignListener = signListener;

		// 检查状态
		if (mIsSigning) {
			mSignListener.onSignFailed(new PDFException(
					1, "不能终止正在盖章的操作"));
			return;
		}

		// 初始指定位置为文档中屏幕分辨率的中点坐标
		Point initLocation;
		// Without a start point, the overlay starts at the horizontal middle and one third of the
		// way down the page. Integer division applies here, so a page size of (1080, 1920) gives
		// (540, 640).
		if (null == initTopLeft) {
			initLocation = new Point(pdfView.getPageSize().x / 2, pdfView.getPageSize().y / 3);
		} else {
			initLocation = initTopLeft;
		}

		// 绘制印章logo(用于展示和给盖章传递Rect)

		RectF tempRect = getSealImageRect(bitmap, initLocation);

		// 展示签名界面
		this.mSealSignTextView.show(tempRect, initLocation, "签 批（文字可以拖动到任意想签批的位置）",
				pdfCert, mSealSignTextView, menu, bitmap, new SealSignTextView.OnMenuClickListener() {

					// The overlay supplies the signature info and a screen point. The name and
					// password captured from this call are passed on as the login dialog's user
					// and password.
					public void onClickOK(PDFSign sealInfo,PDFCert pdfcert,
							  Point realLocation) {
						signTextByLocation(pdfView, sealInfo, realLocation, crtGName, pwd, signListener);
					}

					// Cancelling hides only the text overlay through onTextCancel and clears the
					// flow state. No external menu listener is called here.
					public void onClickCancel() {
						Intent intent = new Intent();
						intent.setAction("com.change");
						mContext.sendBroadcast(intent);
						onTextCancel();
					}

					// The wait-dialog hooks are left empty, so the overlay shows no progress UI
					// through them.
					@Override
					public void showWaitDlg(String tipText) {}

					@Override
					public void hideWaitDlg() {}
				});
	}
	
	/**
	 * 签名
	 * @param pdfView
	 * @param signinfo
	 * @param sLocation
	 * @param username
	 * @param pwd
	 * @param signListener
	 */
	public void signTextByLocation(final MuPDFView pdfView, final PDFSign  signinfo,
			Point sLocation, final String  username, final String pwd, final IPDFSignListener signListener) {

		// 检查状态
		if (mCore.isEncryptedPDF()) {
			// Encrypted documents are refused before any state is stored.
			signListener.onSignFailed(new PDFException(
					1, "文档已加密无法盖章"));
			return;
		}

		// 检查状态
		if ((null == signinfo) || (signinfo.getAuthType() == 0)) {
			// A null signature or an auth type of 0 is rejected. The auth type is later passed to
			// insertSealImage in place of the seal flag.
			signListener.onSignFailed(new PDFException(
					1, "签批参数错误"));
			return;
		}
		// Stored in the field so the background task can read the auth type. A later call replaces
		// it.
		msigninfo=signinfo;
		// 计算并更改数据
		try {

			// The signature must carry its own PDFCert, which is used both for login and for the
			// date checks in the background task.
			IPDFCert pdfCert = signinfo.getCert();
			
			if (null == pdfCert || !(pdfCert instanceof PDFCert)) {
				throw new PDFException(1, "无法获取签名证书");
			}

			mCurrentCert = (PDFCert) pdfCert;
			// The stored size is multiplied by 86.974 and divided by 25.4. For example, 40 by 20
			// gives about 136.97 by 68.49, centred on the screen point.
			float width  = signinfo.getWidth() *86.974f/25.4f;
	        float height = signinfo.getHeight()*86.974f/25.4f;
	        
			float fHalfWidth = width / 2;
			float fHalfHeight = height / 2;
			// 计算签名的实际位置
			mCurrentSealPosition = new RectF(
					sLocation.x - fHalfWidth, sLocation.y - fHalfHeight,
	                sLocation.x + fHalfWidth, sLocation.y + fHalfHeight);
 			// The login dialog receives the user name and password from the caller. An error with
 			// code 5 is handled as a cancellation below.
 			mCurrentCert.showLoginDialog(mContext, "签名 数字证书登录", false,
					true, username, pwd);
		} catch (PDFException ex) {
			// Code 5 clears the flow and tells the listener through onSignCancle. Other errors are
			// reported as code 1 with their message.
			if (5 == ex.getErrorCode()) {
				onSignCancel();
				signListener.onSignCancle();
			} else {
				signListener.onSignFailed(new PDFException(
						1, ex.getErrorMessage()));
			}
			return;
		}

		// 取消盖章操作
		if (null != mSignTasker) {
			mSignTasker.cancel(true);
			mSignTasker = null;
		}
 	
		// 盖章操作入口方法
		mSignTasker = new AsyncTask<Void, Void, PDFException>() {

			/**
			 * 执行耗时的盖章处理
			 */
			@Override
			protected PDFException doInBackground(Void... params) {

				// No SealSigner result is needed after the swap, because this flow sends no audit
				// log.
				SealSigner sealSigner = null;
				try {
					
					// 校验证书有效期
						if (2 == PDFApplication.getConfig().getSealEdition()) {
							// 刷新用户云笺配置信息
							PDFApplication.getConfig().loadServerConfig();
						}// 判断证书是否过期
							// The certificate date check always runs here. Edition 2 only adds a
							// configuration refresh before it. Use before notBefore always fails,
							// and notAfter is enforced only when the configuration asks for it.
							java.util.Date nowDate = new java.util.Date();

							if (nowDate.getTime() < mCurrentCert.getSignCert()
									.getNotBefore().getTime()) {
								throw new PDFException(1,
										"证书未生效, 无法签批");
							} else if (PDFApplication.getConfig()
									.isVerifySealEndDate()) {
								if (nowDate.getTime() > mCurrentCert
										.getSignCert().getNotAfter().getTime()) {
									throw new PDFException(
											1,
											"证书已过期, 无法签批");
								}
							}
					// The picture is stored as Base64 text inside the signature info and is
					// decoded before the PNG test. A malformed string throws, and the generic
					// catch reports it as code 1.
					byte[] pictureData =org2.bouncycastle.util.encoders.Base64.decode(signinfo.getPicture().getBytes());
					
					// 检查印章数据格式
					if (((pictureData[0] & 0xFF) == 0x89)// PNG图片
							&& ((pictureData[1] & 0xFF) == 0x50)
							&& ((pictureData[2] & 0xFF) == 0x4E)
							&& ((pictureData[3] & 0xFF) == 0x47)) {
						Bitmap bmp = BitmapFactory.decodeByteArray(pictureData,
								0, pictureData.length);
						if (!bmp.hasAlpha()) {
							throw new PDFException(4,
									"PNG格式印章图片没有Alpha信息，无法签批");
						}
					}

					// 创建临时文件
					tempFileCreate();

					// 检测是否需要停止
					if (isCancelled()) {
						return null;
					}

					// 调用底层盖章接口生成提取签名原文

					int pageNum = pdfView.getCurrentPage();
					// Uses the view's text-specific rectangle conversion, unlike the seal paths,
					// which use getRealRect.
					RectF realPosition = pdfView
							.getRealRectText(mCurrentSealPosition);
					String dAlgName = mCurrentCert.getDigestAlgorithm();

					// The signature's auth type replaces the seal flag of 0. The digest mode flag
					// is still 2 for SM3 and 1 for other algorithms.
					PDFSealSignInternal retObject = mCore
							.insertSealImage(getTempFileName(),
									pageNum, realPosition,pictureData,msigninfo.getAuthType(),
											dAlgName.equals("SM3") ? 2 : 1);
						
					if (null == retObject) {
						throw new PDFException(4,
								"写入印章图片失败");
					}
					// 检测是否需要停止
					if (isCancelled()) {
						return null;
					}
					// No seal is passed to the signer. Instead the signature info goes in as the
					// last argument, together with the digest returned above.
					sealSigner = new SealSigner(mContext, null,
							mCurrentCert);
					// 调用签名方法生成签名数据
					byte[] sealSignature = sealSigner.generateSignature(
							getDocName(), retObject.mDigest,
							null, signinfo);
					if (null == sealSignature) {
						throw new PDFException(4,
								"生成签名结果失败");
					}
					// 检测是否需要停止
					if (isCancelled()) {
						return null;
					}

					// 调用接口写入签名原文
					boolean ret = mCore.insertSealSignature(getTempFileName(),
							retObject.mByteRange, sealSignature);
					if (!ret) {
						throw new PDFException(4,
								"写入印章签名结果失败");
					}

					// 检测是否需要停止
					if (isCancelled()) {
						return null;
					}

					// 替换原文件
					tempFileReplace();


				} catch (PDFException ex) { // 返回详细错误
					return ex;
				} catch (Exception ex) {
					return new PDFException(1, "盖章发生异常:"
							+ ex.getMessage());
				}
				return null;
			}

			/**
			 * 盖章开始
			 */
			@Override
			protected void onPreExecute() {

				FLog.d("开始在第%d页进行盖章", pdfView.getCurrentPage());
				signListener.onSignPre();
			}

			/**
			 * 结束盖章
			 */
			@Override
			protected void onPostExecute(PDFException ret) {

				// 根据用户操作的返回结果调用回调方法
				if (isCancelled()) {
					clearSignData();
				} else if (null == ret) {
					// 清除盖章相关数据
					clearSignData();
					signListener.onSignSuccess();
				} else {
					// 清除盖章相关数据
					clearSignData();
					signListener.onSignFailed(ret);
				}
				// Every completion path of this task, including cancellation, ends with a garbage
				// collection request after clearing state.
				System.gc();
			}

			/**
			 * 取消操作
			 */
			@Override
			protected void onCancelled() {
				super.onCancelled();
				// 清除盖章相关数据
				clearSignData();
				System.gc();
			}
		};
		mSignTasker.execute();
	}
	
	/**
	 * 签批
	 * @param pdfView
	 * @param signinfo
	 * @param sLocation
	 * @param signListener
	 */	
	public void signByLocation(final MuPDFView pdfView, final PDFSign signinfo,
			PointF sLocation, final IPDFSignListener signListener) {

		// 检查状态
		if (mCore.isEncryptedPDF()) {
			signListener.onSignFailed(new PDFException(
					1, "文档已加密无法盖章"));
			return;
		}

		// 检查状态
		if ((null == signinfo) || (signinfo.getAuthType() == 0)) {
			// The same rules apply as for the text flow: a null signature or an auth type of 0
			// fails before any state changes.
			signListener.onSignFailed(new PDFException(
					1, "签批参数错误"));
			return;
		}
		// Stored for the background task, which passes its auth type to insertSealImage.
		msigninfo=signinfo;

		// 计算并更改数据
		try {

			IPDFCert pdfCert = signinfo.getCert();
			
			if (null == pdfCert || !(pdfCert instanceof PDFCert)) {
				throw new PDFException(1, "无法获取签名证书");
			}

			mCurrentCert = (PDFCert) pdfCert;
			float swidth = signinfo.getWidth();
			float sheight = signinfo.getHeight();
			// Same scaling as the text flow, but without a scale factor. A width of 40 gives about
			// 136.97.
			float width  = swidth *86.974f/25.4f;
	        float height = sheight*86.974f/25.4f;
			float fHalfWidth = width / 2;
			float fHalfHeight = height / 2;
			// 计算签批的实际位置
			mCurrentSealPosition = new RectF(
					sLocation.x - fHalfWidth, sLocation.y - fHalfHeight,
	                sLocation.x + fHalfWidth, sLocation.y + fHalfHeight);
 			Log.e("seallocation~~~~", mCurrentSealPosition+"");
 			// Uses the login dialog with a fixed password argument. A cancellation (code 5) here
 			// only clears state, and the listener is not told.
 			mCurrentCert.showLoginDialog(mContext, "签名 数字证书登录", false,
					true,false,"123456");
		} catch (PDFException ex) {
			// Only code 5 is silent. Every other failure reaches onSignFailed as code 1.
			if (5 == ex.getErrorCode()) {
				onSignCancel();
			} else {
				signListener.onSignFailed(new PDFException(
						1, ex.getErrorMessage()));
			}
			return;
		}

		// 取消盖章操作
		if (null != mSignTasker) {
			mSignTasker.cancel(true);
			mSignTasker = null;
		}

		// 盖章操作入口方法
		mSignTasker = new AsyncTask<Void, Void, PDFException>() {

			/**
			 * 执行耗时的盖章处理
			 */
			@Override
			protected PDFException doInBackground(Void... params) {

				// The certificate dates are always checked. Edition 2 only refreshes the
				// configuration first.
				SealSigner sealSigner = null;
				try {
					// 校验证书有效期
					
						if (2 == PDFApplication.getConfig().getSealEdition()) {
							// 刷新用户云笺配置信息
							PDFApplication.getConfig().loadServerConfig();
						} // 判断签名域证书是否过期
							java.util.Date nowDate = new java.util.Date();

							if (nowDate.getTime() < mCurrentCert.getSignCert()
									.getNotBefore().getTime()) {
								throw new PDFException(1,
										"证书未生效, 无法签批");
							} else if (PDFApplication.getConfig()
									.isVerifySealEndDate()) {
								if (nowDate.getTime() > mCurrentCert
										.getSignCert().getNotAfter().getTime()) {
									throw new PDFException(
											1,
											"证书已过期, 无法签批");
								}
							}
		
					// Decodes the Base64 picture from the signature info, as in the text flow.
					byte[] pictureData =org2.bouncycastle.util.encoders.Base64.decode(signinfo.getPicture().getBytes());
					// 检查印章数据格式
					if (((pictureData[0] & 0xFF) == 0x89)// PNG图片
							&& ((pictureData[1] & 0xFF) == 0x50)
							&& ((pictureData[2] & 0xFF) == 0x4E)
							&& ((pictureData[3] & 0xFF) == 0x47)) {
						Bitmap bmp = BitmapFactory.decodeByteArray(pictureData,
								0, pictureData.length);
						if (!bmp.hasAlpha()) {
							throw new PDFException(4,
									"PNG格式印章图片没有Alpha信息，无法签批");
						}
					}

					// 创建临时文件
					tempFileCreate();

					// 检测是否需要停止
					if (isCancelled()) {
						return null;
					}

					// 调用底层盖章接口生成提取签名原文

					int pageNum = pdfView.getCurrentPage();
					// Uses the view's write-specific conversion of the stored screen rectangle.
					RectF realPosition = pdfView
							.getRealRectWrite(mCurrentSealPosition);
					String dAlgName = mCurrentCert.getDigestAlgorithm();
					
					Log.e("realposition!!!!!!!!", realPosition+"");

					PDFSealSignInternal retObject = mCore
							.insertSealImage(getTempFileName(),
									pageNum, realPosition,pictureData,msigninfo.getAuthType(),
											dAlgName.equals("SM3") ? 2 : 1);
					if (null == retObject) {
						throw new PDFException(4,
								"写入印章图片失败");
					}
					// 检测是否需要停止
					if (isCancelled()) {
						return null;
					}
					sealSigner = new SealSigner(mContext, null,
							mCurrentCert);
					// 调用签名方法生成签名数据
					byte[] sealSignature = sealSigner.generateSignature(
							getDocName(), retObject.mDigest,
							null, signinfo);

					if (null == sealSignature) {
						throw new PDFException(4,
								"生成签名结果失败");
					}
					// 检测是否需要停止
					if (isCancelled()) {
						return null;
					}

					// 调用接口写入签名原文
					boolean ret = mCore.insertSealSignature(getTempFileName(),
							retObject.mByteRange, sealSignature);
					if (!ret) {
						throw new PDFException(4,
								"写入印章签名结果失败");
					}

					// 检测是否需要停止
					if (isCancelled()) {
						return null;
					}


					// 替换原文件
					tempFileReplace();

				} catch (PDFException ex) { // 统一提示网络异常
					// Every PDFException from the background work is reported with the same
					// network message and code 1, whichever step raised it. This includes the
					// date, PNG and file errors. Other exceptions keep their own message.
					return new PDFException(1,
							"网络异常，请检查您的网络");
				} 				
				catch (Exception ex) {
					return new PDFException(1, "盖章发生异常:"
							+ ex.getMessage());
				}
				return null;
			}

			/**
			 * 盖章开始
			 */
			@Override
			protected void onPreExecute() {

				FLog.d("开始在第%d页进行盖章", pdfView.getCurrentPage());
				signListener.onSignPre();
			}

			/**
			 * 结束盖章
			 */
			@Override
			protected void onPostExecute(PDFException ret) {

				// 根据用户操作的返回结果调用回调方法
				 if (isCancelled()) {
						clearSignData();
					} 
					else 
					if (null == ret) {
						// 清除盖章相关数据
						clearSignData();
						signListener.onSignSuccess();
					} else {
						// 清除盖章相关数据
						clearSignData();
						signListener.onSignFailed(ret);
					}
				// Garbage collection is requested after every outcome, as in the text flow.
				System.gc();
			}


			/**
			 * 取消操作
			 */
			@Override
			protected void onCancelled() {
				super.onCancelled();
				// 清除盖章相关数据
				clearSignData();
				System.gc();
			}
		};
		mSignTasker.execute();
	}

	/**
	 * 签批
	 *
	 * @param pdfView
	 * @param signinfo
	 * @param sLocation
	 * @param scale
	 * @param pageNum
	 * @param signListener
	 */
	public void signByLocation(final MuPDFView pdfView, final PDFSign signinfo,
							   PointF sLocation, float scale, final int pageNum, final IPDFSignListener signListener) {

		// 检查状态
		if (mCore.isEncryptedPDF()) {
			// The scaled variant applies the same encryption and parameter checks before any state
			// changes.
			signListener.onSignFailed(new PDFException(
					1, "文档已加密无法盖章"));
			return;
		}

		// 检查状态
		if ((null == signinfo) || (signinfo.getAuthType() == 0)) {
			signListener.onSignFailed(new PDFException(
					1, "签批参数错误"));
			return;
		}
		msigninfo=signinfo;

		// 计算并更改数据
		try {

			IPDFCert pdfCert = signinfo.getCert();

			if (null == pdfCert || !(pdfCert instanceof PDFCert)) {
				throw new PDFException(1, "无法获取签名证书");
			}

			mCurrentCert = (PDFCert) pdfCert;
			float swidth = signinfo.getWidth();
			float sheight = signinfo.getHeight();
			// The size is also multiplied by the caller's scale. For example, a width of 40 at
			// scale 1.5 gives about 205.45.
			float width  = swidth *86.974f/25.4f*scale;
			float height = sheight*86.974f/25.4f*scale;
			float fHalfWidth = width / 2;
			float fHalfHeight = height / 2;
			// 计算签批的实际位置
			mCurrentSealPosition = new RectF(
					sLocation.x - fHalfWidth, sLocation.y - fHalfHeight,
					sLocation.x + fHalfWidth, sLocation.y + fHalfHeight);
			Log.e("盖章的显示大小~~~~", mCurrentSealPosition+"++++"+width+"+++"+height);
			// The login dialog and the handling of code 5 are the same as in the four-argument
			// signByLocation.
			mCurrentCert.showLoginDialog(mContext, "签名 数字证书登录", false,
					true,false,"123456");
		} catch (PDFException ex) {
			if (5 == ex.getErrorCode()) {
				onSignCancel();
			} else {
				signListener.onSignFailed(new PDFException(
						1, ex.getErrorMessage()));
			}
			return;
		}

		// 取消盖章操作
		if (null != mSignTasker) {
			mSignTasker.cancel(true);
			mSignTasker = null;
		}

		// 盖章操作入口方法
		mSignTasker = new AsyncTask<Void, Void, PDFException>() {

			/**
			 * 执行耗时的盖章处理
			 */
			@Override
			protected PDFException doInBackground(Void... params) {

				SealSigner sealSigner = null;
				try {
					// 校验证书有效期

					if (2 == PDFApplication.getConfig().getSealEdition()) {
						// 刷新用户云笺配置信息
						PDFApplication.getConfig().loadServerConfig();
					} // 判断签名域证书是否过期
					java.util.Date nowDate = new java.util.Date();

					if (nowDate.getTime() < mCurrentCert.getSignCert()
							.getNotBefore().getTime()) {
						throw new PDFException(1,
								"证书未生效, 无法签批");
					} else if (PDFApplication.getConfig()
							.isVerifySealEndDate()) {
						if (nowDate.getTime() > mCurrentCert
								.getSignCert().getNotAfter().getTime()) {
							throw new PDFException(
									1,
									"证书已过期, 无法签批");
						}
					}

					byte[] pictureData =org2.bouncycastle.util.encoders.Base64.decode(signinfo.getPicture().getBytes());
					// 检查印章数据格式
					if (((pictureData[0] & 0xFF) == 0x89)// PNG图片
							&& ((pictureData[1] & 0xFF) == 0x50)
							&& ((pictureData[2] & 0xFF) == 0x4E)
							&& ((pictureData[3] & 0xFF) == 0x47)) {
						Bitmap bmp = BitmapFactory.decodeByteArray(pictureData,
								0, pictureData.length);
						if (!bmp.hasAlpha()) {
							throw new PDFException(4,
									"PNG格式印章图片没有Alpha信息，无法签批");
						}
					}

					// 创建临时文件
					tempFileCreate();

					// 检测是否需要停止
					if (isCancelled()) {
						return null;
					}

					// 调用底层盖章接口生成提取签名原文

					RectF realPosition = pdfView.getRealRectTemp(mCurrentSealPosition);
					// The page number comes from the caller and not from the view, so the
					// rectangle from getRealRectTemp is placed on that page even if the view has
					// moved to another page.
					String dAlgName = mCurrentCert.getDigestAlgorithm();

					Log.e("realposition!!!!!!!!", realPosition+"");
					// Inserts into the temporary file on the given page, with the signature's auth
					// type and the digest mode flag.
					PDFSealSignInternal retObject = mCore.insertSealImage(getTempFileName(),
										pageNum, realPosition,pictureData,msigninfo.getAuthType(),
											dAlgName.equals("SM3") ? 2 : 1);
					if (null == retObject) {
						throw new PDFException(4,
								"写入印章图片失败");
					}
					// 检测是否需要停止
					if (isCancelled()) {
						return null;
					}
					sealSigner = new SealSigner(mContext, null, mCurrentCert);
					// 调用签名方法生成签名数据
					byte[] sealSignature = sealSigner.generateSignature(
							getDocName(), retObject.mDigest,
							null, signinfo);

					if (null == sealSignature) {
						throw new PDFException(4,
								"生成签名结果失败");
					}
					// 检测是否需要停止
					if (isCancelled()) {
						return null;
					}

					// 调用接口写入签名原文
					boolean ret = mCore.insertSealSignature(getTempFileName(),
							retObject.mByteRange, sealSignature);
					if (!ret) {
						throw new PDFException(4,
								"写入印章签名结果失败");
					}

					// 检测是否需要停止
					if (isCancelled()) {
						return null;
					}


					// 替换原文件
					tempFileReplace();

				} catch (PDFException ex) { // 统一提示网络异常
					return new PDFException(1,
							"网路异常，请检查您的网络");
				}
				catch (Exception ex) {
					return new PDFException(1, "盖章发生异常:"
							+ ex.getMessage());
				}
				return null;
			}

			/**
			 * 盖章开始
			 */
			@Override
			protected void onPreExecute() {

				// The log shows the caller's page number, which is the page the image is written
				// to.
				FLog.d("开始在第%d页进行盖章", pageNum);
				signListener.onSignPre();
			}

			/**
			 * 结束盖章
			 */
			@Override
			protected void onPostExecute(PDFException ret) {

				// 根据用户操作的返回结果调用回调方法
				if (isCancelled()) {
					clearSignData();
				}
				else
				if (null == ret) {
					// 清除盖章相关数据
					clearSignData();
					signListener.onSignSuccess();
				} else {
					// 清除盖章相关数据
					clearSignData();
					signListener.onSignFailed(ret);
				}
				System.gc();
			}


			/**
			 * 取消操作
			 */
			@Override
			protected void onCancelled() {
				super.onCancelled();
				// 清除盖章相关数据
				clearSignData();
				System.gc();
			}
		};
		mSignTasker.execute();
	}

	/**
	 * 签批
	 * @param pdfView
	 * @param signinfo
	 * @param sLocation
	 * @param signListener
	 */
	public void signByDragLocation(final MuPDFView pdfView, final PDFSign signinfo,
								   PointF sLocation, final IPDFSignListener signListener) {

		// 检查状态
		if (mCore.isEncryptedPDF()) {
			// Drag-confirmation target for the bitmap drag flow. It has the same checks as
			// signByLocation, but reports detailed errors.
			signListener.onSignFailed(new PDFException(
					1, "文档已加密无法盖章"));
			return;
		}

		// 检查状态
		if ((null == signinfo) || (signinfo.getAuthType() == 0)) {
			signListener.onSignFailed(new PDFException(
					1, "签批参数错误"));
			return;
		}
		msigninfo=signinfo;

		// 计算并更改数据
		try {

			IPDFCert pdfCert = signinfo.getCert();

			if (null == pdfCert || !(pdfCert instanceof PDFCert)) {
				throw new PDFException(1, "无法获取签名证书");
			}

			mCurrentCert = (PDFCert) pdfCert;
			float swidth = signinfo.getWidth();
			float sheight = signinfo.getHeight();
			// Same unscaled size rule, so a width of 40 gives a screen rectangle about 136.97 wide
			// around the dropped point.
			float width  = swidth *86.974f/25.4f;
			float height = sheight*86.974f/25.4f;
			float fHalfWidth = width / 2;
			float fHalfHeight = height / 2;
			// 计算签批的实际位置
			mCurrentSealPosition = new RectF(
					sLocation.x - fHalfWidth, sLocation.y - fHalfHeight,
					sLocation.x + fHalfWidth, sLocation.y + fHalfHeight);
			Log.e("seallocation~~~~", mCurrentSealPosition+"");
			mCurrentCert.showLoginDialog(mContext, "签名 数字证书登录", false,
					true,false,"123456");
		} catch (PDFException ex) {
			if (5 == ex.getErrorCode()) {
				onSignCancel();
			} else {
				signListener.onSignFailed(new PDFException(
						1, ex.getErrorMessage()));
			}
			return;
		}

		// 取消盖章操作
		if (null != mSignTasker) {
			mSignTasker.cancel(true);
			mSignTasker = null;
		}

		// 盖章操作入口方法
		mSignTasker = new AsyncTask<Void, Void, PDFException>() {

			/**
			 * 执行耗时的盖章处理
			 */
			@Override
			protected PDFException doInBackground(Void... params) {

				SealSigner sealSigner = null;
				try {
					// 校验证书有效期

					if (2 == PDFApplication.getConfig().getSealEdition()) {
						// 刷新用户云笺配置信息
						PDFApplication.getConfig().loadServerConfig();
					} // 判断签名域证书是否过期
					java.util.Date nowDate = new java.util.Date();

					if (nowDate.getTime() < mCurrentCert.getSignCert()
							.getNotBefore().getTime()) {
						throw new PDFException(1,
								"证书未生效, 无法签批");
					} else if (PDFApplication.getConfig()
							.isVerifySealEndDate()) {
						if (nowDate.getTime() > mCurrentCert
								.getSignCert().getNotAfter().getTime()) {
							throw new PDFException(
									1,
									"证书已过期, 无法签批");
						}
					}

					byte[] pictureData =org2.bouncycastle.util.encoders.Base64.decode(signinfo.getPicture().getBytes());
					// 检查印章数据格式
					if (((pictureData[0] & 0xFF) == 0x89)// PNG图片
							&& ((pictureData[1] & 0xFF) == 0x50)
							&& ((pictureData[2] & 0xFF) == 0x4E)
							&& ((pictureData[3] & 0xFF) == 0x47)) {
						Bitmap bmp = BitmapFactory.decodeByteArray(pictureData,
								0, pictureData.length);
						if (!bmp.hasAlpha()) {
							throw new PDFException(4,
									"PNG格式印章图片没有Alpha信息，无法签批");
						}
					}

					// 创建临时文件
					tempFileCreate();

					// 检测是否需要停止
					if (isCancelled()) {
						return null;
					}

					// 调用底层盖章接口生成提取签名原文

					int pageNum = pdfView.getCurrentPage();
					// Converts with getRealRect, the same conversion the seal paths use, on the
					// page currently shown.
					RectF realPosition = pdfView.getRealRect(mCurrentSealPosition);
					String dAlgName = mCurrentCert.getDigestAlgorithm();

					Log.e("realposition!!!!!!!!", realPosition+"");
					PDFSealSignInternal retObject = mCore
							.insertSealImage(getTempFileName(),
									pageNum, realPosition,pictureData,msigninfo.getAuthType(),
									dAlgName.equals("SM3") ? 2 : 1);
					if (null == retObject) {
						throw new PDFException(4,
								"写入印章图片失败");
					}
					// 检测是否需要停止
					if (isCancelled()) {
						return null;
					}
					sealSigner = new SealSigner(mContext, null,
							mCurrentCert);
					// 调用签名方法生成签名数据
					byte[] sealSignature = sealSigner.generateSignature(
							getDocName(), retObject.mDigest,
							null, signinfo);
					if (null == sealSignature) {
						throw new PDFException(4,
								"生成签名结果失败");
					}
					// 检测是否需要停止
					if (isCancelled()) {
						return null;
					}

					// 调用接口写入签名原文
					boolean ret = mCore.insertSealSignature(getTempFileName(),
							retObject.mByteRange, sealSignature);
					if (!ret) {
						throw new PDFException(4,
								"写入印章签名结果失败");
					}

					// 检测是否需要停止
					if (isCancelled()) {
						return null;
					}


					// 替换原文件
					tempFileReplace();

				} catch (PDFException ex) { // 返回详细错误
					// Unlike signByLocation, this keeps the original error code and message for
					// the listener.
					return ex;
				}
				catch (Exception ex) {
					return new PDFException(1, "盖章发生异常:"
							+ ex.getMessage());
				}
				return null;
			}

			/**
			 * 盖章开始
			 */
			@Override
			protected void onPreExecute() {

				FLog.d("开始在第%d页进行盖章", pdfView.getCurrentPage());
				signListener.onSignPre();
			}

			/**
			 * 结束盖章
			 */
			@Override
			protected void onPostExecute(PDFException ret) {

				// 根据用户操作的返回结果调用回调方法
				if (isCancelled()) {
					clearSignData();
				}
				else
				if (null == ret) {
					// 清除盖章相关数据
					clearSignData();
					signListener.onSignSuccess();
				} else {
					// 清除盖章相关数据
					clearSignData();
					signListener.onSignFailed(ret);
				}
				System.gc();
			}


			/**
			 * 取消操作
			 */
			@Override
			protected void onCancelled() {
				super.onCancelled();
				// 清除盖章相关数据
				clearSignData();
				System.gc();
			}
		};
		mSignTasker.execute();
	}

	/**
	 * 签批
	 *
	 * @param pdfView
	 * @param signinfo
	 * @param sLocation
	 * @param scale
	 * @param signListener
	 */
	public void signByDragLocation(final MuPDFView pdfView, final PDFSign signinfo,
								   PointF sLocation, float scale, final IPDFSignListener signListener) {

		// 检查状态
		if (mCore.isEncryptedPDF()) {
			signListener.onSignFailed(new PDFException(
					1, "文档已加密无法盖章"));
			return;
		}

		// 检查状态
		if ((null == signinfo) || (signinfo.getAuthType() == 0)) {
			signListener.onSignFailed(new PDFException(
					1, "签批参数错误"));
			return;
		}
		msigninfo=signinfo;

		// 计算并更改数据
		try {

			IPDFCert pdfCert = signinfo.getCert();

			if (null == pdfCert || !(pdfCert instanceof PDFCert)) {
				throw new PDFException(1, "无法获取签名证书");
			}

			mCurrentCert = (PDFCert) pdfCert;
			float swidth = signinfo.getWidth();
			float sheight = signinfo.getHeight();
			// The scale from the drag overlay multiplies both dimensions before centring. For
			// example, 40 by 20 at scale 2 gives about 273.9 by 136.97.
			float width  = swidth *86.974f/25.4f*scale;
			float height = sheight*86.974f/25.4f*scale;
			float fHalfWidth = width / 2;
			float fHalfHeight = height / 2;
			// 计算签批的实际位置
			mCurrentSealPosition = new RectF(
					sLocation.x - fHalfWidth, sLocation.y - fHalfHeight,
					sLocation.x + fHalfWidth, sLocation.y + fHalfHeight);
			Log.e("seallocation~~~~", mCurrentSealPosition+"");
			mCurrentCert.showLoginDialog(mContext, "签名 数字证书登录", false,
					true,false,"123456");
		} catch (PDFException ex) {
			if (5 == ex.getErrorCode()) {
				onSignCancel();
			} else {
				signListener.onSignFailed(new PDFException(
						1, ex.getErrorMessage()));
			}
			return;
		}

		// 取消盖章操作
		if (null != mSignTasker) {
			mSignTasker.cancel(true);
			mSignTasker = null;
		}

		// 盖章操作入口方法
		mSignTasker = new AsyncTask<Void, Void, PDFException>() {

			/**
			 * 执行耗时的盖章处理
			 */
			@Override
			protected PDFException doInBackground(Void... params) {

				SealSigner sealSigner = null;
				try {
					// 校验证书有效期

					if (2 == PDFApplication.getConfig().getSealEdition()) {
						// 刷新用户云笺配置信息
						PDFApplication.getConfig().loadServerConfig();
					} // 判断签名域证书是否过期
					java.util.Date nowDate = new java.util.Date();

					if (nowDate.getTime() < mCurrentCert.getSignCert()
							.getNotBefore().getTime()) {
						throw new PDFException(1,
								"证书未生效, 无法签批");
					} else if (PDFApplication.getConfig()
							.isVerifySealEndDate()) {
						if (nowDate.getTime() > mCurrentCert
								.getSignCert().getNotAfter().getTime()) {
							throw new PDFException(
									1,
									"证书已过期, 无法签批");
						}
					}

					byte[] pictureData =org2.bouncycastle.util.encoders.Base64.decode(signinfo.getPicture().getBytes());
					// 检查印章数据格式
					if (((pictureData[0] & 0xFF) == 0x89)// PNG图片
							&& ((pictureData[1] & 0xFF) == 0x50)
							&& ((pictureData[2] & 0xFF) == 0x4E)
							&& ((pictureData[3] & 0xFF) == 0x47)) {
						Bitmap bmp = BitmapFactory.decodeByteArray(pictureData,
								0, pictureData.length);
						if (!bmp.hasAlpha()) {
							throw new PDFException(4,
									"PNG格式印章图片没有Alpha信息，无法签批");
						}
					}

					// 创建临时文件
					tempFileCreate();

					// 检测是否需要停止
					if (isCancelled()) {
						return null;
					}

					// 调用底层盖章接口生成提取签名原文

					int pageNum = pdfView.getCurrentPage();
					// The scaled rectangle is converted with getRealRect on the page currently
					// shown.
					RectF realPosition = pdfView.getRealRect(mCurrentSealPosition);
					String dAlgName = mCurrentCert.getDigestAlgorithm();

					Log.e("realposition!!!!!!!!", realPosition+"");
					PDFSealSignInternal retObject = mCore
							.insertSealImage(getTempFileName(),
									pageNum, realPosition,pictureData,msigninfo.getAuthType(),
									dAlgName.equals("SM3") ? 2 : 1);
					if (null == retObject) {
						throw new PDFException(4,
								"写入印章图片失败");
					}
					// 检测是否需要停止
					if (isCancelled()) {
						return null;
					}
					sealSigner = new SealSigner(mContext, null,
							mCurrentCert);
					// 调用签名方法生成签名数据
					byte[] sealSignature = sealSigner.generateSignature(
							getDocName(), retObject.mDigest,
							null, signinfo);
					if (null == sealSignature) {
						throw new PDFException(4,
								"生成签名结果失败");
					}
					// 检测是否需要停止
					if (isCancelled()) {
						return null;
					}

					// 调用接口写入签名原文
					boolean ret = mCore.insertSealSignature(getTempFileName(),
							retObject.mByteRange, sealSignature);
					if (!ret) {
						throw new PDFException(4,
								"写入印章签名结果失败");
					}

					// 检测是否需要停止
					if (isCancelled()) {
						return null;
					}


					// 替换原文件
					tempFileReplace();

				} catch (PDFException ex) { // 返回详细错误
					return ex;
				}
				catch (Exception ex) {
					return new PDFException(1, "盖章发生异常:"
							+ ex.getMessage());
				}
				return null;
			}

			/**
			 * 盖章开始
			 */
			@Override
			protected void onPreExecute() {

				FLog.d("开始在第%d页进行盖章", pdfView.getCurrentPage());
				signListener.onSignPre();
			}

			/**
			 * 结束盖章
			 */
			@Override
			protected void onPostExecute(PDFException ret) {

				// 根据用户操作的返回结果调用回调方法
				if (isCancelled()) {
					clearSignData();
				}
				else
				if (null == ret) {
					// 清除盖章相关数据
					clearSignData();
					signListener.onSignSuccess();
				} else {
					// 清除盖章相关数据
					clearSignData();
					signListener.onSignFailed(ret);
				}
				System.gc();
			}


			/**
			 * 取消操作
			 */
			@Override
			protected void onCancelled() {
				super.onCancelled();
				// 清除盖章相关数据
				clearSignData();
				System.gc();
			}
		};
		mSignTasker.execute();
	}

	
	
	
	/**
	 * 停止操作(需外部方法调用)
	 */
	public void stopSignature() {

		// 取消后台盖章操作
		if (null != mSignTasker) {
			// Cancels the background task, so it stops at its next isCancelled check. Its
			// onCancelled hook then clears state again.
			mSignTasker.cancel(true);
			mSignTasker = null;
		}

		// 停止签名动画并回收资源
		mSealSignView.hidden();
		// Both overlays are hidden, unlike onSignCancel and onTextCancel, which hide only one
		// each.
		mSealSignTextView.hidden();
		// Sets the shared cancel flag in FingerprintHelper, so a fingerprint operation that checks
		// this flag can stop.
		FingerprintHelper.cancle = true;

		// 清除盖章相关数据
		clearSignData();
	}

	/**
	 * 取消操作(用户可操作)
	 */
	public void onSignCancel() {

		// 取消后台盖章操作
		if (null != mSignTasker) {
			// Hides only the seal overlay and clears the shared flow state, including both busy
			// flags.
			mSignTasker.cancel(true);
			mSignTasker = null;
		}

		// 停止签名动画并回收资源
		mSealSignView.hidden();

		// 清除盖章相关数据
		clearSignData();
	}
	
	/**
	 * Text-flow counterpart of onSignCancel. It hides only the text overlay before clearing state.
	 */
	public void onTextCancel() {

		// 取消后台盖章操作
		if (null != mSignTasker) {
			mSignTasker.cancel(true);
			mSignTasker = null;
		}
		// 停止签名动画并回收资源
		mSealSignTextView.hidden();

		// 清除盖章相关数据
		clearSignData();
	}
	/**
	 * 清理盖章相关数据
	 */
	private void clearSignData() {

		// Only the per-flow fields are reset. The document path, core, views, listeners, task
		// reference and msigninfo stay as they are.
		mCurrentPdfView = null;
		mCurrentSealInfo = null;
		mCurrentSealPosition = null;
		mCurrentCert = null;
		// Resetting both flags here is what lets the drag entry points accept a new request after
		// any success, failure or cancel.
		mIsSigning = false;
		mIsWriting = false;
	}

	/**
	 * 获取当前文件名称
	 * 
	 * @return
	 */
	private String getDocName() {

		// Takes the part after the last slash. For example, "/sdcard/docs/contract.pdf" gives
		// "contract.pdf", and a name with no slash is returned whole.
		int index = mFileName.lastIndexOf('/');
		
		// mFileName must not be null, because lastIndexOf is called on it. initialize has to set
		// it first.
		String temp = (-1 == index) ? mFileName : mFileName.substring(index + 1);
		
		return new String(temp);
	}

	/**
	 * 获取临时文件名称
	 * 
	 * @return
	 */
	private String getTempFileName() {

		// The temporary copy sits next to the document, for example
		// "/sdcard/docs/contract.pdf.tmp", so tempFileReplace only renames within one directory.
		return mFileName + ".tmp";
	}

	/**
	 * 文件创建临时副本
	 * 
	 * @throws PDFException
	 */
	private void tempFileCreate() throws PDFException {

		// 文件状态检查
		File srcFile = new File(mFileName);
		// The temporary path is derived from mFileName on every call, so all the steps of one task
		// use the same temporary file.
		File dstFile = new File(getTempFileName());

		// A missing or unreadable document fails with code 2 before anything is written.
		if ((!srcFile.exists()) || (!srcFile.canRead())) {
			throw new PDFException(2, "文件状态不正确, 无法创建临时文件");
		}

		// 删除已存在的文件
		if ((dstFile.exists()) && (true != dstFile.delete())) {

			// A temporary file left by an earlier run is removed first. If it cannot be deleted,
			// the copy is not attempted.
			throw new PDFException(2, "删除已存在的临时文件失败");
		}

		// 创建文件
		try {

			// Copies the document byte for byte in 1024-byte chunks, so the temporary file starts
			// as an exact copy of the original.
			InputStream fosfrom = new FileInputStream(srcFile);
			FileOutputStream fosto = new FileOutputStream(dstFile);
			// read returns -1 at the end of the file. Each chunk writes only the c bytes actually
			// read, so a short final chunk is copied exactly.
			byte bt[] = new byte[1024];
			int c;
			while ((c = fosfrom.read(bt)) != -1) {
				fosto.write(bt, 0, c);
			}

			fosto.flush();
			fosto.close();

			fosfrom.close();

		} catch (Exception ex) {
			ex.printStackTrace();
			// Any I/O error during the copy becomes code 2, with the underlying message appended.
			throw new PDFException(2, "创建临时文件失败"
					+ ex.getMessage());
		}

		FLog.d("创建签名临时文件%s", getTempFileName());
	}

	/**
	 * 文件替换
	 * 
	 * @throws PDFException
	 */
	private void tempFileReplace() throws PDFException {

		// 删除原文件
		File srcFile = new File(mFileName);

		// The original is deleted before the rename. A failed delete stops the swap with code 2
		// and leaves both files in place.
		if (srcFile.exists()) {

			if (true != srcFile.delete()) {

				throw new PDFException(2, "删除原文件失败");
			}
		}

		File srcTempFile = new File(getTempFileName());

		// If the rename fails after the original was deleted, the signed copy stays under the
		// temporary name, the original path no longer exists, and the caller gets code 2.
		if (true != srcTempFile.renameTo(new File(mFileName))) {

			throw new PDFException(2, "重命名文件失败");
		}

		FLog.d("替换签名文件成功");
	}

	/**
	 * 清理临时文件
	 */
	private void tempFileClear() {

		// Removes the temporary copy if one exists. The result of delete is ignored, so a failure
		// here is silent.
		File file = new File(getTempFileName());
		if (file.exists()) {
			file.delete();
		}
	}
}
