/*
 * Builds and reads binary packets. Writers queue one byte array per call in m_list資料陣列, and
 * ToBytes passes the whole list, in add order, to a Mo call. Readers walk m_arbt資料 with the cursor
 * offset: each Get_ method records its start index and advances offset by the width it consumes.
 * Strings on both sides carry a two-byte big-endian length before their UTF-8 bytes. The writing
 * and reading halves share no state, so one instance can serve as either.
 */
package evdevik.wclient;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import sytetia.base.util.APLog;

public class PacketParser
{
	
  /**
   * Read cursor into m_arbt資料. Every Get_ call and 位移 move it by the bytes they cover, and a read
   * running past the array end throws ArrayIndexOutOfBoundsException.
   */
  private int offset = 0;
  private int start = 0;
  public byte[] m_arbt資料 = null;
  private ArrayList<byte[]> m_list資料陣列 = new ArrayList<byte[]>();
  
	private static final int BYTE_RANGE = (1 << 8);
  /**
   * Index i+128 holds byte value i, so allBytes[0] is -128 and allBytes[255] is 127.
   */
  private static byte[] allBytes = new byte[BYTE_RANGE];
  static
  {
  	for (int i=-128; i<=127; i++)
  	{
  		allBytes[i+128] = (byte) i;
  	}
  }

	private static char[] byteToChars = new char[BYTE_RANGE];
	static 
	{
		String allBytesString = new String(allBytes, 0, BYTE_RANGE-1);
	  for (int i = 0; i < BYTE_RANGE-1; i++) 
	  {
	  	byteToChars[i] = allBytesString.charAt(i);
		}
	}
	
  
  public PacketParser()
  {
  	
  }
  
  public PacketParser( byte[] arbt資料 , int 位移 )
  {
    offset = 位移;
    m_arbt資料 = arbt資料;
  }
  
  public byte[] ToBytes()
  {
  	return Mo.陣列_合併_2維( m_list資料陣列.toArray() );
  }
  
  //Add Function
  public void Addint_2(short value)
  {
  	m_list資料陣列.add( Mo.數值轉byte_2(value) );
  }
  
	public void Addint_3(int value)
	{
		m_list資料陣列.add( Mo.數值轉byte_3(value) );
	}  
  
	public void Addint_4( int value )
	{
		m_list資料陣列.add( Mo.數值轉byte_4(value) );
	}
	
	public void AddLong_6( long value )
	{
		m_list資料陣列.add( Mo.數值轉byte_6(value) );
	}  
	public void AddLong_8( long value )
	{
		m_list資料陣列.add( Mo.數值轉byte_8(value) );
	}  
	public void AddByte( byte value )
	{
		m_list資料陣列.add( new byte[]{value} );
	}	
	public void AddByte( byte[] value )
	{
		m_list資料陣列.add( value );
	}		
	public void AddStringUTF8( String value )
	{
		byte[] arbtUTF8Str = null;
		
		try 
		{
			arbtUTF8Str = value.getBytes("UTF-8");
		} 
		catch (UnsupportedEncodingException e) 
		{
			arbtUTF8Str = new byte[2];
		}
		
		//長度位元
		int iLen = arbtUTF8Str.length;
		
    
		// The length prefix is written high byte first: a 300-byte string writes 0x01, 0x2C, which
		// Get_StringUTF8 reads back as (1 << 8) + 44 = 300.
		m_list資料陣列.add( new byte[]{ (byte)(iLen >> 8), (byte)(iLen & 0xff) });
		
		m_list資料陣列.add( arbtUTF8Str );
	}  
  
  public void 位移( int iValue )
  {
  	// Skips bytes without reading them; a negative value moves the cursor back.
  	offset += iValue;
  }
  
  public byte Get_Byte()
  {
    start = offset;
    offset += 1;
    return m_arbt資料[start];
  }
  
  public short Get_UByte_2_Short()
  {
    start = offset;
    offset += 1;
    // Masking widens the byte as unsigned, so 0xFF comes back as 255 instead of -1.
    return (short) (m_arbt資料[start] & 0xff);
  }  
  
  public short Get_UShort()
  {
    start = offset;
    offset += 2;
    return (short)Mo.Byte轉數值( m_arbt資料[start] , m_arbt資料[start+1] );
  }
  
  public int Get_Integer_3()//24Bit
  {
    start = offset;
    offset += 3;
    return Mo.Byte轉數值( m_arbt資料[start] , m_arbt資料[start+1] , m_arbt資料[start+2] );
  }
  
  public int Get_Integer_4()//32Bit
  {
    start = offset;
    offset += 4;
    return Mo.Byte轉數值( m_arbt資料[start] , m_arbt資料[start+1] , m_arbt資料[start+2] , m_arbt資料[start+3] );
  }
  
	//UTF8 字串，前 2 byte 為長度
  public String Get_StringUTF8( )
  {
		//全等於 0 時，拿取的字串為空
  	start = offset;
  	//字串長度，共 2 byte
		int iCount = ((m_arbt資料[start] & 0xFF) << 8) + (m_arbt資料[start + 1] & 0xFF);
		// The cursor moves past the prefix and the text before decoding, so a length of 0 yields
		// an empty string and the next read still starts after the field.
		offset = start + 2 + iCount;
		
		APLog.e( "封包解析", "", "String Len=" + iCount );
		String szResult = "";
		try 
		{
  		szResult = new String( m_arbt資料 , start + 2, iCount, "UTF-8" );
		} 
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		return szResult;
  }

  public long Get_Long_5() 
  {
    start = offset;
    offset += 5;
    return Mo.Byte轉數值( m_arbt資料[start] , m_arbt資料[start+1] , m_arbt資料[start+2] , m_arbt資料[start+3] , m_arbt資料[start+4]);
  }
  
  public long Get_Long_6() 
  {
    start = offset;
    offset += 6;
    return Mo.Byte轉數值( m_arbt資料[start] , m_arbt資料[start+1] , m_arbt資料[start+2] , m_arbt資料[start+3] , m_arbt資料[start+4] , m_arbt資料[start+5]);
  }
  
  public long Get_Long_8() 
  {
    start = offset;
    offset += 8;
    return Mo.Byte轉數值( m_arbt資料[start] , m_arbt資料[start+1] , m_arbt資料[start+2] , m_arbt資料[start+3] , m_arbt資料[start+4] , m_arbt資料[start+5] , m_arbt資料[start+6] , m_arbt資料[start+7]);
  }

}
