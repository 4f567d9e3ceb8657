/*
 * Wraps one device certificate as the signer for PDF seals. The public-key algorithm decides the
 * pair of algorithms: SM2 with SM3, or RSA with SHA-1. The class signs digests through the
 * certificate and gives subject, issuer, validity and usage text for display. Login goes through
 * the certificate's container device: the showLoginDialog variants may check the validity period
 * and may log out first. They then pass the Android context to the device provider and log in with
 * a dialog or a given password. Some accessors return null or a fixed failure text for the empty
 * instance; the others need a certificate.
 */
package com.quasadex.pdf.seal.global;

import android.content.Context;
import android.util.Log;

import com.tellafen.crypto.Cert;
import com.tellafen.crypto.DN;
import com.tellafen.crypto.exception.CertException;
import com.tellafen.crypto.exception.ConnectionException;
import com.tellafen.crypto.exception.DeviceException;
import com.tellafen.crypto.exception.LoginException;
import com.tellafen.crypto.exception.SetPasswordException;
import com.tellafen.pki.CertDateVerifyException;
import com.tellafen.pki.CertParse;
import com.quasadex.pdf.seal.IPDFCert;
import com.quasadex.pdf.seal.PDFException;
import com.quasadex.pdf.seal.util.CertLoginDialog;
import com.quasadex.pdf.seal.util.FLog;
import com.quasadex.seseal.IDoSign;

import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org2.bouncycastle.util.encoders.Base64;

/**
 * 自定义的PDF证书对象
 */
public class PDFCert implements IDoSign, IPDFCert {

	/**
	 * Text that display getters return in place of a value when no certificate is held.
	 */
	private static final String PARSE_FAILED = "无法识别的证书";
	/**
	 * Stays -1 for the empty instance and for certificates wrapped by PDFSeal.getBindingCert.
	 */
	private int mCertID = -1;
	private Cert mSignCert = null;
	/**
	 * Seals added through addSealToList; getSealList hands out this same list, so changes made by
	 * callers show here.
	 */
	private List<PDFSeal> mSealList = new ArrayList<PDFSeal>();
	/**
	 * 初始化一个空的PDF证书
	 */
	public PDFCert(){
		mSignCert = null;
		mCertID = -1;
	}
	
	/**
	 * 初始化一个可用的PDF证书
	 */
	public PDFCert( Cert defaultSign, int certID ){
		mSignCert = defaultSign;
		mCertID = certID;
	}
	
	public int getCertID(){
		return mCertID;
	}
	
	/**
	 * Signs with whatever getSignAlgorithm picks, so the digest passed in should come from
	 * getDigestAlgorithm for the pair to match.
	 */
	@Override
	public byte[] sign(byte[] digestValue) throws Exception{
		return mSignCert.sign( getSignAlgorithm(), digestValue );
	}

	public List<PDFSeal> getSealList(){
		return mSealList;
	}
	
	public void addSealToList(PDFSeal seal){
		mSealList.add(seal);
	}
	
	/**
	 * Returns null both when no certificate is held and when the library cannot encode it, with
	 * the error only printed, so callers cannot tell the two cases apart.
	 */
	@Override
	public String getCertBase64(){
		if( null == mSignCert ){
			return null;
		}
		try {
			return mSignCert.getCertB64();
		} catch (CertException e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * 获取签名算法
	 */
	@Override
	public String getSignAlgorithm(){
		
		// Only the public key's algorithm name decides: "EC" in any letter case gives SM3WithSM2,
		// and every other name, such as "RSA", gives SHA1WithRSA.
		if( null == mSignCert ){
			return null;
		}
		
		//EC公钥使用国密算法, 否则按RSA处理
		if(mSignCert.getX509Certificate().getPublicKey().getAlgorithm().equalsIgnoreCase("EC")){
			
			return "SM3WithSM2";
		}else{
			
			return "SHA1WithRSA";
		}
	}
	
	/**
	 * 获取摘要算法
	 */
	public String getDigestAlgorithm(){
		
		// Mirrors getSignAlgorithm with the test inverted, so the two always agree: SHA1 for
		// non-EC keys, SM3 for EC keys.
		if( null == mSignCert ){
			return null;
		}

		if( !mSignCert.getX509Certificate().getPublicKey().getAlgorithm().equalsIgnoreCase("EC") ){
		
			return "SHA1";
		}else{
			
			return "SM3";
		}
	}
	/**
	 * 获取证书对象
	 */
	public Cert getSignCert(){
		return mSignCert;
	}
	
	@Override
	public String getSerialNumber() {
		return mSignCert.getSerialNumber().toString();
	}
	
	@Override
	public String getCertCommonName(){
		// Takes the first CN value of the subject name.
		if( null == mSignCert ){
			return PARSE_FAILED;
		}
		
		return mSignCert.getSubjectDN().getItem("CN", 0);

	}
	@Override
	public String getCertGivenName(){
		if( null == mSignCert ){
			return PARSE_FAILED;
		}
		return mSignCert.getSubjectDN().getItem("GIVENNAME", 0);
	}
	
	@Override
	public DN getSubjectDN(){
		if( null == mSignCert ){
			return null;
		}
		return mSignCert.getSubjectDN();
	}

	@Override
	public DN getIssuerDN(){
		if( null == mSignCert ){
			return null;
		}
		return mSignCert.getIssuerDN();
	}
	
	@Override
	public String  getSignAlgName(){
		
		X509Certificate  certInstance = mSignCert.getX509Certificate();
		return certInstance.getSigAlgName();
	}
	
	/**
	 * The checks run in a fixed order: time-stamping ranks above signing, and signing above
	 * encryption, so a certificate with several uses reports only the first match.
	 */
	@Override
	public String getUsageDescription(){

		X509Certificate  certInstance = mSignCert.getX509Certificate();
		
		//判断时间戳
		try {
			// A null usage list or a parse error is caught and printed, and the method falls
			// through to the sign and encrypt checks.
			List<String> extendUsage = certInstance.getExtendedKeyUsage();
			for( String xitem : extendUsage ){
			
				// The standard X.509 extended key usage OID for time stamping.
				if( xitem.equals("1.3.6.1.5.5.7.3.8")){
					return "时间戳验证";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//判断是不是签名证书或加密证书
		if( mSignCert.isSignCert() ){
			return "签名证书";
		}
		
		if( mSignCert.isEncryptCert() ){
			return "加密证书";
		}
		
		return "未知用途";
	}

	/**
	 * The password belongs to the device that holds the key, not to the certificate. Every failure
	 * becomes PDFException code 1, with the device's detail message for password and device
	 * errors.
	 */
	@Override
	public void setPassword(String oldPassword, String newPassword) throws PDFException {
		try {
			mSignCert.getContainer().getDevice().setPassword(oldPassword, newPassword);
		} catch (SetPasswordException e) {
			throw new PDFException(1, e.getDetailMessage() );
		} catch (DeviceException e) {
			throw new PDFException(1, e.getDetailMessage() );
		} catch (Exception e) {
			throw new PDFException(1, e.getMessage() );
		}
	}

	@Override
	public String getValidDateSimply() {
		if( null == mSignCert ){
			return PARSE_FAILED;
		}
		

		Date beginDate = mSignCert.getNotBefore();
		Date endDate = mSignCert.getNotAfter();
		
		return  new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA ).format( beginDate ) + " 至 " + new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA ).format( endDate );
	}

	@Override
	public String getValidDateBegin(String format) {
		// A null format falls back to yyyy-MM-dd; any other string is used as a SimpleDateFormat
		// pattern, so an invalid one throws IllegalArgumentException.
		String datePattern = "yyyy-MM-dd";
		if( format != null ){
			datePattern = format;
		}
		
		Date beginDate = mSignCert.getNotBefore();	
		return  new SimpleDateFormat( datePattern, Locale.CHINA ).format( beginDate );
	}

	@Override
	public String getValidDateEnd(String format) {
		String datePattern = "yyyy-MM-dd";
		if( format != null ){
			datePattern = format;
		}
		Date endDate = mSignCert.getNotAfter();
		return  new SimpleDateFormat(datePattern, Locale.CHINA ).format( endDate );
	}
	
	/**
	 * strDialogTitle为空串时弹出登录对话框, 否则直接用strDialogMsg作为口令登录
	 */
	public boolean showLoginDialog( Context parCtx, String detailPrompt, boolean logoutIfLogined, boolean chkStartDate, String strDialogTitle,String strDialogMsg) throws PDFException{
		
		try {
			
			// Holds the validity-check message; an expired or not-yet-valid certificate does not
			// stop login here, because the message only goes to the dialog and is dropped on the
			// password path.
			String errMsg = null;
			if( chkStartDate ){
				try {
					CertParse cert_parse = new CertParse(new com.tellafen.pki.Cert(Base64.decode( getCertBase64())), "BC2");
					cert_parse.checkValidity(new Date());
				} catch (CertDateVerifyException e) {
					errMsg = e.getMessage();
				}
			}
			 
			// Logging out first forces a fresh password entry; without it an existing session is
			// reused and no prompt appears.
			if (true == getSignCert().getContainer().getDevice().isLogined() && true == logoutIfLogined ) {
				getSignCert().getContainer().getDevice().logout();
			}

			if (false == getSignCert().getContainer().getDevice().isLogined()) {
				getSignCert().getContainer().getDevice().getProvider().setContext( parCtx );
				// An empty title shows CertLoginDialog; any other title logs in directly with
				// strDialogMsg as the password, and a null title ends in the generic code 1 error.
				if(strDialogTitle.equals(""))
					getSignCert().getContainer().getDevice().login(new CertLoginDialog( parCtx, detailPrompt, getCertCommonName(), errMsg ));
				else
					getSignCert().getContainer().getDevice().login( strDialogMsg );
			}
			
			return true;
		} catch (LoginException e) {
			FLog.e("证书登录验证失败: %s", e.getDetailMessage() );
			throw new PDFException( 5, e.getDetailMessage() );
		} catch (Exception e) {
			FLog.e("证书验证异常: %s", e.getMessage() );
			throw new PDFException( 1, "证书有效性验证失败" );		
		}
		
	}
	
	/**
	 * Same flow as the six-argument version, but it always prompts with the dialog.
	 */
	@Override
	public boolean showLoginDialog( Context parCtx, String detailPrompt, boolean logoutIfLogined, boolean chkStartDate) throws PDFException{
		
		try {
			
			String errMsg = null;
			if( chkStartDate ){
				try {
					Log.e("test~~~~~~~~~~","111111");
					CertParse cert_parse = new CertParse(new com.tellafen.pki.Cert(Base64.decode( getCertBase64())), "BC2");
					Log.e("test~~~~~~~~~~",""+cert_parse);
					cert_parse.checkValidity(new Date());
				} catch (CertDateVerifyException e) {
					errMsg = e.getMessage();
				}
			}
			boolean nowLogin = getSignCert().getContainer().getDevice().isLogined();
			Log.e("test~~~~~~~~~~",""+nowLogin);
			 
			if (true == nowLogin && true == logoutIfLogined ) {
				getSignCert().getContainer().getDevice().logout();
			}

			if (false == getSignCert().getContainer().getDevice().isLogined()) {
				Log.e("log111111111111111","context");
				getSignCert().getContainer().getDevice().getProvider().setContext( parCtx );
				getSignCert().getContainer().getDevice().login(new CertLoginDialog( parCtx, detailPrompt, getCertCommonName(), errMsg ));
			}
			
			return true;
		} catch (LoginException e) {
			FLog.e("证书登录验证失败: %s", e.getDetailMessage() );
			throw new PDFException( 5, e.getDetailMessage() );
		} catch (Exception e) {
			FLog.e("证书验证异常: %s", e.getMessage() );
			throw new PDFException( 1, "证书有效性验证失败" );		
		}
		
	}
	
	/**
	 * 未登录时弹出登录对话框并返回输入的口令, 已登录时返回"0"
	 */
	public String showLoginDialogForPublic( Context parCtx, String detailPrompt, boolean logoutIfLogined, boolean chkStartDate) throws Exception{
		
		Log.e("cccc11111", "public.....");
		// Unlike the other login methods, a failed validity check ends the call by rethrowing
		// CertDateVerifyException, and exceptions other than login and date errors pass up
		// unchanged.
		try {
			if( chkStartDate ){
				CertParse cert_parse = new CertParse(new com.tellafen.pki.Cert(Base64.decode( getCertBase64())), "BC2");
				cert_parse.checkValidity(new Date());
			}

			if (false == getSignCert().getContainer().getDevice().isLogined()) {
				getSignCert().getContainer().getDevice().getProvider().setContext( parCtx );
				CertLoginDialog certdialog = new  CertLoginDialog( parCtx, detailPrompt, getCertCommonName(), null );
				getSignCert().getContainer().getDevice().login(certdialog);
				// Read after login returns, so it is the text the user last typed in the dialog.
				return certdialog.mPasswd.getText().toString();
			}
			
			return "0";
		} catch (LoginException e) {
			FLog.e("证书登录验证失败: %s", e.getDetailMessage() );
			throw new PDFException( 5, e.getDetailMessage() );
		} catch (CertDateVerifyException e) {
			FLog.e("证书验证异常: %s", e.getMessage() );
			throw e;
		}
		
	}
	@Override
	public boolean isLogin() {
		return getSignCert().getContainer().getDevice().isLogined();
	}

	/**
	 * Unlike the dialog methods, a login failure here gives code 1, not 5, with message and detail
	 * joined.
	 */
	@Override
	public void login(String password) throws PDFException {

		try {
			getSignCert().getContainer().getDevice().login( password );
		} catch (LoginException e) {
			throw new PDFException( 1, e.getMessageAndDetail());
		} catch (ConnectionException e) {
			e.printStackTrace();
			throw new PDFException( 1, e.getMessage() );
		}
	}

	@Override
	public void logout() {
		getSignCert().getContainer().getDevice().logout();
	}

	/**
	 * A null password gives an empty title and so the dialog; otherwise detailPrompt becomes the
	 * title and the password is used directly. If detailPrompt is itself empty, the dialog is
	 * still shown.
	 */
	@Override
	public boolean showLoginDialog(Context parCtx, String detailPrompt, boolean logoutIfLogined, boolean chkStartDate, boolean isSHH, String password) throws PDFException {
		return showLoginDialog(parCtx, detailPrompt, logoutIfLogined, chkStartDate, password == null ? "" : detailPrompt, password);
	}
}
