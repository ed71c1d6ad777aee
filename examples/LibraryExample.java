/*
 * Drives library features through the calls an app would make, inside one Robolectric test: a card
 * deposit against a local CentralServer, a speech upload, download and playback against a
 * SpeechServer, and a three-tab host with a page. One Activity started by Phone is shared by all
 * three parts, and Phone is closed in a finally block whichever parts ran. Each part pumps the
 * phone until a view, state or file shows that a step finished, then prints the screen so the run
 * can be followed on the console.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import evdevik.api.EvdeVikFactory;
import evdevik.api.IBilling;
import evdevik.api.IFactory;
import evdevik.api.INetService;
import evdevik.api.INetwork;
import evdevik.api.Protocol;
import stubs.run.Phone;
import stubs.server.CentralServer;
import stubs.server.YoeBillingService;
import stubs.speech.SpeechServer;
import sytetia.base.speech.SpeechTaskManager;
import sytetia.base.speech.SpeechUploadInfo;
import sytetia.base.ui.EventDispatcher;
import sytetia.base.ui.Form;
import sytetia.base.ui.TabPageUI;

/**
 * The library calls that no app in the code makes, made the way an app would, under Robolectric
 * against the server and speech stand-ins:
 *
 *   mvn -q test -Dtest=LibraryExample [-Dpart=billing|speech|tabs]
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample
{
	/**
	 * Service number that the server hosts the billing service under and that the network is
	 * created for, so the two must match.
	 */
	private static final int MAIN = 15815;
	private final Phone m_kPhone = new Phone();
	private Activity m_kActivity;

	private static void Say(String szLine)
	{
		System.out.println("[example] " + szLine);
	}

	@Test
	public void run() throws Exception
	{
		// The property defaults to "all"; a value other than the three part names runs no part but
		// still starts and closes the phone.
		String szPart = System.getProperty("part", "all");
		m_kActivity = m_kPhone.Start(Activity.class, new Intent(Intent.ACTION_MAIN));
		try
		{
			if (szPart.equals("all") || szPart.equals("billing"))
				Billing();
			if (szPart.equals("all") || szPart.equals("speech"))
				Speech();
			if (szPart.equals("all") || szPart.equals("tabs"))
				Tabs();
		}
		finally
		{
			m_kPhone.Close();
		}
	}

	private void Billing() throws Exception
	{
		YoeBillingService kCards = new YoeBillingService();
		kCards.AddCard(1234567890123456L, "pw1", 500);
		// Port 0 lets the server take a free port, which GetPort later hands to SetDevelopmentIP.
		CentralServer kServer = new CentralServer(0).HostService(MAIN, kCards);
		kServer.Start();
		// The factory must be installed before CreateNetwork and CreateBilling, since both go
		// through IFactory.GetInstance.
		IFactory.UseFactory(new EvdeVikFactory(m_kActivity));
		INetwork kNetwork = IFactory.GetInstance().CreateNetwork(MAIN);
		// The billing protocol group is registered before Connect.
		kNetwork.AddProtocolGroup(Protocol.PROTOCOL_GROUP_YOE_BILLING, MAIN, Protocol.List_Protocol_Group_Yoe_Billing);
		kNetwork.SetDevelopmentIP("127.0.0.1", kServer.GetPort());
		INetService kMain = kNetwork.Connect();
		// The deposit starts only once the main service is online; the wait gives up after 20000
		// ms.
		m_kPhone.PumpUntil("the connection", 20000, () -> kMain.GetState() == INetService.EState.Online);

		IBilling kBilling = IFactory.GetInstance().CreateBilling(IFactory.BILLING_TYPE_YOE);
		kBilling.StartDeposit(kMain, Protocol.PROTOCOL_GROUP_YOE_BILLING);
		m_kPhone.Pump(50);
		Say("billing screen, GetState " + kBilling.GetState() + ":\n" + m_kPhone.Screen());
		// Card number and password match the card added above with 500 points.
		m_kPhone.Type("evdevik_yoe_edit_text_cardno", "1234567890123456");
		m_kPhone.Type("evdevik_yoe_edit_text_pwd", "pw1");
		m_kPhone.Tap("evdevik_yoe_btn_ok");
		// The hint view exists only once the answer to the card query has arrived.
		m_kPhone.PumpUntil("the card's points", 20000, () -> m_kPhone.Find("evdevik_yoe_textview_hint") != null);
		Say("after the query:\n" + m_kPhone.Screen());
		m_kPhone.Tap("evdevik_yoe_btn_hint_ok");
		m_kPhone.PumpUntil("the deposit", 20000, () -> m_kPhone.Find("evdevik_yoe_textview_result") != null);
		Say("after the deposit:\n" + m_kPhone.Screen());
		m_kPhone.Tap("evdevik_yoe_btn_gotit");
		m_kPhone.Pump(50);
		Say("GetState " + kBilling.GetState() + " (2 is Succeed)");
		// Billing is disposed before the network it uses is disconnected, and the server is
		// stopped last.
		kBilling.Dispose();
		kNetwork.Disconnect();
		kServer.Stop();
	}

	private void Speech() throws Exception
	{
		SpeechServer kServer = new SpeechServer(0);
		String szFolder = new File(m_kActivity.getFilesDir(), "speech").getPath();
		// The third argument travels with the upload and is printed below as m_szAttachInfo.
		SpeechTaskManager.StartRecord(kServer.GetURL(), szFolder, "chat room 7");
		// The phone's microphone: sound goes into the file the recorder opened.
		Object kTask = ReflectionHelpers.getStaticField(SpeechTaskManager.class, "m_pkCurrentRecordTask");
		// Reads the path of the file the current record task opened, so the test can fill it
		// before StopRecord.
		String szRecorded = ReflectionHelpers.getField(kTask, "m_szFileFullPath");
		Files.write(new File(szRecorded).toPath(), "#!AMR\n spoken words".getBytes(StandardCharsets.UTF_8));
		SpeechTaskManager.StopRecord();
		SpeechUploadInfo[] arkInfo = new SpeechUploadInfo[1];
		// Update is polled until its result has m_bValid set; the one-element array hands that
		// result out of the lambda.
		m_kPhone.PumpUntil("the upload", 10000, () -> (arkInfo[0] = SpeechTaskManager.Update()).m_bValid);
		Say("uploaded " + arkInfo[0].m_szFileName + " to " + arkInfo[0].m_szServerURL + " with '" + arkInfo[0].m_szAttachInfo
			+ "'; the server holds " + kServer.GetFile(arkInfo[0].m_szFileName).length + " bytes; the local file is "
			+ (new File(szRecorded).exists() ? "still there" : "deleted"));

		// The phone's media system plays the downloaded file as one second of sound.
		File kLocal = new File(szFolder, arkInfo[0].m_szFileName);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(kLocal.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// PlaySpeech fetches the file into szFolder under the uploaded name, which is the path the
		// media info was registered for above.
		SpeechTaskManager.PlaySpeech(kServer.GetURL(), arkInfo[0].m_szFileName, szFolder);
		boolean[] abDownloaded = { false };
		// The flag latches once the file has appeared, so the wait ends only after it was
		// downloaded and then removed; testing absence alone would pass before the download even
		// starts.
		m_kPhone.PumpUntil("the playback", 10000, () -> {
			SpeechTaskManager.Update();
			abDownloaded[0] |= kLocal.exists();
			return abDownloaded[0] && !kLocal.exists();
		});
		Say("downloaded and played " + arkInfo[0].m_szFileName + "; the played file is deleted");
		SpeechTaskManager.ClearAll();
		kServer.Stop();
	}

	private void Tabs()
	{
		// The dispatcher is initialised before any UI is built.
		EventDispatcher.Init();
		TabPageUI kTabs = new TabPageUI(m_kActivity);
		TabPageUI.Parameter kParam = new TabPageUI.Parameter();
		// Three tabs, each with a normal and a selected image name, plus the image name for the
		// new-message mark.
		kParam.i頁籤數量 = 3;
		kParam.arsz頁籤貼圖 = new String[] { "molobase_tab_normal", "molobase_tab_normal", "molobase_tab_normal" };
		kParam.arsz頁籤貼圖_Selected = new String[] { "molobase_tab_selected", "molobase_tab_selected", "molobase_tab_selected" };
		kParam.sz新訊息貼圖 = "molobase_newmsg";
		kTabs.LoadFromXML("molobase_tabhost", kParam);
		kTabs.SetEventHandler((iMessage, iArg0, objArg1) -> Say("event " + iMessage + " tab " + iArg0));
		kTabs.Display();
		// The instance initialiser loads the layout while the anonymous Form is being constructed,
		// so GetRootView already has children on the next line.
		Form kPage = new Form(m_kActivity)
		{
			{
				LoadFromXML("activity_main", null);
			}
		};
		((TextView) kPage.GetRootView().getChildAt(0)).setText("the second tab's page");
		// The page goes to tab 1, TogglePage shows it, and tab 2 gets the new-message mark.
		kTabs.SetPageUI(1, kPage);
		kTabs.TogglePage(1);
		kTabs.DisplayNewMsgMark(2, true);
		m_kPhone.Pump(50);
		Say("tabs on screen:\n" + m_kPhone.Screen());
		kTabs.Hide();
		Say("after Hide the tab host is " + (m_kPhone.Find("molobase_tabhost") == null ? "gone" : "still shown"));
	}
}
