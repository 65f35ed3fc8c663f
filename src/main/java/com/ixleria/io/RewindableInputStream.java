/*
 * Records each byte read from the wrapped stream until reset, then replays the recorded bytes from
 * the start before falling back to live reads. Only one rewind is possible, because recording is
 * switched off by reset and is never switched back on.
 */
package com.ixleria.io;

import java.io.IOException;

public final class RewindableInputStream extends java.io.InputStream
{
    public static final int DEFAULT_BUFFER_SIZE = 64;
    protected java.io.InputStream inputStream;
    /**
     * Bytes are kept as ints, so an end-of-stream -1 read while recording is stored and replayed
     * like any other value.
     */
    protected int[] data;
    protected int startOffset = 0;
    protected int endOffset = 0;
    protected int offset = 0;
    protected boolean recording = true;

    public RewindableInputStream(java.io.InputStream inputStream)
    {
        this.data = new int[DEFAULT_BUFFER_SIZE];
        this.inputStream = inputStream;
        this.startOffset = 0;
        this.offset = 0;
    }

    public void reset()
    {
        // endOffset marks how many bytes were recorded. With a, b and c read, the replay returns
        // a, b and c, and the fourth read goes to the wrapped stream and gives d.
        this.endOffset = this.offset;
        this.offset = this.startOffset;
        this.recording = false;
    }

    public int read() throws IOException
    {
        int b = -1;
        if (recording)
        {
            b = this.inputStream.read();
            // The buffer doubles when full, so 64 slots become 128 on the 65th recorded byte.
            if (this.offset == this.data.length)
            {
                int[] tmp = new int[this.data.length * 2];
                System.arraycopy(this.data, 0, tmp, 0, this.data.length);
                this.data = tmp;
            }
            this.data[this.offset++] = b;
        }
        else if (this.offset >= this.endOffset)
        {
            b = this.inputStream.read();
        }
        else
        {
            b = this.data[this.offset++];
        }
        return b;
    }


    public void close() throws IOException
    {
        if (this.inputStream != null)
        {
            this.inputStream.close();
            this.inputStream = null;
            // favor the gc 
            this.data = null;
        }
    }

    public static void main(String[] argv) throws Exception
    {

        byte[] b = { 'a', 'b', 'c', 'd', 'e' };
        java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream(b);
        RewindableInputStream ris = new RewindableInputStream(bais);
        System.out.println((char) ris.read());
        System.out.println((char) ris.read());
        System.out.println((char) ris.read());
        ris.reset();
        int ch = 0;
        while ((ch = ris.read()) != -1)
        {
            System.out.println((char) ch);
        }
    }

}
