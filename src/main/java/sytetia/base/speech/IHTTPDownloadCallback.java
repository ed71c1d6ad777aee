package sytetia.base.speech;

public interface ZZIHTTPDownloadCallback
{
	
    void OnDone(int iValue);

}
