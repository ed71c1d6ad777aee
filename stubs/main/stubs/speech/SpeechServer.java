package stubs.speech;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the speech server (not to be had here): an HTTP server on this machine.
 * POST /postfile.asp takes a multipart form and stores its FILE1 part under its file name;
 * GET /dl.asp?file=NAME returns a stored file, or 404.
 */
public class SpeechServer
{
	private final Map<String, byte[]> m_mapFiles = new HashMap<String, byte[]>();
	private final HttpServer m_kServer;

	/** A server on the given local port; 0 takes a free one. */
	public SpeechServer(int iPort) throws IOException
	{
		m_kServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), iPort), 0);
		m_kServer.createContext("/postfile.asp", this::Post);
		m_kServer.createContext("/dl.asp", this::Download);
		m_kServer.start();
	}

	/** The server's address, as the speech calls take it: http://127.0.0.1:PORT */
	public String GetURL()
	{
		return "http://127.0.0.1:" + m_kServer.getAddress().getPort();
	}

	public synchronized byte[] GetFile(String szName)
	{
		return m_mapFiles.get(szName);
	}

	public synchronized void PutFile(String szName, byte[] arbtData)
	{
		m_mapFiles.put(szName, arbtData);
	}

	public void Stop()
	{
		m_kServer.stop(0);
	}

	private void Post(HttpExchange kExchange) throws IOException
	{
		byte[] arbtBody = kExchange.getRequestBody().readAllBytes();
		String szType = kExchange.getRequestHeaders().getFirst("Content-Type");
		int iBoundary = szType == null ? -1 : szType.indexOf("boundary=");
		if (!"POST".equals(kExchange.getRequestMethod()) || iBoundary < 0)
		{
			Answer(kExchange, 400, "multipart POST expected".getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] arbtDelimiter = ("--" + szType.substring(iBoundary + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
		int iPart = IndexOf(arbtBody, arbtDelimiter, 0);
		while (iPart >= 0)
		{
			int iHeaders = iPart + arbtDelimiter.length;
			int iContent = IndexOf(arbtBody, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), iHeaders);
			int iNext = IndexOf(arbtBody, arbtDelimiter, iHeaders);
			if (iContent < 0 || iNext < 0)
				break;
			String szHeaders = new String(arbtBody, iHeaders, iContent - iHeaders, StandardCharsets.UTF_8);
			int iName = szHeaders.indexOf("filename=\"");
			if (szHeaders.contains("name=\"FILE1\"") && iName >= 0)
			{
				String szName = szHeaders.substring(iName + 10, szHeaders.indexOf('"', iName + 10));
				int iEnd = iNext - 2; // the part ends with CRLF before the delimiter
				byte[] arbtFile = new byte[Math.max(0, iEnd - (iContent + 4))];
				System.arraycopy(arbtBody, iContent + 4, arbtFile, 0, arbtFile.length);
				PutFile(szName, arbtFile);
				System.out.println("[speech server] stored " + szName + ", " + arbtFile.length + " bytes");
				Answer(kExchange, 200, ("OK " + szName).getBytes(StandardCharsets.UTF_8));
				return;
			}
			iPart = iNext;
		}
		Answer(kExchange, 400, "no FILE1 part".getBytes(StandardCharsets.UTF_8));
	}

	private void Download(HttpExchange kExchange) throws IOException
	{
		String szQuery = kExchange.getRequestURI().getRawQuery();
		String szName = szQuery != null && szQuery.startsWith("file=") ? URLDecoder.decode(szQuery.substring(5), "UTF-8") : "";
		byte[] arbtFile = GetFile(szName);
		if (arbtFile == null)
			Answer(kExchange, 404, ("no file " + szName).getBytes(StandardCharsets.UTF_8));
		else
			Answer(kExchange, 200, arbtFile);
	}

	private static void Answer(HttpExchange kExchange, int iCode, byte[] arbtBody) throws IOException
	{
		kExchange.sendResponseHeaders(iCode, arbtBody.length);
		try (OutputStream kOut = kExchange.getResponseBody())
		{
			kOut.write(arbtBody);
		}
	}

	private static int IndexOf(byte[] arbt, byte[] arbtWhat, int iFrom)
	{
		for (int i = iFrom; i <= arbt.length - arbtWhat.length; i++)
		{
			int j = 0;
			while (j < arbtWhat.length && arbt[i + j] == arbtWhat[j])
				j++;
			if (j == arbtWhat.length)
				return i;
		}
		return -1;
	}

	/** Starts the server alone: SpeechServer [PORT]. It runs until the process is stopped. */
	public static void main(String[] arszArgs) throws Exception
	{
		SpeechServer kServer = new SpeechServer(arszArgs.length > 0 ? Integer.parseInt(arszArgs[0]) : 8090);
		System.out.println("[speech server] listening on " + kServer.GetURL());
		Thread.sleep(Long.MAX_VALUE);
	}
}
