/*
 * Uploads one local file to a URL as a single multipart/form-data POST on its own thread. run
 * builds the request, streams the file in chunks of at most 11000 bytes, and on a 200 response
 * reads and logs the body before marking success. Another thread calls Stop to set a volatile flag
 * that run checks between stages and between chunks. IsStop turns true once run ends, whether it
 * succeeded, failed or stopped early.
 */
package sytetia.base.speech;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AsyncHTTPUploader extends Thread
{

	private volatile boolean m_bHasError = false;
	/**
	 * Written by Stop from another thread; volatile so run sees the change without locking.
	 */
	private volatile boolean m_bShouldStop = false;
	/**
	 * Set as the last step of run, after the catch, so it covers both normal and exceptional
	 * endings.
	 */
	private volatile boolean m_bIsStop = false;
	private String m_szURL = "";
	private String m_szLocalFilePath = "";
	private String m_szUploadFileName = "";
	private HttpURLConnection m_pkHTTPConnection = null;
	private DataOutputStream m_pkOutputStream = null;
	/**
	 * Used both in the Content-Type header and in the delimiter lines; the two must match for the
	 * server to split the body.
	 */
	private String m_szBoundary = "==========";
	private String m_szLineEnd = "\r\n";
	private String m_szTwoHyphens = "--";
	private int m_iMaxBufferSize = 11000;
	/**
	 * True only after the whole body of a 200 response has been read to its end.
	 */
	private volatile boolean m_bSucceed = false;

	public AsyncHTTPUploader(String szURL, String szLocalFilePath, String szUploadFileName)
	{
		super("");
		m_szURL = szURL;
		m_szLocalFilePath = szLocalFilePath;
		m_szUploadFileName = szUploadFileName;
	}

	@Override
	public void run()
	{
		try
		{
			File pkFile = new File(m_szLocalFilePath);
			// A missing file gives length 0 here, and the FileInputStream constructor then throws,
			// which the catch below logs.
			long nFileSize = pkFile.length();
			FileInputStream pkFileInputStream = new FileInputStream(pkFile);

			URL url = new URL(m_szURL);
			m_pkHTTPConnection = (HttpURLConnection) url.openConnection();
			m_pkHTTPConnection.setDoInput(true);
			m_pkHTTPConnection.setDoOutput(true);
			m_pkHTTPConnection.setUseCaches(false);
			m_pkHTTPConnection.setRequestMethod("POST");
			m_pkHTTPConnection.setRequestProperty("Connection", "Keep-Alive");
			m_pkHTTPConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + m_szBoundary);

			// A Stop before this point skips writing the body, but the cleanup below still deletes
			// the local file.
			if (!m_bShouldStop)
			{
				m_pkOutputStream = new DataOutputStream(m_pkHTTPConnection.getOutputStream());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("SIZE", String.valueOf(nFileSize)));
				params.add(new BasicNameValuePair("NAME", m_szUploadFileName));
				// The opening delimiter is two hyphens plus the boundary, ended by CRLF.
				m_pkOutputStream.writeBytes(m_szTwoHyphens + m_szBoundary + m_szLineEnd);
				m_pkOutputStream.writeBytes("Content-Disposition: form-data; name=\"FILE1\"; filename=\"" + m_szUploadFileName + "\" " + m_szLineEnd);
				m_pkOutputStream.writeBytes("Content-Type: application/octet-stream" + m_szLineEnd);
				m_pkOutputStream.writeBytes("Content-Transfer-Encoding: binary" + m_szLineEnd);
				// The blank line ends the part headers; everything written after it is the raw
				// file content.
				m_pkOutputStream.writeBytes(m_szLineEnd);
				if (!m_bShouldStop)
				{
					// Each chunk size is the remaining byte count capped at 11000: a 25000-byte
					// file is read as 11000, 11000 and 3000, then a zero-length read returns 0 and
					// ends the loop. An empty file never enters the loop.
					int iBytesAvailable = pkFileInputStream.available();
					int iBufferSize = Math.min(iBytesAvailable, m_iMaxBufferSize);
					// Allocated once; later chunks never need more room because the remaining
					// count only shrinks.
					byte[] arbtBuffer = new byte[iBufferSize];
					int iBytesRead = pkFileInputStream.read(arbtBuffer, 0, iBufferSize);
					while (iBytesRead > 0 && !m_bShouldStop)
					{
						m_pkOutputStream.write(arbtBuffer, 0, iBytesRead);
						iBytesAvailable = pkFileInputStream.available();
						iBufferSize = Math.min(iBytesAvailable, m_iMaxBufferSize);
						iBytesRead = pkFileInputStream.read(arbtBuffer, 0, iBufferSize);
					}
					m_pkOutputStream.writeBytes(m_szLineEnd);
					// The closing delimiter adds two trailing hyphens after the boundary and is
					// written even when Stop cut the body short.
					m_pkOutputStream.writeBytes(m_szTwoHyphens + m_szBoundary + m_szTwoHyphens + m_szLineEnd);
					if (!m_bShouldStop)
					{
						// Sends the request and blocks until the status line arrives; header field
						// 0 below is that status line.
						int iServerResponseCode = m_pkHTTPConnection.getResponseCode();
						String szServerResponseMessage = m_pkHTTPConnection.getHeaderField(0);
						Log.v("voice", szServerResponseMessage);
						if (iServerResponseCode == 200)
						{
							InputStream inputStream = m_pkHTTPConnection.getInputStream();
							BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
							// Success is set only when readLine returns null, that is, when the
							// body was read to its end.
							while (true)
							{
								String temp = bufferedReader.readLine();
								if (temp == null)
								{
									m_bSucceed = true;
									break;
								}
								Log.v("voice http response", temp);
							}
						}
					}
				}
			}
			// Reached after success, a non-200 status or an early stop; the local file is deleted
			// in each of these cases, but not when an exception was thrown.
			if (pkFileInputStream != null)
			{
				pkFileInputStream.close();
			}
			if (m_pkOutputStream != null)
			{
				m_pkOutputStream.flush();
				m_pkOutputStream.close();
				m_pkOutputStream = null;
			}
			if (pkFile != null)
			{
				pkFile.delete();
			}
		}
		catch (Exception e)
		{
			Log.v("MyDBG", "upload failed.", e);
		}
		m_bIsStop = true;
	}

	public boolean HasError()
	{
		return m_bHasError;
	}

	/**
	 * Only raises the flag; run notices it at its next check and is not interrupted while blocked
	 * on I/O.
	 */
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
