/*
 * One group: its number in int and byte form, its name, and its remote players keyed by string;
 * the player map is cleared on finalize.
 */
package evdevik.wclient;

import java.util.HashMap;

class 群組物件
{
	public byte[] m_arbt編號 = null;
	public int m_i編號 = 0;
	public String m_sz名稱 = "";
  public HashMap<String, 遠方玩家> m_map玩家 = new HashMap<String, 遠方玩家>();
  
	@Override
	protected void finalize() throws Throwable 
  {
  	try
  	{
  		m_map玩家.clear();
  	}
  	catch(Exception e)
  	{
  		
  	}
  	
    super.finalize();
  }   
}
