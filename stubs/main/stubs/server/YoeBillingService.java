package stubs.server;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The Yoe e-card protocol of the central server stand-in: 41 [card 8][password] queries a card
 * and answers 41 [1][its points] or 41 [0][why not]; 42 [card 8][password] deposits a good card
 * once, answering 42 [1][message] or 42 [0][why not]. The e-cards (number, password, points) are
 * given to it at start.
 */
public class YoeBillingService implements CentralServer.ServiceHandler
{
	static class Card
	{
		String m_szPassword;
		int m_iPoints;
		boolean m_bUsed = false;
	}

	private final Map<Long, Card> m_mapCards = new HashMap<Long, Card>();

	public synchronized void AddCard(long lNumber, String szPassword, int iPoints)
	{
		Card kCard = new Card();
		kCard.m_szPassword = szPassword;
		kCard.m_iPoints = iPoints;
		m_mapCards.put(lNumber, kCard);
	}

	@Override
	public void OnJoin(CentralServer.Player kPlayer, int iService)
	{
	}

	@Override
	public synchronized boolean OnData(CentralServer.Player kPlayer, int iService, byte[] arbtPayload)
	{
		int iCommand = arbtPayload[0] & 0xFF;
		if (iCommand != 41 && iCommand != 42)
			return false;
		LoginService.Reader kIn = new LoginService.Reader(arbtPayload);
		kIn.Byte();
		long lNumber = ((long) kIn.Short() << 48) | ((long) kIn.Short() << 32) | ((long) kIn.Short() << 16) | kIn.Short();
		String szPassword = kIn.String();
		Card kCard = m_mapCards.get(lNumber);
		String szRefusal = null;
		if (kCard == null || !kCard.m_szPassword.equals(szPassword))
			szRefusal = "卡號或密碼錯誤";
		else if (kCard.m_bUsed)
			szRefusal = "此卡已使用過";
		String szMessage;
		if (szRefusal != null)
			szMessage = szRefusal;
		else if (iCommand == 41)
			szMessage = "此卡可儲值 " + kCard.m_iPoints + " 點，確定儲值？";
		else
		{
			kCard.m_bUsed = true;
			szMessage = "儲值成功，已加入 " + kCard.m_iPoints + " 點";
		}
		ByteArrayOutputStream kOut = new ByteArrayOutputStream();
		kOut.write(iCommand);
		kOut.write(szRefusal == null ? 1 : 0);
		LoginService.WriteString(kOut, szMessage);
		kPlayer.Send(iService, kOut.toByteArray());
		return true;
	}
}
