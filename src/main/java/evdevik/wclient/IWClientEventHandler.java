/*
 * Callback interface of eight methods, receiving nothing, a service number and message, or a
 * service number with packet bytes.
 */
package evdevik.wclient;

public interface IWClientEventHandler {
	
	public void 網路連線成功();
	public void 斷線();
	public void 準備重連();
	public void 重連成功(); 
	public void 中控踢人();
	public void 收到封包(int i服務, byte[] 封包);
	public void 收到封包_玩家發出(int i服務, int iPlayerNo, byte[] 封包);
	public void 服務中斷(int i服務,String sz訊息);
}
