/*
 * Routes the received packets of one service number into queues and lets callers pull them by
 * group number. The constructor builds one PacketQueue per group from the ProtocolGroup map and
 * points each of that group's protocol numbers at it. ReceivePacket reads the packet's first byte
 * as its protocol number to pick a group queue, and uses the default queue when none matches.
 * GetPacket and GetPacketAsBuffer pop from the group's queue, or from the default queue for group
 * 0. Sending goes through the PacketSender tagged with the service number, and SetState(Offline)
 * empties the default queue.
 */
package evdevik.net;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import evdevik.api.INetService;
import evdevik.api.INetwork;
import evdevik.wclient.Packet;
import evdevik.wclient.PacketParser;
import evdevik.wclient.PacketQueue;

/**
 * <h>Class: NetService</h><br>
 * <I>網路封包分配的實現類別</I><br>
 * 設計模式：參閱 INetService.java<br>
 * ---------------------------------------------<br>
 */
public class NetService extends INetService 
{
    /**
     * 服務編號
     */
    private int m_i服務編號 = 0;    
    /**
     * 封包資料元件的ByteBuffer<br>
     */
    private ByteBuffer  m_pkByteBuffer = null;    
    /**
     * 提供一個非 NULL，但卻無任何資料的 emptyByteBuffer<br>
     */
    private ByteBuffer  m_pkEmptyByteBuffer = ByteBuffer.allocate(0);
    /**
     * 服務狀態 <br>
     */
    private EState m_eState = EState.Connecting;
    
    /**
     * 封包(資料)傳送器<br>
     */
    private INetwork.PacketSender  m_k封包傳送器 = null;    
    /**
     * 1:N-協定 封包分配表，一個封包佇列可以有多個（或 1 個)協定封包<br>
     */
    private HashMap<Integer, PacketQueue>  m_map協定To佇列 = 
        new HashMap<Integer,PacketQueue>();    
    /**
     * 群組 封包分配表，每個群組對應一個封包佇列<br>
     */
    private HashMap<Integer, PacketQueue>  m_map群組To佇列 = 
        new HashMap<Integer, PacketQueue>();    
    /**
     * 封包佇列<br>
     */
    private PacketQueue  m_kPacketQueue = new PacketQueue();
    /**
     * 建構子
     * @param iServiceNo 服務編號
     * @param kPacketSender 封包傳送器
     * @param k協定群組 封包分配表
     */
    public NetService(
        int iServiceNo, INetwork.PacketSender  kPacketSender, Network.ProtocolGroup k協定群組)
    {
        m_i服務編號 = iServiceNo;
        m_k封包傳送器 = kPacketSender;  
        // With no group table every packet ends up in the default queue, and a nonzero group
        // number always finds no queue.
        if(k協定群組!=null)
        {
            Set<Map.Entry<Integer, int[]>> k群組集合                      =  k協定群組.m_mapProtocol.entrySet();
            Iterator<Map.Entry<Integer, int[]>> it = k群組集合.iterator();
            while (it.hasNext()) 
            {
                Map.Entry<Integer, int[]> pairs = it.next();
                int iGroupNo = pairs.getKey();
                PacketQueue  k封包佇列 = new  PacketQueue(); 
                // One queue per group is shared by all of that group's protocols; for group 1 with
                // {10, 11}, packets of protocol 10 and 11 both land in group 1's queue.
                m_map群組To佇列.put(iGroupNo, k封包佇列);
                int[] ariProtocolNo = pairs.getValue();
                int iProtocolCount = ariProtocolNo.length;
                for(int i=0;i<iProtocolCount; i++)
                {
                    // If a protocol number appears in two groups, put overwrites it, so the group
                    // iterated later owns it, and HashMap iteration order is not fixed.
                    m_map協定To佇列.put(ariProtocolNo[i], k封包佇列);
                }
            }
        }
    }

    /**
     * 取得服務編號
     * @return 服務編號
     */
    @Override
    public int GetServiceNo()
    {
        return m_i服務編號;            
    }

    /**
     * 取得封包資料元件。
     * @param iGroupNo 群組編號，若<br>
     * 參數設為不為零的群組編號<br>
     * 則將回饋該群組編號中的封包資料。<br>
     * 參數為零時讀取所有非特定協定封包。<br>
     * @return 封包資料元件，null表示查詢不到指定的封包資料
     */
    @Override
    public  PacketParser GetPacket(int iGroupNo)
    {
        PacketParser  kParser = null;
        PacketQueue  k訊息佇列 = 取得訊息佇列(iGroupNo);
        if(k訊息佇列!=null)
        {
            // Pop removes the packet, so each packet is handed out only once across GetPacket and
            // GetPacketAsBuffer.
            Packet kPacket = k訊息佇列.Pop();
            if(kPacket != null)
            {   
                // The parser reads the whole raw buffer from offset 0, protocol byte included.
                kParser = new PacketParser(kPacket.m_arbtBuffer,0);
            }
        }  
        return  kParser;
    }

    /**
     * 取得封包資料元件。 目前是傳 ByteBuffer 回去 <br>
     * @param iGroupNo 群組編號，若 參數設 為不為零的群組編號<br>
     * 則將回饋該群組編號中的封包資料。<br>
     * 參數為零時讀取所有非特定協定封包。<br>
     * @return 封包資料 ByteBuffer，null表示查詢不到指定的封包資料
     */
    @Override
    public  ByteBuffer GetPacketAsBuffer(int iGroupNo)
    {
        ByteBuffer  pkBuffer = null;
        PacketQueue  k訊息佇列 = 取得訊息佇列(iGroupNo);
        if(k訊息佇列!=null)
        {
            Packet kPacket = k訊息佇列.Pop();
            if(kPacket != null)
            {   
                // ByteBuffer.wrap shares the packet's array without copying; the field is replaced
                // on each successful call.
                m_pkByteBuffer = ByteBuffer.wrap(
                    kPacket.m_arbtBuffer,0,kPacket.m_arbtBuffer.length);
                pkBuffer = m_pkByteBuffer;
            }
        }         
        return  pkBuffer;
    }
    /**
     * 送出封包
     * @param arbtBuffer 封包內容
     * @param iPacketSize 內容資料有效長度，不含多餘緩衝內容(subarray )長度
     * @return
     */
    @Override
    public  boolean SendPacket(byte[] arbtBuffer, int iPacketSize)
    {
        // With no sender or a null buffer, nothing is sent and false is returned; iPacketSize is
        // passed on unchanged.
        return  (m_k封包傳送器!=null && arbtBuffer!=null)? 
                m_k封包傳送器.
                SendPacket(m_i服務編號,arbtBuffer,iPacketSize):false;
    }

    /**
     * 送出封包
     * @param arbtBuffer 封包內容
     * @return
     */
    @Override
    public boolean SendPacket(byte[] arbtBuffer)
    {
        return  (m_k封包傳送器!=null && arbtBuffer!=null)? 
                m_k封包傳送器.SendPacket(m_i服務編號,arbtBuffer) : false;
    }

    /**
     * 取得網路連線狀態，
     * 參閱 【INetService.EState】
     * @return 狀態結果
     */
    @Override 
    public EState GetState()
    {
        return  m_eState;
    }
    
    /**
     * 內部使用，接收封包資料<br>
     * @param arbtBuffer  網路封包資訊緩衝區
     */
    public  void ReceivePacket(byte[] arbtBuffer)
    {
        Packet kPacket = m_kPacketQueue.GetNewPacket();
        kPacket.m_arbtBuffer = arbtBuffer;
        // The buffer must hold at least one byte; masking with 0xFF makes the first byte 0 to 255,
        // so byte 0x85 looks up protocol 133, not -123.
        PacketQueue  k訊息佇列 = 
            m_map協定To佇列.get(arbtBuffer[0]&0xFF);
        
        // Protocols that no group claims go to the default queue, which group number 0 reads.
        if(k訊息佇列==null)
        {
            m_kPacketQueue.Push(kPacket);
        }
        else
        {
            k訊息佇列.Push(kPacket);
        }
    }
    
    /**
     *   設定狀態 <br>
     * @param eState  EState
     */
    public void SetState(EState eState)
    {        
        m_eState = eState;
        // Only Offline clears anything, and only the default queue; group queues keep their
        // packets.
        if(EState.Offline == m_eState)
        {   
            synchronized(m_kPacketQueue)
            {
                m_kPacketQueue.SetEmpty();
            }
        }
    }
    
    /**
     * 取得封包佇列<br>
     * @param iGroupNo  群組編號
     */
    private PacketQueue 取得訊息佇列(int iGroupNo)
    {
        PacketQueue    k訊息佇列;
        // Group 0 selects the default queue; an unknown nonzero group returns null, which both
        // getters turn into a null result.
        if(iGroupNo == 0)
        {
            k訊息佇列 =  m_kPacketQueue;
        }
        else
        {
            k訊息佇列 =  m_map群組To佇列.get(iGroupNo);
        }          
        return  k訊息佇列;        
    }
}
