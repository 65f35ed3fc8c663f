package com.ixleria.license.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class PooledInflaterStream extends InflaterInputStream
{

    /**
     * Pool of reusable inflater objects.
     */
    private static Vector inflaterPool = new Vector();

    /**
     * Creates a new <b>PooledInflaterStream</b> object. Uses a pooled
     * Inflater to reduce setup overhead on high frequency streams.
     */
    public PooledInflaterStream(InputStream in)
    {
        super(in, acquireInflater());
    }

    private boolean closed = false;

    /**
     * Overrides super class implementation to avoid calling
     * <b>Inflater.end()</b>, so the Inflater can be reused. It is
     * released back into the pool instead.
     */
    public void close()
        throws IOException
    {
        if (closed)
            return;

        releaseInflater(inf);
        in.close();
        closed = true;
    }

    /**
     * Supplies more input to the Inflater. When the underlying stream is
     * exhausted a single dummy byte is supplied; any further call throws
     * an EOFException.
     */
    private boolean endOfInput;
    protected void fill()
        throws IOException
    {
        if (endOfInput)
        {
            throw new EOFException("Unexpected end of ZLIB input stream");
        }

        len = in.read(buf, 0, buf.length);
        if (len == -1)
        {
            buf[0] = 0; // dummy byte
            len = 1;
            endOfInput = true;
        }
        inf.setInput(buf, 0, len);
    }

    /**
     * Returns an estimate of the number of bytes that can be read (or
     * <b>skipped</b> over) from this input stream.
     */
    public int available()
        throws IOException
    {
        return (super.available() != 0 ? in.available() : 0);
    }

    /**
     * Returns the number of compressed bytes read
     */
    public int getTotalIn()
    {
        return inf.getTotalIn();
    }

    /**
     * Returns the number of uncompressed bytes output
     */
    public int getTotalOut()
    {
        return inf.getTotalOut();
    }

    /**
     * Takes an Inflater from the pool, or creates a new one when the pool
     * is empty.
     */
    private static Inflater acquireInflater()
    {
        synchronized(inflaterPool)
        {
            int size = inflaterPool.size();
            if (size > 0)
            {
                Inflater ret = (Inflater)inflaterPool.remove(size - 1);
                ret.reset(); // reset the inflater
                return ret;
            }
            else
            {
                return new Inflater(true);
            }
        }
    }

    /**
     * Returns an Inflater to the pool for later use. The pool is just a
     * vector (automatically grows).
     */
    private static void releaseInflater(Inflater def)
    {
        synchronized(inflaterPool)
        {
            inflaterPool.add(def);
        }
    }
}
