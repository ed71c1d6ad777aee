/*
 * Carries a target handler and one object payload through an Android Message.
 */
package sytetia.base.ui;

public class EventData //傳訊號之共同資料格式
{
	public IEventHandler m_kEventHandler = null;
	public Object m_objParam1;
}
