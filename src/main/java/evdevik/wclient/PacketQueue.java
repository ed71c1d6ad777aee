/*
 * FIFO of Packet nodes linked from head to tail, with changes done while holding the queue's own
 * monitor; Push appends at the tail, Pop detaches the head, and SetEmpty pops until nothing is
 * left.
 */
package evdevik.wclient;

public class PacketQueue {

	Packet m_pkHeadPacket = null;
	Packet m_pkTailPacket = null;
	
	/**
	 * Only allocates; the packet joins the queue only when it is passed to Push.
	 */
	public Packet GetNewPacket()
	{
		return new Packet();
	}
	public void Push ( Packet pkPacket )
	{
		if ( null != pkPacket )
		{
			synchronized ( this )
			{
				// An empty queue has a null head, so the first node becomes both head and tail.
				if ( m_pkHeadPacket == null )
				{
					m_pkHeadPacket = pkPacket;
					pkPacket.m_pkNext = null;
					m_pkTailPacket = pkPacket;
				}
				else
				{
					m_pkTailPacket.m_pkNext = pkPacket;
					pkPacket.m_pkNext = null;
					m_pkTailPacket = pkPacket;
				}					
			}
		}
	}
	public synchronized Packet Pop ( )
	{
		Packet pkPacket = null;
		if ( m_pkHeadPacket != null )
		{
			synchronized ( this )
			{				
				pkPacket = m_pkHeadPacket;
				m_pkHeadPacket = m_pkHeadPacket.m_pkNext;
				pkPacket.m_pkNext = null;
				// Taking the last node also clears the tail, so the next Push starts a fresh list.
				if ( m_pkHeadPacket == null )
				{
					m_pkTailPacket = null;
				}
			}
		}
		return pkPacket;
	}
	
	public void SetEmpty ( )
	{
		Packet pkPacket = this.Pop();
		while ( pkPacket != null )
		{
			pkPacket = this.Pop();
		}
	}
}
