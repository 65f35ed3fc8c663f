/*
 * Converts bytes to and from a 7-character text form. Each group of four bytes, read as a
 * big-endian 32-bit number, becomes seven base-32 digits taken from the first 32 entries of
 * _encodeTable, with encode(long) doing the digit conversion for one group. decode turns each
 * seven characters back into four bytes through ByteUtil.getBytes.
 */
package com.ixleria.license.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Base32Util
{
	/**
	 * Only indexes 0 to 31 are ever used, since each index is a value of at most five bits.
	 */
	public static final char[] _encodeTable = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z'};
	/**
	 * encode into base 32, mapped to 0-9A-V
	 */
	public static StringBuffer encode(byte[] inBytes)
	{
		long walkLong = 0L;
		StringBuffer tmp = new StringBuffer();
		// Bytes are packed big-endian, and a group is emitted and reset as soon as its fourth byte
		// is added. A trailing group of one to three bytes is emitted after the loop from its
		// value alone, only if that value is above zero. Example: {0,0,0,1} gives '0000001'.
		for (int j=0; j<inBytes.length; j+=4)
		{
			// walk 4 and turn to long
			walkLong = walkLong << 8 | (inBytes[j] & 0x000000FF);
			if (j+1 < inBytes.length)
			{
				walkLong = walkLong << 8 | (inBytes[j+1] & 0x000000FF);
				if (j+2 < inBytes.length)
				{
					walkLong = walkLong << 8 | (inBytes[j+2] & 0x000000FF);
					if (j+3 < inBytes.length)
					{
						walkLong = walkLong << 8 | (inBytes[j+3] & 0x000000FF);						
						// we have 4 so dump to a 7 char block
						tmp.append(encode(walkLong));
						walkLong = 0L;
					}
				}
			}
			
		}
		if (walkLong > 0) 
		{
			tmp.append(encode(walkLong));
		}
		return(tmp);
	}
	
	public static StringBuffer encode(long inLong)
	{
		StringBuffer encoded = new StringBuffer();
		// Takes five bits at a time from the low end and prepends their digit, then pads with '0'
		// to seven characters, so zero gives '0000000'. Example: 0xFFFFFFFF gives '3VVVVVV', the
		// top digit holding the last two bits.
		while (inLong > 0)
		{
			if (inLong < 32)
			{
				encoded.insert(0, _encodeTable[(int) inLong]);
				inLong = 0;
			}
			else
			{
				encoded.insert(0, _encodeTable[(int) (inLong & 31)]);
				inLong = inLong >>> 5;
			}
		}
		
		while (encoded.length() < 7)
		{
			encoded.insert(0, '0');
		}
		return(encoded);
	}

	// 0-9 = 0x30 - 0x39
	// A-Z = 0x41 - 0x5A
	public static byte[] decode(byte[] inBytes)
	{
		if (inBytes.length % 7 != 0) 
		{
			throw new IllegalArgumentException("input length must be a multiple of 7");
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try
		{
			long decoded = 0L;
			// Seven 5-bit digits carry 35 bits, of which getBytes keeps the low 32, so each block
			// yields four bytes; '3VVVVVV' decodes back to FF FF FF FF.
			for (int i=0; i<inBytes.length; i+=7)
			{
				for (int j=0; j<7; j++)
				{
					byte _byte = inBytes[i+j];
			
					int _value = 0;
					// zero through 9
					if (_byte - 0x30 <= 0x09)
					{
						_value = (_byte - 0x30);
					}
					// chars
					else
					{
						_value = ((_byte - 0x41) + 0x0A);
						
					}
					decoded = ((decoded << 5) | (_value & 0x1F));					
				}
				baos.write(ByteUtil.getBytes(decoded, 32));
				decoded = 0L;
			}
		}
		catch (IOException ex)
		{
			// OutputStream declares write(byte[]) to throw IOException, hence this catch around
			// the ByteArrayOutputStream.
			ex.printStackTrace();
		}
		return(baos.toByteArray());
	}

}
