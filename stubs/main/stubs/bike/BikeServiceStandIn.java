package stubs.bike;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sytetia.service.IBikeServiceAPI;
import sytetia.service.IBikeServiceAPIEventHandler;

/**
 * Stand-in for the bike service that the lobby app offers for the intent
 * sytetia.service.BikeService (the lobby app and its bike, a device, are not to be had here).
 * It gives out access codes and keeps each subscriber's handler; its operator (a run or a test)
 * tells it what the lobby would do: show, update and close screens, report the bike connected
 * or not, the bike's readings and its button events (read one at a time). It keeps the magnet resist the client sets, the account data
 * each subscribing package saves, and a machine id.
 */
public class BikeServiceStandIn extends Service
{
	public static final String ACTION = "sytetia.service.BikeService";

	private final Map<Integer, IBikeServiceAPIEventHandler> m_mapHandlers = new HashMap<Integer, IBikeServiceAPIEventHandler>();
	private final Map<Integer, String> m_mapPackages = new HashMap<Integer, String>();
	private final Map<String, String> m_mapAccountData = new HashMap<String, String>();
	private final java.util.ArrayDeque<Integer> m_listButtonEvents = new java.util.ArrayDeque<Integer>();
	private int m_iNextAccessCode = 1;
	private int m_iForcedDisconnects = 0;

	// The bike as its operator sets it.
	public volatile int m_iTurn = 0;
	public volatile int m_iSpeed = 0;
	public volatile int m_iDeviceType = 0;
	public volatile int m_iHWMagnetResist = 0;
	public volatile int m_iWorkState = 0;
	public volatile String m_szBikeID = "";
	public volatile String m_szMachineID = "LOBBY-STANDIN-0001";

	// What the client set.
	private int m_iMagnetResist = 0;
	private boolean m_bSWControl = false;

	private final IBikeServiceAPI.Stub m_kBinder = new IBikeServiceAPI.Stub()
	{
		@Override
		public int Subscribe(String szPackageName, String szAuthKey, IBikeServiceAPIEventHandler kHandler)
		{
			synchronized (BikeServiceStandIn.this)
			{
				int iCode = m_iNextAccessCode++;
				m_mapHandlers.put(iCode, kHandler);
				m_mapPackages.put(iCode, szPackageName);
				return iCode;
			}
		}

		@Override
		public void CancelSubscribe(int iAccessCode)
		{
			synchronized (BikeServiceStandIn.this)
			{
				m_mapHandlers.remove(iAccessCode);
				m_mapPackages.remove(iAccessCode);
			}
		}

		@Override
		public void ForceDisconnect() throws RemoteException
		{
			synchronized (BikeServiceStandIn.this)
			{
				m_iForcedDisconnects++;
			}
			for (IBikeServiceAPIEventHandler kHandler : Handlers())
				kHandler.OnConnectFailed();
		}

		@Override
		public int GetTurnValue(int iAccessCode)
		{
			return IsSubscribed(iAccessCode) ? m_iTurn : 0;
		}

		@Override
		public int GetSpeedValue(int iAccessCode)
		{
			return IsSubscribed(iAccessCode) ? m_iSpeed : 0;
		}

		@Override
		public int GetDeviceType()
		{
			return m_iDeviceType;
		}

		@Override
		public int GetHWMagnetResist(int iAccessCode)
		{
			return IsSubscribed(iAccessCode) ? m_iHWMagnetResist : 0;
		}

		@Override
		public int GetButtonState(int iAccessCode)
		{
			// The next button event the bike reported, 0 when there is none.
			synchronized (BikeServiceStandIn.this)
			{
				Integer kEvent = m_mapHandlers.containsKey(iAccessCode) ? m_listButtonEvents.poll() : null;
				return kEvent == null ? 0 : kEvent;
			}
		}

		@Override
		public String GetBikeID(int iAccessCode)
		{
			return IsSubscribed(iAccessCode) ? m_szBikeID : "";
		}

		@Override
		public int GetWorkState(int iAccessCode)
		{
			return IsSubscribed(iAccessCode) ? m_iWorkState : 0;
		}

		@Override
		public void SetMagnetResist(int iAccessCode, int iResist)
		{
			synchronized (BikeServiceStandIn.this)
			{
				if (m_mapHandlers.containsKey(iAccessCode))
					m_iMagnetResist = iResist;
			}
		}

		@Override
		public void SWControlMagnetResist(int iAccessCode, boolean bEnable)
		{
			synchronized (BikeServiceStandIn.this)
			{
				if (m_mapHandlers.containsKey(iAccessCode))
					m_bSWControl = bEnable;
			}
		}

		@Override
		public String GetAccountData(int iAccessCode)
		{
			synchronized (BikeServiceStandIn.this)
			{
				String szData = m_mapAccountData.get(m_mapPackages.get(iAccessCode));
				return szData == null ? "" : szData;
			}
		}

		@Override
		public void SaveAccountData(int iAccessCode, String szData)
		{
			synchronized (BikeServiceStandIn.this)
			{
				if (m_mapPackages.containsKey(iAccessCode))
					m_mapAccountData.put(m_mapPackages.get(iAccessCode), szData);
			}
		}

		@Override
		public String GetMachineID(int iAccessCode)
		{
			return m_szMachineID;
		}
	};

	@Override
	public IBinder onBind(Intent kIntent)
	{
		return m_kBinder;
	}

	private synchronized boolean IsSubscribed(int iAccessCode)
	{
		return m_mapHandlers.containsKey(iAccessCode);
	}

	private synchronized List<IBikeServiceAPIEventHandler> Handlers()
	{
		return new ArrayList<IBikeServiceAPIEventHandler>(m_mapHandlers.values());
	}

	// The operator's side.

	/** A button pressed on the bike: its event waits until a client reads it. */
	public synchronized void PressButton(int iEvent)
	{
		m_listButtonEvents.add(iEvent);
	}

	public synchronized int PendingButtonEvents()
	{
		return m_listButtonEvents.size();
	}

	public synchronized int SubscriberCount()
	{
		return m_mapHandlers.size();
	}

	public synchronized int MagnetResist()
	{
		return m_iMagnetResist;
	}

	public synchronized boolean SWControl()
	{
		return m_bSWControl;
	}

	public synchronized int ForcedDisconnects()
	{
		return m_iForcedDisconnects;
	}

	public void ConnectSucceed() throws RemoteException
	{
		for (IBikeServiceAPIEventHandler kHandler : Handlers())
			kHandler.OnConnectSucceed();
	}

	public void ConnectFailed() throws RemoteException
	{
		for (IBikeServiceAPIEventHandler kHandler : Handlers())
			kHandler.OnConnectFailed();
	}

	public void DisplayUI(int iUIType, int iParam, String... arszData) throws RemoteException
	{
		for (IBikeServiceAPIEventHandler kHandler : Handlers())
			kHandler.DisplayUI(iUIType, iParam, arszData);
	}

	public void UpdateUI(int iUIType, int iParam, String... arszData) throws RemoteException
	{
		for (IBikeServiceAPIEventHandler kHandler : Handlers())
			kHandler.UpdateUI(iUIType, iParam, arszData);
	}

	public void CloseUI(int iUIType) throws RemoteException
	{
		for (IBikeServiceAPIEventHandler kHandler : Handlers())
			kHandler.CloseUI(iUIType);
	}
}
