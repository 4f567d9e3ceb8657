/*
 * Shows an overlay that previews a handwritten-text seal on a PDF page and turns it into signing
 * data. show() sizes and places the SealTextView and wires confirm and cancel, either to taps on
 * that view or to two supplied views, then fades the background in. Confirming runs createText(),
 * which builds a PDFSign off the UI thread, hides the overlay and reports the result through the
 * OnMenuClickListener stored by show(). Certificate login and selection helpers and a slide-in
 * menu share the same activity and view fields.
 */
package com.quasadex.pdf.seal.signtext;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.artifex.mupdf.AsyncTask;
import com.artifex.mupdf.PageView;
import com.artifex.mupdf.R;
import com.quasadex.pdf.seal.IPDFCert;
import com.quasadex.pdf.seal.IPDFConfig;
import com.quasadex.pdf.seal.PDFApplication;
import com.quasadex.pdf.seal.PDFException;
import com.quasadex.pdf.seal.global.PDFCert;
import com.quasadex.pdf.seal.global.PDFSign;
import com.quasadex.pdf.seal.written.utils.SealMeaker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SealSignTextView {
	
	/**
	 * Taken from the constructor's context, so that context must be an Activity or the cast throws
	 * ClassCastException.
	 */
	private Activity mParantActivity;
	public View mView;
	public SealTextView mSealTextView;

	private float mScale;
	private boolean mIsMenuShowing;
	private View mBtnSealTextAdd;
	private View mBtnSealTextCancel;
	private View mSealTextMenuView;
	private IPDFConfig mGlobalConfig;
	private PDFCert mCertData;
	private Point mSignLoc;
	/**
	 * Passed to SealMeaker.getText() when the seal is built, and reset to 1.0 by hidden().
	 */
	private float mPageScale = 1.0f;

	/**
	 * Written by the background task; null after it finishes means the build failed.
	 */
	private PDFSign mSignParam;
	
	private Canvas signTextCanvas = null;
	private Bitmap signTextBitmap = null;
	
	/**
	 * Replaced on every show() call and used by every later callback, including the background
	 * task's callbacks.
	 */
	private OnMenuClickListener mMenuClickListener = null;
	
	/**
	 * Only cleared, in onCancelled().
	 */
	private boolean onSigner = false;
	
	/**
	 * Both the inflated overlay and the seal view start invisible, so nothing appears until show()
	 * is called.
	 */
	public SealSignTextView(Context context){
		mParantActivity=(Activity)context;
		mView = mParantActivity.getLayoutInflater().inflate(R.layout.seal_signtext_layout, null);
		mSealTextView = (SealTextView) mView.findViewById(R.id.signer_seal_text);
		mView.setVisibility(View.INVISIBLE);
		mSealTextView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Width and height are truncated to int, so a rect from left 10.5 to right 110.9 gives a width
	 * of 100.
	 */
	public void show(RectF rect, Point location, String name, PDFCert cert, View anchorView, View CancelView, Bitmap signTextBitmap, OnMenuClickListener listener){
		mMenuClickListener = listener;
		int textWidth = (int)(rect.right - rect.left);
		int textHeight = (int)(rect.bottom - rect.top);
		Log.e("width~~~~",textWidth+"++"+textHeight);
		mSealTextView.setImageSize(textWidth, textHeight);
		mSealTextView.setPosition(location);
		mSealTextView.setSreenRegion(PageView.width, PageView.height);
		// With no anchor view, taps on the seal view itself confirm or cancel; otherwise
		// anchorView confirms and CancelView, which must then be non-null, cancels.
		if (anchorView == null) {
			mSealTextView.onSingleClick(new SealTextView.OntapSignCancleListener() {
				
				@Override
				public boolean tapOnSign() {
					if (mMenuClickListener != null) {
						// The seal's centre in its parent's coordinates, for example left 40 and
						// width 200 give x = 140.
						Point point = new Point(mSealTextView.getLeft()+mSealTextView.getWidth()/2, mSealTextView.getTop()+mSealTextView.getHeight()/2);
						createText(signTextBitmap, cert, point);
					}
					return true;
				}
				
				@Override
				public boolean tapOnCanle() {
					if (mMenuClickListener != null) {
						mMenuClickListener.onClickCancel();
					}
					return true;
				}
			});
		} else {
			anchorView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mMenuClickListener != null) {
						Point point = new Point(mSealTextView.getLeft()+mSealTextView.getWidth()/2, mSealTextView.getTop()+mSealTextView.getHeight()/2);
						createText(signTextBitmap, cert, point);
					}
					
				}
			});
			CancelView.setOnClickListener(new View.OnClickListener() {
				
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					if (mMenuClickListener != null) {
						mMenuClickListener.onClickCancel();
					}
				}
			});
		}
		mSealTextView.setVisibility(View.VISIBLE);
		// show background
		showBackground();
	}
	
	/**
	 * A null bitmap returns at once with no callback, so the wait dialog never opens and the
	 * overlay stays visible.
	 */
	private void createText(final Bitmap signTextBitmap, final PDFCert cert,final Point point) {
		if(signTextBitmap == null)
			return;
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// Cleared first so that a result left over from an earlier run is never reported
				// as success.
				mSignParam = null;
				try {
					// An exception is only logged, so mSignParam stays null and onPostExecute
					// reports the attempt as failed.
					mSignParam = SealMeaker.getText(cert, signTextBitmap, mPageScale, mParantActivity);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPreExecute() {
				// Runs on the UI thread before the background work; the listener is non-null here
				// because both callers check it first.
				mMenuClickListener.showWaitDlg("正在处理签批数据，请稍候...");
			}

			@SuppressWarnings("deprecation")
			@Override
			protected void onPostExecute(Void result) {
				mMenuClickListener.hideWaitDlg();
				// The overlay is hidden before either outcome is reported to the listener.
				hidden();
				if (mSignParam == null) {
					mMenuClickListener.onClickCancel();
					Toast.makeText(mParantActivity, "手写签批失败", Toast.LENGTH_SHORT).show();
				} else 
					mMenuClickListener.onClickOK(mSignParam, cert, point);
			}

			@Override
			protected void onCancelled() {
				// Unlike onPostExecute(), this path does not call hidden(), so the overlay stays
				// visible.
				onSigner = false;
				mMenuClickListener.hideWaitDlg();
				Toast.makeText(mParantActivity, "用户取消签批操作。", Toast.LENGTH_SHORT).show();
			}
		}
		.execute();
	}
	
	/**
	 * A failure to reload certificates is only logged, and the check then goes on with whatever
	 * list the application returns. Returns false with a toast when no signing certificate is
	 * found. On public equipment, the configured certificate is looked up by its unique id and
	 * logged in with the stored password, which skips every dialog. With exactly one certificate,
	 * the result is that of its login dialog. With several, the chooser is opened and true is
	 * returned at once, before the user has picked.
	 */
	private boolean checkCert(){
		try {
			PDFApplication.loadCerts();
		} catch (PDFException e2) {
			e2.printStackTrace();
		}
		List<IPDFCert> certArr = PDFApplication.getCertList();

		if (certArr != null) {
			List<IPDFCert> arr = new ArrayList<IPDFCert>();
			// Each listed certificate is cast to PDFCert, so any other IPDFCert type would throw
			// here.
			for (IPDFCert certData: certArr)
				if (((PDFCert) certData).getSignCert().isSignCert())
					arr.add(certData);
			certArr = arr;
		}
		if (certArr == null || certArr.size() <= 0) {
			Toast.makeText(mParantActivity, "证书不存在,无法签批！", Toast.LENGTH_SHORT).show();
			return false;
		}
		// 设置全局证书
		boolean publicEquipment = mGlobalConfig.isPublicEquipment();
		String	publicCertUnique="";
		String password=null;
		if(publicEquipment){
		 publicCertUnique = mGlobalConfig.getPublicCertUnique();
		 password=mGlobalConfig.getPublicPassword();
		 mCertData = PDFApplication.getCert(publicCertUnique);
		}
		if (certArr.size() == 1) {
			try {
				// If the public certificate lookup returns null, the normal login path below runs
				// instead.
				if(publicEquipment&&mCertData!=null)
				{
					mCertData.login(password);
					return true;
				}
			} catch (PDFException e1) {
				e1.printStackTrace();
				return false;
			}
			mCertData = (PDFCert) certArr.get(0);
			try {
				if(!mCertData.showLoginDialog(mParantActivity, "登录证书", false, true))
					return false;
				else
					return true;
			} catch (PDFException e) {
				e.printStackTrace();
				return false;
			}
		} else {
			try {
				if(publicEquipment&&mCertData!=null)
				{
					mCertData.login(password);
					return true;
				}
			} catch (PDFException e) {
				e.printStackTrace();
				return false;
			}
			SelectPDFCert();
			return true;
		}
	}
	
	/**
	 * Each entry is labelled with the longer of the given and common names; when the two are the
	 * same length, the common name is used. Certificates with the same label collapse into one,
	 * the later replacing the earlier, and HashMap order fixes the list order.
	 */
	private void SelectPDFCert() {
		AlertDialog.Builder build = new AlertDialog.Builder(mParantActivity);
		build.setTitle("请选择一个签批证书");
		try {
			PDFApplication.loadCerts();
			List<IPDFCert> certArr = PDFApplication.getCertList();
			// 生成签批名列表
			final Map<String, IPDFCert> allCertName = new HashMap<String, IPDFCert>();
			// 插入证书
			for (IPDFCert certData : certArr)
				if (((PDFCert) certData).getSignCert().isSignCert())
					allCertName.put(certData.getCertGivenName().length() > certData.getCertCommonName().length() ? certData.getCertGivenName() : certData.getCertCommonName(),
							certData);
			List<String> nameList = new ArrayList<String>();
			for (Map.Entry<String, IPDFCert> entry : allCertName.entrySet())
				nameList.add(entry.getKey());
			final String[] certNames = nameList.toArray(new String[nameList.size()]);
			build.setItems(certNames, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which indexes the same certNames array that was passed to setItems, so the
					// label maps back to its certificate.
					mCertData = (PDFCert) allCertName.get(certNames[which]);
					try {
						if (!mCertData.showLoginDialog(mParantActivity, "登录证书",
								false, true))
							cancleChosenCert();
					} catch (PDFException e) {
						e.printStackTrace();
						cancleChosenCert();
					}
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					cancleChosenCert();
				}
			});
			build.show();
		} catch (PDFException e) {
			e.printStackTrace();
		}
	}
	
	private void cancleChosenCert() {
		mView.setVisibility(View.INVISIBLE);
	}
	
	public void hidden() {
		mPageScale = 1.0f;
		mSealTextView.setVisibility(View.INVISIBLE);
		hideBackground();
	}
	
	/**
	 * The view is made visible before the 200 ms fade from 0 to 1 alpha starts.
	 */
	private void showBackground() {
		mView.setVisibility(View.VISIBLE);
		AlphaAnimation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(200);
		mView.setAnimation(animation);
		animation.startNow();
	}
	
	private void hideBackground() {
		mView.setVisibility(View.INVISIBLE);

		AlphaAnimation animation = new AlphaAnimation(1f, 0f);
		animation.setDuration(200);
		mView.setAnimation(animation);
		animation.startNow();
	}
	
	/**
	 * onClickOK receives the built seal, the certificate and the seal's centre point; showWaitDlg
	 * and hideWaitDlg bracket the background build.
	 */
	public interface OnMenuClickListener {
		public void onClickCancel();

		public void onClickOK(PDFSign signParam, PDFCert certData, Point location);
		
		public void showWaitDlg(String text);
		public void hideWaitDlg();
	}
	
	/**
	 * @brief 显示菜单
	 */
	public void showMenu() {
		// The guard prevents the slide-in from restarting while the menu is shown; the menu slides
		// down from one menu height above its place. The flag is set at once rather than when the
		// animation ends, so hiddenMenu() can run during the slide-in.
		if (true != mIsMenuShowing) {
			Animation transAnimation = new TranslateAnimation(0, 0,
					-mSealTextMenuView.getHeight(), 0);
			transAnimation.setDuration(200);
			transAnimation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
					mSealTextMenuView.setVisibility(View.VISIBLE);
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
				}
			});
			mSealTextMenuView.startAnimation(transAnimation);
			mIsMenuShowing = true;
		}
	}

	/**
	 * @brief 隐藏菜单
	 */
	private void hiddenMenu() {
		if (true == mIsMenuShowing) {
			Animation transAnimation = new TranslateAnimation(0, 0, 0,
					-mSealTextMenuView.getHeight());
			transAnimation.setDuration(200);
			transAnimation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					// Hidden only at the end, so the menu stays visible while it slides up out of
					// view.
					mSealTextMenuView.setVisibility(View.INVISIBLE);
				}
			});
			mSealTextMenuView.startAnimation(transAnimation);

			mIsMenuShowing = false;
		}
	}
}
