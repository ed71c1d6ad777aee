/*
 * Drives a card deposit dialog as a state machine that moves from card input to a rate query, then
 * the deposit, then exit. UI events arrive through OnEvent and switch states. Entering the query
 * or deposit state shows a wait screen, starts a timeout and sends a request. 更新狀態 pulls reply
 * packets from the protocol group given to StartDeposit and routes them to OnQueryResult or
 * OnDepositResult, which act only in their matching state. m_eDepositState is what GetState
 * reports, and it ends as Succeed or Failed on exit.
 */
package evdevik.billing;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import evdevik.api.IBilling;
import evdevik.api.INetService;
import evdevik.api.Protocol;
import evdevik.wclient.PacketParser;

import sytetia.base.statemachine.StateMachine;
import sytetia.base.ui.EventDispatcher;
import sytetia.base.ui.IEventHandler;
import sytetia.base.util.UIUtils;

public class YoeDepositBilling extends IBilling implements IEventHandler, StateMachine.StateCallback
{
    //-----------------------------------------------
    private final static int TIMEOUT = 10 * 1000;		// 逾時

	private final static int STATE_NONE = 0;			// 無
	private final static int STATE_INPUT_CARD = 1;		// 輸入卡號資料
	private final static int STATE_QUERY_RATE = 2;		// 查詢點數
	private final static int STATE_DEPOSIT = 3;			// 儲值中
	private final static int STATE_EXIT = 4;			// 退出系統

	/**
	 * Tells the shared timer callback which wait ran out; NONE means no wait is active.
	 */
	private enum TimerFlag // 計時器旗標
	{
		NONE, WAIT_RATE, WAIT_DEPOSIT
	}

    //-----------------------------------------------
    private INetService m_kNetService = null;
    
    /**
     * Last state entered, used to drop replies that arrive in the wrong state.
     */
    private int m_iInternalState = STATE_NONE;

    //-----------------------------------------------
    private Handler m_kHandler = null;
    /**
     * One Runnable is reused for every wait, and it reads m_eTimerFlag when it runs, not when it
     * is posted.
     */
    private Runnable m_kRunnable = null;
    private TimerFlag m_eTimerFlag = TimerFlag.NONE;

    private EState m_eDepositState = EState.None;	// 儲值狀態

    //-----------------------------------------------
    private StateMachine m_kStateMachine = new StateMachine();

    //-----------------------------------------------
    private BillingUI m_kUI = null;		// UI 介面
    private int m_iProtocolGroupNo = 0;	// 協定群組編號

    //-----------------------------------------------
    private String m_szCardNo = "";
    private String m_szPassword = "";

    //-----------------------------------------------
    public YoeDepositBilling( Activity kActivity )
    {
    	m_kStateMachine.初始化( this, STATE_NONE, 200 );

        // BillingUI's events are delivered through the EventDispatcher.
        EventDispatcher.Init();

        m_kUI = new BillingUI( kActivity );
        m_kUI.LoadFromXML( "evdevik_yoe_billing", null );
        m_kUI.SetEventHandler( this );
        m_kUI.SetParentView( UIUtils.GetRootView( kActivity ) );
        // The screen is shown at construction, before StartDeposit is called.
        m_kUI.Display();
    }

    //-----------------------------------------------
    @Override
    public void StartDeposit( INetService kNetService, int iProtocolGroupNo )
    {
    	m_iProtocolGroupNo = iProtocolGroupNo;
        m_kNetService = kNetService;
        // Stays InProgress until the exit state sets Failed or a successful deposit sets Succeed.
        m_eDepositState = EState.InProgress;

    	// Clearing the fields makes the input screen open with an empty card number.
    	m_szCardNo = "";
    	m_szPassword = "";

    	m_kStateMachine.切換狀態( STATE_INPUT_CARD );
    }

    //-----------------------------------------------
    @Override
    public int GetState()
    {
        return m_eDepositState.GetValue();
    }

    //-----------------------------------------------
    @Override
    public void Dispose()
    {
    	// Pending callbacks are removed before the handler is dropped, so no timeout fires after
    	// disposal, and the state machine stops polling the service.
    	stopTimer();
    	m_kStateMachine.Dispose();

    	if (m_kNetService != null)
    		m_kNetService = null;

        // After Dispose, GetState returns 0 (None) again.
        m_eDepositState = EState.None;
        m_kHandler = null;
        m_kUI.Dispose();
    }

    //-----------------------------------------------
	@Override
	public void 進入狀態( int i狀態 )
	{
		// Recorded first, so reply handlers that run later see the new state.
		m_iInternalState = i狀態;

		switch( i狀態 )
		{
		case STATE_INPUT_CARD:
			m_kUI.顯示輸入介面( m_szCardNo );
			break;

		case STATE_QUERY_RATE:
			// The timer starts before the request is sent, so even a very fast reply finds a timer
			// to stop.
			startTimer( TIMEOUT, TimerFlag.WAIT_RATE );
			m_kUI.顯示等待介面();

			queryCardState( m_szCardNo, m_szPassword );
			break;

		case STATE_DEPOSIT:
			startTimer( TIMEOUT, TimerFlag.WAIT_DEPOSIT );
			m_kUI.顯示等待介面();

			depositCard( m_szCardNo, m_szPassword );
			break;

		case STATE_EXIT:
			// A cancel, or any exit without a successful deposit, reports Failed (3); Succeed (2)
			// is kept.
			if (m_eDepositState != EState.Succeed)
				m_eDepositState = EState.Failed;

			m_kUI.關閉所有介面();
			break;
		}
	}

    //-----------------------------------------------
	@Override
	public void 離開狀態( int i狀態 )
	{
		// Leaving either waiting state cancels its timeout, so that timeout cannot fire in a later
		// state.
		switch( i狀態 )
		{
		case STATE_QUERY_RATE:	stopTimer();	break;
		case STATE_DEPOSIT:		stopTimer();	break;
		}
	}

	//-----------------------------------------------
	@Override
	public void 更新狀態( int i狀態 )
	{
		// Reads at most one packet per call and relies on m_kNetService having been set by
		// StartDeposit.
		PacketParser k封包解析 = m_kNetService.GetPacket( m_iProtocolGroupNo );
		if (k封包解析 != null)
		{
			// The protocol number comes first, and a result byte and a UTF-8 message follow it.
			int iProtocolNo = k封包解析.Get_UByte_2_Short();
			switch( iProtocolNo )
			{
			case Protocol.L2C_Yoe_Query_Result:
			{
				byte bt結果 = k封包解析.Get_Byte();
				String sz訊息 = k封包解析.Get_StringUTF8();

				OnQueryResult( bt結果, sz訊息 );
				break;
			}
			case Protocol.L2C_Yoe_Deposit_Result:
			{
				byte bt儲值結果 = k封包解析.Get_Byte();
				String sz儲值訊息 = k封包解析.Get_StringUTF8();

				OnDepositResult( bt儲值結果, sz儲值訊息 );
				break;
			}
			default:
				break;
			}
		}
	}

	//-----------------------------------------------
    @Override
    public void OnEvent( int iMessageNo, int iArg0, Object objArg1 )
    {
        switch( iMessageNo )
        {
        case BillingUI.UI_EVENT_DEPOSIT_CONFIRM:
        	// Example: 19 digits such as 1234567890123456789 fail the pattern, and 18 digits top
        	// out at 999999999999999999, below Long.MAX_VALUE, so the later parse cannot overflow.
        	m_szCardNo = m_kUI.取得卡號();
        	m_szPassword = m_kUI.取得密碼();
			// Empty input, or a card number that is not 1 to 18 digits, shows an error and stays in
			// the input state.
			if (m_szCardNo.length() == 0 || m_szPassword.length() == 0 || !m_szCardNo.matches("[0-9]{1,18}")) 
				m_kUI.顯示訊息介面( m_kUI.m_sz輸入資料錯誤, STATE_INPUT_CARD );
			else 
				m_kStateMachine.切換狀態( STATE_QUERY_RATE );
        	break;
        case BillingUI.UI_EVENT_DEPOSIT_CANCEL:
        	m_kStateMachine.切換狀態( STATE_EXIT );
        	break;
        case BillingUI.UI_EVENT_HINT_CONFIRM:
        case BillingUI.UI_EVENT_HINT_CANCEL:
        	// Switches to whatever state number arrives in iArg0.
        	m_kStateMachine.切換狀態( iArg0 );
        	break;
		case BillingUI.UI_EVENT_MESSAGE_CONFIRM:
			m_kStateMachine.切換狀態( iArg0 );
			break;
        }
    }

    //-----------------------------------------------
	private void OnQueryResult( byte bt結果, String sz訊息 )
    {	
		// Replies that arrive after leaving the query state, for example after a cancel, are
		// ignored.
		if( STATE_QUERY_RATE == m_iInternalState )
		{
			// A result other than 0 or 1 changes nothing, so the still-running timer later shows
			// the timeout message.
			if (bt結果 == 0) // e卡狀態不對
			{
				m_kUI.顯示訊息介面( sz訊息, STATE_INPUT_CARD );
	
				stopTimer();
			} 
			else if (1 == bt結果) // 查詢成功
			{
				m_kUI.顯示選擇介面( sz訊息, STATE_DEPOSIT, STATE_INPUT_CARD );
				stopTimer();
			}
		}
    }
	//-----------------------------------------------
	private void OnDepositResult( byte bt結果, String sz訊息 )
    {
		if( STATE_DEPOSIT == m_iInternalState )
		{
	    	if (bt結果 == 0) // e卡狀態不對
	    	{
	    		m_kUI.顯示訊息介面( sz訊息, STATE_INPUT_CARD );
	    		stopTimer();
	    	} 
	    	else if (1 == bt結果) // 儲值成功
	    	{
	    		// Succeed is set here, before the user reaches STATE_EXIT, so the exit step keeps
	    		// it instead of marking Failed.
	    		m_kUI.顯示訊息介面( sz訊息, STATE_EXIT );
	    		stopTimer();
	    		m_eDepositState = EState.Succeed;
	    	}
		}
    }

	//-----------------------------------------------
    private void onTimerFired( TimerFlag eTimerFlag )
    {
		// Only shows a message; the state is unchanged, so a late reply is still handled while the
		// message is up.
		if (TimerFlag.WAIT_RATE == eTimerFlag) // 逾時
		{
			m_kUI.顯示訊息介面( m_kUI.m_sz網路連線逾時, STATE_QUERY_RATE );
		}
    	else if (TimerFlag.WAIT_DEPOSIT == eTimerFlag)
    	{
    		m_kUI.顯示訊息介面( m_kUI.m_sz網路連線逾時, STATE_DEPOSIT );
    	}
    }

	//-----------------------------------------------
	private void startTimer( int iTimeOut, TimerFlag eTimerFlag )
	{
		m_eTimerFlag = eTimerFlag;

		if( m_kRunnable == null )
		{
			m_kRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					onTimerFired( m_eTimerFlag );
				}
			};
		}

		// new Handler() binds to the calling thread's Looper, so the first startTimer must run on
		// a thread that has one, such as the UI thread.
		if( m_kHandler == null )
			m_kHandler = new Handler();

		// Calling this again while a wait is pending posts the same Runnable twice; stopTimer's
		// removeCallbacks drops every pending post of it.
		m_kHandler.postDelayed( m_kRunnable, iTimeOut );
	}

	//-----------------------------------------------
	private void stopTimer()
	{
		// Clearing the flag means a callback that still runs matches neither case in onTimerFired
		// and does nothing.
		m_eTimerFlag = TimerFlag.NONE;

		if (m_kHandler != null)
			m_kHandler.removeCallbacks( m_kRunnable );
	}

    //-----------------------------------------------
	private void queryCardState(String sz卡號, String sz密碼)
	{
		if (m_kNetService != null)
		{
			PacketParser pk封包解析 = new PacketParser( null, 0 );
			// Request layout: one opcode byte (41), the card number as an 8-byte long, then the
			// password as a UTF-8 string.
			pk封包解析.AddByte( (byte) Protocol.C2L_Yoe_Query );
			// The input state lets only 1 to 18 digits through, so Long.parseLong takes them.
			pk封包解析.AddLong_8( Long.parseLong( sz卡號 ) );
			pk封包解析.AddStringUTF8( sz密碼 );

			Log.e("[Yoe儲值]", "C2L_Yoe_Query(41)詢問遊e卡");
			
			// Sent without a protocol group number; only the reply is read by group.
			m_kNetService.SendPacket( pk封包解析.ToBytes() );
		}
	}

	//-----------------------------------------------
	private void depositCard(String sz卡號, String sz密碼)
	{
		if (m_kNetService != null)
		{
			PacketParser pk封包解析 = new PacketParser( null, 0 );
			pk封包解析.AddByte( (byte) Protocol.C2L_Yoe_Deposit );
			// Same layout as the query, with opcode 42.
			pk封包解析.AddLong_8( Long.parseLong( sz卡號 ) );
			pk封包解析.AddStringUTF8( sz密碼 );

			Log.e("[Yoe儲值]", "C2L_Yoe_Deposit(42)儲值遊e卡");
			
			m_kNetService.SendPacket( pk封包解析.ToBytes() );
		}
	}
}
