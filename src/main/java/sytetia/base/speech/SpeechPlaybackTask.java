/*
 * Downloads one speech file and then plays it, driven by polling. Start starts a SpeechDownloader
 * with this task as its callback. OnDone records success or failure in a volatile state. Update,
 * called repeatedly, starts a SpeechPlayer once the download has succeeded. IsFinishPlayback tells
 * the poller when the task can be dropped.
 */
package sytetia.base.speech;

import android.util.Log;

import java.io.File;

public class SpeechPlaybackTask implements IHTTPDownloadCallback
{

	private SpeechDownloader m_pkDownloader = null;
	private SpeechPlayer m_pkSpeechPlayer = null;
	private String m_szLocalFullPath = "";

	enum EState
	{
		NONE,
		DOWNLOADING,
		DOWNLOAD_SUCCEED,
		DOWNLOAD_FAILED,
		PLAYBACK,
	}

	/**
	 * Written by OnDone and read by Update and IsFinishPlayback; volatile so a write from another
	 * thread is seen by the polling thread.
	 */
	private volatile EState m_eState = EState.NONE;

	public void Start(String szServerURL, String szFileName, String szLocalFolder)
	{
		File pkFile = new File(szLocalFolder);
		if (!pkFile.exists())
		{
			// mkdir creates only the last folder level, and its result is ignored.
			pkFile.mkdir();
			Log.i("Create Path", pkFile.toString());
		}
		// Set before the download starts, so its OnDone comes after it.
		m_eState = EState.DOWNLOADING;
		m_pkDownloader = new SpeechDownloader();
		m_pkDownloader.StartDownload(szServerURL, szFileName, szLocalFolder, this);
		// The same path that SpeechDownloader builds from the folder and file name, so the player
		// opens the downloaded file.
		m_szLocalFullPath = szLocalFolder + "/" + szFileName;
	}

	@Override
	public void OnDone(int iReturnValue)
	{
		// Only 1 counts as success; any other value, such as 0 or -1, marks the download failed.
		if (1 == iReturnValue)
		{
			m_eState = EState.DOWNLOAD_SUCCEED;
		}
		else
		{
			m_eState = EState.DOWNLOAD_FAILED;
		}
	}

	public void Update()
	{
		// Runs only once, because moving to PLAYBACK keeps later calls from starting a second
		// player.
		if (EState.DOWNLOAD_SUCCEED == m_eState)
		{
			m_pkSpeechPlayer = new SpeechPlayer();
			m_pkSpeechPlayer.Playback(m_szLocalFullPath);
			m_eState = EState.PLAYBACK;
		}
	}

	public void Abort()
	{
		if (m_pkDownloader != null)
		{
			m_pkDownloader.Stop();
			m_pkDownloader = null;
		}

		if (m_pkSpeechPlayer != null)
		{
			synchronized (m_pkSpeechPlayer)
			{
				m_pkSpeechPlayer.Stop();
				m_pkSpeechPlayer = null;
			}
		}
	}

	public boolean IsFinishPlayback()
	{
		boolean bIsDone = false;
		// True once the player reports done, or when the download failed and no player was ever
		// made; false while downloading.
		if (m_pkSpeechPlayer != null)
		{
			bIsDone = m_pkSpeechPlayer.IsDone();
		}
		else if (EState.DOWNLOAD_FAILED == m_eState)
		{
			bIsDone = true;
		}
		return bIsDone;
	}

}
