/*
 * Keeps one service object per service number and drives a single WClient connection shared by all
 * of them. Connect closes any earlier client, marks the main service Connecting and opens a new
 * WClient, and the event handler then moves states to Online or Offline as callbacks arrive.
 * Sub-services join through AddService only while a client exists, and they take the main
 * service's state at that moment. Protocol groups are handed to each service when it is first
 * created, and every service sends through the shared inner PacketSender.
 */
package evdevik.net;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import evdevik.api.INetService;
import evdevik.api.INetwork;
import evdevik.wclient.IWClientEventHandler;
import evdevik.wclient.WClient;

public class Network extends INetwork 
{	
	// 登入用連接物件
	private WClient 							m_kWClient 							= null;
	/**
	 * Built with this instance. SetWClientEventHandler can replace it, but only a later Connect
	 * passes the new handler to a WClient.
	 */
	private IWClientEventHandler 		m_kWClientEventHandler 	= new WClientEventHandlerImp(this);
	private int											m_i主服務編號 						= 0;		
	private Context 								m_kContext 							= null;
	private int 										m_iSleepTick 						= 500;
	
	// 網路服務
	private HashMap<Integer, NetService> 		m_map服務 = new HashMap<Integer, NetService>();
	// 封包傳送器
	private INetwork.PacketSender 				m_k封包傳送器 = new Network.PacketSender();
	// 服務協定群組
	private HashMap<Integer, ProtocolGroup> 	m_map服務協定群組 = new HashMap<Integer, ProtocolGroup>();
	// 協定群組
	public class ProtocolGroup 
	{
		// Keys: ProtocolGroupNo
		// Values: ProtocolNo
		public HashMap<Integer, int[]>			m_mapProtocol = new HashMap<Integer, int[]>();
	}

	
	public Network(int iMainServiceNo, Activity kActivity)
	{
		m_i主服務編號 = iMainServiceNo;
		m_kContext = kActivity.getApplicationContext();
	}
	
	@Override
	public void AddProtocolGroup(int iProtocolGroupNo, int iServiceNo, int[] ariProtocolNo) 
	{
		// Groups are stored per service, then per group number, and a repeated group number
		// replaces the earlier array. The group object reaches a service only when 取得服務物件 first
		// creates it, so a service created before any group was added for it received null.
		ProtocolGroup k協定群組 = m_map服務協定群組.get(iServiceNo);
		
		if (null == k協定群組) {
			k協定群組 = new ProtocolGroup();
			m_map服務協定群組.put(iServiceNo, k協定群組);
		}
		
		k協定群組.m_mapProtocol.put(iProtocolGroupNo, ariProtocolNo);
	}
	
	@Override
	public void SetDevelopmentIP(String szIP, int iPort)
	{
		WClient.強制使用分流(szIP, iPort);
	}
	
	// 設定網路訊息接收週期(單位:毫秒)
	@Override
	public void SetRecvPeriod(int iSleepPeriod)
	{
		m_iSleepTick = iSleepPeriod;
		WClient.設定工作緒睡眠時間(m_iSleepTick);
	}

	@Override
	public int GetMainServiceNo()
	{
		return m_i主服務編號;
	}

	@Override
	public void SetWClientEventHandler(IWClientEventHandler kWClientEventHandler)
	{
		m_kWClientEventHandler = kWClientEventHandler;
	}

	@Override
	public INetService Connect() 
	{
		Log.e("Network", "準備連線至中控");
		// Disconnect runs first, so any earlier client is closed and every known service is
		// Offline before the main service is marked Connecting.
		MemberInfo.SetMemberID(MemberInfo.ESNSType.NONE, "", "");
		Disconnect();
		
		Log.e("Network", "設定服務狀態");
		設定服務狀態(m_i主服務編號, INetService.EState.Connecting);
		Log.e("Network", "取得服務物件");
		NetService k服務 = 取得服務物件(m_i主服務編號);
		
		Log.e("Network", "產生WClientt");
		// A fresh client on each call picks up the current handler and sleep period. The returned
		// main service stays Connecting until the handler's 網路連線成功 sets it Online.
		m_kWClient = new WClient(m_kContext, 60, m_kWClientEventHandler, m_iSleepTick);
		Log.e("Network", "連線");
		m_kWClient.連線(m_i主服務編號);
		Log.e("Network", "返回");
		
		return k服務;
	}

	@Override
	public INetService AddService(int iServiceNo) 
	{
		NetService k服務;
		
		if (null == m_kWClient) {
			k服務 = null;
		} else {
			Log.e("Network", "AddService()準備加入服務");
			k服務 = 取得服務物件(iServiceNo);
			// The state is settled before the join request. A sub-service copies the main
			// service's current state, so it is already Online if the main service is Online.
			更新服務狀態(k服務);
			m_kWClient.加入服務(iServiceNo);
		}
		
		return k服務;
	}

	@Override
	public INetService GetService(int iServiceNo) 
	{
		return 取得服務物件(iServiceNo);
	}

	@Override
	public void LeaveService(int iServiceNo) 
	{
		設定服務狀態(iServiceNo, INetService.EState.Offline);
		
		if (null != m_kWClient) {
			m_kWClient.離開服務(iServiceNo);
		}
	}

	@Override
	public void Disconnect() 
	{
		設定所有服務狀態(INetService.EState.Offline);
		
		if (null != m_kWClient) {
			m_kWClient.Close();
			m_kWClient = null;
		}
	}

	public NetService 取得服務物件(int i服務編號) 
	{
		NetService k服務;
				
		// Creates the service on its first request, so each number maps to one object shared by
		// all callers. 設定服務狀態 and the event handler can therefore create services as a side
		// effect.
		synchronized (m_map服務) {
			k服務 = m_map服務.get(i服務編號);
			
			if (null == k服務) {
				ProtocolGroup k協定群組 = m_map服務協定群組.get(i服務編號);
				k服務 = new NetService(i服務編號, m_k封包傳送器, k協定群組);
				m_map服務.put(i服務編號, k服務);
			}
		}
		
		return k服務;
	}
	
	public void 設定服務狀態(int i服務編號, INetService.EState e狀態)
	{
		NetService k服務 = 取得服務物件(i服務編號);
		k服務.SetState(e狀態);
	}
	
	public void 設定所有服務狀態(INetService.EState eState)
	{
		synchronized (m_map服務) {
			Iterator<Map.Entry<Integer, NetService>> itService = m_map服務.entrySet().iterator();

			while (itService.hasNext()) {
				Map.Entry<Integer, NetService> pairs = itService.next();
				NetService k服務 = pairs.getValue();

				k服務.SetState(eState);
		    }
		}		
	}
	
	private void 更新服務狀態(NetService k服務)
	{
		// 主服務則更新其他子服務
		// 子服務則依主服務狀態設定自身狀態			
		if (null != k服務) {
			// For the main service, Offline marks every service, itself included, Offline, and
			// Online promotes only the services still Connecting. Any other state changes nothing.
			if (m_i主服務編號 == k服務.GetServiceNo()) {
				INetService.EState e主服務狀態 = k服務.GetState();
				
				switch(e主服務狀態) {
					case Offline:
						// 設定所有子服務狀態
						synchronized (m_map服務) {
							Iterator<Map.Entry<Integer, NetService>> itService = m_map服務.entrySet().iterator();

							while (itService.hasNext()) {
								Map.Entry<Integer, NetService> pairs = itService.next();
								NetService k子服務 = pairs.getValue();

								k子服務.SetState(INetService.EState.Offline);
						    }
						}
						break;
					case Online:
						// 將所有子服務Connecting狀態設定為Online
						synchronized (m_map服務) {
							Iterator<Map.Entry<Integer, NetService>> itService = m_map服務.entrySet().iterator();

							while (itService.hasNext()) {
								Map.Entry<Integer, NetService> pairs = itService.next();
								NetService k子服務 = pairs.getValue();
								
								if (INetService.EState.Connecting == k子服務.GetState()) {
									k子服務.SetState(INetService.EState.Online);
								}
						    }
						}
						
						break;
					default:
						break;
				}				
			} else {
				NetService k主服務 = 取得服務物件(m_i主服務編號);
				INetService.EState e主服務狀態 = k主服務.GetState();

				k服務.SetState(e主服務狀態);			
			}			
		}		
	}
	
	/**
	 * Reads the outer m_kWClient on each send, so sends return false while no client exists.
	 */
	private class PacketSender implements INetwork.PacketSender
	{
		@Override
		public boolean SendPacket(int iServiceNo, byte[] arbtBuffer, int iPacketSize) 
		{
			boolean bIsOK = false;
			
			if (null != arbtBuffer && null != m_kWClient) {
				Log.e("Network", "[遊戲邏輯層]發送封包:" + " 編號:" + arbtBuffer[0] + " 大小: " + Integer.toString(iPacketSize));
				// The size plus 4 must stay below 4096. A size of 4091 passes, while 4092 gives
				// 4096 and is refused without sending.
				if (iPacketSize + 4 >= 4096) {
					Log.v("MyDBG", "Send Packet Error! Exceed max packet size.");
				} else {
					// 進行傳送
					m_kWClient.Send(iServiceNo, iPacketSize, arbtBuffer);
					bIsOK = true;
				}
			}
			
			return bIsOK;
		}

		@Override
		public boolean SendPacket(int iServiceNo, byte[] arbtBuffer) 
		{
			boolean bIsOK = false;
			
			if (null != arbtBuffer && null != m_kWClient) {
				Log.e("Network", "[遊戲邏輯層]發送封包:" + " 編號:" + arbtBuffer[0] + " 大小: " + Integer.toString(arbtBuffer.length));
				if (arbtBuffer.length + 4 >= 4096) {
					Log.v("MyDBG", "Send Packet Error! Exceed max packet size.");
				} else {
					// 進行傳送
					m_kWClient.Send(iServiceNo, arbtBuffer);
					bIsOK = true;
				}
			}
			
			return bIsOK;
		}		
	}
}
