/*
 * Singly linked node carrying one byte array; PacketQueue chains nodes through m_pkNext.
 */
package evdevik.wclient;

public class Packet {

	public byte[] m_arbtBuffer = null;
	public Packet m_pkNext = null;
	
	public Packet ()
	{
		m_arbtBuffer = null;
		m_pkNext = null;
	}
}
