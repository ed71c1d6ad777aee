/*
 * Abstract billing flow. StartDeposit begins a deposit over a network service and reads replies
 * from the given protocol group. GetState reports progress as the int value of an EState.
 */
package evdevik.api;

public abstract class IBilling
{
	//---------------------------------------------------------------------
	public enum EState
	{
		None( 0 ),
		InProgress( 1 ),
		Succeed( 2 ),
		Failed( 3 );

		private final int val;
		EState(int v)
		{
			val = v;
		}
		public int GetValue()
		{
			return val;
		}
	}

	//---------------------------------------------------------------------
	abstract public void Dispose();

	//---------------------------------------------------------------------
	// 取得儲值結果 (參考 IBilling.EState)
	abstract public int GetState();

	//---------------------------------------------------------------------
	// iProtocolGroupNo : Network Protocol Group Number
	abstract public void StartDeposit( INetService kNetService, int iProtocolGroupNo );
}
