/*
 * Runs JUnit tests under Robolectric against the base library: speech recording, upload and
 * playback through SpeechTaskManager and a local SpeechServer, HTTPSGet and HTTPSPost against a
 * JDK HttpServer, the tab page UI, the three state machines, EventDispatcher, the IME input
 * connection and two CommonUtils helpers. Each test drives the code and then pumps the Phone's
 * main looper until a condition holds, so background work and posted callbacks can finish before
 * anything is asserted. Private fields of SpeechTaskManager and its tasks are read by reflection
 * to reach the recording path, the task lists and the media player. Callback output goes into
 * m_listLog and is compared as an ordered list, and tearDown clears SpeechTaskManager's static
 * state and closes the phone after every test.
 */
package sytetia.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.run.Phone;
import stubs.speech.SpeechServer;
import sytetia.base.speech.SpeechTaskManager;
import sytetia.base.speech.SpeechUploadInfo;
import sytetia.base.statemachine.ObjectStackStateMachine;
import sytetia.base.statemachine.StackStateMachine;
import sytetia.base.statemachine.StateMachine;
import sytetia.base.ui.EventDispatcher;
import sytetia.base.ui.Form;
import sytetia.base.ui.IEventHandler;
import sytetia.base.ui.TabPageUI;
import sytetia.base.util.CommonUtils;
import sytetia.base.util.HTTPSGet;
import sytetia.base.util.HTTPSPost;
import sytetia.ime.InputConnectionAccomodatingLatinIMETypeNullIssues;

@RunWith(RobolectricTestRunner.class)
public class BaseTest
{
	/**
	 * JUnit makes a new instance for each test method, so each test gets its own Phone and an
	 * empty log.
	 */
	private final Phone m_kPhone = new Phone();
	/**
	 * Assertions compare this with List.of, so both the order and the number of entries matter.
	 */
	private final List<String> m_listLog = new ArrayList<String>();

	@After
	public void tearDown()
	{
		// SpeechTaskManager keeps its tasks in static fields, which outlive the test instance, so
		// they are cleared here before the next test runs.
		SpeechTaskManager.ClearAll();
		m_kPhone.Close();
	}

	/**
	 * Every wait in this class shares the 10000 limit; szWhat names what is awaited and is passed
	 * on to PumpUntil.
	 */
	private void Pump(String szWhat, BooleanSupplier kCondition)
	{
		m_kPhone.PumpUntil(szWhat, 10000, kCondition);
	}

	private static int ClosedPort() throws Exception
	{
		// Port 0 makes the system pick a free loopback port, and the socket is closed on leaving
		// the try block, so the returned port has no listener and connections to it are refused.
		try (ServerSocket kSocket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			return kSocket.getLocalPort();
		}
	}

	private static File SpeechFolder()
	{
		// Recordings are written here and downloads for playback land here too, which is how the
		// playback test finds the downloaded file.
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "speech");
	}

	/** Records: the phone's microphone puts these bytes into the file the recorder opened. */
	private static String Record(String szServerURL, byte[] arbtSound) throws Exception
	{
		// The record task's file path is private, so it is read by reflection and the test writes
		// the sound there itself before StopRecord ends the recording.
		SpeechTaskManager.StartRecord(szServerURL, SpeechFolder().getPath(), "room7");
		// These exact private field names are looked up at run time; renaming them in
		// SpeechTaskManager breaks this helper when it runs, not when it compiles.
		Object kTask = ReflectionHelpers.getStaticField(SpeechTaskManager.class, "m_pkCurrentRecordTask");
		String szPath = ReflectionHelpers.getField(kTask, "m_szFileFullPath");
		// Files.write replaces whatever the recorder put in the file, so the server must receive
		// exactly arbtSound byte for byte.
		Files.write(new File(szPath).toPath(), arbtSound);
		SpeechTaskManager.StopRecord();
		return szPath;
	}

	@Test
	public void speechIsUploadedAndPlayedBackAndAFailedUploadIsNoUpload() throws Exception
	{
		// Port 0 lets the server choose a free port, and GetURL carries the chosen one.
		SpeechServer kServer = new SpeechServer(0);
		try
		{
			byte[] arbtSound = "#!AMR\n fake speech frames".getBytes(StandardCharsets.UTF_8);
			String szPath = Record(kServer.GetURL(), arbtSound);
			SpeechUploadInfo[] arkInfo = new SpeechUploadInfo[1];
			// Update is called on every pump step and its result is kept in a one-element array,
			// since a lambda cannot assign a local; the wait ends at the first result with
			// m_bValid set, and that result is checked below.
			Pump("the upload", () -> (arkInfo[0] = SpeechTaskManager.Update()).m_bValid);
			String szName = new File(szPath).getName();
			assertEquals(szName, arkInfo[0].m_szFileName);
			assertEquals(kServer.GetURL(), arkInfo[0].m_szServerURL);
			assertEquals("room7", arkInfo[0].m_szAttachInfo);
			assertArrayEquals(arbtSound, kServer.GetFile(szName));
			// A successful upload leaves no local copy of the recording.
			assertFalse(new File(szPath).exists());

			Record("http://127.0.0.1:" + ClosedPort(), arbtSound);
			List<?> listRecordTasks = ReflectionHelpers.getStaticField(SpeechTaskManager.class, "m_listRecordTask");
			// The wait ends on a valid result or once the record task list is empty; the list
			// object fetched above is checked on each step. Ending with an empty list and an
			// invalid last result means the failed upload was dropped rather than reported.
			Pump("the failed upload to end", () -> (arkInfo[0] = SpeechTaskManager.Update()).m_bValid || listRecordTasks.isEmpty());
			assertFalse(arkInfo[0].m_bValid);

			// Playback: the phone's media system knows the downloaded file as 500 ms of sound.
			kServer.PutFile("hello.amr", arbtSound);
			File kLocal = new File(SpeechFolder(), "hello.amr");
			// The shadow player only plays media registered for its data source, here 500 ms long
			// with no preparation delay, so pumping the looper carries it to completion; the path
			// must be the one PlaySpeech downloads to.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(kLocal.getPath()), new ShadowMediaPlayer.MediaInfo(500, 0));
			SpeechTaskManager.PlaySpeech(kServer.GetURL(), "hello.amr", SpeechFolder().getPath());
			// The playback task is read as the first entry of the private playback list, right
			// after PlaySpeech adds it.
			Object kPlayback = ((List<?>) ReflectionHelpers.getStaticField(SpeechTaskManager.class, "m_listPlaybackTask")).get(0);
			boolean[] abDownloaded = { false };
			MediaPlayer[] arkPlayer = new MediaPlayer[1];
			// The media player is captured the first time the speech player exists so its state
			// can be checked after playback; the flag records that the file has appeared once, so
			// the wait ends only after the file was downloaded and then removed.
			Pump("the download and the playback", () -> {
				SpeechTaskManager.Update();
				Object kSpeechPlayer = ReflectionHelpers.getField(kPlayback, "m_pkSpeechPlayer");
				if (arkPlayer[0] == null && kSpeechPlayer != null)
					arkPlayer[0] = ReflectionHelpers.getField(kSpeechPlayer, "m_pkMediaPlayer");
				abDownloaded[0] |= kLocal.exists();
				return abDownloaded[0] && !kLocal.exists();
			});
			// The phone's player is given back once the speech has played.
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(arkPlayer[0]).getState());
		}
		finally
		{
			kServer.Stop();
		}
	}

	@Test
	public void httpGetAndPostFinishWithTheBodyOrFail() throws Exception
	{
		// One context serves every path: POST gets "got " followed by the request body, any other
		// method gets two lines, so GET and POST results can be told apart.
		HttpServer kServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		kServer.createContext("/", kExchange -> {
			byte[] arbtBody = kExchange.getRequestMethod().equals("POST")
				? ("got " + new String(kExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8)
				: "line1\nline2".getBytes(StandardCharsets.UTF_8);
			// The declared length equals the body's byte count, and closing the stream ends the
			// response.
			kExchange.sendResponseHeaders(200, arbtBody.length);
			try (OutputStream kOut = kExchange.getResponseBody())
			{
				kOut.write(arbtBody);
			}
		});
		kServer.start();
		try
		{
			String szURL = "http://127.0.0.1:" + kServer.getAddress().getPort() + "/";
			// No further call is made on these four objects; the test only polls their state and
			// result.
			HTTPSGet kGet = new HTTPSGet(szURL, 3000);
			Map<String, String> mapParams = new LinkedHashMap<String, String>();
			// A space and an ampersand test form encoding: the echoed body MoLoCode=a+b%26c&n=1
			// shows a space sent as + and & as %26, and LinkedHashMap keeps the pairs in insertion
			// order.
			mapParams.put("MoLoCode", "a b&c");
			mapParams.put("n", "1");
			HTTPSPost kPost = new HTTPSPost(szURL, mapParams);
			// Each ClosedPort call returns a port with no listener, one for each request that must
			// fail.
			HTTPSGet kClosed = new HTTPSGet("http://127.0.0.1:" + ClosedPort() + "/", 3000);
			HTTPSPost kClosedPost = new HTTPSPost("http://127.0.0.1:" + ClosedPort() + "/", mapParams);
			// The wait ends only once none of the four is still in the connecting state, so each
			// has reached its end state.
			Pump("the requests", () -> kGet.取得狀態() != HTTPSGet.RequestState.連線中 && kPost.取得狀態() != HTTPSPost.RequestState.連線中
				&& kClosed.取得狀態() != HTTPSGet.RequestState.連線中 && kClosedPost.取得狀態() != HTTPSPost.RequestState.連線中);
			assertEquals(HTTPSGet.RequestState.完成, kGet.取得狀態());
			assertEquals("line1\nline2", kGet.取得結果());
			assertEquals(HTTPSPost.RequestState.完成, kPost.取得狀態());
			assertEquals("got MoLoCode=a+b%26c&n=1", kPost.取得結果());
			assertEquals(HTTPSGet.RequestState.失敗, kClosed.取得狀態());
			assertEquals(HTTPSPost.RequestState.失敗, kClosedPost.取得狀態());
		}
		finally
		{
			kServer.stop(0);
		}
	}

	@Test
	public void tabPageShowsTabsPagesAndMarks()
	{
		Activity kActivity = m_kPhone.Start(Activity.class, new Intent(Intent.ACTION_MAIN));
		// EventDispatcher drops events posted before Init, as the dispatcher test below shows, so
		// it is readied before the tab UI runs.
		EventDispatcher.Init();
		TabPageUI kTabs = new TabPageUI(kActivity);
		TabPageUI.Parameter kParam = new TabPageUI.Parameter();
		// The picture arrays hold one drawable name per tab, three entries for three tabs.
		kParam.i頁籤數量 = 3;
		kParam.arsz頁籤貼圖 = new String[] { "molobase_tab_normal", "molobase_tab_normal", "molobase_tab_normal" };
		kParam.arsz頁籤貼圖_Selected = new String[] { "molobase_tab_selected", "molobase_tab_selected", "molobase_tab_selected" };
		kParam.sz新訊息貼圖 = "molobase_newmsg";
		kTabs.LoadFromXML("molobase_tabhost", kParam);
		kTabs.SetEventHandler((iMessage, iArg0, objArg1) -> m_listLog.add(iMessage + ":" + iArg0));
		kTabs.Display();
		TabHost kHost = (TabHost) kActivity.findViewById(Id(kActivity, "molobase_tabhost"));
		// Tabs are tagged by their index as a string, so with three tabs tag "2" exists and "3"
		// does not.
		assertNotNull(shadowOf(kHost).getSpecByTag("2"));
		assertNull(shadowOf(kHost).getSpecByTag("3"));

		Form kPage = new Form(kActivity)
		{
			{
				// The instance initializer loads the page layout while the anonymous Form is
				// built, so its root view exists when the next line reads its first child.
				LoadFromXML("activity_main", null);
			}
		};
		((TextView) kPage.GetRootView().getChildAt(0)).setText("second page");
		kTabs.SetPageUI(1, kPage);
		kTabs.TogglePage(1);
		// Pumping lets the tab change reach the handler; exactly one event, with argument 1 for
		// the page toggled, is expected.
		m_kPhone.Pump(20);
		assertEquals(List.of(TabPageUI.EVENT_TAB_CHANGED + ":1"), m_listLog);
		assertTrue(m_kPhone.Screen().contains("second page"));

		// The new-message image is found inside the indicator view of the tab tagged "2".
		View kMark = shadowOf(shadowOf(kHost).getSpecByTag("2")).getIndicatorAsView().findViewById(Id(kActivity, "molobase_tabindicator_newcoming_img"));
		kTabs.DisplayNewMsgMark(2, true);
		assertEquals(View.VISIBLE, kMark.getVisibility());
		assertNotNull(((android.widget.ImageView) kMark).getDrawable());
		// Turning the mark off uses GONE rather than INVISIBLE.
		kTabs.DisplayNewMsgMark(2, false);
		assertEquals(View.GONE, kMark.getVisibility());

		// After Hide the tab host is no longer in the activity's view tree, so looking it up by id
		// gives null.
		kTabs.Hide();
		assertNull(kActivity.findViewById(Id(kActivity, "molobase_tabhost")));
	}

	private static int Id(Activity kActivity, String szName)
	{
		// getIdentifier returns 0 when the package has no id of that name.
		return kActivity.getResources().getIdentifier(szName, "id", kActivity.getPackageName());
	}

	@Test
	public void stateMachinesEnterLeaveUpdateAndJumpBack()
	{
		StateMachine kMachine = new StateMachine();
		// Starts in state 0 with 100 passed as the last argument; no enter is logged for the start
		// state, and switching to 1 logs leave 0 before enter 1.
		kMachine.初始化(new StateMachine.StateCallback()
		{
			public void 進入狀態(int i) { m_listLog.add("enter " + i); }
			public void 離開狀態(int i) { m_listLog.add("leave " + i); }
			public void 更新狀態(int i) { m_listLog.add("update " + i); }
		}, 0, 100);
		kMachine.切換狀態(1);
		// 350 ms of looper time gives three updates of state 1, at 100, 200 and 300 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
		kMachine.Dispose();
		// No updates are logged in the 500 ms after Dispose, so Dispose stops the updates.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(List.of("leave 0", "enter 1", "update 1", "update 1", "update 1"), m_listLog);

		StackStateMachine kStack = new StackStateMachine();
		// The start state -1 is what 目前狀態 reports once the pushed states are gone.
		kStack.初始化(new StackStateMachine.StackStateCallback()
		{
			public void 進入狀態(int i) { }
			public void 離開狀態(int i) { }
			public void 更新狀態(int i) { }
		}, -1);
		kStack.推入狀態(1);
		kStack.推入狀態(2);
		kStack.推入狀態(3);
		// Jumping back to 1 with 1, 2 and 3 pushed leaves 1 current, and one pop from there
		// returns to the start state -1.
		kStack.跳回狀態(1);
		assertEquals(1, kStack.目前狀態());
		kStack.彈出狀態();
		assertEquals(-1, kStack.目前狀態());
		kStack.推入狀態(1);
		kStack.推入狀態(2);
		// Jumping to 5, which was never pushed, leaves the start state -1 current.
		kStack.跳回狀態(5);
		assertEquals(-1, kStack.目前狀態());

		ObjectStackStateMachine kObjects = new ObjectStackStateMachine();
		kObjects.初始化(-1);
		List<Object> listCovered = new ArrayList<Object>();
		ObjectStackStateMachine.IState kFirst = NewState(listCovered);
		ObjectStackStateMachine.IState kSecond = NewState(listCovered);
		kObjects.推入狀態(kFirst);
		kObjects.推入狀態(kSecond);
		kObjects.彈出狀態();
		assertSame(kFirst, kObjects.目前狀態());
		// Each 進入狀態 receives the state it was entered from: null for the first push, kFirst when
		// kSecond is pushed, and kSecond when the pop returns to kFirst.
		assertEquals(List.of("null", kFirst, kSecond), listCovered);
	}

	private static ObjectStackStateMachine.IState NewState(List<Object> listCovered)
	{
		return new ObjectStackStateMachine.IState()
		{
			// States made here record the state they are entered from in the shared list, or
			// "null" when there is none.
			public void 進入狀態(ObjectStackStateMachine.IState kPrevious) { listCovered.add(kPrevious == null ? "null" : kPrevious); }
			public void 離開狀態() { }
			public void 更新狀態() { }
			public void 清除() { }
		};
	}

	@Test
	public void eventDispatcherDeliversOnlyAfterInit()
	{
		IEventHandler kHandler = (iMessage, iArg0, objArg1) -> m_listLog.add(iMessage + ":" + iArg0 + ":" + objArg1);
		// Setting the static handler to null by reflection undoes any Init from an earlier test,
		// so the first post happens with no handler.
		ReflectionHelpers.setStaticField(EventDispatcher.class, "m_kHandler", null);
		EventDispatcher.PostEvent(1, 2, "lost", kHandler);
		EventDispatcher.Init();
		EventDispatcher.PostEvent(3, 4, "kept", kHandler);
		// Only the event posted after Init arrives, once the main looper idles; the one posted
		// before Init is lost.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("3:4:kept"), m_listLog);
	}

	@Test
	public void imeKeepsAPlaceholderAndTurnsBackspaceIntoDelKeys()
	{
		Activity kActivity = m_kPhone.Start(Activity.class, new Intent(Intent.ACTION_MAIN));
		EditText kEdit = new EditText(kActivity);
		kActivity.setContentView(kEdit);
		kEdit.requestFocus();
		// The listener logs each key as code/action; add returns true, so the key counts as
		// handled.
		kEdit.setOnKeyListener((kView, iKeyCode, kEvent) -> m_listLog.add(iKeyCode + "/" + kEvent.getAction()));
		// With the second argument true, the editable starts holding only the "/" placeholder.
		InputConnectionAccomodatingLatinIMETypeNullIssues kConnection = new InputConnectionAccomodatingLatinIMETypeNullIssues(kEdit, true);

		Editable kEditable = kConnection.getEditable();
		assertEquals("/", kEditable.toString());
		// Inserting "ab" after the placeholder leaves "ab" with the placeholder gone, and deleting
		// one character from that brings back exactly "/".
		kEditable.replace(1, 1, "ab");
		assertEquals("ab", kEditable.toString());
		kEditable.delete(1, 2);
		assertEquals("/", kEditable.toString());

		// Deleting one character before the cursor is passed on as a DEL key, down and then up,
		// which the key listener sees after pumping.
		assertTrue(kConnection.deleteSurroundingText(1, 0));
		m_kPhone.Pump(20);
		assertEquals(List.of(KeyEvent.KEYCODE_DEL + "/" + KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL + "/" + KeyEvent.ACTION_UP), m_listLog);
	}

	@Test
	public void commonUtilsDeviceIdAndExtension()
	{
		// The device id must be 32 upper-case hex digits, and 移除副檔名 removes only the last
		// extension, so "a.b.txt" becomes "a.b".
		assertTrue(CommonUtils.取得裝置唯一碼(RuntimeEnvironment.getApplication()).matches("[0-9A-F]{32}"));
		assertEquals("a.b", CommonUtils.移除副檔名("a.b.txt"));
	}
}
