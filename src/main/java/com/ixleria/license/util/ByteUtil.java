/*
 * Static helpers for byte sizes and bit-level conversions: readable size strings, big-endian
 * splitting of a long into bytes, uppercase hex strings, raw byte/char casts, and extraction of a
 * bit range from a byte array as a long. Base32Util.decode relies on getBytes(long, int) to turn
 * each decoded block into four bytes.
 */
package com.ixleria.license.util;

import java.math.BigDecimal;

public class ByteUtil
{
	public static final int KILO_BYTE = 1024;
	public static final int MEGA_BYTE = 1024 * 1024;
	/**
	 * 2^30 fits in an int, so this product does not overflow before widening; GIGA_BIT needs the
	 * 1024L to be computed as a long.
	 */
	public static final long GIGA_BYTE = 1024 * 1024 * 1024;
	
	public static final int KILO_BIT = 1024 * 8;
	public static final int MEGA_BIT = 1024 * 1024 * 8;
	public static final long GIGA_BIT = 1024L * 1024 * 1024 * 8;

	
	
	public static String getSize(long bytes)
	{
		// Picks the largest unit the value reaches and rounds to two decimals, half-even. The
		// double form drops trailing zeros, so 1536 gives '1.5KB' and 500 gives '500.0b'.
		float amount = bytes;
		String unitName = "b";
		if (bytes >= GIGA_BYTE)
		{
			amount = amount/GIGA_BYTE;
			unitName = "GB";
		}
		
		else if (bytes >= MEGA_BYTE)
		{
			amount = amount/MEGA_BYTE;
			unitName = "MB";
		}
		else if (bytes >= KILO_BYTE)
		{
			amount = amount/KILO_BYTE;
			unitName = "KB";
		}
		BigDecimal big = new BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_EVEN);
		return( big.doubleValue() + unitName);
	}
	

	public static final char[] _hexChars = {'0', '1' , '2' , '3', '4', '5', '6' , '7', '8', '9', 'A', 'B', 'C' , 'D', 'E', 'F' };

	public static final byte[] getBytes(long value, int bits)
	{
		// Splits the long big-endian into eight bytes, masking each shift so it acts as unsigned,
		// then keeps the last bits/8 bytes, rounded down. More than 64 bits makes the copy throw.
		// Example: 0x0102030405 with 32 bits gives 02 03 04 05.
		byte[] tmp = new byte[8];
		for (int j=7; j>=0; j--)
		{
			tmp[j] = (byte)(value & 0x00000000000000FFL);
			value = (value >> 8) & 0x00FFFFFFFFFFFFFFL;				
		}
		byte[] octets = new byte[bits / 8];
		// keep the low-order bytes
		System.arraycopy(tmp, (tmp.length - octets.length), octets, 0, octets.length);
		return(octets); 
						
	}

	public static final byte[] getBytes(char[] hexChars)
	{
		byte[] bytes = new byte[hexChars.length];
		for (int j = 0; j< bytes.length; j++)
		{
			// Keeps only the low eight bits of each char, with no charset encoding.
			bytes[j] = (byte)hexChars[j]; 
		}
		return(bytes);
	}
	



	
	public static StringBuffer bytes2hex(byte[] b)
	{
		return(bytes2hex(b, 0, b.length));
	}
	
	
	public static StringBuffer bytes2hex(byte[] bytes, int offset, int length)
	{
		StringBuffer tmp = new StringBuffer();

		int j=0;
		// Two uppercase hex digits per byte, high nibble first, so 0x3C gives '3C'.
		for (j=offset; j< (offset + length); j+=1)
		{
			     
			// break the byte into two chunks
			int h1 = (bytes[j] & 0x000000F0) >> 4;
			int h2 = (bytes[j] & 0x0000000F);
					     
		 	// append to buffer
		 	tmp.append(_hexChars[h1]);
		 	tmp.append(_hexChars[h2]);
		}
		return(tmp);
	}
	
	public static StringBuffer byte2hex(byte b)
	{
		StringBuffer tmp = new StringBuffer();
		
		// break the byte into two chunks
		int h1 = (b & 0x000000F0) >> 4;
		int h2 = (b & 0x0000000F);
		
		// append to buffer
		tmp.append(_hexChars[h1]).append(_hexChars[h2]);
		
		return(tmp);
	}
	public static StringBuffer int2hex(int b)
	{
		StringBuffer tmp = new StringBuffer();
		
		// Converts the low byte four times, inserting each pair at the front, so the result is
		// eight digits, most significant first: 255 gives '000000FF'. The unsigned shift lets
		// negative values work, so -1 gives 'FFFFFFFF'.
		for (int j=0; j<4; j++)
		{
			// break the byte into two chunks
			int h1 = (b & 0x000000F0) >> 4;
			int h2 = (b & 0x0000000F);
		
			tmp.insert(0, _hexChars[h2]);
			tmp.insert(0, _hexChars[h1]);
			
			b = b >>> 8;
		}
		
		return(tmp);
		
	}
	public static final char[] getChars(byte[] bytes, int offset, int length)
	{
		char[] chars = new char[length];
		for (int j=0; j<length; j++)
		{
			// A plain cast without charset decoding; a negative byte becomes a char at or above
			// 0xFF80 by sign extension.
			chars[j] = (char)bytes[j + offset]; 
		}
		return(chars);
	}


	
	/**
	 * bits are incremented from 63 to 0, bytes and offset start from 0
	 */
	public static final long getLong(byte[] b, int startBit, int length)
	{
		// Example: b = {0xAB, 0xCD}, startBit 4, length 12; the first byte gives its low four bits
		// 0xB, then one full byte follows, for 0xBCD. With startBit 0 and length 12, the last
		// partial byte is appended whole and shifted right four, giving 0xABC.
		long result = 0L;
		
		if (length > 63)
		{
			throw new IllegalArgumentException("too many bits for a long");
		}

		int startByteIndex = startBit/8;
		// bit offset within the first byte
		int diff = (startBit - (startByteIndex * 8));
		
		// startBit is not byte-aligned, so only the bits from startBit to the end of the first
		// byte are taken.
		if (diff > 0)
		{
			// bits left in the first byte
			diff = 8 - diff;
			int mask = 0;
			for (int j=0; j<diff; j++)
			{
				mask = mask << 1 | 1;
			}		
			result |= b[startByteIndex] & mask;

			// we now handled firstByte
			startByteIndex++;
			
		}

		diff = (length - diff);
		// Example: b[0] = 0xB4, startBit 3, length 2 masks the low five bits to 0x14, then shifts
		// right three, giving 2.
		if (diff < 0)
		{
			// the range ends inside the first byte
			return(result >>> -diff);
		}
		int fullBytes = diff/8;

		diff = diff - (fullBytes * 8);
		
		// fullbytes tells us how many fully fit
		for (int j=0; j<fullBytes; j++)
		{
			// Full bytes are appended eight bits at a time, masked so sign extension cannot set
			// high bits.
			result = (result << 8 | b[j + startByteIndex] & 0xFF);

		}

		// need to handle final byte
		if (diff > 0)
		{
			int endDiff = 8 - diff;
			int shiftVal = endDiff;

			// The final byte is appended whole, and its unwanted low bits are then shifted off.
			result = (result << 8) | (b[fullBytes + startByteIndex] & 0xFF);

			result = result >>> shiftVal;

		}
		return(result);
		
	}
	


}
