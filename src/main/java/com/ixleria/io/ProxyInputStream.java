/*
 * Forwards single-byte reads to the wrapped stream; the no-argument constructor leaves proxy null,
 * so it must be set before read.
 */
package com.ixleria.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads from the stream it wraps.
 */
public class ProxyInputStream extends InputStream
{
    protected InputStream proxy = null;

    public ProxyInputStream()
    {
    }

    public ProxyInputStream(InputStream proxy)
    {
        this.proxy = proxy;
    }

    public int read() throws IOException
    {
        return proxy.read();
    }
}
