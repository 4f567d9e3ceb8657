/*
 * Wraps a Base64 certificate that is parsed through the Bouncy Castle provider, and during
 * construction picks a uniqueness identifier from the certificate subject. The other accessors
 * read the issuer CN, the decimal serial number and the expiry date from the parsed certificate on
 * each call.
 */
package com.quasadex.seseal.tx.seal.written;

import com.tellafen.pki.Cert;
import com.tellafen.pki.CertParse;

import java.security.Security;
import java.util.Date;

import org3.bouncycastle.jce.provider.BouncyCastleProvider;

public class HSCert extends CertParse{

  static {
    // Runs once when the class loads, so the "BC" provider named in the super call is registered
    // before any instance is built.
    Security.addProvider( new BouncyCastleProvider() );
  }

  private String base64;
  private String noAfter;// 证书有效期
  private String sn;
  private String uniqueName;
  private int uniqueType;
  private String unique;

  public HSCert( String base64 ) throws Exception {
    super( new Cert( base64 ), "BC" );
    this.base64 = base64;

    super.getIssuer( "CN" );

  	uniqueType=1;
  	uniqueName="GOrCN";
	    
    if("1".equals(""+uniqueType)) {// 使用dn属性作为唯一性标识
    	if ("GOrCN".equals(uniqueName)) {
    		String G=super.getSubject( "G" );
    		String CN=super.getSubject( "CN" );
    		// With type 1 and GOrCN set just above, the longer of subject G and CN becomes unique
    		// and its attribute name goes into uniqueName; ties go to CN, so a 3-character G
    		// against a 4-character CN picks CN.
    		if(G.length()>CN.length()){
    			uniqueName="G";
    			unique=G;
    		}else{
    			uniqueName="CN";
    			unique=CN;
    		}
    	} else {
	    	unique= super.getSubject( uniqueName.toUpperCase() );
    	}
    }
    if("2".equals(""+uniqueType)) {// 使用证书扩展项作为唯一性标识
    	unique=Base64.encodeBase64( super.getExtensionValue( uniqueName.toUpperCase() ) );
    }
    if("3".equals(""+uniqueType)) {// 使用证书全部dn作为唯一性标识
    	unique=super.getSubject();
    }
    
   
  }


  public String getBase64() {
    return base64;
  }

  public String getIssue(){
  	return super.getIssuer( "CN" );
  }


  public String getUniqueName() {
    return uniqueName;
  }

  public int getUniqueType() {
    return uniqueType;
  }

  public String getUnique() {
    return unique;
  }

  public String getSn() {
    return super.getSerialNumberDecString();
  }


  public Date getNotAfter() {
    return super.getNotAfter();
  }
}
