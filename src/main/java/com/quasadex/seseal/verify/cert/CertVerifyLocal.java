/*
 * Verifies a Base64 certificate against certificate chains listed in configuration and, in the
 * signature methods, also checks a Base64 signature over data made with that certificate.
 * cert.localverify.chaincount gives the number of chains, and each cert.localverify.chaincount.N
 * property lists that chain's Base64 certificates separated by semicolons, root first. The void
 * methods report failure by throwing, while the Result methods turn date, chain and signature
 * failures into Result codes. Both signature methods run the chain check first. In verify, the
 * order in which chains are tried rotates through a static index shared by all instances.
 */
package com.quasadex.seseal.verify.cert;

import com.tellafen.pki.Cert;
import com.tellafen.pki.CertCodingException;
import com.tellafen.pki.CertDateVerifyException;
import com.tellafen.pki.CertParse;
import com.tellafen.pki.CertParsingException;
import com.quasadex.seseal.Config;
import com.quasadex.seseal.HSConstant;
import com.quasadex.seseal.verify.result.Result;
import com.quasadex.seseal.verify.result.ResultDetail;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org3.bouncycastle.jce.provider.BouncyCastleProvider;
import org3.bouncycastle.util.encoders.Base64;

public class CertVerifyLocal implements ICertVerify {
	
	/**
	 * One-based number of the chain that last passed in verify, starting at 1; being static, it is
	 * shared by every instance, and verifyReturnResult neither reads nor updates it.
	 */
	static int index = 1;
	public CertVerifyLocal()
	{
	}
	 static
    {
        // Registers the Bouncy Castle provider once, when the class loads, before any certificate
        // is parsed.
        Security.addProvider(new BouncyCastleProvider());
    }
	
	/**
	 * Throws on any failure and returns normally only when the certificate is within its validity
	 * period and at least one configured chain verifies it.
	 */
	@Override
	public void verify(String cert, Date verifyTime) throws Exception
	{		
		if (verifyTime == null)
		{
			// A null time means the certificate is checked at the moment of the call.
			verifyTime = new Date();
		}
		
		boolean flag = false;
		CertParse parser = new CertParse(new Cert(Base64.decode(cert)), "BC3");		
		// This check sits outside the loop's try, so whatever checkValidity throws propagates
		// before any chain is tried.
		parser.checkValidity(verifyTime);		
		String chainCountStr = Config.getProperty("cert.localverify.chaincount");
		// A missing or non-numeric setting throws NumberFormatException, while 0 skips the loop
		// and ends in the invalid-certificate exception.
		int chainCount = new Integer(chainCountStr);
		
		// Start with the chain that succeeded last time, then try the others in turn
		for (int i = 1; i <= chainCount; i++)
		{
			// Any exception in this attempt, whether from decoding, parsing or a failed signature
			// check, is caught below and the loop moves on to the next chain.
			try
			{
				// With index 2 and chainCount 3, i = 1, 2, 3 gives 1%3+1 = 2, then 3, then 3%3+1 =
				// 1, so each chain is tried once; with index 5 the modulo still keeps the result
				// between 1 and chainCount.
				int chainIndex = (index + i - 2)%chainCount + 1;			
				String chainConfig = Config.getProperty("cert.localverify.chaincount." + chainIndex);	
				//验证证书链
				String[] chainCertArry = chainConfig.split(";");
				
				List<CertParse> parserChain = new ArrayList<CertParse>();
				for (String chainCert : chainCertArry)
				{
					CertParse hscert = new CertParse(new Cert(Base64.decode(chainCert)), "BC3");					
					parserChain.add(hscert);
				}		
				
				// The subject certificate goes last; the first entry must verify under its own
				// key, and each later one under the key of the entry before it.
				parserChain.add(parser);	
				for (int j = 0; j < parserChain.size(); j++)
				{
					CertParse chainParser = parserChain.get(j);
					if (j == 0)
					{
						chainParser.verify(chainParser.getPublicKey());
					}
					else
					{
						CertParse issuerHSCert = parserChain.get(j - 1);
						chainParser.verify(issuerHSCert.getPublicKey());				
					}
				}	
				// Stores the chain that just passed so the next call tries it first.
				index = (index + i - 2)%chainCount + 1;
				flag = true;
				break;
			}
			catch(Exception e)
			{
				
			}
		}
		
		if (!flag)
		{
			throw new Exception("不是合法的证书");
		}
	}
	
	/**
	 * Runs the chain check at the current time, then verifies the Base64 signature over data with
	 * the certificate's public key through the JCA, throwing if it does not match.
	 */
	@Override
	public void verifyCertAndSignature(byte[] data, String cert, String signature) throws Exception
	{
		verify(cert, null);
		
		HSCertParse parser;
		try
		{
			parser = new HSCertParse(cert);
		}
		catch (CertParsingException e)
		{
			throw e;
		}
		catch (CertCodingException e)
		{
			throw e;
		}
		
		byte[] keyBody = Base64.decode(cert);
        ByteArrayInputStream in = new ByteArrayInputStream(keyBody);
        BufferedInputStream bin = new BufferedInputStream(in);
        try
        {
        	// The algorithm name comes from the parsed certificate, and the same Base64 bytes are
        	// decoded a second time as a JCA X.509 certificate to supply the verifying key.
        	Signature java_sig = Signature.getInstance(parser.getSigAlgName());
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            Certificate x509Cert = factory.generateCertificate(bin);
            java_sig.initVerify(x509Cert);
            java_sig.update(data);
            byte[] signatureBytes = Base64.decode(signature);
            if (!java_sig.verify(signatureBytes))
            {
            	throw new Exception("电子签名验证失败");
            }
        }
        catch (Exception e)
        {
        	throw e;
        }
        finally
        {
        	try
        	{
        		in.close();
            	bin.close();
        	}
        	catch (IOException e)
        	{
        		throw e;
        	}
        }
	}

	@Override
	public List<ResultDetail> verifyCertItem(String cert, Date verifyTime,
			int verifyItem) throws Exception {
		return null;
	}

	/**
	 * Returns HSR_CERT_VERIFY_DATE_INVALID for a date failure and HSR_CERT_VERIFY_CHAIN when no
	 * chain passes, but parsing errors still propagate as exceptions.
	 */
	@Override
	public Result verifyReturnResult(String cert, Date verifyTime) throws Exception
	{
		//验证证书是否在有效期内
		HSCertParse parser;
		try
		{
			parser = new HSCertParse(cert);
			parser.checkValidity(new Date());
		}
		catch (CertParsingException e)
		{
			throw e;
		}
		catch (CertCodingException e)
		{
			throw e;
		}
		catch (CertDateVerifyException e)
		{
			return new Result(HSConstant.HSR_CERT_VERIFY_DATE_INVALID, "证书已过期或未生效");
		}		
	
		String chainCountStr = Config.getProperty("cert.localverify.chaincount");
		int chainCount = new Integer(chainCountStr);
		
		// As in verify, one configured chain passing is enough; the chains are tried in order and a
		// broken link moves on to the next chain. With none passing an error result is returned.
		chains:
		for (int i = 1; i <= chainCount; i++)
		{
			String chainConfig = Config.getProperty("cert.localverify.chaincount." + i);	
			
			//验证证书链
			String[] chainCertArry = chainConfig.split(";");
			
			List<HSCertParse> parserChain = new ArrayList<HSCertParse>();
			for (String chainCert : chainCertArry)
			{
				try
				{
					// Unlike verify, a chain certificate that fails to parse aborts the whole call
					// instead of moving on to the next chain.
					HSCertParse hscert = new HSCertParse(chainCert);
					parserChain.add(hscert);
				}
				catch (CertParsingException e)
				{
					throw e;
				}
				catch (CertCodingException e)
				{
					throw e;
				}
			}		
			
			parserChain.add(parser);	
			for (int j = 0; j < parserChain.size(); j++)
			{
				HSCertParse chainParser = parserChain.get(j);
				if (j == 0)
				{
					try
					{
						chainParser.verify(chainParser.getPublicKey());
					}
					catch (Exception e)
					{
						continue chains;
					}
				}
				else
				{
					HSCertParse issuerHSCert = parserChain.get(j - 1);
					try
					{
						chainParser.verify(issuerHSCert.getPublicKey());
					}
					catch (Exception e)
					{
						continue chains;
					}					
				}
			}
			// Reached only when every link of this chain has verified.
			return new Result();
		}
		
		return new Result(HSConstant.HSR_CERT_VERIFY_CHAIN, "不是合法的证书");
	}

	@Override
	public Result verifyCertAndSignatureReturnResult(byte[] data, String cert,
			String signature) throws Exception {
		
		// Passes a null date, and a nonzero result code from the chain check is returned unchanged
		// without examining the signature.
		Result ret = verifyReturnResult(cert, null);
		if (ret.getResult() != 0) {
			return ret;
		}
		
		HSCertParse parser;
		try
		{
			parser = new HSCertParse(cert);
		}
		catch (CertParsingException e)
		{
			throw e;
		}
		catch (CertCodingException e)
		{
			throw e;
		}
		
		byte[] keyBody = Base64.decode(cert);
        ByteArrayInputStream in = new ByteArrayInputStream(keyBody);
        BufferedInputStream bin = new BufferedInputStream(in);
        try
        {
        	Signature java_sig = Signature.getInstance(parser.getSigAlgName());
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            Certificate x509Cert = factory.generateCertificate(bin);
            java_sig.initVerify(x509Cert);
            java_sig.update(data);
            byte[] signatureBytes = Base64.decode(signature);
            if (!java_sig.verify(signatureBytes))
            {
            	return new Result(HSConstant.HSR_VERIFY_SIGNATURE, "电子签名验证失败");
            }
        }
        catch (Exception e)
        {
        	// Any exception while verifying, such as an unknown algorithm name, gives the same
        	// signature-failure result as a mismatch.
        	return new Result(HSConstant.HSR_VERIFY_SIGNATURE, "电子签名验证失败");
        }
        finally
        {
        	try
        	{
        		in.close();
            	bin.close();
        	}
        	catch (IOException e)
        	{
        		throw e;
        	}
        }
        
        return new Result();
	}

}
