/*
 * Static registry holding at most one recording in progress, plus lists of stopped recordings that
 * await upload and of playback tasks. StartRecord abandons any current recording and starts a new
 * one, and StopRecord moves it to the upload list. Update, polled repeatedly, reports at most one
 * finished upload per call and advances and prunes playback tasks. ClearAll abandons and drops
 * everything. None of the static state is synchronized.
 */
package sytetia.base.speech;

import java.util.ArrayList;
import java.util.List;

public class SpeechTaskManager
{

	/**
	 * One shared instance is returned by Update whenever no upload finished, so callers must not
	 * modify it.
	 */
	private static SpeechUploadInfo m_pkEmptyUploadInfo = new SpeechUploadInfo();
	private static SpeechRecordTask m_pkCurrentRecordTask = null;
	private static List<SpeechRecordTask> m_listRecordTask = new ArrayList<SpeechRecordTask>();
	private static List<SpeechPlaybackTask> m_listPlaybackTask = new ArrayList<SpeechPlaybackTask>();

	public static void StartRecord(String szServerURL, String szLocalFolder, String szAttachInfo)
	{
		if (m_pkCurrentRecordTask != null)
		{
			m_pkCurrentRecordTask.Abandon();
			m_pkCurrentRecordTask = null;
		}
		m_pkCurrentRecordTask = new SpeechRecordTask();
		m_pkCurrentRecordTask.Start(szServerURL, szLocalFolder, szAttachInfo);
	}

	public static void StopRecord()
	{
		if (m_pkCurrentRecordTask != null)
		{
			m_pkCurrentRecordTask.StopRecord();
			// Added even when the upload failed to start; that task is already done and Update
			// reports it with m_bValid false.
			m_listRecordTask.add(m_pkCurrentRecordTask);
			m_pkCurrentRecordTask = null;
		}
	}

	public static void PlaySpeech(String szURL, String szFileName, String szLocalFolder)
	{
		SpeechPlaybackTask pkPlaybackTask = new SpeechPlaybackTask();
		pkPlaybackTask.Start(szURL, szFileName, szLocalFolder);
		m_listPlaybackTask.add(pkPlaybackTask);
	}

	public static void ClearAll()
	{
		int iRecordTaskCount = m_listRecordTask.size();
		for (int i = iRecordTaskCount - 1; i >= 0; i--)
		{
			m_listRecordTask.get(i).Abandon();
		}
		m_listRecordTask.clear();

		int iPlaybackCount = m_listPlaybackTask.size();
		for (int j = iPlaybackCount - 1; j >= 0; j--)
		{
			m_listPlaybackTask.get(j).Abort();
		}
		m_listPlaybackTask.clear();
	}

	public static SpeechUploadInfo Update()
	{
		SpeechUploadInfo pkNewInfo = m_pkEmptyUploadInfo;
		// Returns on the first finished task found scanning from the end, so other finished tasks
		// wait for later calls.
		for (int i = m_listRecordTask.size() - 1; i >= 0; i--)
		{
			final SpeechRecordTask pkRecordTask = m_listRecordTask.get(i);
			if (!pkRecordTask.IsDone())
			{
				continue;
			}
			pkNewInfo = new SpeechUploadInfo();
			// False when the upload failed, never started or the task was abandoned.
			pkNewInfo.m_bValid = pkRecordTask.IsSucceed();
			pkNewInfo.m_szFileName = pkRecordTask.GetServerFileName();
			pkNewInfo.m_szServerURL = pkRecordTask.GetServerURL();
			pkNewInfo.m_szAttachInfo = pkRecordTask.GetAttachInfo();
			m_listRecordTask.remove(i);
			break;
		}

		// Scanning backward lets remove(j) drop an entry without shifting the ones not yet
		// visited.
		for (int j = m_listPlaybackTask.size() - 1; j >= 0; j--)
		{
			final SpeechPlaybackTask pkPlaybackTask = m_listPlaybackTask.get(j);
			pkPlaybackTask.Update();
			if (pkPlaybackTask.IsFinishPlayback())
			{
				m_listPlaybackTask.remove(j);
			}
		}
		return pkNewInfo;
	}

}
