/*
 * Holds one remote player's connection data, parsed from a byte record: a 4-byte player number,
 * then two endpoints built from offsets 4/8 and 10/14. It also tracks hole-punch state, timing and
 * an optional TCP socket, which 釋放 closes unless m_bTcp不准釋放 is set; finalize also calls 釋放.
 */
package evdevik.wclient;

import java.util.Date;

/**
 * 遠方玩家的連線資訊
 */
class 遠方玩家
{
	/** 是否打洞完成 */
	public boolean			 	m_b打洞完成		= false;	
    /** 分流UDP開放端的IP資料 */
    public IPEndPoint 			m_pk分流udpIP	= null;
    /** P2P端IP資料 */
    public IPEndPoint 			m_pkIP			= null;
    /** 玩家總編號 */
    public int        			m_i總編號		= 0;
    /** 玩家總編號 Byte陣列 */
    public byte[]				m_arbt總編號		= null;
	/** 建立時間 */
    public Date					m_pk建立時間		= new Date();
    /** 上次傳送時間 */
    public Date					m_pkSendTime	= new Date();
	/** TcpSocket */
	public WTCPSocket				m_pkTcp			= null;
	/** Tcp不准釋放 */
	public boolean				m_bTcp不准釋放	= false;
	/** TcpSocket是否已進入多執行緒*/
	public boolean				m_bTcp已進多緒	= false;


    public 遠方玩家(byte[] arbt玩家資料)
    {
    	// The number and its byte copy both come from the first 4 bytes of the record.
    	this.m_i總編號 = Mo.Byte轉數值(arbt玩家資料[0], arbt玩家資料[1], arbt玩家資料[2], arbt玩家資料[3]);
    	this.m_arbt總編號 = Mo.陣列_取出(arbt玩家資料, 0, 4);

        this.m_pk分流udpIP = new IPEndPoint(arbt玩家資料, 4, arbt玩家資料, 8, 1);

        this.m_pkIP = new IPEndPoint(arbt玩家資料, 10, arbt玩家資料, 14, 0);
    }
    
     public void 釋放()
     {
         // If Close throws, m_pkTcp keeps its reference, because it is set to null only after a
         // successful close.
         if (this.m_pkTcp != null && !this.m_bTcp不准釋放)
         {
        	 try
        	 {
	             this.m_pkTcp.Close();
	             m_pkTcp = null;
		     }
		     catch (Exception err)
		     {}
         }
     }

     /**
      * Runs only when the garbage collector chooses, and still leaves the socket open while
      * m_bTcp不准釋放 is set.
      */
     @Override
     protected void finalize() throws Throwable
     {
       	 釋放();
       	 super.finalize();
     }

}
