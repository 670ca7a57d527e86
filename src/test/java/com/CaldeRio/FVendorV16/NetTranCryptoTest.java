/*
 * Checks NetTran's local cryptography using the key pair in src/test/resources. Text encrypted
 * with the certificate must decrypt with the .pfx back to the same text. A signature must verify
 * only for the text it signed. A missing file or a wrong password must give the expected error
 * number.
 */
package com.CaldeRio.FVendorV16;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class NetTranCryptoTest
{
	static final String PFX = "src/test/resources/test.pfx" ;
	static final String PASSWORD = "testpass" ;
	static final String CER = "src/test/resources/test.cer" ;
	// 1024-bit test key: one RSA block holds 117 bytes, 256 hex characters
	static final String SHORT_TEXT = "MerId=800001&OrderNo=20261217001 基金赎回订单" ;
	static final String LONG_TEXT = "基金赎回订单，申购份额确认。".repeat(6) ;

	/**
	 * JUnit makes a new instance for each test, so every test starts with its own NetTran and no
	 * result left over from another test.
	 */
	NetTran tran = new NetTran() ;

	private void assertRoundTrip(String text, boolean oneBlock)
	{
		// Java evaluates arguments left to right, so LastErrMsg is read after EncryptMsg has run
		// and reports this call's failure.
		assertTrue(tran.EncryptMsg(text, CER), tran.LastErrMsg()) ;
		String sealed = tran.LastResult() ;
		assertTrue(tran.DecryptMsg(sealed, PFX, PASSWORD), tran.LastErrMsg()) ;
		assertEquals(text, tran.LastResult()) ;
		// Exactly 256 hex characters means the text fit in a single RSA block; the long text must
		// give any other length.
		assertEquals(oneBlock, sealed.length() == 256) ;
	}

	@Test
	void encryptThenDecryptGivesTheTextBack()
	{
		assertRoundTrip(SHORT_TEXT, true) ;
		// 84 characters but 168 GBK bytes: too much for one block, so the 3DES envelope
		assertRoundTrip(LONG_TEXT, false) ;
	}

	@Test
	void signatureVerifiesOnlyForTheSignedText()
	{
		assertTrue(tran.SignMsg(LONG_TEXT, PFX, PASSWORD), tran.LastErrMsg()) ;
		String signature = tran.LastResult() ;
		assertTrue(tran.VerifyMsg(signature, LONG_TEXT, CER), tran.LastErrMsg()) ;
		assertFalse(tran.VerifyMsg(signature, LONG_TEXT + "1", CER)) ;
		assertTrue(tran.LastErrMsg().startsWith("Error Number:-10021"), tran.LastErrMsg()) ;
	}

	@Test
	void missingCertificateAndWrongPasswordAreReported()
	{
		assertFalse(tran.EncryptMsg(SHORT_TEXT, "src/test/resources/missing.cer")) ;
		assertTrue(tran.LastErrMsg().startsWith("Error Number:-10005"), tran.LastErrMsg()) ;
		assertFalse(tran.SignMsg(SHORT_TEXT, PFX, "wrong")) ;
		assertTrue(tran.LastErrMsg().startsWith("Error Number:-10015"), tran.LastErrMsg()) ;
		// The ciphertext is a dummy value; the test expects the password error, the same number
		// signing gives.
		assertFalse(tran.DecryptMsg("00", PFX, "wrong")) ;
		assertTrue(tran.LastErrMsg().startsWith("Error Number:-10015"), tran.LastErrMsg()) ;
	}
}
