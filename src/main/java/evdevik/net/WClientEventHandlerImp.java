/*
 * Routes WClient callbacks into Network. Received packets go to the NetService for their service
 * number, which is created if absent. A service interruption marks that one service Offline, a
 * disconnect marks all services Offline, and a successful connection marks the main service
 * Online. Reconnect and kick events only log.
 */
package evdevik.net;

import android.util.Log;

import evdevik.api.INetService;
import evdevik.wclient.IWClientEventHandler;

public class WClientEventHandlerImp implements IWClientEventHandler 
{
	Network m_k網路服務 = null;
	
	public WClientEventHandlerImp(Network kNetwork)
	{
		m_k網路服務 = kNetwork;
	}
	
	@Override
	public void 收到封包_玩家發出(int i服務, int i玩家編號, byte[] arbtData) 
	{
		Log.e("Network", "收到玩家封包了:" + Integer.toString(arbtData.length));
		NetService k服務 = m_k網路服務.取得服務物件(i服務);
		
		k服務.ReceivePacket(arbtData);	
	}

	@Override
	public void 收到封包(int i服務, byte[] arbtData) 
	{
		Log.e("Network", "[遊戲邏輯層]收到封包:" + " 編號:" + arbtData[0] + " 大小: " + Integer.toString(arbtData.length));
		NetService k服務 = m_k網路服務.取得服務物件(i服務);
		k服務.ReceivePacket(arbtData);		
	}

	@Override
	public void 準備重連() 
	{
		Log.e("Network", "準備重連");
	}

	@Override
	public void 重連成功() 
	{
		Log.e("Network", "重連成功");
	}

	@Override
	public void 服務中斷(int i服務, String sz訊息) 
	{
		Log.e("Network", "服務中斷事件(or連線失敗)");
		// The log text also covers a failed connection, and in either case only the given service
		// goes Offline.
		m_k網路服務.設定服務狀態(i服務, INetService.EState.Offline);
	}

	@Override
	public void 中控踢人() 
	{
		Log.e("Network", "收到中控踢人事件");
	}

	@Override
	public void 斷線() 
	{
		Log.e("Network", "斷線事件");
		m_k網路服務.設定所有服務狀態(INetService.EState.Offline);
	}

	@Override
	public void 網路連線成功() 
	{
		m_k網路服務.設定服務狀態(m_k網路服務.GetMainServiceNo(), INetService.EState.Online);
	}
}
