/*
 * Elapsed-time check against 時鐘; the limit must be strictly exceeded, so with a start of 1000 and
 * a limit of 500 it gives false at 1500 and true at 1501.
 */
package evdevik.wclient;

public class 計時器
{
	private long m_l起始時間 = 0; //計時器開始時間
	
  public 計時器()
  {
  	m_l起始時間 = 時鐘.現在時間();
  }
  public void 開始計時( )
  {
  	m_l起始時間 = 時鐘.現在時間();
  }
  public boolean 是否超出時間( long l時間限制 )
  {
  	long l現在 = 時鐘.現在時間();
  	if( l現在 - m_l起始時間 > l時間限制 )
  		return true;
  	else
  		return false;
  }
}
