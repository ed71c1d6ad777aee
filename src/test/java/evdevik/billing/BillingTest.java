/*
 * Runs the card deposit screen end to end. Each test starts a CentralServer with its own handler,
 * connects the network the way an app does and starts a deposit, then types into and taps the
 * screen's views by resource name while pumping the phone until texts appear. The cases are a good
 * card through to Succeed, rejected input and a refused card that return to the input frame before
 * a cancel fails, and a server that never answers, which must time out and leave nothing running
 * after Dispose. tearDown undoes the setup in reverse order.
 */
package evdevik.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import evdevik.api.EvdeVikFactory;
import evdevik.api.IBilling;
import evdevik.api.IFactory;
import evdevik.api.INetService;
import evdevik.api.INetwork;
import evdevik.api.Protocol;
import stubs.run.Phone;
import stubs.server.CentralServer;
import stubs.server.YoeBillingService;

@RunWith(RobolectricTestRunner.class)
public class BillingTest
{
	private static final int MAIN = 15815;
	/**
	 * Upper bound in milliseconds for each PumpUntil wait.
	 */
	private static final long WAIT = 20000;

	private final Phone m_kPhone = new Phone();
	private CentralServer m_kServer;
	private INetwork m_kNetwork;
	private IBilling m_kBilling;

	/** Starts billing the way an app does, against a server with the given handler. */
	private void StartBilling(CentralServer.ServiceHandler kHandler) throws Exception
	{
		// The server starts before the activity so that its port is known for SetDevelopmentIP.
		m_kServer = new CentralServer(0).HostService(MAIN, kHandler);
		m_kServer.Start();
		Activity kActivity = m_kPhone.Start(Activity.class, new Intent(Intent.ACTION_MAIN));
		IFactory.UseFactory(new EvdeVikFactory(kActivity));
		m_kNetwork = IFactory.GetInstance().CreateNetwork(MAIN);
		m_kNetwork.AddProtocolGroup(Protocol.PROTOCOL_GROUP_YOE_BILLING, MAIN, Protocol.List_Protocol_Group_Yoe_Billing);
		m_kNetwork.SetDevelopmentIP("127.0.0.1", m_kServer.GetPort());
		INetService kMain = m_kNetwork.Connect();
		m_kPhone.PumpUntil("online", WAIT, () -> kMain.GetState() == INetService.EState.Online);
		m_kBilling = IFactory.GetInstance().CreateBilling(IFactory.BILLING_TYPE_YOE);
		m_kBilling.StartDeposit(kMain, Protocol.PROTOCOL_GROUP_YOE_BILLING);
		m_kPhone.Pump(50);
		// Every test begins with the billing in progress.
		assertEquals(IBilling.EState.InProgress.GetValue(), m_kBilling.GetState());
	}

	private static YoeBillingService Cards()
	{
		YoeBillingService kCards = new YoeBillingService();
		kCards.AddCard(1234567890123456L, "pw1", 500);
		return kCards;
	}

	@After
	public void tearDown()
	{
		// Null when a test has already disposed the billing itself, so Dispose is not called
		// twice.
		if (m_kBilling != null)
			m_kBilling.Dispose();
		m_kNetwork.Disconnect();
		m_kServer.Stop();
		m_kPhone.Close();
	}

	private void Enter(String szCardNo, String szPassword)
	{
		m_kPhone.Type("evdevik_yoe_edit_text_cardno", szCardNo);
		m_kPhone.Type("evdevik_yoe_edit_text_pwd", szPassword);
		m_kPhone.Tap("evdevik_yoe_btn_ok");
	}

	private void WaitText(String szId, String szText)
	{
		// The expected text also names the wait in the timeout message.
		m_kPhone.PumpUntil(szText, WAIT, () -> szText.equals(m_kPhone.Text(szId)));
	}

	@Test
	public void goodCardIsQueriedDepositedAndSucceeds() throws Exception
	{
		StartBilling(Cards());
		Enter("1234567890123456", "pw1");
		// The hint text carries the 500 points given to the card in Cards().
		WaitText("evdevik_yoe_textview_hint", "此卡可儲值 500 點，確定儲值？");
		m_kPhone.Tap("evdevik_yoe_btn_hint_ok");
		WaitText("evdevik_yoe_textview_result", "儲值成功，已加入 500 點");
		m_kPhone.Tap("evdevik_yoe_btn_gotit");
		m_kPhone.Pump(50);
		assertEquals(IBilling.EState.Succeed.GetValue(), m_kBilling.GetState());
		// Once the result is dismissed, neither the result frame nor the input frame may remain on
		// screen.
		assertNull(m_kPhone.Find("evdevik_yoe_frame_result"));
		assertNull(m_kPhone.Find("evdevik_yoe_frame_input"));
	}

	@Test
	public void badInputAndRefusedCardsGoBackToInputAndCancelFails() throws Exception
	{
		StartBilling(Cards());
		// An empty card number and a number with a dash both get the same message, which differs
		// from the one for a wrong password below.
		Enter("", "pw1");
		WaitText("evdevik_yoe_textview_result", "請輸入卡號與密碼");
		m_kPhone.Tap("evdevik_yoe_btn_gotit");
		// Dismissing the message must bring the input frame back before the next entry.
		m_kPhone.PumpUntil("input", WAIT, () -> m_kPhone.Find("evdevik_yoe_frame_input") != null);
		Enter("1234-5678", "pw1");
		WaitText("evdevik_yoe_textview_result", "請輸入卡號與密碼");
		m_kPhone.Tap("evdevik_yoe_btn_gotit");
		m_kPhone.PumpUntil("input", WAIT, () -> m_kPhone.Find("evdevik_yoe_frame_input") != null);

		Enter("1234567890123456", "wrong");
		WaitText("evdevik_yoe_textview_result", "卡號或密碼錯誤");
		m_kPhone.Tap("evdevik_yoe_btn_gotit");
		m_kPhone.PumpUntil("input", WAIT, () -> m_kPhone.Find("evdevik_yoe_frame_input") != null);
		// The typed card number stays in its field after the refusal.
		assertEquals("1234567890123456", m_kPhone.Text("evdevik_yoe_edit_text_cardno"));

		// Cancel from the input frame ends the billing in Failed.
		m_kPhone.Tap("evdevik_yoe_btn_cancel");
		m_kPhone.Pump(50);
		assertEquals(IBilling.EState.Failed.GetValue(), m_kBilling.GetState());
	}

	@Test
	public void noAnswerTimesOutAndNothingRunsAfterDispose() throws Exception
	{
		// This handler never sends anything back, so the client's query waits for an answer that
		// does not come.
		StartBilling(new CentralServer.ServiceHandler()
		{
			@Override
			public void OnJoin(CentralServer.Player kPlayer, int iService)
			{
			}

			@Override
			public boolean OnData(CentralServer.Player kPlayer, int iService, byte[] arbtPayload)
			{
				return true;
			}
		});
		Enter("1234567890123456", "pw1");
		m_kPhone.PumpUntil("waiting", WAIT, () -> m_kPhone.Find("evdevik_yoe_frame_waiting") != null);
		// Advances the main looper's clock by ten seconds so the client's timeout runs without a
		// real wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		WaitText("evdevik_yoe_textview_result", "網路連線逾時");

		m_kBilling.Dispose();
		// Cleared so tearDown does not dispose the billing a second time.
		m_kBilling = null;
		// Another second of looper time must not bring the result frame back after Dispose.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(m_kPhone.Find("evdevik_yoe_frame_result"));
	}
}
