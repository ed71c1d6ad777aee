/*
 * Receives events that EventDispatcher delivers on its Handler's thread.
 */
package sytetia.base.ui;

public interface IEventHandler
{
	public void OnEvent(int i事件編號, int i參數0, Object obj參數1);
}
