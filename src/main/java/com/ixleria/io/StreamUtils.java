/*
 * Stream helpers built around one copy loop, pipe, which reads from an input stream in 64 KiB
 * blocks and writes to an output stream. The pipe overloads fill in defaults: read to end of
 * stream, close both streams, no progress listener. Pipe runs that copy loop again and again on
 * its own thread until stopped or until a stream fails. The read2 methods drain a stream fully
 * into a byte array and always close it. getDefaultEncoding names the charset, and since useUTF16
 * returns false it is always UTF-8.
 */
package com.ixleria.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Description: Utility class for streams</p>
 */

public class StreamUtils
{
  /**
   * Size of the buffer pipe allocates per call, and the most it reads in one call to read.
   */
  static final int BLOCK_SIZE = 65536;
  static boolean __tested = false;
  static boolean __useUTF16 = false;
  static boolean __allowUTF16 = true;

  public StreamUtils()
  {
  }

  /**
   * Copies to end of stream and then closes both streams.
   */
  public static void pipe(InputStream src, OutputStream dest)
      throws IOException
  {
    pipe(src, dest, true);
  }

  /**
   * Passes all = true, so the copy runs until end of stream, not just over bytes already
   * available.
   */
  public static void pipe(InputStream src, OutputStream dest, boolean close)
      throws IOException
  {
    pipe(src, dest, true, close);
  }

  public static void pipe(InputStream src, OutputStream dest, boolean all, boolean close)
      throws IOException
  {
    pipe(src, dest, all, close, null);
  }

  public static void pipe(InputStream src, OutputStream dest, boolean all, boolean close, IStreamListener listener)
      throws IOException
  {
    // With all set, toRead is Integer.MAX_VALUE, so the loop ends only when read returns -1;
    // otherwise it stops once available() reports 0.
    int toRead;
    byte[] buffer = new byte[BLOCK_SIZE];
    int n = 0;

    // Locks the source so that two pipes sharing one input stream do not interleave their reads.
    synchronized (src)
    {
      while ((toRead = (all ? Integer.MAX_VALUE : src.available())) > 0)
      {
        int r = src.read(buffer, 0, Math.min(buffer.length, toRead));
        if (r < 0) break;
        dest.write(buffer, 0, r);
        n += r;
        // The listener receives the running total, not the size of this block; e.g. after blocks
        // of 65536 and 100 bytes it sees 65536, then 65636.
        if (listener != null) listener.updateTotal(n);
      }
    }
    // Flushes even when close is false, so a caller keeping dest open still sees all copied bytes.
    dest.flush();

    if (close)
    {
      close(src);
      close(dest);
    }
  }

  /**
   * Close errors are ignored so that closing the destination still happens after a failed source
   * close.
   */
  public static void close(InputStream is)
  {
    try
    {
      if (is != null) is.close();
    } catch(Exception e) {}
  }
  public static void close(OutputStream os)
  {
    try
    {
      if (os != null) os.close();
    } catch(Exception e) {}
  }

  public static Pipe createPipe(InputStream src, OutputStream dest)
  {
    return new Pipe(src, dest);
  }

  /**
   * Copies src to dest on a background thread started by the constructor; stop() and close() end
   * it from another thread.
   */
  public static class Pipe
  {
    InputStream src = null;
    OutputStream dest = null;
    /**
     * Volatile so the worker thread sees a stop requested from another thread.
     */
    volatile boolean stop = false;

    public Pipe(InputStream src, OutputStream dest)
    {
      this.src = src;
      this.dest = dest;

      Runnable r = new Runnable()
      {
        public void run()
        {
          try
          {
            while (true)
            {
              try
              {
                // Each pass uses the three-argument overload, so it reads until end of stream and
                // leaves both streams open.
                pipe(Pipe.this.src, Pipe.this.dest, false);
              }
              catch (Exception e)
              {
                // probably src or dest was closed
                Pipe.this.close();
                return;
              }
              
              // The flag is checked only between passes, so a stop takes effect once the current
              // pass returns.
              if (Pipe.this.stop)
              {
                Pipe.this.close();
                return;
              }
              
              // Pauses 100 ms between passes before reading again.
              try { Thread.sleep(100); } catch (Exception e) {}
            }
          } catch (Exception e)
          {
            e.printStackTrace();
          }
        }
      };

      new Thread(r).start();
    }

    public InputStream getSource()
    {
      return src;
    }

    public OutputStream getDest()
    {
      return dest;
    }



    public void stop()
    {
      stop = true;
    }

    /**
     * Closing the streams can make a pass in progress throw, which ends the worker through its
     * catch branch.
     */
    public void close() throws IOException
    {
      if (!stop) stop = true;
      if (src != null) src.close();
      if (dest != null) dest.close();
    }
  }

  /**
   * Reads one byte per call into a growing buffer; the stream is closed even when a read throws.
   */
  public static byte[] read2Array(InputStream is)
      throws Exception
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try
    {
      int b;
      while ((b = is.read()) != -1)
        baos.write(b);
    }
    finally
    {
      try
      {
        if (is != null) is.close();
      }
      catch (Exception e)
      {
      }
    }
    return baos.toByteArray();
  }

  /**
   * Reads the whole stream in chunks of 5120000 bytes.
   */
  public static byte[] read2LargeArray(InputStream is)
      throws Exception
  {
    return read2LargeArray(is, 5120000);
  }

  /**
   * Each read is copied into an array of exactly the bytes returned, then the pieces are joined;
   * e.g. 12,000,000 bytes read in chunks of 5,120,000 may give pieces of 5,120,000, 5,120,000 and
   * 1,760,000.
   */
  public static byte[] read2LargeArray(InputStream is, int iChunkSize)
      throws Exception
  {
    byte[] baBytes = null;
    try
    {
      byte[] ba = new byte[iChunkSize];
      byte[] baChunk = null;
      int iRead = 0;
      List alBytes = new ArrayList(24);

      while ( (iRead = is.read(ba, 0, iChunkSize)) != -1)
      {
        baChunk = new byte[iRead];
        System.arraycopy(ba, 0, baChunk, 0, iRead);
        alBytes.add(baChunk);
      }

      // A single piece is returned directly, with no second copy.
      if (alBytes.size() == 1)
      {
        return (byte[]) alBytes.get(0);
      }
      else
      {
        int iLen = 0;
        for (int i = 0; i < alBytes.size(); i++)
        {
          iLen += ( (byte[]) alBytes.get(i)).length;
        }

        // An empty stream gives no pieces, so iLen stays 0 and an empty array is returned.
        baBytes = new byte[iLen];
      }

      int iTotal = 0;
      for (int i = 0; i < alBytes.size(); i++)
      {
        baChunk = (byte[]) alBytes.get(i);
        System.arraycopy(baChunk, 0, baBytes, iTotal, baChunk.length);
        iTotal += baChunk.length;
      }
    }
    finally
    {
      try
      {
        if (is != null) is.close();
      }
      catch (Exception e)
      {
      }
    }
    return baBytes;
  }


  public static boolean useUTF16()
  {
    return false;
  }

  public static String getDefaultEncoding()
  {
    // useUTF16 returns false, so this yields "UTF-8".
    return useUTF16() ? "UTF-16BE" : "UTF-8";
  }
}
