package com.ixleria.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that throws away every byte written to it.
 */
public class DoNothingOutputStream extends OutputStream
{

    /**
     * Constructor for DoNothingOutputStream.
     */
    public DoNothingOutputStream()
    {
        super();
    }

    /**
     * do absolutly nothing, do NOT pass on output to any stream.
     * @see OutputStream#write(int)
     */
    public void write(int b) throws IOException
    {
    }

}
