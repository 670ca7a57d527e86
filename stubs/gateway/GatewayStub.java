/*
 * Stand-in for the payment gateway's merchant interface: the maker's server, which can't be had.
 * Written from what NetTran sends and reads. It checks each message's signature with the merchant's
 * certificate and keeps the transactions in memory. It listens at the URLs of FVendorV16.properties.
 * Run from the project root: java stubs/gateway/GatewayStub.java <merchant .cer>
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class GatewayStub
{
	static final String RECORDED = "1" ;
	static final String CANCELLED = "2" ;

	static class Tran
	{
		String type, merId, orderNo, amount, currCode, cardNo, time, payNo, systemSsn, status ;
	}

	private final List<Tran> trans = new ArrayList<>() ;
	private final PublicKey merchantKey ;

	private GatewayStub(String cerFile) throws Exception
	{
		try(InputStream in = new FileInputStream(cerFile))
		{
			merchantKey = CertificateFactory.getInstance("X.509").generateCertificate(in).getPublicKey() ;
		}
	}

	// Serves each setting "<Type>Url" of FVendorV16.properties as the transaction type <Type>.
	public static HttpServer start(String cerFile) throws Exception
	{
		Properties cfg = new Properties() ;
		try(InputStream in = new FileInputStream("src/main/resources/FVendorV16.properties"))
		{
			cfg.load(in) ;
		}
		GatewayStub stub = new GatewayStub(cerFile) ;
		HttpServer server = null ;
		for(String setting : cfg.stringPropertyNames())
		{
			URL url = new URL(cfg.getProperty(setting)) ;
			if(server == null)
				server = HttpServer.create(new InetSocketAddress("localhost", url.getPort()), 0) ;
			String type = setting.substring(0, setting.length() - "Url".length()) ;
			server.createContext(url.getPath(), exchange -> stub.handle(type, exchange)) ;
		}
		server.start() ;
		return server ;
	}

	public static void main(String[] args) throws Exception
	{
		HttpServer server = start(args[0]) ;
		System.out.println("Gateway stand-in listening on " + server.getAddress()) ;
	}

	private void handle(String type, HttpExchange exchange) throws java.io.IOException
	{
		String answer ;
		try
		{
			answer = answer(type, new String(exchange.getRequestBody().readAllBytes()).trim()) ;
		}
		catch(Exception e)
		{
			answer = "Gateway error: " + e ;
		}
		byte[] body = answer.getBytes("GB2312") ;
		exchange.sendResponseHeaders(200, body.length) ;
		exchange.getResponseBody().write(body) ;
		exchange.close() ;
	}

	private String answer(String type, String body) throws Exception
	{
		int sign = body.indexOf("&SignMsg=") ;
		if(sign < 0)
			return "Message is not signed" ;
		Map<String, String> fields = new HashMap<>() ;
		for(String pair : body.replace("%20", " ").split("&"))
		{
			int eq = pair.indexOf('=') ;
			fields.put(pair.substring(0, eq), pair.substring(eq + 1)) ;
		}
		Signature st = Signature.getInstance("SHA1withRSA") ;
		st.initVerify(merchantKey) ;
		st.update(body.substring(0, sign).replace("%20", " ").getBytes("GBK")) ;
		if(!st.verify(HexFormat.of().parseHex(fields.get("SignMsg"))))
			return "Signature does not verify" ;
		switch(type)
		{
			case "Cancel":
				return cancel(fields) ;
			case "GetResult":
				return query(fields) ;
			default:
				return record(type, fields) ;
		}
	}

	private String record(String type, Map<String, String> fields)
	{
		for(Tran t : trans)
			if(t.type.equals(type) && t.merId.equals(fields.get("MerId")) && t.orderNo.equals(fields.get("OrderNo")))
				return "Order number already used" ;
		Tran t = new Tran() ;
		t.type = type ;
		t.merId = fields.get("MerId") ;
		t.orderNo = fields.get("OrderNo") ;
		t.amount = fields.get("OrderAmount") ;
		t.currCode = fields.get("CurrCode") ;
		t.cardNo = fields.get("CardNo") ;
		t.time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) ;
		t.payNo = String.valueOf(100001 + trans.size()) ;
		t.systemSsn = t.time + t.payNo ;
		t.status = RECORDED ;
		trans.add(t) ;
		return "0|" + t.payNo ;
	}

	// One line per match: type,MerId,OrderNo,amount,currency,card,time,payment number,system serial number,status
	private String query(Map<String, String> fields)
	{
		StringBuilder lines = new StringBuilder() ;
		for(Tran t : trans)
			if(matches(fields.get("MerId"), t.merId) && matches(fields.get("TranType"), t.type)
				&& matches(fields.get("TranStatus"), t.status) && matches(fields.get("OrderNo"), t.orderNo)
				&& t.time.compareTo(fields.get("BeginTime")) >= 0 && t.time.compareTo(fields.get("EndTime")) <= 0)
				lines.append(String.join(",", t.type, t.merId, t.orderNo, t.amount, t.currCode, t.cardNo,
					t.time, t.payNo, t.systemSsn, t.status)).append('\n') ;
		return lines.length() > 0 ? lines.toString() : "No transaction matches" ;
	}

	private static boolean matches(String wanted, String value)
	{
		return wanted == null || wanted.isEmpty() || wanted.equals(value) ;
	}

	private String cancel(Map<String, String> fields)
	{
		for(Tran t : trans)
			if(t.merId.equals(fields.get("MerId")) && t.orderNo.equals(fields.get("OrderNo")) && t.payNo.equals(fields.get("PayNo"))
				&& t.systemSsn.equals(fields.get("SystemSSN")) && t.status.equals(RECORDED))
			{
				t.status = CANCELLED ;
				return "0" ;
			}
		return "No such transaction to cancel" ;
	}
}
