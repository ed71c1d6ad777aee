/*
 * Record of one sent packet: its bytes, its number and the time the record was created.
 */
package evdevik.wclient;

import java.util.Date;

//發送紀錄，封包編號 --> 封包資料
class 封包類別
{
	public byte[] m_arbtBuffer = null;
	public int m_i編號 = 0;
	public Date m_pk時間 = new Date();  //拿來計時用....
}
