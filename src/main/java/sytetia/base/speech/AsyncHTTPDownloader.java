/*
 * Downloads one URL into one local file on its own thread and reports the outcome on the main
 * thread. run streams the response in chunks and checks the stop flag between reads; a stop
 * deletes the partial file, and any exception counts as a failure. The flags are set before the
 * result message is posted to the main-looper handler, which calls the callback with
 * DOWNLOAD_SUCCEEDED or 0.
 */
package sytetia.base.speech;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;

public class AsyncHTTPDownloader extends Thread
{

	public static final int DOWNLOAD_SUCCEEDED = 1;
	public static final int DOWNLOAD_FAILED = 2;

	/**
	 * Bound to the main looper when the object is built, so OnDone runs on the main thread
	 * whichever thread builds or runs the downloader; with a null callback the result is dropped.
	 */
	Handler m_pkMsgHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (m_pkCallback != null)
			{
				if (DOWNLOAD_SUCCEEDED == msg.what)
				{
					m_pkCallback.OnDone(DOWNLOAD_SUCCEEDED);
				}
				else
				{
					m_pkCallback.OnDone(0);
				}
			}
		}
	};
	private String m_szURL = "";
	private String m_szLocalFilePath = "";
	/**
	 * Size of both the read array and the output stream's buffer.
	 */
	private int m_iMaxBufferSize = 11000;
	private volatile boolean m_bShouldStop = false;
	private volatile boolean m_bIsStop = false;
	private volatile boolean m_bSucceed = false;
	private IHTTPDownloadCallback m_pkCallback = null;

	public AsyncHTTPDownloader(String szURL, String szLocalFilePath, IHTTPDownloadCallback pkCallback)
	{
		super("");
		m_szURL = szURL;
		m_szLocalFilePath = szLocalFilePath;
		m_pkCallback = pkCallback;
	}

	@Override
	public void run()
	{
		try
		{
			URL url = new URL(m_szURL);
			URLConnection conn = url.openConnection();
			conn.setUseCaches(false);
			conn.connect();
			BufferedInputStream inStream = new BufferedInputStream(conn.getInputStream());

			File outFile = new File(m_szLocalFilePath);

			FileOutputStream fileStream = new FileOutputStream(outFile);
			BufferedOutputStream outStream = new BufferedOutputStream(fileStream, m_iMaxBufferSize);
			byte[] data = new byte[m_iMaxBufferSize];
			// Stop takes effect only between reads, so a read that is already blocked finishes
			// first.
			while (!m_bShouldStop)
			{
				int bytesRead = inStream.read(data, 0, data.length);
				if (bytesRead < 0)
				{
					break;
				}
				outStream.write(data, 0, bytesRead);
			}
			outStream.close();
			fileStream.close();
			inStream.close();

			// A stop seen here, even one that arrived after the last read, discards the file and
			// leaves m_bSucceed false.
			if (m_bShouldStop)
			{
				outFile.delete();
			}
			else
			{
				m_bSucceed = true;
			}
		}
		catch (Exception e)
		{

		}
		// Also reached after an exception, so IsStop turns true on every run before the result
		// message is sent.
		m_bIsStop = true;

		Message msg = new Message();
		if (m_bSucceed)
		{
			msg.what = DOWNLOAD_SUCCEEDED;
		}
		else
		{
			msg.what = DOWNLOAD_FAILED;
		}
		m_pkMsgHandler.sendMessage(msg);
	}

	public void Stop()
	{
		m_bShouldStop = true;
	}

	public boolean IsStop()
	{
		return m_bIsStop;
	}

	public boolean IsSucceed()
	{
		return m_bSucceed;
	}

}
