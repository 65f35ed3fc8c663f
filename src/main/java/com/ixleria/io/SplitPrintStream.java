/*
 * Sends each write, print and println to two PrintStreams, the first and then the second, while
 * its own inherited output goes to a stream that discards bytes. Either target can be swapped at
 * any time through the setters. Both must be non-null before any call, since every overridden
 * method uses both.
 */
package com.ixleria.io;

import java.io.IOException;
import java.io.PrintStream;

public class SplitPrintStream extends PrintStream
{
    private PrintStream firstStream = null;
    private PrintStream secondStream = null;
    
	public SplitPrintStream(PrintStream outStr1, PrintStream outStr2)
	{
		// The superclass gets a discarding stream, so PrintStream's own state never produces
		// output; all real output comes from the overrides below.
		super(new DoNothingOutputStream());
		this.firstStream = outStr1;
		this.secondStream = outStr2;
	}
	
	public void setPrintStream1(PrintStream outStr1)
	{
		this.firstStream = outStr1;
	}
	
	public void setPrintStream2(PrintStream outStr2)
	{
		this.secondStream = outStr2;
	}

    public void flush()
    {
        this.firstStream.flush();
        this.secondStream.flush();
    }

    /**
     * Closes both targets, so closing this also closes any stream passed in, such as System.out.
     */
    public void close()
    {
        this.firstStream.close();
        this.secondStream.close();
    }

    /**
     * PrintStream.checkError flushes the stream it checks. Because of the short-circuit, once the
     * first target reports an error the second is neither checked nor flushed.
     */
    public boolean checkError()
    {
        return this.firstStream.checkError() || this.secondStream.checkError();
    }

    public void write(int b)
    {
        this.firstStream.write(b);
        this.secondStream.write(b);
    }

    public void write(byte[] buf, int off, int len)
    {
        this.firstStream.write(buf, off, len);
        this.secondStream.write(buf, off, len);
    }


    public void print(boolean b)
    {
        this.firstStream.print(b);
        this.secondStream.print(b);
    }

    public void print(char c)
    {
        this.firstStream.print(c);
        this.secondStream.print(c);
    }

    public void print(int i)
    {
        this.firstStream.print(i);
        this.secondStream.print(i);
    }

    public void print(long l)
    {
        this.firstStream.print(l);
        this.secondStream.print(l);
    }

    public void print(float f)
    {
        this.firstStream.print(f);
        this.secondStream.print(f);
    }

    public void print(double d)
    {
        this.firstStream.print(d);
        this.secondStream.print(d);
    }

    public void print(char[] s)
    {
        this.firstStream.print(s);
        this.secondStream.print(s);
    }

    public void print(String s)
    {
        this.firstStream.print(s);
        this.secondStream.print(s);
    }

    public void print(Object obj)
    {
        this.firstStream.print(obj);
        this.secondStream.print(obj);
    }

    public void println()
    {
        this.firstStream.println();
        this.secondStream.println();
    }

    public void println(boolean x)
    {
        this.firstStream.println(x);
        this.secondStream.println(x);
    }

    public void println(char x)
    {
        this.firstStream.println(x);
        this.secondStream.println(x);
    }

    public void println(int x)
    {
        this.firstStream.println(x);
        this.secondStream.println(x);
    }

    public void println(long x)
    {
        this.firstStream.println(x);
        this.secondStream.println(x);
    }

    public void println(float x)
    {
        this.firstStream.println(x);
        this.secondStream.println(x);
    }

    public void println(double x)
    {
        this.firstStream.println(x);
        this.secondStream.println(x);
    }

    public void println(char[] x)
    {
        this.firstStream.println(x);
        this.secondStream.println(x);
    }

    public void println(String x)
    {
        this.firstStream.println(x);
        this.secondStream.println(x);
    }

    public void println(Object x)
    {
        this.firstStream.println(x);
        this.secondStream.println(x);
    }

    
    /**
     * Whole arrays go straight to both targets instead of through the inherited path.
     */
    public void write(byte[] buf) throws IOException
    {
        this.firstStream.write(buf);
        this.secondStream.write(buf);
    }
}
