// Uses NetTran as a merchant's program would, against the gateway stand-in (see README.md).
// Run from the project root: java -cp "target/classes:target/lib/*" example/Example.java <.pfx> <password> <.cer>
import com.CaldeRio.FVendorV16.NetTran;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Example
{
	public static void main(String[] args)
	{
		String pfx = args[0], password = args[1], cer = args[2] ;
		String merId = "800001" ;
		String orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) ;
		NetTran tran = new NetTran() ;
		System.out.println(tran.CurrVer()) ;

		String text = "MerId=" + merId + "&OrderNo=" + orderNo + "&Memo=基金赎回" ;
		show("SignMsg", tran.SignMsg(text, pfx, password), tran) ;
		show("VerifyMsg", tran.VerifyMsg(tran.LastResult(), text, cer), tran) ;
		show("EncryptMsg", tran.EncryptMsg(text, cer), tran) ;
		show("DecryptMsg", tran.DecryptMsg(tran.LastResult(), pfx, password), tran) ;

		show("BuyOut", tran.BuyOut(merId, orderNo, "100.00", "156", "6222000011112222", "110101199001011234", pfx, password), tran) ;
		String payNo = tran.LastResult() ;
		show("GetResult", tran.GetResult(merId, "BuyOut", "", orderNo, "29991231235959", pfx, password, orderNo), tran) ;
		// a line: type,MerId,OrderNo,amount,currency,card,time,payment number,system serial number,status
		String[] fields = tran.LastResult().split(",") ;
		if(fields.length > 8)
			show("Cancel", tran.Cancel(merId, orderNo, payNo, fields[8], pfx, password), tran) ;
	}

	static void show(String call, boolean ok, NetTran tran)
	{
		System.out.println(call + ": " + (ok ? "ok " + tran.LastResult() : "failed " + tran.LastErrMsg())) ;
	}
}
