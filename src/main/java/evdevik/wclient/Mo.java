/*
 * Static helpers for packet bytes: packing and unpacking integers of 2 to 8 bytes, joining and
 * slicing byte arrays, decoding UTF-16LE text and drawing numbers from one shared Random. The
 * Byte轉數值 and 數值轉byte_N families put the most significant byte first, while shortToBytes and
 * intToBytes put the least significant byte first, so the two families cannot be mixed.
 */
package evdevik.wclient;

import java.nio.ByteBuffer;
import java.util.Random;

public class Mo {

    /**
     * Each byte is masked with 0xFF before shifting so a negative byte contributes 0 to 255; 0x01,
     * 0xFF gives 256 + 255 = 511.
     */
    public static int Byte轉數值(byte btData0,byte btData1)
    {
        return (0xFF & btData0) << 8  |
                (0xFF & btData1);
    }
    public static int Byte轉數值(byte btData0,byte btData1,byte btData2)
    {
        return  (0xFF & btData0) << 16 |
                (0xFF & btData1) << 8  |
                (0xFF & btData2);
    }
    /**
     * The first byte lands in the sign bit, so a btData0 of 0x80 or more gives a negative int.
     */
    public static int Byte轉數值(byte btData0,byte btData1,byte btData2,byte btData3)
    {
        return (0xFF & btData0) << 24 |
                (0xFF & btData1) << 16 |
                (0xFF & btData2) << 8  |
                (0xFF & btData3);
    }
    /**
     * The casts to long come before the shifts, because an int shift count is taken modulo 32 and
     * a shift by 32 would not move the byte.
     */
    public static long Byte轉數值(byte btData0,byte btData1,byte btData2,byte btData3,byte btData4)
    {
        return  (long) (0xFF & btData0) << 32 |
                (long) (0xFF & btData1) << 24 |
                (long) (0xFF & btData2) << 16 |
                (long) (0xFF & btData3) << 8  |
                (long) (0xFF & btData4);
    }
    public static long Byte轉數值(byte btData0,byte btData1,byte btData2,byte btData3,byte btData4,byte btData5)
    {
        return  (long) (0xFF & btData0) << 40 |
                (long) (0xFF & btData1) << 32 |
                (long) (0xFF & btData2) << 24 |
                (long) (0xFF & btData3) << 16 |
                (long) (0xFF & btData4) << 8  |
                (long) (0xFF & btData5);
    }
    public static long Byte轉數值(byte btData0,byte btData1,byte btData2,byte btData3,byte btData4,byte btData5,
            byte btData6,byte btData7)
    {
        return  (long) (0xFF & btData0) << 56 |
                (long) (0xFF & btData1) << 48 |
                (long) (0xFF & btData2) << 40 |
                (long) (0xFF & btData3) << 32 |
                (long) (0xFF & btData4) << 24 |
                (long) (0xFF & btData5) << 16 |
                (long) (0xFF & btData6) << 8  |
                (long) (0xFF & btData7);
    }
    
    /**
     * Decodes length bytes starting at index as UTF-16LE; any exception, including a range outside
     * input, yields null.
     */
    public static String bytesToString ( byte[] input, int index, int length) {

    	String kOutput = null;
    	try
    	{
    		kOutput = new String( input, index , length ,"UTF-16LE" );
    	}
    	catch(Exception e)
    	{
    	}
        return kOutput;
    }
	/**
	 * Least significant byte first, keeping only the low 16 bits: 0x1234 gives {0x34, 0x12}.
	 */
	public static byte[] shortToBytes(int value)
	{
		byte[] array = new byte[2];
		array[1] = (byte) (value >> 8);
		array[0] = (byte) (value >> 0);
		return array;
	}
	/**
	 * Least significant byte first as well: array[0] holds the lowest 8 bits.
	 */
	public static byte[] intToBytes(int value)
	{
		byte[] array = new byte[4];
		array[3] = (byte) (value >> 24);
		array[2] = (byte) (value >> 16);
		array[1] = (byte) (value >> 8);
		array[0] = (byte) (value >> 0);
		return array;
	}
	private static Random m_pkRandom = new Random();
	public static byte[] 陣列_合併( byte[] arbt陣列0, byte[] arbt陣列1)
	{
		int i合併長度 	= arbt陣列0.length + arbt陣列1.length;
		byte[] arbt新陣列 = new byte[i合併長度];

		System.arraycopy(arbt陣列0, 0, arbt新陣列, 0, arbt陣列0.length);
		System.arraycopy(arbt陣列1, 0, arbt新陣列, arbt陣列0.length, arbt陣列1.length);

		return arbt新陣列;
	}
	/**
	 * The text is encoded with String.getBytes(), which uses the platform default charset.
	 */
	public static byte[] 陣列_合併( byte[] arbt前端陣列, String szText)
	{
		byte[] arbt後端陣列 = szText.getBytes();

		// 複製兩個陣列
		byte[] arbt目標陣列 = new byte[arbt前端陣列.length + arbt後端陣列.length];
		System.arraycopy(arbt前端陣列	, 0, arbt目標陣列, 0			 , arbt前端陣列.length);
		System.arraycopy(arbt後端陣列	, 0, arbt目標陣列, arbt前端陣列.length, arbt後端陣列.length);

		return arbt目標陣列;
	}
	/**
	 * Every element must be a byte[] or the cast throws; lengths are summed first so the result is
	 * allocated once.
	 */
	public static byte[] 陣列_合併_2維(Object[] arrays )
	{
		int i陣列個數 		= arrays.length;
		int i合併長度 = 0;
		int i;
		
		for ( i = 0; i < i陣列個數; ++i )
		{
			byte[] arbtData = (byte[]) arrays[i];
			i合併長度 = i合併長度 + arbtData.length;
		}
		
		int i目前複製Bytes 	= 0;
		byte[] arbt新陣列 		= new byte[i合併長度];
		
		for ( i = 0; i < i陣列個數; ++i )
		{
			byte[] arbtData = (byte[]) arrays[i];
			System.arraycopy(arbtData , 0, arbt新陣列, i目前複製Bytes, arbtData.length);
			i目前複製Bytes += arbtData.length;
		}

	    return arbt新陣列;
	}
	/**
	 * Same two-pass sum and copy for varargs; no arguments gives an empty array.
	 */
	public static byte[] 陣列_合併(byte[]... args )
	{
		int i合併長度 = 0;
		for ( byte[] arg : args ) {
			i合併長度 += arg.length;
		}

		int i陣列個數        = args.length;
		int i目前複製Bytes 	= 0;
		byte[] arbt新陣列 	= new byte[i合併長度];

		for ( int i = 0; i < i陣列個數; ++i )
		{
			System.arraycopy( args[i], 0, arbt新陣列, i目前複製Bytes, args[i].length );
			i目前複製Bytes += args[i].length;
		}

		return arbt新陣列;
	}


	/**
	 * System.arraycopy throws if the requested range runs past the end of the source.
	 */
	public static byte[] 陣列_取出(byte[] arbt來源陣列, int i起始索引, int i取出長度)
	{
		byte[] arbt新陣列 = new byte[i取出長度];
		System.arraycopy(arbt來源陣列, i起始索引, arbt新陣列, 0, i取出長度);
		return arbt新陣列;
	}	
	/**
	 * Most significant byte first, keeping the low 16 bits: 511 gives {0x01, 0xFF}.
	 */
	public static byte[] 數值轉byte_2(int i數值)
	{
		return new byte[] {(byte)((i數值 >> 8) & 0xFF),
				(byte)((i數值)& 0xFF)};
	}
	public static byte[] 數值轉byte_3(int i數值)
	{
		return new byte[] {(byte)((i數值 >> 16) & 0xFF),
				(byte)((i數值 >> 8) & 0xFF),
				(byte)((i數值)& 0xFF)};
	}	
	public static byte[] 數值轉byte_4(int i數值)
	{
		return new byte[] {(byte)((i數值 >> 24) & 0xFF) ,
				(byte)((i數值 >> 16) & 0xFF) ,
				(byte)((i數值 >> 8) & 0xFF) , 
				(byte)((i數值) & 0xFF)};
	}
	/**
	 * Writes the low 48 bits most significant first, matching the six-byte Byte轉數值.
	 */
	public static byte[] 數值轉byte_6(long l數值)
	{
		return new byte[] {(byte)((l數值 >> 40) & 0xFF) ,
				(byte)((l數值 >> 32) & 0xFF) , 
				(byte)((l數值 >> 24) & 0xFF) , 
				(byte)((l數值 >> 16) & 0xFF) , 
				(byte)((l數值 >> 8) & 0xFF) , 
				(byte)((l數值) & 0xFF)};
	}
	public static byte[] 數值轉byte_8(long l數值)
	{
		return new byte[] {(byte)((l數值 >> 56) & 0xFF) ,
				(byte)((l數值 >> 48) & 0xFF) ,
				(byte)((l數值 >> 40) & 0xFF) ,
				(byte)((l數值 >> 32) & 0xFF) ,
				(byte)((l數值 >> 24) & 0xFF) , 
				(byte)((l數值 >> 16) & 0xFF) , 
				(byte)((l數值 >> 8) & 0xFF) , 
				(byte)((l數值) & 0xFF)};
	}	
	/**
	 * Random.nextInt requires a positive bound, so an i值 of 0 or less throws.
	 */
	public static int 取亂數(int i值)//取得 0~(i值-1)
	{
		return m_pkRandom.nextInt(i值);
	}
	/**
	 * Reads four bytes most significant first into a long, so the result is unsigned: four 0xFF
	 * bytes give 4294967295, not -1.
	 */
	public static long 陣列轉長整數( byte[] arbt陣列 , int i起始索引值) {
        long value = 0L;
        for (int i = 0; i < 4; i++) {
            value = (value << 8) + (arbt陣列[i + i起始索引值] & 0xFF);
        }
        return value;
    }
	/**
	 * ByteBuffer defaults to big-endian, so this gives the same bytes as 數值轉byte_8.
	 */
	public static byte[] 長整數轉陣列(long l數值)
	{
		byte[] arbtData = ByteBuffer.allocate(8).putLong(l數值).array();
		return arbtData;
	}
}
