/*
 * Manages signing certificates and electronic seals held by a crypto provider, builds seal
 * signatures over a text source, verifies them and draws the result into a layout. The constructor
 * initializes the shared provider manager. loadCerts and loadSeals then fill the lists that
 * signing, login and password methods search by serial number, so one of them must run before
 * those methods. showSeals picks a seal parser, stores the source and target layout in fields, and
 * submits background tasks: sealValidTask checks the seal's status on the server, then addSealTask
 * calls addSeal and draws and saves the output. reset empties the parser and certificate lists and
 * re-lists the provider's contents.
 */
package com.quasadex.seal.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tellafen.crypto.Cert;
import com.tellafen.crypto.ProviderManager;
import com.tellafen.crypto.config.CryptoConfigFactory;
import com.tellafen.crypto.exception.CertDetachedContainerException;
import com.tellafen.crypto.exception.CertException;
import com.tellafen.crypto.exception.ConnectionException;
import com.tellafen.crypto.exception.CryptoException;
import com.tellafen.crypto.exception.DeviceException;
import com.tellafen.crypto.exception.LoginException;
import com.tellafen.crypto.exception.SetPasswordException;
import com.tellafen.crypto.exception.SignException;
import com.tellafen.crypto.imp.DigestImp;
import com.quasadex.base.ConfigManager;
import com.quasadex.base.SealManager;
import com.quasadex.base.server.HttpException;
import com.quasadex.base.server.ResponseDataException;
import com.quasadex.base.server.ServerResponseException;
import com.quasadex.seal.app.adapt.SealListAdapter;
import com.quasadex.seal.app.bean.CertBean;
import com.quasadex.seal.app.bean.PicBean;
import com.quasadex.seal.app.bean.SealBean;
import com.quasadex.seal.app.bean.SignResult;
import com.quasadex.seal.app.config.GetServerTime;
import com.quasadex.seal.app.config.TimeShowUtil;
import com.quasadex.seal.app.interfaces.HSealImage;
import com.quasadex.seal.app.interfaces.HostInfo;
import com.quasadex.seal.app.interfaces.SealCert;
import com.quasadex.seal.app.interfaces.SealImage;
import com.quasadex.seal.app.task.Task;
import com.quasadex.seal.app.task.TaskManager;
import com.quasadex.seseal.Config;
import com.quasadex.seseal.DN;
import com.quasadex.seseal.ISESignatureUtil;
import com.quasadex.seseal.ISealParser;
import com.quasadex.seseal.SESigntureUtilFactory;
import com.quasadex.seseal.Signature;
import com.quasadex.seseal.verify.cert.HSCertParse;
import com.quasadex.seseal.verify.result.Result;
import com.quasadex.seseal.verify.result.ResultDetail;
import com.quasadex.seseal.verify.signature.SignatureVerifyFactory;
import com.quasadex.tsp.TSGenerator;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UnknownFormatConversionException;

public class SealFactory {
	/**
	 * Installs seals, finds the seal parsers bound to a certificate, and queries a seal's status
	 * on the seal server.
	 */
	private SealManager sealManager=null;
	/**
	 * Source of all certificates read here; it stays null if ProviderManager.Factory.getInstance
	 * throws in the constructor.
	 */
	private ProviderManager providerManager=null;
	/**
	 * Read once from local config and passed to the edition-2 verifier in verifySignature and
	 * verifySignatureDetail.
	 */
	private String netServerUrl=null;
	/**
	 * loadSeals appends each parser in the same step that adds its SealBean to seallists, and only
	 * reset empties this list.
	 */
	private List<ISealParser> sealparsers=null;
	/**
	 * Signing certificates wrapped as SealCert, rebuilt by loadSeals or loadCerts; ChangePassword,
	 * Login, Sign, SignSeal and addSeal find entries here by serial number.
	 */
	private List<SealCert> sealCerts=null;

	private List<CertBean> certlists=null;
	private List<SealBean> seallists=null;
	
	private SignResult result=null;
	private Context context=null;
	private ViewGroup targetLayout;
	private ConfigManager configManager=null;
	/**
	 * Parser picked in showSeals and read later by sealValidTask and addSealTask, so it must be
	 * set before either task is submitted.
	 */
	private ISealParser sealChoosen=null;
	
	/**
	 * Status code written by sealValidTask in the background and read in its onSuccess; only the
	 * value 1 goes on to signing.
	 */
	private int sealValidCode = 0;
	/**
	 * Text to sign, stored by showSeals for the tasks, which take no arguments.
	 */
	private String source=null;
	/**
	 * Written only by confrimSealTask; until then it holds 0, and addSealTask draws and saves that
	 * value.
	 */
	private int checkedResult;
	/**
	 * Either a base64 signature or one of addSeal's status codes, shared between addSealTask and
	 * confrimSealTask.
	 */
	private String signedResult;
	
	
	public SealFactory(Context context) {
		this.context=context;
		this.sealManager=new SealManager(context);
		this.configManager=new ConfigManager(context);
		this.sealCerts=new ArrayList<SealCert>();
		this.sealparsers=new ArrayList<ISealParser>();
		this.certlists  =new ArrayList<CertBean>();
		this.seallists  =new ArrayList<SealBean>();
		// Config.mContext is static, so the most recently built SealFactory sets the context every
		// seseal class sees.
		Config.mContext=context;
		this.netServerUrl=this.sealManager.getConfig().getLocalKeyValue("android.seal.net.server.url");
		try {
			// The provider manager comes from a factory, and providers are added and initialized
			// only when it is not yet inited, so a second SealFactory does not add the providers
			// from crypto.xml again.
			this.providerManager = ProviderManager.Factory.getInstance(context);        
	        if(!this.providerManager.isInited()){
	        this.providerManager.addProviders(CryptoConfigFactory.getInstance(context).create(context,context.getAssets().open("crypto.xml")).createProviders());
	        this.providerManager.initialize();
	        }   
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void installSeal(String key) throws HttpException,
			CryptoException, ResponseDataException, ServerResponseException,
			IOException {
		// reset runs after installation so the cached parser and certificate lists are dropped;
		// callers must call loadSeals again to see the new seal.
		this.sealManager.installSeal(key);
		this.reset();
	}
	

	public List<SealBean> loadSeals() throws CryptoException {
			// sealCerts and seallists are cleared and rebuilt here, but sealparsers is only
			// appended to.
			this.getSealCerts().clear();
			this.getSeallists().clear();
			int certCount = this.providerManager.getCertCount();
			List<Cert> certs=this.providerManager.getCerts();
			if (certs != null) {
				// The loop bound is getCertCount, not certs.size(), so the count must not exceed
				// the list's length.
				for(int i=0;i<certCount;i++) {
					Cert cert=certs.get(i);
					// Only signing certificates are kept. For example, three certificates of which
					// two sign give two SealCert entries.
					if(cert.isSignCert()){
						this.sealCerts.add(new SealCert(cert));
					}
				}
			}
			for (SealCert sealcert : this.sealCerts) {
				Cert cert = sealcert.getCert();				
				List<ISealParser> parsers=null;
				try {
					// A failed lookup is printed and that certificate is treated as having no
					// seals, so one bad certificate does not stop the rest.
					parsers=this.sealManager.getSealParserListByCert(cert);					
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(parsers!=null){ //允许一张证书有多张签章
					for(ISealParser  sealparser:parsers){
						SealBean sealbean=new SealBean();
						// The certificate serial stored on each bean is what SignSeal later uses
						// to find the matching SealCert.
						sealbean.setCertSn(cert.getSerialNumber().toString());
						sealbean.setSealName(sealparser.getSealName());
						sealbean.setSealSn(sealparser.getSerialNumber());
						this.seallists.add(sealbean);
						this.sealparsers.add(sealparser);
					}
				}	
			}
			return seallists;			
	}
	
	public void getInstallCode(String cert) throws HttpException,
			ResponseDataException, ServerResponseException, IOException {
		this.sealManager.getInstallCode(cert);
	}

	public String getInstallCodeByCert(String sn, String pin)throws Exception {
		Cert chooseCert=null;

		// The loop has no break, so if several certificates share the serial the last one wins.
		for(Cert cert:this.providerManager.getCerts()) {
			if(cert.getSerialNumber().toString().equals(sn))	chooseCert=cert;
		}
			if(chooseCert!=null){
				return sealManager.getInstallCodeByCert(chooseCert, pin);
			}else{
				// When no certificate matches, a fixed message string is returned in place of an
				// install code rather than an exception.
				return "没有找到对应的证书";
			}			

	}

	
	public List<CertBean> loadCerts() throws CryptoException {
			// Both certlists and sealCerts are rebuilt, while seallists and sealparsers are left
			// as they are.
			this.getCertlists().clear();
			this.getSealCerts().clear();
			int certCount = this.providerManager.getCertCount();
			List<Cert> certs=this.providerManager.getCerts();
			if (certs != null) {
				for(int i=0;i<certCount;i++) {
					CertBean certbean=new CertBean();
					Cert cert=certs.get(i);
					if(cert.isSignCert()){
						// The CN comes from subject item (0, 0) and the certG field from item (7,
						// 0).
						certbean.setCn(cert.getSubjectItem(0, 0));
						certbean.setEndDate(cert.getNotAfterDateString());
						certbean.setSn(cert.getSerialNumber().toString());
						certbean.setCertG(cert.getSubjectItem(7, 0));
						// A certificate that is neither SM2 nor RSA keeps whatever algorithm the
						// new bean starts with.
						if(cert.isSM2Cert())	certbean.setAlg("");
						else if(cert.isRSACert())	certbean.setAlg("RSA");
						this.sealCerts.add(new SealCert(cert));
						this.certlists.add(certbean);
					}
				}
				return this.certlists;
			}else{
				return this.certlists;
			}
		}

	public void showSeals(final String source,final ViewGroup targetLayout) {
		// Exactly one loaded parser is used at once; zero or several show a picker dialog, which
		// lists nothing when the list is empty.
		if(this.getSealparsers().isEmpty() || this.getSealparsers().size()>1){
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			ListView sealListView = new ListView(context);
			final SealListAdapter sealListAdapter = new SealListAdapter(context,getSealparsers());
			sealListView.setAdapter(sealListAdapter);		
			builder.setView(sealListView);
			builder.create();    
			final Dialog dialogAlerted = builder.show();  			
			sealListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {    		
					// The source and layout fields are stored only when an item is tapped, so
					// closing the dialog leaves the previous values in place.
					sealChoosen = (ISealParser)sealListAdapter.getItem(position);
					dialogAlerted.dismiss();
					SealFactory.this.source=source;
					SealFactory.this.targetLayout=targetLayout;
					// Edition 2 checks the seal's status on the server before signing; other
					// editions sign at once.
					if(ConfigManager.getSealEdition()== 2){ 
						TaskManager.getManager().submit(sealValidTask);
					}else{
						TaskManager.getManager().submit(addSealTask);
					}				
				}  
			});			  
		}else{
			this.sealChoosen=this.getSealparsers().get(0);
			this.source=source;
			this.targetLayout=targetLayout;
			if(ConfigManager.getSealEdition()== 2){ 
				TaskManager.getManager().submit(sealValidTask);
			}else{
				TaskManager.getManager().submit(addSealTask);
			}		
		}
	}
	
	

	
	public String SignSeal(String sealSn,String source) throws Exception{
		ISealParser sealParser=null;
		// Both searches have no break, so the last parser and the last bean with this serial are
		// used.
		for(ISealParser sealparser:this.getSealparsers()){
			if(sealparser.getSerialNumber().equals(sealSn)){
				sealParser=sealparser;
			}
		}
		
		SealBean sealbean=null;
		for(SealBean bean:this.getSeallists()){
			if(bean.getSealSn().equals(sealSn)){
				sealbean=bean;
			}
		}

		// A result of -1 means no loaded parser has this seal serial.
		if(sealParser==null)	return "-1";
		
		SealCert sealcert=null;
		// The bean's certificate serial links the seal to its certificate; the first match ends
		// the search.
		for(SealCert cert:this.getSealCerts()){
			if(sealbean.getCertSn().equals(cert.getCert().getSerialNumber().toString())){		
				sealcert=cert;
				break;
			}
		}
		    String signedResult=null;
			Signature signature = new Signature();
			byte[] digest=null;
			ISESignatureUtil util=null;
			// SM2 certificates get a digest from DigestImp and RSA certificates a SHA-1 digest;
			// the digest is set on the signature in both cases.
			if(sealcert.getCert().isSM2Cert()){ 
				util= SESigntureUtilFactory.getInstance(sealParser.getSealFormatType());
				DigestImp digestSM = new DigestImp();
				digestSM.init("");
				digest=digestSM.digest(source.getBytes(""));
				signature.setDigest(digest);
			}else if(sealcert.getCert().isRSACert()){
				util= SESigntureUtilFactory.getInstance(sealParser.getSealFormatType());
				MessageDigest md=MessageDigest.getInstance("SHA-1");
				digest= md.digest(source.getBytes(""));
				signature.setDigest(digest);
			}  
			
			// The signature records the certificate's expiry, serial and issuer DN plus app,
			// version and host details from HostInfo.
			signature.setSignCertNotAfter(sealcert.getCert().getNotAfter());
			signature.setSignCertSN(sealcert.getCert().getSerialNumber().toString());
			signature.setSignCertDN(new DN(sealcert.getCert().getIssuer()));
			signature.setAppName(ConfigManager.getBaseSealAppName());
			signature.setAppVersion(ConfigManager.getBaseSealAppVersion());
			signature.setSoftVersion(ConfigManager.getBaseSealVersion());
			signature.setSoftVersionType(ConfigManager.getSealEdition());
			signature.setDocName("TestDoc");
			HostInfo hostInfo=new HostInfo(this.context);			
			signature.setComputerName(hostInfo.getHostName());
			signature.setHostIp(hostInfo.getIP());
			signature.setHostMac(hostInfo.getMAC());
			signature.setVersion(1);
			
			// With timestamps enabled the device must be online; -3 means there is no network and
			// -2 means the timestamp server gave no response.
			if(configManager.getSealTimestampEnable()){
				String response=null;
				if(Utils.isConnect(context)){
					String timestampUrl=configManager.getSealTimestampUrl();
					String timestampAlg=ConfigManager.getSealTimestampAlg()? "" : "";
					// The timestamp request carries a hash of the digest, not the digest itself.
					response=TSGenerator.getTSResponseBase64(timestampUrl, 
						            MessageDigest.getInstance(timestampAlg).digest(digest),
						            timestampAlg, true);
					if (response != null) {
						signature.setTimestamp(response);
						// With a timestamp token the time info is cleared; otherwise edition 2
						// takes the time from the server's getTime.do and other editions use the
						// device clock.
						signature.setTimeInfo((Date)null);
					}else{
						return "-2";   //请检查网络环境
					}
				}else{
					return "-3"; //网络不可用，无法链接时间戳服务器！
				}
			}else{
				signature.setTimeInfo(ConfigManager.getSealEdition()==2?
						GetServerTime.getTime(ConfigManager.getSealServerNetUrl()+"/getTime.do"):new Date());
				signature.setTimestamp("");
			}
			
			
			// The time text style is copied from config only when the show-time setting is the
			// string "1"; otherwise every style field is zeroed or nulled.
			if ("1".equals(ConfigManager.getShowTime())) {
				signature.setFormat(ConfigManager.getSealTimeFormat());
				signature.setFontName(ConfigManager.getSealTimeFontName());
				signature.setFontSize(ConfigManager.getSealTimeFontSize());
				signature.setColor(ConfigManager.getSealTimeFontColor());
				signature.setPosition(ConfigManager.getSealTimePosition());	
			}else{
				signature.setFormat(0);
				signature.setFontName((String)null);
				signature.setFontSize(0);
				signature.setColor(0);
				signature.setPosition((String)null);
			}
			
			signature.setContent(source.getBytes(""));			
			signature.setCert(sealcert.getCert().getCertB64());        
			signature.setSealBase64(sealParser.getSealBase64());  
			
			// The certificate list holds only the signing certificate.
			List<String> t = new ArrayList<String>();
			t.add(sealcert.getCert().getCertB64());
			signature.setCertificates(t);	
			
			try {         
					signedResult = util.SESignatureToBase64(signature, sealcert);  
			} catch (UnknownFormatConversionException e) {
				e.printStackTrace();
				signedResult="";
			}
			if(signedResult==""||signedResult==null)	 return signedResult;
	        else{
              // The new signature is verified against the same source before it is returned, and
              // any nonzero result code becomes -4.
              Result result=verifySignature(signedResult, source);
			  if(result.getResult()!=0)	return "-4";//验证错误，不能落章！
		      else  return signedResult;
	        }
	      
	}
	
	/*
	 *  修改证书密码！
	 */
	
	public boolean ChangePassword(String sealSn,String originPWD,String newPWD) throws SetPasswordException, DeviceException {
		// The sealSn argument is compared with certificate serial numbers. The password is changed
		// on the device holding the first match, and false means no certificate in sealCerts
		// matched.
		for (SealCert certItem:this.sealCerts) {
			if(certItem.getCert().getSerialNumber().toString().equals(sealSn)) {		
				certItem.getCert().getContainer().getDevice().setPassword(originPWD, newPWD);
				return true;
			}
		}
		return false;

	}
	
	/**
	 * 登陆！
	 */
	public boolean Login(String sealSn,String pw) throws LoginException, ConnectionException, UnsupportedEncodingException, CertDetachedContainerException, SignException, CertException {
		
		// An existing session is logged out first, so the given PIN is always checked. The result
		// is true as soon as the first matching certificate logs in.
		for (SealCert certItem:this.sealCerts) {
			if(certItem.getCert().getSerialNumber().toString().equals(sealSn)) {
				if (!certItem.getCert().getContainer().getDevice().isLogined()) {
					certItem.getCert().getContainer().getDevice().login(pw);
				} else {
					certItem.getCert().getContainer().getDevice().logout();
					certItem.getCert().getContainer().getDevice().login(pw);
				}
				return true;
			}
		}
		return false;
		
	}
	
	/**
	 * 数字签名-非印章的数字签名
	 */
	public SignResult Sign(String signCertSN,String signCertPW,String content) throws LoginException, ConnectionException, UnsupportedEncodingException, CertDetachedContainerException, SignException, CertException {
		// Logs in only when the device has no session, so an open session means the given password
		// is not used. Both the RSA and the SM2 branch base64-encode the raw signature over the
		// UTF-8 bytes of the content. It returns null when no loaded certificate matches.
		for (SealCert certItem:this.sealCerts) {
		
			if(certItem.getCert().getSerialNumber().toString().equals(signCertSN)) {
				SignResult result=new SignResult();
				
				if(!certItem.getCert().getContainer().getDevice().isLogined()){
					certItem.getCert().getContainer().getDevice().login(signCertPW);
				}	
					
					if(certItem.getCert().isRSACert()){
						// A certificate that is neither RSA nor SM2 gets a result with only the
						// certificate set.
						result.setSignature(new String(org2.bouncycastle.util.encoders.Base64.encode(certItem.getCert().sign("", content.getBytes("utf-8")))));	
					}else if(certItem.getCert().isSM2Cert()){       
						result.setSignature(new String(org2.bouncycastle.util.encoders.Base64.encode(certItem.getCert().sign("", content.getBytes("utf-8")))));
					}
					result.setCertB64(certItem.getCert().getCertB64());				   					
				return result;
			}
		}
		return null;
	}
	
	
	public String addSeal(String source,ISealParser sealparser) throws Exception{
		String result="";
		SealCert cert0=null;
		// When the parser carries a certificate, it is compared with each certificate's base64
		// with CR and LF removed. Otherwise the identity parsed from the certificate must equal
		// the parser's binding value. The first match is used.
		for(SealCert cert:getSealCerts()){
			if(sealparser.getCert()!=null){
				if(!sealparser.getCert().equals(cert.getCert().getCertB64().replaceAll("\r|\n",""))){
					continue;
				}
			}else{
				HSCertParse parse=new HSCertParse(cert.getCertBase64());
				if(!parse.getCertIdentity().equals(sealparser.getCertBindingValue())){
					continue;
				}			
			}
			cert0=cert;
			break;	
		}
			Signature signature = new Signature();
			byte[] digest=null;
			ISESignatureUtil util=null;
			String digestAlg=null;
			// digestAlg is set along with the digest because the timestamp request below hashes
			// the digest again with it; RSA uses SHA-1.
			if(cert0.getCert().isSM2Cert()){ 
				util= SESigntureUtilFactory.getInstance(sealparser.getSealFormatType());
				DigestImp digestSM = new DigestImp();
				digestAlg="";
				digestSM.init(digestAlg);
				digest=digestSM.digest(source.getBytes(""));
				signature.setDigest(digest);
			}else if(cert0.getCert().isRSACert()){
				util= SESigntureUtilFactory.getInstance(sealparser.getSealFormatType());
				MessageDigest md=MessageDigest.getInstance("SHA-1");
				digestAlg="SHA1";
				digest= md.digest(source.getBytes(""));
				signature.setDigest(digest);
			}  
			
			signature.setSignCertNotAfter(cert0.getCert().getNotAfter());
			signature.setSignCertSN(cert0.getCert().getSerialNumber().toString());
			signature.setSignCertDN(new DN(cert0.getCert().getIssuer()));
			signature.setAppName(ConfigManager.getBaseSealAppName());
			signature.setAppVersion(ConfigManager.getBaseSealAppVersion());
			signature.setSoftVersion(ConfigManager.getBaseSealVersion());
			signature.setSoftVersionType(ConfigManager.getSealEdition());
			signature.setDocName("TestDoc");
			HostInfo hostInfo=new HostInfo(this.context);			
			signature.setComputerName(hostInfo.getHostName());
			signature.setHostIp(hostInfo.getIP());
			signature.setHostMac(hostInfo.getMAC());
			
			String resultTsa=null;
			// Here both no network and no timestamp response return -1, which addSealTask shows as
			// a network message.
			if(ConfigManager.getSealTimestampEnable()){
				if(!Utils.isConnect(context)){
					return "-1"; //网络不可用
				}
				resultTsa=TSGenerator.getTSResponseBase64(configManager.getSealTimestampUrl(), 
							  MessageDigest.getInstance(digestAlg).digest(digest),
							 digestAlg, true);
				if (resultTsa != null) {
					signature.setTimestamp(resultTsa);
					signature.setTimeInfo((Date)null);
				}else{
					return "-1";   //请检查网络环境
				}
			}else{
				signature.setTimeInfo(ConfigManager.getSealEdition()==2?
						GetServerTime.getTime(ConfigManager.getSealServerNetUrl()+"/getTime.do"):new Date());
				// Unlike SignSeal, the timestamp is set to null rather than an empty string when
				// timestamps are off, and no signature version is set.
				signature.setTimestamp(null);
			}              
			
			if ("1".equals(ConfigManager.getShowTime())) {
				signature.setFormat(ConfigManager.getSealTimeFormat());
				signature.setFontName(ConfigManager.getSealTimeFontName());
				signature.setFontSize(ConfigManager.getSealTimeFontSize());
				signature.setColor(ConfigManager.getSealTimeFontColor());
				signature.setPosition(ConfigManager.getSealTimePosition());	
			}else{
				signature.setFormat(0);
				signature.setFontName(null);
				signature.setFontSize(0);
				signature.setColor(0);
				signature.setPosition(null);
			}
			
			signature.setContent(source.getBytes(""));			
			signature.setCert(cert0.getCert().getCertB64());        
			signature.setSealBase64(sealparser.getSealBase64());  
			
			List<String> t = new ArrayList<String>();
			t.add(cert0.getCert().getCertB64());
			signature.setCertificates(t);	
			
			// A format conversion failure leaves result empty; addSealTask then shows nothing.
			try {         
					result = util.SESignatureToBase64(signature, cert0);  
			} catch (UnknownFormatConversionException e) {
				e.printStackTrace();
			}
			if(result==""||result==null)	 return result;
	        else{
              // A result of -2 means the fresh signature failed local verification, which
              // addSealTask reports as an invalid certificate or seal.
              Result verify=verifySignature(result, source);
			  if(verify.getResult()!=0)	return "-2";// 验证错误，不能落章
		      else  return result;
	        }

	}
	
	/**
	 * Runs the server status check for the chosen seal; it must only be submitted after
	 * sealChoosen is set.
	 */
	Task sealValidTask=new Task() {
		
		// Returns 1 when the status call succeeds and 3 when it throws; the status itself goes
		// into sealValidCode.
		@Override
		protected int doBackground() {
			try {
				// The status is looked up by the chosen parser's serial number with 0L as the
				// second argument.
				sealValidCode=SealFactory.this.sealManager.getSealStatusInSealServer(sealChoosen.getSerialNumber(), 0L);
				return 1;
			} catch (Exception e) {
				e.printStackTrace();
				return 3;
			}
		}
		
		// Codes 1 to 4 each show a toast, and only 1 also starts signing; any other code shows
		// nothing.
		@Override
		protected void onSuccess() {
			if (sealValidCode==1) {
				TaskManager.getManager().submit(addSealTask);
				Toast.makeText(context, "", Toast.LENGTH_LONG).show();
			}else if(sealValidCode==2){
				Toast.makeText(context, "", Toast.LENGTH_LONG).show();
			}else if(sealValidCode==3){
				Toast.makeText(context, "", Toast.LENGTH_LONG).show();
			}else if(sealValidCode==4){
				Toast.makeText(context, "", Toast.LENGTH_LONG).show();
			}
		}
	
		
		@Override
		protected void onException(Exception e) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
		@Override
		protected void onError(int code, String msg) {
			Toast.makeText(context, "", Toast.LENGTH_LONG).show();
		}
	
		
		@Override
		protected void onBegin() {
			
		}
	};
	
	
	/**
	 * Signs with the chosen seal in the background, then shows and saves the result on success.
	 */
	Task addSealTask = new Task() {
		private ProgressDialog dialog;

		@Override
		protected void onBegin() {
			// The progress dialog opened here is closed in onSuccess and onException, so onBegin
			// must run before either one.
			dialog=ProgressDialog.show(context, "", ""); 
		}
		
		@Override
		protected int doBackground() throws Exception {
			// Both status codes and signatures come back as the string result; the task itself
			// always reports 1.
			signedResult=addSeal(source, sealChoosen);
			return 1;
		}

		@Override
		protected void onSuccess() {
			dialog.dismiss();
			// An empty result shows nothing, -1 and -2 show an error toast, and anything else is
			// treated as a signature.
			if(!"".equals(signedResult)){
			   if("-1".equals(signedResult)){
				  Toast.makeText(context, "网络不可用，无法链接时间戳服务器！", Toast.LENGTH_LONG).show();
			   }else if("-2".equals(signedResult)){
				  Toast.makeText(context, "证书或印章无效", Toast.LENGTH_LONG).show();
			   }else{
				try {
					showSeal(signedResult, checkedResult,targetLayout);						
					// The signature, its check code and the target layout's view id are written to
					// the private "appseal" preferences once drawing succeeds.
					SharedPreferences preference=context.getSharedPreferences("appseal", Context.MODE_PRIVATE);
					SharedPreferences.Editor  e=preference.edit();
					e.putString("signedResult", signedResult);
					e.putInt("checkedResult", checkedResult);
					e.putInt("targetLayout", targetLayout.getId());
					e.commit();
					} catch (Exception e) {
							e.printStackTrace();
				     } 
			   }
			}
			}

		
		@Override
		protected void onException(Exception e) {
			dialog.dismiss(); 
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
		}

		
		@Override
		protected void onError(int code, String msg) {
	
		}

	};
	
	/**
	 * Verifies the stored signedResult against the stored source in the background, then redraws
	 * the seal with the result code.
	 */
	Task confrimSealTask = new Task() {

		@Override
		protected int doBackground() throws Exception {
			// The verification code goes into checkedResult, which showSeal gets and addSealTask
			// saves.
			checkedResult=verifySignature(signedResult, source).getResult();
			return 1;
		}

		@Override
		protected void onSuccess() {
			try {
				showSeal(signedResult, checkedResult,targetLayout);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onException(Exception e) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		protected void onBegin() {

		}

		@Override
		protected void onError(int code, String msg) {

		}

	};
	
	/**
	 * Replaces everything in targetLayout with one RelativeLayout that stacks a top text, the seal
	 * image, a middle text and a bottom text showing the sealed string.
	 */
	public void showSeal(String sealedSource,int checked,ViewGroup targetLayout){
		targetLayout.removeAllViews();
		RelativeLayout mainItem = new RelativeLayout(context);   
		// Each child gets a generated id because the BELOW rules refer to the view above by id.
		mainItem.setId(Utils.generateViewId()); 
		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);   
		TextView textTop = new TextView(context);   
		textTop.setId(Utils.generateViewId());
		textTop.setText("");
		mainItem.addView(textTop,layoutParams1);   
		SealImage sealImage=new SealImage(context, sealedSource, checked);
		sealImage.setId(Utils.generateViewId());
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
		RelativeLayout.LayoutParams.WRAP_CONTENT, 
		RelativeLayout.LayoutParams.WRAP_CONTENT); 
		layoutParams2.addRule(RelativeLayout.BELOW, textTop.getId()); 
		mainItem.addView(sealImage,layoutParams2);
		TextView textMid=new TextView(context);
		textMid.setId(Utils.generateViewId());
		RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(
		RelativeLayout.LayoutParams.WRAP_CONTENT, 
		RelativeLayout.LayoutParams.WRAP_CONTENT); 
		layoutParams3.addRule(RelativeLayout.BELOW, sealImage.getId()); 
		textMid.setText("");
		mainItem.addView(textMid,layoutParams3); 
		TextView textButtom=new TextView(context);
		textButtom.setId(Utils.generateViewId());
		RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(
		RelativeLayout.LayoutParams.WRAP_CONTENT, 
		RelativeLayout.LayoutParams.WRAP_CONTENT); 
		layoutParams4.addRule(RelativeLayout.BELOW, textMid.getId()); 
		textButtom.setText(sealedSource);
		mainItem.addView(textButtom,layoutParams4); 

		RelativeLayout.LayoutParams layout3 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		targetLayout.addView(mainItem, layout3); 
		
	}
	
	

	
	/**
	 * @return PicBean of the sealed source, or null if it cannot be parsed
	 */
	public PicBean showSeal(String sealedSource,int checked){


		// The picture comes from HSealImage built from the sealed string and the check code, and
		// is returned only when that image has a parser.
		HSealImage sealImage=new HSealImage(context, sealedSource, checked);
		
		if(sealImage.getParser() != null){
		
			return sealImage.getPicBean();
		}
		
		return null;
	}
	
	public Result verifySignature(String sealedSource,String ori) throws Exception {
		// Edition 1 uses verifier type 1 with an empty server URL; any other edition uses type 2
		// with netServerUrl. Callers treat a result of 0 as a pass.
		return ConfigManager.getSealEdition()==1?SignatureVerifyFactory.
        		getInstance(1,context,"").
				verify(sealedSource,ori,1):SignatureVerifyFactory.
        		getInstance(2,context,netServerUrl).
        		verify(sealedSource,ori,1);		
	}

	public List<ResultDetail> verifySignatureDetail(String sealedSource,String ori, int details) throws Exception{
		// Picks the verifier the same way as verifySignature and passes the detail selector
		// through.
		return ConfigManager.getSealEdition()==1?SignatureVerifyFactory.
        		getInstance(1,context,"").
				verifyDetail(sealedSource,ori,1,details):SignatureVerifyFactory.
        		getInstance(2,context,netServerUrl).
        		verifyDetail(sealedSource,ori,1,details);
	}

	public void showVerifySignatureDetail(List<ResultDetail> details){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final ListView detailListView = new ListView(context);
		List<String> mylist=new ArrayList<String>();
		// Each detail becomes one list row labelled by getVerifyNameByType from its type and
		// result.
		for(ResultDetail detail:details){
			 mylist.add(getVerifyNameByType(detail.getType(),detail.getResult()));
		}
		detailListView.setAdapter(new ArrayAdapter<String>(context,android.R.layout.simple_list_item_1, mylist));		
		builder.setView(detailListView);
		builder.create();    
		final Dialog dialogAlerted = builder.show();
	    WindowManager.LayoutParams wmlp = dialogAlerted.getWindow().getAttributes();
	    dialogAlerted.getWindow().setAttributes(wmlp);
		// Tapping any row closes the dialog.
		detailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {    					
				dialogAlerted.dismiss();
			}  
		});	
	}


	
	public void reset(){   
		    // seallists and certlists are not cleared here.
		    this.sealparsers.clear();
		    this.sealCerts.clear();
		    try {
				// Devices, containers and certificates are listed again in that order.
				this.providerManager.listDevice();
				this.providerManager.listContainer();
				this.providerManager.listCert();
			} catch (DeviceException e) {
				e.printStackTrace();
			}catch (NullPointerException e) {
				Toast.makeText(context, "无文件读取权限！", Toast.LENGTH_LONG).show();
			}        
	}
	

	
    public String getVerifyNameByType(int type,int result) {   
    	String str="";    
        // Each type is a single bit value; a nonzero result picks the first label and zero the
        // second. A type not listed gives an empty string.
        switch (type) {
                case 1 :	str=(result!=0)?("" + "" + ""):("" + "" + "");
                		 	break;
                case 2 : str=(result != 0)?("" + "" + ""):("" + "" + "");
        						break;
                case 4 : str=(result != 0)?("" + "" + ""):("" + "" + "");
        						break;
                case 8 : str=(result != 0)?("" + "" + ""):("" + "" + "");
        						break;
                case 16 : str=(result != 0)?("" + "" + ""):("" + "" + "");
        						break;
                case 32 : str=(result != 0)?("" + "" + ""):("" + "" + "");
        						break;
                case 64 : str=(result != 0)?("" + "" + ""):("" + "" + "");
        						break;
                case 128 : str=(result != 0)?("" + "" + ""):("" + "" + "");
        						break;
                case 256 : str=(result != 0)?("" + "" + ""):("" + "" + "");
        						break;
                case 512 : str=(result != 0)? ("" + ""):("" + "" + "");
        						break;   
                case 4096: str=(result != 0)? ("" + ""):("" + "" + "");
        						break;  
                case 8192: str=(result != 0)? ("" + ""):("" + "" + "");
						break;
                case 131072: str=(result != 0)? ("" + ""):("" + "" + "");
						break;
        }
        return str;
    }

	public List<CertBean> getCertlists() {
		return certlists;
	}


	public void setCertlists(List<CertBean> certlists) {
		this.certlists = certlists;
	}


	public SealManager getSealManager() {
		return sealManager;
	}


	public void setSealManager(SealManager sealManager) {
		this.sealManager = sealManager;
	}


	/**
	 * Returns the live list, so changes made by a caller affect showSeals and SignSeal.
	 */
	public List<ISealParser> getSealparsers() {
		return sealparsers;
	}


	public void setSealparsers(List<ISealParser> sealparsers) {
		this.sealparsers = sealparsers;
	}


	/**
	 * Also the live list that the login, signing and password methods search.
	 */
	public List<SealCert> getSealCerts() {
		return sealCerts;
	}

	
	public List<SealBean> getSeallists() {
		return seallists;
	}

	public void setSeallists(List<SealBean> seallists) {
		this.seallists = seallists;
	}

	public void setSealCerts(List<SealCert> sealCerts) {
		this.sealCerts = sealCerts;
	}

	

	public ISealParser getSealChoosen() {
		return sealChoosen;
	}

	public void setSealChoosen(ISealParser sealChoosen) {
		this.sealChoosen = sealChoosen;
	}
	

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
	

	public String getSignedResult() {
		return signedResult;
	}

	public void setSignedResult(String signedResult) {
		this.signedResult = signedResult;
	}
	
	

	
	/**
	 * app 获取应用名称
	 */
	public  String getApplicationName() {
		// Looks up this app's own application info by package name and returns its label.
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = context.getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		return (String) packageManager.getApplicationLabel(applicationInfo);
	}

	/**
	 * app 获取版本名称
	 * 
	 * @return versionName
	 */
	public  String getVersionName() {
		// Reads versionName from getPackageInfo, which returns null on any failure.
		return getPackageInfo(context).versionName;
	}

	/**
	 * app 获取版本号
	 * 
	 * @return versionCode
	 */
	public  int getVersionCode() {
		// Reads versionCode the same way as getVersionName.
		return getPackageInfo(context).versionCode;
	}

	/**
	 * 获取PackageInfo
	 * 
	 * @return PackageInfo
	 */
	private  PackageInfo getPackageInfo(Context context) {
		// Any exception is printed and null is returned.
		PackageInfo pi = null;
		try {
			PackageManager pm = context.getPackageManager();
			pi = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			return pi;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * 加载字体类型
	 * 
	 * @param context
	 */
	public static void loadFontTypeface(Context context) {

		// Clears the shared font cache and refills it with one Typeface for each supported font
		// name.
		TimeShowUtil.mFontTypeFace.clear();

		Typeface typeFace = null;
		for (String n : TimeShowUtil.getSupportFontNameValue()) {
			typeFace = TimeShowUtil.getFontNameTypeface(context, n);
			TimeShowUtil.mFontTypeFace.put(n, typeFace);
		}
	}
	
	
	
}
