package evdevik.api;

public class Protocol
{
	//---------------------------------------------------------------------------------------
	// 公共協定
	public final static int L2C_ResError = 1;

	//---------------------------------------------------------------------------------------
	// 帳號登入協定
	public final static int C2L_CreateChar = 8;
	public final static int L2C_CreateChar = 11;
	public final static int L2C_Error = 14;
	public final static int L2C_SecKey = 21;
	public final static int L2C_ResAcc_V2 = 22;
	public final static int L2C_ResAcc = 23;
	public final static int C2L_Login = 24;
	public final static int L2C_Login = 25;
	public final static int C2L_ReqAuth = 26;
	public final static int L2C_AccountList = 29;
	public final static int L2C_ResAccState = 33;
	public final static int L2C_ResAuth = 30;
	/**
	 * Shares 22 with L2C_ResAcc_V2, in the other direction.
	 */
	public final static int C2L_ReqAcc = 22;	// 取得帳號
	
	// Yoe 儲值相關協定
	public final static int C2L_Yoe_Query 			= 41;	// Client to Login 查詢e卡狀態
	/**
	 * Requests and replies share the numbers 41 to 43 and differ only by direction. Group lists
	 * hold only the L2C side.
	 */
	public final static int L2C_Yoe_Query_Result	= 41;	// Login 給 Client 查詢結果
	public final static int C2L_Yoe_Deposit			= 42;	// Client to Login Server 確認e卡儲值
	public final static int L2C_Yoe_Deposit_Result	= 42;	// Login Server 給 Client 儲值結果
	
	public final static int C2L_Account_Balance		= 43;	// Client to Login Server 查詢帳戶餘額
	public final static int L2C_Account_Balance		= 43;	// Login Server 給 Client 帳戶餘額
	
	
	
	//---------------------------------------------------------------------------------------
	// 以下用來描述 Login 群組中有那些協定
	public final static int PROTOCOL_GROUP_LOGIN = 101;
	public static  int[] List_Protocol_Group_Login =
	{
			L2C_ResError,			// 公共協定
			L2C_CreateChar,
			L2C_Error,
			L2C_SecKey,
			L2C_ResAcc,
			L2C_Login,
			L2C_ResAccState
	};

	//---------------------------------------------------------------------------------------
	public final static int PROTOCOL_GROUP_YOE_BILLING = 102;
	/**
	 * YoeDepositBilling reads this group and switches on these two numbers. A reply number added
	 * here needs a matching case there.
	 */
	public static int[] List_Protocol_Group_Yoe_Billing =
	{
			L2C_Yoe_Query_Result,
			L2C_Yoe_Deposit_Result
	};
}
