/*
 * Captures one or more fingerprints from a USB reader through the DigitalPersona U.are.U SDK and
 * reports progress to the caller's Handler. init() must run first. It picks the only attached
 * reader, registers mUsbReceiver, asks for USB permission and records in isAcceptPermission
 * whether the reader can be used; the receiver can set that flag later if permission is granted
 * after init() returns. getFp() then opens the reader, captures fingerprintTimes images, compares
 * each with the one before, and sends what codes 0, 1, 3 and 5 as defined in FingerprintHelper.
 * closed() stops a capture in progress and sets isClose, which makes the capture loop return null.
 */
package com.quasadex.pdf.fingerprint;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.digitalpersona.uareu.Engine;
import com.digitalpersona.uareu.Fid;
import com.digitalpersona.uareu.Fmd;
import com.digitalpersona.uareu.Reader;
import com.digitalpersona.uareu.ReaderCollection;
import com.digitalpersona.uareu.UareUException;
import com.digitalpersona.uareu.UareUGlobal;
import com.digitalpersona.uareu.UareUSampleJava.Globals;
import com.digitalpersona.uareu.dpfpddusbhost.DPFPDDUsbException;
import com.digitalpersona.uareu.dpfpddusbhost.DPFPDDUsbHost;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描指纹帮助类
 */
public class BiometricFingerprintHelper {
	private static final String TAG = "FingerprintHelper";
	private String speakMsg;
	private static final String ACTION_USB_PERMISSION = "com.digitalpersona.uareu.dpfpddusbhost.USB_PERMISSION";
	private ReaderCollection mReaders;
	/**
	 * Number of captures getFp() takes; a value of 0 or below makes it capture nothing and return
	 * null.
	 */
	private int fingerprintTimes = 1;// 指纹录入次数
	/**
	 * Resolution passed to Capture, read from the opened reader in getFp().
	 */
	private int m_DPI = 0;
	/**
	 * Set by init() when permission is already held, or later by mUsbReceiver; getFp() returns
	 * null while it is false.
	 */
	private boolean isAcceptPermission = false;// 是否有USB权限

	/**
	 * Captures of the current getFp() call; cleared at its start, so the list only ever holds one
	 * enrollment.
	 */
	private List<FingerPrint> mFPList = new ArrayList<FingerPrint>();// 指纹序列
	private Activity targetActivity;
	public Handler mhandler;
	private Reader m_reader;
	private Engine m_engine;
	/**
	 * Set by closed() and reset by init(); checked before each capture so a cancelled enrollment
	 * stops.
	 */
	private boolean isClose = false;

	public BiometricFingerprintHelper(Activity activity, Handler mhandler) {
		this.targetActivity = activity;
		this.mhandler = mhandler;
	}

	/**
	 * Returns false when no reader is attached, when more than one is (none is chosen then), or
	 * when the reader cannot be opened. If permission is already held, the reader is opened and
	 * closed once as a test. Otherwise the system request stays pending, true is still returned,
	 * and isAcceptPermission stays false until mUsbReceiver sees a grant.
	 */
	public boolean init() {
		isClose = false;
		try {
			mReaders = Globals.getInstance().getReaders(
					targetActivity.getApplicationContext());
		} catch (UareUException e) {
			e.printStackTrace();
			return false;
		}
		// getReaders succeeded, so mReaders is set here.
		int readersNum = mReaders.size();
		String mSelectedName = null;
		if (readersNum > 0) {
			// 仅在只有一个指纹仪时自动选择
			if (readersNum <= 1) {
				mSelectedName = mReaders.get(0).GetDescription().name;
			}
		} else {
			return false;
		}
		Globals.ClearLastBitmap();
		if (!TextUtils.isEmpty(mSelectedName)) {
			try {
				m_reader = Globals.getInstance().getReader(mSelectedName,
						targetActivity.getApplicationContext());
				PendingIntent mPermissionIntent;
				mPermissionIntent = PendingIntent
						.getBroadcast(targetActivity.getApplicationContext(), 0,
								new Intent(ACTION_USB_PERMISSION), 0);
				IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
				// The receiver stays registered only until the permission result is known.
				targetActivity.getApplicationContext().registerReceiver(mUsbReceiver, filter);
				// True means permission is already held, so no broadcast will arrive and the
				// receiver is removed at once.
				if (DPFPDDUsbHost.DPFPDDUsbCheckAndRequestPermissions(
						targetActivity.getApplicationContext(), mPermissionIntent,
						mSelectedName)) {
					targetActivity.getApplicationContext().unregisterReceiver(mUsbReceiver);
					try {
						// A trial open in exclusive mode shows the device answers; it is closed
						// again so that getFp() can open it.
						m_reader.Open(Reader.Priority.EXCLUSIVE);
						m_reader.Close();
						isAcceptPermission = true;
					} catch (UareUException e1) {
						displayReaderNotFound();
						return false;
					}
				}
			} catch (UareUException e1) {
				displayReaderNotFound();
				return false;
			} catch (DPFPDDUsbException e) {
				// The receiver was registered above, so it is removed before returning on a USB
				// error.
				targetActivity.getApplicationContext().unregisterReceiver(mUsbReceiver);
				displayReaderNotFound();
				return false;
			}
		} else {
			displayReaderNotFound();
			return false;
		}
		return true;
	}

	/**
	 * 获取指纹信息
	 */
	public FingerPrint getFp() {
		// Returns null without permission, after closed(), or when any pass fails to add a
		// FingerPrint, since the pick below needs one entry per pass.
		if (!isAcceptPermission) {
			return null;
		}
		try {
			// Open, DPI lookup and engine creation share one try; a failure here is only logged
			// and capturing still goes on.
			m_reader.Open(Reader.Priority.EXCLUSIVE);
			m_DPI = Globals.GetFirstDPI(m_reader);
			m_engine = UareUGlobal.GetEngine();
		} catch (UareUException e2) {
			e2.printStackTrace();
		}
		mFPList.clear();
		for (int i = 1; i <= fingerprintTimes; i++) {
			if (isClose) {
				return null;
			}
			if (i != 1) {
				// With fingerprintTimes 3, pass 2 announces 2 more captures and pass 3 announces
				// 1.
				speakMsg = "您还要录入" + (fingerprintTimes - i + 1) + "次指纹。";
				Message msg = Message.obtain();
				msg.what = 0;
				msg.obj = speakMsg;
				mhandler.sendMessage(msg);
			}
			Reader.CaptureResult cap_result = null;
			try {
				// An exception here calls closed(), so isClose ends the loop at the next pass.
				cap_result = m_reader.Capture(Fid.Format.ANSI_381_2004,
						Globals.DefaultImageProcessing, m_DPI, -1);
			} catch (Exception e) {
				log("error during capture: " + e.toString());
				closed();
				cap_result = null;
			}
			// A null result or image skips this pass without adding to mFPList, which later makes
			// getFp() return null.
			if (cap_result != null && cap_result.image != null) {
				try {
					Bitmap bitmap_temp = Globals.GetBitmapFromRaw(cap_result.image.getViews()[0].getImageData(), cap_result.image.getViews()[0].getWidth(),
							cap_result.image.getViews()[0].getHeight());
					Fmd fmd = m_engine.CreateFmd(cap_result.image, Fmd.Format.ANSI_378_2004);
					FingerPrint fp = new FingerPrint();
					fp.setFpImg(bitmap_temp);
					fp.setFmd(fmd);
					fp.setQuality2(cap_result.quality);
					mFPList.add(fp);
				} catch (Exception e) {
					log("Engine error: " + e.toString());
				}
				log("qualityToString:" + cap_result.quality.name());
				if (mFPList.size() > 1) {
					int result;
					try {
						result = m_engine.Compare(mFPList.get(mFPList.size() - 1).getFmd(), 0, mFPList.get(mFPList.size() - 2).getFmd(), 0);
						// Lower scores mean closer matches here, so a value under the threshold
						// counts as the same finger; a mismatch only sends code 5 and capturing
						// goes on.
						if (result < Engine.PROBABILITY_ONE / 100000) {
							log("与上一次指纹相符");
						} else {
							Message msg = Message.obtain();
							msg.what = 5;
							mhandler.sendMessage(msg);
							Log.e(TAG, "指纹不相同！");
						}
					} catch (UareUException e) {
						e.printStackTrace();
					}
				}
					// Intermediate passes send the newest capture with code 1; the last pass sends
					// the success text with code 0.
					if (i != fingerprintTimes && !mFPList.isEmpty()) {
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = mFPList.get(mFPList.size() - 1);
						mhandler.sendMessage(msg);
					} else if (i == fingerprintTimes) {
						speakMsg = "指纹录入成功！";
						Message msg = Message.obtain();
						msg.what = 0;
						msg.obj = speakMsg;
						mhandler.sendMessage(msg);
					}
			}
		}

		FingerPrint retval = null;
        int i = 0;
        // Each pass overwrites retval, so only the final pair (entries fingerprintTimes-2 and
        // fingerprintTimes-1) decides: the one whose quality enum compares greater wins, and a tie
        // goes to the later one. A list shorter than fingerprintTimes returns null without sending
        // code 3.
        while (i < (fingerprintTimes - 1)) {
            if (mFPList.size() <= (i + 1)) {
                return null;
            }
            FingerPrint fmdMax = mFPList.get(i);
            retval = mFPList.get(i + 1);
            if (fmdMax.getQuality2().compareTo(retval.getQuality2()) > 0) {
                retval = fmdMax;
            }
            i++;
        }
        // With one capture the loop above does nothing; if that capture failed, mFPList is empty
        // and null is returned.
        if (fingerprintTimes == 1) {
            if (mFPList.isEmpty()) {
                return null;
            }
            retval = mFPList.get(0);
        }

		// Code 3 carries the chosen capture; with fingerprintTimes of 0 or below it carries null.
		Message msg = Message.obtain();
		msg.what = 3;
		msg.obj = retval;
		mhandler.sendMessage(msg);
		return retval;
	}
	
	/**
	 * CancelCapture comes first so a capture in progress is stopped before the device is closed;
	 * isClose is set only if both calls succeed.
	 */
	public void closed(){
		try {
			m_reader.CancelCapture();
			m_reader.Close();
			isClose = true;
		} catch (UareUException e) {
			e.printStackTrace();
		}  catch (Exception e) {

			e.printStackTrace();
		} 
	}

	public void displayReaderNotFound() {
		log("displayReaderNotFound!");
	}

	private void log(String msg) {
		Log.d(TAG, msg);
	}

	/**
	 * Handles the answer to the permission request made in init(). A grant counts only if the
	 * intent carries a device, and a denial clears the flag. The receiver unregisters itself after
	 * either answer.
	 */
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		// 权限管理
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_USB_PERMISSION.equals(action)) {
				synchronized (this) {
					UsbDevice device = (UsbDevice) intent
							.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					if (intent.getBooleanExtra(
							UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
						if (device != null) {
							log("获取权限成功");
							isAcceptPermission = true;
						}
					} else {
						log("获取权限失败");
						isAcceptPermission = false;
					}
				}
				targetActivity.getApplicationContext().unregisterReceiver(this);
			}
		}
	};
	public int getFingerprintTimes() {
		return fingerprintTimes;
	}

	public void setFingerprintTimes(int fingerprintTimes) {
		this.fingerprintTimes = fingerprintTimes;
	}
}
