/*
 * Serves an in-memory byte array as an InputStream, with a read position that callers can read,
 * set, mark and reset freely. Reads copy straight from the array and advance the position, and
 * close releases nothing.
 */
package com.ixleria.license.util;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class BufferInputStream extends InputStream
{

	private InputStream _inputStream;
	private int _pos = 0;
	/**
	 * Starts at zero, so reset without an earlier mark rewinds to the start.
	 */
	private int _mark = 0;
	private byte[] _buffer;
	
	static Log log = LogFactory.getLog("com.ixleria.license.utils.PositionInputStream");
	
	
	public BufferInputStream(byte[] buffer)
	{
		if (buffer == null)
		{
			throw new RuntimeException("tried to create PositionInputStream with no data");
		}
		else
		{
			_buffer = buffer;
		}
	}
	
	public int read() throws java.io.IOException
	{
		if (_pos >= _buffer.length)
		{
			// eof
			return(-1);
		}
		else
		{
			// Masked to 0-255 so a byte such as 0xFF is not mistaken for the -1 end marker.
			return(_buffer[_pos++] & 0xFF);
		}
	}
	
	public void readToEnd()
	{
		_pos = _buffer.length;
	}
	
	public int read(byte[] b, int off, int len) throws IOException
	{
		
		if (_buffer == null)
		{
			throw new IOException("stream is closed/buffer is null");
		}
		int rtn = 0;
		// fewer than len bytes left: what remains is returned, then -1 at the end
		if (len > 0 && _pos >= _buffer.length)
		{
			return(-1);
		}
		// A zero len returns 0 even at the end, as InputStream requires. Example: a 10-byte buffer
		// at position 8 asked for 5 bytes copies 2 and returns 2.
		len = Math.min(len, _buffer.length - _pos);
		try
		{
			System.arraycopy(_buffer, _pos, b, off, len);
			_pos += len;
			rtn = len;
		}
		catch (Exception ex)
		{
			// An off or len out of range for b makes arraycopy throw; the state is traced and the
			// failure rethrown as IOException.
			log.trace("read(" + "byte[" + b.length + "]" + ", " + off + ", " + len + ")");
			log.trace("  - _buffer.length = " + _buffer.length);
			log.trace("  - _pos = " + _pos);
		
			ex.printStackTrace();
			throw new IOException(ex.getMessage());
		}

		return(rtn);
	}
	public int read(byte[] b) throws IOException
	{
		return(read(b, 0, b.length));
	}
	
	public synchronized void mark(int readlimit) 
	{  
		// readlimit is ignored: the whole array stays in memory, so any earlier position can be
		// returned to.
		_mark = getPosition();
	}
	public long skip(long n) throws IOException
	{
		// Moves by exactly n with no bounds check and reports all n as skipped; once the position
		// is at or past the end, reads return -1.
		_pos = (int)(_pos + n);
		return(n);	
	}
	public int available() throws java.io.IOException
	{
		return(_buffer.length - _pos);
	}
	/**
	 * Does nothing, so the stream stays readable after close.
	 */
	public void close() throws java.io.IOException
	{
	
	}
	public synchronized void reset() 
	throws IOException
	{
		setPosition(_mark);
	}

	public final int getPosition()
	{
		return _pos;
	}

	public final void setPosition(int pos) {
		_pos = pos;
	}


}
