/*
 * Adapts a parsed seal to the IPDFSeal interface and turns its fields into display text: common
 * names from DNs, dates as yyyy-MM-dd, type and edition as fixed labels, picture bytes from
 * Base64. getBindingCert returns the certificate given at construction. Without one, it searches
 * the device's signing certificates for one whose subject item matches the seal's binding name and
 * value. The no-argument constructor leaves no parser, so every getter returns the failure text or
 * null and getBindingCert throws.
 */
package com.quasadex.pdf.seal.global;

import com.tellafen.crypto.Cert;
import com.tellafen.crypto.ProviderManager;
import com.tellafen.crypto.exception.CryptoException;
import com.tellafen.crypto.exception.DeviceException;
import com.quasadex.pdf.seal.IPDFCert;
import com.quasadex.pdf.seal.IPDFSeal;
import com.quasadex.pdf.seal.PDFApplication;
import com.quasadex.pdf.seal.PDFException;
import com.quasadex.pdf.seal.util.FLog;
import com.quasadex.seseal.DN;
import com.quasadex.seseal.ISealParser;
import com.quasadex.seseal.SealInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org3.bouncycastle.util.encoders.Base64;

/**
 * 自定义的PDF印章对象
 */
public class PDFSeal extends SealInfo implements IPDFSeal {

	private static final String PARSE_FAILED = "无法解析印章";
	private ISealParser mParser = null;
	private PDFCert mCert = null;
	/**
	 * Copied from the parser at construction; stays 0 for the empty instance.
	 */
	private int mFormatType = 0;
	
	public PDFSeal(){
		mParser = null;
		mCert = null;
	}
	
	public PDFSeal( ISealParser parser, PDFCert cert ){
		super(parser);
		mParser = parser;
		mCert = cert;
		mFormatType = parser.getSealFormatType();
	}
	
	@Override
	public int getFormatType(){
		return mFormatType;
	}
	
	@Override
	public IPDFCert getBindingCert() throws PDFException{
		
		if( mParser == null ){
			throw new PDFException( 1, "印章解析错误, 无法获取证书" );
		}
		
		if( mCert != null ){
			return mCert;
		}
		
		// The binding name is a subject attribute tag; the first certificate in device order whose
		// first value for that tag equals the binding value wins.
		String dntag = this.getCertBindingName();
		String dnvalue = this.getCertBindingValue();
		
		Cert storeCert = null;
		try {
			
			ProviderManager certs = PDFApplication.getCertProviderManager();		
			int count = certs.getSignCertCount();
			if( count == 0 ){
				FLog.e("该设备未安装证书" );
				throw new PDFException( 1, "本设备还未安装任何证书, 请安装证书后重试" );
			}
			
			for( int i = 0; i < count; i++ ){
				Cert signCert = certs.getSignCert( i );
				String sValue = signCert.getSubjectItem(dntag, 0);
				if( sValue.equals( dnvalue ) ){
					storeCert = signCert;
					break;
				}
			}
			
		}catch (DeviceException e) {
			e.printStackTrace();
			FLog.e("获取证书设备发生异常: %s", e.getMessage() );
			throw new PDFException( 1, "证书设备异常" + e.getMessage() );
		} catch (CryptoException e) {
			e.printStackTrace();
			FLog.e("获取证书发生异常: %s", e.getMessage() );
			throw new PDFException( 1, "证书Crypto异常" + e.getMessage() );
		} catch (PDFException e) {
			e.printStackTrace();
			throw e;
		} catch(Exception e){
			e.printStackTrace();
			FLog.e("获取证书异常: %s", e.getMessage() );
			throw new PDFException( 1, "证书未知异常" + e.getMessage() );
		}
		
		if( null == storeCert ){
			FLog.e("本设备未找到该印章绑定的证书" );
			throw new PDFException( 1, "本设备未找到该印章绑定的证书" );
		}
		
		// The found certificate is wrapped fresh with ID -1 and not stored in mCert, so each call
		// repeats the search.
		return new PDFCert( storeCert, -1 );
	}
	@Override
	public String getName() {
		if( mParser == null ){
			return PARSE_FAILED;
		}
		return getSealName();
	}

	@Override
	public String getSerialNumber() {
		if( mParser == null ){
			return PARSE_FAILED;
		}
		return getSealSerialNumber() ;
	}

	@Override
	public String getHolder() {
		if( mParser == null ){
			return PARSE_FAILED;
		}
		return getSealHolder();
	}

	@Override
	public String getUser() {
		if( mParser == null ){
			return PARSE_FAILED;
		}
		return new DN( getSealUser() ).getCN() ; 
	}

	@Override
	public String getIssuerName() {
		if( mParser == null ){
			return PARSE_FAILED;
		}
		return new DN( getSealIssuer() ).getCN() ;
	}

	@Override
	public String getIssueDate() {
		if( mParser == null ){
			return PARSE_FAILED;
		}
		Date issueDate = getIssuerTime();
		if( null != issueDate ){
			return  new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA ).format(issueDate);
		}		
		return "未指定";
	}

	@Override
	public String getValidDateSimply() {
		if( mParser == null ){
			return PARSE_FAILED;
		}

		Date beginDate = getBeginDate();
		Date endDate = getEndDate();
		// A missing start or end date makes the seal report as long-term valid.
		if( beginDate == null || endDate == null ){
			return "长期有效";
		}
		return  new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA ).format(beginDate) + " 至 " + new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA ).format(endDate);		
	}

	@Override
	public Date getValidDataBegin() {
		if( mParser == null ){
			return null;
		}
		return getBeginDate();
	}

	@Override
	public Date getValidDataEnd() {
		if( mParser == null ){
			return null;
		}
		return getEndDate();
	}

	@Override
	public byte[] getPictureData() {
		if( mParser == null ){
			return null;
		}
		
		// The picture field holds Base64 text, decoded here into the raw picture bytes.
		return Base64.decode( getPicture().getBytes() );
	}

	@Override
	public String getType() {
		if( mParser == null ){
			return PARSE_FAILED;
		}
		
		// Any nonzero seal type counts as a unit seal; only 0 is personal.
		if( getSealType() != 0 ){
			return "单位章";
		}		
		return "个人章";
	}

	@Override
	public String getEdition() {
		if( mParser == null ){
			return PARSE_FAILED;
		}
		
		// Only version 1 is the standalone edition; every other value, including 0, is the network
		// edition.
		if( 1 != getSealVersion() ){
			return "网络版";
		}

		return "单机版";
	}

	
}
