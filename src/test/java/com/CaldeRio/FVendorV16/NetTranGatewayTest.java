/*
 * Drives NetTran's gateway calls against GatewayStub, an in-process HTTP server started once for
 * the class with the test certificate, which checks each signature and keeps the transactions. The
 * tests cover recording, refused orders, filtered queries, cancelling and an absent gateway.
 */
package com.CaldeRio.FVendorV16;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import gateway.GatewayStub;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Each test uses its own merchant number: the gateway stand-in keeps its transactions for the whole class.
class NetTranGatewayTest
{
	static final String PFX = NetTranCryptoTest.PFX ;
	static final String PASSWORD = NetTranCryptoTest.PASSWORD ;
	/**
	 * The range takes any time the stub stamps, since it compares times as yyyyMMddHHmmss strings.
	 */
	static final String BEGIN = "20000101000000" ;
	static final String END = "29991231235959" ;

	static HttpServer gateway ;
	NetTran tran = new NetTran() ;

	@BeforeAll
	static void startGateway() throws Exception
	{
		// The stub reads FVendorV16.properties by a relative path, so the tests must run from the
		// project root.
		gateway = GatewayStub.start(NetTranCryptoTest.CER) ;
	}

	@AfterAll
	static void stopGateway()
	{
		gateway.stop(0) ;
	}

	private String buyOut(String merId, String orderNo)
	{
		assertTrue(tran.BuyOut(merId, orderNo, "100.00", "156", "6222000011112222", "110101199001011234", PFX, PASSWORD), tran.LastErrMsg()) ;
		return tran.LastResult() ;
	}

	@Test
	void buyOutReturnsThePaymentNumber()
	{
		// The stub numbers payments from 100001 up, so they come back as six digits; a success
		// leaves an empty error message.
		assertTrue(buyOut("800001", "A1").matches("\\d{6}")) ;
		assertEquals("", tran.LastErrMsg()) ;
	}

	@Test
	void melonCuttingReturnsThePaymentNumber()
	{
		assertTrue(tran.MelonCutting("800002", "M1", "12.50", "156", "6222000011112222", "110101199001011234", PFX, PASSWORD), tran.LastErrMsg()) ;
		assertTrue(tran.LastResult().matches("\\d{6}")) ;
	}

	@Test
	void batchDrawReturnsThePaymentNumber()
	{
		assertTrue(tran.BatchDraw("800003", "B1", "300.00", "156", "6222000011112222", "110101199001011234", "2812", PFX, PASSWORD), tran.LastErrMsg()) ;
		assertTrue(tran.LastResult().matches("\\d{6}")) ;
	}

	@Test
	void gatewayErrorAnswerComesBackAsTheErrorMessage()
	{
		buyOut("800004", "D1") ;
		assertFalse(tran.BuyOut("800004", "D1", "100.00", "156", "6222000011112222", "110101199001011234", PFX, PASSWORD)) ;
		// Same type, merchant and order as the call above, so the stub refuses it; NetTran passes
		// the refusal on as the error message and empties the result.
		assertEquals("Order number already used", tran.LastErrMsg()) ;
		assertEquals("", tran.LastResult()) ;
	}

	@Test
	void getResultListsTheMerchantsTransactions()
	{
		buyOut("800005", "G1") ;
		buyOut("800005", "G2") ;
		assertTrue(tran.GetResult("800005", "", "", BEGIN, END, PFX, PASSWORD), tran.LastErrMsg()) ;
		// Each transaction is one line ending in a newline, and split drops the trailing empty
		// string, giving 2; the empty type matches every type.
		assertEquals(2, tran.LastResult().split("\n").length) ;
		assertFalse(tran.GetResult("800005", "BatchDraw", "", BEGIN, END, PFX, PASSWORD)) ;
		assertEquals("No transaction matches", tran.LastErrMsg()) ;
	}

	@Test
	void getResultWithOrderNumberListsThatOrderOnly()
	{
		buyOut("800006", "O1") ;
		String payNo = buyOut("800006", "O2") ;
		assertTrue(tran.GetResult("800006", "BuyOut", "", BEGIN, END, PFX, PASSWORD, "O2"), tran.LastErrMsg()) ;
		String[] lines = tran.LastResult().split("\n") ;
		assertEquals(1, lines.length) ;
		assertEquals(payNo, lines[0].split(",")[7]) ;
	}

	@Test
	void cancelMarksTheTransactionCancelledOnce()
	{
		String payNo = buyOut("800007", "C1") ;
		assertTrue(tran.GetResult("800007", "", "", BEGIN, END, PFX, PASSWORD, "C1"), tran.LastErrMsg()) ;
		// The system serial number, field 8, is only known from a query, and Cancel needs it
		// together with the payment number.
		String systemSsn = tran.LastResult().split(",")[8] ;
		assertTrue(tran.Cancel("800007", "C1", payNo, systemSsn, PFX, PASSWORD), tran.LastErrMsg()) ;
		assertEquals("0", tran.LastResult()) ;
		// The first cancel set the status to cancelled, so no recorded transaction matches any
		// more.
		assertFalse(tran.Cancel("800007", "C1", payNo, systemSsn, PFX, PASSWORD)) ;
		assertEquals("No such transaction to cancel", tran.LastErrMsg()) ;
	}

	@Test
	void noGatewayListeningIsANetworkError() throws Exception
	{
		gateway.stop(0) ;
		try
		{
			assertFalse(tran.GetResult("800008", "", "", BEGIN, END, PFX, PASSWORD)) ;
			assertTrue(tran.LastErrMsg().startsWith("Error Number:-00009"), tran.LastErrMsg()) ;
		}
		finally
		{
			// This makes a fresh stub with no transactions and reassigns gateway, so stopGateway
			// stops the new server.
			startGateway() ;
		}
	}
}
