/*
 * Provides the merchant side of a payment gateway link: RSA encryption and decryption, using a
 * Triple DES envelope when text is too long for one RSA block, SHA1withRSA signing and
 * verification, and request methods that sign a form-style message and POST it to a URL read from
 * the FVendorV16 resource bundle. The crypto and request methods return a boolean and leave their
 * output in strResult or a coded error in strErrMsg, which callers then read through LastResult
 * and LastErrMsg. Request methods depend on this shared state: SignMsg leaves the hex signature in
 * strResult, the caller appends it, then clears strResult before GetURL fills it with the reply.
 * Binary values move as lowercase hex text written by Hex2Ascii and parsed by Ascii2Hex.
 */
package com.CaldeRio.FVendorV16;

import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;

/**
 * Results and errors live in instance fields that each call overwrites, so a result must be read
 * before the next call on the same instance.
 */
public class NetTran{

	/**
	 * Last output: hex ciphertext, decrypted text, hex signature or server reply, depending on
	 * which method ran last.
	 */
	private String strResult ;
	/**
	 * Set on failure; the crypto methods do not clear it on success, so after a successful call it
	 * can still hold an earlier message.
	 */
	private String strErrMsg ;
	private String strCurrVer = "示例科技支付网关基金商户接口 版本号:1.6.1 最后编译日期:2006-10-25";
	/**
	 * Held in a field so the finally blocks of EncryptMsg and VerifyMsg can close it.
	 */
	private java.io.FileInputStream certfile ;

	public NetTran()
	{
		// Makes the "BC" provider named in the RSA cipher lookups available; Security.addProvider
		// ignores a provider whose name is already installed, so later instances add nothing.
		Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider()) ;
	}
	//RSA加密
	public boolean EncryptMsg(String strClearMsg,String strCertFile)
	{
		// A missing certificate file ends here with -10005, before any parsing is tried.
		try
		{
			certfile = new java.io.FileInputStream(strCertFile) ;
		}
		catch(java.io.FileNotFoundException e)
		{
			strErrMsg = "Error Number:-10005, Error Description: ER_FIND_CERT_FAILED（找不到证书）";
			return false;
		}
		try
		{
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			X509Certificate cert = (X509Certificate)cf.generateCertificate(certfile) ;
			RSAPublicKey pk =(RSAPublicKey) cert.getPublicKey() ;
			BigInteger n = pk.getModulus() ;
			// signlen is the modulus size in bytes; PKCS#1 v1.5 padding takes 11 of them, so with
			// a 1024-bit key (128 bytes) GBK text of up to 117 bytes is encrypted directly and
			// anything longer goes into the envelope.
			int signlen = n.bitLength() / 8 ;
			// 明文不超过RSA单块容量时直接用公钥加密，否则使用3DES数字信封
			if(strClearMsg.getBytes("GBK").length <= signlen-11)
			{
				// 用公钥加密
				Cipher cp = Cipher.getInstance("RSA/NONE/PKCS1Padding", "BC");
				cp.init(Cipher.ENCRYPT_MODE, pk) ;	
				byte[] entext = cp.doFinal(strClearMsg.getBytes("GBK")) ;
				// Hex doubles the length, so a 1024-bit key yields exactly 256 characters, the
				// width DecryptMsg uses to recognise this format.
				byte[] hexentext = new byte[entext.length*2] ;
				Hex2Ascii(entext.length,entext,hexentext) ;
				strResult = new String(hexentext) ;
			}
			else
			{
				// 用公钥加密
				Cipher cp = Cipher.getInstance("RSA/NONE/PKCS1Padding", "BC");
				// WRAP_MODE encrypts a key object rather than data, so only the Triple DES session
				// key passes through RSA.
				cp.init(Cipher.WRAP_MODE, pk);

				// 生成密钥
				KeyGenerator kg = KeyGenerator.getInstance("DESEDE") ;
				// A fresh random key per message; it exists only in wrapped form in the output.
				kg.init(new SecureRandom()) ;
				Key key = kg.generateKey() ;

				//用公钥加密一次性密钥
				byte[] enkey = cp.wrap(key) ;

				cp = Cipher.getInstance("DESEDE/OFB/NoPadding") ;
				// No IV is supplied, so the cipher creates one; it must be read back with getIV
				// after encryption and sent, because decryption needs the same value. OFB with
				// NoPadding keeps the ciphertext the same length as the text.
				cp.init(Cipher.ENCRYPT_MODE, key) ;
				//处理原始数据
				byte[] org = cp.doFinal(strClearMsg.getBytes("GBK")) ;
				//获取初始向量
				byte[] iv = cp.getIV() ;
				// The result is IV hex (16 characters for the 8-byte IV), then wrapped key hex
				// (2*signlen characters), then ciphertext hex; DecryptMsg splits on exactly these
				// widths, so the order must not change.
				byte[] hexorg = new byte[org.length*2];
				byte[] hexiv = new byte[iv.length*2];
				byte[] hexkey = new byte[enkey.length*2];
		
				Hex2Ascii(org.length,org,hexorg);
				Hex2Ascii(iv.length,iv,hexiv);
				Hex2Ascii(enkey.length,enkey,hexkey);

				//组合所有数据
				strResult = new String(hexiv)+new String(hexkey)+new String(hexorg) ;
			}
			return true;
		}
		catch(java.security.cert.CertificateException e)
		{
			strErrMsg = "Error Number:-10016, Error Description: ER_CERT_PARSE_ERROR（证书解析错误）" ;
			return false ;
		}
		catch(Exception e)
		{
			strErrMsg = "Error Number:-10022, Error Description: ER_ENCRYPT_ERROR（加密失败）"+e.toString() ;
			return false ;
		}
		finally
		{
			// The stream is closed on every path; a failure to close makes the method return false
			// with -10022.
			try
			{
				certfile.close() ;
			}
			catch(java.io.IOException e)
			{
				strErrMsg = "Error Number:-10022, Error Description: ER_ENCRYPT_ERROR（加密失败）";
				return false ;
			}
		}
	}
	//RSA解密
	public boolean DecryptMsg(String orgMsg,String strPfxFile,String strPassWord)
	{
		try
		{
			KeyStore ks = KeyStore.getInstance("PKCS12") ;
			// try-with-resources closes the key file whether or not loading succeeds.
			try(java.io.FileInputStream pfxfile = new java.io.FileInputStream(strPfxFile))
			{
				ks.load(pfxfile,strPassWord.toCharArray()) ;
			}
			// Only the first alias is used, and the store password also unlocks the key, so the
			// file must hold the key under its first alias with the same password.
			Enumeration enu = ks.aliases() ;
			String keyAlias = (String)enu.nextElement() ;
			RSAPrivateCrtKey key = (RSAPrivateCrtKey)ks.getKey(keyAlias,strPassWord.toCharArray()) ;
			
			BigInteger n = key.getModulus() ;
			int signlen = n.bitLength() / 8 ;
			// Format is chosen by length: direct RSA output is exactly 2*signlen hex characters,
			// while an envelope adds 16 IV characters plus ciphertext. With a 1024-bit key, 256
			// characters take the direct branch and 296 take the envelope branch.
			if(orgMsg.length()>signlen*2)
			{
				// Hex text is ASCII, so GBK gives one byte per character and hexiv.length is 16,
				// the offset of the wrapped key.
				byte[] hexiv = orgMsg.substring(0,16).getBytes("GBK") ;
				byte[] hexkey = orgMsg.substring(hexiv.length,hexiv.length+signlen*2).getBytes("GBK") ;
				byte[] hexorg = orgMsg.substring(hexiv.length+signlen*2).getBytes("GBK") ;

				byte[] iv = new byte[8] ;
				byte[] enkey = new byte[hexkey.length/2] ;
				byte[] entext = new byte[hexorg.length/2] ;

				Ascii2Hex(hexiv.length,hexiv,iv) ;
				Ascii2Hex(hexkey.length,hexkey,enkey) ;
				Ascii2Hex(hexorg.length,hexorg,entext) ;

				Cipher cp = Cipher.getInstance("RSA/NONE/PKCS1Padding", "BC");
				// Recovers the Triple DES key that EncryptMsg wrapped with the matching public
				// key.
				cp.init(Cipher.UNWRAP_MODE, key); 

				//取密钥
				Key deskey = cp.unwrap(enkey, "DESEDE", Cipher.SECRET_KEY);

				// The IV must be the one EncryptMsg sent, or OFB yields wrong bytes without any
				// error.
				IvParameterSpec paramSpec = new IvParameterSpec(iv);
				cp = Cipher.getInstance("DESEDE/OFB/NoPadding") ;
				cp.init(Cipher.DECRYPT_MODE, deskey,paramSpec);
				byte[] enresult = cp.doFinal(entext) ;

				// GBK matches the encoding EncryptMsg used on the plain text.
				strResult = new String(enresult,"GBK") ;
			}
			else
			{
				Cipher cp = Cipher.getInstance("RSA/NONE/PKCS1Padding", "BC");
				cp.init(Cipher.DECRYPT_MODE, key); 
				// Direct branch: the whole input is one RSA block in hex, decoded to signlen bytes
				// before decryption.
				byte[] entext = orgMsg.getBytes("GBK") ;
				byte[] tempbyte = new byte[entext.length/2] ;
				Ascii2Hex(entext.length,entext,tempbyte) ;
				byte[] enresult = cp.doFinal(tempbyte) ;
				strResult = new String(enresult,"GBK") ;
			}
		}
		catch(java.io.FileNotFoundException e)
		{
			// This handler must stay before the IOException one, because FileNotFoundException is
			// a subclass and the reverse order would not compile.
			strErrMsg = "Error Number:-10005, Error Description: ER_FIND_CERT_FAILED（找不到证书）" ;
			return false ;
		}
		catch(java.security.UnrecoverableKeyException e)
		{
			strErrMsg = "Error Number:-10015, Error Description: ER_PRIKEY_CANNOT_FOUND（没有找到匹配私钥）" ;
			return false ;
		}
		catch(java.io.IOException e)
		{
			// A wrong store password comes from KeyStore.load as an IOException, so it is also
			// reported as a missing private key.
			strErrMsg = "Error Number:-10015, Error Description: ER_PRIKEY_CANNOT_FOUND（没有找到匹配私钥）" ;
			return false ;
		}
		catch(Exception e)
		{
			strErrMsg = "Error Number:-10023, Error Description: ER_DECRYPT_ERROR（解密失败）" ;
			return false ;
		}
		return true ;
	}
	//数字签名
	public boolean SignMsg(String orgMsg,String strPfxFile,String strPassWord)
	{
		try
		{
			KeyStore ks = KeyStore.getInstance("PKCS12") ;
			try(java.io.FileInputStream pfxfile = new java.io.FileInputStream(strPfxFile))
			{
				ks.load(pfxfile,strPassWord.toCharArray()) ;
			}
			Enumeration enu = ks.aliases() ;
			String keyAlias = (String)enu.nextElement() ;
			// As in DecryptMsg, the first alias and the store password select the key.
			PrivateKey key = (PrivateKey)ks.getKey(keyAlias,strPassWord.toCharArray()) ;
			Signature st = java.security.Signature.getInstance("SHA1withRSA") ;
			st.initSign(key) ;
			// The signature covers the GBK bytes, so a verifier must hash the same GBK text.
			st.update(orgMsg.getBytes("GBK")) ;
			byte[] signret = st.sign() ;
			// The signature is as long as the modulus, so a 1024-bit key gives 256 hex characters.
			byte[] hexsignret = new byte[signret.length*2] ;
			Hex2Ascii(signret.length,signret,hexsignret) ;
			strResult = new String(hexsignret) ;
			return true ;
		}
		catch(java.io.FileNotFoundException e)
		{
			strErrMsg = "Error Number:-10005, Error Description: ER_FIND_CERT_FAILED（找不到证书）" ;
			return false ;
		}
		catch(java.security.UnrecoverableKeyException e)
		{
			// Unlike DecryptMsg, the signing errors append the exception message for diagnosis.
			strErrMsg = "Error Number:-10015, Error Description: ER_PRIKEY_CANNOT_FOUND（没有找到匹配私钥）"+" | "+"Exception:"+e.getMessage() ;
			return false ;
		}
		catch(java.io.IOException e)
		{
			strErrMsg = "Error Number:-10015, Error Description: ER_PRIKEY_CANNOT_FOUND（没有找到匹配私钥）"+" | "+"Exception:"+e.getMessage();
			return false ;
		}
		catch(Exception e)
		{
			strErrMsg = "Error Number:-10020, Error Description: ER_SIGN_ERROR（签名失败）"+e.toString()+"| "+"Exception:"+e.getMessage() ;
			return false ;
		}
	}
	//验证签名
	public boolean VerifyMsg(String orgSignMsg,String orgMsg,String strCertFile)
	{
		try
		{
			// Opening the file is inside the try here, so a missing certificate falls to the
			// general handler and reports -10021 rather than -10005.
			certfile = new java.io.FileInputStream(strCertFile) ;
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			X509Certificate cert = (X509Certificate)cf.generateCertificate(certfile) ;
			RSAPublicKey pk =(RSAPublicKey) cert.getPublicKey() ;
			Signature st = java.security.Signature.getInstance("SHA1withRSA") ;
			st.initVerify(pk) ;
			byte[] signbyte = new byte[orgSignMsg.length()/2] ;
			// Ascii2Hex converts only 0-9 and a-f, which matches what SignMsg produces.
			Ascii2Hex(orgSignMsg.length(),orgSignMsg.getBytes("GBK"),signbyte) ;
			st.update(orgMsg.getBytes("GBK")) ;
			// A mismatch and an exception both give -10021; only the message text tells them
			// apart.
			if(st.verify(signbyte))
				return true ;
			else
			{
				strErrMsg = "Error Number:-10021, Error Description:ER_VERIFY_ERROR（验签失败）" ;
				return false ;
			}
		}
		catch(java.security.cert.CertificateException e)
		{
			strErrMsg = "Error Number:-10016, Error Description: ER_CERT_PARSE_ERROR（证书解析错误）" ;
			return false ;
		}
		catch(Exception e)
		{
			strErrMsg = "Error Number:-10021, Error Description: ER_VERIFY_ERROR（验签失败）" ;
			return false ;
		}
		finally
		{
			try
			{
				// The null check covers a first call whose file could not be opened.
				if(certfile != null)
					certfile.close() ;
			}
			catch(java.io.IOException e)
			{
				strErrMsg = "Error Number:-10021, Error Description: ER_VERIFY_ERROR（验签失败）" ;
				return false ;
			}
		}
	}
	//获得返回结果
	public String LastResult()
	{
		return strResult ;
	}
	//获得错误消息
	public String LastErrMsg()
	{
		return strErrMsg ;
	}
	//获得版本号
	public String CurrVer()
	{
		return strCurrVer ;
	}
	//取消交易
	public boolean Cancel(String merId,String orderNo,String payMentNo,String systemSsn,String strPfxFile,String strPassWord)
	{
		// ResourceBundle throws MissingResourceException when the bundle or key is absent, which
		// is not caught here; this check only handles an empty value.
		String strUrl = GetProperties("CancelUrl") ;
		if(strUrl.length()<1)
		{
			strErrMsg = "Error Number:-00008, Error Description: CANCEL_GETURL_NULL（获取目标服务器URL失败）" ;
			return false ;
		}

		// The signed text is exactly this string, so any change to field order, names or values
		// changes the signature.
		String strMsg = "MerId="+merId;
		strMsg += "&OrderNo="+orderNo;
		strMsg += "&PayNo="+payMentNo ;
		strMsg += "&SystemSSN="+systemSsn ;
		if(SignMsg(strMsg,strPfxFile,strPassWord))
		{
			// strResult holds the hex signature that SignMsg just produced.
			strMsg += "&SignMsg="+strResult ;
		}
		else
		{
			return false ;
		}
		// Cleared so a failed GetURL leaves no stale signature as a result.
		strResult = "" ;
		if(!GetURL(strUrl,strMsg))
			return false ;
		// Only the exact reply "0" counts as success; any other reply becomes the error message.
		if(strResult.equals("0"))
		{
			strResult = "0" ;
			strErrMsg = "" ;
			return true ;
		}
		else
		{
			strErrMsg = strResult ;
			strResult = "" ;
			return false ;
		}
	}
	/**
	 * Same sign-and-post flow as Cancel, with six fields and the BuyOutUrl setting.
	 */
	public boolean BuyOut(String merId,String orderNo,String orderAmount,String currCode,String cardNo,String iDNo,String strPfxFile,String strPassWord)
	{
		String strUrl = GetProperties("BuyOutUrl") ;
		if(strUrl.length()<1)
		{
			strErrMsg = "Error Number:-00008, Error Description: BUYOUT_GETURL_NULL（获取目标服务器URL失败）" ;
			return false ;
		}

		String strMsg = "MerId="+merId;
		strMsg += "&OrderNo="+orderNo;
		strMsg += "&OrderAmount="+orderAmount ;
		strMsg += "&CurrCode="+currCode ;
		strMsg += "&CardNo="+cardNo ;
		strMsg += "&IdNo="+iDNo ;
		
		if(SignMsg(strMsg,strPfxFile,strPassWord))
		{
			strMsg += "&SignMsg="+strResult ;
		}
		else
		{
			return false ;
		}
		strResult = "" ;
		if(!GetURL(strUrl,strMsg))
			return false ;
		char[] str = strResult.toCharArray() ;
		// A reply starting with '0' is success; an eight-character reply keeps its last six
		// characters as the result, any other success becomes "0", and any other first character
		// makes the whole reply the error text.
		if(str[0]=='0')
		{
			if(strResult.length()==8)
				strResult = strResult.substring(2,strResult.length()) ;
			else
				strResult = "0" ;
			strErrMsg = "" ;
			return true ;
		}
		else
		{
			strErrMsg = strResult ;
			strResult = "" ;
			return false ;
		}
	}
	/**
	 * Same fields, signing and reply rule as BuyOut; only the URL setting and error name differ.
	 */
	public boolean MelonCutting(String merId,String orderNo,String orderAmount,String currCode,String cardNo,String iDNo,String strPfxFile,String strPassWord)
	{
		String strUrl = GetProperties("MelonCuttingUrl") ;
		if(strUrl.length()<1)
		{
			strErrMsg = "Error Number:-00008, Error Description: MELONCUTTING_GETURL_NULL（获取目标服务器URL失败）" ;
			return false ;
		}

		String strMsg = "MerId="+merId;
		strMsg += "&OrderNo="+orderNo;
		strMsg += "&OrderAmount="+orderAmount ;
		strMsg += "&CurrCode="+currCode ;
		strMsg += "&CardNo="+cardNo ;
		strMsg += "&IdNo="+iDNo ;
		
		if(SignMsg(strMsg,strPfxFile,strPassWord))
		{
			strMsg += "&SignMsg="+strResult ;
		}
		else
		{
			return false ;
		}
		strResult = "" ;
		if(!GetURL(strUrl,strMsg))
			return false ;
		char[] str = strResult.toCharArray() ;
		if(str[0]=='0')
		{
			if(strResult.length()==8)
				strResult = strResult.substring(2,strResult.length()) ;
			else
				strResult = "0" ;
			strErrMsg = "" ;
			return true ;
		}
		else
		{
			strErrMsg = strResult ;
			strResult = "" ;
			return false ;
		}
	}
	/**
	 * Same as BuyOut plus ExpirDate, which is included in the signed text.
	 */
	public boolean BatchDraw(String merId,String orderNo,String orderAmount,String currCode,String cardNo,String iDNo, String expirDate,String strPfxFile,String strPassWord)
	{
		String strUrl = GetProperties("BatchDrawUrl") ;
		if(strUrl.length()<1)
		{
			strErrMsg = "Error Number:-00008, Error Description: BATCHDRAW_GETURL_NULL（获取目标服务器URL失败）" ;
			return false ;
		}

		String strMsg = "MerId="+merId;
		strMsg += "&OrderNo="+orderNo;
		strMsg += "&OrderAmount="+orderAmount ;
		strMsg += "&CurrCode="+currCode ;
		strMsg += "&CardNo="+cardNo ;
		strMsg += "&IdNo="+iDNo ;
		strMsg += "&ExpirDate="+expirDate ;
		
		if(SignMsg(strMsg,strPfxFile,strPassWord))
		{
			strMsg += "&SignMsg="+strResult ;
		}
		else
		{
			return false ;
		}
		strResult = "" ;
		if(!GetURL(strUrl,strMsg))
			return false ;
		char[] str = strResult.toCharArray() ;
		if(str[0]=='0')
		{
			if(strResult.length()==8)
				strResult = strResult.substring(2,strResult.length()) ;
			else
				strResult = "0" ;
			strErrMsg = "" ;
			return true ;
		}
		else
		{
			strErrMsg = strResult ;
			strResult = "" ;
			return false ;
		}
	}
	//获取查询结果(附带订单号)
	public boolean GetResult(String merId,String tranType,String tranStatus,String beginTime,String endTime,String strPfxFile,String strPassWord,String orderNo)
	{
		String strUrl = GetProperties("GetResultUrl") ;
		if(strUrl.length()<1)
		{
			strErrMsg = "Error Number:-00008, Error Description: GETRESULT_GETURL_NULL（获取目标服务器URL失败）" ;
			return false ;
		}

		String strMsg = "MerId="+merId;
		strMsg += "&TranType="+tranType;
		strMsg += "&TranStatus="+tranStatus;
		strMsg += "&BeginTime="+beginTime ;
		strMsg += "&EndTime="+endTime ;
		if(SignMsg(strMsg,strPfxFile,strPassWord))
		{
			strMsg += "&SignMsg="+strResult ;
		}
		else
		{
			return false ;
		}
		// 订单号不参与签名
		strMsg += "&OrderNo="+orderNo;
		
		strResult = "" ;
		if(!GetURL(strUrl,strMsg))
			return false ;
		// A reply containing a newline is taken as result data; a single-line reply is treated as
		// error text.
		if(strResult.indexOf("\n")!=-1)
		{
			strErrMsg = "" ;
			return true ;
		}
		else
		{
			strErrMsg = strResult ;
			strResult = "" ;
			return false ;
		}
	}
	//获取查询结果
	public boolean GetResult(String merId,String tranType,String tranStatus,String beginTime,String endTime,String strPfxFile,String strPassWord)
	{
		String strUrl = GetProperties("GetResultUrl") ;
		if(strUrl.length()<1)
		{
			strErrMsg = "Error Number:-00008, Error Description: GETRESULT_GETURL_NULL（获取目标服务器URL失败）" ;
			return false ;
		}

		String strMsg = "MerId="+merId;
		strMsg += "&TranType="+tranType;
		strMsg += "&TranStatus="+tranStatus;
		strMsg += "&BeginTime="+beginTime ;
		strMsg += "&EndTime="+endTime ;
		
		if(SignMsg(strMsg,strPfxFile,strPassWord))
		{
			strMsg += "&SignMsg="+strResult ;
		}
		else
		{
			return false ;
		}
		strResult = "" ;
		if(!GetURL(strUrl,strMsg))
			return false ;
		if(strResult.indexOf("\n")!=-1)
		{
			strErrMsg = "" ;
			return true ;
		}
		else
		{
			strErrMsg = strResult ;
			strResult = "" ;
			return false ;
		}
	}
	//获取远程消息(内部方法)
	private boolean GetURL(String strUrl,String strMsg)
	{
		// Replaces each space in the URL with %20. For "a b c", the loop adds "a%20" then "b%20",
		// finds no more spaces at index 4, and appends "c", giving "a%20b%20c"; with no spaces it
		// breaks at once and leaves the URL as it is.
		int posi = 0 ;
		int posi2 = 0 ;
		String strTemp = new String() ;

		// 将空格替换为%20
		while(posi<strUrl.length())
		{
			posi2 = strUrl.indexOf(" ",posi) ;
			if(posi2!=-1)
			{
				strTemp = strTemp.concat(strUrl.substring(posi,posi2).concat("%20")) ;
				posi = posi2+1 ;
				if(posi>=strUrl.length())
				{
					strUrl = strTemp ;
					break ;
				}
				continue ;
			}
			if(posi2==-1)
			{
				if(posi==0)
					break ;
				else if(posi<strUrl.length())
				{
					strTemp = strTemp.concat(strUrl.substring(posi,strUrl.length())) ;
					strUrl = strTemp ;
					break ;
				}
				else
					continue ;
			}
		}
		// Same replacement for the body; other characters, including & and = inside field values,
		// are sent unchanged.
		strTemp = "" ;
		posi = 0 ;
		posi2 = 0 ;
		while(posi<strMsg.length())
		{
			posi2 = strMsg.indexOf(" ",posi) ;
			if(posi2!=-1)
			{
				strTemp = strTemp.concat(strMsg.substring(posi,posi2).concat("%20")) ;
				posi = posi2+1 ;
				if(posi>=strMsg.length())
				{	
					strMsg = strTemp ;
					break ;
				}
				continue ;
			}
			if(posi2==-1)
			{
				if(posi==0)
					break ;
				else if(posi<strMsg.length())
				{
					strTemp = strTemp.concat(strMsg.substring(posi,strMsg.length())) ;
					strMsg = strTemp ;
					break ;
				}
				else
					continue ;
			}
		}

		int charCode ;
		strTemp = new String() ;
		try
		{
			URL url = new URL(strUrl) ;
			HttpURLConnection con = (HttpURLConnection)url.openConnection() ;
			// println sends the body as one line plus a line separator, encoded by PrintWriter
			// with the platform default charset.
			con.setRequestMethod("POST") ;
			con.setDoOutput(true) ;
			java.io.PrintWriter out = new java.io.PrintWriter(con.getOutputStream()) ;
			out.println(strMsg) ;
			out.close() ;
			// Any status other than 200 fails with the server's reason phrase.
			if(con.getResponseCode()!=HttpURLConnection.HTTP_OK)
			{
				strErrMsg = "Error Number:-00006, Error Description: GET_RESULT_ERROR（获取结果失败:"+con.getResponseMessage()+"）" ;
				con.disconnect() ;
				return false ;
			}
			// getContentLength returns -1 when the header is absent, so a reply without a
			// Content-Length is reported as an empty page.
			if(con.getContentLength()>0)
			{
				java.io.InputStream in = con.getInputStream() ;
				// Each byte becomes a char from 0 to 255, so getBytes("8859_1") restores the exact
				// bytes before decoding them as GB2312; byte 0xB0 becomes char U+00B0 and back to
				// 0xB0.
				while((charCode = in.read()) != -1)
				{
					strTemp += (char)charCode ;
				}
				strResult = new String(strTemp.getBytes("8859_1"),"GB2312") ;
				con.disconnect() ;
				return true ;
			}
			else
			{
				strErrMsg = "Error Number:-00001, Error Description: RETURN_BLANK（远程服务器返回空页面）" ;
				con.disconnect() ;
				return false ;
			}
		}
		catch(Exception e)
		{
			// Every failure here, including a malformed URL, is reported as a network error.
			strErrMsg = "Error Number:-00009, Error Description: NETWORK_ERROR（网络故障:"+e.getMessage()+"）" ;
			return false ;
		}
	}
	//读取配置文件
	private String GetProperties(String setting)
	{
		// The bundle is looked up on each call, and a missing key raises MissingResourceException
		// to the caller.
		ResourceBundle cfg = ResourceBundle.getBundle("FVendorV16") ;
		return cfg.getString(setting) ;
	}
	//二进制高低字节分解成为ASCII码
	private static void Hex2Ascii(int iLength,byte[] hex1,byte[] hex2)
	{
		// Writes each byte as two lowercase hex characters, high nibble first, so hex2 needs room
		// for 2*iLength bytes.
		byte hex1h[] = new byte[1];
		byte hex1l[] = new byte[1];
		int k = 0 ;

		for(int i=0;i<iLength;i++)
		{
			hex1h[0] = hex1[i] ;
			// The shift promotes the byte to a sign-extended int, so the mask is needed: 0xB7
			// shifts to 0x0FFFFFFB, narrows to 0xFB, and the mask leaves 0x0B.
			hex1h[0] >>>= 4 ;
			hex1h[0] = (byte)(hex1h[0]&0x0F) ;
			hex1l[0] = hex1[i] ;
			hex1l[0] = (byte)(hex1l[0]&0x0F) ;

			// 0x30 is '0', and 0x57 plus 10 is 0x61, 'a', so 0x0B becomes 'b' and 0xB7 becomes
			// "b7".
			if(hex1h[0]>=0 && hex1h[0]<=9)
				hex2[k+0] = (byte)(hex1h[0]+0x30) ;
			else if(hex1h[0]>=10 && hex1h[0]<=15)
				hex2[k+0] = (byte)(hex1h[0]+0x57) ;

			if(hex1l[0]>=0 && hex1l[0]<=9)
				hex2[k+1] = (byte)(hex1l[0]+0x30) ;
			else if(hex1l[0]>=10 && hex1l[0]<=15)
				hex2[k+1] = (byte)(hex1l[0]+0x57) ;
			k += 2 ;
		}
	}
	//ASCII码拼装成二进制
	private static void Ascii2Hex(int iLength,byte[] hex1,byte[] hex2)
	{
		// Reads pairs of hex characters into bytes; iLength must be even, because hex1[n+1] is
		// read, and hex2 needs iLength/2 bytes.
		byte hex1h[] = new byte[1];
		byte hex1l[] = new byte[1];
		int n = 0 ;
		int k = 0 ;
		
		while(n<iLength)
		{
			hex1h[0] = hex1[n] ;
			hex1l[0] = hex1[n+1] ;
			// Digits lose 0x30 and a-f lose 0x57, giving values 0 to 15; other characters,
			// uppercase hex included, are not converted to their value.
			if(hex1h[0]>=0x30 && hex1h[0]<=0x39)
			{
				hex1h[0] -= 0x30 ;
				// For "b7", 'b' gives 11, shifted to 0xB0; the mask keeps only the high nibble
				// after the narrowing cast.
				hex1h[0] <<= 4 ;
				hex1h[0] = (byte)(hex1h[0]&0xF0) ;
			}
			else if(hex1h[0]>=0x61 && hex1h[0]<=0x66)
			{
				hex1h[0] -= 0x57 ;
				hex1h[0] <<= 4 ;
				hex1h[0] = (byte)(hex1h[0]&0xF0) ;
			}
			
			if(hex1l[0]>=0x30 && hex1l[0]<=0x39)
			{
				hex1l[0] -= 0x30 ;
				hex1l[0] = (byte)(hex1l[0]&0x0F) ;
			}
			else if(hex1l[0]>=0x61 && hex1l[0]<=0x66)
			{
				hex1l[0] -= 0x57 ;
				hex1l[0] = (byte)(hex1l[0]&0x0F) ;
			}
			// '7' gives 0x07, and ORing the nibbles produces 0xB7, the reverse of Hex2Ascii.
			hex2[k] = (byte)(hex1h[0]|hex1l[0]) ;
			n += 2 ;
			k++ ;
		}
	}
}
