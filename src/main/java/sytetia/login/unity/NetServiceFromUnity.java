/*
 * Acts as a network service by holding packets in two queues that Unity code fills and drains.
 * Incoming packets pushed with AddPacket come out, oldest first, from GetPacket or
 * GetPacketAsBuffer. Outgoing packets from SendPacket wait until GetPacketForSend takes them. The
 * state reported to callers is whatever SetState last set.
 */
package sytetia.login.unity;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import evdevik.api.INetService;
import evdevik.wclient.PacketParser;

import sytetia.base.util.APLog;

public class NetServiceFromUnity extends INetService
{
	private EState m_k目前狀態 = EState.Offline;
	private String m_szUnityScript名稱 = "";
	private int m_i服務編號 = 0;

	/**
	 * Received packets are stored as given, without copying.
	 */
	ArrayList<byte[]> m_list封包 = new ArrayList<byte[]>();
	/**
	 * Holds outgoing copies, oldest first.
	 */
	ArrayList<byte[]> m_list待傳送封包 = new ArrayList<byte[]>();
	
	/**
	 * 建立一個本地面的網路服務
	 * @iServiceNo 服務編號
	 * @szUnityScriptName 此服務與Unity之間的收發資料橋樑類別名稱
	 */
	public NetServiceFromUnity(int iServiceNo, String szUnityScriptName)
	{
		m_szUnityScript名稱 = szUnityScriptName;
		m_i服務編號 = iServiceNo;

	}

	@Override
	public EState GetState()
	{
		return m_k目前狀態;
	}

	@Override
	public int GetServiceNo()
	{
		return m_i服務編號;
	}

	@Override
	public boolean SendPacket(byte[] arbtPacket)
	{
		if (arbtPacket == null)
			return false;

		int i封包大小 = arbtPacket.length;
		byte[] arbt複製封包 = new byte[i封包大小];
		// Because of the copy, later changes to the caller's array do not alter the queued packet.
		System.arraycopy(arbtPacket, 0, arbt複製封包, 0, i封包大小);
		m_list待傳送封包.add(arbt複製封包);

		return true;
	}

	@Override
	public boolean SendPacket(byte[] arbtPacket, int iSize)
	{
		if (arbtPacket == null)
			return false;

		int i封包大小 = arbtPacket.length;
		// Copies only the first iSize bytes. With a 10-byte array, iSize 4 queues 4 bytes and
		// iSize 12 returns false.
		if (iSize > i封包大小)
			return false;

		byte[] arbt複製封包 = new byte[iSize];
		System.arraycopy(arbtPacket, 0, arbt複製封包, 0, iSize);
		m_list待傳送封包.add(arbt複製封包);

		return true;
	}

	@Override
	public PacketParser GetPacket(int iParam)
	{
		if (m_list封包.size() == 0)
			return null;
		byte[] arbt資料 = m_list封包.get(0);
		m_list封包.remove(0);
		return new PacketParser(arbt資料, 0);
	}

	@Override
	public ByteBuffer GetPacketAsBuffer(int iParam)
	{
		if (m_list封包.size() == 0)
			return null;
		byte[] arbt資料 = m_list封包.get(0);
		m_list封包.remove(0);
		return ByteBuffer.wrap(arbt資料, 0, arbt資料.length);
	}

	public void SetState(int iValue)
	{
		switch (iValue)
		{
		case 0:
			m_k目前狀態 = EState.Connecting;
			break;
		case 1:
			m_k目前狀態 = EState.Online;
			break;
		case 2:
			m_k目前狀態 = EState.Offline;
			break;
		// Unknown values fall back to Connecting rather than keeping the old state.
		default:
			m_k目前狀態 = EState.Connecting;
			APLog.e("NetServiceFromUnity", "SetState", "Unknown Net State!!!!!!!!!" + iValue);
			break;
		}
	}

	public void AddPacket(byte[] arbtPacket)
	{
		m_list封包.add(arbtPacket);
	}

	public byte[] GetPacketForSend()
	{
		if (m_list待傳送封包.size() == 0)
			return null;
		byte[] arbt資料 = m_list待傳送封包.get(0);
		m_list待傳送封包.remove(0);
		return arbt資料;
	}
}
