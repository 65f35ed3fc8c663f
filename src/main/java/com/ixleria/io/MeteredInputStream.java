/*
 * Counts the bytes returned by single-byte reads and reports progress to a listener about every
 * hundredth of the expected size, plus a final 100 once exactly that size has been read.
 */
package com.ixleria.io;

import java.io.IOException;
import java.io.InputStream;

public class MeteredInputStream extends ProxyInputStream
{
    protected long increment = 0;
    protected long size = 0;
    protected int read = 0;
    protected int step = 0;
    protected IMeteredInputStreamListener listener = null;

    public MeteredInputStream()
    {
        super();
    }

    /**
     * @param proxy
     */
    public MeteredInputStream(InputStream proxy, long size, IMeteredInputStreamListener listener)
    {
        super(proxy);
        this.size = size;
        this.listener = listener;
        // For a size of 250 the step is 2, so the listener is told at 2, 4, 6 and so on bytes. A
        // size under 100 gives 0, which is clamped to 1 so every byte is reported.
        increment = size / 100;
        increment = (increment == 0) ? 1 : increment;
    }

    public int read() throws IOException
    {
        int ret = super.read();
        if (ret == -1)
            return ret;
        read++;
        if (read % increment == 0)
        {
            step++;
            this.listener.increment(Math.min(100, read * 100 / size), read);
        }
        if (read == size)
            this.listener.increment(100, read);
        return ret;
    }

}
