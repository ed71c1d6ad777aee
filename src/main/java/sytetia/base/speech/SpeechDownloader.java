/*
 * Wraps an AsyncHTTPDownloader so the caller gets one completion callback for one speech file.
 * StartDownload builds the download URL and local path and starts the downloader with itself as
 * the callback. OnDone forwards the result once and then drops the callback. Stop drops it under
 * the same lock, so a result that arrives after Stop is not forwarded.
 */
package sytetia.base.speech;

public class SpeechDownloader implements IHTTPDownloadCallback
{

	private AsyncHTTPDownloader m_pkAsyncDownloader = null;
	private IHTTPDownloadCallback m_pkCallback = null;
	private Object m_pkSyncObject = new Object();

	public void StartDownload(String szServerURL, String szSpeechFileName, String szLocalDir, IHTTPDownloadCallback pkCallback)
	{
		m_pkCallback = pkCallback;
		// With server S and file a.amr this gives S/dl.asp?file=a.amr; the file name is appended
		// without encoding.
		String szFileURL = szServerURL + "/dl.asp?file=" + szSpeechFileName;
		String szLocalPath = szLocalDir + "/" + szSpeechFileName;

		try
		{
			m_pkAsyncDownloader = new AsyncHTTPDownloader(szFileURL, szLocalPath, this);
			m_pkAsyncDownloader.start();
		}
		catch (Exception e)
		{
			m_pkAsyncDownloader.Stop();
		}
	}

	@Override
	public void OnDone(int iValue)
	{
		// The lock is shared with Stop. Clearing the callback after the call means a second OnDone
		// is ignored.
		synchronized (m_pkSyncObject)
		{
			if (m_pkCallback != null)
			{
				m_pkCallback.OnDone(iValue);
			}
			m_pkCallback = null;
		}
	}

	public boolean IsDone()
	{
		// With no downloader, either never started or cleared by Stop, the download counts as
		// done.
		return (m_pkAsyncDownloader == null) ? true : m_pkAsyncDownloader.IsStop();
	}

	public boolean IsSucceed()
	{
		return (m_pkAsyncDownloader == null) ? false : m_pkAsyncDownloader.IsSucceed();
	}
	
	public void Stop()
	{
		if(m_pkAsyncDownloader != null)
		{
			m_pkAsyncDownloader.Stop();
			m_pkAsyncDownloader = null;
		}
		synchronized (m_pkSyncObject)
		{
			m_pkCallback = null;
		}
	}

}
