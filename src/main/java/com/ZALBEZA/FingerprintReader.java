/*
 * Drives a fingerprint sensor through the native LAPI bridge. The constructor picks the device
 * type and loads its library, initialize opens the device and keeps its handle in m_hDevice, and
 * the capture, quality, template and compare methods then pass that handle or their buffers on to
 * LAPI. Device type 7 is routed to the Std native calls and the one-argument OpenDevice, and every
 * other type to the width-and-height calls and the three-argument OpenDevice. close2 releases the
 * handle again.
 */
package com.ZALBEZA;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class FingerprintReader
{
	private static int MODE_STD = 7;
	private static int MODE_RAW = 8;
	private static int MODE_PNG = 12;

	private static int QUALITY_LIMIT_D = 100;

	private static int ERROR_NONE = 268435440; // 0x0FFFFFF0
	private static int ERROR_CODE_B = 268435441;
	private static int ERROR_CODE_C = 268435442;
	private static int ERROR_CODE_D = 268435444;
	private static int ERROR_CODE_E = 268435445;
	private static int ERROR_CODE_F = 268435447;
	private static int ERROR_CODE_G = 268435448;
	private static int ERROR_CODE_H = 268435449;
	private static int ERROR_CODE_I = 268435216;
	private static int ERROR_CODE_J = 268435217;

	private static int ERROR_CODE_K = 16776978;
	private static int ERROR_CODE_L = 16776980;
	private static int ERROR_CODE_M = 16776981;
	private static int ERROR_CODE_N = 16776984;
	
	private static int ERROR_CODE_O = 16776993;

	private static int ERROR_CODE_P = 16776995;
	private static int ERROR_CODE_Q = 16776996;
	private static int ERROR_CODE_R = 16776997;
	private static int ERROR_CODE_S = 16776998;
	
	private static int ERROR_CODE_T = 16777001;
		
	private static int STATE_1 = 1;
	private static int STATE_2 = 2;
	private static int STATE_3 = 3;
	private static int STATE_4 = 4;
	private static int STATE_5 = 5;
	private static int STATE_6 = 6;

	/**
	 * Created only when the three-argument constructor gets a non-null activity, otherwise null,
	 * so initialize and every method calling through it would then throw NullPointerException.
	 */
	private LAPI lapi;
	
	
	/**
	 * Chooses both the native library and the call variant, with 7 meaning the Std path; it stays
	 * 0 when no activity is given.
	 */
	private int deviceType = 0;
	
	public FingerprintReader() {
		super();
	}

	/**
	 * The handle starts at -1, the value close2 treats as not open, and the buffer holds 256 × 360
	 * = 92160 bytes to match LAPI's fixed image size.
	 */
	public FingerprintReader(Activity activity, Handler handler, int deviceType) {
		super();
		this.initProcess = 0;
		m_hDevice = -1;		
	
		imageBuffer = new byte[256 * 360];
		this.deviceType = 0;
		
		if (activity == null) {
			return;
		}

		lapi = new LAPI(deviceType);
		
		this.deviceType = deviceType;
	}
	
	/**
	 * Returns true only when the handle counts as opened, meaning greater than 0 or less than -4,
	 * so 0 and -1 to -4 return false. Any exception in the shell step is swallowed and the native
	 * calls still run.
	 */
	public final boolean initialize() {	
		Process process = null;
		DataOutputStream os = null;
		DataInputStream error = null;
		
		// Make the device nodes accessible through a root shell
		try 
		{						
				process = Runtime.getRuntime().exec( "/system/xbin/su" );
				
				os = new DataOutputStream( process.getOutputStream() );
				error = new DataInputStream( process.getInputStream() );
				
				os.writeBytes( "/system/bin/chmod -R 777 /dev \n");
				os.writeBytes( " exit \n" );
				os.flush();
				process.waitFor();	
					
						
		} 		
		catch(Exception ignore) 
		{			
			
		} 
		finally
		{
			try { if( os != null ) { os.close(); } } catch (Exception ignore) { }
			try { if( error != null ) { error.close(); } } catch (Exception ignore) { }
			try { if( process != null ) { process.destroy(); } } catch (Exception ignore) { }        				
		}
		
		String szVersion = lapi.GetVersion();
		Log.e("Initialize", " GetVersion  " + szVersion);

		Log.e("Initialize", " m_fdUSB  " + 0);
			
		// Type 7 opens with the single index 0, and other types use the three-argument overload
		// with the fixed values 1155, 22304 and 0.
		if( deviceType == 7 )
		{
			m_hDevice = lapi.OpenDevice(0);
		}
		else
		{
			m_hDevice = lapi.OpenDevice(1155, 22304, 0);
		}
		Log.e("Initialize", " m_hDevice ---> " + m_hDevice );
		// For example, a handle of 5 or -7 passes, -2 returns false in its own branch, and 0 or -4
		// reach the final else and also return false.
		if ( m_hDevice > 0 || m_hDevice < -4 )
		{
            if (deviceType != 7)
            {

                // For non-7 devices the ID read from the open device names an empty file created
                // under /mnt/sdcard/Android. A failure to create it is ignored and initialize
                // still returns true.
                String usbDID = lapi.GetRegisterID(m_hDevice);

                Log.e("Environment.MEDIA_MOUNTED", " " + Environment.MEDIA_MOUNTED + "");
                Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
                File logfile = new File("/mnt/sdcard/");
                File SNDir = new File(logfile, "Android");

                SNDir = new File(SNDir, usbDID);
                try {
                    new FileOutputStream(SNDir).close();
                } catch (Exception ex) {
                }


                String strSN = String.format("%s", usbDID);

                Log.e("Initialize", " usbId ---> " + strSN);
            }
		}
		else if (m_hDevice == -1)
        {
            return false;
        } 
		else if (m_hDevice == -2)
		{
			return false;
		}
		else if (m_hDevice == -3)
		{
			return false;
		}
		else 
		{
			return false;
		}			
		
		return true;
	}
	
	/**
	 * Skips CloseDevice only while the handle is still the constructor's -1. A failed initialize
	 * leaves its negative code here, and that code is then passed to CloseDevice. The handle is
	 * not reset, so a second call closes it again.
	 */
	public final void close2() {
		if (m_hDevice != -1) {
			Log.e("Finalize", " m_hDevice ---> " + m_hDevice);
			lapi.CloseDevice(m_hDevice);
		}
		Log.e("Finalize", " m_fdUSB ---> " + 0);

		initProcess = 0;
	}
	
	/**
	 * Fills the caller's buffer from the open device and returns the native status unchanged, so
	 * initialize must have succeeded first.
	 */
	public final int getImage(byte[] m_cImage) {	
		
		return lapi.GetImage(m_hDevice, m_cImage);
	}
	
	private int initProcess;		
	
	private Handler mFrfp_handler;
	private int lastStatus;
	private int errCnt;	
	private int comCnt;		
	
	private int hdcSrcLen;
	private int iFrameCount;
	
	private long m_hDevice;
	
	/**
	 * captureImage returns this array itself, so each capture overwrites bytes that an earlier
	 * caller may still hold.
	 */
	private byte[] imageBuffer;
	
	private byte[] captureImage()
	{
		byte[] outImageBuf = imageBuffer;

		int iStatus = lapi.GetImage(m_hDevice, outImageBuf);		

		return outImageBuf;
	}
	
	
	private int IsPressFinger(byte[] image) {
		return lapi.IsPressFinger(image);
	}
	
	/**
	 * Type 7 ignores width and height and uses the Std quality call, while other types pass the
	 * dimensions through.
	 */
	public final int GetImageQuality(byte[] buffer, int imageWidth, int imageHeight)
	{
		int[] result = new int[1];
		if(deviceType == 7)
			result[0] = lapi.GetImageStdQuality(buffer);
		else
			result[0] = lapi.GetImageQuality(buffer, imageWidth, imageHeight);

		return result[0];
	}
	
	private int IsPressFinger(byte[] image, int width, int height, int force) {
		return lapi.IsPressFinger(image, width, height, force);
	}

	/**
	 * Writes into lastTemplate and returns the native result. Because CompareTemplates switches on
	 * the same deviceType, templates are built and compared by matching native calls.
	 */
	public final int CreateTemplate(byte[] imageBuffer, int width, int height, byte[] lastTemplate) {
		if(deviceType == 7)
			return lapi.CreateStdTemplate(imageBuffer, lastTemplate);
		else
			return lapi.CreateTemplate(imageBuffer, width, height, lastTemplate);
	}
	
	public final float CompareTemplates(byte[] templateA, byte[] templateB) {
		float confidenceLevel = 0;
		if(deviceType == 7)
			confidenceLevel = lapi.CompareStdTemplates(templateA, templateB);
		else
			confidenceLevel = lapi.CompareTemplates(templateA, templateB);
		
		return confidenceLevel;
	}

	private int getImageWidth()
	{
		return LAPI.getImageWidth();
	}
	
	private int getImageHeight()
	{
		return LAPI.getImageHeight();
	}
	
	/**
	 * An existing file of that name is truncated by FileOutputStream, and any error is ignored.
	 */
	private void createMarkerFile(final String SN)
	{		
		Log.e("Environment.MEDIA_MOUNTED", " " + Environment.MEDIA_MOUNTED + "");
		Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		File logfile = new File("/mnt/sdcard/");
		File SNDir = new File(logfile, "Android");

		SNDir = new File(SNDir, SN);
		try {
			new FileOutputStream(SNDir).close();			
		} catch (Exception ex) {
		}
	}
	
	private static String getSDPath(){ 
		Log.e("Environment.MEDIA_MOUNTED", " " + Environment.MEDIA_MOUNTED + "");
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return "/mnt/sdcard/";
		}
		else
		{
			return "/mnt/sdcard/";
		}
	}

}
