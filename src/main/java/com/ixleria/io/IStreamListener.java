package com.ixleria.io;

/**
 * This allows an updater to be notified of the total of bytes read so far.  Note that this
 * interface is completely independent from any specific input stream implementation (i.e.,  the
 * implementaion could be used to monitor a stream from the web server or for web client or from a
 * file.
 */
public interface IStreamListener
{

    /**
     * Receives the running total of bytes read so far, not the size of the last read.
     */
    public void updateTotal(int bytesRead);

}
