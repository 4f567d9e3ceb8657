/*
 * Lists signing certificates from a crypto provider, matches them to electronic seals, stamps a
 * source text with a chosen seal, and verifies and displays the result. Each public entry point
 * stores its inputs in fields and submits one of the anonymous Task objects, whose doBackground
 * reads those fields and whose onSuccess, onError and onException hooks update the UI. A signing
 * run goes listAndSeal, then listAndSealTask, then showSeals, then an optional sealValidTask when
 * the seal edition is 2, then addSealTask. That last step sets signedResult, which VerifyAll and
 * VerifyItem later verify against the same source field, so a seal must be stamped before either
 * verification call.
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
import android.widget.EditText;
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
import com.tellafen.crypto.exception.SignException;
import com.tellafen.crypto.imp.DigestImp;
import com.tellafen.pki.CertCodingException;
import com.tellafen.pki.CertParsingException;
import com.quasadex.base.ConfigManager;
import com.quasadex.base.SealManager;
import com.quasadex.base.server.HttpException;
import com.quasadex.base.server.ResponseDataException;
import com.quasadex.base.server.ServerManager;
import com.quasadex.base.server.ServerResponseException;
import com.quasadex.seal.app.adapt.SealListAdapter;
import com.quasadex.seal.app.bean.CertBean;
import com.quasadex.seal.app.bean.SignResult;
import com.quasadex.seal.app.config.GetServerTime;
import com.quasadex.seal.app.config.TimeShowUtil;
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

import org2.bouncycastle.util.encoders.Base64;

public class SealApplication{

	
	/**
	 * Created in the constructor from the context; it supplies seal parsers per certificate,
	 * install codes, server seal status and seal installation.
	 */
	private SealManager sealManager = null;
	/**
	 * Comes from ProviderManager.Factory; if getInstance throws in the constructor, the field
	 * stays null and every later certificate call on it fails.
	 */
	private ProviderManager providerManager = null;
	/**
	 * Read from the local config key in the constructor and passed as the server address to the
	 * verifier for every edition other than 1.
	 */
	private String netServerUrl = null;
	/**
	 * Seal parsers found for all loaded signing certificates, filled by loadCertsAndSeals and
	 * emptied by reset and at the start of each load.
	 */
	private List<ISealParser> sealparsers = null;
	/**
	 * Holds wrappers for signing certificates only (isSignCert); Sign, addSeal and
	 * getInstallCodeByCert search this list, so a load must run before them.
	 */
	private List<SealCert> sealCerts = null;
	/**
	 * Display rows built by loadCerts; the same list object is returned to callers and cleared on
	 * the next loadCerts.
	 */
	private List<CertBean> certlists = null;
	/**
	 * Result code of the last whole-signature verification, where 0 means valid; it starts at 0
	 * and is also passed to showSeal and persisted by addSealTask.
	 */
	public int checkedResult;
	private List<String> certsName = null;
	
	private Context context=null;
	private String phone=null;
	private ConfigManager configManager=null;
	/**
	 * Install code produced by the getInstallCodeByCert task; onBegin resets it to an empty string
	 * before each request.
	 */
	private String code;
	public SealApplication(Context context) {
		this.context=context;
		sealManager = new SealManager(context);
		configManager=new ConfigManager(context);
		sealCerts = new ArrayList<SealCert>();
		sealparsers = new ArrayList<ISealParser>();
		
		certlists = new ArrayList<CertBean>();
		
		// Stores the context in a static field of Config, so it is shared by all instances and the
		// last constructed one wins.
		Config.mContext = context;
		netServerUrl = sealManager.getConfig().getLocalKeyValue("android.seal.net.server.url");
		try {
			providerManager = ProviderManager.Factory.getInstance(context);
			// Providers from the crypto.xml asset are added and initialized only when the shared
			// manager is not yet initialized, so building a second instance does not register them
			// twice.
			if(!providerManager.isInited()){
				providerManager.addProviders(CryptoConfigFactory.getInstance(context)
						.create(context, context.getAssets().open("crypto.xml")).createProviders());
				providerManager.initialize();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 	
	}
    /**
     * Set by showSeals, either directly when exactly one seal exists or from the list dialog;
     * sealValidTask and addSealTask read it.
     */
    private ISealParser sealChoosen = null;   //用户所选择的印章
	/**
	 * Server status of sealChoosen: 1 lets stamping continue, 2, 3 and 4 only show a message, and
	 * any other value shows nothing.
	 */
	private int sealValidCode=0;
	/**
	 * Stores the request code for installTask, which calls installSeal and so resets the cached
	 * lists afterwards.
	 */
	public void installCertAndSeal(String requestCode){
		this.requestCode = requestCode;
		TaskManager.getManager().submit(this.installTask);
	}
	
	private String source=null; //签名的原文
	private ViewGroup targetLayout;
	/**
	 * Starts a signing run; the text to sign and the layout that will host the stamped seal are
	 * kept for addSealTask and the verify tasks.
	 */
	public void listAndSeal(String source,ViewGroup layout){
		this.source = source;
		this.targetLayout = layout;
		TaskManager.getManager().submit(this.listAndSealTask);
	}
	
	/**
	 * Submits fontTask, which refills the static typeface cache in TimeShowUtil.
	 */
	public void getFontType(){
		TaskManager.getManager().submit(this.fontTask);
	}
	
	/**
	 * Output of addSeal: a Base64 sealed signature, "-1" for a missing network or timestamp
	 * response, "-2" for a failed self-check, or "" when signing could not produce a value.
	 */
	private String signedResult;
	private String requestCode;
	
	/**
	 * Verifies signedResult against source, so a seal must already have been stamped in this
	 * instance.
	 */
	public void VerifyAll(){
		TaskManager.getManager().submit(this.confrimSealTask);
	}
	
	 private List<ResultDetail> checkedResults =null;
	 /**
	  * Like VerifyAll but asks for per-item results, which appear as a list dialog.
	  */
	 public void VerifyItem(){
		TaskManager.getManager().submit(this.confrimSealDetailTask);
	}
	/**
	 * Keeps the phone number for the getInstallCode task and submits it; outcomes show up only
	 * through that task's toasts.
	 */
	public void getInstallCode(String phone) throws HttpException, ResponseDataException, ServerResponseException, IOException{
		this.phone = phone;
		TaskManager.getManager().submit(this.getInstallCode); 
		
	}
		
	/**
	 * Finds the certificate whose serial number, as a decimal string, equals certSeq (for example
	 * serial 255 must be passed as "255") and returns null when none matches. It logs in with pwd
	 * only if the device is not logged in, then signs the UTF-8 bytes with SHA1WithRSA or
	 * SM3WithSM2 and Base64-encodes them. For a certificate that is neither RSA nor SM2, the
	 * result carries the certificate but no signature.
	 */
	public SignResult Sign(String certSeq,String pwd,String source) throws LoginException, ConnectionException, UnsupportedEncodingException, CertDetachedContainerException, SignException, CertException 
	{
		SignResult result = null;
		Cert signCert = null;
		for (SealCert sealCert : sealCerts) {
			String sn = sealCert.getCert().getSerialNumber().toString();
			if (sn.equals(certSeq)) {
				signCert = sealCert.getCert();
				result = new SignResult();
				break;
			}
		}
		if (signCert == null)
		{
			return null;
		}
		if (!signCert.getContainer().getDevice().isLogined()) {
			signCert.getContainer().getDevice().login(pwd);
		}
		byte[] signatureData = null;
		if (signCert.isRSACert()){
			signatureData = signCert.sign("SHA1WithRSA",source.getBytes("utf-8"));
			result.setSignature(new String(Base64.encode(signatureData)));
		}else if (signCert.isSM2Cert()){
			signatureData = signCert.sign("SM3WithSM2", source.getBytes("utf-8"));
			result.setSignature(new String(Base64.encode(signatureData)));
		}
		result.setCertB64(signCert.getCertB64());
		return result;
	}
	/**
	 * 获取集成码
	 * @param certGN
	 * @param pwd
	 * @param temp
	 * @throws ServerResponseException 
	 * @throws ResponseDataException 
	 * @throws HttpException 
	 * @throws IOException 
	 * @throws SignException 
	 * @throws ConnectionException 
	 * @throws CertDetachedContainerException 
	 * @throws LoginException 
	 * @throws CertException 
	 */
	private Cert cert=null;
	/**
	 * Password handed to sealManager.getInstallCodeByCert by the task of the same name.
	 */
	private String pwd;
	/**
	 * Field the getInstallCodeByCert task fills with the received code on success.
	 */
	private EditText temp;
	/**
	 * Picks the certificate whose subject item (7, 0) equals certGN. The loop does not stop at the
	 * first hit, so the last match wins, and with no match the field keeps whatever certificate an
	 * earlier call left (null at first).
	 */
	public void getInstallCodeByCert(String certGN,String pwd,EditText temp) throws ServerResponseException, ResponseDataException, HttpException, IOException, LoginException, CertDetachedContainerException, ConnectionException, SignException, CertException{
		for (SealCert sealCert : this.getSealCerts()) {
			String subjectGN = sealCert.getCert().getSubjectItem(7, 0).toString();
			if(subjectGN.equals(certGN)){
				this.cert=sealCert.getCert();
			}
		}
		this.pwd=pwd;
		this.temp=temp;
		TaskManager.getManager().submit(this.getInstallCodeByCert);
	}
	/**
	 * After installing, reset empties the cached certificate and seal lists and makes the provider
	 * list devices, containers and certificates again, so the next load sees the new items.
	 */
	public void installSeal(String requestCode) throws HttpException, CryptoException, ResponseDataException, ServerResponseException, IOException, CertParsingException, CertCodingException{
		sealManager.installSeal(requestCode);
		this.reset();
	}

	/**
	 * 加载证书
	 * 
	 * @return
	 */
	public List<CertBean> loadCerts() throws CryptoException {
		// Both lists are emptied before rebuilding; sealparsers is left as is. The loop runs to
		// getCertCount and indexes getCerts, so both must agree on the size. CN comes from subject
		// item (0, 0) and certG from item (7, 0); alg stays unset for keys that are neither SM2
		// nor RSA.
		this.getSealCerts().clear();
		this.certlists.clear();
		
		int certCount = providerManager.getCertCount();
		List<Cert> certs = providerManager.getCerts();
		if (certs != null) {
			for (int i = 0; i < certCount; i++) {
				Cert cert = certs.get(i);
				if (cert.isSignCert()) {
					this.sealCerts.add(new SealCert(cert));			
					CertBean certbean=new CertBean();
					certbean.setCn(cert.getSubjectItem(0, 0));
					certbean.setEndDate(cert.getNotAfterDateString());
					certbean.setSn(cert.getSerialNumber().toString());
					certbean.setCertG(cert.getSubjectItem(7, 0));
					if (cert.isSM2Cert()) {
						certbean.setAlg("SM2");
					} else if (cert.isRSACert()) {
						certbean.setAlg("RSA");
					}
					this.certlists.add(certbean);
				}
			}
		}
		return this.certlists;
	}

     /**
      * 加载证书和印章
      * @throws CryptoException 
      */
	public void loadCertsAndSeals() throws CryptoException{
		// Rebuilds sealCerts from the provider's signing certificates, then collects the seals of
		// each one into sealparsers.
		this.getSealCerts().clear();
		this.getSealparsers().clear();
		int certCount = providerManager.getCertCount();
		List<Cert> certs = providerManager.getCerts();
		if (certs != null) {
			for (int i = 0; i < certCount; i++) {
				Cert cert = certs.get(i);
				if (cert.isSignCert()) {
					sealCerts.add(new SealCert(cert));
				}
			}
		}
		// A lookup failure for one certificate is printed and skipped, so seals bound to the other
		// certificates are still collected.
		for (SealCert sealCert : sealCerts) {
				Cert cert = sealCert.getCert();
				List<ISealParser> sealparserlist = null;
				try {
					sealparserlist = sealManager.getSealParserListByCert(cert);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (sealparserlist != null) {
					for (ISealParser sealparser : sealparserlist) {
						
					}
					sealparsers.addAll(sealparserlist);
				}
			
		}
	}
    /**
     * 显示印章
     */
	public void showSeals(){
		// With exactly one seal it is chosen without a dialog; otherwise a list dialog is shown.
		// listAndSealTask calls this only when the list is not empty, since with zero seals the
		// dialog would open with an empty list.
		int selectCount = this.getSealparsers().size();
		if (!this.getSealparsers().isEmpty() && selectCount == 1) {
					this.sealChoosen = this.getSealparsers().get(0);	
					// Edition 2 asks the seal server for the seal's status before stamping; every
					// other edition stamps at once.
					if(ConfigManager.getSealEdition() == 2)
						TaskManager.getManager().submit(this.sealValidTask);
					else TaskManager.getManager().submit(this.addSealTask);
		} else {
					AlertDialog.Builder builder=new AlertDialog.Builder(context);
					ListView listview=new ListView(context);
	
					final SealListAdapter sealListAdapter=new SealListAdapter(context, this.getSealparsers());
					listview.setAdapter(sealListAdapter);
					builder.setView(listview);
					builder.create();
					// The dialog returned by show is the one the click listener dismisses.
					final Dialog dialogAlerted = builder.show();	
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
	
								// The clicked seal becomes sealChoosen, and the same edition rule
								// as the single-seal path decides between a status check and
								// stamping.
								sealChoosen=(ISealParser) sealListAdapter.getItem(position);
								dialogAlerted.dismiss();
								if(ConfigManager.getSealEdition()==2)
								  TaskManager.getManager().submit(sealValidTask);
								 else
								   TaskManager.getManager().submit(addSealTask);
						}
	
					});
		}
	}
   /**
    * 签章
    * @param source 原文
    * @param sealparser 印章
    * @return 签名值
     * @throws Exception 
    */
	private String addSeal(String source, ISealParser sealparser) throws Exception{
		String signResult = "";
		Cert signCert = null;
		SealCert signSealCert = null;
		// The first certificate that matches wins, and one must match: otherwise signCert is still
		// null at the algorithm check below.
		for (SealCert sealCert : this.getSealCerts()) {
			if(sealparser.getCert()!=null){
			  // Line breaks are removed from the certificate's Base64 before comparing it to the
			  // Base64 stored with the seal, so the wrapping of getCertB64 does not break
			  // equality.
			  String encSCertB64=sealCert.getCert().getCertB64().replaceAll("\r|\n", "");
			  if(sealparser.getCert().equals(encSCertB64)){
				  signSealCert=sealCert;
				  signCert=sealCert.getCert();
				  break;
			  }
			}else {
				// Seals without an embedded certificate are bound by a value: the trimmed health
				// user id when the certificate has one, otherwise its certificate identity.
				HSCertParse certParser=new HSCertParse(sealCert.getCertBase64());
				if(!certParser.getHealthUserid().equals("")){
					String s= certParser.getHealthUserid();
					if(s.trim().equals(sealparser.getCertBindingValue())){
						signSealCert=sealCert;
						signCert=sealCert.getCert();
						break;
					}				
				}else{
				String certIdentity=certParser.getCertIdentity();
				if(certIdentity.equals(sealparser.getCertBindingValue())){
					signSealCert=sealCert;
					signCert=sealCert.getCert();
					break;
				}
			  }				
			}			
		}
	
		ISESignatureUtil iSESignatureUtil=null;
		String hashName = null;		
		Signature signature = new Signature();
		byte[] signatureOriginDigest=null;
		// The digest covers the GBK bytes of source, SM3 for SM2 keys and SHA-1 for RSA keys,
		// while Sign uses UTF-8; hashName records the algorithm for the timestamp step.
		if(signCert.isSM2Cert()){
			iSESignatureUtil=SESigntureUtilFactory.getInstance(sealparser.getSealFormatType());
			DigestImp digestImp = new DigestImp();	
			hashName="SM3";		
			digestImp.init(hashName);
			byte[] data = source.getBytes("GBK");
			signatureOriginDigest=digestImp.digest(data);
			signature.setDigest(signatureOriginDigest);
		}else if (signCert.isRSACert()) {
		
			iSESignatureUtil=SESigntureUtilFactory.getInstance(sealparser.getSealFormatType());
			MessageDigest  messageDigest = MessageDigest.getInstance("SHA-1");
			hashName = "SHA1";
			byte[] data = source.getBytes("GBK");
			signatureOriginDigest=messageDigest.digest(data);
			signature.setDigest(signatureOriginDigest);
		}
		
		signature.setSignCertNotAfter(signCert.getNotAfter());
		signature.setSignCertSN(signCert.getSerialNumber().toString());
		signature.setSignCertDN(new DN(signCert.getIssuer()));
		signature.setAppName(ConfigManager.getBaseSealAppName());
		signature.setAppVersion(ConfigManager.getBaseSealAppVersion());
		signature.setSoftVersion(ConfigManager.getBaseSealVersion());
		signature.setSoftVersionType(ConfigManager.getSealEdition());
		signature.setDocName("TestDoc");
		HostInfo hostInfo = new HostInfo(context);
		signature.setComputerName(hostInfo.getHostName());
		signature.setHostIp(hostInfo.getIP());
		String mac = hostInfo.getMAC();
		signature.setHostMac(mac);
		// Exactly one of timestamp and timeInfo is set. The timestamp request sends a digest, made
		// with hashName, of the digest already computed, not of the source text.
		if(ConfigManager.getSealTimestampEnable()){
			if(!Utils.isConnect(context)){
				signResult = "-1";
				return signResult;
			}
			MessageDigest messageDigest = MessageDigest.getInstance(hashName);
			byte[] messageDigestValue = messageDigest.digest(signatureOriginDigest);
			String timestampUrl=ConfigManager.getSealTimestampUrl();
			String tsResponseBase64 = TSGenerator.getTSResponseBase64(timestampUrl, messageDigestValue, hashName,
				true);
			if(tsResponseBase64 == null){
				signResult = "-1";
				return signResult;
			}
			signature.setTimestamp(tsResponseBase64);
			signature.setTimeInfo(null);
		}else{
			// Edition 2 takes the time from the seal server's getTime.do endpoint, other editions
			// use the device clock.
			signature.setTimeInfo(ConfigManager.getSealEdition()==2?GetServerTime.getTime(ConfigManager.getSealServerNetUrl()+"/getTime.do"):new Date());//添加时间
			signature.setTimestamp(null);//is null
		}
		
		// The time text is styled from config only when ShowTime is "1"; otherwise every style
		// field is cleared to 0 or null.
		if("1".equals(ConfigManager.getShowTime())){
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

		// The content and the certificate list carry the GBK source bytes and only the signing
		// certificate.
		signature.setContent(source.getBytes("GBK"));
		signature.setCert(signCert.getCertB64());//证书
		
		signature.setSealBase64(sealparser.getSealBase64());
		List<String> list = new ArrayList<String>();
		list.add(signCert.getCertB64());
		signature.setCertificates(list);
	try {
			signResult=iSESignatureUtil.SESignatureToBase64(signature, signSealCert);
		} catch (UnknownFormatConversionException e) {
			e.printStackTrace();
		}
	
		//验证签名
		if(signResult!=""&&signResult!=null){
			Result result=verifySignature(signResult,source);
			if(result.getResult()!=0){
				signResult="-2";  //印章有问题
			}
		}
		return signResult;
	}
	/**
	 * Replaces everything in parentLayout with a RelativeLayout stacking a title, the SealImage
	 * drawn from signResult and checkedResult, a label, and the raw signature text. Each child
	 * gets a generated id before a later BELOW rule refers to it, and without it the views would
	 * overlap.
	 */
	public void showSeal(String signResult, int checkedResult, ViewGroup parentLayout) throws Exception {
		parentLayout.removeAllViews();
		RelativeLayout layout = new RelativeLayout(context);
		layout.setId(Utils.generateViewId());	
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		TextView sealtitle1 = new TextView(context);
		sealtitle1.setId(Utils.generateViewId());
		sealtitle1.setText("印章");
		layout.addView(sealtitle1, layoutParams);
		
		SealImage sealimage = new SealImage(context,signResult,checkedResult);
		sealimage.setId(Utils.generateViewId());
		
		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams1.addRule(RelativeLayout.BELOW, sealtitle1.getId());
		layout.addView(sealimage, layoutParams1);
		
		TextView verifytextTitle = new TextView(context);
		verifytextTitle.setId(Utils.generateViewId());
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams2.addRule(RelativeLayout.BELOW, sealimage.getId());
		verifytextTitle.setText("签名值");
		layout.addView(verifytextTitle, layoutParams2);
		
		TextView signValueText = new TextView(context);
		signValueText.setId(Utils.generateViewId());
		RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams3.addRule(RelativeLayout.BELOW, verifytextTitle.getId());
		signValueText.setText(signResult);
		layout.addView(signValueText, layoutParams3);
		

		parentLayout.addView(layout, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));

	}

	/**
	 * 验证签名
	 * @param source
	 * @param signResult
	 * @return
	 * @throws Exception
	 */
	
	public Result verifySignature(String signResult,String source) throws Exception{	
		
	
		// Edition 1 uses verifier type 1 with an empty server address; every other edition uses
		// type 2 with netServerUrl. A result of 0 is treated as valid by the callers.
		Result result = null;
		if(ConfigManager.getSealEdition() != 1){
			result = SignatureVerifyFactory.getInstance(2, context, netServerUrl).verify(signResult, source, 1);
		}
			
		else{
			result = SignatureVerifyFactory.getInstance(1, context, "").verify(signResult, source, 1);
		}
		
		return result;
		
	  }
    /**
     * 验证签名（详细分行分项）
     * @param source
     * @param signResult
     * @return
    * @throws Exception 
     */
	
	public  List<ResultDetail> verifySignatureDetail(String signResult,String source, int verifyItemFlag) throws Exception{
		// Same edition switch as verifySignature, with verifyItemFlag passed through.
		// confrimSealDetailTask passes Integer.MAX_VALUE, whose low 31 bits are all set, covering
		// every flag that getVerifyNameByType names.
		List<ResultDetail> resultDetails=null;		
		if(ConfigManager.getSealEdition() != 1){
			resultDetails=SignatureVerifyFactory.getInstance(2, context, netServerUrl).verifyDetail(signResult, source, 1, verifyItemFlag);
		}
		else{
			resultDetails=SignatureVerifyFactory.getInstance(1, context, "").verifyDetail(signResult, source, 1, verifyItemFlag);
		}
			
		return resultDetails;
		
	  }
	

	/**
	 * Turns each detail into one line through getVerifyNameByType; the local named result holds
	 * the item type and resultTemp holds its outcome. Any tap on a line closes the dialog.
	 */
	public void showVerifySignatureDetail(final List<ResultDetail> resultDetails) { 
		
	List<String> list = new ArrayList<String>();
	for (ResultDetail resultDetail : resultDetails) {				
		  String verifyDetailInfo ="";
		  int resultTemp=resultDetail.getResult();
		  int result=resultDetail.getType();
		  verifyDetailInfo= getVerifyNameByType(result, resultTemp);
		  list.add(verifyDetailInfo);
		}
	AlertDialog.Builder builder = new AlertDialog.Builder(context);
	ListView listview = new ListView(context);
	ArrayAdapter<String> adapter=new ArrayAdapter<String>(context,android.R.layout.simple_list_item_1,list);
	listview.setAdapter(adapter);
	builder.setView(listview);
	builder.create();
	final Dialog dialogAlerted = builder.show();
	
	WindowManager.LayoutParams p = dialogAlerted.getWindow().getAttributes();  //获取对话框当前的参数值  
	dialogAlerted.getWindow().setAttributes(p);     //设置生效  
	
	listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			dialogAlerted.dismiss();
		}

	});

	}
	
	/**
	 * Empties the seal and certificate wrapper lists, but not certlists, and has the provider list
	 * devices, containers and certificates in that order. A DeviceException is only printed; a
	 * NullPointerException is shown to the user as missing file read permission.
	 */
	public void reset(){
		sealparsers.clear();
		sealCerts.clear();
		try {
		providerManager.listDevice();
		providerManager.listContainer();
		providerManager.listCert();
		}catch (DeviceException e) {
			e.printStackTrace();
		}catch(NullPointerException ex){
			Toast.makeText(this.context, "无文件读取权限！", Toast.LENGTH_LONG).show();
		}
		
	}
	/**
	 * Maps a single-bit item type to a labelled check (result 0) or cross (any other result); for
	 * example type 8 with result 0 gives "印章时间:✔". Bits with no case, such as 1024 or 16384, give
	 * an empty string.
	 */
	public String getVerifyNameByType(int type,int result )
	{
	    String str = "";
	    switch (type)
		{
	    	case 1:
	    		str = (result == 0) ? "印章签名:"+"✔" : "印章签名:"+"✘";
	    		break;
		   case 2:
				   str = (result == 0) ? "签发者证书:"+"✔" : "签发者证书:"+"✘";			
			  break;
		   case 4:
				   str = (result == 0) ? "印章状态:"+"✔" : "印章状态:"+"✘";
			   break;
		   case 8:
				   str = (result == 0) ? "印章时间:"+"✔" : "印章时间:"+"✘";
			   break;
		   case 16:
				   str = (result == 0) ? "时间戳状态:"+"✔" : "时间戳状态:"+"✘";
			   break;
		   case 32:
				   str = (result == 0) ? "时间戳签名:"+"✔" : "时间戳签名:"+"✘";
			   break;
		   case 64:
				   str = (result == 0) ? "时间戳证书:"+"✔" : "时间戳证书:"+"✘";
			   break;
		   case 128:
				   str = (result == 0) ? "时间戳摘要:"+"✔" : "时间戳摘要:"+"✘";
			   break;
		   case 256:
				   str = (result == 0) ? "印章结果:"+"✔" : "印章结果:"+"✘";
			   break;
		   case 512:
				   str = (result == 0) ? "印章证书绑定:"+"✔" : "印章证书绑定:"+"✘";
			   break;
		   case 4096:
				   str = (result == 0) ? "印章人证书:"+"✔" : "印章人证书:"+"✘";
			   break;
		   case 8192:
				   str = (result == 0) ? "签名摘要:"+"✔" : "签名摘要:"+"✘";
			   break;
		   case 131072:
					   str = (result == 0) ? "印章版本:"+"✔" : "印章版本:"+"✘";
				   break;
		}
	    return str;
	}

	public SealManager getSealManager() {
		return sealManager;
	}

	public void setSealManager(SealManager sealManager) {
		this.sealManager = sealManager;
	}

	/**
	 * Returns the live list, so changes made by callers are seen by showSeals and the tasks.
	 */
	public List<ISealParser> getSealparsers() {
		return sealparsers;
	}

	public void setSealparsers(List<ISealParser> sealparsers) {
		this.sealparsers = sealparsers;
	}

	public List<SealCert> getSealCerts() {
		return sealCerts;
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
	 * 获取应用程序名称
	 */
	public String getApplicationName() {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			// Reads the label of this app's own package through PackageManager.
			packageManager = this.context.getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(
					this.context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		String applicationName = (String) packageManager
				.getApplicationLabel(applicationInfo);
		return applicationName;
	}
	
	 /**
     * 获取版本名称
     */
    public  String getVersionName() {
        // getPackageInfo returns null on failure, which makes this dereference throw.
        return getPackageInfo(context).versionName;
    }
    
    /**
     * 获取版本号
     */
    public  int getVersionCode() {
        return getPackageInfo(context).versionCode;
    }

    /**
     * Queries this package with GET_CONFIGURATIONS; any exception is printed and null is returned.
     */
    private  PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;

        try {
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);

            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * 加载字体
     * @param context
     */
    public static void loadFontTypeface(Context context){
    	// The cache is static, so clearing it affects every instance; it is refilled with one
    	// Typeface per supported font name value, keyed by that value.
    	TimeShowUtil.mFontTypeFace.clear();
    	for(String fontTypeValue:TimeShowUtil.getSupportFontNameValue()){
    		Typeface typeface=TimeShowUtil.getFontNameTypeface(context, fontTypeValue);
    		TimeShowUtil.mFontTypeFace.put(fontTypeValue, typeface);
    	}
    }
	/**
	 * Fetches an install code for the certificate and password chosen by getInstallCodeByCert and
	 * writes it into the stored EditText. A progress dialog is shown first and dismissed on
	 * success and on both failure paths.
	 */
	Task getInstallCodeByCert=new Task() {
		private ProgressDialog dialog;
		@Override
		protected void onBegin() {
			code="";
			dialog=ProgressDialog.show(context, "加载", "正在加载证书...");
		}
		
		@Override
		protected int doBackground() throws Exception {
			code=sealManager.getInstallCodeByCert(cert, pwd);
			return 1;
		}

		@Override
		protected void onSuccess() {
			dialog.dismiss();
			Toast.makeText(context, "获取成功", Toast.LENGTH_SHORT).show();
			temp.setText(code);
		}

		@Override
		protected void onError(int arg0, String arg1) {
			dialog.dismiss();
			Toast.makeText(context, "获取失败"+arg1, Toast.LENGTH_LONG).show();
		}

		@Override
		protected void onException(Exception e) {
			dialog.dismiss();
			Toast.makeText(context, "获取失败: "+e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
	};
	 /**
	  * Asks the seal server for the status of sealChoosen's serial number. An exception is printed
	  * and makes doBackground return 3 instead of 1, leaving sealValidCode at its earlier value.
	  */
	 Task sealValidTask=new Task() {
			@Override
			protected void onBegin() {
				
			}
			@Override
			protected int doBackground() throws Exception {
				try {
					sealValidCode=sealManager.getSealStatusInSealServer(sealChoosen.getSerialNumber(), 0L);
				} catch (Exception e) {
					e.printStackTrace();
					return 3;
				}
				return 1;
			}
			@Override
			protected void onSuccess() {
				// Only status 1 goes on to stamping by submitting addSealTask.
				if(sealValidCode==1)
				{
					TaskManager.getManager().submit(addSealTask);
					Toast.makeText(context, "有效印章", Toast.LENGTH_LONG).show();
				}
				else if(sealValidCode==2)
				{
					Toast.makeText(context, "印章已停用", Toast.LENGTH_LONG).show();
				}
				else if(sealValidCode==3)
				{
					Toast.makeText(context, "印章已废除", Toast.LENGTH_LONG).show();
				}
				else if(sealValidCode==4)
				{
					Toast.makeText(context, "无效印章", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			protected void onError(int arg0, String arg1) {
				Toast.makeText(context, "无效印章", Toast.LENGTH_LONG).show();
			}

			@Override
			protected void onException(Exception e) {
				Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
			}
	 };
	 /**
	  * Requests an install code for the stored phone number; the task reads nothing back and only
	  * reports success or failure.
	  */
	 Task getInstallCode=new Task() {
			private ProgressDialog dialog;
			@Override
			protected void onBegin() {
				dialog=ProgressDialog.show(context, "加载", "正在加载证书...");
			}
			
			@Override
			protected int doBackground() throws Exception {
				sealManager.getInstallCode(phone);
				return 1;
			}

			@Override
			protected void onSuccess() {
				dialog.dismiss();
				Toast.makeText(context, "获取成功", Toast.LENGTH_SHORT).show();
			}

			@Override
			protected void onError(int arg0, String arg1) {
				dialog.dismiss();
				Toast.makeText(context, "获取失败"+arg1, Toast.LENGTH_LONG).show();
			}

			@Override
			protected void onException(Exception e) {
				dialog.dismiss();
				Toast.makeText(context, "获取失败: "+e.getMessage(), Toast.LENGTH_LONG).show();
			}
			
	 };
	 
	 /**
	  * Runs installSeal with the stored request code behind a progress dialog.
	  */
	 Task installTask=new Task() {
			private ProgressDialog dialog;
			@Override
			protected void onBegin() {
				dialog=ProgressDialog.show(context, "加载", "正在加载证书...");
			}
			
			@Override
			protected int doBackground() throws Exception {
				installSeal(requestCode);
				return 1;
			}

			@Override
			protected void onSuccess() {
				dialog.dismiss();
				Toast.makeText(context, "安装成功", Toast.LENGTH_SHORT).show();
			}

			@Override
			protected void onError(int arg0, String arg1) {
				dialog.dismiss();
				Toast.makeText(context, "安装失败"+arg1, Toast.LENGTH_LONG).show();
			}

			@Override
			protected void onException(Exception e) {
				dialog.dismiss();
				Toast.makeText(context, "安装失败: "+e.getMessage(), Toast.LENGTH_LONG).show();
			}
			
	 };
	 
	 /**
	  * Loads certificates and seals, plus the server config for edition 2, and then hands over to
	  * showSeals. An empty seal list only shows a hint to install a seal first.
	  */
	 Task listAndSealTask=new Task() {
			private ProgressDialog dialog;
			@Override
			protected void onBegin() {
				dialog=ProgressDialog.show(context, "加载", "正在加载印章...");
			}
			
			@Override
			protected int doBackground() throws Exception {
				loadCertsAndSeals();
				if(ConfigManager.getSealEdition()==2)
					ConfigManager.loadServerConfig();
				return 1;
			}

			@Override
			protected void onSuccess() {
				dialog.dismiss();
				if (getSealparsers().isEmpty()) {
					Toast.makeText(context, "请先安装印章", Toast.LENGTH_SHORT).show();
				} else {
					showSeals();
				}
			}

			@Override
			protected void onError(int arg0, String arg1) {
				dialog.dismiss();
			}

			@Override
			protected void onException(Exception e) {
				dialog.dismiss();
				Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
			}
			
	 };
 /**
  * Fills the typeface cache through loadFontTypeface and reports completion.
  */
 Task fontTask=new Task() {
		@Override
		protected void onBegin() {
			
		}
		
		@Override
		protected int doBackground() throws Exception {
			loadFontTypeface(context);
			return 1;
		}

		@Override
		protected void onSuccess() {
			Toast.makeText(context, "字体加载完成", Toast.LENGTH_LONG).show();
		}

		@Override
		protected void onError(int arg0, String arg1) {
			
		}

		
		
 };
 /**
  * Verifies signedResult item by item with every known item bit set and shows the outcome as a
  * list dialog.
  */
 Task confrimSealDetailTask=new Task() {
		
		@Override
		protected void onBegin() {
			
		}
		
		@Override
		protected int doBackground() throws Exception {
			checkedResults=verifySignatureDetail(getSignedResult(),source,Integer.MAX_VALUE);
			return 1;
		}

		@Override
		protected void onSuccess() {
			showVerifySignatureDetail(checkedResults);
		}

		@Override
		protected void onError(int arg0, String arg1) {
			
		}
 };
 /**
  * Verifies signedResult against source, stores the code in checkedResult, redraws the seal into
  * targetLayout, and shows a valid or invalid toast depending on whether the code is 0.
  */
 Task confrimSealTask=new Task() {
	@Override
	protected void onBegin() {
		
	}
	
	@Override
	protected int doBackground() throws Exception {
		Result result=verifySignature(getSignedResult(),source);
		checkedResult=result.getResult();
		return 1;
	}

	@Override
	protected void onSuccess() {
		try {
			showSeal(getSignedResult(),checkedResult,targetLayout);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(checkedResult==0){
			Toast.makeText(context, "有效印章", Toast.LENGTH_LONG).show();
		}else{
		     Toast.makeText(context, "无效印章", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onError(int arg0, String arg1) {
		
	}
   };
  /**
   * Stamps source with sealChoosen. On success, "" shows nothing, "-1" and "-2" show their
   * messages, and any other value is drawn into targetLayout.
   */
  Task addSealTask=new Task() {
		private ProgressDialog dialog;
		@Override
		protected void onBegin() {
			dialog=ProgressDialog.show(context, "加载", "正在盖章...");
		}
		
		@Override
		protected int doBackground() throws Exception {
			signedResult=addSeal(source, sealChoosen);		
			return 1;
		}

		@Override
		protected void onSuccess() {
			dialog.dismiss();
			if(!"".equals(signedResult)){
				if("-1".equals(signedResult)){
					Toast.makeText(context, "网络不可用，无法链接时间戳服务器！", Toast.LENGTH_LONG).show();
				}else if("-2".equals(signedResult)) Toast.makeText(context, "证书或印章无效", Toast.LENGTH_LONG).show();
				else {
					try {
						// checkedResult here is whatever the last verification left, 0 if none ran
						// yet.
						showSeal(signedResult, checkedResult, targetLayout);
						// The drawn signature, its check code and the host layout id are saved
						// under the "appseal" preferences; commit writes them before returning.
						SharedPreferences sharedPreferences=context.getSharedPreferences("appseal",Context.MODE_PRIVATE);
						SharedPreferences.Editor editor=sharedPreferences.edit();
						editor.putString("signedResult",signedResult);
						editor.putInt("checkedResult",checkedResult);
						editor.putInt("targetLayout",targetLayout.getId());
						editor.commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}				
			}
									
		}

		@Override
		protected void onError(int arg0, String arg1) {
			
		}

		@Override
		protected void onException(Exception e) {
			dialog.dismiss();
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
 };
}
