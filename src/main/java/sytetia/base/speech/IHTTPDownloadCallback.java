/*
 * Receives a download's outcome; AsyncHTTPDownloader passes DOWNLOAD_SUCCEEDED or 0, on the main
 * thread.
 */
package sytetia.base.speech;

public interface IHTTPDownloadCallback
{
	
    void OnDone(int iValue);

}
