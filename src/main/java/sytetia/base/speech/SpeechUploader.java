/*
 * Starts an AsyncHTTPUploader thread that posts a local speech file to the server's postfile.asp
 * page, and reports its progress. StartUpload returns false if the path has no slash or the thread
 * cannot be created or started.
 */
package sytetia.base.speech;

public class SpeechUploader
{

	private AsyncHTTPUploader m_pkAsyncUploader = null;

	public boolean StartUpload(String szServerURL, String szLocalSpeechFilePath)
	{
		boolean bSucceed = true;
		// With server S and path d/x.amr, this posts to S/postfile.asp with upload name x.amr.
		String szUploadURL = szServerURL + "/postfile.asp";
		int iSlashIndex = szLocalSpeechFilePath.lastIndexOf('/');
		if (iSlashIndex >= 0)
		{
			String szFileName = szLocalSpeechFilePath.substring(iSlashIndex + 1);
			try
			{
				m_pkAsyncUploader = new AsyncHTTPUploader(szUploadURL, szLocalSpeechFilePath, szFileName);
				m_pkAsyncUploader.start();
			}
			catch (Exception e)
			{
				if (m_pkAsyncUploader != null)
				{
					m_pkAsyncUploader.Stop();
					m_pkAsyncUploader = null;
				}
				bSucceed = false;
			}
		}
		else
		{
			bSucceed = false;
		}
		return bSucceed;
	}

	public boolean IsDone()
	{
		// With no uploader, the upload counts as done and IsSucceed returns false.
		return (m_pkAsyncUploader == null) ? true : m_pkAsyncUploader.IsStop();
	}

	public boolean IsSucceed()
	{
		return (m_pkAsyncUploader == null) ? false : m_pkAsyncUploader.IsSucceed();
	}

	public void Stop()
	{
		if (m_pkAsyncUploader != null)
		{
			m_pkAsyncUploader.Stop();
			m_pkAsyncUploader = null;
		}
	}

}
